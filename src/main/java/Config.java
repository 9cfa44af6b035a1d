/**
 * Settings shared by the screens.
 */
public class Config {

	/** True when the music row picked last is the first one (firstSong), false for secondSong. */
	public static boolean firstSongPicked = true;
	public static int screenWidth;
	public static int screenHeight;
}
