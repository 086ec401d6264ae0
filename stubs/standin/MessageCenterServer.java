/*
 * Stand-in for the maker's message center (a server, not part of the app), run on 127.0.0.1.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.jh.common.messagecenter.protocal.SocketApi;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The message center: a TCP server on the loopback address that the SocketApi / jni_socket_api
 * stand-ins talk to. It keeps who is online (app id + user id), the groups of each app id (name,
 * photo, manager, members) and the chat messages not yet acknowledged by their receivers; it
 * answers every request CCPSocketApi sends with the reply CCPMessageHandler reads and pushes the
 * notices other users' handlers read. Messages for offline users go out as offline batches at
 * their next login; group notices for offline users are kept and sent once at their next login.
 * <p>
 * Wire form: frame = 4-byte big-endian length + body; body = repeated
 * [u16 name length][name UTF-8][u32 value length][value bytes] (read and written with SocketApi's
 * codec). Plain fields are UTF-8, the fields
 * msg, grpname, groupname, grplist and msgjson are GBK. Times are "yyyy-MM-dd HH:mm:ss.SSS";
 * ret is "1" for success, "0" for failure; group, notice and pack ids are random UUIDs.
 */
public class MessageCenterServer {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset GBK = Charset.forName("GBK");
	private static final String CHAT = "CCP_CHAT_MSG";
	private static final String GROUP = "CCP_GROUP_MSG";
	private static final String LOGIN = "CCP_LOGIN_MSG";
	private static final String CLIENT = "XNS_CLIENT_MSG";

	private static MessageCenterServer running;

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final ServerSocket server;
	/** (appid, userid) → the connection logged in as that user. */
	private final Map<String, Conn> sessions = new HashMap<String, Conn>();
	/** appid → groupid → group, in creation order. */
	private final Map<String, Map<String, Group>> groups = new HashMap<String, Map<String, Group>>();
	/** (appid, userid) → chat messages addressed to the user and not yet acknowledged. */
	private final Map<String, List<Pending>> pending = new HashMap<String, List<Pending>>();
	/** (appid, userid) → group notices that came while the user was offline. */
	private final Map<String, List<Map<String, byte[]>>> kept = new HashMap<String, List<Map<String, byte[]>>>();

	/**
	 * Starts the message center on 127.0.0.1:port, or returns the one already running.
	 */
	public static synchronized MessageCenterServer start(int port) {
		if (running == null) {
			try {
				running = new MessageCenterServer(port);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			System.out.println("[standin] message center on 127.0.0.1:" + running.getPort());
		}
		return running;
	}

	/** The port it listens on (a free one when started with 0). */
	public int getPort() {
		return server.getLocalPort();
	}

	private MessageCenterServer(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread("MessageCenterServer-accept") {
			@Override
			public void run() {
				accept();
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	/**
	 * Pushes a micro-share notice to those of the users who are online (under any app id):
	 * XNS_CLIENT_MSG / PUSH_MSG, msgtype SHARE_MSG, msg (GBK) = {type, uid, time, noticeId},
	 * reback "1". The web-service stand-in calls it when a notice is published, commented or
	 * praised; nothing is kept for users who are offline.
	 */
	public static void pushShare(List<String> users, String type, String uid, long time, String noticeId) {
		MessageCenterServer server;
		synchronized (MessageCenterServer.class) {
			server = running;
		}
		if (server == null || users.isEmpty()) {
			return;
		}
		Map<String, Object> share = new LinkedHashMap<String, Object>();
		share.put("type", type);
		share.put("uid", uid);
		share.put("time", time);
		share.put("noticeId", noticeId);
		server.sendShare(users, server.gson.toJson(share));
	}

	private synchronized void sendShare(List<String> users, String msg) {
		for (Map.Entry<String, Conn> session : sessions.entrySet()) {
			String uid = session.getKey().substring(session.getKey().indexOf('\n') + 1);
			if (users.contains(uid)) {
				Map<String, byte[]> p = packet(CLIENT, "PUSH_MSG");
				set(p, "msgtype", "SHARE_MSG");
				p.put("msg", msg.getBytes(GBK));
				set(p, "reback", "1");
				set(p, "msgid", newId());
				session.getValue().send(p);
			}
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				final Conn c = new Conn(server.accept());
				Thread reader = new Thread("MessageCenterServer-conn") {
					@Override
					public void run() {
						serve(c);
					}
				};
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				// a failed accept: keep listening
			}
		}
	}

	private void serve(Conn c) {
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(c.socket.getInputStream()));
			while (true) {
				Map<String, byte[]> p = SocketApi.readFrame(in);
				synchronized (this) {
					handle(c, p);
				}
			}
		} catch (IOException e) {
			// connection ended
		} finally {
			synchronized (this) {
				if (c.key != null && sessions.get(c.key) == c) {
					sessions.remove(c.key);
				}
			}
			c.close();
		}
	}

	private void handle(Conn c, Map<String, byte[]> p) {
		String xns = str(p, "xns").toUpperCase();
		String cmd = str(p, "cmd").toUpperCase();
		if (LOGIN.equals(xns) && "LOGIN".equals(cmd)) {
			login(c, p);
			return;
		}
		if (c.key == null) {
			return; // not logged in (or replaced by a newer login of the same user)
		}
		String appid = str(p, "appid");
		if (appid.isEmpty()) {
			appid = c.appid;
		}
		if (CLIENT.equals(xns)) {
			return; // share acknowledgement
		}
		if (CHAT.equals(xns) || GROUP.equals(xns)) {
			// an acknowledgement counts for the user the connection is logged in as: at login the
			// app acknowledges the offline batch before it has stored its own user id (fromuid "")
			if ("PUSH_MSG".equals(cmd)) {
				ackMessage(appid, c.uid, str(p, "msgid"));
			} else if ("PUSH_ALL_MSG".equals(cmd)) {
				ackPack(appid, c.uid, str(p, "msgids"));
			} else if (CHAT.equals(xns) && "SEND_MSG".equals(cmd)) {
				sendSingle(c, appid, p);
			} else if (CHAT.equals(xns) && "CCP_MODIFY_USERINFO".equals(cmd)) {
				modifyUserInfo(c, appid, p);
			} else if ("SEND_MSG".equals(cmd)) {
				sendGroup(c, appid, p);
			} else if ("CREATE_GROUP".equals(cmd)) {
				createGroup(c, appid, p);
			} else if ("INVITE_JOIN_GROUP".equals(cmd)) {
				invite(c, appid, p);
			} else if ("DELETE_GRPUSER".equals(cmd)) {
				deleteMembers(c, appid, p);
			} else if ("USER_QUIT_GROUP".equals(cmd)) {
				quit(c, appid, p);
			} else if ("CCP_MODIFY_GROUP".equals(cmd)) {
				rename(c, appid, p);
			} else if ("FETCH_GROUP_INFO".equals(cmd)) {
				groupInfo(c, appid, p);
			} else if ("FETCH_GROUP_MEMBERS".equals(cmd)) {
				groupMembers(c, appid, p);
			} else if ("FETCH_GROUP_LIST".equals(cmd)) {
				groupList(c, appid, p, false);
			} else if ("FETCH_GROUP_LIST_USERS".equals(cmd)) {
				groupList(c, appid, p, true);
			}
			// *_NOTIFY acknowledgements are informational: kept notices are sent once anyway
		}
	}

	// ---- sessions

	private void login(Conn c, Map<String, byte[]> p) {
		String appid = str(p, "appid");
		String uid = str(p, "userid");
		Map<String, byte[]> answer = reply(p);
		if (uid.isEmpty()) {
			set(answer, "ret", "0");
			c.send(answer);
			return;
		}
		String key = key(appid, uid);
		Conn old = sessions.get(key);
		if (old != null && old != c) {
			// the same account logged in elsewhere: tell the old connection and stop serving it
			old.send(packet(LOGIN, "REPEAT_LOGIN"));
			old.key = null;
			old.shutdownOutput();
		}
		if (c.key != null && !c.key.equals(key) && sessions.get(c.key) == c) {
			sessions.remove(c.key);
		}
		c.key = key;
		c.appid = appid;
		c.uid = uid;
		sessions.put(key, c);
		set(answer, "ret", "1");
		set(answer, "appid", appid);
		set(answer, "userid", uid);
		c.send(answer);
		deliverOffline(c, appid, uid);
	}

	/**
	 * Sends the unacknowledged messages as one offline batch per sender (single chat) or per group,
	 * then the kept group notices.
	 */
	private void deliverOffline(Conn c, String appid, String uid) {
		String key = key(appid, uid);
		Map<String, List<Pending>> batches = new LinkedHashMap<String, List<Pending>>();
		List<Pending> list = pending.get(key);
		if (list != null) {
			for (Pending m : list) {
				String batch = m.groupid == null ? "u" + m.fromuid : "g" + m.groupid;
				if (!batches.containsKey(batch)) {
					batches.put(batch, new ArrayList<Pending>());
				}
				batches.get(batch).add(m);
			}
		}
		for (List<Pending> batch : batches.values()) {
			Pending first = batch.get(0);
			String packId = newId();
			List<Map<String, String>> entries = new ArrayList<Map<String, String>>();
			for (Pending m : batch) {
				m.packId = packId;
				Map<String, String> entry = new LinkedHashMap<String, String>();
				entry.put("msgid", m.msgid);
				entry.put("fromuid", m.fromuid);
				entry.put("sendtime", m.sendtime);
				entry.put("msg", new String(m.msg, GBK));
				entries.add(entry);
			}
			Map<String, byte[]> offline;
			if (first.groupid == null) {
				offline = packet(CHAT, "PUSH_ALL_MSG");
				set(offline, "fromuid", first.fromuid);
			} else {
				offline = packet(GROUP, "PUSH_ALL_MSG");
				set(offline, "groupid", first.groupid);
			}
			set(offline, "touid", uid);
			set(offline, "msgids", packId);
			set(offline, "isendpack", "1");
			offline.put("msgjson", gson.toJson(entries).getBytes(GBK));
			c.send(offline);
		}
		List<Map<String, byte[]>> notices = kept.remove(key);
		if (notices != null) {
			for (Map<String, byte[]> notice : notices) {
				c.send(notice);
			}
		}
	}

	// ---- chat messages

	private void sendSingle(Conn c, String appid, Map<String, byte[]> p) {
		String from = str(p, "fromuid");
		String to = str(p, "touid");
		String msgid = str(p, "msgid");
		Map<String, byte[]> answer = reply(p);
		set(answer, "msgid", msgid);
		if (from.isEmpty() || to.isEmpty() || msgid.isEmpty()) {
			set(answer, "ret", "0");
			c.send(answer);
			return;
		}
		String now = now();
		set(answer, "ret", "1");
		set(answer, "sendtime", now);
		c.send(answer);
		deliver(appid, to, new Pending(from, null, msgid, now, bytes(p, "msg")));
	}

	private void sendGroup(Conn c, String appid, Map<String, byte[]> p) {
		String from = str(p, "fromuid");
		String msgid = str(p, "msgid");
		Group g = group(appid, str(p, "groupid"));
		Map<String, byte[]> answer = reply(p);
		set(answer, "msgid", msgid);
		if (g == null || !g.members.contains(from) || msgid.isEmpty()) {
			set(answer, "ret", "0");
			c.send(answer);
			return;
		}
		String now = now();
		set(answer, "ret", "1");
		set(answer, "sendtime", now);
		c.send(answer);
		for (String member : g.members) {
			if (!member.equals(from)) {
				deliver(appid, member, new Pending(from, g.id, msgid, now, bytes(p, "msg")));
			}
		}
	}

	/**
	 * Queues the message for the user and pushes it now if the user is online.
	 */
	private void deliver(String appid, String uid, Pending m) {
		String key = key(appid, uid);
		if (!pending.containsKey(key)) {
			pending.put(key, new ArrayList<Pending>());
		}
		pending.get(key).add(m);
		Conn to = sessions.get(key);
		if (to != null) {
			Map<String, byte[]> push = packet(m.groupid == null ? CHAT : GROUP, "PUSH_MSG");
			set(push, "fromuid", m.fromuid);
			set(push, "touid", uid);
			if (m.groupid != null) {
				set(push, "groupid", m.groupid);
			}
			set(push, "msgid", m.msgid);
			set(push, "sendtime", m.sendtime);
			push.put("msg", m.msg);
			to.send(push);
		}
	}

	private void ackMessage(String appid, String uid, String msgid) {
		List<Pending> list = pending.get(key(appid, uid));
		if (list != null) {
			for (Iterator<Pending> it = list.iterator(); it.hasNext(); ) {
				if (it.next().msgid.equals(msgid)) {
					it.remove();
				}
			}
		}
	}

	private void ackPack(String appid, String uid, String packId) {
		List<Pending> list = pending.get(key(appid, uid));
		if (list != null) {
			for (Iterator<Pending> it = list.iterator(); it.hasNext(); ) {
				if (packId.equals(it.next().packId)) {
					it.remove();
				}
			}
		}
	}

	private void modifyUserInfo(Conn c, String appid, Map<String, byte[]> p) {
		Map<String, byte[]> notice = packet(str(p, "xns"), str(p, "cmd"));
		set(notice, "fromuid", str(p, "fromuid"));
		for (Conn other : sessions.values()) {
			if (other != c && appid.equals(other.appid)) {
				other.send(notice);
			}
		}
	}

	// ---- groups

	private void createGroup(Conn c, String appid, Map<String, byte[]> p) {
		String from = str(p, "fromuid");
		Map<String, byte[]> answer = reply(p);
		if (from.isEmpty()) {
			set(answer, "ret", "0");
			c.send(answer);
			return;
		}
		Group g = new Group();
		g.id = newId();
		g.name = gbk(p, "grpname");
		g.photo = str(p, "phtourl");
		g.manager = from;
		g.created = now();
		for (String id : ids(str(p, "grpusers"))) {
			if (!g.members.contains(id)) {
				g.members.add(id);
			}
		}
		if (!g.members.contains(from)) {
			g.members.add(0, from);
		}
		if (!groups.containsKey(appid)) {
			groups.put(appid, new LinkedHashMap<String, Group>());
		}
		groups.get(appid).put(g.id, g);
		set(answer, "ret", "1");
		set(answer, "groupid", g.id);
		set(answer, "sendtime", g.created);
		c.send(answer);

		Map<String, byte[]> notice = packet(GROUP, "CREATE_GROUP_NOTIFY");
		set(notice, "fromuid", from);
		set(notice, "groupid", g.id);
		set(notice, "grpusers", gson.toJson(g.members));
		set(notice, "sendtime", g.created);
		set(notice, "msgid", newId());
		notify(appid, g.members, from, notice);
	}

	private void invite(Conn c, String appid, Map<String, byte[]> p) {
		String from = str(p, "fromuid");
		Group g = group(appid, str(p, "groupid"));
		Map<String, byte[]> answer = reply(p);
		set(answer, "groupid", str(p, "groupid"));
		if (g == null) {
			set(answer, "ret", "0");
			c.send(answer);
			return;
		}
		List<String> added = new ArrayList<String>();
		for (String id : ids(str(p, "usersinvited"))) {
			if (!g.members.contains(id)) {
				g.members.add(id);
				added.add(id);
			}
		}
		String now = now();
		set(answer, "ret", "1");
		set(answer, "sendtime", now);
		c.send(answer);
		if (!added.isEmpty()) {
			Map<String, byte[]> notice = packet(GROUP, "INVITE_JOIN_GROUP_NOTIFY");
			set(notice, "fromuid", from);
			set(notice, "groupid", g.id);
			set(notice, "usersinvited", gson.toJson(added));
			set(notice, "sendtime", now);
			set(notice, "msgid", newId());
			notify(appid, g.members, from, notice);
		}
	}

	private void deleteMembers(Conn c, String appid, Map<String, byte[]> p) {
		String from = str(p, "fromuid");
		Group g = group(appid, str(p, "groupid"));
		Map<String, byte[]> answer = reply(p);
		set(answer, "groupid", str(p, "groupid"));
		if (g == null || !from.equals(g.manager)) {
			set(answer, "ret", "0");
			c.send(answer);
			return;
		}
		List<String> removed = new ArrayList<String>();
		for (String id : ids(str(p, "delusers"))) {
			if (g.members.remove(id)) {
				removed.add(id);
			}
		}
		if (g.members.isEmpty()) {
			groups.get(appid).remove(g.id);
		}
		String now = now();
		set(answer, "ret", "1");
		set(answer, "sendtime", now);
		c.send(answer);
		if (!removed.isEmpty()) {
			Map<String, byte[]> notice = packet(GROUP, "DELETE_GRPUSER_NOTIFY");
			set(notice, "fromuid", from);
			set(notice, "groupid", g.id);
			set(notice, "delusers", gson.toJson(removed));
			set(notice, "sendtime", now);
			set(notice, "msgid", newId());
			List<String> told = new ArrayList<String>(g.members);
			told.addAll(removed);
			notify(appid, told, from, notice);
		}
	}

	private void quit(Conn c, String appid, Map<String, byte[]> p) {
		String from = str(p, "fromuid");
		Group g = group(appid, str(p, "groupid"));
		Map<String, byte[]> answer = reply(p);
		set(answer, "groupid", str(p, "groupid"));
		if (g == null || !g.members.remove(from)) {
			set(answer, "ret", "0");
			c.send(answer);
			return;
		}
		String newManager = "";
		if (g.members.isEmpty()) {
			groups.get(appid).remove(g.id);
		} else if (from.equals(g.manager)) {
			g.manager = g.members.get(0);
			newManager = g.manager;
		}
		set(answer, "ret", "1");
		c.send(answer);
		Map<String, byte[]> notice = packet(GROUP, "USER_QUIT_GROUP_NOTIFY");
		set(notice, "groupid", g.id);
		set(notice, "quituser", from);
		set(notice, "newmgr", newManager);
		set(notice, "sendtime", now());
		set(notice, "msgid", newId());
		notify(appid, g.members, from, notice);
	}

	private void rename(Conn c, String appid, Map<String, byte[]> p) {
		String from = str(p, "fromuid");
		Group g = group(appid, str(p, "groupid"));
		Map<String, byte[]> answer = reply(p);
		set(answer, "groupid", str(p, "groupid"));
		if (g == null || !g.members.contains(from)) {
			set(answer, "ret", "0");
			c.send(answer);
			return;
		}
		g.name = gbk(p, "groupname");
		String now = now();
		set(answer, "ret", "1");
		set(answer, "sendtime", now);
		c.send(answer);
		Map<String, byte[]> notice = packet(GROUP, "MODIFY_GROUP_NOTIFY");
		set(notice, "groupid", g.id);
		set(notice, "fromuid", from);
		notice.put("groupname", g.name.getBytes(GBK));
		set(notice, "sendtime", now);
		set(notice, "msgid", newId());
		notify(appid, g.members, from, notice);
	}

	private void groupInfo(Conn c, String appid, Map<String, byte[]> p) {
		Group g = group(appid, str(p, "groupid"));
		Map<String, byte[]> answer = reply(p);
		set(answer, "groupid", str(p, "groupid"));
		if (g == null || !g.members.contains(str(p, "fromuid"))) {
			set(answer, "ret", "0");
		} else {
			set(answer, "ret", "1");
			set(answer, "managerid", g.manager);
			set(answer, "createtime", g.created);
			set(answer, "grpusers", gson.toJson(g.members));
			answer.put("grpname", g.name.getBytes(GBK));
		}
		c.send(answer);
	}

	private void groupMembers(Conn c, String appid, Map<String, byte[]> p) {
		Group g = group(appid, str(p, "groupid"));
		Map<String, byte[]> answer = reply(p);
		set(answer, "groupid", str(p, "groupid"));
		if (g == null || !g.members.contains(str(p, "requid"))) {
			set(answer, "ret", "0");
		} else {
			set(answer, "ret", "1");
			set(answer, "grpusers", gson.toJson(g.members));
		}
		c.send(answer);
	}

	/**
	 * Rows [id, name, managerid, createtime, photourl, members] of the requester's groups; members
	 * is the id array (FETCH_GROUP_LIST_USERS) or the member count as text (FETCH_GROUP_LIST).
	 */
	private void groupList(Conn c, String appid, Map<String, byte[]> p, boolean withUsers) {
		String uid = str(p, "requid");
		List<List<Object>> rows = new ArrayList<List<Object>>();
		Map<String, Group> all = groups.get(appid);
		if (all != null) {
			for (Group g : all.values()) {
				if (g.members.contains(uid)) {
					List<Object> row = new ArrayList<Object>();
					row.add(g.id);
					row.add(g.name);
					row.add(g.manager);
					row.add(g.created);
					row.add(g.photo);
					row.add(withUsers ? new ArrayList<String>(g.members) : String.valueOf(g.members.size()));
					rows.add(row);
				}
			}
		}
		Map<String, byte[]> answer = reply(p);
		set(answer, "ret", "1");
		answer.put("grplist", gson.toJson(rows).getBytes(GBK));
		c.send(answer);
	}

	/**
	 * Sends a group notice to each of the users except the actor; users who are offline get it at
	 * their next login.
	 */
	private void notify(String appid, List<String> users, String except, Map<String, byte[]> notice) {
		for (String uid : users) {
			if (uid.equals(except)) {
				continue;
			}
			String key = key(appid, uid);
			Conn to = sessions.get(key);
			if (to != null) {
				to.send(notice);
			} else {
				if (!kept.containsKey(key)) {
					kept.put(key, new ArrayList<Map<String, byte[]>>());
				}
				kept.get(key).add(notice);
			}
		}
	}

	private Group group(String appid, String groupid) {
		Map<String, Group> all = groups.get(appid);
		return all == null ? null : all.get(groupid);
	}

	/**
	 * A JSON id list such as ["a","b"] (the lenient parse also takes [a,b]); empty on bad input.
	 */
	private List<String> ids(String json) {
		List<String> ids = new ArrayList<String>();
		try {
			List<String> parsed = gson.fromJson(json, new TypeToken<List<String>>() {
			}.getType());
			if (parsed != null) {
				for (String id : parsed) {
					if (id != null && !id.isEmpty()) {
						ids.add(id);
					}
				}
			}
		} catch (JsonParseException e) {
			// not a list: no ids
		}
		return ids;
	}

	// ---- packets

	private static String key(String appid, String uid) {
		return appid + "\n" + uid;
	}

	private static String newId() {
		return UUID.randomUUID().toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	private static Map<String, byte[]> packet(String xns, String cmd) {
		Map<String, byte[]> p = new LinkedHashMap<String, byte[]>();
		set(p, "xns", xns);
		set(p, "cmd", cmd);
		return p;
	}

	/**
	 * An answer carries the request's own xns and cmd.
	 */
	private static Map<String, byte[]> reply(Map<String, byte[]> request) {
		return packet(str(request, "xns"), str(request, "cmd"));
	}

	private static void set(Map<String, byte[]> p, String name, String value) {
		p.put(name, (value == null ? "" : value).getBytes(UTF8));
	}

	private static String str(Map<String, byte[]> p, String name) {
		byte[] value = p.get(name);
		return value == null ? "" : new String(value, UTF8);
	}

	private static String gbk(Map<String, byte[]> p, String name) {
		byte[] value = p.get(name);
		return value == null ? "" : new String(value, GBK);
	}

	private static byte[] bytes(Map<String, byte[]> p, String name) {
		byte[] value = p.get(name);
		return value == null ? new byte[0] : value;
	}

	/** One client connection; key is (appid, userid) once logged in. */
	private static class Conn {
		final Socket socket;
		final DataOutputStream out;
		String key;
		String appid;
		String uid;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		}

		synchronized void send(Map<String, byte[]> packet) {
			try {
				SocketApi.writeFrame(out, packet);
			} catch (IOException e) {
				close();
			}
		}

		void shutdownOutput() {
			try {
				socket.shutdownOutput();
			} catch (IOException ignored) {
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}
	}

	private static class Group {
		String id;
		String name;
		String photo;
		String manager;
		String created;
		final List<String> members = new ArrayList<String>();
	}

	/** A chat message waiting for the receiver's acknowledgement. */
	private static class Pending {
		final String fromuid;
		final String groupid;
		final String msgid;
		final String sendtime;
		final byte[] msg;
		/** The offline batch it last went out in. */
		String packId;

		Pending(String fromuid, String groupid, String msgid, String sendtime, byte[] msg) {
			this.fromuid = fromuid;
			this.groupid = groupid;
			this.msgid = msgid;
			this.sendtime = sendtime;
			this.msg = msg;
		}
	}
}
