package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the maker's CCP web service (CCPService.svc/&lt;Method&gt;): organisation login,
 * employee profile, department/user sync, invite registration and the micro-share notices with
 * their comments and praises, all computed from the Store. Also serves the CreateApp page.
 * Publishing, commenting and praising push a share notice through the MessageCenterServer.
 */
final class CcpService {

	/** Sync cursor format of curServerDate / lastUpdatedTime / strDateTime. */
	private static final DateTimeFormatter CURSOR = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
			.withZone(ZoneId.of("UTC"));

	private CcpService() {
	}

	static void register(HttpServer server) {
		WebServer.route(server, "/CCPService.svc/", CcpService::handle);
		WebServer.route(server, "/CreateApp", CcpService::createApp);
	}

	private static void handle(WebServer.Call call) throws IOException {
		JsonObject req = call.json();
		String caller = call.callerId();
		Store store = Store.get();
		JsonElement reply;
		synchronized (store) {
			switch (call.method()) {
			case "OrgLogin":
				reply = orgLogin(store, req);
				break;
			case "GetEmployeeInfo":
				Store.User employee = store.userByEmployee(String.valueOf(WebServer.str(req, "employeeId")));
				reply = employee == null ? JsonNull.INSTANCE : orgUserInfo(store, employee);
				break;
			case "UpdateEmployeeInfo":
				reply = updateEmployee(store, req, caller);
				break;
			case "GetDeptAndUserInfo":
				reply = deptAndUsers(store, req);
				break;
			case "RegisterByCode":
				reply = registerByCode(store, req);
				break;
			case "PublishNotice":
				reply = publishNotice(store, WebServer.obj(req, "cusNoticeDto"), caller);
				break;
			case "GetNotice":
				reply = noticeList(store, req, caller, false, false);
				break;
			case "GetNoticeNew":
				reply = noticeList(store, req, caller, true, false);
				break;
			case "GetNoticeNewByUser":
				reply = noticeList(store, req, caller, true, true);
				break;
			case "GetNoticeByUser":
				reply = noticeList(store, req, caller, false, true);
				break;
			case "GetNoticeNewById":
				Store.Notice n = store.notices.get(String.valueOf(WebServer.str(req, "noticeId")));
				reply = n == null || n.deleted || !visible(store, n, caller) ? JsonNull.INSTANCE : notice(n);
				break;
			case "DelNotice":
				reply = deleteNotice(store, req, caller);
				break;
			case "AddComment":
				reply = addComment(store, WebServer.obj(req, "cusCommentDto"), caller);
				break;
			case "DelComment":
				reply = deleteComment(store, req, caller);
				break;
			case "AddSupport":
				reply = praise(store, req, caller);
				break;
			default:
				reply = null;
			}
		}
		if (reply == null) {
			call.text(404, "no such method");
		} else {
			call.json(reply);
		}
	}

	// ---- organisation, profile, contacts ----

	/** {OrgId, UserId, ContextDTO} → ReturnInfo; the context gains orgId when the user is a member. */
	private static JsonObject orgLogin(Store store, JsonObject req) {
		String orgId = WebServer.str(req, "OrgId");
		Store.User user = store.user(WebServer.str(req, "UserId"));
		JsonObject reply = new JsonObject();
		if (user == null || orgId == null || !orgId.equals(user.orgId)) {
			reply.addProperty("isSuccess", false);
			reply.addProperty("message", "您不是该组织的用户");
			return reply;
		}
		JsonObject context = WebServer.obj(req, "ContextDTO");
		context = context == null ? new JsonObject() : context.deepCopy();
		context.addProperty("userId", user.userId);
		context.addProperty("account", user.account);
		context.addProperty("employeeId", user.employeeId);
		context.addProperty("orgId", orgId);
		reply.addProperty("isSuccess", true);
		reply.addProperty("message", "");
		reply.add("contextDTO", context);
		return reply;
	}

	/** UserInfoDTO of a user; lastUpdatedTime is the sync cursor the client sends back. */
	private static JsonObject userInfo(Store store, Store.User u, String lastUpdatedTime) {
		Store.Dept dept = store.depts.get(u.deptId);
		JsonObject o = new JsonObject();
		o.addProperty("userId", u.userId);
		o.addProperty("employeeId", u.employeeId);
		o.addProperty("name", u.name);
		o.addProperty("loginAccount", u.account);
		o.addProperty("headerIcon", u.headerIcon);
		o.addProperty("deptId", u.deptId);
		o.addProperty("deptName", dept == null ? "" : dept.deptName);
		o.addProperty("positionId", u.positionId);
		o.addProperty("positionName", u.positionName);
		o.addProperty("gender", u.gender);
		o.addProperty("signature", u.signature);
		o.addProperty("telPhone", u.telPhone);
		o.addProperty("companyPhone", u.companyPhone);
		o.addProperty("email", u.email);
		o.addProperty("sort", u.sort);
		o.addProperty("isEnable", u.isEnable);
		o.addProperty("companyPhoneVisibility", u.companyPhoneVisibility);
		o.addProperty("telPhoneVisibility", u.telPhoneVisibility);
		if (lastUpdatedTime != null) {
			o.addProperty("lastUpdatedTime", lastUpdatedTime);
		}
		return o;
	}

	/** OrgUserInfoDTO: the profile plus hasAddEmployee. */
	private static JsonObject orgUserInfo(Store store, Store.User u) {
		JsonObject o = userInfo(store, u, null);
		o.addProperty("hasAddEmployee", u.hasAddEmployee);
		return o;
	}

	/** ReqUserInfoDTO → the given profile fields replace the user's; answers the profile. */
	private static JsonObject updateEmployee(Store store, JsonObject req, String caller) {
		Store.User u = store.user(WebServer.str(req, "userId"));
		if (u == null) {
			u = store.userByEmployee(String.valueOf(WebServer.str(req, "employeeId")));
		}
		if (u == null) {
			u = store.user(caller);
		}
		JsonObject reply = new JsonObject();
		if (u == null) {
			reply.addProperty("isSuccess", false);
			reply.addProperty("message", "用户不存在");
			return reply;
		}
		u.name = WebServer.str(req, "name", u.name);
		u.signature = WebServer.str(req, "signature", u.signature);
		u.telPhone = WebServer.str(req, "telPhone", u.telPhone);
		u.companyPhone = WebServer.str(req, "companyPhone", u.companyPhone);
		u.email = WebServer.str(req, "email", u.email);
		u.headerIcon = WebServer.str(req, "headerIcon", u.headerIcon);
		u.gender = WebServer.str(req, "gender", u.gender);
		u.updated = store.now();
		reply.addProperty("isSuccess", true);
		reply.addProperty("message", "");
		reply.add("userInfo", orgUserInfo(store, u));
		return reply;
	}

	/**
	 * {orgId, strDateTime} → GetDeptUserInfoDTO. Empty or unreadable cursor: code 1, every
	 * department with its enabled users. Otherwise, changes after the cursor: departments changed →
	 * code 3 (all departments + changed users); only users changed → code 2 (changed users,
	 * disabled ones with isEnable false); nothing → code 0. curServerDate is the next cursor.
	 */
	private static JsonObject deptAndUsers(Store store, JsonObject req) {
		String orgId = String.valueOf(WebServer.str(req, "orgId"));
		long since = parseCursor(WebServer.str(req, "strDateTime"));
		String cursor = LocalDateTime.ofInstant(Instant.ofEpochMilli(store.now()), ZoneId.systemDefault())
				.format(CURSOR);
		JsonArray deptList = new JsonArray();
		JsonArray userList = new JsonArray();
		int code;
		if (since < 0) {
			code = 1;
			for (Store.Dept d : store.depts.values()) {
				if (d.orgId.equals(orgId)) {
					JsonObject dept = dept(d);
					for (Store.User u : store.users.values()) {
						if (u.isEnable && orgId.equals(u.orgId) && d.deptId.equals(u.deptId)) {
							dept.getAsJsonArray("userInfoList").add(userInfo(store, u, cursor));
						}
					}
					deptList.add(dept);
				}
			}
		} else {
			for (Store.User u : store.users.values()) {
				if (orgId.equals(u.orgId) && u.updated > since) {
					userList.add(userInfo(store, u, cursor));
				}
			}
			if (store.deptsUpdated > since) {
				code = 3;
				for (Store.Dept d : store.depts.values()) {
					if (d.orgId.equals(orgId)) {
						deptList.add(dept(d));
					}
				}
			} else {
				code = userList.size() > 0 ? 2 : 0;
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("code", code);
		reply.add("deptListInfo", deptList);
		reply.add("userListInfo", userList);
		reply.addProperty("curServerDate", cursor);
		return reply;
	}

	private static JsonObject dept(Store.Dept d) {
		JsonObject o = new JsonObject();
		o.addProperty("deptId", d.deptId);
		o.addProperty("deptName", d.deptName);
		o.addProperty("parentId", d.parentId);
		o.addProperty("sort", d.sort);
		o.add("userInfoList", new JsonArray());
		return o;
	}

	/** A cursor written by deptAndUsers as ms, or -1 for "" / unreadable (full download). */
	private static long parseCursor(String s) {
		if (s == null || s.trim().isEmpty()) {
			return -1;
		}
		try {
			return LocalDateTime.parse(s.trim(), CURSOR).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		} catch (DateTimeParseException e) {
			return -1;
		}
	}

	/**
	 * RegisterByCode: RegistReqDTO {appId, inviteeAccount, joinOrgDto{orgId}} → {isSuccess, message};
	 * the inviteeAccount joins the organisation. A new account gets an initial password, "texted" on
	 * stdout; an account outside every organisation becomes a member; a member of any organisation
	 * is refused.
	 */
	private static JsonObject registerByCode(Store store, JsonObject req) {
		Store.Org org = store.org(WebServer.str(WebServer.obj(req, "joinOrgDto"), "orgId"));
		String account = WebServer.str(req, "inviteeAccount");
		Store.User user = store.userByAccount(String.valueOf(account));
		String message;
		if (org == null) {
			message = "组织不存在";
		} else if (account == null || account.trim().isEmpty()) {
			message = "请输入手机号";
		} else if (user != null && user.orgId != null && !user.orgId.isEmpty()) {
			message = "该帐号已是组织成员";
		} else {
			if (user == null) {
				String password = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
				store.addUser(account, password, org);
				System.out.println("[standin] SMS password for " + account + ": " + password);
			} else {
				Store.Dept root = store.rootDept(org.orgId);
				user.orgId = org.orgId;
				user.employeeId = Store.guid();
				user.deptId = root == null ? "" : root.deptId;
				user.updated = store.now();
			}
			message = null;
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("isSuccess", message == null);
		reply.addProperty("message", message == null ? "注册成功" : message);
		return reply;
	}

	// ---- notices ----

	/** A notice is seen by members of its organisation: all if public, else author and authuids. */
	private static boolean visible(Store store, Store.Notice n, String caller) {
		Store.User c = store.user(caller);
		if (c == null || !n.orgId.equals(c.orgId)) {
			return false;
		}
		return n.isPublic || n.usrId.equals(caller)
				|| (n.authuids != null && Arrays.asList(n.authuids.split(",")).contains(caller));
	}

	/** NoticeContentDTO of a notice with its comments and praises (oldest first). */
	private static JsonObject notice(Store.Notice n) {
		JsonObject o = new JsonObject();
		o.addProperty("id", n.id);
		o.addProperty("usrId", n.usrId);
		o.addProperty("noticeContent", n.noticeContent);
		o.addProperty("isPublic", n.isPublic);
		o.addProperty("noticeTime", date(n.time));
		o.addProperty("authuids", n.authuids);
		o.addProperty("photoUrl", n.photoUrl);
		o.addProperty("smphoto_url", n.smphoto_url);
		o.add("cusWebUrlDto", n.cusWebUrlDto == null ? JsonNull.INSTANCE : n.cusWebUrlDto);
		JsonArray comments = new JsonArray();
		for (Store.Comment c : n.comments) {
			JsonObject co = new JsonObject();
			co.addProperty("id", c.id);
			co.addProperty("noticeId", n.id);
			co.addProperty("cometUsrId", c.userId);
			co.addProperty("cometContent", c.content);
			co.addProperty("cometTime", date(c.time));
			co.addProperty("replyuid", c.replyuid);
			co.addProperty("sendState", true);
			comments.add(co);
		}
		o.add("noticeComment", comments);
		JsonArray praises = new JsonArray();
		for (Store.Praise p : n.praises) {
			JsonObject po = new JsonObject();
			po.addProperty("id", p.id);
			po.addProperty("noticeId", n.id);
			po.addProperty("support_UId", p.userId);
			po.addProperty("issupport", 0);
			po.addProperty("supportTime", p.time);
			po.addProperty("isSuccess", 0);
			praises.add(po);
		}
		o.add("noticeSupport", praises);
		o.addProperty("invalid", n.deleted);
		return o;
	}

	/** NoticePublishResDTO {code, date, message}. */
	private static JsonObject result(int code, long date, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("date", date);
		o.addProperty("message", message);
		return o;
	}

	/**
	 * Tells the users (except the actor, and only those who may see the notice) through the message
	 * center that the notice was published, commented or praised (type addnotice / com / sup).
	 */
	private static void pushShare(Store store, Store.Notice n, String type, String actor, long time, String... to) {
		List<String> users = new ArrayList<String>();
		for (String uid : to) {
			if (uid != null && !uid.equals(actor) && !users.contains(uid) && visible(store, n, uid)) {
				users.add(uid);
			}
		}
		MessageCenterServer.pushShare(users, type, actor, time, n.id);
	}

	/** cusNoticeDto → stored under the client's id with the server time; a resend answers the first time. */
	private static JsonObject publishNotice(Store store, JsonObject dto, String caller) {
		String author = WebServer.str(dto, "usrId", caller);
		Store.User u = store.user(author);
		if (dto == null || u == null || u.orgId == null || u.orgId.isEmpty()) {
			return result(1, 0, "用户不存在");
		}
		String id = WebServer.str(dto, "id") != null ? WebServer.str(dto, "id") : Store.guid();
		Store.Notice old = store.notices.get(id);
		if (old != null) {
			return result(0, old.time, "");
		}
		Store.Notice n = new Store.Notice();
		n.id = id;
		n.usrId = u.userId;
		n.orgId = u.orgId;
		n.noticeContent = WebServer.str(dto, "noticeContent");
		n.isPublic = WebServer.bool(dto, "isPublic");
		n.authuids = WebServer.str(dto, "authuids");
		n.photoUrl = WebServer.str(dto, "photoUrl");
		n.smphoto_url = WebServer.str(dto, "smphoto_url");
		n.cusWebUrlDto = WebServer.obj(dto, "cusWebUrlDto");
		n.time = store.now();
		n.modified = n.time;
		store.notices.put(id, n);
		pushShare(store, n, "addnotice", n.usrId, n.time, store.users.keySet().toArray(new String[0]));
		return result(0, n.time, "");
	}

	/**
	 * NoticeListReqDTO → notices the caller may see, newest first, at most pageCount. "New"
	 * lists: changed after time (deleted ones come with invalid true). Other lists: sent before
	 * time (time 0 = now). "By user" lists keep the notices of userId only.
	 */
	private static JsonArray noticeList(Store store, JsonObject req, String caller, boolean newer, boolean byUser) {
		long time = time(req.get("time"));
		int count = req.has("pageCount") ? req.get("pageCount").getAsInt() : 0;
		String author = byUser ? WebServer.str(req, "userId") : null;
		List<Store.Notice> list = new ArrayList<Store.Notice>();
		for (Store.Notice n : store.notices.values()) {
			if (!visible(store, n, caller) || (author != null && !author.equals(n.usrId))) {
				continue;
			}
			if (newer ? n.modified > time && !(n.deleted && time <= 0)
					: !n.deleted && (time <= 0 || n.time < time)) {
				list.add(n);
			}
		}
		list.sort(Comparator.comparingLong((Store.Notice n) -> n.time).reversed());
		JsonArray reply = new JsonArray();
		for (Store.Notice n : list) {
			if (count > 0 && reply.size() >= count) {
				break;
			}
			reply.add(notice(n));
		}
		return reply;
	}

	/** {noticeid, usrid}: the author deletes the notice (kept as invalid for "new" lists). */
	private static JsonObject deleteNotice(Store store, JsonObject req, String caller) {
		Store.Notice n = store.notices.get(String.valueOf(WebServer.str(req, "noticeid")));
		String user = WebServer.str(req, "usrid", caller);
		if (n == null || n.deleted) {
			return result(0, 0, "Delete");
		}
		if (!n.usrId.equals(user)) {
			return result(1, 0, "只能删除自己的分享");
		}
		n.deleted = true;
		n.modified = store.now();
		return result(0, n.modified, "");
	}

	/** cusCommentDto → comment stored with the server time; a deleted notice answers code 1 "Delete". */
	private static JsonObject addComment(Store store, JsonObject dto, String caller) {
		Store.Notice n = store.notices.get(String.valueOf(WebServer.str(dto, "noticeId")));
		if (n == null || n.deleted) {
			return result(1, 0, "Delete");
		}
		String id = WebServer.str(dto, "id") != null ? WebServer.str(dto, "id") : Store.guid();
		for (Store.Comment c : n.comments) {
			if (c.id.equals(id)) {
				return result(0, c.time, "");
			}
		}
		Store.Comment c = new Store.Comment();
		c.id = id;
		c.userId = WebServer.str(dto, "cometUsrId", caller);
		c.content = WebServer.str(dto, "cometContent");
		c.replyuid = WebServer.str(dto, "replyuid");
		c.time = store.now();
		n.comments.add(c);
		n.modified = c.time;
		pushShare(store, n, "com", c.userId, c.time, n.usrId, c.replyuid);
		return result(0, c.time, "");
	}

	/** {cometid, noticeid, usrid}: the comment's or the notice's author removes the comment. */
	private static JsonObject deleteComment(Store store, JsonObject req, String caller) {
		Store.Notice n = store.notices.get(String.valueOf(WebServer.str(req, "noticeid")));
		String id = WebServer.str(req, "cometid");
		String user = WebServer.str(req, "usrid", caller);
		if (n == null) {
			return result(1, 0, "Delete");
		}
		for (Store.Comment c : n.comments) {
			if (c.id.equals(id)) {
				if (!c.userId.equals(user) && !n.usrId.equals(user)) {
					return result(1, 0, "只能删除自己的评论");
				}
				n.comments.remove(c);
				n.modified = store.now();
				return result(0, n.modified, "");
			}
		}
		return result(0, 0, "");
	}

	/** {noticeId, support_UId}: toggles the user's praise; date = praise time, or 0 when taken back. */
	private static JsonObject praise(Store store, JsonObject req, String caller) {
		Store.Notice n = store.notices.get(String.valueOf(WebServer.str(req, "noticeId")));
		if (n == null || n.deleted) {
			return result(1, 0, "Delete");
		}
		String user = WebServer.str(req, "support_UId", caller);
		n.modified = store.now();
		for (Store.Praise p : n.praises) {
			if (p.userId.equals(user)) {
				n.praises.remove(p);
				return result(0, 0, "");
			}
		}
		Store.Praise p = new Store.Praise();
		p.id = Store.guid();
		p.userId = user;
		p.time = n.modified;
		n.praises.add(p);
		pushShare(store, n, "sup", user, p.time, n.usrId);
		return result(0, p.time, "");
	}

	/** A Date on the wire: ISO 8601 in UTC with ms, which Gson's default Date adapter reads. */
	private static String date(long ms) {
		return ISO.format(Instant.ofEpochMilli(ms));
	}

	/** A request time: ms as number or digits, or a Date as Gson writes it; 0 when absent. */
	private static long time(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return 0;
		}
		String s = e.getAsString();
		if (s.matches("-?\\d+")) {
			return Long.parseLong(s);
		}
		Date d = new Gson().fromJson(e, Date.class);
		return d == null ? 0 : d.getTime();
	}

	// ---- CreateApp page ----

	/** GET CreateApp: a page on creating an app for an organisation, with the organisations kept. */
	private static void createApp(WebServer.Call call) throws IOException {
		StringBuilder html = new StringBuilder(
				"<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>创建应用</title></head><body>"
						+ "<h1>创建应用</h1><p>为您的组织创建专属的企业沟通应用。已开通的组织：</p><ul>");
		Store store = Store.get();
		synchronized (store) {
			for (Store.Org o : store.orgs) {
				int members = 0;
				for (Store.User u : store.users.values()) {
					if (o.orgId.equals(u.orgId) && u.isEnable) {
						members++;
					}
				}
				html.append("<li>").append(o.name).append("（").append(members).append(" 人）</li>");
			}
		}
		html.append("</ul></body></html>");
		call.send(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
	}
}
