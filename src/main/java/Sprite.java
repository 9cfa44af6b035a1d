import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image, or one frame of a frame set. Frame set s is read from the resources /f<s>_0.png,
 * /f<s>_1.png ... up to the first one that is missing.
 */
public class Sprite {

	public static final int TRANS_ROT180 = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
	public static final int TRANS_MIRROR_ROT270 = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT270;

	/** The frame sets; a set that is not loaded is null. */
	public static Sprite[][] frames = new Sprite[126][];
	/** The sets that have no art, so they are not looked for again. */
	private static boolean[] missing = new boolean[126];
	/** The sets that the first screens (logos, music choice, loading) draw. */
	public static int[] preloadSet = {19, 116, 117, 118, 119};
	/** An optional full-screen frame drawn behind the menus; null falls back to menu_bg.png. */
	public static Sprite menuFrame;
	/** The character portraits are the sets 12 .. 12 + iconCount - 1. */
	public static int iconCount = 6;
	public static int frameCounter;
	public static boolean highQuality;
	/** The help text of menu 11; its third page and on come with pictures. */
	public static String helpText = Localizer.get(55);
	private static int screenWidth = 240;

	public int width;
	public int height;
	public int yOffset;
	private Image image;

	public Sprite(String name) {
		try {
			image = Image.createImage("/" + name);
			width = image.getWidth();
			height = image.getHeight();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Sprite(Image image) {
		this.image = image;
		width = image.getWidth();
		height = image.getHeight();
	}

	public void draw(Graphics g, int x, int y) {
		if (image != null) {
			g.drawImage(image, x, y + yOffset, Graphics.TOP | Graphics.LEFT);
		}
	}

	public void paint(Graphics g) {
		draw(g, 0, 0);
	}

	/** Loads the first screens' sets for this screen width. */
	public static void load(int width) {
		setWidth(width);
		prepare(preloadSet);
	}

	/** The art is laid out for one screen width: another width frees the sets loaded for the old one. */
	public static void setWidth(int width) {
		if (width != screenWidth) {
			screenWidth = width;
			reset();
		}
	}

	public static void prepare(int[] sets) {
		for (int i = 0; i < sets.length; i++) {
			setState(sets[i]);
		}
	}

	/** Loads every set that is not loaded yet. */
	public static void init() {
		for (int set = 0; set < frames.length; set++) {
			setState(set);
		}
	}

	/** Loads one set, unless it is loaded or has no art. */
	public static void setState(int set) {
		if (frames[set] != null || missing[set]) {
			return;
		}
		Sprite[] list = new Sprite[16];
		int count = 0;
		try {
			for (; count < list.length; count++) {
				list[count] = new Sprite(Image.createImage("/f" + set + "_" + count + ".png"));
			}
		} catch (IOException e) {
		}
		if (count > 0) {
			frames[set] = new Sprite[count];
			System.arraycopy(list, 0, frames[set], 0, count);
		} else {
			missing[set] = true;
		}
	}

	/** Frees every set but those of the first screens. */
	public static void reset() {
		for (int set = 0; set < frames.length; set++) {
			frames[set] = null;
		}
		prepare(preloadSet);
	}

	public static void drawText(Graphics g, String text, int x, int y, int anchor) {
		g.drawString(text, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor | Graphics.TOP);
	}
}
