/*
 * Routes each incoming PropertyTable by the integer code stored under key 1. Most codes are
 * forwarded to a screen looked up by numeric id in the session, some with a fallback id tried when
 * the first returns false. Other codes update player items, gold and stats, the shared
 * MessageQueue or GameConfig fields, or reply over the connection. Codes 608 and 611–613 break out
 * of the switch so that text under key 115 is appended to the session entries; every other case
 * returns. Any exception thrown inside handlePacket is swallowed, so a bad packet simply stops
 * being processed where it failed.
 */
package unnamed;

import game.program.SanJie;

import java.util.Enumeration;
import java.util.Vector;

public final class PacketHandler {
	private GameContext session;

	public PacketHandler(GameContext session) {
		this.session = session;
	}

	/**
	 * 分发数据包到指定 UI 对象
	 */
	private boolean dispatchTo(int objId, PropertyTable data) {
		// Returns false when nothing is registered under objId, when it is not a BaseScreen, or
		// when handleMessage throws; callers use false to move on to a fallback id.
		try {
			BaseScreen obj;
			if ((obj = session.getObject(objId)) == null || !(obj instanceof BaseScreen)) {
				return false;
			}
			((BaseScreen) obj).handleMessage(data);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final void handlePacket(PropertyTable data) {
		int code = data.getInt(1);
		try {
			switch (code) {
			// Replies with the player's position; if reading it throws, 255,255 is sent instead.
			case 455: {
				try {
					session.getConnection()
							.send(Messages
									.moveTo((session.getPlayerState()).getPosition()[0],
											(SanJie.screenManager.getPlayerState()).getPosition()[1]));
					return;
				} catch (Exception e) {
					session.getConnection().send(Messages.moveTo(255, 255));
					return;
				}
			}
			case 100: {
				// Screen 212 gets the packet first; 209 only when 212 is absent or fails.
				if (!dispatchTo(212, data)) {
					dispatchTo(209, data);
				}
				return;
			}
			case 201:
			case 202: {
				dispatchTo(212, data);
				return;
			}
			case 405: {
				// Answered directly with an acknowledgment and nothing else.
				session.getConnection().send(Messages.acknowledge());
				return;
			}
			case 451: {
				dispatchTo(301, data);
				return;
			}
			// Player list for a map: ignored unless key 30 matches the map currently held by the
			// chat screen (object 3).
			case 551: {
				int pageId = data.getInt(129);
				int mapId = data.getInt(30);

				if (mapId != ((ChatScreen) session.getObject(3)).getMapData().mapId) {
					return;
				}

				// Old BubbleSprite entries are removed while holding the entries lock, enumerating
				// a clone so that remove does not alter the collection being walked.
				synchronized (((ChatScreen) session.getObject(3)).getMap().tileRenderer.entries) {
					Enumeration o = ((Vector) ((ChatScreen) session.getObject(3)).getMap().tileRenderer.entries.clone()).elements();
					while (o.hasMoreElements()) {
						Object o2 = o.nextElement();
						if (o2 instanceof BubbleSprite)
							((ChatScreen) session.getObject(3)).getMap().tileRenderer.remove((BubbleSprite) o2);
					}
				}
				// 解析玩家列表
				String[] names = data.getStringArray(23);
				// These arrays are indexed in step with names; only names and extraValues are
				// checked for null.
				int[] colors = data.getIntArray(122);
				int[] genders = data.getIntArray(130);
				int[] puppetIds = data.getIntArray(131);
				int[] typeIds = data.getIntArray(125);
				int[] equipIds = data.getIntArray(134);
				int[] posX = data.getIntArray(132);
				int[] posY = data.getIntArray(133);
				// Without key 148 every extra value becomes 0, sized to the name list.
				int[] extraValues = data.getIntArray(148);
				if (extraValues == null)
					extraValues = new int[names == null ? 0 : names.length];

				Vector seenPositions = new Vector();
				ChatScreen chatScr = (ChatScreen) session.getObject(3);

				// 添加玩家精灵
				if (names != null) {
					// Skips entries at 255 coordinates, repeats of an "x-y" key already placed
					// (4,7 gives "4-7"), and the player's own name, so two players on one tile
					// show only the first.
					for (int i = 0; i < names.length; ++i) {
						// 跳过无效位置
						if (posX[i] == 255 || posY[i] == 255)
							continue;
						// 跳过重复位置
						String posKey = new StringBuffer().append(posX[i]).append("-").append(posY[i]).toString();
						if (seenPositions.contains(posKey))
							continue;
						// 跳过玩家自身
						if (names[i].equals((session.getPlayerState()).name))
							continue;

						chatScr.addObject(names[i], genders[i], colors[i], equipIds[i], puppetIds[i], extraValues[i],
								typeIds[i], posX[i], posY[i]);
						seenPositions.addElement(new StringBuffer().append(posX[i]).append("-").append(posY[i]).toString());
					}
				}

				// Page 1 is also passed to screen 300.
				if (pageId == 1)
					dispatchTo(300, data);
				return;
			}
			case 801:
			case 804:
			case 805:
			case 808:
			case 809: {
				dispatchTo(306, data);
				return;
			}
			case 852: {
				// Item removal: refresh, subtract itemQty1 of itemId1, set gold from key 9,
				// refresh again, then notify screen 207.
				int itemId1 = data.getInt(27);
				int itemQty1 = data.getInt(75);
				int gold = data.getInt(9);

				(session.getPlayerState()).refresh();
				(session.getPlayerState()).changeItemCount(itemId1, -itemQty1);
				(session.getPlayerState()).setGold(gold);
				(session.getPlayerState()).refresh();
				dispatchTo(207, data);
				return;
			}
			case 853: {
				int itemId = data.getInt(27);
				int itemQty = data.getInt(75);
				int gold = data.getInt(9);
				byte[] itemData1 = data.getBytes(106);
				SaveState card;

				(session.getPlayerState()).refresh();

				// A positive quantity adds items: a copy of an already held entry is preferred,
				// and the serialized card under key 106 is parsed only when none is held; gold is
				// set either way.
				if (itemQty > 0) {
					if ((session.getPlayerState()).indexOfItem(itemId) != -1) {
						card = null;
						if ((card = (session.getPlayerState()).copyItemById(itemId)) != null) {
							card.count = itemQty;
							(session.getPlayerState()).addItem(card);
						}
					} else if (itemData1 != null) {
						card = RenderUtil.parseCard(itemData1);
						card.count = itemQty;
						(session.getPlayerState()).addItem(card);
					}
					(session.getPlayerState()).refresh();
				}
				(session.getPlayerState()).setGold(gold);
				dispatchTo(207, data);
				return;
			}
			case 1601: {
				String title = data.getString(140);
				(session.getPlayerState()).title = title;
				return;
			}
			case 1604: {
				// -1 marks an absent key, so only fields present and non-negative are applied; a
				// packet carrying only key 9 = 500 changes gold alone.
				int level = data.getIntOrDefault(11, -1);
				int exp = data.getIntOrDefault(12, -1);
				int gold = data.getIntOrDefault(9, -1);
				int rank = data.getIntOrDefault(10, -1);
				int coins = data.getIntOrDefault(109, -1);
				if (level >= 0)
					(session.getPlayerState()).setLevel(level);
				if (exp >= 0)
					(session.getPlayerState()).setExp(exp);
				if (gold >= 0)
					(session.getPlayerState()).setGold(gold);
				if (rank >= 0)
					(session.getPlayerState()).setRank(rank);
				if (coins >= 0)
					(session.getPlayerState()).setCoins(coins);
				return;
			}
			case 552:
			case 1004:
			case 2006:
			case 2008:
			case 2011: {
				dispatchTo(3, data);
				return;
			}
			case 602:
			case 604:
			case 605:
			case 606:
			case 607: {
				// Queued message count follows the code: 602 gives 0, 604 gives 1, 605 gives 2,
				// 606 gives 3, 607 gives 4; each non-zero kind also sets its own queue flag or
				// extra field.
				Message message = new Message();
				MessageQueue queue = MessageQueue.getInstance();
				message.label = data.getString(4);
				message.text = data.getString(31);
				message.locked = false;
				if (code == 604) {
					message.count = 1;
					queue.ready = true;
				} else if (code == 605) {
					message.count = 2;
					message.code = data.getString(108);
				} else if (code == 606) {
					message.count = 3;
					queue.active = true;
				} else if (code == 607) {
					message.count = 4;
					message.owner = data.getString(135).trim();
					// If key 136 is not a number the exception ends the packet and nothing is
					// queued.
					message.total = Integer.parseInt(data.getString(136).trim());
					queue.paused = true;
				} else {
					message.count = 0;
				}
				queue.add(message);
				return;
			}
			case 608:
				// No body; breaking out only appends the key 115 text below.
				break;
			case 610: {
				String text = data.getString(226);
				// Acted on only in gameState 1; 1551 sets state 2, after which these invites are
				// not shown.
				if (GameConfig.gameState == 1) {
					// A screen holding suspended input (ids 1–8) is refreshed or saved first,
					// errors being printed rather than aborting, then the flag is cleared and the
					// display returns to the session.
					if (GameConfig.suspendedInput > 0) {
						try {
							switch (GameConfig.suspendedInput) {
								case 1: {
									((MenuScreen) session
											.getObject(304)).refresh();
									break;
								}
								case 2: {
									((MenuScreen) session
											.getObject(303)).refresh();
									break;
								}
								case 3: {
									((PlayerActionScreen) session
											.getObject(301)).saveInputs();
									break;
								}
								case 4: {
									((PlayerActionScreen) session
											.getObject(301)).saveInputs();
									break;
								}
								case 5: {
									((PlayerActionScreen) session
											.getObject(300)).saveInputs();
									break;
								}
								case 6: {
									((PlayerActionScreen) session
											.getObject(310)).saveInputs();
									break;
								}
								case 7: {
									((ChatScreen) session.getObject(3))
											.onPause();
									break;
								}
								case 8: {
									((MenuScreen) session
											.getObject(501)).refresh();
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						GameConfig.suspendedInput = 0;
						SanJie.getDisplay().setCurrent(session);
					}
					((ChatScreen) session.getObject(3))
							.showVoiceChatInvite(text);
				}
				return;
			}
			case 4009: {
				String chatText = data.getString(175);
				// Same as 610 but also requires the player's canChat flag.
				if ((session.getPlayerState()).canChat && GameConfig.gameState == 1) {
					if (GameConfig.suspendedInput > 0) {
						try {
							switch (GameConfig.suspendedInput) {
								case 1: {
									((MenuScreen) session
											.getObject(304)).refresh();
									break;
								}
								case 2: {
									((MenuScreen) session
											.getObject(303)).refresh();
									break;
								}
								case 3: {
									((PlayerActionScreen) session
											.getObject(301)).saveInputs();
									break;
								}
								case 4: {
									((PlayerActionScreen) session
											.getObject(301)).saveInputs();
									break;
								}
								case 5: {
									((PlayerActionScreen) session
											.getObject(300)).saveInputs();
									break;
								}
								case 6: {
									((PlayerActionScreen) session
											.getObject(310)).saveInputs();
									break;
								}
								case 7: {
									((ChatScreen) session.getObject(3))
											.onPause();
									break;
								}
								case 8: {
									((MenuScreen) session
											.getObject(501)).refresh();
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						GameConfig.suspendedInput = 0;
						SanJie.getDisplay().setCurrent(session);
					}
					((ChatScreen) session.getObject(3))
							.showTradeRequest(chatText);
				}
				return;
			}
			case 4513: {
				String chatText = data.getString(202);
				if (GameConfig.gameState == 1) {
					if (GameConfig.suspendedInput > 0) {
						try {
							switch (GameConfig.suspendedInput) {
								case 1: {
									((MenuScreen) session
											.getObject(304)).refresh();
									break;
								}
								case 2: {
									((MenuScreen) session
											.getObject(303)).refresh();
									break;
								}
								case 3: {
									((PlayerActionScreen) session
											.getObject(301)).saveInputs();
									break;
								}
								case 4: {
									((PlayerActionScreen) session
											.getObject(301)).saveInputs();
									break;
								}
								case 5: {
									((PlayerActionScreen) session
											.getObject(300)).saveInputs();
									break;
								}
								case 6: {
									((PlayerActionScreen) session
											.getObject(310)).saveInputs();
									break;
								}
								case 7: {
									((ChatScreen) session.getObject(3))
											.onPause();
									break;
								}
								case 8: {
									((MenuScreen) session
											.getObject(501)).refresh();
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						GameConfig.suspendedInput = 0;
						SanJie.getDisplay().setCurrent(session);
					}
					((ChatScreen) session.getObject(3))
							.showCardExchangeRequest(chatText);
				}
				return;
			}
			case 1503: {
				String serverNotice = data.getString(115);
				GameConfig.notice = serverNotice;
				return;
			}
			case 1005: {
				int senderId = data.getInt(99);
				// The id is boxed and removed by value while holding the records lock.
				synchronized (session.getRecords()) {
					session.getRecords().remove(new Integer(senderId));
					return;
				}
			}
			case 651: {
				dispatchTo(207, data);
				return;
			}
			case 1001: {
				dispatchTo(10, data);
				return;
			}
			case 903: {
				int pkAction = data.getInt(94);
				int pkBattleId = data.getInt(27);
				byte[] pkSerializedItem = data.getBytes(106);
				int pk1Stacks = data.getInt(97);
				int pk2Stacks = data.getInt(98);
				String pkMessage = data.getString(137);

				// Actions 1 and 2 take one item of each of the two ids in keys 97 and 98; action 2
				// then returns one item, by copying held id pkBattleId when it is positive,
				// otherwise by parsing key 106.
				if (pkAction != 0) {
					if (pkAction == 1 || pkAction == 2) {
						(session.getPlayerState()).changeItemCount(pk1Stacks, -1);
						(session.getPlayerState()).changeItemCount(pk2Stacks, -1);
						(session.getPlayerState()).refresh();
						if (pkAction == 2) {
							if (pkBattleId > 0) {
								SaveState pkRestoredCard = (session.getPlayerState()).copyItemById(pkBattleId);
								if (pkRestoredCard != null) {
									pkRestoredCard.count = 1;
									(session.getPlayerState()).addItem(pkRestoredCard);
									(session.getPlayerState()).refresh();
								}
							} else if (pkSerializedItem != null) {
								SaveState pkNewCard = RenderUtil.parseCard(pkSerializedItem);
								pkNewCard.count = 1;
								(session.getPlayerState()).addItem(pkNewCard);
								(session.getPlayerState()).refresh();
							}
						}
					}
				}

				// Without screen 307 the text under key 137 is queued as a system message.
				if (!dispatchTo(307, data)) {
					Message pkSystemMsg;
					(pkSystemMsg = new Message()).label = "系统信息";
					pkSystemMsg.text = pkMessage;
					pkSystemMsg.locked = false;
					pkSystemMsg.count = 1;
					MessageQueue.getInstance().add(pkSystemMsg);
				}
				return;
			}
			case 1003: {
				int arenaItemId = data.getInt(27);
				byte[] arenaItemData = data.getBytes(106);

				// Adds exactly one item; unlike 853, serialized data under key 106 takes priority
				// and the held copy is used only when it is absent.
				if (arenaItemId > 0) {
					(session.getPlayerState()).refresh();
					if (arenaItemData == null) {
						SaveState arenaCard = (session.getPlayerState()).copyItemById(arenaItemId);
						if (arenaCard != null) {
							arenaCard.count = 1;
							(session.getPlayerState()).addItem(arenaCard);
						}
					} else {
						SaveState arenaRestoredCard = RenderUtil.parseCard(arenaItemData);
						arenaRestoredCard.count = 1;
						(session.getPlayerState()).addItem(arenaRestoredCard);
					}
					(session.getPlayerState()).refresh();
				}

				boolean arenaActive = false;
				BaseScreen arenaObj;
				// Forwarded to screen 10 only when it is a battle whose battleId equals key 99;
				// otherwise key 31 text is queued as a system notice.
				if ((arenaObj = session.getObject(10)) != null) {
					int arenaServerSceneId = data.getInt(99);
					if (((BattleScreen) arenaObj).battleId == arenaServerSceneId) {
						arenaActive = true;
					}
				}

				if (arenaActive) {
					dispatchTo(10, data);
					return;
				}
				Message arenaNotice;
				(arenaNotice = new Message()).label = "系统信息";
				arenaNotice.text = data.getString(31);
				arenaNotice.locked = false;
				arenaNotice.count = 1;
				MessageQueue.getInstance().add(arenaNotice);
				return;
			}
			case 1554:
			case 1555:
			case 1556:
			case 1558: {
				dispatchTo(10, data);
				return;
			}
			case 3006:
			case 3004:
			case 3001:
			case 3008:
			case 3007:
			case 3003: {
				dispatchTo(209, data);
				return;
			}
			case 611:
			case 612:
			case 613: {
				// Screen 900 first, then 902; break leads to the key 115 append.
				if (!dispatchTo(900, data)) {
					dispatchTo(902, data);
				}
				break;
			}
			case 1602: {
				String address = data.getString(141);
				(session.getPlayerState()).address = address;
				return;
			}
			case 1603: {
				int coins = data.getInt(109);
				(session.getPlayerState()).setCoins(coins);
				return;
			}
			case 1605: {
				int flagIdx = data.getInt(151);
				int flagValue = data.getInt(152);
				// Out-of-range indices are ignored; with 10 flags, index 10 or -1 changes nothing.
				if (flagIdx >= 0 && flagIdx < GameConfig.flags.length) {
					GameConfig.flags[flagIdx] = flagValue;
				}
				return;
			}
			case 661: {
				dispatchTo(7, data);
				return;
			}
			case 4503:
			case 4501:
			case 4511: {
				dispatchTo(800, data);
				return;
			}
			case 4505: {
				dispatchTo(801, data);
				return;
			}
			case 4515: {
				dispatchTo(802, data);
				return;
			}
			case 4601: {
				dispatchTo(710, data);
				return;
			}
			case 4603: {
				dispatchTo(711, data);
				return;
			}
			case 4701: {
				dispatchTo(600, data);
				return;
			}
			case 3011: {
				dispatchTo(211, data);
				return;
			}
			case 4605: {
				dispatchTo(810, data);
				return;
			}
			case 1551: {
				String msg = data.getString(4);

				// Replies to a request with a status: 3 when the current map mode is 1 or 2, 1
				// when not in gameState 1 or requests are pending, 2 when channel or map group
				// differ.
				if (((ChatScreen) session.getObject(3)).getMapData().mode == 2
						|| ((ChatScreen) session.getObject(3)).getMapData().mode == 1) {
					session.getConnection().send(
							Messages.chatResult(msg, 3,
									(session.getPlayerState()).getPosition()[0],
									(session.getPlayerState()).getPosition()[1]));
					return;
				}

				if (GameConfig.gameState != 1 || session.pendingRequests.size() != 0) {
					session.getConnection().send(
							Messages.chatResult(msg, 1,
									(session.getPlayerState()).getPosition()[0],
									(session.getPlayerState()).getPosition()[1]));
					return;
				}

				int mapId = data.getInt(30);
				int channel = data.getInt(119);
				// Maps compare by hundreds: 1203 and 1299 both give 12 and match, 1203 and 1303 do
				// not.
				if (channel != ((ChatScreen) session.getObject(3)).getMapData().mode
						|| mapId / 100 != ((ChatScreen) session.getObject(3)).getMapData().mapId / 100) {
					session.getConnection().send(
							Messages.chatResult(msg, 2,
									(session.getPlayerState()).getPosition()[0],
									(session.getPlayerState()).getPosition()[1]));
					return;
				}

				// Accepted: position is sent, any suspended input is settled as in 610, gameState
				// becomes 2 so later requests get status 1, and the chat screen starts the duel.
				session.getConnection().send(
						Messages.chatAt(msg, (session.getPlayerState()).getPosition()[0],
								(session.getPlayerState()).getPosition()[1]));

				if (GameConfig.suspendedInput > 0) {
					try {
						switch (GameConfig.suspendedInput) {
							case 1: {
								((MenuScreen) session.getObject(304)).refresh();
								break;
							}
							case 2: {
								((MenuScreen) session.getObject(303)).refresh();
								break;
							}
							case 3: {
								((PlayerActionScreen) session.getObject(301)).saveInputs();
								break;
							}
							case 4: {
								((PlayerActionScreen) session.getObject(301)).saveInputs();
								break;
							}
							case 5: {
								((PlayerActionScreen) session.getObject(300)).saveInputs();
								break;
							}
							case 6: {
								((PlayerActionScreen) session.getObject(310)).saveInputs();
								break;
							}
							case 7: {
								((ChatScreen) session.getObject(3)).onPause();
								break;
							}
							case 8: {
								((MenuScreen) session.getObject(501)).refresh();
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					GameConfig.suspendedInput = 0;
					SanJie.getDisplay().setCurrent(session);
				}
				GameConfig.gameState = 2;
				((ChatScreen) session.getObject(3)).startDuel(false, msg);
				return;
			}
			case 701:
			case 707: {
				dispatchTo(6, data);
				return;
			}
			case 703: {
				if (!dispatchTo(8, data)) {
					dispatchTo(9, data);
				}
				return;
			}
			case 705: {
				if (!dispatchTo(8, data)) {
					dispatchTo(9, data);
				}
				return;
			}
			case 501: {
				dispatchTo(201, data);
				return;
			}
			case 503: {
				dispatchTo(202, data);
				return;
			}
			case 505: {
				dispatchTo(203, data);
				return;
			}
			case 453:
			case 454: {
				// Tried in order 300, 301, 309, stopping at the first that accepts.
				if (!dispatchTo(300, data)) {
					if (!dispatchTo(301, data)) {
						dispatchTo(309, data);
					}
				}
				return;
			}
			case 513: {
				// Removes key 75's count of the item, then notifies screen 208.
				int itemIdx = data.getInt(27);
				int newCount = data.getInt(75);

				// 从玩家背包移除道具
				(session.getPlayerState()).refresh();
				(session.getPlayerState()).changeItemCount(itemIdx, -newCount);
				(session.getPlayerState()).refresh();

				dispatchTo(208, data);
				return;
			}
			case 514: {
				int itemIdx = data.getInt(27);
				int itemCount = data.getInt(75);
				byte[] item = data.getBytes(106);

				// 添加道具到玩家背包
				(session.getPlayerState()).refresh();
				// Adds only a positive count, parsing key 106 when present or copying the held
				// entry otherwise.
				if (itemCount > 0) {
					SaveState cardEntry = null;
					if (item == null) {
						if ((cardEntry = (session.getPlayerState()).copyItemById(itemIdx)) != null) {
							cardEntry.count = itemCount;
							(session.getPlayerState()).addItem(cardEntry);
						}
					} else {
						cardEntry = RenderUtil.parseCard(item);
						cardEntry.count = itemCount;
						(session.getPlayerState()).addItem(cardEntry);
					}
					(session.getPlayerState()).refresh();
				}
				dispatchTo(208, data);
				return;
			}
			case 516: {
				dispatchTo(208, data);
				return;
			}
			case 517: {
				int itemIdx = data.getInt(27);
				int itemCount = data.getInt(75);
				byte[] item = data.getBytes(106);

				(session.getPlayerState()).refresh();
				// Like 514 but with no count check and no screen notification.
				SaveState cardEntry = null;
				if (item == null) {
					if ((cardEntry = (session.getPlayerState()).copyItemById(itemIdx)) != null) {
						cardEntry.count = itemCount;
						(session.getPlayerState()).addItem(cardEntry);
					}
				} else {
					cardEntry = RenderUtil.parseCard(item);
					cardEntry.count = itemCount;
					(session.getPlayerState()).addItem(cardEntry);
				}
				(session.getPlayerState()).refresh();
				return;
			}
			case 518: {
				// Removes the count without notifying any screen.
				int itemIdx = data.getInt(27);
				int newCount = data.getInt(75);

				(session.getPlayerState()).refresh();
				(session.getPlayerState()).changeItemCount(itemIdx, -newCount);
				(session.getPlayerState()).refresh();
				return;
			}
			case 4001: {
				dispatchTo(700, data);
				return;
			}
			case 4005: {
				dispatchTo(700, data);
				return;
			}
			case 4007: {
				// 接收对方交易数据，更新本地界面
				int offerIndex = data.getInt(179);
				String[] playerNames = data.getStringArray(180);

				int[] offerItems = data.getIntArray(185);

				((TradeScreen) session.getObject(700))
						.setPeerOffers(offerIndex, playerNames, offerItems);
				return;
			}
			case 4011: {
				// 对方交易状态变更
				((TradeScreen) session.getObject(700)).setPeerConfirmed();
				return;
			}
			case 4008: {
				if (!dispatchTo(700, data)) {
					dispatchTo(703, data);
				}
				return;
			}
			default:
				return;
			}
			// 608 与 611-613 之后：附带的消息加入聊天记录
			String chatMsg;
			// Only codes 608 and 611–613 reach here; an absent key 115 adds nothing.
			if ((chatMsg = data.getString(115)) != null) {
				session.getEntries().addElement(chatMsg);
			}
			return;
		} catch (Exception e) {
			return;
		}
	}
}
