package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the data the maker's game, gold-account, store (BTP) and advertisement servers keep:
 * gold accounts with their ledgers, earn methods, lotteries with their players and winners, shops,
 * orders and ads. Starts from the small seed in {@link #seed}; every answer is computed from this
 * state. Callers lock the instance while they read or change it.
 */
final class GameState {

	/** Gold a user gets the first time the gold service sees him. */
	static final long NEW_USER_GOLD = 100;
	/** Gold of the first scratch card of a day. */
	static final long SCRATCH_GOLD = 10;
	static final String EARN_LOTTERY = "LotteryInfo";
	static final String EARN_SCRATCH = "GuaGuale";

	static class Record {
		String id;
		String time;
		long amount;
		String remark;
	}

	static class Account {
		long gold;
		/** Newest first. */
		final List<Record> records = new ArrayList<Record>();
		final Set<String> usedEarns = new HashSet<String>();
		String lastScratchDay;
		/** Null until the user sets one. */
		String payPassword;
	}

	static class EarnMethod {
		String code;
		String name;
		String describe;
		String url;

		EarnMethod(String code, String name, String describe, String url) {
			this.code = code;
			this.name = name;
			this.describe = describe;
			this.url = url;
		}
	}

	static class Shop {
		String appId;
		String name;
		String ownerId;
		String ownerName;

		Shop(String appId, String name, String ownerId, String ownerName) {
			this.appId = appId;
			this.name = name;
			this.ownerId = ownerId;
			this.ownerName = ownerName;
		}
	}

	static class Commodity {
		String id;
		String appId;
		String name;
		String price;

		Commodity(String id, String appId, String name, String price) {
			this.id = id;
			this.appId = appId;
			this.name = name;
			this.price = price;
		}
	}

	static class Lottery {
		String id;
		/** The app whose users play it. */
		String appId;
		/** The shop that gives the prize. */
		String shopAppId;
		String name;
		String prize;
		/** Gold to join. */
		long cost;
		int maxPlayers;
		/** What the winner pays for the prize. */
		String price;
		final List<String> players = new ArrayList<String>();
		/** Players the lottery was offered to in a pop-up. */
		final Set<String> offered = new HashSet<String>();
		String winnerId;
		String orderId;
	}

	static class Order {
		String orderId;
		/** The buyer. */
		String userId;
		String appId;
		String subject;
		String price;
		/** "unpaid" until a payment service says otherwise (none does). */
		String status = "unpaid";
		String contact;
	}

	static class Ad {
		String adId;
		String name;
		/** Path under the server's base. */
		String path;
		String bizId;
		String answerPath;

		Ad(String adId, String name, String path, String bizId, String answerPath) {
			this.adId = adId;
			this.name = name;
			this.path = path;
			this.bizId = bizId;
			this.answerPath = answerPath;
		}
	}

	private static GameState instance;

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final List<EarnMethod> earnMethods = new ArrayList<EarnMethod>();
	final Map<String, Shop> shops = new LinkedHashMap<String, Shop>();
	final Map<String, Commodity> commodities = new LinkedHashMap<String, Commodity>();
	final Map<String, Lottery> lotteries = new LinkedHashMap<String, Lottery>();
	final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	final List<Ad> ads = new ArrayList<Ad>();
	private int nextId = 1;

	static synchronized GameState get() {
		if (instance == null) {
			instance = new GameState();
			instance.seed();
		}
		return instance;
	}

	private void seed() {
		earnMethods.add(new EarnMethod(EARN_LOTTERY, "好运来抽奖", "花金币参加抽奖，赢取大奖", "lottInfo/list"));
		earnMethods.add(new EarnMethod(EARN_SCRATCH, "刮刮乐", "每天刮一次，赢金币", "GuaGuale/Index"));
		shops.put("store-1", new Shop("store-1", "晶华小店", "owner-store-1", "晶华小店店主"));
		commodities.put("c-1", new Commodity("c-1", "store-1", "保温杯", "39.00"));
		commodities.put("c-2", new Commodity("c-2", "store-1", "蓝牙耳机", "129.00"));
		lottery("lottery-1", "好运来抽奖：蓝牙耳机", "蓝牙耳机", 10, 3);
		lottery("lottery-2", "答题抽奖：保温杯", "保温杯", 0, 3);
		lottery("lottery-3", "好运来抽奖：保温杯", "保温杯", 5, 2);
		ads.add(new Ad("ad-1", "晶华小店：保温杯特惠", "Store/Commodity?appId=store-1&commodityIds=c-1", null, null));
		ads.add(new Ad("ad-2", "答题赢保温杯", "AdPage/Show?adId=ad-2", "lottery-2",
				"catechism?adId=ad-2&lotteryId=lottery-2"));
	}

	/** A seed lottery of the app ccp-app whose prize store-1 gives for 1.00. */
	private void lottery(String id, String name, String prize, long cost, int maxPlayers) {
		Lottery l = new Lottery();
		l.id = id;
		l.appId = "ccp-app";
		l.shopAppId = "store-1";
		l.name = name;
		l.prize = prize;
		l.cost = cost;
		l.maxPlayers = maxPlayers;
		l.price = "1.00";
		lotteries.put(l.id, l);
	}

	String newId(String prefix) {
		return prefix + "-" + (nextId++);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The user's gold account; a new one starts with NEW_USER_GOLD. */
	Account account(String userId) {
		Account a = accounts.get(userId);
		if (a == null) {
			a = new Account();
			accounts.put(userId, a);
			change(a, NEW_USER_GOLD, "新用户奖励");
		}
		return a;
	}

	void change(Account a, long amount, String remark) {
		Record r = new Record();
		r.id = newId("r");
		r.time = now();
		r.amount = amount;
		r.remark = remark;
		a.gold += amount;
		a.records.add(0, r);
	}

	/** Joins a lottery, paying its cost; draws the winner when the lottery is full. Null = done. */
	String join(Lottery l, String userId) {
		if (l.winnerId != null) {
			return "本期抽奖已开奖";
		}
		if (l.players.contains(userId)) {
			return "您已参加本期抽奖";
		}
		Account a = account(userId);
		if (a.gold < l.cost) {
			return "金币不足";
		}
		if (l.cost > 0) {
			change(a, -l.cost, "参加抽奖：" + l.name);
		}
		a.usedEarns.add(EARN_LOTTERY);
		l.players.add(userId);
		if (l.players.size() >= l.maxPlayers) {
			draw(l);
		}
		return null;
	}

	private void draw(Lottery l) {
		l.winnerId = l.players.get(Math.abs((l.id + l.players).hashCode()) % l.players.size());
		l.orderId = order(l.shopAppId, l.prize, l.price, l.winnerId).orderId;
	}

	/** A new unpaid order of a shop's commodity or lottery prize. */
	Order order(String appId, String subject, String price, String userId) {
		Order o = new Order();
		o.orderId = newId("order");
		o.userId = userId;
		o.appId = appId;
		o.subject = subject;
		o.price = price;
		orders.put(o.orderId, o);
		return o;
	}
}
