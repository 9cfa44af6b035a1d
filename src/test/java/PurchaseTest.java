/*
 * Drives menu 1, the choice between story and training, first with AppConfig.unlocked false and
 * then with it set. Unpaid, story raises dirty2 and makes menuOptions the current menu, whose soft
 * key clears dirty2 again; unpaid training stays on 1 and sets lockedNoticeShown. Paid, story
 * leads to character list 10 and then tutorial question 31. Paid training walks screens 3, 36, 34
 * and 35, then saves record 4 of "all" and starts the battle. @After clears the flag again for
 * later tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.After;
import org.junit.Test;

/** Menu 1: story and training, unpaid and behind the purchase gate. */
public class PurchaseTest {

	@After
	public void unpaid() {
		AppConfig.unlocked = false;
	}

	static GameScreen modeSelect() throws Exception {
		Phone.mainMenu();
		Phone.press(Phone.fire);
		assertEquals(1, Phone.menu());
		return Phone.display.current;
	}

	@Test
	public void unpaidStoryOpensTheStandInAndTrainingShowsThePanel() throws Exception {
		GameScreen screen = modeSelect();
		Phone.press(Phone.fire);
		assertTrue(screen.dirty2);
		assertSame(GameScreen.menuOptions, Phone.get(null, "currentMenu"));
		screen.paint(Image.createImage(240, 320).getGraphics());
		Phone.press(Phone.SOFT_LEFT);
		assertFalse(screen.dirty2);
		assertEquals(1, Phone.menu());

		Phone.press(Phone.down);
		Phone.press(Phone.fire);
		assertEquals(1, Phone.menu());
		assertTrue(((Boolean) Phone.get(screen, "lockedNoticeShown")).booleanValue());
	}

	@Test
	public void paidStoryGoesToTheCharactersThenTheTutorialQuestion() throws Exception {
		modeSelect();
		AppConfig.unlocked = true;
		Phone.press(Phone.fire);
		assertEquals(10, Phone.menu());
		Phone.press(Phone.down, 2);
		// The chosen character is the cursor plus characterScroll, read after two DOWN presses and
		// before FIRE.
		int flags = ((Integer) Phone.get(Phone.display.current, "cursor")).intValue()
				+ ((Integer) Phone.get(Phone.display.current, "characterScroll")).intValue();
		Phone.press(Phone.fire);
		assertEquals(31, Phone.menu());
		assertEquals(flags, GameScreen.chosenCharacter);
	}

	@Test
	public void paidTrainingWalksModesRulesTeamsAndSavesTheSettings() throws Exception {
		modeSelect();
		AppConfig.unlocked = true;
		Phone.press(Phone.down);
		Phone.press(Phone.fire);
		assertEquals(3, Phone.menu());
		Phone.press(Phone.down);
		Phone.press(Phone.fire);
		// The second row sets battleRule 1 and opens 36; FIRE then leads to 34.
		assertEquals(1, GameScreen.battleRule);
		assertEquals(36, Phone.menu());
		Phone.press(Phone.fire);
		assertEquals(34, Phone.menu());
		// target: row 0, third choice
		Phone.press(Phone.right);
		Phone.press(Phone.down, 2);
		Phone.press(Phone.fire);
		assertEquals(2, GameScreen.targetChoice);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(35, Phone.menu());
		// slot 2 of the blue team: row 0 blue, then row 1 its second slot
		Phone.press(Phone.fire);
		Phone.press(Phone.fire);
		Phone.press(Phone.left);
		Phone.press(Phone.down);
		Phone.press(Phone.fire);
		Phone.press(Phone.down);
		Phone.press(Phone.fire);
		assertEquals(10, Phone.menu());
		Phone.press(Phone.down);
		Phone.press(Phone.fire);
		assertEquals(35, Phone.menu());
		assertEquals(1, GameScreen.slotSetup[2]);
		assertEquals(1, GameScreen.slotSetup[3]);
		// SOFT_RIGHT and SOFT_LEFT move between 34 and 35 without losing the settings.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(34, Phone.menu());
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(35, Phone.menu());

		// confirm in 35 saves the teams and the rules, then starts the battle
		Phone.press(Phone.SOFT_LEFT);
		Phone.level();
		RecordStore rs = RecordStore.openRecordStore("all", false);
		byte[] config = rs.getRecord(4);
		rs.closeRecordStore();
		// Record 4 keeps eight bytes per rule, so the rule's slot 3 is at 8 * battleRule + 3; byte
		// 25 is expected to hold 2.
		assertEquals(1, config[8 * GameScreen.battleRule + 3]);
		assertEquals(2, config[25]);

		// Paid training opens 3 again, and SOFT_RIGHT returns to 1.
		Phone.mainMenu();
		Phone.press(Phone.fire);
		Phone.press(Phone.down);
		Phone.press(Phone.fire);
		assertEquals(3, Phone.menu());
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(1, Phone.menu());
	}
}
