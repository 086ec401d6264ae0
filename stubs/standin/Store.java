package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Stand-in for the data the maker's servers keep: the apps (latest version, package, share content),
 * organisations, departments, users with their passwords, notices with comments and praises. Seeded from seed.json (class path resource
 * standin/seed.json, else the file named by System property standin.seed, else
 * stubs/standin/seed.json). Callers lock the instance while they read or change it.
 */
final class Store {

	/** Employee id of a user who belongs to no organisation. */
	static final String NO_EMPLOYEE = "00000000-0000-0000-0000-000000000000";

	static class App {
		String appId;
		String name;
		String version;
		/** Path of the latest package under the server's base. */
		String apk;
		String shareTopic;
		String shareContent;
	}

	static class Org {
		String orgId;
		String name;
		String IweAccount;
	}

	static class Dept {
		String deptId;
		String deptName;
		String parentId;
		String orgId;
		int sort;
	}

	static class User {
		String account;
		String password;
		String userId;
		String employeeId;
		String name;
		String orgId;
		String deptId;
		String positionId;
		String positionName;
		String gender;
		String signature;
		String telPhone;
		String companyPhone;
		String email;
		String headerIcon = "";
		int sort;
		boolean isEnable = true;
		boolean hasAddEmployee;
		int companyPhoneVisibility;
		int telPhoneVisibility;
		/** Last change of the profile, Store clock. */
		transient long updated;
	}

	static class Notice {
		String id;
		String usrId;
		String orgId;
		String noticeContent;
		boolean isPublic;
		String authuids;
		String photoUrl;
		String smphoto_url;
		JsonObject cusWebUrlDto;
		long time;
		/** Last change (new, commented, praised, deleted), Store clock. */
		long modified;
		boolean deleted;
		final List<Comment> comments = new ArrayList<Comment>();
		final List<Praise> praises = new ArrayList<Praise>();
	}

	static class Comment {
		String id;
		String userId;
		String content;
		String replyuid;
		long time;
	}

	static class Praise {
		String id;
		String userId;
		long time;
	}

	private static class Seed {
		List<App> apps;
		List<Org> orgs;
		List<Dept> depts;
		List<User> users;
	}

	private static Store instance;

	final Map<String, App> apps = new LinkedHashMap<String, App>();
	final List<Org> orgs = new ArrayList<Org>();
	final Map<String, Dept> depts = new LinkedHashMap<String, Dept>();
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Notice> notices = new LinkedHashMap<String, Notice>();
	/** Last change of the department tree, Store clock. */
	long deptsUpdated;
	private long lastTime;

	static synchronized Store get() {
		if (instance == null) {
			instance = new Store();
			instance.load();
		}
		return instance;
	}

	private void load() {
		Seed seed;
		try (InputStream in = openSeed()) {
			seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException("seed.json not readable", e);
		}
		long t = now();
		for (App a : seed.apps) {
			apps.put(a.appId, a);
		}
		orgs.addAll(seed.orgs);
		for (Dept d : seed.depts) {
			depts.put(d.deptId, d);
		}
		for (User u : seed.users) {
			u.updated = t;
			users.put(u.userId, u);
		}
		deptsUpdated = t;
	}

	private static InputStream openSeed() throws IOException {
		InputStream in = Store.class.getResourceAsStream("seed.json");
		if (in != null) {
			return in;
		}
		return Files.newInputStream(Paths.get(System.getProperty("standin.seed", "stubs/standin/seed.json")));
	}

	/** Server time in ms; strictly increasing so that "changed after" cursors never miss a change. */
	synchronized long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	static String guid() {
		return UUID.randomUUID().toString();
	}

	User user(String userId) {
		return userId == null ? null : users.get(userId);
	}

	User userByAccount(String account) {
		for (User u : users.values()) {
			if (u.account.equals(account)) {
				return u;
			}
		}
		return null;
	}

	User userByEmployee(String employeeId) {
		for (User u : users.values()) {
			if (u.employeeId.equals(employeeId) && !NO_EMPLOYEE.equals(employeeId)) {
				return u;
			}
		}
		return null;
	}

	Org org(String orgId) {
		for (Org o : orgs) {
			if (o.orgId.equals(orgId)) {
				return o;
			}
		}
		return null;
	}

	Org orgByIweAccount(String iweAccount) {
		for (Org o : orgs) {
			if (o.IweAccount.equals(iweAccount)) {
				return o;
			}
		}
		return null;
	}

	/** The top department of an organisation (parentId "0"), or null. */
	Dept rootDept(String orgId) {
		for (Dept d : depts.values()) {
			if (d.orgId.equals(orgId) && "0".equals(d.parentId)) {
				return d;
			}
		}
		return null;
	}

	/**
	 * Adds a user with the given account and password; with an organisation the user becomes an
	 * employee in its top department.
	 */
	User addUser(String account, String password, Org org) {
		User u = new User();
		u.account = account;
		u.password = password;
		u.userId = guid();
		u.name = account;
		u.telPhone = account;
		u.gender = "";
		u.signature = "";
		u.companyPhone = "";
		u.email = "";
		u.positionId = "";
		u.positionName = "";
		if (org != null) {
			Dept root = rootDept(org.orgId);
			u.employeeId = guid();
			u.orgId = org.orgId;
			u.deptId = root == null ? "" : root.deptId;
		} else {
			u.employeeId = NO_EMPLOYEE;
			u.orgId = "";
			u.deptId = "";
		}
		u.sort = users.size() + 1;
		u.updated = now();
		users.put(u.userId, u);
		return u;
	}
}
