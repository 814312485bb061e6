package cn.evvavia;

import android.app.Activity;

import cn.evvavia.server.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (not a test): `mvn -q test -Dtest=Launch`. Starts the replacement server, launches the
 * activity the manifest names as launcher, lets the splash run, and prints each screen reached with
 * its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void run() {
		ReplacementServer server = ReplacementServer.start();
		try {
			Activity screen = Screens.launch();
			while (screen != null) {
				System.out.println("screen: " + Screens.describe(screen));
				Screens.runFor(2000);
				screen = Screens.next();
			}
		} finally {
			server.stop();
		}
	}
}
