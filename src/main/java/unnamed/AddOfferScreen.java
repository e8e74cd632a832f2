package unnamed;

import game.program.SanJie;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The trade window's add dialog (screen 702): a list of 银两 and the cards in the bag. A card
 * puts one unit into the offer: the unit leaves the bag at once, and a copy of it goes into
 * TradeScreen.inventory so that it can be given back even after its stack is used up. The
 * offer's id is the card type. 银两 asks for an amount in a native Form and offers it as "<n>两"
 * with id -100; the money stays in the bag until the trade completes. Leaving without a choice
 * hands the focus back to the trade window.
 */
public final class AddOfferScreen extends BaseScreen implements CommandListener
{
	private TradeScreen trade;
	private ListBox offerChoice = null;
	private Form moneyForm = null;
	private TextField moneyField = null;
	private Command okCommand = null;
	private Command backCommand = null;

	public AddOfferScreen(TradeScreen trade)
	{
		super(702);
		this.trade = trade;
	}

	/**
	 * Key 0 is the money; key i + 1 is the bag's stack i, listed as "<name> x<count>".
	 */
	public final void enter()
	{
		offerChoice = new ListBox(loadRect(160, 220), null, 10);
		offerChoice.addItem(0, "银两");
		for (int i = 0; i < player().items.size(); i++)
		{
			SaveState card = player().getItemAt(i);
			offerChoice.addItem(i + 1, card.title + " x" + card.count);
		}
		showWidget(offerChoice);
	}

	public final void handleEvent(Event event)
	{
		if (event.id != 11) return;
		int key = offerChoice.getSelectedId();
		if (key == 0)
		{
			showMoneyForm();
			return;
		}
		SaveState card = player().getItemAt(key - 1);
		if (card == null) return;
		SaveState unit = card.copy();
		unit.count = 1;
		TradeScreen.inventory.addElement(unit);
		player().adjustCountAt(key - 1, -1);
		// The trade window reads the keys held each frame: it must not take this confirm as its own.
		canvas.clearKeys();
		canvas.removeScreen(this, true);
		trade.addOffer(card.title, unit.type);
	}

	private void showMoneyForm()
	{
		moneyForm = new Form("银两");
		moneyField = new TextField("交易银两(最多" + player().getGold() + "两):", "", 9, TextField.NUMERIC);
		okCommand = new Command("确定", Command.SCREEN, GameConfig.okPriority);
		backCommand = new Command("返回", Command.SCREEN, GameConfig.backPriority);
		moneyForm.append(moneyField);
		moneyForm.addCommand(okCommand);
		moneyForm.addCommand(backCommand);
		moneyForm.setCommandListener(this);
		SanJie.getDisplay().setCurrent(moneyForm);
	}

	/**
	 * An amount above the money in the bag is refused and the form stays up; an empty field or 0
	 * offers 0两, which takes an earlier money offer back.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		if (command == okCommand)
		{
			int amount = 0;
			try
			{
				amount = Integer.parseInt(moneyField.getString());
			}
			catch (NumberFormatException e)
			{
			}
			if (amount > player().getGold()) return;
			canvas.setShown(true);
			canvas.removeScreen(this, true);
			trade.addOffer(amount + "两", -100);
		}
		else if (command == backCommand)
		{
			canvas.setShown(true);
		}
		moneyForm = null;
	}

	public final void onLeave()
	{
		trade.reset();
	}

	/** Whether a pointer press landed on this screen since it opened. */
	private boolean pressed = false;

	public final void onPointerPressed(int x, int y)
	{
		pressed = true;
		super.onPointerPressed(x, y);
	}

	/**
	 * The trade window opens this screen on the press of a tap on 添加; the release of that tap,
	 * outside the list, would count as a back key and close it again. Only a release after a
	 * press of its own counts.
	 */
	public final void onPointerReleased(int x, int y)
	{
		if (pressed) super.onPointerReleased(x, y);
	}
}
