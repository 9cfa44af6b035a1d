import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;

/**
 * The level screen: a tile map seen from above with the units on it. The level file holds,
 * after the header that GameScreen.openLevelStream reads, the map width and height (a byte
 * each), one byte a tile (0 floor, 1 wall, 2 resource, 3 blue base, 4 red base), the unit count
 * and per unit its team (0 blue, 1 red), tile x, tile y and character. In a mission the first
 * unit is the player's; in a battle the units are the start places of the four slots.
 * The pause menu (GameScreen's menu 0 with atTitle) and the weapon menu 32 run on this screen.
 */
public class Constants extends GameScreen {

	public static final int TILE = 16;
	private static final byte PLAY = 4;

	public static byte[] labels, colors, tints, names, flags, labels2, total;
	public static boolean[] xs, ys, widths, heights, offsetsX, offsetsY, speeds, delays, sizes, dxs, dys, dzs;
	public static long[] levelBytes;
	public static int[] ids, counts, amounts;
	public static boolean[][] xArray = new boolean[4][], yArray = new boolean[4][], zArray = new boolean[4][];
	public static byte[][] colorArray = new byte[4][];

	/** 1 in the battle mode, 0 in the missions. */
	public static byte scoreMode;
	public static Constants gameInstance;
	/** Set when a level is left through its result. */
	public static boolean running;
	/** The weapon in use. */
	public static int lastSlot;
	/** Byte 1 of the profile's settings record. */
	public static byte saveVersion;
	/** Milliseconds played in the level. */
	public static long playTime;
	/** 0 won, 1 lost. */
	public static int resultType;

	private int mapWidth, mapHeight;
	private byte[] tiles;
	private int count;
	private int[] x, y, startX, startY, hp, startHp, speed, cooldown, dead;
	private byte[] teamOf, character, facing, kind;
	private boolean[] carrying;
	private int player = -1;
	/** The player's team, and the score of each team in a battle. */
	int team;
	int[] teamScore = new int[2];
	private int target, timeLimit;
	private int[] bulletX = new int[32], bulletY = new int[32], bulletDir = new int[32], bulletOwner = new int[32];
	private int bullets;
	private long lastTick;
	private int tick;
	private static byte opened;

	public Constants(DataInputStream level, byte flags, byte size, boolean resumed, byte slot) {
		// state 2 sets up what the menus of this screen draw; it also rebuilds the level lists,
		// which walks levelIndex, so the level being opened is kept and put back
		super(keepLevel(), (byte) 0);
		levelIndex = opened;
		gameInstance = this;
		running = false;
		scoreMode = (byte) (levelIndex >= 16 ? 1 : 0);
		lastSlot = slot;
		playTime = 0;
		atTitle = true;
		try {
			mapWidth = level.readByte();
			mapHeight = level.readByte();
			tiles = new byte[mapWidth * mapHeight];
			level.readFully(tiles);
			int places = level.readByte();
			allocateUnits(places);
			for (int i = 0; i < places; i++) {
				byte side = level.readByte();
				int tx = level.readByte() * TILE, ty = level.readByte() * TILE;
				byte who = level.readByte();
				if (scoreMode == 1) {
					// slots 0-1 the blue team, 2-3 the red; a slot of kind -1 stays empty
					if (i > 3 || slotSetup[i << 1] == -1) {
						continue;
					}
					addUnit(i < 2 ? 0 : 1, tx, ty, slotSetup[(i << 1) + 1], slotSetup[i << 1]);
				} else {
					addUnit(side, tx, ty, count == 0 ? (byte) chosenCharacter : who, (byte) (count == 0 ? 0 : 1));
				}
			}
			level.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		for (int i = 0; i < count; i++) {
			if (kind[i] == 0 && player < 0) {
				player = i;
				team = teamOf[i];
			}
		}
		target = number(Localizer.get(getChoiceIndex(false)));
		timeLimit = number(Localizer.get(getChoiceIndex(true))) * 60000;
		state = PLAY;
		lastTick = System.currentTimeMillis();
	}

	private static byte keepLevel() {
		opened = levelIndex;
		return 2;
	}

	/** The number a text starts with, 0 if none ("Không"). */
	static int number(String text) {
		int value = 0;
		for (int i = 0; i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '9'; i++) {
			value = value * 10 + text.charAt(i) - '0';
		}
		return value;
	}

	private void allocateUnits(int places) {
		x = new int[places];
		y = new int[places];
		startX = new int[places];
		startY = new int[places];
		hp = new int[places];
		startHp = new int[places];
		speed = new int[places];
		cooldown = new int[places];
		dead = new int[places];
		teamOf = new byte[places];
		character = new byte[places];
		facing = new byte[places];
		kind = new byte[places];
		carrying = new boolean[places];
	}

	private void addUnit(int side, int tx, int ty, byte who, byte unitKind) {
		int i = count++;
		x[i] = startX[i] = tx;
		y[i] = startY[i] = ty;
		teamOf[i] = (byte) side;
		character[i] = who;
		kind[i] = unitKind;
		facing[i] = (byte) (side == 0 ? 3 : 2);
		String[] stats = characterStats[who < 0 || who > 4 ? 0 : who];
		hp[i] = startHp[i] = stats[1].equals("Cao") ? 8 : stats[1].equals("Thấp") ? 3 : 5;
		speed[i] = stats[2].equals("Nhanh") ? 3 : stats[2].equals("Chậm") ? 1 : 2;
	}

	/** Resumes play from the pause menu. */
	public void select() {
		state = PLAY;
		lastTick = System.currentTimeMillis();
	}

	/** Back from the weapon menu to play. */
	public void redraw() {
		select();
	}

	/**
	 * After menu 16 (true) or on leaving (false). true goes on to the next mission (after the
	 * tutorial, the mission chosen), or after a battle to its score table; false goes back to
	 * the main menu.
	 */
	public static void setFlag(boolean next) {
		if (next && scoreMode == 0) {
			if (levelIndex == -1 && missionAfterTutorial) {
				missionAfterTutorial = false;
				levelIndex = chosenMission;
			} else {
				levelIndex++;
			}
			MathUtil.reset();
			app.current = new GameScreen((byte) 1, (byte) 0);
			return;
		}
		app.current = new GameScreen((byte) 2, (byte) 0);
		if (MathUtil.scoreValue > 0) {
			recordScore(scoreMode == 1);
		}
	}

	/** Minutes and seconds, such as 2:05. */
	public static String formatTime(long ms) {
		long seconds = ms / 1000;
		return seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60;
	}

	public void update() {
		if (stopRequested) {
			return;
		}
		if (state != PLAY) {
			super.update();
			return;
		}
		long now = System.currentTimeMillis();
		playTime += now - lastTick;
		lastTick = now;
		int keys = Display.keyState;
		Display.keyState = 0;
		if ((keys & 64) != 0) {
			state = 2;
			initMenu((byte) 0, false);
			return;
		}
		if ((keys & 128) != 0) {
			state = 2;
			initMenu((byte) 32, false);
			return;
		}
		if (player >= 0 && dead[player] == 0) {
			int dir = (keys & 2) != 0 ? 0 : (keys & 4) != 0 ? 1 : (keys & 8) != 0 ? 2 : (keys & 16) != 0 ? 3 : -1;
			if (dir >= 0) {
				facing[player] = (byte) dir;
				move(player, dir, speed[player] * 4);
			}
			if ((keys & 32) != 0) {
				fire(player);
			}
		}
		tick++;
		for (int i = 0; i < count; i++) {
			if (dead[i] > 0) {
				// a battle brings its dead back at their start after three seconds
				if (scoreMode == 1 && --dead[i] == 1) {
					dead[i] = 0;
					x[i] = startX[i];
					y[i] = startY[i];
					hp[i] = startHp[i];
				}
				continue;
			}
			if (kind[i] == 1) {
				think(i);
			}
			if (cooldown[i] > 0) {
				cooldown[i]--;
			}
			if (scoreMode == 1) {
				scoreRules(i);
			}
		}
		moveBullets();
		checkEnd();
	}

	/** A computer unit walks toward its goal and fires at an enemy in line. */
	private void think(int i) {
		int enemy = nearest(i);
		if (enemy < 0) {
			return;
		}
		int gx = x[enemy], gy = y[enemy];
		if (scoreMode == 1 && battleRule > 0) {
			// flag: the other team's base, or home with its flag; resource: a resource tile
			int at = firstTile(battleRule == 2 ? 2 : carrying[i] ? 3 + teamOf[i] : 4 - teamOf[i]);
			gx = at % mapWidth * TILE;
			gy = at / mapWidth * TILE;
		}
		int dx = x[enemy] - x[i], dy = y[enemy] - y[i];
		if ((MathUtil.abs(dx) < 8 || MathUtil.abs(dy) < 8) && MathUtil.abs(dx) + MathUtil.abs(dy) < 8 * TILE) {
			facing[i] = (byte) (MathUtil.abs(dx) < 8 ? (dy < 0 ? 0 : 1) : (dx < 0 ? 2 : 3));
			if (cooldown[i] == 0) {
				fire(i);
				return;
			}
		}
		if (tick % (4 - speed[i]) != 0) {
			return;
		}
		dx = gx - x[i];
		dy = gy - y[i];
		int first = MathUtil.abs(dx) > MathUtil.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 0 : 1);
		int second = first > 1 ? (dy < 0 ? 0 : 1) : (dx < 0 ? 2 : 3);
		if (!move(i, first, 2) && (first > 1 ? dy : dx) != 0) {
			move(i, second, 2);
		}
	}

	private int nearest(int i) {
		int best = -1, distance = Integer.MAX_VALUE;
		for (int j = 0; j < count; j++) {
			int d = MathUtil.abs(x[j] - x[i]) + MathUtil.abs(y[j] - y[i]);
			if (dead[j] == 0 && teamOf[j] != teamOf[i] && d < distance) {
				best = j;
				distance = d;
			}
		}
		return best;
	}

	/** The index of the first tile of a kind in the map, 0 if there is none. */
	private int firstTile(int tile) {
		for (int t = 0; t < tiles.length; t++) {
			if (tiles[t] == tile) {
				return t;
			}
		}
		return 0;
	}

	private int tileAt(int px, int py) {
		int tx = px / TILE, ty = py / TILE;
		if (px < 0 || py < 0 || tx >= mapWidth || ty >= mapHeight) {
			return 1;
		}
		return tiles[ty * mapWidth + tx];
	}

	/** The x part of a step of n pixels in a direction (0 up, 1 down, 2 left, 3 right). */
	private static int stepX(int dir, int n) {
		return dir == 2 ? -n : dir == 3 ? n : 0;
	}

	/** The y part of a step of n pixels in a direction. */
	private static int stepY(int dir, int n) {
		return dir == 0 ? -n : dir == 1 ? n : 0;
	}

	/** Moves a unit by step pixels unless a wall is in the way (a unit is 12 pixels square). */
	private boolean move(int i, int dir, int step) {
		int nx = x[i] + stepX(dir, step);
		int ny = y[i] + stepY(dir, step);
		if (tileAt(nx + 2, ny + 2) == 1 || tileAt(nx + 13, ny + 2) == 1 || tileAt(nx + 2, ny + 13) == 1 || tileAt(nx + 13, ny + 13) == 1) {
			return false;
		}
		x[i] = nx;
		y[i] = ny;
		return true;
	}

	private void fire(int i) {
		if (bullets == bulletX.length) {
			return;
		}
		bulletX[bullets] = x[i] + 8;
		bulletY[bullets] = y[i] + 8;
		bulletDir[bullets] = facing[i];
		bulletOwner[bullets++] = i;
		cooldown[i] = 20;
		if (i == player) {
			MathUtil.shotsFired++;
		}
	}

	private void moveBullets() {
		for (int b = bullets - 1; b >= 0; b--) {
			int dir = bulletDir[b];
			bulletX[b] += stepX(dir, 6);
			bulletY[b] += stepY(dir, 6);
			boolean gone = tileAt(bulletX[b], bulletY[b]) == 1;
			int owner = bulletOwner[b];
			for (int i = 0; i < count && !gone; i++) {
				if (dead[i] == 0 && teamOf[i] != teamOf[owner] && bulletX[b] >= x[i] + 2 && bulletX[b] < x[i] + 14 && bulletY[b] >= y[i] + 2 && bulletY[b] < y[i] + 14) {
					gone = true;
					hit(i, owner);
				}
			}
			if (gone) {
				bullets--;
				bulletX[b] = bulletX[bullets];
				bulletY[b] = bulletY[bullets];
				bulletDir[b] = bulletDir[bullets];
				bulletOwner[b] = bulletOwner[bullets];
			}
		}
	}

	/** A hit costs one HP; a unit at 0 HP dies and its killer's side scores. */
	private void hit(int i, int owner) {
		if (owner == player) {
			MathUtil.shotsHit++;
		}
		if (i == player && cheatInvincible) {
			return;
		}
		if (--hp[i] > 0) {
			return;
		}
		dead[i] = 60;
		carrying[i] = false;
		if (owner == player) {
			MathUtil.baseScore += 100;
		}
		if (scoreMode == 1 && battleRule == 0) {
			teamScore[teamOf[owner]]++;
		}
	}

	/** Flag: bringing the other team's flag to your own base scores. Resource: a point a second on a resource tile. */
	private void scoreRules(int i) {
		int tile = tileAt(x[i] + 8, y[i] + 8);
		if (battleRule == 1) {
			if (tile == 4 - teamOf[i]) {
				carrying[i] = true;
			} else if (tile == 3 + teamOf[i] && carrying[i]) {
				carrying[i] = false;
				teamScore[teamOf[i]]++;
			}
		} else if (battleRule == 2 && tile == 2 && tick % 20 == 0) {
			teamScore[teamOf[i]]++;
		}
	}

	private void checkEnd() {
		if (scoreMode == 1) {
			int other = teamScore[1 - team];
			if ((target > 0 && (teamScore[team] >= target || other >= target)) || (timeLimit > 0 && playTime >= timeLimit)) {
				resultType = teamScore[team] > other ? 0 : 1;
				MathUtil.scoreValue = teamScore[team];
				state = 2;
				initMenu((byte) 16, false);
			}
			return;
		}
		if (player >= 0 && dead[player] > 0) {
			resultType = 1;
			state = 2;
			// the message page leads back to the main menu, not to the pause menu
			atTitle = false;
			showMessage(Localizer.get(123), Localizer.get(115));
			return;
		}
		for (int i = 0; i < count; i++) {
			if (dead[i] == 0 && teamOf[i] != team) {
				return;
			}
		}
		resultType = 0;
		// finishing within two minutes gives a time bonus
		MathUtil.bonusScore = (int) Math.max(0, 120 - playTime / 1000) * 10;
		MathUtil.scoreValue += MathUtil.baseScore + MathUtil.bonusScore;
		state = 2;
		initMenu((byte) 16, false);
	}

	public void paint(Graphics g) {
		if (state != PLAY) {
			super.paint(g);
			return;
		}
		int w = Display.width, h = Display.height;
		int cx = 0, cy = 0;
		if (player >= 0) {
			cx = Math.max(0, Math.min(x[player] + 8 - (w >> 1), mapWidth * TILE - w));
			cy = Math.max(0, Math.min(y[player] + 8 - (h >> 1), mapHeight * TILE - h));
		}
		g.setColor(0x335522);
		g.fillRect(0, 0, w, h);
		int[] tileColors = {0x335522, 0x777777, 0xCCAA00, 0x2244CC, 0xCC2222};
		for (int t = 0; t < tiles.length; t++) {
			if (tiles[t] != 0) {
				g.setColor(tileColors[tiles[t]]);
				g.fillRect(t % mapWidth * TILE - cx, t / mapWidth * TILE - cy, TILE, TILE);
			}
		}
		for (int i = 0; i < count; i++) {
			if (dead[i] == 0) {
				g.setColor(i == player ? 0xFFFFFF : teamOf[i] == 0 ? 0x66AAFF : 0xFF6666);
				g.fillRect(x[i] + 2 - cx, y[i] + 2 - cy, 12, 12);
				g.setColor(0);
				g.fillRect(x[i] + 6 - cx + stepX(facing[i], 4), y[i] + 6 - cy + stepY(facing[i], 4), 4, 4);
			}
		}
		g.setColor(0xFFFF00);
		for (int b = 0; b < bullets; b++) {
			g.fillRect(bulletX[b] - 1 - cx, bulletY[b] - 1 - cy, 3, 3);
		}
		UiPanel.drawPanel(g, 0x80000000, 0, 0, w, font.getHeight() + 2);
		g.setFont(font);
		g.setColor(0xFFFFFF);
		String hud = "HP " + (player >= 0 ? hp[player] : 0) + "  " + (scoreMode == 1
				? teamScore[0] + " : " + teamScore[1] + "  " + formatTime(playTime)
				: Localizer.get(112) + " " + MathUtil.baseScore);
		g.drawString(hud, 2, 1, Graphics.TOP | Graphics.LEFT);
	}
}
