/*
 * Plays missions in the emulator through Phone. startMission() walks the menus into a level, and
 * the tests then read and overwrite the level's private per-unit arrays (x, y, hp, cooldown, dead,
 * teamOf, facing) by reflection, staging fights instead of steering them. One index names the same
 * unit in every array; player() gives the player's index and enemy() the first live unit of team
 * 1. The @After hook clears the static purchase and invincibility flags, because the emulator and
 * its statics live on into the next test in the same JVM.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import org.junit.After;
import org.junit.Test;

/** Missions played on the level screen that GameScreen.run() builds. */
public class MissionTest {

	@After
	public void unpaid() {
		AppConfig.unlocked = false;
		GameScreen.cheatInvincible = false;
	}

	/** Story mode behind the purchase gate: character (DOWN picks the next one), then the tutorial or the mission straight away. */
	static Constants startMission(int characterDown, boolean tutorial) throws Exception {
		Phone.mainMenu();
		// Set before FIRE so that the story item passes the purchase gate and opens the character
		// list.
		AppConfig.unlocked = true;
		Phone.press(Phone.fire);
		// with progress saved, the first press on story only arms the second
		while (Phone.menu() == 1) {
			Phone.press(Phone.fire);
		}
		Phone.press(Phone.down, characterDown);
		Phone.press(Phone.fire);
		// Focus 31 asks about the tutorial: FIRE takes the tutorial, SOFT_RIGHT goes straight to
		// the mission.
		assertEquals(31, Phone.menu());
		Phone.press(tutorial ? Phone.fire : Phone.SOFT_RIGHT);
		// GameScreen.run() builds the level on its own thread, so this waits until the current
		// screen is a Constants.
		return Phone.level();
	}

	static int[] ints(Constants level, String name) {
		// Returns the level's live array, so writes into it change the running game.
		return (int[]) Phone.get(level, name);
	}

	static int player(Constants level) {
		return ((Integer) Phone.get(level, "player")).intValue();
	}

	static int enemy(Constants level) {
		// Scans upward with no bound, so a live team-1 unit must exist; with none left, the index
		// runs past the array's end and throws.
		for (int i = 0; ; i++) {
			if (((byte[]) Phone.get(level, "teamOf"))[i] == 1 && ints(level, "dead")[i] == 0) {
				return i;
			}
		}
	}

	/** Puts unit i two tiles above the player, and the player facing it. */
	static void lineUp(Constants level, int i) {
		int p = player(level);
		// The same column as the player, two tiles up, puts the unit in the line of the player's
		// shots.
		ints(level, "x")[i] = ints(level, "x")[p];
		ints(level, "y")[i] = ints(level, "y")[p] - 2 * Constants.TILE;
		((byte[]) Phone.get(level, "facing"))[p] = 0;
	}

	/** Kills every enemy with the player's shots. */
	static void winMission(Constants level) throws Exception {
		// Stops once the level is no longer shown or has left state 4, the playing state. Each
		// pass sets hp to 1 so one shot kills, and cooldown to 1000 so the target doesn't fire
		// back. The sleep gives the shot time to land.
		while (level == Phone.display.current && level.state == 4) {
			int i = enemy(level);
			ints(level, "hp")[i] = 1;
			ints(level, "cooldown")[i] = 1000;
			lineUp(level, i);
			Phone.press(Phone.fire);
			Thread.sleep(300);
		}
	}

	static String[] texts(GameScreen screen) {
		return (String[]) Phone.get(screen, "itemTexts");
	}

	@Test
	public void playerMovesShootsIsHitAndKills() throws Exception {
		// One DOWN picks character 1, which starts with 8 hp; skipping the tutorial gives
		// levelIndex 0.
		final Constants level = startMission(1, false);
		assertEquals(0, GameScreen.levelIndex);
		final int p = player(level);
		assertEquals(1, ((byte[]) Phone.get(level, "character"))[p]);
		assertEquals(8, ints(level, "hp")[p]);
		int x = ints(level, "x")[p];
		Phone.press(Phone.left);
		// One LEFT press moves the player 4 units.
		assertEquals(x - 4, ints(level, "x")[p]);
		level.paint(Image.createImage(240, 320).getGraphics());

		int e = enemy(level);
		lineUp(level, e);
		// The lined-up enemy fires on its own; the wait ends once the player's hp drops below 8.
		Phone.waitFor("an enemy's hit", new Phone.Check() {
			boolean ok() {
				return ints(level, "hp")[p] < 8;
			}
		});
		assertEquals(0, MathUtil.shotCount(false));

		// Same setup as winMission(). With this kill the level reaches state 2 and shows result
		// focus 16, and baseScore is 100.
		ints(level, "hp")[e] = 1;
		ints(level, "cooldown")[e] = 1000;
		lineUp(level, e);
		Phone.press(Phone.fire);
		Phone.waitFor("the kill", new Phone.Check() {
			boolean ok() {
				return level.state == 2;
			}
		});
		assertTrue(ints(level, "dead")[e] > 0);
		assertEquals(1, MathUtil.shotCount(true));
		assertEquals(100, MathUtil.baseScore);
		assertEquals(16, Phone.menu());
	}

	@Test
	public void pauseMenuAndWeaponMenu() throws Exception {
		Constants level = startMission(0, false);
		// SOFT_LEFT pauses into focus 0 with atTitle set; FIRE on the first row resumes play,
		// state 4.
		Phone.press(Phone.SOFT_LEFT);
		assertEquals(0, Phone.menu());
		assertTrue(level.atTitle);
		Phone.press(Phone.fire);
		assertEquals(4, level.state);

		// Pause rows 1 and 2 open screens 11 and 20. The first SOFT_RIGHT returns to the pause
		// menu, the second to play.
		int[] rows = {11, 20};
		for (int row = 0; row < rows.length; row++) {
			Phone.press(Phone.SOFT_LEFT);
			Phone.press(Phone.down, row + 1);
			Phone.press(Phone.fire);
			assertEquals(rows[row], Phone.menu());
			Phone.press(Phone.SOFT_RIGHT);
			assertEquals(0, Phone.menu());
			Phone.press(Phone.SOFT_RIGHT);
			assertEquals(4, level.state);
		}

		// SOFT_RIGHT during play opens weapon menu 32 on slot 5. FIRE there raises dirty2 and
		// makes altScreen the current menu; SOFT_LEFT clears it.
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(32, Phone.menu());
		assertEquals(5, level.weaponSlot);
		Phone.press(Phone.fire);
		assertTrue(level.dirty2);
		assertEquals(GameScreen.altScreen, Phone.get(null, "currentMenu"));
		Phone.press(Phone.SOFT_LEFT);
		assertFalse(level.dirty2);
		Phone.press(Phone.down);
		assertEquals(1, level.weaponSlot);
		// With lastSlot equal to the chosen slot 1, FIRE leaves dirty2 down. With lastSlot 0, the
		// same FIRE raises it and switches to activeView.
		Constants.lastSlot = 1;
		Phone.press(Phone.fire);
		assertFalse(level.dirty2);
		Constants.lastSlot = 0;
		Phone.press(Phone.fire);
		assertTrue(level.dirty2);
		assertEquals(GameScreen.activeView, Phone.get(null, "currentMenu"));
		Phone.press(Phone.SOFT_RIGHT);
		Phone.press(Phone.SOFT_RIGHT);
		assertEquals(4, level.state);

		// Pause row 3 opens confirm screen 15. Here FIRE replaces the level with a plain
		// GameScreen instead of ending the MIDlet.
		Phone.press(Phone.SOFT_LEFT);
		Phone.press(Phone.down, 3);
		Phone.press(Phone.fire);
		assertEquals(15, Phone.menu());
		Phone.press(Phone.fire);
		assertNotSame(level, Phone.display.current);
		assertEquals(GameScreen.class, Phone.display.current.getClass());
	}

	@Test
	public void wonTutorialSavesProgressAndGoesToTheChosenMission() throws Exception {
		final Constants level = startMission(0, true);
		// The tutorial runs as levelIndex -1.
		assertEquals(-1, GameScreen.levelIndex);
		Phone.press(Phone.fire);
		winMission(level);
		assertEquals(16, Phone.menu());
		// The result list holds Localizer text 109 followed by " 50.00%", and the final score is
		// base plus bonus.
		assertTrue(java.util.Arrays.asList(texts(level)).contains(Localizer.get(109) + " 50.00%"));
		long score = MathUtil.baseScore + MathUtil.bonusScore;
		assertEquals(score, MathUtil.scoreValue);
		// FIRE on the result builds the first mission, levelIndex 0, and stores currentLevel 0.
		Phone.press(Phone.fire);
		Phone.waitFor("the next level", new Phone.Check() {
			boolean ok() {
				return Phone.display.current instanceof Constants && Phone.display.current != level;
			}
		});
		final Constants next = Phone.level();
		assertEquals(0, GameScreen.levelIndex);
		assertEquals(new Byte((byte) 0), Phone.get(null, "currentLevel"));

		// Winning mission 1 moves on to index 1, with currentLevel 1 and unlockedLevels 2.
		winMission(next);
		Phone.press(Phone.fire);
		Phone.waitFor("mission 2", new Phone.Check() {
			boolean ok() {
				return Phone.display.current instanceof Constants && Phone.display.current != next;
			}
		});
		assertEquals(1, GameScreen.levelIndex);
		assertEquals(new Byte((byte) 1), Phone.get(null, "currentLevel"));
		assertEquals(new Byte((byte) 2), Phone.get(null, "unlockedLevels"));
	}

	@Test
	public void lastMissionEndsWithTheEndingAndTheStoryTable() throws Exception {
		Constants level = startMission(0, false);
		// Index 15 makes this win count as the last mission, after which currentLevel becomes 16.
		GameScreen.levelIndex = 15;
		winMission(level);
		assertEquals("Ch\u00fac m\u1eebng qua c\u1eeda", texts(level)[0]);
		long score = MathUtil.scoreValue;
		Phone.press(Phone.fire);
		Phone.waitFor("the ending", new Phone.Check() {
			boolean ok() {
				return Phone.display.current.state == -3;
			}
		});
		final GameScreen ending = Phone.display.current;
		// fullText is sampled on every poll and each new line is kept once, so the list records
		// the typed lines in order.
		final java.util.List<String> typed = new java.util.ArrayList<String>();
		Phone.waitFor("the story table", new Phone.Check() {
			boolean ok() {
				String line = (String) Phone.get(ending, "fullText");
				if (line != null && !typed.contains(line)) {
					typed.add(line);
				}
				return Phone.display.current.state == 2 && Phone.menu() == 18;
			}
		});
		// Exactly three lines are expected, and none may keep a leading "$" or a "%U" marker.
		assertEquals(3, typed.size());
		assertEquals("Ch\u00fang ta \u0111\u00e3 chi\u1ebfn th\u1eafng.", typed.get(0));
		for (String line : typed) {
			assertFalse(line, line.startsWith("$") || line.contains("%U"));
		}
		// The final score is expected in slot 0 of the story table.
		assertEquals(score, ((long[]) Phone.get(null, "storyScores"))[0]);
		assertEquals(new Byte((byte) 16), Phone.get(null, "currentLevel"));
	}

	@Test
	public void deadPlayerLosesTheMissionAndGoesBackToTheMainMenu() throws Exception {
		final Constants level = startMission(0, false);
		int p = player(level);
		// With 1 hp, one enemy shot ends the mission as a loss: focus 19 and resultType 1. FIRE
		// then returns to the main menu with atTitle false.
		ints(level, "hp")[p] = 1;
		lineUp(level, enemy(level));
		Phone.waitFor("the loss", new Phone.Check() {
			boolean ok() {
				return level.state == 2;
			}
		});
		assertEquals(19, Phone.menu());
		assertEquals(1, Constants.resultType);
		Phone.press(Phone.fire);
		assertEquals(0, Phone.menu());
		assertFalse(level.atTitle);
	}

	@Test
	public void invinciblePlayerIsNotHurt() throws Exception {
		Constants level = startMission(0, false);
		GameScreen.cheatInvincible = true;
		int p = player(level);
		int e = enemy(level);
		lineUp(level, e);
		// Zeroing the cooldown 30 times over about 1.5 seconds keeps the enemy firing. Character 0
		// starts at 5 hp, and that stays unchanged.
		for (int i = 0; i < 30; i++) {
			ints(level, "cooldown")[e] = 0;
			Thread.sleep(50);
		}
		assertEquals(5, ints(level, "hp")[p]);
		assertEquals(0, ints(level, "dead")[p]);
	}
}
