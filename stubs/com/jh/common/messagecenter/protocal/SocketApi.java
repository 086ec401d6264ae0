/*
 * Stand-in for the maker's framework class SocketApi: the message-center client connection.
 */
package com.jh.common.messagecenter.protocal;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.jh.common.app.application.AddressConfig;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.socketc.jni_socket_api;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The message-center client. It keeps one TCP connection to the message center (host from the
 * address setting "MessageCenterHost", port from {@link #setMessageCenterPort}, or the system
 * property standin.messagePort where a run moved the stand-in to a free port), logs in as the
 * given user, and runs one reader thread that hands every incoming packet, as a
 * {@link jni_socket_api} handle, to the registered handlers in turn.
 * <p>
 * Wire form: frame = 4-byte big-endian length + body; body = repeated
 * [u16 name length][name UTF-8][u32 value length][value bytes]. Login: xns=CCP_LOGIN_MSG cmd=LOGIN
 * appid userid (answered with ret); xns=CCP_LOGIN_MSG cmd=REPEAT_LOGIN means the same account logged
 * in elsewhere. These two never reach the handlers.
 */
public class SocketApi {

	/**
	 * Told when the same account has logged in elsewhere and this connection was dropped.
	 */
	public interface RepeateLogin {
		void callBack();
	}

	private static final String TAG = "SocketApi";
	private static final String LOGIN_XNS = "CCP_LOGIN_MSG";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static int messageCenterPort;
	private static SocketApi instance;

	private final List<IMessageHandler> handlers = new CopyOnWriteArrayList<IMessageHandler>();
	private final Object dispatchLock = new Object();
	private RepeateLogin callBack;
	/** The login wanted: null when logged out. */
	private String appId;
	private String userId;
	private Socket socket;
	private DataOutputStream out;

	private SocketApi() {
	}

	public static void setMessageCenterPort(int port) {
		messageCenterPort = port;
	}

	public static synchronized SocketApi getInstance(Context context) {
		if (instance == null) {
			instance = new SocketApi();
		}
		return instance;
	}

	public void setCallBack(RepeateLogin callBack) {
		this.callBack = callBack;
	}

	public void addMessageHandler(IMessageHandler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}

	/**
	 * Connects and logs in as userId; nothing happens when this connection is already logged in
	 * as that user.
	 */
	public synchronized void initSocket(String appId, String userId) {
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		if (socket != null && userId.equals(this.userId) && TextUtils.equals(appId, this.appId)) {
			return;
		}
		this.appId = appId;
		this.userId = userId;
		connect();
	}

	/**
	 * Logs the connection in as another user (reconnecting as needed).
	 */
	public synchronized void changeUser(String appId, String userId) {
		initSocket(appId, userId);
	}

	/**
	 * Drops the login: the connection is closed and not reopened until the next initSocket or
	 * changeUser.
	 */
	public synchronized void logoutUser() {
		appId = null;
		userId = null;
		close();
	}

	public synchronized void closeSocket() {
		logoutUser();
	}

	/**
	 * Writes a packet on the connection, reconnecting first if the connection was lost while a
	 * login is wanted. Called by {@link jni_socket_api#SendPacket}.
	 *
	 * @return false when not logged in or the write failed
	 */
	public static boolean send(Map<String, byte[]> fields) {
		SocketApi api;
		synchronized (SocketApi.class) {
			api = instance;
		}
		return api != null && api.write(fields);
	}

	private synchronized boolean write(Map<String, byte[]> fields) {
		if (userId == null) {
			return false;
		}
		if (socket == null) {
			connect();
		}
		if (socket == null) {
			return false;
		}
		try {
			writeFrame(out, fields);
			return true;
		} catch (IOException e) {
			Log.w(TAG, "send failed: " + e);
			close();
			return false;
		}
	}

	private void connect() {
		close();
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host(), Integer.getInteger("standin.messagePort", messageCenterPort)), 5000);
			DataOutputStream o = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
			Map<String, byte[]> login = new LinkedHashMap<String, byte[]>();
			login.put("xns", LOGIN_XNS.getBytes(UTF8));
			login.put("cmd", "LOGIN".getBytes(UTF8));
			login.put("appid", (appId == null ? "" : appId).getBytes(UTF8));
			login.put("userid", userId.getBytes(UTF8));
			writeFrame(o, login);
			socket = s;
			out = o;
			startReader(s);
		} catch (IOException e) {
			Log.w(TAG, "message center not reachable: " + e);
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
		socket = null;
		out = null;
	}

	private static String host() {
		String host = AddressConfig.getInstance().getAddress("MessageCenterHost");
		if (TextUtils.isEmpty(host)) {
			return InetAddress.getLoopbackAddress().getHostAddress();
		}
		return host.trim();
	}

	private void startReader(final Socket s) {
		Thread reader = new Thread("MessageCenter-reader") {
			@Override
			public void run() {
				read(s);
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void read(Socket s) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			while (true) {
				Map<String, byte[]> fields = readFrame(in);
				String xns = text(fields.get("xns"));
				String cmd = text(fields.get("cmd"));
				if (LOGIN_XNS.equalsIgnoreCase(xns)) {
					if ("REPEAT_LOGIN".equalsIgnoreCase(cmd)) {
						kicked(s);
						return;
					}
					Log.i(TAG, "login " + cmd + " ret=" + text(fields.get("ret")));
					continue;
				}
				dispatch(fields);
			}
		} catch (IOException e) {
			synchronized (this) {
				if (socket == s) {
					close();
				}
			}
		}
	}

	private void kicked(Socket s) {
		synchronized (this) {
			if (socket != s) {
				return;
			}
			appId = null;
			userId = null;
			close();
		}
		if (callBack != null) {
			callBack.callBack();
		}
	}

	private void dispatch(Map<String, byte[]> fields) {
		long packId = jni_socket_api.registerPacket(fields);
		synchronized (dispatchLock) {
			for (IMessageHandler handler : handlers) {
				try {
					handler.handleMessage(packId);
				} catch (RuntimeException e) {
					Log.e(TAG, "message handler failed", e);
				}
			}
		}
		jni_socket_api.DestroyPacket(packId);
	}

	private static String text(byte[] value) {
		return value == null ? "" : new String(value, UTF8);
	}

	/** Writes one frame (the wire form above); the message-center stand-in uses it too. */
	public static void writeFrame(DataOutputStream o, Map<String, byte[]> fields) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream b = new DataOutputStream(body);
		synchronized (fields) {
			for (Map.Entry<String, byte[]> field : fields.entrySet()) {
				byte[] name = field.getKey().getBytes(UTF8);
				byte[] value = field.getValue() == null ? new byte[0] : field.getValue();
				b.writeShort(name.length);
				b.write(name);
				b.writeInt(value.length);
				b.write(value);
			}
		}
		o.writeInt(body.size());
		body.writeTo(o);
		o.flush();
	}

	/** Reads one frame (the wire form above); the message-center stand-in uses it too. */
	public static Map<String, byte[]> readFrame(DataInputStream in) throws IOException {
		byte[] body = new byte[in.readInt()];
		in.readFully(body);
		DataInputStream b = new DataInputStream(new ByteArrayInputStream(body));
		Map<String, byte[]> fields = new LinkedHashMap<String, byte[]>();
		while (b.available() > 0) {
			byte[] name = new byte[b.readUnsignedShort()];
			b.readFully(name);
			byte[] value = new byte[b.readInt()];
			b.readFully(value);
			fields.put(new String(name, UTF8), value);
		}
		return fields;
	}
}
