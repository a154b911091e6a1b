// Stand-in for the app's backend (not served): a small HTTP server on this machine that keeps its
// data in memory, seeded at start, and answers the app's commands; see README "Stand-ins".
package freepai.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class StubServer {
	static final String WRONG_PASSWORD = "1002", NO_USER = "1001", NAME_TAKEN = "1003", BAD_PARAMS = "1004",
			NO_WARE = "1005", SOLD_OUT = "1006", OUT_OF_WINDOW = "1007", ID_TAKEN = "1009", SIGNED = "1010",
			NO_PHONE = "1011";
	private static final long HOUR = 3600 * 1000L;

	static class User {
		int id, sex = -1;
		String code, username, password, image = "", points = "0", tel = "", address = "", city = "", birthDay = "",
				nickname = "", weiboId = "", txweiboId = "", qqId = "", weixinId = "";
		transient String signedDay;
		transient boolean rewarded;
	}

	static class Ware {
		int id, count;
		String name, image, rollImage, text, praiseCount = "0", purChaseTimeOne, cutoutTimeOne, purChaseTimeTwo = "",
				cutoutTimeTwo = "";
	}

	static class Active {
		int id;
		String name, image, rollImage, text, lotteryStartTime, lotteryEndTime;
		List<Ware> wares = new ArrayList<Ware>();
	}

	static class Order {
		int id, uid, status, wareId;
		String wareName, wareImage, text, praiseCount;
	}

	static class Content {
		int type;
		String text;
	}

	static class Message {
		int id, uid;
		String content, text;
	}

	static class TempMsg {
		String code, wareName, add, activeNo;
	}

	static class Launch {
		String image, url;
	}

	private final SimpleDateFormat mDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final SimpleDateFormat mDay = new SimpleDateFormat("yyyy-MM-dd");
	private final Gson mGson = new Gson();
	private final Random mRandom = new Random();
	private final HttpServer mServer;
	private final String mBase;
	final List<User> users = new ArrayList<User>();
	final List<Ware> wares = new ArrayList<Ware>();
	final List<Active> actives = new ArrayList<Active>();
	final List<Order> orders = new ArrayList<Order>();
	final List<Content> contents = new ArrayList<Content>();
	final List<Message> messages = new ArrayList<Message>();
	final List<TempMsg> winners = new ArrayList<TempMsg>();
	final Map<String, String> telCodes = new HashMap<String, String>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	public StubServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mBase = "http://localhost:" + mServer.getAddress().getPort() + "/";
		mServer.createContext("/", this::handle);
		seed(System.currentTimeMillis());
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		server.start();
		System.out.println("stub server at " + server.base());
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	/** every command received, in order **/
	public List<Map<String, String>> requests() {
		return requests;
	}

	/** the last code texted to this phone, as its owner reads it **/
	public synchronized String textedCode(String tel) {
		return telCodes.get(tel);
	}

	/** a user as the server sends it **/
	public synchronized String userJson(int id) {
		return mGson.toJson(users.get(id - 1));
	}

	/** the address the app takes as Constants.URL.BASE **/
	public String base() {
		return mBase;
	}

	private String time(long millis) {
		return mDate.format(new Date(millis));
	}

	private void seed(long now) {
		String[] names = { "保温杯", "雨伞", "帆布包", "抱枕", "水杯", "笔记本", "钥匙扣", "台灯", "耳机", "围巾" };
		for (int i = 0; i < names.length; i++) {
			Ware ware = new Ware();
			ware.id = i + 1;
			ware.name = names[i];
			ware.count = 10 + i;
			ware.image = mBase + "images/ware" + ware.id + ".png";
			ware.rollImage = ware.image + "," + mBase + "images/ware" + ware.id + "b.png";
			ware.text = "<p>" + names[i] + "，每天限量免费拍。</p>";
			long start = i == 7 ? now + 2 * HOUR : i == 8 ? now - 3 * HOUR : now - HOUR;
			ware.purChaseTimeOne = time(start);
			ware.cutoutTimeOne = time(start + 2 * HOUR - (i == 8 ? HOUR : 0));
			wares.add(ware);
		}
		for (int i = 0; i < 2; i++) {
			Active active = new Active();
			active.id = i + 1;
			active.name = i == 0 ? "周末摇一摇" : "明日摇一摇";
			active.image = mBase + "images/active" + active.id + ".png";
			active.rollImage = active.image;
			active.text = "<p>" + active.name + "：摇一摇，赢取好礼。</p>";
			long start = i == 0 ? now - HOUR / 6 : now + HOUR;
			active.lotteryStartTime = time(start);
			active.lotteryEndTime = time(start + HOUR);
			active.wares.add(wares.get(i));
			actives.add(active);
		}
		String[] userNames = { "freepai", "小明", "小红", "阿强", "小美", "大伟", "小芳", "阿杰", "小丽", "老王", "小刚", "阿花" };
		String[] points = { "100", "2500", "800", "12000", "60", "50", "45", "40", "35", "30", "25", "20" };
		for (int i = 0; i < userNames.length; i++) {
			User user = newUser(userNames[i], "654321");
			user.points = points[i];
		}
		users.get(1).tel = "13800000002";
		String[] texts = { "关于我们：免费拍，每天都有免费的礼品。", "联系我们：客服电话 400-000-0000", "", "帮助：在活动时间内点击免费拍即可领取礼品。",
				"说明：积分越多，等级越高。" };
		for (int type : new int[] { 1, 2, 4, 5 }) {
			Content content = new Content();
			content.type = type;
			content.text = texts[type - 1];
			contents.add(content);
		}
		for (int i = 1; i <= 12; i++) {
			Message message = new Message();
			message.id = i;
			message.uid = 1;
			message.content = "系统消息" + i;
			message.text = "欢迎来到免费拍，这是第" + i + "条消息。";
			messages.add(message);
		}
		newOrder(users.get(0), wares.get(1)).status = 1;
		for (int i = 1; i <= 3; i++) {
			addWinner(users.get(i), wares.get(i), actives.get(0));
		}
	}

	private static final String[] THIRD_PARTY = { "qqId", "weiboId", "txweiboId", "weixinId" };

	private User byThirdParty(String key, String id) {
		for (User user : users) {
			if (id.equals(thirdParty(user, key))) {
				return user;
			}
		}
		return null;
	}

	private static String thirdParty(User user, String key) {
		return key.equals("qqId") ? user.qqId : key.equals("weiboId") ? user.weiboId
				: key.equals("txweiboId") ? user.txweiboId : user.weixinId;
	}

	private static void setThirdParty(User user, String key, String id) {
		if (key.equals("qqId")) {
			user.qqId = id;
		} else if (key.equals("weiboId")) {
			user.weiboId = id;
		} else if (key.equals("txweiboId")) {
			user.txweiboId = id;
		} else {
			user.weixinId = id;
		}
	}

	private User newUser(String username, String password) {
		User user = new User();
		user.id = users.size() + 1;
		user.code = String.valueOf(100000 + user.id);
		user.username = username;
		user.password = password;
		users.add(user);
		return user;
	}

	private void addWinner(User user, Ware ware, Active active) {
		TempMsg msg = new TempMsg();
		msg.code = user.code;
		msg.wareName = ware.name;
		msg.add = user.city;
		msg.activeNo = active.name;
		winners.add(0, msg);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/images/")) {
			byte[] png = images.get(path);
			reply(exchange, "image/png", png != null ? png : png(path.hashCode()));
			return;
		}
		if (path.equals("/ad")) {
			reply(exchange, "text/html; charset=utf-8", "<html><body>免费拍</body></html>".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		byte[] body = read(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
		} else if (type != null && type.startsWith("multipart/form-data")) {
			params.put("file1", Base64.getEncoder().encodeToString(filePart(body, type)));
		}
		requests.add(params);
		JsonObject json = new JsonObject();
		Object content;
		synchronized (this) {
			try {
				content = command(params);
				json.addProperty("result", true);
				json.add("content", mGson.toJsonTree(content));
			} catch (Refusal refusal) {
				json.addProperty("result", false);
				json.addProperty("code", refusal.getMessage());
			}
		}
		reply(exchange, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static class Refusal extends Exception {
		Refusal(String code) {
			super(code);
		}
	}

	private Object command(Map<String, String> p) throws Refusal {
		String command = p.get("command");
		if (command == null) {
			throw new Refusal(BAD_PARAMS);
		}
		switch (command) {
		case "GetAd": {
			Launch launch = new Launch();
			launch.image = mBase + "images/ad.png";
			launch.url = mBase + "ad";
			return launch;
		}
		case "Sign": {
			for (User user : users) {
				if (user.code.equals(p.get("username")) || user.username.equals(p.get("username"))) {
					if (!user.password.equals(p.get("password"))) {
						throw new Refusal(WRONG_PASSWORD);
					}
					return user;
				}
			}
			throw new Refusal(NO_USER);
		}
		case "Register": {
			String name = required(p, "username");
			for (User user : users) {
				if (user.username.equals(name)) {
					throw new Refusal(NAME_TAKEN);
				}
			}
			return newUser(name, required(p, "password"));
		}
		case "ThirdPartSign": {
			for (String key : THIRD_PARTY) {
				String id = p.get(key);
				if (id != null && !id.isEmpty()) {
					User user = byThirdParty(key, id);
					if (user == null) {
						user = newUser("", "123456");
						user.username = "拍友" + user.code;
						setThirdParty(user, key, id);
					}
					return user;
				}
			}
			throw new Refusal(BAD_PARAMS);
		}
		case "ThirdPartBind": {
			User user = user(p, "bindId");
			for (String key : THIRD_PARTY) {
				String id = p.get(key);
				if (id != null && !id.isEmpty()) {
					User holder = byThirdParty(key, id);
					if (holder != null && holder != user) {
						throw new Refusal(ID_TAKEN);
					}
					setThirdParty(user, key, id);
					return user;
				}
			}
			throw new Refusal(BAD_PARAMS);
		}
		case "FindPass": {
			String tel = required(p, "tel");
			for (User user : users) {
				if (user.tel.equals(tel)) {
					System.out.println("stub server: SMS to " + tel + ": your password is " + user.password);
					return "sent";
				}
			}
			throw new Refusal(NO_PHONE);
		}
		case "ResetPass": {
			User user = user(p, "uid");
			user.password = required(p, "password");
			return user;
		}
		case "SaveOrder": {
			User user = user(p, "uid");
			Ware ware = ware(p.get("wareId"));
			long now = System.currentTimeMillis();
			if (!within(now, ware.purChaseTimeOne, ware.cutoutTimeOne) && !within(now, ware.purChaseTimeTwo, ware.cutoutTimeTwo)) {
				throw new Refusal(OUT_OF_WINDOW);
			}
			if (ware.count <= 0) {
				throw new Refusal(SOLD_OUT);
			}
			ware.count--;
			user.points = String.valueOf(Integer.parseInt(user.points) + 10);
			return String.valueOf(newOrder(user, ware).id);
		}
		case "PraiseWare": {
			Ware ware = ware(p.get("wareId"));
			ware.praiseCount = String.valueOf(Integer.parseInt(ware.praiseCount) + 1);
			return ware.praiseCount;
		}
		case "ListOrder": {
			User user = user(p, "uid");
			List<Order> list = new ArrayList<Order>();
			for (Order order : orders) {
				if (order.uid == user.id && (!p.containsKey("status") || p.get("status").equals(String.valueOf(order.status)))) {
					list.add(order);
				}
			}
			return page(list, p);
		}
		case "JoinActive": {
			User user = user(p, "uid");
			Active active = null;
			for (Active a : actives) {
				if (String.valueOf(a.id).equals(p.get("activeId"))) {
					active = a;
				}
			}
			if (active == null) {
				throw new Refusal(BAD_PARAMS);
			}
			if (!within(System.currentTimeMillis(), active.lotteryStartTime, active.lotteryEndTime)) {
				throw new Refusal(OUT_OF_WINDOW);
			}
			user.points = String.valueOf(Integer.parseInt(user.points) + 10);
			// the draw: one join in three wins a ware of the active that is left
			for (Ware ware : active.wares) {
				if (ware.count > 0 && mRandom.nextInt(3) == 0) {
					ware.count--;
					newOrder(user, ware);
					addWinner(user, ware, active);
					return "1";
				}
			}
			return "0";
		}
		case "LotteryMsg":
			return new ArrayList<TempMsg>(winners.subList(0, Math.min(3, winners.size())));
		case "SignIn": {
			User user = user(p, "uid");
			String today = mDay.format(new Date());
			if (today.equals(user.signedDay)) {
				throw new Refusal(SIGNED);
			}
			user.signedDay = today;
			user.points = String.valueOf(Integer.parseInt(user.points) + 10);
			return user;
		}
		case "UpdateUser": {
			User user = user(p, "uid");
			user.username = p.getOrDefault("username", user.username);
			user.birthDay = p.getOrDefault("birthDay", user.birthDay);
			user.address = p.getOrDefault("address", user.address);
			user.city = p.getOrDefault("city", user.city);
			user.nickname = p.getOrDefault("nickname", user.nickname);
			user.sex = p.containsKey("sex") ? Integer.parseInt(p.get("sex")) : user.sex;
			// the profile's first completion earns 1000 points
			if (!user.rewarded && !user.username.isEmpty() && user.sex >= 0 && !(user.city + user.address).isEmpty()
					&& !user.birthDay.isEmpty() && !user.nickname.isEmpty()) {
				user.rewarded = true;
				user.points = String.valueOf(Integer.parseInt(user.points) + 1000);
			}
			return user;
		}
		case "ValidateTel": {
			String tel = required(p, "tel");
			String code = String.format("%06d", mRandom.nextInt(1000000));
			telCodes.put(tel, code);
			System.out.println("stub server: SMS to " + tel + ": your code is " + code);
			return code;
		}
		case "Update": {
			User sent = mGson.fromJson(required(p, "jsonAccount"), User.class);
			User user = user(Collections.singletonMap("uid", String.valueOf(sent.id)), "uid");
			if (!telCodes.containsKey(sent.tel)) {
				throw new Refusal(BAD_PARAMS);
			}
			user.tel = sent.tel;
			return user;
		}
		case "UploadPhoto":
		case "ChangPortrait": {
			User user = user(p, "uid");
			String photo = command.equals("UploadPhoto") ? required(p, "photo") : required(p, "file1");
			String path = "/images/avatar" + user.id + "-" + images.size() + ".jpg";
			images.put(path, Base64.getMimeDecoder().decode(photo));
			user.image = mBase + path.substring(1);
			return user.image;
		}
		case "ListMessage": {
			User user = user(p, "uid");
			List<Message> list = new ArrayList<Message>();
			for (Message message : messages) {
				if (message.uid == user.id) {
					list.add(message);
				}
			}
			return page(list, p);
		}
		case "TalentUsers": {
			List<User> ranking = new ArrayList<User>(users);
			ranking.sort((a, b) -> Integer.parseInt(b.points) - Integer.parseInt(a.points));
			return page(ranking, p);
		}
		case "ListContent":
			return contents;
		case "ListWare":
			return page(wares, p);
		case "ListActive":
			return page(actives, p);
		default:
			throw new Refusal(BAD_PARAMS);
		}
	}

	private Ware ware(String id) throws Refusal {
		for (Ware ware : wares) {
			if (String.valueOf(ware.id).equals(id)) {
				return ware;
			}
		}
		throw new Refusal(NO_WARE);
	}

	/** whether now lies in the window from start to end, given as server dates **/
	private boolean within(long now, String start, String end) {
		try {
			return !start.isEmpty() && mDate.parse(start).getTime() <= now && now <= mDate.parse(end).getTime();
		} catch (java.text.ParseException e) {
			return false;
		}
	}

	private Order newOrder(User user, Ware ware) {
		Order order = new Order();
		order.id = orders.size() + 1;
		order.uid = user.id;
		order.wareId = ware.id;
		order.wareName = ware.name;
		order.wareImage = ware.image;
		order.text = ware.text;
		order.praiseCount = ware.praiseCount;
		orders.add(0, order);
		return order;
	}

	private String required(Map<String, String> p, String key) throws Refusal {
		String value = p.get(key);
		if (value == null || value.isEmpty()) {
			throw new Refusal(BAD_PARAMS);
		}
		return value;
	}

	User user(Map<String, String> p, String key) throws Refusal {
		String id = required(p, key);
		for (User user : users) {
			if (String.valueOf(user.id).equals(id)) {
				return user;
			}
		}
		throw new Refusal(NO_USER);
	}

	private <T> List<T> page(List<T> list, Map<String, String> p) {
		int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
		int size = p.containsKey("pageSize") ? Integer.parseInt(p.get("pageSize")) : list.size();
		int from = Math.min(Math.max(page - 1, 0) * size, list.size());
		return new ArrayList<T>(list.subList(from, Math.min(from + size, list.size())));
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null || query.isEmpty()) {
			return params;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			} catch (Exception e) {
				params.put(key, value);
			}
		}
		return params;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/** the bytes of the first part of a multipart body **/
	private static byte[] filePart(byte[] body, String type) {
		String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		int start = text.indexOf("\r\n\r\n", text.indexOf(boundary)) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
	}

	private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** a small solid PNG whose colour follows the seed **/
	static byte[] png(int seed) throws IOException {
		int w = 16, h = 16;
		byte[] raw = new byte[h * (w * 3 + 1)];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int i = y * (w * 3 + 1) + 1 + x * 3;
				raw[i] = (byte) (seed >> 16);
				raw[i + 1] = (byte) (seed >> 8);
				raw[i + 2] = (byte) seed;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		byte[] buffer = new byte[raw.length + 64];
		byte[] idat = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(int32(data.length));
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int32((int) crc.getValue()));
	}

	private static byte[] int32(int v) {
		return new byte[] { (byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v };
	}
}
