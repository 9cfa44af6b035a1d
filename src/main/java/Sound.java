import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays MIDI resources through MMAPI; one tune plays at a time.
 */
public class Sound {

	private static Player playing;
	/** The tune asked for last. */
	static String current;
	/** The track that scrollTo plays, such as "song1". */
	private String track;

	public Sound(String track) {
		this.track = track;
	}

	/** Plays /name.mid (type "midi") from the given second; loopCount -1 loops it until another tune starts. */
	public void play(String name, String type, byte loopCount, boolean restart, byte position) {
		start(name, type, loopCount, position * 1000000L, restart);
	}

	/** Plays this track from the given second. */
	public void scrollTo(int seconds, boolean loop) {
		start(track, "midi", (byte) (loop ? -1 : 1), seconds * 1000000L, true);
	}

	private static synchronized void start(String name, String type, byte loopCount, long time, boolean restart) {
		if (playing != null) {
			if (!restart && name.equals(current)) {
				return;
			}
			playing.close();
			playing = null;
		}
		current = name;
		try {
			InputStream in = Sound.class.getResourceAsStream("/" + name + ".mid");
			Player player = Manager.createPlayer(in, "audio/" + type);
			player.realize();
			player.setLoopCount(loopCount == 0 ? 1 : loopCount);
			if (time > 0) {
				player.setMediaTime(time);
			}
			player.start();
			playing = player;
		} catch (Exception e) {
			// a machine without a sound device plays nothing
			System.out.println("no sound for " + name + ": " + e);
		}
	}
}
