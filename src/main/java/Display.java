import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas and its frame loop: every frame the current screen gets update() and
 * paint(g), or the running cut scene is drawn instead.
 */
public class Display extends Canvas implements Runnable {

	public static final int FRAME_DELAY = 50;

	public static int width;
	public static int height;
	/** Keys pressed and not yet consumed: UP 2, DOWN 4, LEFT 8, RIGHT 16, FIRE 32, soft keys 64 and 128, digits as GameScreen.keyCodes. */
	public static int keyState;
	/** Milliseconds the last frame took. */
	public static int frameTime;
	/** Milliseconds a frame should take. */
	public static int frameDelay = FRAME_DELAY;
	public static boolean ready;
	public static String loadingLabel = Localizer.get(53) + " ";
	public static int baseOffset = 10;

	public GameScreen current;
	public Sound sound = new Sound("menu");
	public Sound firstSong = new Sound("song1");
	public Sound secondSong = new Sound("song2");
	public IntroCutscene activeScene;
	public boolean sceneActive;
	private Thread thread;

	public Display() {
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();
		Config.screenWidth = width;
		Config.screenHeight = height;
	}

	/** Back to the normal frame delay with no key pending. */
	public static void reset() {
		frameDelay = FRAME_DELAY;
		keyState = 0;
	}

	public void showDisplayable(Displayable d) {
		javax.microedition.lcdui.Display.getDisplay(Main.midlet).setCurrent(d);
	}

	public void start() {
		thread = new Thread(this);
		thread.start();
	}

	public void stop() {
		thread = null;
	}

	public void run() {
		while (thread == Thread.currentThread()) {
			long start = System.currentTimeMillis();
			if (!sceneActive && current != null) {
				current.update();
			}
			repaint();
			serviceRepaints();
			long spent = System.currentTimeMillis() - start;
			try {
				if (spent < frameDelay) {
					Thread.sleep(frameDelay - spent);
				}
			} catch (InterruptedException e) {
			}
			frameTime = (int) (System.currentTimeMillis() - start);
		}
	}

	protected void paint(Graphics g) {
		if (sceneActive && activeScene != null) {
			if (activeScene.drawFrame(g, width, height)) {
				sceneActive = false;
				activeScene = null;
				reset();
			}
		} else if (current != null) {
			current.paint(g);
		}
	}

	protected void sizeChanged(int w, int h) {
		width = w;
		height = h;
	}

	/** A held key counts again, so a held arrow keeps moving. */
	protected void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	protected void keyPressed(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			keyState |= GameScreen.keyCodes[keyCode - KEY_NUM0];
		} else if (keyCode == -6) {
			keyState |= 64;
		} else if (keyCode == -7) {
			keyState |= 128;
		} else {
			switch (getGameAction(keyCode)) {
			case UP:
				keyState |= 2;
				break;
			case DOWN:
				keyState |= 4;
				break;
			case LEFT:
				keyState |= 8;
				break;
			case RIGHT:
				keyState |= 16;
				break;
			case FIRE:
				keyState |= 32;
				break;
			default:
				break;
			}
		}
	}
}
