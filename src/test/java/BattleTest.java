/*
 * Battle tests that drive the real menus with key presses through Phone, then reach into the
 * running level's private arrays by name to stage units, scores and the clock. startBattle is the
 * shared path into every battle: main menu, the purchase gate, the rule row of menu 3, menus 34
 * and 35, then the level screen.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

/** Battles from menu 35: teams from the slots, the three rules, the target and the time limit. */
public class BattleTest {

	/**
	 * startBattle sets the static unlock flag, so it is cleared after each test and the next test
	 * starts locked again.
	 */
	@After
	public void unpaid() {
		AppConfig.unlocked = false;
	}

	/** Training behind the purchase gate: rule (menu 3 row), target and time choices, then confirm in 35. */
	static Constants startBattle(int rule, int target, int time) throws Exception {
		Phone.mainMenu();
		AppConfig.unlocked = true;
		Phone.press(Phone.fire);
		Phone.press(Phone.down);
		Phone.press(Phone.fire);
		assertEquals(3, Phone.menu());
		Phone.press(Phone.up, 2);
		Phone.press(Phone.down, rule);
		Phone.press(Phone.fire);
		Phone.press(Phone.fire);
		assertEquals(34, Phone.menu());
		// The target and time choices are set directly rather than picked by key presses.
		GameScreen.targetChoice = (byte) target;
		GameScreen.timeLimitChoice = (byte) time;
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(35, Phone.menu());
		Phone.press(Phone.SOFT_LEFT);
		Constants level = Phone.level();
		assertEquals(rule, GameScreen.battleRule);
		assertEquals(1, Constants.scoreMode);
		return level;
	}

	static int[] ints(Constants level, String name) {
		return (int[]) Phone.get(level, name);
	}

	/**
	 * Converts tile coordinates to the pixel positions the level keeps: tile 3 becomes 48.
	 */
	static void at(Constants level, int unit, int tileX, int tileY) {
		ints(level, "x")[unit] = tileX * Constants.TILE;
		ints(level, "y")[unit] = tileY * Constants.TILE;
	}

	static void waitForResult(final Constants level) throws Exception {
		Phone.waitFor("the result", new Phone.Check() {
			boolean ok() {
				return level.state == 2;
			}
		});
		assertEquals(16, Phone.menu());
	}

	@Test
	public void deathmatchKillReachesTheTargetAndGoesToTheMiniTable() throws Exception {
		Constants level = startBattle(0, 1, 0);
		assertArrayEquals(new byte[] {0, 0, 1, 1}, (byte[]) Phone.get(level, "teamOf"));
		assertEquals(0, ((Integer) Phone.get(level, "player")).intValue());
		level.paint(Image.createImage(240, 320).getGraphics());
		ints(level, "teamScore")[0] = 4;
		// Unit 2 is the first red slot. With 1 HP, one hit kills it, and a cooldown of 1000 ticks
		// keeps it from firing back.
		int enemy = 2;
		ints(level, "hp")[enemy] = 1;
		ints(level, "cooldown")[enemy] = 1000;
		// Two tiles above the player, the enemy is in the path of a bullet fired up (facing 0).
		// The bullet starts 40 pixels below the enemy's top and moves 6 pixels a tick, so it
		// reaches the enemy's hit box on the fifth tick.
		at(level, enemy, ints(level, "x")[0] / Constants.TILE, ints(level, "y")[0] / Constants.TILE - 2);
		((byte[]) Phone.get(level, "facing"))[0] = 0;
		Phone.press(Phone.fire);
		waitForResult(level);
		// The kill raises blue from 4 to 5, which is the score the mini table then records first.
		assertEquals(0, Constants.resultType);
		boolean shown = false;
		String[][] rows = (String[][]) Phone.get(level, "detailTexts");
		for (int i = 0; i < rows.length; i++) {
			shown |= rows[i] != null && rows[i].length > 0 && rows[i][0].equals(Localizer.get(114));
		}
		assertTrue(shown);

		Phone.press(Phone.fire);
		Phone.waitFor("the mini table", new Phone.Check() {
			boolean ok() {
				return Phone.display.current.getClass() == GameScreen.class && Phone.menu() == 18;
			}
		});
		assertFalse(((Boolean) Phone.get(Phone.display.current, "showStoryScores")).booleanValue());
		assertEquals(5, ((long[]) Phone.get(null, "miniScores"))[0]);
	}

	@Test
	public void otherTeamAtTheTargetLoses() throws Exception {
		Constants level = startBattle(0, 1, 0);
		// Blue has 0, so 0 > 5 fails and the result is a loss (1).
		ints(level, "teamScore")[1] = 5;
		waitForResult(level);
		assertEquals(1, Constants.resultType);
	}

	@Test
	public void flagBroughtHomeScoresAndWins() throws Exception {
		Constants level = startBattle(1, 1, 0);
		for (int i = 1; i < 4; i++) {
			// A battle counts dead units down one a tick and revives them at 1, so a huge count
			// keeps them out for the whole test.
			ints(level, "dead")[i] = 1000000;
		}
		// The 200 ms sleeps give the frame loop several ticks to run scoreRules on each tile.
		at(level, 0, 7, 2);
		Thread.sleep(200);
		assertTrue(((boolean[]) Phone.get(level, "carrying"))[0]);
		at(level, 0, 7, 17);
		Thread.sleep(200);
		assertEquals(1, ints(level, "teamScore")[0]);
		waitForResult(level);
		assertEquals(0, Constants.resultType);
	}

	@Test
	public void resourceTileScoresForTheTeamStandingOnIt() throws Exception {
		Constants level = startBattle(2, 1, 0);
		for (int i = 0; i < 4; i++) {
			ints(level, "dead")[i] = 1000000;
		}
		ints(level, "dead")[2] = 0;
		at(level, 2, 7, 10);
		waitForResult(level);
		// Resource scoring adds a point every 20 ticks. At 50 ms a frame, 10 points take about 10
		// seconds.
		assertEquals(10, ints(level, "teamScore")[1]);
		assertEquals(1, Constants.resultType);
	}

	@Test
	public void timeLimitEndsTheBattle() throws Exception {
		Constants level = startBattle(0, 0, 1);
		Thread.sleep(300);
		assertEquals(4, level.state);
		ints(level, "teamScore")[0] = 1;
		// playTime is static, and update only adds to it, so setting it jumps the clock past the
		// limit.
		Constants.playTime = 3 * 60000;
		waitForResult(level);
		assertEquals(0, Constants.resultType);
	}

	/** The highlight shows on the chosen row of the story/training choice (menu 1), and the confirm row of menu 35 lights only when chosen. */
	@Test
	public void chosenRowsAreHighlighted() throws Exception {
		Phone.mainMenu();
		AppConfig.unlocked = true;
		Phone.press(Phone.fire);
		assertEquals(1, Phone.menu());
		Phone.set(null, "buttonXk0", Phone.solid(0x0000AA));
		Phone.set(null, "buttonXk1", Phone.solid(0x00AA00));
		assertTrue(Phone.shows(0x00AA00));
		Phone.press(Phone.down);
		assertTrue(Phone.shows(0x00AA00));

		Phone.press(Phone.fire);
		Phone.press(Phone.up, 2);
		Phone.press(Phone.fire);
		Phone.press(Phone.fire);
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(35, Phone.menu());
		// Set 114 is swapped for red frames, so a red pixel shows only while the confirm row is
		// drawn lit.
		Sprite.frames[114] = new Sprite[] {Phone.solid(0xAA0000), Phone.solid(0xAA0000)};
		assertFalse(Phone.shows(0xAA0000));
		Phone.press(Phone.down, 2);
		assertTrue(Phone.shows(0xAA0000));
	}
}
