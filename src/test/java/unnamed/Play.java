package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * Runs a test class inside the game as the start command starts it: the MIDlet is started on
 * the host, and the test is loaded by the MIDlet's own class loader, so it sees the running game.
 * Each test class gets a JVM of its own (see the pom).
 */
public class Play extends Host {

	public Play(Class test) throws Exception {
		super(test, launch());
	}

	private static ClassLoader launch() throws Exception {
		List params = new ArrayList();
		params.add("--appclasspath");
		params.add(testClasses.getPath());
		// The MIDlet class the host starts.
		params.add("com.obvilio.test.GMidlet");
		Common emulator = emulator(params);
		emulator.initMIDlet(true);
		// There is no time limit: if the MIDlet never starts, the runner waits forever.
		while (MIDletBridge.getCurrentMIDlet() == null) {
			Thread.sleep(10);
		}
		// The MIDlet's own class loader, so the test shares the running game's statics.
		return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
	}
}
