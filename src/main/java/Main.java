import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: on the first start it builds the canvas and opens the logos.
 */
public class Main extends MIDlet {

	static Main midlet;
	private Display display;

	public Main() {
		midlet = this;
	}

	protected void startApp() {
		if (display != null) {
			return;
		}
		display = new Display();
		GameScreen.app = display;
		GameScreen.loadProgress();
		GameScreen.activeView = new AppConfig();
		GameScreen.menuOptions = new AppConfig();
		GameScreen.altScreen = new AppConfig();
		// after the logos the music choice and the "watch the intro?" question come up
		GameScreen.askMusic = true;
		display.current = new GameScreen((byte) -2, (byte) 0);
		display.showDisplayable(display);
		display.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		if (display != null) {
			display.stop();
		}
	}

	static void quit() {
		midlet.destroyApp(true);
		midlet.notifyDestroyed();
	}
}
