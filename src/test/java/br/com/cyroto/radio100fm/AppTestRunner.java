/*
 * Each test class builds its own runner, so this constructor may run many times; startServer
 * starts the server only when nothing answers on the port yet.
 */
package br.com.cyroto.radio100fm;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.File;
import java.net.Socket;

/**
 * Robolectric with the radio web service replacement from stubs/ running: started once per JVM,
 * before any sandbox reads the truststore it writes, and stopped when the JVM ends. org.apache.http
 * comes from httpclient: android-all 15 carries a few of its classes, which break HTTPS when the
 * sandbox prefers them.
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		startServer();
		// Android always has a default handler for uncaught exceptions, which RCAppApplication's
		// own hands on to; a plain JVM has none.
		if (Thread.getDefaultUncaughtExceptionHandler() == null) {
			Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Excluding the package from instrumentation makes it load from the test classpath instead
		// of the android-all jar.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.build();
	}

	private static synchronized void startServer() throws InitializationError {
		// Anything already listening counts as the server, whether an earlier runner started it or
		// not.
		if (listening()) {
			return;
		}
		File keys = new File(System.getProperty("stubs.keys", "target/stubs"));
		keys.mkdirs();
		try {
			// Runs the server as a single-file source program with this JVM's own java, passing
			// the port and the key directory; its output goes to server.log in that directory.
			Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
					"stubs/server/RadioServer.java", "443", keys.getPath())
					.redirectErrorStream(true).redirectOutput(new File(keys, "server.log")).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			long end = System.currentTimeMillis() + 60000;
			while (!listening()) {
				// A server process that exits fails at once rather than after the full 60 s.
				if (!server.isAlive() || System.currentTimeMillis() > end) {
					throw new InitializationError("RadioServer did not start; see " + keys + "/server.log");
				}
				Thread.sleep(200);
			}
		} catch (java.io.IOException | InterruptedException e) {
			throw new InitializationError(e);
		}
	}

	private static boolean listening() {
		try (Socket socket = new Socket("localhost", 443)) {
			return true;
		} catch (java.io.IOException e) {
			return false;
		}
	}
}
