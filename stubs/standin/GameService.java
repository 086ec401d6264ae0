package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the maker's game server (lotteries, scratch cards, earn methods), gold-account
 * server, store server (BTP: shops, orders, app downloads, app versions and share content) and
 * advertisement server, all on the one stand-in HTTP server (GameAddress, GoldAddress and
 * Advertisement name it as 127.0.0.1, BTPAddress as localhost). JSON services take a POST body;
 * pages are GET. Every answer is computed from {@link GameState} and the apps of {@link Store}.
 * Billing keeps everything unpaid: no merchant Alipay keys are kept, gold pay and order
 * notifications answer "not done".
 */
public final class GameService {

	private static final String[] PATHS = { "/lottInfo", "/LottInfo", "/lottinfo", "/GuaGuale", "/Store", "/AdPage",
			"/catechism", "/GameFiles", "/PaymentNotify", "/Mobile", "/Pelmedor.AMP.Game.BP.LotteryBP.svc",
			"/Pelmedor.AMP.Game.BP.LotteryInfoBP.svc", "/Pelmedor.AMP.Game.BP.EarnBP.svc",
			"/Pelmedor.AMP.Game.BP.GuaGualeBP.svc", "/Pelmedor.AMP.FSP.SV.GoldAccountSV.svc",
			"/Pelmedor.BTP.SV.StoreSV.svc", "/Pelmedor.BTP.SV.OrderSV.svc", "/Pelmedor.BTP.SV.AppSV.svc",
			"/Pelmedor.AMP.ADM.SV.AdvertiseSV.svc" };

	/** Base URL of the server ("http://127.0.0.1:port/"), used in links and ad URLs. */
	private static String base;
	/** The same server as BTPAddress names it ("http://localhost:port/"): store pages. */
	private static String storeBase;

	private GameService() {
	}

	/** Adds the game, gold, store and ad contexts to the stand-in HTTP server. */
	public static void register(HttpServer server) {
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		storeBase = "http://localhost:" + server.getAddress().getPort() + "/";
		for (String path : PATHS) {
			WebServer.route(server, path, GameService::handle);
		}
	}

	private static void handle(WebServer.Call call) throws IOException {
		String path = call.exchange.getRequestURI().getPath().substring(1).toLowerCase(Locale.ROOT);
		GameState s = GameState.get();
		synchronized (s) {
			if (path.startsWith("gamefiles/")) {
				file(call, path);
			} else if (path.startsWith("paymentnotify/")) {
				// Payment servers would confirm payments here; none has happened.
				call.text(200, "fail");
			} else if ("get".equalsIgnoreCase(call.exchange.getRequestMethod())) {
				String html = GamePages.page(s, base, path, call);
				if (html == null) {
					call.text(404, "no such page");
				} else {
					call.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				}
			} else {
				JsonElement reply = service(s, path.substring(path.indexOf('/') + 1), call.json(), call);
				if (reply == null) {
					call.text(404, "no such service");
				} else {
					call.json(reply);
				}
			}
		}
	}

	/** The user a request is about: the body's member if given, else the signed-in caller. */
	private static String user(JsonObject req, String name, WebServer.Call call) {
		String id = WebServer.str(req, name);
		return id == null || id.isEmpty() ? call.callerId() : id;
	}

	private static JsonObject result(String error) {
		JsonObject o = new JsonObject();
		o.addProperty("isSuccess", error == null);
		o.addProperty("message", error == null ? "" : error);
		return o;
	}

	private static JsonObject data(Object data) {
		JsonObject o = new JsonObject();
		o.add("data", data == null ? JsonNull.INSTANCE : WebServer.GSON.toJsonTree(data));
		return o;
	}

	private static JsonObject code(int code) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		return o;
	}

	/** A JSON service by its method name (lower case); null when unknown. */
	private static JsonElement service(GameState s, String method, JsonObject req, WebServer.Call call) {
		switch (method) {
		case "getfirsttimeforlotterybyid": {
			String player = user(req, "playerId", call);
			for (GameState.Lottery l : s.lotteries.values()) {
				if (player != null && l.appId.equals(WebServer.str(req, "appId")) && l.winnerId == null
						&& !l.players.contains(player) && l.offered.add(player)) {
					Map<String, String> t = new LinkedHashMap<String, String>();
					t.put("m_Item1", l.id);
					t.put("m_Item2", l.name);
					t.put("m_Item3", base + "GameFiles/image?lotteryId=" + l.id);
					t.put("m_Item4", String.valueOf(l.cost));
					t.put("m_Item5", String.valueOf(l.maxPlayers));
					t.put("m_Item6", GameState.EARN_LOTTERY);
					return data(t);
				}
			}
			return data(null);
		}
		case "joinlottery": {
			GameState.Lottery l = s.lotteries.get(WebServer.str(req, "lotteryId"));
			String player = user(req, "playerId", call);
			JsonObject o = result(l == null ? "没有这期抽奖" : player == null ? "请先登录" : s.join(l, player));
			o.addProperty("gold", player == null ? 0 : s.account(player).gold);
			return o;
		}
		case "savepersoninfo": {
			GameState.Lottery l = s.lotteries.get(WebServer.str(req, "lotteryId"));
			String player = user(req, "playerId", call);
			if (l == null || l.winnerId == null || !l.winnerId.equals(player)) {
				return result("您没有中奖");
			}
			s.orders.get(l.orderId).contact = WebServer.str(req, "name") + " " + WebServer.str(req, "phone") + " "
					+ WebServer.str(req, "address");
			return result(null);
		}
		case "getlotterypicandnamebylid": {
			GameState.Lottery l = s.lotteries.get(WebServer.str(req, "lotteryId"));
			if (l == null || l.winnerId != null) {
				return data(null);
			}
			Map<String, String> t = new LinkedHashMap<String, String>();
			t.put("m_Item1", l.id);
			t.put("m_Item2", l.name);
			t.put("m_Item3", base + "GameFiles/image?lotteryId=" + l.id);
			t.put("m_Item4", GameState.EARN_LOTTERY);
			return data(t);
		}
		case "updatewinplayerbuyed": {
			GameState.Lottery l = s.lotteries.get(WebServer.str(req, "lotteryId"));
			String player = user(req, "userId", call);
			boolean bought = l != null && l.orderId != null && l.winnerId.equals(player)
					&& "paid".equals(s.orders.get(l.orderId).status);
			return result(bought ? null : "订单未支付");
		}
		case "getearnmethods":
			return data(s.earnMethods);
		case "scratch": {
			String player = user(req, "playerId", call);
			if (player == null) {
				return result("请先登录");
			}
			GameState.Account a = s.account(player);
			String today = GameState.today();
			JsonObject o = result(today.equals(a.lastScratchDay) ? "今天已经刮过了，明天再来" : null);
			if (!today.equals(a.lastScratchDay)) {
				a.lastScratchDay = today;
				a.usedEarns.add(GameState.EARN_SCRATCH);
				s.change(a, GameState.SCRATCH_GOLD, "刮刮乐");
			}
			o.addProperty("gold", o.get("isSuccess").getAsBoolean() ? GameState.SCRATCH_GOLD : 0);
			return o;
		}
		case "getnouserearnnew": {
			String player = call.callerId();
			List<String> codes = new ArrayList<String>();
			for (GameState.EarnMethod m : s.earnMethods) {
				if (player != null && !s.account(player).usedEarns.contains(m.code)) {
					codes.add(m.code);
				}
			}
			return data(codes);
		}
		case "getgoldaccount": {
			String player = user(req, "userId", call);
			if (player == null || player.isEmpty()) {
				return data(null);
			}
			Map<String, Long> account = new LinkedHashMap<String, Long>();
			account.put("gold", s.account(player).gold);
			return data(account);
		}
		case "getgoldrecords": {
			String player = user(req, "userId", call);
			List<GameState.Record> page = new ArrayList<GameState.Record>();
			if (player != null && !player.isEmpty()) {
				String lastId = WebServer.str(req, "lastId");
				boolean after = lastId == null;
				for (GameState.Record r : s.account(player).records) {
					if (after && page.size() < 20) {
						page.add(r);
					}
					after |= r.id.equals(lastId);
				}
			}
			return data(page);
		}
		case "transfergold":
			return result(transfer(s, call.callerId(), WebServer.str(req, "toAccount"), WebServer.str(req, "amount")));
		case "haspassword": {
			// 0 = has a pay password, 1 = has none
			String player = user(req, "userId", call);
			return code(player == null || s.account(player).payPassword == null ? 1 : 0);
		}
		case "setpaypassword": {
			String player = user(req, "userId", call);
			String password = WebServer.str(req, "password");
			if (player == null || player.isEmpty() || password == null || password.isEmpty()) {
				return result("请先登录");
			}
			s.account(player).payPassword = password;
			return result(null);
		}
		case "goldpay": {
			String player = call.callerId();
			String password = player == null ? null : s.account(player).payPassword;
			return result(password == null ? "未设置支付密码，支付未完成"
					: !password.equals(WebServer.str(req, "password")) ? "支付密码错误" : "金币支付未开通，支付未完成");
		}
		case "recharge": {
			GameState.Order o = s.order(null, "金币充值", WebServer.str(req, "amount"), call.callerId());
			JsonObject r = new JsonObject();
			r.addProperty("orderId", o.orderId);
			r.addProperty("orderInfo", "partner=\"\"&out_trade_no=\"" + o.orderId + "\"&subject=\"" + o.subject
					+ "\"&total_fee=\"" + o.price + "\"&notify_url=\"" + base + "PaymentNotify/Alipay\"");
			return r;
		}
		case "getstoreownerinfo": {
			GameState.Shop shop = s.shops.get(WebServer.str(req, "appId"));
			JsonObject o = new JsonObject();
			if (shop != null) {
				o.addProperty("name", shop.ownerName);
				o.addProperty("ownerId", shop.ownerId);
			}
			return o;
		}
		case "getalipayinfo":
			// No merchant Alipay keys are kept: Alipay payments cannot start.
			return new JsonObject();
		case "createorder": {
			GameState.Commodity c = s.commodities.get(WebServer.str(req, "commodityId"));
			String player = user(req, "userId", call);
			if (c == null || player == null || player.isEmpty()) {
				return new JsonObject();
			}
			GameState.Order o = s.order(c.appId, c.name, c.price, player);
			JsonObject r = new JsonObject();
			r.addProperty("orderId", o.orderId);
			r.addProperty("appId", o.appId);
			r.addProperty("subject", o.subject);
			r.addProperty("body", o.subject);
			r.addProperty("price", o.price);
			return r;
		}
		case "notifyorderstatus":
			// 1 = done, 2 = failed: the order stays unpaid.
			return code(2);
		case "getappdownloadinfo": {
			GameState.Shop shop = s.shops.get(WebServer.str(req, "appId"));
			Store.App app = app(WebServer.str(req, "appId"));
			JsonObject o = new JsonObject();
			if (shop != null) {
				o.addProperty("name", shop.name);
				o.addProperty("url", base + "GameFiles/apk/" + shop.appId + ".apk");
			} else if (app != null) {
				o.addProperty("name", app.name);
				o.addProperty("version", app.version);
				o.addProperty("url", base + app.apk);
			}
			return o;
		}
		case "getsharecontent": {
			Store.App app = app(WebServer.str(req, "appId"));
			JsonObject o = new JsonObject();
			if (app != null) {
				o.addProperty("shareTopic", app.shareTopic);
				o.addProperty("shareContent", app.shareContent);
				o.addProperty("shareGotoUrl", base + app.apk);
				o.addProperty("shareMessSrc", app.name);
			}
			return o;
		}
		case "getadvertises": {
			JsonArray list = new JsonArray();
			for (GameState.Ad ad : s.ads) {
				GameState.Lottery l = ad.bizId == null ? null : s.lotteries.get(ad.bizId);
				if (ad.bizId == null || (l != null && l.winnerId == null)) {
					JsonObject o = new JsonObject();
					o.addProperty("adId", ad.adId);
					o.addProperty("name", ad.name);
					o.addProperty("url", (ad.path.startsWith("Store/") ? storeBase : base) + ad.path);
					o.addProperty("bizId", ad.bizId);
					o.addProperty("answerUrl", ad.answerPath == null ? null : base + ad.answerPath);
					list.add(o);
				}
			}
			return list;
		}
		default:
			return null;
		}
	}

	/** A seeded app of the web-service stand-in, or null. */
	private static Store.App app(String appId) {
		Store store = Store.get();
		synchronized (store) {
			return appId == null ? null : store.apps.get(appId);
		}
	}

	private static String transfer(GameState s, String from, String toAccount, String amount) {
		if (from == null) {
			return "请先登录";
		}
		long num;
		try {
			num = Long.parseLong(amount);
		} catch (NumberFormatException e) {
			return "请输入转账金币数";
		}
		Store store = Store.get();
		Store.User to;
		synchronized (store) {
			to = store.userByAccount(toAccount);
		}
		GameState.Account a = s.account(from);
		if (to == null) {
			return "对方账号不存在";
		} else if (to.userId.equals(from)) {
			return "不能转给自己";
		} else if (num <= 0 || a.gold < num) {
			return "金币不足";
		}
		s.change(a, -num, "转给" + to.name);
		s.change(s.account(to.userId), num, "收到转账");
		return null;
	}

	private static void file(WebServer.Call call, String path) throws IOException {
		if (path.startsWith("gamefiles/apk/")) {
			// The shop's app package; its content is a stand-in.
			call.send(200, "application/vnd.android.package-archive",
					("stand-in package of " + path.substring(14)).getBytes(StandardCharsets.UTF_8));
		} else {
			call.send(200, "image/png", GamePages.png(call.query("lotteryId")));
		}
	}
}
