package com.jh.ccp.message;

import com.jh.ccp.AppScreens;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Test helper: a second user of the message center, a plain socket client speaking its wire form
 * (4-byte length, then [u16 name length][name][u32 value length][value] fields). The fields msg,
 * grpname, groupname, grplist and msgjson are GBK, the others UTF-8.
 */
public final class CenterClient implements AutoCloseable {

	final String userId;
	private final Socket socket;
	private final DataOutputStream out;
	private final List<Map<String, String>> received = new ArrayList<>();

	/** Connects to the test run's message center and logs in as userId under app id "ccp-app". */
	public CenterClient(String userId) throws IOException {
		this.userId = userId;
		socket = new Socket("127.0.0.1", Integer.getInteger("standin.messagePort"));
		out = new DataOutputStream(socket.getOutputStream());
		send("CCP_LOGIN_MSG", "LOGIN", "userid", userId);
		Thread reader = new Thread(this::read);
		reader.setDaemon(true);
		reader.start();
	}

	/** Sends a packet xns/cmd with appid and the given name/value pairs. */
	public void send(String xns, String cmd, String... fields) throws IOException {
		List<String> p = new ArrayList<>(List.of("xns", xns, "cmd", cmd, "appid", "ccp-app"));
		p.addAll(List.of(fields));
		synchronized (out) {
			AppScreens.frame(out, p.toArray(new String[0]));
		}
	}

	/** Runs the app's main Looper until a packet of xns/cmd that matches has come (at most 10 s). */
	public Map<String, String> await(String xns, String cmd, Predicate<Map<String, String>> match) throws InterruptedException {
		List<Map<String, String>> hit = new ArrayList<>();
		AppScreens.waitFor(() -> {
			synchronized (received) {
				received.stream().filter(p -> xns.equals(p.get("xns")) && cmd.equals(p.get("cmd")) && match.test(p))
						.findFirst().ifPresent(hit::add);
			}
			return !hit.isEmpty();
		});
		return hit.get(0);
	}

	/** Forgets what came so far, the backlog sent at login included (a group-list answer ends it). */
	public void drain() throws InterruptedException, IOException {
		send("CCP_GROUP_MSG", "FETCH_GROUP_LIST", "requid", userId);
		await("CCP_GROUP_MSG", "FETCH_GROUP_LIST", p -> true);
		synchronized (received) {
			received.clear();
		}
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				Map<String, String> p = AppScreens.frame(in);
				synchronized (received) {
					received.add(p);
				}
			}
		} catch (IOException e) {
			// closed
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
