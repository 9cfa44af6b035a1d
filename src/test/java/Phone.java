import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Starts the real MIDlet in MicroEmulator (once per test JVM) and presses its keys. */
public class Phone {

	static Display display;
	static String rms = "memory";
	static int up, down, left, right, fire;
	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;

	static synchronized Display start() throws Exception {
		if (display == null) {
			new Thread() {
				public void run() {
					org.microemu.app.Headless.main(new String[] {"--rms", rms, "--resizableDevice", "240", "320",
							"--appclassloader", "system", "Main"});
				}
			}.start();
			for (int i = 0; i < 200 && (GameScreen.app == null || GameScreen.app.current == null); i++) {
				Thread.sleep(50);
			}
			display = GameScreen.app;
			up = display.getKeyCode(Canvas.UP);
			down = display.getKeyCode(Canvas.DOWN);
			left = display.getKeyCode(Canvas.LEFT);
			right = display.getKeyCode(Canvas.RIGHT);
			fire = display.getKeyCode(Canvas.FIRE);
		}
		return display;
	}

	/** From the start to the main menu: a soft key leaves the music choice, F2 skips the intro. */
	static GameScreen mainMenu() throws Exception {
		boolean first = display == null;
		start();
		if (first) {
			waitFor("music choice", new Check() {
				boolean ok() {
					return ((Integer) get(display.current, "frameCounter")).intValue() >= 40;
				}
			});
			press(SOFT_LEFT);
			press(SOFT_RIGHT);
		} else {
			display.current = new GameScreen((byte) 2, (byte) 0);
		}
		waitFor("main menu", new Check() {
			boolean ok() {
				return display.current.state == 2 && display.current.getClass() == GameScreen.class && menu() == 0;
			}
		});
		return display.current;
	}

	/** The running level, once GameScreen.run() has built it. */
	static Constants level() throws Exception {
		waitFor("the level", new Check() {
			boolean ok() {
				return display.current instanceof Constants;
			}
		});
		return (Constants) display.current;
	}

	/** Presses a key and waits until the game has consumed it, then for two frames. */
	static void press(int keyCode) throws Exception {
		display.keyPressed(keyCode);
		for (int i = 0; i < 100 && Display.keyState != 0; i++) {
			Thread.sleep(20);
		}
		Thread.sleep(120);
	}

	static void press(int keyCode, int times) throws Exception {
		for (int i = 0; i < times; i++) {
			press(keyCode);
		}
	}

	abstract static class Check {
		abstract boolean ok() throws Exception;
	}

	static void waitFor(String what, Check check) throws Exception {
		for (int i = 0; i < 1200; i++) {
			if (check.ok()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** A sprite of one colour, to see whether a screen draws it. */
	static Sprite solid(int color) {
		Sprite sprite = new Sprite("xk0.png");
		Image image = Image.createImage(sprite.width, sprite.height);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, sprite.width, sprite.height);
		set(sprite, "image", image);
		return sprite;
	}

	/** Whether the current screen, painted now, shows the colour anywhere. */
	static boolean shows(int color) {
		Image image = Image.createImage(240, 320);
		display.current.paint(image.getGraphics());
		int[] pixels = new int[240 * 320];
		image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
		for (int i = 0; i < pixels.length; i++) {
			if ((pixels[i] & 0xFFFFFF) == color) {
				return true;
			}
		}
		return false;
	}

	static int menu() {
		return ((Byte) get(display.current, "focusId")).intValue();
	}

	/** A field of GameScreen (static when target is null) or of target's class. */
	static Object get(Object target, String name) {
		try {
			return field(target, name).get(target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void set(Object target, String name, Object value) {
		try {
			field(target, name).set(target, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static Field field(Object target, String name) throws NoSuchFieldException {
		for (Class c = target == null ? GameScreen.class : target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
