/*
 * Checks the name entry of profile menu 13. nameBox() presses FIRE and waits until the platform's
 * lcdui Display shows a TextBox. answer() fills that box, calls the game screen's commandAction
 * with the okCommand or backCommand read from GameScreen statics, and waits for the game canvas to
 * come back. An empty answer leaves the name unset ("?"), so the label falls back to Localizer
 * text 144 plus the chosen character. A typed name is stored and shown, and back discards the
 * edit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import org.junit.Test;

/** The profile menu 13 and its name box. */
public class NameTest {

	static javax.microedition.lcdui.Display lcdui() {
		// The MIDlet's lcdui Display, which is separate from the game's own Display object held in
		// Phone.display.
		return javax.microedition.lcdui.Display.getDisplay(Main.midlet);
	}

	/** FIRE on the name row opens the box; the platform then hands one of its commands back. */
	static TextBox nameBox() throws Exception {
		Phone.press(Phone.fire);
		Phone.waitFor("the name box", new Phone.Check() {
			boolean ok() {
				return lcdui().getCurrent() instanceof TextBox;
			}
		});
		return (TextBox) lcdui().getCurrent();
	}

	static void answer(TextBox box, String name, String command) throws Exception {
		box.setString(name);
		// Calls the handler directly, as the platform would when the command is chosen.
		Phone.display.current.commandAction((Command) Phone.get(null, command), box);
		Phone.waitFor("the game screen", new Phone.Check() {
			boolean ok() {
				return lcdui().getCurrent() == Phone.display;
			}
		});
	}

	@Test
	public void nameBoxStoresTheNameAndTheGameScreenComesBack() throws Exception {
		Phone.mainMenu();
		// Cleared first so that the empty answer's result doesn't depend on earlier tests; from
		// the main menu, two FIREs reach 19 and a third opens 13.
		Phone.set(null, "hasCustomName", Boolean.FALSE);
		Phone.press(Phone.fire);
		Phone.press(Phone.fire);
		assertEquals(19, Phone.menu());
		Phone.press(Phone.fire);
		assertEquals(13, Phone.menu());

		TextBox box = nameBox();
		assertEquals(Phone.get(null, "playerName"), box.getString());
		answer(box, "", "okCommand");
		assertEquals("?", Phone.get(null, "playerName"));
		assertFalse(((Boolean) Phone.get(null, "hasCustomName")).booleanValue());
		assertEquals(Localizer.get(144 + GameScreen.chosenCharacter), GameScreen.getPlayerLabel(false));
		assertEquals(13, Phone.menu());

		box = nameBox();
		// After the empty answer the box starts blank, not with the "?" placeholder.
		assertEquals("", box.getString());
		answer(box, "Bob", "okCommand");
		assertEquals("Bob", GameScreen.getPlayerLabel(false));
		assertTrue(((Boolean) Phone.get(null, "hasCustomName")).booleanValue());
		box = nameBox();
		assertEquals("Bob", box.getString());
		answer(box, "Eve", "backCommand");
		assertEquals("Bob", Phone.get(null, "playerName"));
		assertSame(Phone.display, lcdui().getCurrent());

		// The next row leads on by FIRE presses: 14, then 2, then 31.
		Phone.press(Phone.down);
		Phone.press(Phone.fire);
		assertEquals(14, Phone.menu());
		Phone.press(Phone.fire);
		assertEquals(2, Phone.menu());
		Phone.press(Phone.fire);
		assertEquals(31, Phone.menu());
	}
}
