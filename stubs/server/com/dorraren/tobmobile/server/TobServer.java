/*
 * Stand-in for the merchant REST server, which cannot be had here: a small in-memory HTTP server
 * on 127.0.0.1 answering every path the app calls, with JSON shaped as the app's models read it.
 * The app reaches it through the server-address setting (system property tobmobile.server).
 */
package com.dorraren.tobmobile.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TobServer {
	public static final String APP = "/dorraren-app/";
	private static final int PAGE_SIZE = 10;
	private static final Pattern PICTURE = Pattern.compile("^/(dorraren-resource|app-resource|resource)/resources/picture/([^/]+)$");
	private static TobServer running;

	private final Gson gson = new Gson();
	private final Random random = new Random();
	private final HttpServer http;
	private final List<Map<String, Object>> areas;
	private int nextId;
	private volatile boolean failing;
	private final java.util.concurrent.atomic.AtomicInteger handled = new java.util.concurrent.atomic.AtomicInteger();
	final Map<String, String> codes = new LinkedHashMap<String, String>();
	final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	final Map<String, Map<String, Object>> sellers = new LinkedHashMap<String, Map<String, Object>>();
	final Map<String, Map<String, Object>> products = new LinkedHashMap<String, Map<String, Object>>();
	final Map<String, Map<String, Object>> notices = new LinkedHashMap<String, Map<String, Object>>();
	final Map<String, Map<String, Object>> activities = new LinkedHashMap<String, Map<String, Object>>();
	final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();

	private TobServer(int port) throws IOException {
		areas = gson.fromJson(new String(Files.readAllBytes(new File("src/main/assets/userCity.json").toPath()),
				StandardCharsets.UTF_8), new TypeToken<List<Map<String, Object>>>() { }.getType());
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	/**
	 * Starts the server once on the given port (0: any free one) and points the app's
	 * server-address setting at it.
	 */
	public static synchronized TobServer start(int port) throws IOException {
		if (running == null) {
			running = new TobServer(port);
			System.setProperty("tobmobile.server", running.url());
		}
		return running;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Forgets everything that earlier requests built. */
	public synchronized void reset() {
		codes.clear();
		users.clear();
		sellers.clear();
		products.clear();
		notices.clear();
		activities.clear();
		pictures.clear();
		failing = false;
	}

	/** While set, every app request is answered with a server error. */
	public void failing(boolean on) {
		failing = on;
	}

	/** How many requests have been answered so far. */
	public int handled() {
		return handled.get();
	}

	/** The last SMS code sent to this phone. */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	public synchronized Map<String, Object> user(String id) {
		return users.get(id);
	}

	public synchronized Map<String, Object> seller(String id) {
		return sellers.get(id);
	}

	public synchronized List<Map<String, Object>> all(String kind) {
		Map<String, Map<String, Object>> table = "products".equals(kind) ? products
				: "notices".equals(kind) ? notices : "activities".equals(kind) ? activities : users;
		return new ArrayList<Map<String, Object>>(table.values());
	}

	/**
	 * A user added to a merchant by its administrator outside the app (the app has no screen for
	 * it); returns the new user's id.
	 */
	public synchronized String addUser(String sellerId, String userName, String realname, String telephone,
			String password, String userType) {
		Map<String, Object> user = newUser(userName, realname, telephone, password, userType);
		user.put("franchiseesId", sellerId);
		return (String) user.get("id");
	}

	static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private String id() {
		return String.valueOf(++nextId);
	}

	private Map<String, Object> newUser(String userName, String realname, String telephone, String password,
			String userType) {
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		String id = id();
		user.put("id", id);
		user.put("userName", userName);
		user.put("realname", realname);
		user.put("telephone", telephone);
		user.put("pwd", md5(password));
		user.put("userType", userType);
		user.put("state", "1");
		user.put("hxUserName", "hx" + id);
		user.put("hxPassword", md5("hx" + id).substring(0, 8));
		users.put(id, user);
		return user;
	}

	private Map<String, Object> userByPhone(String telephone) {
		for (Map<String, Object> user : users.values()) {
			if (user.get("telephone").equals(telephone)) {
				return user;
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Matcher picture = PICTURE.matcher(path);
			byte[] bytes;
			synchronized (this) {
				bytes = picture.matches() ? pictures.get(picture.group(2)) : null;
			}
			if (picture.matches()) {
				send(ex, bytes == null ? 404 : 200, "image/png", bytes == null ? new byte[0] : bytes);
			} else if (path.startsWith(APP + "twoCode/image/")) {
				send(ex, 200, "image/png", qrCode(path.substring((APP + "twoCode/image/").length()).replace(".png", "")));
			} else if (failing && path.startsWith(APP)) {
				send(ex, 500, "text/plain", "server error".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith(APP)) {
				Request request = new Request(ex);
				Object reply;
				synchronized (this) {
					reply = route(ex.getRequestMethod(), path.substring(APP.length()).split("/"), request);
				}
				if (reply == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			handled.incrementAndGet();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private byte[] qrCode(String text) throws Exception {
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static Map<String, Object> ok(Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("success", true);
		reply.put("data", data);
		return reply;
	}

	private static Map<String, Object> fail(String message, Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("success", false);
		reply.put("message", message);
		reply.put("data", data);
		return reply;
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	private static List<Map<String, Object>> page(List<Map<String, Object>> rows, String pageNumber) {
		int pageNo = pageNumber == null ? 1 : Integer.parseInt(pageNumber);
		int from = Math.min((pageNo - 1) * PAGE_SIZE, rows.size());
		return new ArrayList<Map<String, Object>>(rows.subList(from, Math.min(from + PAGE_SIZE, rows.size())));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private Object route(String method, String[] p, Request r) throws Exception {
		String a = p[0], b = p.length > 1 ? p[1] : "";
		String key = a + "/" + b;
		String x = p.length > 2 ? p[2] : "", y = p.length > 3 ? p[3] : "";
		switch (key) {
		case "register/sendCode":
		case "forgetPassword/sendMessage": {
			String phone = x;
			String code = String.format("%06d", random.nextInt(1000000));
			if (a.equals("forgetPassword") && userByPhone(phone) == null) {
				return fail("该手机号未注册", map("code", "", "telephone", phone));
			}
			codes.put(phone, code);
			return ok(map("code", code, "telephone", phone));
		}
		case "register/person":
		case "register/enterprise":
			return register(r.json(), b.equals("enterprise"));
		case "login/doLogin": {
			Map<String, String> body = r.json();
			Map<String, Object> user = userByPhone(body.get("telephone"));
			if (user == null || !user.get("pwd").equals(body.get("pwd"))) {
				return fail("账号或密码错误", null);
			}
			return ok(map("id", user.get("id"), "franchiseesId", user.get("franchiseesId"), "hxUserName",
					user.get("hxUserName"), "hxPassword", user.get("hxPassword"), "userName", user.get("userName"),
					"headImg", user.get("headImg"), "userType", user.get("userType"), "realname", user.get("realname")));
		}
		case "forgetPassword/resetByCode": {
			Map<String, String> body = r.json();
			Map<String, Object> user = userByPhone(x);
			if (user == null || body.get("code") == null || !body.get("code").equals(codes.get(x))) {
				return fail("验证码错误", null);
			}
			user.put("pwd", md5(body.get("pwd")));
			codes.remove(x);
			return ok(null);
		}
		case "forgetPassword/resetByAdmin": {
			Map<String, Object> user = users.get(x);
			if (user == null) {
				return fail("用户不存在", null);
			}
			String pwd = r.param("pwd");
			user.put("pwd", md5(pwd == null || pwd.isEmpty() ? "123456" : pwd));
			return ok(null);
		}
		case "userInfo/alterPassword": {
			Map<String, String> body = r.json();
			Map<String, Object> user = users.get(body.get("id"));
			if (user == null || !user.get("pwd").equals(md5(String.valueOf(body.get("pwd"))))) {
				return fail("原密码错误", null);
			}
			user.put("pwd", md5(body.get("plainPassword")));
			return ok(null);
		}
		case "userInfo/listMob": {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			String name = r.param("userName");
			for (Map<String, Object> user : users.values()) {
				if (x.equals(user.get("franchiseesId"))
						&& (name == null || ((String) user.get("userName")).contains(name))) {
					rows.add(publicUser(user));
				}
			}
			return ok(page(rows, r.param("pageNumber")));
		}
		case "userInfo/viewUser": {
			Map<String, Object> user = users.get(x);
			return user == null ? fail("用户不存在", null) : ok(publicUser(user));
		}
		case "userInfo/updateUserStatus": {
			Map<String, Object> user = users.get(x);
			if (user == null) {
				return fail("用户不存在", null);
			}
			user.put("state", y);
			return ok(null);
		}
		case "hx/getHxUser": {
			Map<String, Object> user = users.get(y);
			return user == null ? fail("用户不存在", map("hxusername", ""))
					: ok(map("hxusername", user.get("hxUserName")));
		}
		case "hx/listFriends": {
			Map<String, Object> me = users.get(x);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> user : users.values()) {
				if (me != null && user != me && me.get("franchiseesId") != null
						&& me.get("franchiseesId").equals(user.get("franchiseesId"))) {
					String realname = (String) user.get("realname");
					rows.add(map("nickname", realname == null || realname.isEmpty() ? user.get("userName") : realname,
							"hxUserName", user.get("hxUserName")));
				}
			}
			return ok(rows);
		}
		case "seller/viewByMOb": {
			Map<String, Object> seller = sellers.get(x);
			return seller == null ? fail("商家不存在", null) : ok(seller);
		}
		case "seller/update":
			return updateSeller(sellers.get(x), r);
		case "product/listProduct": {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			String name = r.param("productName");
			for (Map<String, Object> product : products.values()) {
				if (x.equals(product.get("sellerId"))
						&& (name == null || ((String) product.get("productName")).contains(name))) {
					rows.add(map("productId", product.get("productId"), "productName", product.get("productName"),
							"price", product.get("price"), "priceOld", product.get("priceOld"), "isDeleteFlag",
							product.get("isDeleteFlag"), "total", product.get("total")));
				}
			}
			return ok(page(rows, r.param("pageNumber")));
		}
		case "product/viewProduct": {
			Map<String, Object> product = products.get(x);
			return product == null ? fail("商品不存在", null) : ok(product);
		}
		case "product/addProduct":
			return saveProduct(x, r);
		case "product/updateStatus": {
			Map<String, Object> product = products.get(x);
			if (product == null) {
				return fail("商品不存在", null);
			}
			product.put("isDeleteFlag", r.param("isDeleteFlag"));
			return ok(null);
		}
		case "announCement/list": {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> notice : notices.values()) {
				if (x.equals(notice.get("sellerId")) && (p.length > 4 && "2".equals(p[4])
						|| "1".equals(notice.get("isPublish")))) {
					rows.add(0, notice);
				}
			}
			return ok(page(rows, r.param("pageNumber")));
		}
		case "announCement/addAnnounCementStatus":
			return saveNotice(x, y, r);
		case "announCement/updateAnnounCementStatus": {
			Map<String, Object> notice = notices.get(x);
			if (notice == null) {
				return fail("公告不存在", null);
			}
			notice.put("isPublish", y);
			return ok(null);
		}
		case "announCement/deleteAnnounCement":
			return notices.remove(x) == null ? fail("公告不存在", null) : ok(null);
		case "activity/addActivity": {
			Map<String, Object> activity = new LinkedHashMap<String, Object>(r.params);
			activity.put("id", id());
			activity.put("sellerId", x);
			activity.put("img", r.storeFile("img"));
			activities.put((String) activity.get("id"), activity);
			return ok(null);
		}
		case "twoCode/getTwoCode": {
			String cardCode = "TOB" + x + "-" + y;
			return sellers.containsKey(x)
					? ok(map("cardCode", cardCode, "twocodeurl", url() + APP + "twoCode/image/" + cardCode + ".png"))
					: fail("商家不存在", null);
		}
		default:
			return null;
		}
	}

	private Map<String, Object> publicUser(Map<String, Object> user) {
		Map<String, Object> copy = new LinkedHashMap<String, Object>(user);
		copy.remove("pwd");
		copy.remove("hxPassword");
		return copy;
	}

	private Object register(Map<String, String> body, boolean enterprise) {
		String phone = body.get("telephone");
		if (body.get("code") == null || !body.get("code").equals(codes.get(phone))) {
			return fail("验证码错误", null);
		}
		for (Map<String, Object> user : users.values()) {
			if (user.get("userName").equals(body.get("userName"))) {
				return fail("用户名已存在", null);
			}
		}
		if (userByPhone(phone) != null) {
			return fail("手机号已注册", null);
		}
		codes.remove(phone);
		Map<String, Object> user = newUser(body.get("userName"), body.get("realname"), phone, body.get("pwd"),
				enterprise ? "2" : "0");
		if (enterprise) {
			String sellerId = id();
			sellers.put(sellerId, map("id", sellerId, "name", body.get("realname"), "loginName", body.get("userName"),
					"phone", phone, "sellersign", "0"));
			user.put("franchiseesId", sellerId);
		}
		return ok(null);
	}

	private Object updateSeller(Map<String, Object> seller, Request r) throws IOException {
		if (seller == null) {
			return fail("商家不存在", null);
		}
		for (String field : new String[] { "officeAddr", "tel", "category", "charterCode", "orgCode", "sellersign", "remark" }) {
			seller.put(field, r.param(field));
		}
		List<Map<String, Object>> level = areas;
		String[] ids = { r.param("province"), r.param("city"), r.param("area") };
		String[] names = { "areaName", "areaName1", "areaName2" };
		String[] children = { "cities", "areas", null };
		for (int i = 0; i < 3 && level != null; i++) {
			Map<String, Object> found = null;
			for (Map<String, Object> item : level) {
				if (String.valueOf(((Number) item.get("id")).intValue()).equals(ids[i])) {
					found = item;
				}
			}
			if (found == null) {
				break;
			}
			seller.put(new String[] { "province", "city", "area" }[i], ids[i]);
			seller.put(names[i], found.get("area_name"));
			level = children[i] == null ? null : (List<Map<String, Object>>) found.get(children[i]);
		}
		String img = r.storeFile("myfile");
		if (img != null) {
			seller.put("img", img);
		}
		return ok(null);
	}

	private Object saveProduct(String sellerId, Request r) throws IOException {
		Map<String, Object> product = r.param("id") == null ? null : products.get(r.param("id"));
		if (product == null) {
			product = map("productId", id(), "sellerId", sellerId, "isDeleteFlag", "0", "total", "0");
			products.put((String) product.get("productId"), product);
		}
		for (String field : new String[] { "productName", "price", "priceOld", "validStime", "validEtime", "ruleWarn",
				"sellerServe", "productDesc" }) {
			product.put(field, r.param(field));
		}
		product.put("numberSold", r.param("stock"));
		String image = r.storeFile("myfile");
		if (image != null) {
			product.put("image", image);
		}
		return ok(null);
	}

	private Object saveNotice(String sellerId, String status, Request r) {
		if (r.param("title") == null || r.param("content") == null) {
			return fail("标题和内容不能为空", null);
		}
		Map<String, Object> notice = r.param("id") == null ? null : notices.get(r.param("id"));
		if (notice == null) {
			notice = map("id", id(), "sellerId", sellerId);
			notices.put((String) notice.get("id"), notice);
		}
		notice.put("title", r.param("title"));
		notice.put("content", r.param("content"));
		notice.put("createrName", r.param("createrName"));
		notice.put("isPublish", "0".equals(status) ? "1" : "0");
		notice.put("createDateTime", now());
		return ok(null);
	}

	/**
	 * One request: its query and form fields (url-encoded or multipart), its uploaded files and
	 * its raw body.
	 */
	private class Request {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		final byte[] body;

		Request(HttpExchange ex) throws IOException {
			InputStream in = ex.getRequestBody();
			body = in.readAllBytes();
			parseQuery(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parseQuery(new String(body, StandardCharsets.UTF_8));
			} else if (type != null && type.startsWith("multipart/form-data")) {
				parseMultipart(type.substring(type.indexOf("boundary=") + 9));
			}
		}

		private void parseQuery(String query) throws IOException {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		private void parseMultipart(String boundary) {
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split("--" + Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String headers = part.substring(0, split);
				String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (!name.find()) {
					continue;
				}
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (headers.contains("filename=")) {
					files.put(name.group(1), bytes);
				} else {
					params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}

		String param(String name) {
			return params.get(name);
		}

		Map<String, String> json() {
			Map<String, String> map = gson.fromJson(new String(body, StandardCharsets.UTF_8),
					new TypeToken<Map<String, String>>() { }.getType());
			return map == null ? new LinkedHashMap<String, String>() : map;
		}

		/** Keeps an uploaded file as a picture and gives its name, or null when none came. */
		String storeFile(String field) {
			byte[] bytes = files.get(field);
			if (bytes == null) {
				return null;
			}
			String name = "pic" + id() + ".jpg";
			pictures.put(name, bytes);
			return name;
		}
	}
}
