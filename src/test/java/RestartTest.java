import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import org.junit.Test;

/** The profile outlives the MIDlet: each run below is a new JVM with the same record store files. */
public class RestartTest {

	/** In the child JVM: "write" plays into the profile, "read" prints what the new start loaded. */
	public static void main(String[] args) throws Exception {
		Phone.rms = "file";
		Phone.mainMenu();
		if (args[0].equals("write")) {
			Phone.set(null, "playerName", "Kim");
			Phone.set(null, "hasCustomName", Boolean.TRUE);
			Phone.set(null, "currentLevel", new Byte((byte) 4));
			((byte[][]) Phone.get(null, "ruleSlotSetups"))[0][1] = 3;
			MathUtil.scoreValue = 1234;
			GameScreen.recordScore(false);
		}
		System.out.println("profile " + GameScreen.getPlayerLabel(false) + " " + Phone.get(null, "currentLevel") + " "
				+ ((long[]) Phone.get(null, "storyScores"))[0] + " " + ((byte[][]) Phone.get(null, "ruleSlotSetups"))[0][1]);
		System.exit(0);
	}

	static String run(File home, String what) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "RestartTest", what)
				.redirectErrorStream(true).start();
		BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
		String found = null;
		for (String line; (line = in.readLine()) != null; ) {
			if (line.startsWith("profile ")) {
				found = line;
			}
		}
		p.waitFor();
		return found;
	}

	@Test
	public void profileSurvivesARestart() throws Exception {
		File home = java.nio.file.Files.createTempDirectory("restart").toFile();
		assertEquals("profile Kim 4 1234 3", run(home, "write"));
		assertEquals("profile Kim 4 1234 3", run(home, "read"));
	}
}
