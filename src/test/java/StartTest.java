/*
 * Follows a fresh start in the emulator: state -2, then the frame counter reaching 40 before the
 * music question, a song choice, the intro question, the intro scene running to its end, and the
 * main menu with the "menu" tune. The second test draws an IntroCutscene by hand into an
 * off-screen image and checks its fade value on entering stage 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.Test;

/** The start as a phone starts it: logo, music choice, the intro question, loading, main menu. */
public class StartTest {

	@Test
	public void startPlaysTheIntroThenReachesTheMainMenu() throws Exception {
		final Display d = Phone.start();
		assertEquals(-2, d.current.state);
		Phone.waitFor("the logo", new Phone.Check() {
			boolean ok() {
				return ((Integer) Phone.get(d.current, "frameCounter")).intValue() >= 40;
			}
		});
		assertTrue(((Boolean) Phone.get(null, "askMusic")).booleanValue());

		// DOWN then FIRE picks column 1 of the first song row, and song1 plays.
		Phone.press(Phone.down);
		Phone.press(Phone.fire);
		assertEquals(1, ((Integer) Phone.get(null, "firstSongColumn")).intValue());
		assertEquals("song1", Sound.current);

		Phone.press(Phone.SOFT_RIGHT);
		assertTrue(((Boolean) Phone.get(null, "askIntro")).booleanValue());
		// SOFT_LEFT answers the intro question and starts the scene.
		Phone.press(Phone.SOFT_LEFT);
		assertTrue(d.sceneActive);
		// Waits for stage 5 or the scene's end, then allows up to six more seconds for the scene
		// to finish; once it ends, frameDelay is back at FRAME_DELAY.
		Phone.waitFor("the intro's fifth stage", new Phone.Check() {
			boolean ok() {
				return !d.sceneActive || ((Integer) Phone.get(d.activeScene, "stage")).intValue() == 5;
			}
		});
		for (int i = 0; i < 60 && d.sceneActive; i++) {
			Thread.sleep(100);
		}
		assertFalse(d.sceneActive);
		assertEquals(Display.FRAME_DELAY, Display.frameDelay);

		Phone.waitFor("the main menu", new Phone.Check() {
			boolean ok() {
				return d.current.state == 2 && Phone.menu() == 0;
			}
		});
		assertEquals(80, ((Integer) Phone.get(null, "lastX")).intValue());
		assertEquals("menu", Sound.current);
	}

	/** Each fade of the intro starts afresh: the second stage fades in from opaque, not from where stage 1's fades stopped. */
	@Test
	public void introSecondStageFadesInFromOpaque() throws Exception {
		Phone.start();
		IntroCutscene intro = new IntroCutscene();
		Display.reset();
		Graphics g = Image.createImage(240, 320).getGraphics();
		// Draws until the stage leaves 1. The next frame is the first of stage 2, where the layer
		// is 255 less one step of 20.
		while (((Integer) Phone.get(intro, "stage")).intValue() == 1) {
			intro.drawFrame(g, 240, 320);
		}
		intro.drawFrame(g, 240, 320);
		assertEquals(255 - 20, ((Integer) Phone.get(intro, "cgFadeLayer")).intValue());
	}
}
