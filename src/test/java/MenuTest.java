/*
 * Drives the running game's main menu through Phone, reading the current screen's private fields
 * by reflection. open() presses RIGHT until the screen's "choice" field names the wanted item,
 * then presses FIRE. Each test then checks the focus id of the screen that opens, and that
 * SOFT_RIGHT steps back to focus 0. The tests share one emulator, started once per JVM, so
 * settings such as cheatInvincible carry over between them. NAME_ASCENDING runs them a_ to e_,
 * which keeps e_, the one that quits the MIDlet, last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The main menu and the screens it opens. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

	/**
	 * Reads the highlighted item of the main menu from the current screen's private int field
	 * "choice".
	 */
	static int choice() {
		return ((Integer) Phone.get(Phone.display.current, "choice")).intValue();
	}

	/** Moves the main menu to an item and opens it. */
	static void open(int item) throws Exception {
		Phone.mainMenu();
		// RIGHT steps through the items and wraps, so this loop stops at any item the cycle
		// visits; test a_ shows that item 1 is not among them.
		while (choice() != item) {
			Phone.press(Phone.right);
		}
		Phone.press(Phone.fire);
	}

	@Test
	public void a_itemsCycleWithTheSkippedItemAndTheWrap() throws Exception {
		Phone.mainMenu();
		// From item 0, six RIGHT presses visit 2, 3, 4, 5, 6 and wrap back to 0, never landing on
		// 1; one LEFT from 0 is then expected to land on 5.
		int[] right = {2, 3, 4, 5, 6, 0};
		for (int i = 0; i < right.length; i++) {
			Phone.press(Phone.right);
			assertEquals(right[i], choice());
		}
		Phone.press(Phone.left);
		assertEquals(5, choice());
	}

	@Test
	public void b_leaderboardShowsTheChosenTable() throws Exception {
		open(5);
		assertEquals(17, Phone.menu());
		// DOWN then FIRE picks the second row of screen 17, giving screen 18 with showStoryScores
		// false.
		Phone.press(Phone.down);
		Phone.press(Phone.fire);
		assertEquals(18, Phone.menu());
		assertFalse(((Boolean) Phone.get(Phone.display.current, "showStoryScores")).booleanValue());
		// Painting into an off-screen 240x320 image runs the table's drawing code without waiting
		// for the emulator's repaint.
		Phone.display.current.paint(Image.createImage(240, 320).getGraphics());
		// Each SOFT_RIGHT goes back one screen: 18 to 17, then 17 to the main menu.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(17, Phone.menu());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, Phone.menu());
	}

	@Test
	public void c_helpTurnsItsPages() throws Exception {
		open(3);
		assertEquals(11, Phone.menu());
		GameScreen help = Phone.display.current;
		// At least three pages are needed so that two RIGHT presses reach index 2 instead of
		// stopping at the last page.
		assertTrue(((Integer) Phone.get(help, "pageCount")).intValue() >= 3);
		Phone.press(Phone.right);
		Phone.press(Phone.right);
		assertEquals(2, ((Integer) Phone.get(help, "pageIndex")).intValue());
		help.paint(Image.createImage(240, 320).getGraphics());
		Phone.press(Phone.left);
		assertEquals(1, ((Integer) Phone.get(help, "pageIndex")).intValue());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, Phone.menu());

		open(4);
		assertEquals(12, Phone.menu());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, Phone.menu());
	}

	@Test
	public void d_musicSettingsPlayTheTuneAndTypedCodesSetCheats() throws Exception {
		open(2);
		assertEquals(20, Phone.menu());
		assertFalse(GameScreen.cheatInvincible);
		String code = "7266739";
		for (int i = 0; i < code.length(); i++) {
			// Each digit is sent as KEY_NUM0 plus its value; for example '7' becomes KEY_NUM0 + 7.
			Phone.press(Phone.display.KEY_NUM0 + code.charAt(i) - '0');
		}
		assertTrue(GameScreen.cheatInvincible);
		Phone.press(Phone.down);
		// The row and column are read from GameScreen statics before FIRE, because FIRE copies
		// that column into firstSongColumn for row 0 or secondSongColumn otherwise, and plays
		// song1 or song2 to match.
		int row = ((Integer) Phone.get(null, "musicRow")).intValue();
		int column = ((Integer) Phone.get(null, "musicColumn")).intValue();
		Phone.press(Phone.fire);
		assertEquals(column, ((Integer) Phone.get(null, row == 0 ? "firstSongColumn" : "secondSongColumn")).intValue());
		assertEquals(row == 0 ? "song1" : "song2", Sound.current);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(0, Phone.menu());
	}

	@Test
	public void e_exitConfirmQuits() throws Exception {
		open(6);
		assertEquals(15, Phone.menu());
		Phone.press(Phone.fire);
		// The quit finishes on another thread, so the test waits before checking that the
		// Display's "thread" field is null.
		Thread.sleep(300);
		assertNull(Phone.get(Phone.display, "thread"));
	}
}
