/*
 * Keeps one stub server per sandbox in a static field behind a synchronized start(), and lets
 * tests poll for asynchronous results by driving the Robolectric main looper.
 */
package org.norvivio.bbp.sun_god;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.util.concurrent.Callable;

import android.os.Looper;

import stubserver.StubServer;

/**
 * Starts the stub backend once per test sandbox and points the app at it (before anything reads
 * ConfigEntity); waits for results that come back from worker threads.
 */
public final class TestBackend {

	private static StubServer server;

	public static synchronized StubServer start() {
		if (server == null) {
			try {
				// Port 0 lets the system pick a free port, which is read back through port().
				server = StubServer.start(0);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			System.setProperty("sungod.server.ip", "127.0.0.1");
			System.setProperty("sungod.server.port", String.valueOf(server.port()));
		}
		return server;
	}

	/** Runs the main looper until the condition holds; fails after 30 s. */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (true) {
				// Each turn runs posted main-thread work, so worker-thread callbacks arrive before
				// the check; the 20 ms sleep leaves those threads time to work.
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
