import javax.microedition.lcdui.Graphics;

/**
 * Translucent panels.
 */
public class UiPanel {

	/** Fills the rectangle with argb, whose top byte is the alpha. */
	public static void drawPanel(Graphics g, int argb, int x, int y, int w, int h) {
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] row = new int[w];
		for (int i = 0; i < w; i++) {
			row[i] = argb;
		}
		for (int line = 0; line < h; line++) {
			g.drawRGB(row, 0, w, x, y + line, w, 1, true);
		}
	}
}
