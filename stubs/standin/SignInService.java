package standin;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the maker's sign-in and sign-up services: LoginService.svc/Login checks account and
 * password against the users the Store keeps, LoginService.svc/ChangePassword changes the signed-in
 * caller's password; RegisterService.svc gives a picture-captcha code, "sends" an SMS code (printed
 * on stdout), registers a new user into the organisation whose IweAccount the client names and
 * resets a forgotten password with an SMS code.
 */
final class SignInService {

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	/** Captcha id (cookie) → code shown in the picture. */
	private static final Map<String, String> captchas = new HashMap<String, String>();
	/** Phone → SMS code last sent to it. */
	private static final Map<String, String> smsCodes = new HashMap<String, String>();

	private SignInService() {
	}

	static void register(HttpServer server) {
		WebServer.route(server, "/LoginService.svc/", call -> {
			if ("ChangePassword".equals(call.method())) {
				changePassword(call);
			} else {
				login(call);
			}
		});
		WebServer.route(server, "/RegisterService.svc/", SignInService::registerService);
	}

	/** Login {account, password} → ReturnInfo. */
	private static void login(WebServer.Call call) throws IOException {
		JsonObject req = call.json();
		String account = WebServer.str(req, "account");
		String password = WebServer.str(req, "password");
		JsonObject reply = new JsonObject();
		Store store = Store.get();
		synchronized (store) {
			Store.User user = account == null ? null : store.userByAccount(account);
			if (user == null) {
				reply.addProperty("isSuccess", false);
				reply.addProperty("message", "用户帐号不存在");
			} else if (!user.password.equals(password)) {
				reply.addProperty("isSuccess", false);
				reply.addProperty("message", "用户名或密码错误");
			} else {
				JsonObject context = new JsonObject();
				context.addProperty("userId", user.userId);
				context.addProperty("account", user.account);
				context.addProperty("employeeId", user.employeeId);
				context.addProperty("sessionId", Store.guid());
				reply.addProperty("isSuccess", true);
				reply.addProperty("message", "");
				reply.add("contextDTO", context);
			}
		}
		call.json(reply);
	}

	/** ChangePassword {oldPassword, newPassword} from the signed-in caller → {isSuccess, message}. */
	private static void changePassword(WebServer.Call call) throws IOException {
		JsonObject req = call.json();
		String newPassword = WebServer.str(req, "newPassword");
		String message;
		Store store = Store.get();
		synchronized (store) {
			Store.User user = store.user(call.callerId());
			if (user == null) {
				message = "请先登录";
			} else if (!user.password.equals(WebServer.str(req, "oldPassword"))) {
				message = "原密码错误";
			} else if (newPassword == null || newPassword.isEmpty()) {
				message = "新密码不能为空";
			} else {
				user.password = newPassword;
				message = null;
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("isSuccess", message == null);
		reply.addProperty("message", message == null ? "修改成功" : message);
		call.json(reply);
	}

	private static void registerService(WebServer.Call call) throws IOException {
		switch (call.method()) {
		case "Captcha":
			captcha(call);
			break;
		case "GetAuthCode":
			authCode(call);
			break;
		case "Register":
			registerUser(call);
			break;
		case "ResetPassword":
			resetPassword(call);
			break;
		default:
			call.text(404, "no such method");
		}
	}

	/** GET Captcha → the code as text, with cookie captcha=<id>. */
	private static void captcha(WebServer.Call call) throws IOException {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			code.append(CAPTCHA_CHARS.charAt(RANDOM.nextInt(CAPTCHA_CHARS.length())));
		}
		String id = Store.guid();
		synchronized (captchas) {
			captchas.put(id, code.toString());
		}
		call.exchange.getResponseHeaders().add("Set-Cookie", "captcha=" + id + "; Path=/");
		call.text(200, code.toString());
	}

	/**
	 * GetAuthCode {genAuthCodeType, newAccount, picAuthCode, iweCode} with the captcha cookie →
	 * {status}: "captcha" wrong picture code, "500" no phone, "400" already registered, "201" no
	 * organisation with that IweAccount, "200" code sent (printed). genAuthCodeType 1 asks a code
	 * to reset the password of a registered account: "201" when there is no such account.
	 */
	private static void authCode(WebServer.Call call) throws IOException {
		JsonObject req = call.json();
		String phone = WebServer.str(req, "newAccount");
		String picCode = WebServer.str(req, "picAuthCode");
		String captchaId = call.cookie("captcha");
		String expected;
		synchronized (captchas) {
			expected = captchaId == null ? null : captchas.get(captchaId);
		}
		String status;
		if (expected == null || picCode == null || !expected.equalsIgnoreCase(picCode.trim())) {
			status = "captcha";
		} else if (phone == null || phone.trim().isEmpty()) {
			status = "500";
		} else {
			Store store = Store.get();
			synchronized (store) {
				Store.User existing = store.userByAccount(phone);
				if (WebServer.num(req, "genAuthCodeType") == 1) {
					status = existing == null ? "201" : sendSmsCode(phone);
				} else if (existing != null) {
					status = "400";
				} else if (store.orgByIweAccount(String.valueOf(WebServer.str(req, "iweCode"))) == null) {
					status = "201";
				} else {
					status = sendSmsCode(phone);
				}
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("status", status);
		call.json(reply);
	}

	/** Keeps a new SMS code for the phone and "sends" it (prints it); the status "200". */
	private static String sendSmsCode(String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		synchronized (smsCodes) {
			smsCodes.put(phone, code);
		}
		System.out.println("[standin] SMS code for " + phone + ": " + code);
		return "200";
	}

	/** ResetPassword {account, authCode, password} → {isSuccess, message}. */
	private static void resetPassword(WebServer.Call call) throws IOException {
		JsonObject req = call.json();
		String account = WebServer.str(req, "account");
		String password = WebServer.str(req, "password");
		String expected;
		synchronized (smsCodes) {
			expected = account == null ? null : smsCodes.get(account);
		}
		String message;
		Store store = Store.get();
		synchronized (store) {
			Store.User user = account == null ? null : store.userByAccount(account);
			if (expected == null || !expected.equals(WebServer.str(req, "authCode"))) {
				message = "验证码错误";
			} else if (user == null) {
				message = "用户帐号不存在";
			} else if (password == null || password.isEmpty()) {
				message = "新密码不能为空";
			} else {
				user.password = password;
				synchronized (smsCodes) {
					smsCodes.remove(account);
				}
				message = null;
			}
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("isSuccess", message == null);
		reply.addProperty("message", message == null ? "密码已重置" : message);
		call.json(reply);
	}

	/** Register {account, authCode, password, iWeCode} → {isSuccess, message}. */
	private static void registerUser(WebServer.Call call) throws IOException {
		JsonObject req = call.json();
		String account = WebServer.str(req, "account");
		String authCode = WebServer.str(req, "authCode");
		String password = WebServer.str(req, "password");
		String expected;
		synchronized (smsCodes) {
			expected = account == null ? null : smsCodes.get(account);
		}
		JsonObject reply = new JsonObject();
		Store store = Store.get();
		synchronized (store) {
			Store.Org org = store.orgByIweAccount(String.valueOf(WebServer.str(req, "iWeCode")));
			String message;
			if (expected == null || !expected.equals(authCode)) {
				message = "验证码错误";
			} else if (store.userByAccount(account) != null) {
				message = "该帐号已注册";
			} else {
				store.addUser(account, password == null ? "" : password, org);
				synchronized (smsCodes) {
					smsCodes.remove(account);
				}
				message = null;
			}
			reply.addProperty("isSuccess", message == null);
			reply.addProperty("message", message == null ? "注册成功" : message);
		}
		call.json(reply);
	}
}
