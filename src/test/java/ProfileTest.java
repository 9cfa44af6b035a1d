/*
 * Checks the profile kept in the record store "all" through GameScreen.saveRecords(),
 * loadProgress() and recordScore(). The tests set fields by reflection, save, overwrite and load
 * back, then compare. The emulator is started once in @BeforeClass, and the tests share its
 * statics, so each sets the values it later reads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;
import org.junit.BeforeClass;
import org.junit.Test;

/** The profile in the "all" store, and the two score tables. */
public class ProfileTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.mainMenu();
	}

	@Test
	public void savedProfileLoadsBack() {
		Phone.set(null, "playerName", "Tester");
		Phone.set(null, "hasCustomName", Boolean.TRUE);
		Phone.set(null, "currentLevel", new Byte((byte) 5));
		Phone.set(null, "unlockedLevels", new Byte((byte) 6));
		Phone.set(null, "savedCharacter", new Integer(2));
		Sprite.highQuality = true;
		((long[]) Phone.get(null, "miniScores"))[0] = 777;
		((long[]) Phone.get(null, "storyScores"))[0] = 555;
		byte[][] setups = (byte[][]) Phone.get(null, "ruleSlotSetups");
		setups[1][3] = 4;
		GameScreen.timeLimitChoice = 2;
		GameScreen.targetChoice = 3;
		GameScreen.saveRecords();

		// Each overwrite differs from the saved value, so every assertion below proves a load
		// rather than a leftover.
		Phone.set(null, "playerName", "other");
		Phone.set(null, "currentLevel", new Byte((byte) 0));
		Phone.set(null, "unlockedLevels", new Byte((byte) 1));
		Phone.set(null, "savedCharacter", new Integer(0));
		Sprite.highQuality = false;
		((long[]) Phone.get(null, "miniScores"))[0] = 0;
		((long[]) Phone.get(null, "storyScores"))[0] = 0;
		setups[1][3] = 0;
		GameScreen.timeLimitChoice = 0;
		GameScreen.targetChoice = 0;
		GameScreen.loadProgress();

		assertEquals("Tester", Phone.get(null, "playerName"));
		assertEquals(new Byte((byte) 5), Phone.get(null, "currentLevel"));
		assertEquals(new Byte((byte) 6), Phone.get(null, "unlockedLevels"));
		assertEquals(new Integer(2), Phone.get(null, "savedCharacter"));
		assertTrue(Sprite.highQuality);
		assertEquals(777, ((long[]) Phone.get(null, "miniScores"))[0]);
		assertEquals(555, ((long[]) Phone.get(null, "storyScores"))[0]);
		assertEquals(4, ((byte[][]) Phone.get(null, "ruleSlotSetups"))[1][3]);
		assertEquals(2, GameScreen.timeLimitChoice);
		assertEquals(3, GameScreen.targetChoice);
	}

	@Test
	public void storeWithWrongRecordCountIsReplacedByDefaults() throws Exception {
		GameScreen.saveRecords();
		RecordStore rs = RecordStore.openRecordStore("all", false);
		// A fifth record makes the count wrong. loadProgress() then clears hasProfile, restores
		// the default slot layout and rewrites the store with four records.
		rs.addRecord(new byte[1], 0, 1);
		rs.closeRecordStore();
		// Zeroed so that restoring the default {0,1,1,2,1,3,1,4} can be seen; rule 2's row must
		// equal it afterwards.
		GameScreen.slotSetup[2] = 0;

		GameScreen.loadProgress();

		assertFalse(((Boolean) Phone.get(null, "hasProfile")).booleanValue());
		assertArrayEquals(new byte[] {0, 1, 1, 2, 1, 3, 1, 4}, GameScreen.slotSetup);
		assertArrayEquals(GameScreen.slotSetup, ((byte[][]) Phone.get(null, "ruleSlotSetups"))[2]);
		rs = RecordStore.openRecordStore("all", false);
		assertEquals(4, rs.getNumRecords());
		rs.closeRecordStore();
	}

	@Test
	public void scoreRanksIntoItsTableAndTiesGoBelow() {
		long[] mini = (long[]) Phone.get(null, "miniScores");
		long[] story = (long[]) Phone.get(null, "storyScores");
		long[] storyBefore = (long[]) story.clone();
		// A descending table of ten. Inserting 500 places it below the existing 500, pushes the
		// rest down and drops 60 off the end, then scoreValue resets to 0.
		long[] start = {900, 500, 400, 300, 200, 100, 90, 80, 70, 60};
		System.arraycopy(start, 0, mini, 0, 10);

		MathUtil.scoreValue = 500;
		GameScreen.recordScore(true);
		assertArrayEquals(new long[] {900, 500, 500, 400, 300, 200, 100, 90, 80, 70}, mini);
		assertEquals(0, MathUtil.scoreValue);

		MathUtil.scoreValue = 950;
		GameScreen.recordScore(true);
		assertArrayEquals(new long[] {950, 900, 500, 500, 400, 300, 200, 100, 90, 80}, mini);
		// recordScore(true) touches only the mini table, leaves the story table as it was, and
		// shows table screen 18.
		assertArrayEquals(storyBefore, story);
		assertEquals(18, Phone.menu());
	}
}
