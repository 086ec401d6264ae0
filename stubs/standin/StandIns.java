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
		int port = start(Integer.getInteger("standin.port", 8280), 3888);
		System.out.println("[standin] web services on http://127.0.0.1:" + port + "/, message center on 127.0.0.1:3888");
	}

	/**
	 * Starts the servers once per JVM, both on free ports, sets System properties standin.port and
	 * standin.messagePort to them (AddressConfig and SocketApi follow them) and returns the HTTP
	 * port. System property standin.started marks them running for the whole JVM, since
	 * Robolectric may load this class once per sandbox.
	 */
	public static synchronized int startForTests() {
		if (testPort < 0 && System.getProperty("standin.started") != null) {
			testPort = Integer.getInteger("standin.port");
		}
		if (testPort < 0) {
			try {
				testPort = start(0, 0);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.setProperty("standin.port", String.valueOf(testPort));
			System.setProperty("standin.started", "true");
		}
		return testPort;
	}

	private static int start(int port, int messagePort) throws IOException {
		Store.get();
		HttpServer server = WebServer.create(port);
		GameService.register(server);
		server.start();
		System.setProperty("standin.messagePort", String.valueOf(MessageCenterServer.start(messagePort).getPort()));
		return server.getAddress().getPort();
	}
}
