/**
 * Settings shared by the screens.
 */
public class Config {

	/** True when the music row picked last is the first one (leftPanel), false for rightPanel. */
	public static boolean musicOn = true;
	public static int screenWidth;
	public static int screenHeight;
}
