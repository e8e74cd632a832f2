/*
 * Displays text in a box, wrapping it into lines and pages that fit the inner text area. It can
 * reveal each page one character or one line per step before showing it whole. setText runs
 * layoutText to fill pages. paint draws the page at pageIndex and advances scrollOffset, which
 * stays -1 once that page is complete. Key presses (onFocusLost) and pointer releases (onRelease)
 * either finish a running reveal, turn the page, or notify the owning menu through handleEvent:
 * commandCode plus 0 when done, plus 1 on a page turn, plus 3 on cancel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class MessageBox extends Widget {
	/**
	 * Counts paint calls. A reveal steps only on frames where this is a multiple of scrollDelay,
	 * so a delay of 3 advances on every third paint.
	 */
	private long frameCount;
	public int pageIndex;
	private String text = null;
	private Font font = null;
	private MenuItems pages;
	private String[] visibleLines;
	private int lineSpacing;
	public int scrollStep;
	public int scrollDelay;
	/**
	 * Mode 0 reveals characters, mode 2 reveals whole lines, and any other value (1 by default)
	 * draws the page at once.
	 */
	private int scrollMode;
	/**
	 * Number of characters (mode 0) or lines (mode 2) revealed so far; -1 means the page is
	 * complete, which the key and pointer handlers test before turning pages.
	 */
	private int scrollOffset;
	public int commandCode;
	public boolean autoAdvance;
	private int colorRed;
	private int colorGreen;
	private int colorBlue;
	private boolean drawBorder;
	private boolean hasButton;
	private Rect textArea;
	/**
	 * Keeps the button drawn. It starts equal to hasButton, is set again by paintWithKeys, and is
	 * cleared in paint once the widget is pressed.
	 */
	private boolean dirty;
	private ListCursor button;

	public MessageBox(Rect rect, boolean drawBorder, boolean hasButton) {
		this(rect, drawBorder, hasButton, null);
	}

	public MessageBox(Rect rect, boolean drawBorder, boolean hasButton, int[] margins) {
		super(rect);
		this.pageIndex = 0;
		this.pages = new MenuItems();
		this.visibleLines = null;
		this.lineSpacing = 0;
		this.scrollStep = 1;
		this.scrollDelay = 1;
		this.scrollMode = 1;
		this.scrollOffset = -1;
		this.commandCode = -10;
		this.autoAdvance = false;
		this.enabled = true;
		this.colorRed = 0xFF;
		this.colorGreen = 0xFF;
		this.colorBlue = 0xFF;
		this.drawBorder = true;
		this.hasButton = false;
		this.textArea = null;
		this.dirty = false;
		this.button = null;
		this.font =  Font.getDefaultFont();
		this.drawBorder = drawBorder;
		this.hasButton = hasButton;
		if (hasButton) {
			this.button = new ListCursor(3);
			// Button sits 20 px in from the right edge and 21 px up from the bottom edge of the
			// box.
			this.button.setPosition(rect.x + rect.width - 20, rect.y + rect.height - 21);
		}
		this.dirty = hasButton;
		// Margins are read as top, right, bottom, left by the textArea arithmetic below. A default
		// is chosen only when none are supplied, so caller-supplied arrays never get the button
		// allowance added.
		if (margins == null) {
			if (drawBorder) {
				margins = new int[]{6, 6, 6, 6};
			} else {
				margins = new int[]{0, 0, 0, 0};
			}
			// The button's 14 px go on the bottom margin, so a 140x120 box with border and button
			// gets margins {6,6,20,6} and a 128x94 text area.
			if (hasButton) {
				final int[] array = margins;
				final int n = 2;
				array[n] += 14;
			}
		}
		this.textArea = new Rect(rect.x + margins[3], rect.y + margins[0], rect.width - margins[3] - margins[1],
				rect.height - margins[0] - margins[2]);
		// reset selects mode 1, so a new dialog shows its text at once.
		this.reset();
	}

	public final void setScrollMode(final int scrollMode) {
		// Switching to a different mode sets the offset to 0, which starts a reveal on the next
		// paint; mode 1 then forces -1 because it never animates.
		if (scrollMode != this.scrollMode) {
			this.scrollOffset = 0;
		}
		if (scrollMode == 1) {
			this.scrollOffset = -1;
		}
		this.scrollMode = scrollMode;
	}

	public final int getPageCount() {
		return this.pages.size;
	}

	public final void nextPage() {
		// Does nothing on the last page. Otherwise the new page starts its reveal from 0, or is
		// already complete (-1) in mode 1.
		if (this.pageIndex < this.pages.size - 1) {
			++this.pageIndex;
			this.scrollOffset = ((this.scrollMode == 1) ? -1 : 0);
		}
	}

	public final void setColor(final int colorRed, final int colorGreen, final int colorBlue) {
		this.colorRed = colorRed;
		this.colorGreen = colorGreen;
		this.colorBlue = colorBlue;
	}

	public final void reset() {
		this.scrollDelay = 1;
		this.scrollStep = 1;
		this.setScrollMode(1);
	}

	public final void setText(final String text) {
		// Null is ignored and the old pages are kept. Pages are cleared here because layoutText
		// itself only adds pages.
		if (text == null) {
			return;
		}
		this.pages.clear();
		this.text = text;
		this.layoutText();
	}

	// Wraps the text into lines and groups them into pages that fit the text area.
	public final void layoutText() {
		this.pageIndex = 0;
		final Vector vector = new Vector();
		String substring = null;
		int lineCount = 0;
		int n = 0;
		boolean b = false;
		// Greedy wrap: the current line runs from n, and each character is tried against the text
		// area width before it is kept.
		for (int i = 0; i < this.text.length(); ++i) {
			final char char1;
			// A newline ends the line before it and is dropped; the next line starts just after
			// it.
			if ((char1 = this.text.charAt(i)) == '\n') {
				b = true;
				substring = this.text.substring(n, i);
				n = i + 1;
			} else if (this.font.stringWidth(substring = this.text.substring(n, i + 1)) > this.textArea.width) {
				b = true;
				substring = this.text.substring(n, i);
				n = i;
				--i;
			} else {
				// The last character flushes whatever remains as a final line.
				if (i == this.text.length() - 1) {
					b = true;
					substring = this.text.substring(n);
				}
			}
			if (b && substring != null) {
				b = false;
				++lineCount;
				// Height test: with font height 16, spacing 0 and area height 94, five lines need
				// 80 px but a sixth needs 96. The first five become a page, and the sixth starts
				// the next page counted as 1.
				if ((this.lineSpacing + this.font.getHeight()) * lineCount > this.textArea.height) {
					final String[] array = new String[vector.size()];
					for (int j = 0; j < array.length; ++j) {
						array[j] = (String) vector.elementAt(j);
					}
					this.pages.add(array);
					lineCount = 0;
					vector.removeAllElements();
					vector.addElement(substring);
					++lineCount;
				} else {
					vector.addElement(substring);
				}
			}
		}
		// Leftover lines form the last page. Empty text yields no pages, and paint then draws only
		// the border and button.
		if (vector.size() > 0) {
			final String[] array2 = new String[vector.size()];
			for (int k = 0; k < array2.length; ++k) {
				array2[k] = (String) vector.elementAt(k);
			}
			this.pages.add(array2);
		}
	}

	public final void paint(final Graphics graphics) {
		++this.frameCount;
		if (this.drawBorder) {
			RenderUtil.drawFramedBox(graphics, this.layout);
		}
		if (this.hasButton && this.dirty) {
			this.button.paint(graphics);
			if (this.pressed) {
				// After a press the button stops drawing until paintWithKeys sets dirty again.
				this.dirty = false;
			}
		}
		if (this.layout == null || this.textArea == null || this.text == null || this.pages.size == 0) {
			return;
		}
		graphics.setColor(this.colorRed, this.colorGreen, this.colorBlue);
		this.visibleLines = (String[]) this.pages.keyAt(this.pageIndex);
		// Mode 0 counts characters across the page, with n holding the total length of lines so
		// far. Covered lines are drawn whole, and the first uncovered line is cut short. Example:
		// lines "abc","defg" at offset 5 draw "abc", then n=7 gives 4-(7-5)=2 characters, "de".
		if (this.scrollMode == 0 && this.scrollOffset >= 0) {
			if (this.frameCount % this.scrollDelay == 0L) {
				this.scrollOffset += this.scrollStep;
			}
			// At offset 0 nothing is drawn on this frame.
			if (this.scrollOffset > 0) {
				int n = 0;
				for (int i = 0; i < this.visibleLines.length; ++i) {
					n += this.visibleLines[i].length();
					if (this.scrollOffset >= n) {
						// Anchor 20 is Graphics.TOP|LEFT. Bordered boxes draw plain text and
						// borderless ones use shadowed text.
						if (this.drawBorder) {
							graphics.drawString(this.visibleLines[i], this.textArea.x,
									this.textArea.y + i * (this.lineSpacing + this.font.getHeight()), 20);
						} else {
							RenderUtil.drawShadowText(graphics, this.visibleLines[i], this.textArea.x,
									this.textArea.y + i * (this.lineSpacing + this.font.getHeight()));
						}
						// The last line shown in full marks the page complete, and with
						// autoAdvance the next page is selected right away.
						if (i == this.visibleLines.length - 1) {
							this.scrollOffset = -1;
						}
					} else {
						if (this.drawBorder) {
							graphics.drawString(
									this.visibleLines[i].substring(0,
											this.visibleLines[i].length() - (n - this.scrollOffset)),
									this.textArea.x, this.textArea.y + i * (this.lineSpacing + this.font.getHeight()),
									20);
						} else {
							RenderUtil.drawShadowText(graphics, this.visibleLines[i].substring(0,
									this.visibleLines[i].length() - (n - this.scrollOffset)), this.textArea.x,
									this.textArea.y + i * (this.lineSpacing + this.font.getHeight()));
						}
						break;
					}
				}
				if (this.scrollOffset == -1 && this.autoAdvance) {
					this.nextPage();
				}
				return;
			}
		} else if (this.scrollMode == 2 && this.scrollOffset >= 0) {
			if (this.frameCount % this.scrollDelay == 0L) {
				++this.scrollOffset;
			}
			for (int n2 = 0; n2 < this.scrollOffset; ++n2) {
				if (this.drawBorder) {
					graphics.drawString(this.visibleLines[n2], this.textArea.x,
							this.textArea.y + n2 * (this.lineSpacing + this.font.getHeight()), 20);
				} else {
					RenderUtil.drawShadowText(graphics, this.visibleLines[n2], this.textArea.x,
							this.textArea.y + n2 * (this.lineSpacing + this.font.getHeight()));
				}
			}
			if (this.scrollOffset >= this.visibleLines.length) {
				this.scrollOffset = -1;
			}
		} else {
			// Any other mode, or a finished reveal, draws every line and marks the page complete.
			this.scrollOffset = -1;
			for (int j = 0; j < this.visibleLines.length; ++j) {
				if (this.drawBorder) {
					graphics.drawString(this.visibleLines[j], this.textArea.x,
							this.textArea.y + j * (this.lineSpacing + this.font.getHeight()), 20);
				} else {
					RenderUtil.drawShadowText(graphics, this.visibleLines[j], this.textArea.x,
							this.textArea.y + j * (this.lineSpacing + this.font.getHeight()));
				}
			}
		}
	}

	@Override
	public final boolean isScrollable() {
		return false;
	}

	@Override
	public final boolean isSelectable() {
		return false;
	}

	@Override
	public final void onFocusGained(final int n) {
	}

	@Override
	public final void onFocusLost(final int n) {
		if (!this.enabled) {
			return;
		}
		final boolean[] keys;
		// Key slots 4 or 5 act on the dialog; slot 6, checked separately below, sends
		// commandCode+3.
		final boolean b = (keys = super.menu.canvas.keyStates)[5] || keys[4];
		if (b) {
			if (this.hasButton) {
				// With the reveal done, a page turn sends +1, or the last page reports +0. A press
				// during a reveal only completes it.
				final boolean revealing = this.scrollOffset != -1;
				if (this.scrollOffset == -1) {
					if (this.pageIndex < this.pages.size - 1) {
						super.menu.handleEvent(new Event(this.commandCode + 1, 0, this));
						this.nextPage();
					} else {
						super.menu.handleEvent(new Event(this.commandCode, 0, this));
					}
				} else {
					this.scrollOffset = -1;
				}
				// autoAdvance also turns the page after a press mid-reveal, so it jumps straight
				// to the next page.
				if (this.autoAdvance && revealing) {
					this.nextPage();
				}
			} else {
				super.menu.handleEvent(new Event(this.commandCode, 0, this));
			}
		}
		if (keys[6]) {
			super.menu.handleEvent(new Event(this.commandCode + 3, 0, this));
		}
	}

	@Override
	public final void paintWithKeys(final boolean[] array, final Graphics graphics) {
		// Any key activity re-arms button drawing.
		this.dirty = true;
	}

	@Override
	public final void onRelease(final int n, final int n2) {
		// Same as the key handler, except that with autoAdvance a press mid-reveal turns the page
		// instead, unless this is the last page.
		if (this.isCursorInside()) {
			if (this.hasButton) {
				if (this.scrollOffset == -1) {
					if (this.pageIndex < this.pages.size - 1) {
						super.menu.handleEvent(new Event(this.commandCode + 1, 0, this));
						this.nextPage();
					} else {
						super.menu.handleEvent(new Event(this.commandCode, 0, this));
					}
				} else {
					if (!this.autoAdvance) {
						this.scrollOffset = -1;
					} else if (this.pageIndex < this.pages.size - 1) {
						this.nextPage();
					} else {
						this.scrollOffset = -1;
					}
				}
			} else {
				super.menu.handleEvent(new Event(this.commandCode, 0, this));
			}
		} else if (!this.isFreeAt(n, n2)) {
			super.menu.handleEvent(new Event(this.commandCode + 3, 0, this));
			super.menu.canvas.keyStates[6] = true;
			super.menu.handleKeys(super.menu.canvas.keyStates);
		}
	}
}
