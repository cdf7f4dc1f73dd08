/*
 * Stand-in for the magazine maker's server, which can't be had: a small HTTP server on 127.0.0.1
 * that answers every request the app's ApiClient makes. It serves the issues, categories, ads,
 * images and PDFs kept in stubs/data, and records what the app sends: users, owned issues, orders,
 * comments, Weibo logins and posts, feedback. Ordering is a billing stand-in: an order stays unpaid
 * unless a test's own call marks it paid (markPaid).
 *
 * Start it alone: java stubs/server/stub/StubServer.java [port]   (default 8088, ApiClient's setting)
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/** The maker's server, replaced by one that keeps its data in stubs/data and its state in memory. */
public class StubServer {

	private static final String ORDER_RETURN = "http://iphone.shop.example/androidmobile/mobile_order_return.php?status=";

	private final HttpServer http;
	private final File data;
	private final List<String[]> categories = new ArrayList<>();
	/** id, sort_id, title, author, year, month, price, old_price, intro, catalog (';'-separated) */
	private final TreeMap<Integer, String[]> issues = new TreeMap<>();
	/** id, location, image, link */
	private final List<String[]> ads = new ArrayList<>();
	/** name to id and password */
	private final Map<String, String[]> users = new LinkedHashMap<>();
	private final Map<String, Set<Integer>> owned = new HashMap<>();
	/** order id to user id and the issues it buys */
	private final Map<Integer, Object[]> orders = new HashMap<>();
	private final Set<Integer> paidOrders = new HashSet<>();
	private final Set<String> weiboLogins = new HashSet<>();
	private final Map<String, Set<String>> posts = new HashMap<>();
	public final List<String> comments = new ArrayList<>();
	public final List<String> feedback = new ArrayList<>();
	/** The newest app version the update check reports. */
	public String latestVersion = "1.0";

	public StubServer(int port) throws IOException {
		data = new File(System.getProperty("stub.data", "stubs/data"));
		for (String[] row : rows("categories.tsv")) {
			categories.add(row);
		}
		for (String[] row : rows("issues.tsv")) {
			issues.put(Integer.valueOf(row[0]), row);
		}
		ads.addAll(rows("ads.tsv"));
		for (String[] row : rows("users.tsv")) {
			users.put(row[1], new String[] { row[0], row[2] });
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
		new StubServer(port).start();
		System.out.println("Stub server on http://127.0.0.1:" + port);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** The test's own payment: the order's issues become the user's. */
	public synchronized void markPaid(int order) {
		paidOrders.add(order);
		Object[] o = orders.get(order);
		own((String) o[0]).addAll((Set<Integer>) o[1]);
	}

	private List<String[]> rows(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty()) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = "POST".equals(ex.getRequestMethod()) ? multipart(ex) : query(ex.getRequestURI().getRawQuery());
		String host = "http://" + ex.getRequestHeaders().getFirst("Host");
		String user = q.getOrDefault("user_id", "");
		Object answer;
		switch (path) {
		case "/books":
			answer = books(q, host);
			break;
		case "/sorts":
			StringBuilder sorts = new StringBuilder();
			for (String[] c : categories) {
				sorts.append(',').append(obj("id", c[0], "title", c[1], "special", c[2]));
			}
			answer = list(sorts);
			break;
		case "/ads":
			StringBuilder found = new StringBuilder();
			for (String[] a : ads) {
				if (a[1].equals(q.get("ad_location"))) {
					found.append(',').append(obj("id", a[0], "image", host + "/files/" + a[2], "link", host + a[3]));
				}
			}
			answer = list(found);
			break;
		case "/info":
			answer = info(q.get("type"), issues.get(number(q.get("mag_id"))), host);
			break;
		case "/subscribe":
			answer = subscribe(user, number(q.get("mag_id")));
			break;
		case "/order":
			answer = order(user, Set.of(number(q.get("mag_id"))), host);
			break;
		case "/subscribe_order":
			answer = order(user, months(q), host);
			break;
		case "/pay":
			int id = number(q.get("order"));
			answer = orders.containsKey(id) ? page("订单 " + id + " 等待支付", "<a href='" + ORDER_RETURN
					+ (paidOrders.contains(id) ? 1 : 0) + "'>完成支付</a> <a href='" + host + "/pay_back'>返回</a>")
					: null;
			break;
		case "/pay_back":
			answer = page("已取消支付", "");
			break;
		case "/shelf":
			StringBuilder shelf = new StringBuilder();
			for (int issue : own(user)) {
				shelf.append(',').append(issue(issues.get(issue), host));
			}
			answer = list(shelf);
			break;
		case "/pdf":
			answer = own(user).contains(number(q.get("id"))) ? new File(data, "pdf/" + q.get("id") + ".pdf") : null;
			break;
		case "/login":
			String[] account = users.get(q.get("username"));
			answer = account != null && account[1].equals(q.get("password"))
					? obj("status", "1", "user_id", account[0]) : obj("status", "0", "message", "用户名或密码错误");
			break;
		case "/register":
			answer = register(q.getOrDefault("username", ""), q.getOrDefault("password", ""));
			break;
		case "/version":
			answer = obj("version", latestVersion, "url", host + "/files/reader.apk");
			break;
		case "/feedback":
			String content = q.getOrDefault("content", "");
			if (content.isEmpty()) {
				answer = obj("status", "0", "message", "反馈内容不能为空");
			} else {
				feedback.add(content);
				answer = obj("status", "1", "message", "感谢您的反馈");
			}
			break;
		case "/comment":
			answer = comment(q);
			break;
		case "/weibo/post":
			answer = post(q);
			break;
		case "/weibo/login":
			answer = page("微博登录", "<form action='/weibo/auth'><input type='hidden' name='_udid' value='"
					+ q.get("_udid") + "'>账号 <input name='name'> 密码 <input type='password' name='password'>"
					+ " <input type='submit' value='登录'></form>");
			break;
		case "/weibo/auth":
			boolean in = !q.getOrDefault("name", "").isEmpty() && q.get("_udid") != null;
			if (in) {
				weiboLogins.add(q.get("_udid"));
			}
			ex.getResponseHeaders().set("Location", "/weibo/return?status=" + (in ? 1 : 0));
			ex.sendResponseHeaders(302, -1);
			ex.close();
			return;
		case "/weibo/return":
			answer = page("微博登录", "1".equals(q.get("status")) ? "登录成功" : "登录失败");
			break;
		case "/web":
			String name = null;
			for (Map.Entry<String, String[]> u : users.entrySet()) {
				if (u.getValue()[0].equals(user)) {
					name = u.getKey();
				}
			}
			String self = "/web?page=" + q.get("page");
			answer = page("活动页 " + q.get("page"), name != null ? "欢迎，" + name : "<a href='" + self
					+ "&action=login'>登录</a> <a href='" + self + "&action=register'>注册</a>");
			break;
		default:
			answer = path.startsWith("/files/") ? new File(data, path.substring(7)) : null;
		}
		byte[] body = answer instanceof File ? (((File) answer).isFile() ? Files.readAllBytes(((File) answer).toPath()) : null)
				: answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", answer instanceof String && answer.toString().startsWith("<")
				? "text/html; charset=utf-8" : answer instanceof File ? "application/octet-stream" : "application/json; charset=utf-8");
		if (body == null) {
			ex.sendResponseHeaders(answer == null ? 404 : 403, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/** The title's newest six issues after max_id, or all of one category's after max_id. */
	private String books(Map<String, String> q, String host) {
		String sort = q.getOrDefault("sort_id", "");
		int max = number(q.get("max_id"));
		StringBuilder found = new StringBuilder();
		int count = 0;
		for (String[] issue : issues.descendingMap().values()) {
			boolean title = sort.equals("2420");
			if (Integer.parseInt(issue[0]) > max && (title || issue[1].equals(sort)) && (!title || count++ < 6)) {
				found.append(',').append(issue(issue, host));
			}
		}
		return list(found);
	}

	private String issue(String[] i, String host) {
		return obj("id", i[0], "sort_id", i[1], "title", i[2], "author", i[3], "year", i[4], "month", i[5],
				"price", i[6], "old_price", i[7], "pdf", host + "/pdf?id=" + i[0]);
	}

	private String info(String type, String[] i, String host) {
		if (i == null) {
			return obj("status", "0");
		}
		if ("buy".equals(type)) {
			double price = Double.parseDouble(i[6]);
			return "{\"buy\":" + obj("id", i[0], "title", i[2], "issue_price", i[6], "month_count", "6",
					"month_total", String.format("%.1f", price * 6 * 0.9), "half_year_count", "12",
					"half_year_total", String.format("%.1f", price * 12 * 0.8), "start_year", i[4]) + "}";
		}
		String detail = issue(i, host);
		detail = detail.substring(0, detail.length() - 1) + ",\"intro\":" + quote(i[8]);
		if (!i[9].isEmpty()) {
			StringBuilder catalog = new StringBuilder();
			for (String entry : i[9].split(";")) {
				catalog.append(',').append(quote(entry));
			}
			detail += ",\"catalog\":[" + catalog.substring(1) + "]";
		}
		return "{\"detail\":" + detail + "}}";
	}

	/** 1 for a free or owned issue, which is then on the user's shelf; 0 for a paid one. */
	private String subscribe(String user, int issue) {
		String[] i = issues.get(issue);
		if (i == null || !users.values().stream().anyMatch(u -> u[0].equals(user))) {
			return obj("status", "-2");
		}
		if (Double.parseDouble(i[6]) == 0) {
			own(user).add(issue);
		}
		return obj("status", own(user).contains(issue) ? "1" : "0");
	}

	/** -1 when the user owns every issue asked for, 1 when they are free, else 2 with the payment page. */
	private String order(String user, Set<Integer> wanted, String host) {
		Set<Integer> missing = new HashSet<>();
		double total = 0;
		for (int issue : wanted) {
			if (issues.containsKey(issue) && !own(user).contains(issue)) {
				missing.add(issue);
				total += Double.parseDouble(issues.get(issue)[6]);
			}
		}
		if (user.isEmpty() || wanted.isEmpty()) {
			return obj("status", "0");
		}
		if (missing.isEmpty()) {
			return obj("status", "-1");
		}
		if (total == 0) {
			own(user).addAll(missing);
			return obj("status", "1");
		}
		int id = orders.size() + 1;
		orders.put(id, new Object[] { user, missing });
		return obj("status", "2", "return_url", host + "/pay?order=" + id, "back_url", host + "/pay_back");
	}

	/** The issues published in the months from start_year/start_month on. */
	private Set<Integer> months(Map<String, String> q) {
		int from = number(q.get("start_year")) * 12 + number(q.get("start_month")) - 1;
		Set<Integer> found = new HashSet<>();
		for (String[] i : issues.values()) {
			int month = Integer.parseInt(i[4]) * 12 + Integer.parseInt(i[5]) - 1;
			if (month >= from && month < from + number(q.get("months"))) {
				found.add(Integer.valueOf(i[0]));
			}
		}
		return found;
	}

	private String register(String name, String password) {
		if (name.isEmpty() || password.isEmpty()) {
			return obj("status", "0", "message", "请输入用户名和密码");
		}
		if (users.containsKey(name)) {
			return obj("status", "0", "message", "用户名已被注册");
		}
		String id = String.valueOf(users.size() + 1);
		users.put(name, new String[] { id, password });
		return obj("status", "1", "user_id", id);
	}

	private String comment(Map<String, String> q) {
		String content = q.getOrDefault("content", "");
		if (!weiboLogins.contains(q.get("_udid")) || content.isEmpty() || !issues.containsKey(number(q.get("mag_id")))) {
			return obj("status", "0", "error", "评论失败");
		}
		comments.add(q.get("mag_id") + "/" + q.get("article_id") + ": " + content);
		return obj("status", "1");
	}

	/** login_status 0 for a device that never logged in to Weibo; error 20019 for the same text twice. */
	private String post(Map<String, String> q) {
		String udid = q.get("_udid");
		String text = q.getOrDefault("uploadText", "");
		if (!weiboLogins.contains(udid)) {
			return obj("login_status", "0");
		}
		if (text.isEmpty()) {
			return obj("status", "0", "error", "内容为空");
		}
		if (!posts.computeIfAbsent(udid, k -> new HashSet<>()).add(text)) {
			return obj("status", "0", "error_code", "20019", "error", "repeated content");
		}
		return obj("status", "1");
	}

	private Set<Integer> own(String user) {
		return owned.computeIfAbsent(user, k -> new java.util.TreeSet<>());
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return 0;
		}
	}

	private static String page(String title, String body) {
		return "<html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	private static String list(StringBuilder items) {
		return "{\"list\":[" + (items.length() > 0 ? items.substring(1) : "") + "]}";
	}

	private static String obj(String... pairs) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < pairs.length; i += 2) {
			json.append(i > 0 ? "," : "").append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
		}
		return json.append('}').toString();
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		return q;
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	/** The text fields of a multipart form; a file field gives its size. */
	private static Map<String, String> multipart(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<>();
		for (String part : body.split("--" + type.substring(type.indexOf("boundary=") + 9))) {
			int head = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (head > 0 && name > 0 && name < head) {
				String value = part.substring(head + 4, part.length() - 2);
				fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(0, head).contains("filename=")
						? String.valueOf(value.length()) : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}
}
