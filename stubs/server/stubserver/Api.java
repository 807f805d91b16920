/*
 * Stands in for the app's backend: every endpoint the app calls, with real state kept in memory
 * (users, tasks, replies, reviews, money and trades, bank cards, addresses, reply templates),
 * computed from the requests. Catalogue data (task types, ads) comes from catalogue.json beside
 * it, placeholder images from img/. Answers carry `code` (200 = success) and the keys the app's
 * callers read, under `result` or at the top level as each caller reads them.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Every request enters through the synchronized call, which hands the action name and parameters
 * to dispatch; any exception there comes back as code 500, and an unknown action as null. load
 * must run first, since every type lookup reads the catalogue it sets. All records draw their ids
 * from one shared counter and refer to each other by those ids. A task moves from status 1 to 5 as
 * the publisher hires, the taker agrees, the publisher accepts and then reviews. Each change to a
 * balance writes a Trade entry beside it.
 */
final class Api {

	static final String HOST = "http://service.example/";
	static final String[] PROGRESS = {"发布任务", "选定雇佣", "开始工作", "完成验收", "评价"};
	static final int PAGE = 10;

	static class User { int id, isAuth; String phone, password, nick = "", gender = "", email = "", wechat = "",
			icon = "", profile = "", authName = "", idCard = "", bankCard = ""; double balance, foregift;
			Set<Integer> expertise = new LinkedHashSet<>(); }
	static class Task { int id, userId, typeId, addrId, status = 1, refundStatus, isComment, acceptUser;
			String code, title, content, created, started = "", ended = "", voice = "", province = "", city = "",
			area = "", address = "", mobile = ""; double price, prePrice, goodsPrice, managed; }
	static class Reply { int id, taskId, userId, isSelected, isRefund, isInitiative; String content, time;
			double price, paid; }
	static class Review { int taskId, from, to, points; String content, time; }
	static class Trade { int id, userId, taskId, type; String taskCode = "", title = "", use, orderId, payName, time,
			icon; double money; }
	static class Card { int id, userId, verify; boolean deleted; String no, holder, bank, phone, reason = ""; }
	static class Addr { int id, userId; boolean def; String receiver, province, city, area, address, mobile; }
	static class Tpl { int id, userId; String text; }

	static Path dir;
	static JSONArray types, ads;
	static int nextId = 1;
	static final Map<Integer, User> users = new LinkedHashMap<>();
	static final Map<Integer, Task> tasks = new LinkedHashMap<>();
	static final Map<Integer, Reply> replies = new LinkedHashMap<>();
	static final List<Review> reviews = new ArrayList<>();
	static final Map<Integer, Trade> trades = new LinkedHashMap<>();
	static final Map<Integer, Card> cards = new LinkedHashMap<>();
	static final Map<Integer, Addr> addrs = new LinkedHashMap<>();
	static final Map<Integer, Tpl> tpls = new LinkedHashMap<>();
	static final List<String> feedback = new ArrayList<>();
	static final Map<String, byte[]> files = new HashMap<>();

	static void load(Path d) throws Exception {
		dir = d;
		JSONObject c = new JSONObject(Files.readString(d.resolve("catalogue.json")));
		types = c.getJSONArray("types");
		ads = c.getJSONArray("ads");
	}

	static synchronized byte[] file(String name) throws Exception {
		if (files.containsKey(name)) return files.get(name);
		Path f = dir.resolve("img").resolve(name).normalize();
		return f.startsWith(dir.resolve("img")) && Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
	}

	// ---- small helpers ----

	static JSONObject res(int code) throws Exception { return new JSONObject().put("code", code); }
	static JSONObject ok(Object result) throws Exception { return res(200).put("result", result); }
	static JSONObject fail(int code, String info) throws Exception { return res(code).put("info", info); }
	static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }
	static double amount(String s) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }
	static double round(double v) { return Math.round(v * 100) / 100.0; }
	static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }
	static String img(String name) { return HOST + "img/" + name; }

	static JSONObject type(int id) {
		for (int i = 0; i < types.length(); i++)
			if (types.optJSONObject(i).optInt("id") == id) return types.optJSONObject(i);
		return null;
	}

	static JSONArray typeList(Predicate<JSONObject> keep) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = 0; i < types.length(); i++) {
			JSONObject t = new JSONObject(types.getJSONObject(i).toString());
			t.put("icon", img(t.getString("icon")));
			if (keep.test(t)) a.put(t);
		}
		return a;
	}

	static String typeName(int id) { JSONObject t = type(id); return t == null ? "" : t.optString("type_name"); }
	static String typeIcon(int id) { JSONObject t = type(id); return img(t == null ? "wallet.png" : t.optString("icon")); }

	/** A type matches a wanted type when it is that type or one of its children. */
	static boolean typeMatches(int have, int want) {
		JSONObject t = type(have);
		return have == want || (t != null && t.optInt("pid") == want);
	}

	static <T> JSONArray page(List<T> list, String pageNum, Conv<T> conv) throws Exception {
		int n = Math.max(1, num(pageNum));
		JSONArray a = new JSONArray();
		for (int i = (n - 1) * PAGE; i < Math.min(list.size(), n * PAGE); i++) a.put(conv.to(list.get(i)));
		return a;
	}

	interface Conv<T> { JSONObject to(T t) throws Exception; }

	static User user(String id) { return users.get(num(id)); }
	static Task task(String id) { return tasks.get(num(id)); }
	static User byPhone(String phone) {
		for (User u : users.values()) if (u.phone.equals(phone)) return u;
		return null;
	}
	static String icon(User u) { return u == null || u.icon.isEmpty() ? img("user.png") : u.icon; }
	static String name(User u) { return u == null ? "" : u.nick.isEmpty() ? u.phone : u.nick; }
	static Addr defAddr(int userId) {
		for (Addr a : addrs.values()) if (a.userId == userId && a.def) return a;
		return null;
	}
	static String full(Addr a) { return a == null ? "" : a.province + a.city + a.area + a.address; }
	static String city(String c) { return c.endsWith("市") ? c.substring(0, c.length() - 1) : c; }

	static Reply replyOf(int taskId, int userId) {
		for (Reply r : replies.values()) if (r.taskId == taskId && r.userId == userId) return r;
		return null;
	}
	static List<Reply> repliesOf(int taskId) {
		return replies.values().stream().filter(r -> r.taskId == taskId).collect(Collectors.toList());
	}
	/** The reply the publisher sees on a task: the taker's, else the furthest-along one. */
	static Reply chosen(Task t) {
		if (t.acceptUser != 0) return replyOf(t.id, t.acceptUser);
		return repliesOf(t.id).stream().max(Comparator.comparingInt(r -> r.isSelected)).orElse(null);
	}
	static Review reviewOf(int taskId) {
		for (Review r : reviews) if (r.taskId == taskId) return r;
		return null;
	}
	static int eval(Review r) { return r == null ? 0 : r.points >= 8 ? 3 : r.points >= 5 ? 2 : 1; }

	static Trade trade(int userId, Task t, int type, double money, String use, String payName, String orderId) {
		Trade tr = new Trade();
		tr.id = nextId++;
		tr.userId = userId;
		tr.type = type;
		tr.money = round(money);
		tr.use = use;
		tr.payName = payName;
		tr.orderId = orderId == null || orderId.isEmpty() ? "T" + System.currentTimeMillis() + tr.id : orderId;
		tr.time = now();
		if (t != null) { tr.taskId = t.id; tr.taskCode = t.code; tr.title = t.title; }
		tr.icon = typeIcon(t == null ? 0 : t.typeId);
		trades.put(tr.id, tr);
		return tr;
	}

	static void credit(int userId, double money) { User u = users.get(userId); if (u != null) u.balance = round(u.balance + money); }

	// ---- derived user figures ----

	static int volume(User u) { return (int) tasks.values().stream().filter(t -> t.acceptUser == u.id && t.status >= 4).count(); }
	static List<Review> reviewsTo(User u) { return reviews.stream().filter(r -> r.to == u.id).collect(Collectors.toList()); }
	static int goodRate(User u) {
		List<Review> rs = reviewsTo(u);
		return rs.isEmpty() ? 0 : (int) Math.round(100.0 * rs.stream().filter(r -> eval(r) == 3).count() / rs.size());
	}
	static String honour(User u) { int v = volume(u); return v >= 20 ? "金牌达人" : v >= 5 ? "时间达人" : "新人"; }

	static JSONObject person(User u) throws Exception {
		Addr a = defAddr(u.id);
		return new JSONObject().put("user_id", String.valueOf(u.id)).put("id", String.valueOf(u.id))
				.put("real_name", u.nick).put("user_name", u.phone).put("icon", icon(u))
				.put("title", honour(u)).put("honour_name", honour(u)).put("brief_introduction", u.profile)
				.put("profile", u.profile).put("volume", String.valueOf(volume(u))).put("goodrate", String.valueOf(goodRate(u)))
				.put("address", full(a)).put("province", a == null ? "" : a.province)
				.put("city", a == null ? "" : a.city).put("area", a == null ? "" : a.area);
	}

	static List<User> byVolume(Predicate<User> keep) {
		return users.values().stream().filter(keep)
				.sorted(Comparator.comparingInt((User u) -> -volume(u)).thenComparingInt(u -> -goodRate(u)))
				.collect(Collectors.toList());
	}

	// ---- task and reply answers: one superset of the keys every caller reads ----

	static JSONObject taskJson(Task t, int viewer) throws Exception {
		User owner = users.get(t.userId);
		Reply r = viewer == t.userId ? chosen(t) : replyOf(t.id, viewer);
		List<Reply> rs = repliesOf(t.id);
		JSONObject type = type(t.typeId);
		return new JSONObject().put("id", String.valueOf(t.id)).put("task_id", String.valueOf(t.id))
				.put("task_code", t.code).put("task_title", t.title).put("task_content", t.content)
				.put("type_id", String.valueOf(t.typeId)).put("type_name", typeName(t.typeId))
				.put("pre_price", t.prePrice).put("price", t.price).put("managed_price", t.managed)
				.put("goods_price", t.goodsPrice).put("create_time", t.created).put("start_time", t.started)
				.put("end_time", t.ended).put("task_status", t.status).put("task_level", 1)
				.put("current_progress", Math.min(t.status, PROGRESS.length))
				.put("create_user_id", String.valueOf(t.userId)).put("real_name", name(owner)).put("icon", icon(owner))
				.put("task_type_icon", typeIcon(t.typeId)).put("type_img", typeIcon(t.typeId))
				.put("province", t.province).put("city", t.city).put("area", t.area).put("address", t.address)
				.put("mobile", t.mobile).put("is_ensure", type == null ? 0 : type.getInt("is_ensure"))
				.put("refund_status", t.refundStatus).put("voice_file", t.voice)
				.put("accept_user_id", t.acceptUser == 0 ? "" : String.valueOf(t.acceptUser))
				.put("receiver_id", t.acceptUser == 0 ? "" : String.valueOf(t.acceptUser))
				.put("replynum", String.valueOf(rs.size())).put("reply_count", rs.size())
				.put("is_new", t.status == 1 && rs.stream().anyMatch(x -> x.isSelected == 0) ? 1 : 0)
				.put("isComment", t.isComment).put("eval", eval(reviewOf(t.id)))
				.put("is_selected", r == null ? 0 : r.isSelected).put("reply_id", r == null ? "" : String.valueOf(r.id))
				.put("reply_price", r == null ? 0 : r.price).put("paid_price", r == null ? 0 : r.paid)
				.put("is_refund", r == null ? 0 : r.isRefund);
	}

	static JSONObject replyJson(Reply r) throws Exception {
		User u = users.get(r.userId);
		Task t = tasks.get(r.taskId);
		return person(u).put("id", String.valueOf(u.id)).put("mobile", u.phone)
				.put("task_id", String.valueOf(r.taskId)).put("reply_id", String.valueOf(r.id))
				.put("current_progress", String.valueOf(Math.min(t.status, PROGRESS.length)))
				.put("task_status", t.status).put("reply_price", r.price).put("reply_time", r.time)
				.put("content", r.content).put("is_selected", r.isSelected).put("paid_price", r.paid)
				.put("is_initiative", r.isInitiative).put("is_refund", r.isRefund);
	}

	static JSONObject tradeJson(Trade tr) {
		try {
			return new JSONObject().put("trade_id", String.valueOf(tr.id)).put("task_id", String.valueOf(tr.taskId))
					.put("task_code", tr.taskCode).put("task_title", tr.title).put("trade_time", tr.time)
					.put("pay_money", String.valueOf(tr.money)).put("trade_type", tr.type).put("trade_use", tr.use)
					.put("order_id", tr.orderId).put("icon", tr.icon).put("pay_status", 2).put("pay_name", tr.payName);
		} catch (Exception e) { throw new IllegalStateException(e); }
	}

	static Task byCode(String code) {
		for (Task t : tasks.values()) if (t.code.equals(code)) return t;
		return null;
	}

	/** The taker of a task pays back what was left with the platform when the task ends. */
	static void returnDeposit(Reply r, Task t) {
		if (r != null && r.paid > 0 && r.isRefund == 0) {
			r.isRefund = 1;
			credit(r.userId, r.paid);
			trade(r.userId, t, 1, r.paid, "保证金退还", "余额", null);
		}
	}

	// ---- the endpoints ----

	static synchronized Object call(String action, Map<String, String> q) throws Exception {
		try {
			return dispatch(action, new Params(q));
		} catch (Exception e) {
			e.printStackTrace();
			return fail(500, "服务器出错: " + e);
		}
	}

	static final class Params {
		final Map<String, String> m;
		Params(Map<String, String> m) { this.m = m; }
		String s(String k) { String v = m.get(k); return v == null ? "" : v.trim(); }
		boolean has(String k) { return m.containsKey(k); }
	}

	static Object dispatch(String action, Params p) throws Exception {
		User u;
		Task t;
		Reply r;
		switch (action) {
		// ---- accounts ----
		case "User/isRegistedOfPhone":
			return p.s("mobile").isEmpty() ? res(400) : res(byPhone(p.s("mobile")) != null ? 250 : 200);
		case "User/regist": {
			String phone = p.s("phone");
			if (phone.isEmpty() || p.s("password").isEmpty()) return res(400);
			if (!phone.matches("1\\d{10}")) return res(410);
			if (byPhone(phone) != null) return res(250);
			u = new User();
			u.id = nextId++;
			u.phone = phone;
			u.password = p.s("password");
			users.put(u.id, u);
			return ok(new JSONObject().put("userId", String.valueOf(u.id)));
		}
		case "User/login":
			if (p.s("account").isEmpty() || p.s("password").isEmpty()) return res(400);
			u = byPhone(p.s("account"));
			if (u == null) return res(420);
			if (!u.password.equals(p.s("password"))) return res(450);
			return res(200).put("userId", String.valueOf(u.id)).put("rongToken", "rong-" + u.id)
					.put("realName", u.nick).put("iconURL", icon(u));
		case "User/resetPassword":
			u = byPhone(p.s("mobile"));
			if (u == null) return res(420);
			if (p.s("newPassword").isEmpty()) return res(400);
			u.password = p.s("newPassword");
			return res(200);
		case "User/updatePassword":
			u = user(p.s("userId"));
			if (u == null) return res(420);
			if (p.s("newPassword").isEmpty()) return res(400);
			u.password = p.s("newPassword");
			return res(200);
		case "User/feedBack":
			if (p.s("content").isEmpty()) return res(400);
			feedback.add(p.s("userId") + ": " + p.s("content"));
			return res(200);
		// ---- profile ----
		case "User/index":
			u = user(p.s("userId"));
			if (u == null) return res(404);
			return ok(new JSONObject().put("id", String.valueOf(u.id)).put("user_name", u.phone).put("real_name", u.nick)
					.put("icon", icon(u)).put("is_auth", u.isAuth).put("balance", u.balance).put("gender", u.gender)
					.put("address", full(defAddr(u.id))).put("mobile", u.phone).put("email", u.email)
					.put("we_chart_id", u.wechat).put("foregift", u.foregift)).put("is_open_realname", StubServer.realNameOpen ? 1 : 0);
		case "User/updatePersonalhBalance":
			u = user(p.s("userId"));
			return u == null ? res(404) : res(200).put("balance", String.valueOf(u.balance));
		case "User/editorUserInfo":
			u = user(p.s("userId"));
			if (u == null) return res(404);
			if (p.has("gender")) {
				if (!p.s("gender").matches("男|女")) return res(410);
				u.gender = p.s("gender");
			}
			if (p.has("real_name")) u.nick = p.s("real_name");
			if (p.has("mobile")) {
				if (!p.s("mobile").matches("1\\d{10}")) return res(410);
				User other = byPhone(p.s("mobile"));
				if (other != null && other != u) return res(250);
				u.phone = p.s("mobile");
			}
			if (p.has("email")) {
				if (!p.s("email").matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) return res(401);
				u.email = p.s("email");
			}
			if (p.has("we_chart_id")) {
				if (!p.s("we_chart_id").matches("[A-Za-z][\\w-]{5,19}")) return res(403);
				u.wechat = p.s("we_chart_id");
			}
			return res(200);
		case "User/uploadImage": {
			u = user(p.s("userId"));
			if (u == null || p.s("icon").isEmpty()) return res(400);
			String f = "u" + u.id + "_" + nextId++ + ".png";
			files.put(f, Base64.getMimeDecoder().decode(p.s("icon")));
			u.icon = img(f);
			return ok(new JSONObject().put("icon", u.icon));
		}
		case "User/applyRealNameAuth":
			u = user(p.s("user_id"));
			if (u == null || p.s("real_name").isEmpty() || p.s("id_card").isEmpty()) return fail(400, "参数为空");
			if (!p.s("real_name").matches("[\\u4e00-\\u9fa5·]{2,}")) return fail(442, "姓名必须为中文");
			if (!p.s("id_card").matches("\\d{17}[\\dXx]|\\d{15}")) return fail(441, "身份证号码格式错误");
			u.authName = p.s("real_name");
			u.idCard = p.s("id_card");
			u.bankCard = p.s("bank_card");
			u.isAuth = 1;
			return res(200);
		case "User/personHomePageEditProfile":
			u = user(p.s("userId"));
			if (u == null) return res(404);
			u.profile = p.s("profile");
			return res(200);
		case "User/personalHomePageAndroid": {
			u = user(p.s("userId"));
			if (u == null) return res(404);
			List<Review> rs = reviewsTo(u);
			int sum = rs.stream().mapToInt(x -> x.points).sum();
			JSONObject info = person(u).put("phone", u.phone).put("goodRate", String.valueOf(goodRate(u)))
					.put("avgPoints", rs.isEmpty() ? "0" : String.format("%.1f", sum / 2.0 / rs.size())).put("points", sum);
			return ok(new JSONObject().put("personalInfo", info));
		}
		case "User/personalHomePage":
			u = user(p.s("userId"));
			return u == null ? "<html><body>没有此用户</body></html>"
					: "<html><meta charset='utf-8'><body><h2>" + name(u) + "的主页</h2><p>" + honour(u) + " · 成交" + volume(u)
					+ "笔 · 好评" + goodRate(u) + "%</p><p>" + u.profile + "</p></body></html>";
		case "User/getCommentList": {
			u = user(p.s("userId"));
			JSONArray a = new JSONArray();
			if (u != null) for (Review rv : reviewsTo(u)) {
				User from = users.get(rv.from);
				a.put(new JSONObject().put("icon", icon(from)).put("content", rv.content).put("comment_people", name(from))
						.put("comment_time", rv.time).put("points", String.valueOf(rv.points)).put("task_id", String.valueOf(rv.taskId)));
			}
			return ok(a);
		}
		case "User/getUserAreasOfExpertise": {
			u = user(p.s("userId"));
			if (u == null) return ok(new JSONArray());
			boolean remain = p.s("isRemain").equals("yes");
			Set<Integer> mine = u.expertise;
			return ok(typeList(x -> remain ? x.optInt("pid") != 0 && !mine.contains(x.optInt("id")) : mine.contains(x.optInt("id"))));
		}
		case "User/editUserAreasOfExpertiseMulti":
			u = user(p.s("userId"));
			if (u == null) return res(404);
			u.expertise.clear();
			if (!p.s("typeId").equals("empty"))
				for (String id : p.s("typeId").split(",")) if (type(num(id)) != null) u.expertise.add(num(id));
			return res(200);
		// ---- reply templates ----
		case "User/getUserTextTemplateList": {
			JSONArray a = new JSONArray();
			for (Tpl x : tpls.values())
				if (x.userId == num(p.s("userId")))
					a.put(new JSONObject().put("id", String.valueOf(x.id)).put("text_template", x.text));
			return ok(a);
		}
		case "User/addUserTextTemplate": {
			if (user(p.s("userId")) == null || p.s("textTemplate").isEmpty()) return res(400);
			Tpl x = new Tpl();
			x.id = nextId++;
			x.userId = num(p.s("userId"));
			x.text = p.s("textTemplate");
			tpls.put(x.id, x);
			return ok(new JSONObject().put("id", String.valueOf(x.id)));
		}
		case "User/editUserTextTemplate": {
			Tpl x = tpls.get(num(p.s("id")));
			if (x == null) return res(404);
			if (p.s("textTemplate").isEmpty()) return res(400);
			x.text = p.s("textTemplate");
			return res(200);
		}
		case "User/deleteUserTextTemplate":
			return res(tpls.remove(num(p.s("id"))) == null ? 404 : 200);
		// ---- addresses ----
		case "User/addressList": {
			JSONArray a = new JSONArray();
			for (Addr x : addrs.values())
				if (x.userId == num(p.s("userId")))
					a.put(new JSONObject().put("id", String.valueOf(x.id)).put("user_id", String.valueOf(x.userId))
							.put("receiver", x.receiver).put("province", x.province).put("city", x.city).put("area", x.area)
							.put("address", x.address).put("mobile", x.mobile).put("isdefault", x.def ? 1 : 0));
			return ok(a);
		}
		case "User/addAddress":
		case "User/editAddress": {
			boolean add = action.equals("User/addAddress");
			Addr x = add ? new Addr() : addrs.get(num(p.s("addrId")));
			if (x == null || (add && user(p.s("user_id")) == null)) return res(404);
			if (p.s("receiver").isEmpty() || p.s("address").isEmpty() || p.s("mobile").isEmpty()) return res(400);
			x.receiver = p.s("receiver");
			x.province = p.s("province");
			x.city = p.s("city");
			x.area = p.s("area");
			x.address = p.s("address");
			x.mobile = p.s("mobile");
			if (add) {
				x.id = nextId++;
				x.userId = num(p.s("user_id"));
				x.def = defAddr(x.userId) == null;
				addrs.put(x.id, x);
			}
			return ok(new JSONObject().put("addrId", String.valueOf(x.id)));
		}
		case "User/deleteAddress": {
			Addr x = addrs.remove(num(p.has("addrId") ? p.s("addrId") : p.s("id")));
			if (x == null) return res(404);
			if (x.def) addrs.values().stream().filter(y -> y.userId == x.userId).findFirst().ifPresent(y -> y.def = true);
			return res(200);
		}
		case "User/selectDefaultAddress": {
			Addr x = addrs.get(num(p.has("addrId") ? p.s("addrId") : p.s("id")));
			if (x == null) return res(404);
			for (Addr y : addrs.values()) if (y.userId == x.userId) y.def = y == x;
			return res(200);
		}
		case "Task/getDefaultAddress": {
			Addr x = defAddr(num(p.s("userId")));
			return ok(new JSONObject().put("addrId", x == null ? "" : String.valueOf(x.id)).put("address", full(x)));
		}
		// ---- catalogue and people ----
		case "Home/getAdList": {
			JSONArray a = new JSONArray();
			for (int i = 0; i < ads.length(); i++) {
				JSONObject ad = ads.getJSONObject(i);
				if (ad.getString("tag").equals(p.s("tag")))
					a.put(new JSONObject().put("id", ad.getString("id")).put("title", ad.getString("title"))
							.put("img_src", img(ad.getString("img"))).put("url", ad.getString("url")).put("tag", ad.getString("tag")));
			}
			return ok(a);
		}
		case "Home/taskTypeList":
			return ok(p.s("pid").equals("small") ? typeList(x -> x.optInt("pid") != 0) : typeList(x -> !x.optString("tag").isEmpty()));
		case "Task/getBigTaskType":
			return ok(typeList(x -> x.optInt("pid") == 0));
		case "Task/getSmallTaskType":
			return ok(typeList(x -> x.optInt("pid") == num(p.s("typeId"))));
		case "Home/recommendPeople": {
			String c = city(p.s("city"));
			JSONArray a = new JSONArray();
			for (User x : byVolume(x -> { Addr d = defAddr(x.id); return d == null || c.isEmpty() || city(d.city).equals(c); })) {
				if (a.length() == 9) break;
				a.put(person(x));
			}
			return ok(a);
		}
		case "Home/getUserListByTaskTypeId": {
			List<User> list;
			if (p.has("userId")) { // providers who have worked for this user
				int me = num(p.s("userId"));
				list = byVolume(x -> tasks.values().stream().anyMatch(y -> y.userId == me && y.acceptUser == x.id));
			} else {
				String want = p.s("taskTypeId");
				list = byVolume(x -> !x.expertise.isEmpty() && (want.isEmpty() || want.equals("all")
						|| x.expertise.stream().anyMatch(e -> typeMatches(e, num(want)))));
				Comparator<User> sort = null;
				if (p.s("volume").matches("asc|desc"))
					sort = Comparator.comparingInt((User x) -> volume(x) * (p.s("volume").equals("asc") ? 1 : -1));
				if (p.s("goodRate").matches("asc|desc")) {
					Comparator<User> g = Comparator.comparingInt((User x) -> goodRate(x) * (p.s("goodRate").equals("asc") ? 1 : -1));
					sort = sort == null ? g : sort.thenComparing(g);
				}
				if (sort != null) list.sort(sort);
			}
			return ok(page(list, p.s("pageNum"), Api::person));
		}
		case "Task/getUserListByTaskTypeId": {
			int want = num(p.s("taskTypeId"));
			JSONArray a = new JSONArray();
			for (User x : byVolume(x -> x.expertise.stream().anyMatch(e -> typeMatches(e, want) || typeMatches(want, e)))) {
				if (a.length() == PAGE) break;
				a.put(person(x));
			}
			return ok(a);
		}
		// ---- tasks ----
		case "Task/publishTask": {
			u = user(p.s("create_user_id"));
			if (u == null) return fail(420, "用户不存在");
			if (type(num(p.s("type_id"))) == null) return fail(410, "任务类型不存在");
			if (p.s("task_content").isEmpty()) return fail(400, "任务描述为空");
			t = new Task();
			t.id = nextId++;
			t.userId = u.id;
			t.typeId = num(p.s("type_id"));
			t.code = "RW" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + t.id;
			t.title = p.s("task_title").isEmpty() ? typeName(t.typeId) : p.s("task_title");
			t.content = p.s("task_content");
			t.price = round(amount(p.s("price")));
			t.prePrice = round(amount(p.s("pre_price")));
			t.goodsPrice = round(amount(p.s("goods_price")));
			t.created = now();
			Addr a = addrs.get(num(p.s("address_id")));
			if (a != null) {
				t.addrId = a.id; t.province = a.province; t.city = a.city; t.area = a.area; t.address = a.address; t.mobile = a.mobile;
			} else {
				t.mobile = u.phone;
			}
			if (!p.s("voice").isEmpty()) {
				files.put(t.id + ".amr", Base64.getMimeDecoder().decode(p.s("voice")));
				t.voice = HOST + "voice/" + t.id + ".amr";
			}
			tasks.put(t.id, t);
			return ok(taskJson(t, u.id).put("task_status", String.valueOf(t.status)));
		}
		case "Task/updateTask":
			t = task(p.s("taskId"));
			if (t == null) return res(404);
			if (t.status >= 2) return fail(250, "任务已开始，不能编辑");
			if (p.has("price")) t.price = round(amount(p.s("price")));
			if (p.has("prePrice")) t.prePrice = round(amount(p.s("prePrice")));
			if (p.has("goodsPrice")) t.goodsPrice = round(amount(p.s("goodsPrice")));
			if (!p.s("taskContent").isEmpty()) t.content = p.s("taskContent");
			if (!p.s("taskTitle").isEmpty()) t.title = p.s("taskTitle");
			return res(200);
		case "Task/taskList": {
			String c = city(p.s("city")), area = p.s("area"), tn = p.s("typeName");
			List<Task> list = tasks.values().stream().filter(x -> x.status < 3
					&& (c.isEmpty() || c.equals("all") || city(x.city).equals(c))
					&& (area.isEmpty() || area.equals("all") || x.area.equals(area))
					&& (tn.isEmpty() || tn.equals("all") || tn.equals(typeName(x.typeId))))
					.sorted(Comparator.comparingInt((Task x) -> -x.id)).collect(Collectors.toList());
			Comparator<Task> sort = null;
			if (p.s("reward").matches("asc|desc"))
				sort = Comparator.comparingDouble((Task x) -> x.price * (p.s("reward").equals("asc") ? 1 : -1));
			if (p.s("deposit").matches("asc|desc")) {
				Comparator<Task> d = Comparator.comparingDouble((Task x) -> x.prePrice * (p.s("deposit").equals("asc") ? 1 : -1));
				sort = sort == null ? d : sort.thenComparing(d);
			}
			if (sort != null) list.sort(sort);
			return ok(page(list, p.s("pageNum"), x -> taskJson(x, 0)));
		}
		case "Home/search": {
			String k = p.s("keyword");
			JSONArray a = new JSONArray();
			for (Task x : tasks.values())
				if (!k.isEmpty() && (x.title.contains(k) || x.content.contains(k) || typeName(x.typeId).contains(k)))
					a.put(taskJson(x, 0));
			return ok(reverse(a));
		}
		case "Home/getLastTaskByUserId": {
			int me = num(p.s("userId"));
			JSONArray a = new JSONArray();
			tasks.values().stream().filter(x -> x.userId == me && x.status < 5).reduce((x, y) -> y).ifPresent(x -> {
				try { a.put(taskJson(x, me)); } catch (Exception e) { throw new IllegalStateException(e); }
			});
			return ok(a);
		}
		case "Task/taskDetail": {
			t = task(p.s("taskId"));
			if (t == null) return res(404);
			int me = num(p.s("userId"));
			JSONArray prog = new JSONArray();
			for (String s : PROGRESS) prog.put(new JSONObject().put("progress_name", s));
			return ok(new JSONObject().put("isReceived", replyOf(t.id, me) != null ? 1 : 0)
					.put("task_info", taskJson(t, me)).put("task_progress", prog));
		}
		case "Task/shareTaskDetail":
			t = task(p.s("taskId"));
			return t == null ? "<html><body>任务不存在</body></html>"
					: "<html><meta charset='utf-8'><body><h2>" + t.title + "</h2><p>" + typeName(t.typeId) + " · 赏金 ￥" + t.price
					+ "</p><p>" + t.content + "</p></body></html>";
		case "User/getTaskByStatus": {
			int me = num(p.s("userId"));
			int status = num(p.s("status"));
			boolean publisher = p.s("isPublisher").equals("1");
			List<Task> list = tasks.values().stream()
					.filter(x -> publisher ? x.userId == me : replyOf(x.id, me) != null)
					.filter(x -> status == 1 ? x.status < 4 && (publisher || x.acceptUser == 0 || x.acceptUser == me) : status != 2 || (x.status >= 4 && (publisher || x.acceptUser == me)))
					.sorted(Comparator.comparingInt((Task x) -> -x.id)).collect(Collectors.toList());
			return ok(page(list, p.s("pageNum"), x -> taskJson(x, me)));
		}
		case "User/queryManagedTask": {
			int me = num(p.s("userId"));
			JSONArray a = new JSONArray();
			for (Task x : tasks.values()) if (x.userId == me && x.status < 3) a.put(taskJson(x, me));
			return ok(a);
		}
		// ---- replies and the task's course ----
		case "Task/receiverReceiveTask":
			if (p.has("replyId")) { // a taker's deposit paid outside the wallet
				r = replies.get(num(p.s("replyId")));
				if (r == null) return res(404);
				r.paid = round(r.paid + amount(p.s("paidPrice")));
				return res(200);
			}
			t = task(p.s("task_id"));
			u = user(p.s("user_id"));
			if (t == null || u == null) return fail(404, "任务或用户不存在");
			if (t.userId == u.id) return fail(403, "不能给自己发布的任务报价");
			if (t.status >= 3) return fail(260, "任务已被接受");
			if (replyOf(t.id, u.id) != null) return fail(250, "您已经报过价了");
			if (amount(p.s("reply_price")) <= 0) return fail(410, "报价格式错误");
			r = newReply(t, u, p.s("content"), amount(p.s("reply_price")));
			return res(200).put("replyId", String.valueOf(r.id));
		case "Task/getOfferedReceiver": {
			JSONArray a = new JSONArray();
			for (Reply x : repliesOf(num(p.s("taskId")))) a.put(replyJson(x));
			return ok(a);
		}
		case "Task/queryReplyInfo":
			r = replyOf(num(p.s("taskId")), num(p.s("receiverId")));
			return r == null ? res(404) : ok(replyJson(r));
		case "Task/publisherHireReceiver":
			r = replies.get(num(p.s("replyId")));
			if (r == null) return res(404);
			t = tasks.get(r.taskId);
			if (t.status >= 3) return fail(250, "任务已经被接受了");
			r.isSelected = Math.max(r.isSelected, 1);
			t.status = 2;
			return res(200);
		case "Task/personalPublisherHireReceiver":
			t = task(p.s("taskId"));
			u = user(p.s("receiverId"));
			if (t == null || u == null || t.userId == u.id) return res(404);
			if (t.status >= 3) return fail(250, "任务已经被接受了");
			r = replyOf(t.id, u.id);
			if (r == null) {
				r = newReply(t, u, "", t.price);
				r.isInitiative = 1;
			}
			r.isSelected = Math.max(r.isSelected, 1);
			t.status = 2;
			return res(200);
		case "Task/receiverAgreeHired":
			t = task(p.s("taskId"));
			r = t == null ? null : replyOf(t.id, num(p.s("userId")));
			if (r == null || r.isSelected < 1) return res(404);
			if (t.acceptUser != 0) return res(250);
			r.isSelected = 2;
			t.acceptUser = r.userId;
			t.status = 3;
			t.started = now();
			return res(200);
		case "Task/receiverSubmitAcceptance":
			t = task(p.s("taskId"));
			if (t == null || t.status != 3 || t.acceptUser != num(p.s("userId"))) return res(404);
			replyOf(t.id, t.acceptUser).isSelected = 3;
			return res(200);
		case "Task/publisherAcceptance": {
			t = task(p.s("taskId"));
			if (t == null || t.status != 3) return res(404);
			r = replyOf(t.id, t.acceptUser);
			if (r.isSelected != 3) return res(404);
			r.isSelected = 4; // accepted: the detail no longer offers 验收
			t.status = 4;
			t.ended = now();
			if (t.managed > 0) {
				credit(t.acceptUser, t.managed);
				trade(t.acceptUser, t, 1, t.managed, "任务赏金收入", "余额", null);
			}
			returnDeposit(r, t);
			return res(200);
		}
		case "User/publisherToReceiverEvaluation": {
			t = task(p.s("taskId"));
			if (t == null || t.status != 4 || t.acceptUser != num(p.s("receiverId"))) return res(404);
			Review rv = new Review();
			rv.taskId = t.id;
			rv.from = t.userId;
			rv.to = t.acceptUser;
			rv.points = Math.max(0, Math.min(10, num(p.s("points"))));
			rv.content = p.s("content");
			rv.time = now();
			reviews.add(rv);
			t.isComment = 1;
			t.status = 5;
			return res(200);
		}
		case "Task/receiverCancelDeposit":
			t = task(p.s("taskId"));
			r = t == null ? null : replyOf(t.id, num(p.s("receiverId")));
			if (r == null || r.paid <= 0 || r.isRefund != 0) return res(404);
			if (t.status >= 4) return fail(250, "任务已完成");
			returnDeposit(r, t);
			return res(200);
		case "Task/TaskManagedPriceRefund":
			t = task(p.s("taskId"));
			if (t == null) return res(404);
			if (t.status >= 4) return res(250);
			if (t.status == 3) return res(260);
			refundManaged(t);
			return res(200);
		case "Task/toRefundTips":
			t = task(p.s("taskId"));
			if (t == null || t.managed <= 0) return res(404);
			t.refundStatus = 2;
			return res(200);
		case "Task/receiverAgreeRefundTaskManagedPrice":
			t = task(p.s("taskId"));
			if (t == null || t.refundStatus != 2) return res(404);
			if (p.s("isAgree").equals("1")) {
				refundManaged(t);
				t.refundStatus = 5;
			} else {
				t.refundStatus = 3;
			}
			return res(200);
		// ---- money ----
		case "Pay/getAccountBalance":
			u = user(p.s("userId"));
			return u == null ? res(404) : ok(u.balance);
		case "User/balancePay": {
			u = user(p.s("userId"));
			t = byCode(p.s("taskCode"));
			double money = round(amount(p.s("payMoney")));
			if (u == null || t == null) return fail(404, "用户或任务不存在");
			if (money <= 0) return fail(410, "金额格式错误");
			if (money > u.balance) return fail(460, "余额不足");
			if (p.s("tradeUse").equals("cashDeposit")) {
				r = replyOf(t.id, u.id);
				if (r == null) return fail(404, "没有报价");
				r.paid = round(r.paid + money);
			} else {
				t.managed = round(t.managed + money);
			}
			u.balance = round(u.balance - money);
			trade(u.id, t, 2, money, p.s("tradeUse").equals("cashDeposit") ? "任务保证金" : "任务赏金托管", "余额支付", p.s("orderId"));
			return res(200);
		}
		case "Pay/client_pay_ok": {
			u = user(p.s("user_id"));
			if (u == null) return res(404);
			double money = round(amount(p.s("total_fee")));
			String no = p.s("out_trade_no"), use = p.s("trade_use");
			t = byCode(no.contains("_") ? no.substring(0, no.lastIndexOf('_')) : no);
			if (use.equals("personCharge")) credit(u.id, money);
			if (use.equals("taskReward") && t != null) t.managed = round(t.managed + money);
			String label = use.equals("personCharge") ? "充值" : use.equals("taskReward") ? "任务赏金托管"
					: use.equals("cashDeposit") ? "任务保证金" : "追加押金";
			trade(u.id, t, use.equals("personCharge") ? 1 : 2, money, label, p.s("tag").equals("alipay") ? "支付宝" : p.s("tag"), no);
			return res(200);
		}
		case "User/addForegift":
			u = user(p.s("userId"));
			if (u == null || amount(p.s("money")) <= 0) return res(404);
			u.foregift = round(u.foregift + amount(p.s("money")));
			return res(200);
		case "Pay/getUserTradeDetail": {
			JSONArray a = new JSONArray();
			for (Trade x : trades.values()) if (x.userId == num(p.s("userId"))) a.put(tradeJson(x));
			return ok(reverse(a));
		}
		case "Pay/getUserEachTradeDetail": {
			Trade x = trades.get(num(p.s("tradeId")));
			return x == null ? res(404) : ok(tradeJson(x));
		}
		case "User/applyRefundFromBalance": {
			u = user(p.s("userId"));
			Card c = cards.get(num(p.s("cardId")));
			double money = amount(p.s("takeMoney"));
			if (u == null || c == null || c.deleted || c.userId != u.id) return fail(404, "银行卡不存在");
			if (!p.s("takeMoney").matches("\\d+(\\.\\d{1,2})?") || money <= 0) return fail(410, "提现金额格式错误");
			if (money > u.balance) return fail(460, "余额不足");
			u.balance = round(u.balance - money);
			trade(u.id, null, 2, money, "提现", c.bank.isEmpty() ? "第三方账户" : c.bank.split("-")[0], null);
			return res(200);
		}
		// ---- bank cards ----
		case "User/getBankCardAccordingUsreId": {
			JSONArray a = new JSONArray();
			for (Card c : cards.values())
				if (c.userId == num(p.s("userId")) && !c.deleted)
					a.put(new JSONObject().put("id", String.valueOf(c.id)).put("card_no", c.no).put("bank_name", c.bank)
							.put("is_verify", c.verify).put("reason", c.reason));
			return ok(a);
		}
		case "User/applyBankcardAuth": {
			u = user(p.s("user_id"));
			if (u == null || p.s("card_no").isEmpty() || p.s("card_holder").isEmpty() || p.s("reserve_phone").isEmpty()) return res(400);
			String no = p.s("card_no");
			if (!no.matches("\\d{12,19}") || p.s("bank_name").split("-").length < 3) return res(441);
			if (!p.s("card_holder").matches("[\\u4e00-\\u9fa5·]{2,}")) return res(442);
			if (!p.s("reserve_phone").matches("1\\d{10}")) return res(443);
			Card c = new Card();
			c.id = nextId++;
			c.userId = u.id;
			c.no = no;
			c.holder = p.s("card_holder");
			c.bank = p.s("bank_name");
			c.phone = p.s("reserve_phone");
			// review: with real-name auth the holder must be that name (passed 2 / rejected 1), else it waits (0)
			if (u.isAuth == 1) c.verify = c.holder.equals(u.authName) ? 2 : 1;
			if (c.verify == 1) c.reason = "持卡人姓名与实名认证姓名不一致";
			cards.put(c.id, c);
			return res(200);
		}
		case "User/deleteBankcardOflogic": {
			Card c = cards.get(num(p.s("bankId")));
			if (c == null || c.deleted) return res(404);
			c.deleted = true;
			return res(200);
		}
		default:
			return null;
		}
	}

	static JSONArray reverse(JSONArray a) throws Exception {
		JSONArray b = new JSONArray();
		for (int i = a.length() - 1; i >= 0; i--) b.put(a.get(i));
		return b;
	}

	static Reply newReply(Task t, User u, String content, double price) {
		Reply r = new Reply();
		r.id = nextId++;
		r.taskId = t.id;
		r.userId = u.id;
		r.content = content;
		r.price = round(price);
		r.time = now();
		replies.put(r.id, r);
		return r;
	}

	/** The publisher takes back the escrowed bounty. */
	static void refundManaged(Task t) {
		if (t.managed <= 0) return;
		credit(t.userId, t.managed);
		trade(t.userId, t, 1, t.managed, "赏金退还", "余额", null);
		t.managed = 0;
	}
}
