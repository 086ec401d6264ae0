package standin;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the maker's servers: starts the web-service stand-in (sign-in, register, CCP,
 * files, game) on 127.0.0.1 and the message-center stand-in on 127.0.0.1:3888.
 */
public final class StandIns {

	private static int testPort = -1;

	private StandIns() {
	}

	/** Starts both servers; the HTTP port is System property standin.port, else 8280. */
	public static void main(String[] args) throws IOException {
		int port = start(Integer.getInteger("standin.port", 8280));
		System.out.println("[standin] web services on http://127.0.0.1:" + port + "/, message center on 127.0.0.1:3888");
	}

	/**
	 * Starts the servers once per JVM, the HTTP server on a free port, sets System property
	 * standin.port to it and returns it.
	 */
	public static synchronized int startForTests() {
		if (testPort < 0) {
			try {
				testPort = start(0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.setProperty("standin.port", String.valueOf(testPort));
		}
		return testPort;
	}

	private static int start(int port) throws IOException {
		Store.get();
		HttpServer server = WebServer.create(port);
		GameService.register(server);
		server.start();
		MessageCenterServer.start(3888);
		return server.getAddress().getPort();
	}
}
