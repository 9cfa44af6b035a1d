import javax.microedition.lcdui.Graphics;

/**
 * STAND-IN for the publisher's purchase screens and billing service, which are not available
 * here. It always answers unpaid: every purchase flag is false and only a test's own call may
 * set one. Its screen says that buying is not available and, on a soft key, hands control back
 * to the game screen that opened it.
 */
public class AppConfig {

	public static boolean unlocked;
	public static boolean activated;
	public static boolean purchased;
	/** Settings of the publisher's build: no link item, three main levels, no extra item. */
	public static boolean paidVersion;
	public static boolean fourthLevel;
	public static int logoCount = 1;
	public static String url = "http://localhost/";
	public static String noticeText = "Mua hàng không có ở đây.";
	public static String instructionsText = "Biệt đội bắn súng.\nPhiên bản chạy trong MicroEmulator, không có cửa hàng.";

	/** This screen's item is bought. */
	public boolean enabled;

	public void update() {
		if ((Display.keyState & (64 | 128)) != 0) {
			Display.keyState = 0;
			GameScreen.app.current.dirty2 = !GameScreen.app.current.dirty2;
		}
	}

	public void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, Display.width, Display.height);
		g.setColor(0xFFFFFF);
		g.drawString(noticeText, Display.width >> 1, Display.height >> 1, Graphics.TOP | Graphics.HCENTER);
		g.drawString("OK", 2, Display.height - 2, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString("Quay lại", Display.width - 2, Display.height - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}
}
