import java.util.Random;

/**
 * Random numbers, the counters of the level being played and the tables of lut_s60.dat.
 */
public class MathUtil {

	private static final Random random = new Random();

	/** The score waiting for GameScreen.recordScore. */
	public static long scoreValue;
	/** Kills score of the level being played, and its time bonus. */
	public static int baseScore;
	public static int bonusScore;
	/** The player's shots fired in this level, and those that hit; the level screen counts them. */
	static long shotsFired;
	static long shotsHit;
	/** The two text colours of the score table: story (showStoryScores), mini. */
	public static int[] colors = {0xFFFF66, 0xFFFFFF};

	public static byte[] labels, hints, titles, descriptions, authors, codes, commands, states, texts, texts2, texts3;
	public static byte[] flagA, flagB, flagC, flagD, flagE, flagF, flagG, flagH, flagI, flagJ;
	public static int[] indices, matrixA, listA, indexList, levelFlagsA, levelSizeA;
	public static short[] shortsA, shortsB;
	public static short[][] rows;
	public static byte[][] byteRows;
	public static long[] longs;
	public static boolean[] flagsList;
	public static int[][] matrixB, matrixC, matrixD, matrixE;
	public static byte[][][] frames;

	/** 0 to n - 1. */
	public static int random(int n) {
		return (random.nextInt() >>> 1) % n;
	}

	public static int abs(int value) {
		return value < 0 ? -value : value;
	}

	/** Clears the counters before a new level. */
	public static void reset() {
		baseScore = 0;
		bonusScore = 0;
		shotsFired = 0;
		shotsHit = 0;
	}

	/** The shots that hit, or all the shots fired. */
	public static long shotCount(boolean hits) {
		return hits ? shotsHit : shotsFired;
	}

	/** The level being left gives its points so far to the waiting score. */
	public static void attach(Constants level) {
		scoreValue += Constants.scoreMode == 1 ? level.teamScore[level.team] : baseScore + bonusScore;
	}
}
