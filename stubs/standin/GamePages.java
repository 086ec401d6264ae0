package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the maker's game, store and advertisement web pages: small HTML pages built from
 * {@link GameState} for the viewer named by the ApplicationContext header (or a userId parameter;
 * the orders page, for the user parameter).
 * Their buttons call the app's JavaScript bridges (joinNitice, GoldMess, goldShow, lotteryShare,
 * gotoContact, LoadApp, GoldPay, Alipay, CashPay, userLogin) and the JSON services.
 */
final class GamePages {

	private GamePages() {
	}

	/** The page at a lower-case path, or null. */
	static String page(GameState s, String base, String path, WebServer.Call call) {
		String viewer = call.callerId();
		if (viewer == null) {
			viewer = call.query("userId");
		}
		switch (path) {
		case "lottinfo/list":
			return lotteryList(s, call.query("appId"), viewer, call);
		case "lottinfo/details":
			return lotteryDetails(s, base, s.lotteries.get(call.query("lotteryId")), viewer, call);
		case "lottinfo/personinfo":
			return personInfo(s.lotteries.get(call.query("lotteryId")));
		case "guaguale/index":
			return scratch(s, viewer);
		case "store/commodity":
			return store(s, call.query("appId"), call.query("commodityIds"));
		case "adpage/show":
			return ad(s, base, call.query("adId"));
		case "catechism":
			return catechism(s.lotteries.get(call.query("lotteryId")));
		case "mobile/myorderlist":
			return myOrders(s, call.query("user"));
		default:
			return null;
		}
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** A JS string literal inside an HTML attribute. */
	private static String js(String text) {
		return "'" + esc(text == null ? "" : text.replace("\\", "\\\\").replace("'", "\\'")) + "'";
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title>"
				+ "<meta name=\"viewport\" content=\"width=device-width\"></head><body>"
				+ "<script>function post(p,b){return fetch('/'+p,{method:'POST',headers:{'Content-Type':"
				+ "'application/json'},body:JSON.stringify(b)}).then(function(r){return r.json();});}</script>"
				+ body + "</body></html>";
	}

	/** The query of the page's own link, kept for the links it makes. */
	private static String keep(WebServer.Call call) {
		return "sessionId=" + esc(call.query("sessionId")) + "&amp;deviceId=" + esc(call.query("deviceId"))
				+ "&amp;appId=" + esc(call.query("appId"));
	}

	private static String lotteryList(GameState s, String appId, String viewer, WebServer.Call call) {
		StringBuilder b = new StringBuilder("<h3>好运来抽奖</h3><ul>");
		for (GameState.Lottery l : s.lotteries.values()) {
			if (!l.appId.equals(appId)) {
				continue;
			}
			String state = l.winnerId != null ? "已开奖" : l.players.contains(viewer) ? "已参加" : "进行中";
			b.append("<li><a href=\"/LottInfo/Details?").append(keep(call))
					.append("&amp;IsError=false&amp;ErrorCount=0&amp;lotteryId=").append(esc(l.id)).append("\">")
					.append(esc(l.name)).append("</a> ").append(l.players.size()).append('/').append(l.maxPlayers)
					.append("人 ").append(state).append("</li>");
		}
		return html("好运来抽奖", b.append("</ul>").toString());
	}

	private static String lotteryDetails(GameState s, String base, GameState.Lottery l, String viewer, WebServer.Call call) {
		if (l == null) {
			return html("抽奖详情", "<p>没有这期抽奖</p>");
		}
		GameState.Shop shop = s.shops.get(l.shopAppId);
		StringBuilder b = new StringBuilder("<h3>").append(esc(l.name)).append("</h3><img src=\"/GameFiles/image?lotteryId=")
				.append(esc(l.id)).append("\"><p>奖品：").append(esc(l.prize)).append("，参加需 ").append(l.cost)
				.append(" 金币，").append(l.players.size()).append('/').append(l.maxPlayers).append(" 人</p>");
		if ("success".equals(call.query("buyStatus"))) {
			b.append("<p>支付成功</p>");
		} else if (call.query("buyStatus") != null) {
			b.append("<p>支付未完成</p>");
		}
		if (l.winnerId == null && !l.players.contains(viewer)) {
			b.append("<button id=\"join\" onclick=\"post('Pelmedor.AMP.Game.BP.LotteryBP.svc/JoinLottery',{lotteryId:")
					.append(js(l.id)).append(",playerId:userLogin.getUserId()}).then(function(r){if(r.isSuccess)")
					.append("{joinNitice.notifyJoin(").append(js(l.id))
					.append(");location.reload();}else alert(r.message);})\">参加抽奖</button>");
		} else if (l.winnerId == null) {
			b.append("<p>已参加，等待开奖</p>");
		} else if (l.winnerId.equals(viewer)) {
			GameState.Order o = s.orders.get(l.orderId);
			String pay = "{\"appId\":\"" + o.appId + "\",\"lotteryId\":\"" + l.id + "\",\"orderId\":\"" + o.orderId
					+ "\",\"subject\":\"" + o.subject + "\",\"body\":\"" + o.subject + "\",\"price\":\"" + o.price + "\"}";
			b.append("<p>恭喜中奖！领取奖品需支付 ").append(esc(o.price)).append(" 元（订单 ").append(esc(o.orderId))
					.append("，").append("paid".equals(o.status) ? "已支付" : "未支付").append("）</p>")
					.append("<a href=\"/LottInfo/PersonInfo?").append(keep(call)).append("&amp;lotteryId=")
					.append(esc(l.id)).append("&amp;ErrorCount=").append(o.contact == null ? 0 : 1)
					.append("\">填写收货信息</a><br>")
					.append("<button onclick=\"GoldPay.goldPay(").append(js(pay)).append(")\">金币支付</button>")
					.append("<button onclick=\"Alipay.storeAlipay(").append(js(pay)).append(")\">支付宝支付</button>")
					.append("<button onclick=\"CashPay.cashPay(").append(js(o.orderId)).append(',')
					.append(js(o.appId)).append(")\">货到付款</button>");
		} else {
			b.append("<p>已开奖，您没有中奖</p>");
		}
		b.append("<p><button onclick=\"lotteryShare.share(").append(js(l.name)).append(',')
				.append(js(base + "GameFiles/image?lotteryId=" + l.id)).append(")\">分享</button>");
		if (shop != null) {
			b.append("<button onclick=\"gotoContact.startContact(").append(js(shop.ownerId)).append(',')
					.append(js(shop.ownerName)).append(")\">联系商家</button>")
					.append("<button onclick=\"LoadApp.loadApp(").append(js(shop.appId)).append(")\">下载")
					.append(esc(shop.name)).append("</button>");
		}
		return html("抽奖详情", b.append("</p>").toString());
	}

	private static String personInfo(GameState.Lottery l) {
		if (l == null) {
			return html("收货信息", "<p>没有这期抽奖</p>");
		}
		return html("收货信息", "<h3>收货信息</h3><input id=\"n\" placeholder=\"姓名\"><input id=\"p\" placeholder=\"电话\">"
				+ "<input id=\"a\" placeholder=\"地址\"><button onclick=\"post('Pelmedor.AMP.Game.BP.LotteryBP.svc/"
				+ "SavePersonInfo',{lotteryId:" + js(l.id) + ",playerId:userLogin.getUserId(),name:n.value,"
				+ "phone:p.value,address:a.value}).then(function(r){alert(r.isSuccess?'已保存':r.message);})\">提交</button>");
	}

	private static String scratch(GameState s, String viewer) {
		boolean done = viewer != null && GameState.today().equals(s.account(viewer).lastScratchDay);
		return html("刮刮乐", "<h3>刮刮乐</h3><p>每天刮一次，可得 " + GameState.SCRATCH_GOLD + " 金币</p>"
				+ (done ? "<p>今天已经刮过了，明天再来</p>"
						: "<button onclick=\"post('Pelmedor.AMP.Game.BP.GuaGualeBP.svc/Scratch',{playerId:"
								+ "userLogin.getUserId()}).then(function(r){if(r.isSuccess)goldShow.showGoldWithCount("
								+ "''+r.gold);else alert(r.message);})\">刮一刮</button>"));
	}

	private static String store(GameState s, String appId, String commodityIds) {
		GameState.Shop shop = s.shops.get(appId);
		if (shop == null) {
			return html("店铺", "<p>没有这家店铺</p>");
		}
		StringBuilder b = new StringBuilder("<h3>").append(esc(shop.name)).append("</h3><ul>");
		for (String id : (commodityIds == null ? "" : commodityIds).split(",")) {
			GameState.Commodity c = s.commodities.get(id);
			if (c == null || !c.appId.equals(appId)) {
				continue;
			}
			String order = "post('Pelmedor.BTP.SV.StoreSV.svc/CreateOrder',{commodityId:" + js(c.id)
					+ ",userId:userLogin.getUserId()}).then(function(o){if(o.orderId)";
			b.append("<li>").append(esc(c.name)).append(" ￥").append(esc(c.price))
					.append(" <button onclick=\"").append(order).append("GoldPay.goldPay(JSON.stringify(o));})\">金币支付</button>")
					.append("<button onclick=\"").append(order).append("Alipay.storeAlipay(JSON.stringify(o));})\">支付宝</button>")
					.append("<button onclick=\"").append(order).append("CashPay.cashPay(o.orderId);})\">货到付款</button></li>");
		}
		return html(shop.name, b.append("</ul><button onclick=\"LoadApp.loadApp(").append(js(shop.appId))
				.append(")\">下载店铺应用</button>").toString());
	}

	private static String ad(GameState s, String base, String adId) {
		for (GameState.Ad ad : s.ads) {
			if (ad.adId.equals(adId)) {
				return html(ad.name, "<h3>" + esc(ad.name) + "</h3>" + (ad.answerPath == null ? ""
						: "<a href=\"" + esc(base + ad.answerPath) + "\">答题参加抽奖</a>"));
			}
		}
		return html("推广", "<p>没有这条广告</p>");
	}

	private static String catechism(GameState.Lottery l) {
		if (l == null) {
			return html("答题", "<p>没有这期抽奖</p>");
		}
		return html("答题", "<h3>答题抽奖：" + esc(l.prize) + "</h3><p>晶华小店的保温杯保温多久？</p>"
				+ "<button onclick=\"alert('再想想')\">2小时</button><button onclick=\"post('Pelmedor.AMP.Game.BP."
				+ "LotteryBP.svc/JoinLottery',{lotteryId:" + js(l.id) + ",playerId:userLogin.getUserId()}).then("
				+ "function(r){if(r.isSuccess)joinNitice.notifyJoin(" + js(l.id) + ");alert(r.isSuccess?'答对了，已参加抽奖'"
				+ ":r.message);})\">12小时</button>");
	}

	/** A user's orders (lottery prizes, commodities, recharges), newest first, with their paid state. */
	private static String myOrders(GameState s, String userId) {
		StringBuilder b = new StringBuilder();
		for (GameState.Order o : s.orders.values()) {
			if (o.userId != null && o.userId.equals(userId)) {
				b.insert(0, "<li>" + esc(o.subject) + " ￥" + esc(o.price) + " " + ("paid".equals(o.status) ? "已支付" : "未支付")
						+ "</li>");
			}
		}
		return html("我的订单", "<h3>我的订单</h3>" + (b.length() == 0 ? "<p>还没有订单</p>" : "<ul>" + b + "</ul>"));
	}

	/** A small one-colour PNG picture for a lottery (its colour follows the id). */
	static byte[] png(String seed) throws IOException {
		int w = 120, h = 80, c = seed == null ? 0 : seed.hashCode();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(200 + (c & 0x3f));
				raw.write(150 + ((c >> 8) & 0x3f));
				raw.write(60 + ((c >> 16) & 0x3f));
			}
		}
		ByteArrayOutputStream z = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		byte[] ihdr = { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 };
		chunk(out, "IHDR", ihdr);
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.write(new byte[] { (byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8),
				(byte) data.length });
		out.write(type.getBytes("US-ASCII"));
		out.write(data);
		long v = crc.getValue();
		out.write(new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v });
	}
}
