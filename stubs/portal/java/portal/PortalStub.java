/*
 * Stand-in for the maker's service web portal that the QFC app talks to (the AppService.ashx
 * request channel, the Repair/*.aspx order and reminder pages, ad pictures, and the Update.ashx /
 * Download app update service). It is a small local replacement written for tests: the real portal
 * is not available. It serves its own data from stubs/portal/portal-data.json and keeps uploads in
 * memory. The app reaches it through the JVM's HTTP proxy setting (see useAsProxy()), so requests
 * are routed by the path of their URL whatever the host.
 */
package portal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import portal.PortalData.Address;
import portal.PortalData.AppVersion;
import portal.PortalData.InstallOrder;
import portal.PortalData.Product;
import portal.PortalData.Reminder;
import portal.PortalData.RepairOrder;
import portal.PortalData.Upload;
import portal.PortalData.User;

public class PortalStub {

	public static final String DEFAULT_DATA_FILE = "stubs/portal/portal-data.json";
	public static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Gson PRETTY = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();

	/** The loaded data; tests may read and change it. */
	public final PortalData data;
	/** Bytes of the placeholder ad picture. */
	public final byte[] adPicture;

	private final File baseDir;
	private final Map<String, byte[]> packages = new HashMap<>();
	private final List<Upload> uploads = new ArrayList<>();
	private long nextUploadId = 1;
	private final HttpServer server;
	private final ExecutorService executor;
	private boolean proxySet;

	private PortalStub(File dataFile) throws IOException {
		baseDir = dataFile.getAbsoluteFile().getParentFile();
		try (Reader r = Files.newBufferedReader(dataFile.toPath(), StandardCharsets.UTF_8)) {
			data = GSON.fromJson(r, PortalData.class);
		}
		adPicture = data.AdPicture == null ? new byte[0] : Files.readAllBytes(new File(baseDir, data.AdPicture).toPath());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "portal-stub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
	}

	/** Starts the stub on stubs/portal/portal-data.json (relative to the working directory). */
	public static PortalStub start() throws IOException {
		return start(new File(DEFAULT_DATA_FILE));
	}

	/** Loads dataFile and starts listening on 127.0.0.1 on a free port. */
	public static PortalStub start(File dataFile) throws IOException {
		PortalStub stub = new PortalStub(dataFile);
		stub.server.start();
		return stub;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Makes this stub the JVM's HTTP proxy (http.proxyHost / http.proxyPort). */
	public PortalStub useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		proxySet = true;
		return this;
	}

	/** Stops the server; clears the proxy properties if they still point here. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		if (proxySet && String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	/** A copy of the kept UploadDISM records, oldest first. */
	public synchronized List<Upload> uploads() {
		return new ArrayList<>(uploads);
	}

	public synchronized Upload upload(long id) {
		for (Upload u : uploads) {
			if (u.ID == id) {
				return u;
			}
		}
		return null;
	}

	/** Sets the latest version of appName, an app of the data. */
	public synchronized void setLatestVersion(String appName, String version) {
		appVersion(appName).Version = version;
	}

	public User user(long id) {
		for (User u : data.Users) {
			if (u.ID == id) {
				return u;
			}
		}
		return null;
	}

	public Product product(String barcode) {
		for (Product p : data.Products) {
			if (p.Barcode != null && p.Barcode.equals(barcode)) {
				return p;
			}
		}
		return null;
	}

	private AppVersion appVersion(String appName) {
		for (AppVersion v : data.AppVersions) {
			if (v.AppName != null && v.AppName.equalsIgnoreCase(appName)) {
				return v;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- routing

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path == null) {
				path = "";
			}
			String method = ex.getRequestMethod();
			Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
			String[] parts = path.split("/");
			String last = parts.length > 0 ? parts[parts.length - 1] : "";
			String parent = parts.length > 1 ? parts[parts.length - 2] : "";

			if (last.equalsIgnoreCase("AppService.ashx")) {
				if (!method.equals("POST")) {
					sendText(ex, 405, "POST only");
					return;
				}
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Map<String, String> form = parseForm(body);
				sendJson(ex, GSON.toJson(appService(form)));
				return;
			}
			if (!method.equals("GET")) {
				sendText(ex, 404, "Not found");
				return;
			}
			if (parent.equalsIgnoreCase("Repair")) {
				repairPage(ex, last, query);
			} else if (parent.equalsIgnoreCase("Ads") && isAd(last)) {
				send(ex, 200, "image/png", adPicture);
			} else if (last.equalsIgnoreCase("Update.ashx")) {
				update(ex, query.get("AppName"));
			} else if (parent.equalsIgnoreCase("Download") && packageBytes(last) != null) {
				send(ex, 200, "application/vnd.android.package-archive", packageBytes(last));
			} else {
				sendText(ex, 404, "Not found");
			}
		} catch (RuntimeException | IOException e) {
			System.err.println("PortalStub: " + ex.getRequestURI() + ": " + e);
			try {
				sendText(ex, 500, "Server error");
			} catch (IOException | RuntimeException ignored) {
				// response already started
			}
		} finally {
			ex.close();
		}
	}

	// ---------------------------------------------------------------- AppService.ashx

	private JsonObject appService(Map<String, String> form) {
		String action = form.getOrDefault("Action", "");
		long userId = parseLong(form.get("UserID"));
		switch (action) {
			case "Login":
				return login(form.get("UserName"), form.get("Password"));
			case "GetUserProducts":
				return getUserProducts(form.get("Barcode"));
			case "UploadDISM":
				return uploadDism(userId, form.get("Scans"), form.get("dataType"));
			case "UploadDISMImage":
				return uploadDismImage(form.get("Scans"));
			case "GetAddressList":
				return getAddressList(form.get("LastUpdateTime"));
			default:
				return reply(1, "未知的操作: " + action);
		}
	}

	private JsonObject login(String userName, String password) {
		for (User u : data.Users) {
			if (u.UserName != null && u.UserName.equals(userName) && u.Password != null && u.Password.equals(password)) {
				JsonObject o = new JsonObject();
				o.addProperty("ID", u.ID);
				o.addProperty("UserName", u.UserName);
				o.addProperty("Mobile", u.Mobile);
				return reply(0, GSON.toJson(o));
			}
		}
		return reply(1, "用户名或密码错误");
	}

	private JsonObject getUserProducts(String barcode) {
		Product known = product(barcode);
		if (known == null) {
			return reply(1, "没有该产品信息");
		}
		Product p = GSON.fromJson(GSON.toJson(known), Product.class);
		Upload lastUpload = null;
		synchronized (this) {
			for (Upload u : uploads) {
				if (u.Scans != null && barcode.equals(u.Scans.Barcode)) {
					lastUpload = u;
				}
			}
		}
		Product c = lastUpload != null ? lastUpload.Scans : new Product();
		p.ConsumerName = nz(c.ConsumerName);
		p.ConsumerMobile = nz(c.ConsumerMobile);
		p.ProviceID = c.ProviceID;
		p.ProviceName = nz(c.ProviceName);
		p.CityID = c.CityID;
		p.CityName = nz(c.CityName);
		p.DetailAddr = nz(c.DetailAddr);
		return reply(0, GSON.toJson(p));
	}

	private JsonObject uploadDism(long userId, String scans, String dataType) {
		if (userId == 0 || user(userId) == null) {
			return reply(1, "请先登录");
		}
		if (!List.of("Sales", "Distribution", "Install", "Maintain").contains(dataType)) {
			return reply(1, "数据类型错误");
		}
		Product p;
		try {
			p = scans == null ? null : GSON.fromJson(scans, Product.class);
		} catch (JsonParseException e) {
			p = null;
		}
		if (p == null) {
			return reply(1, "数据格式错误");
		}
		long id;
		synchronized (this) {
			id = nextUploadId++;
			uploads.add(new Upload(id, userId, dataType, p));
		}
		return reply(0, String.valueOf(id));
	}

	private JsonObject uploadDismImage(String scans) {
		JsonObject req;
		try {
			req = scans == null ? null : GSON.fromJson(scans, JsonObject.class);
		} catch (JsonParseException e) {
			req = null;
		}
		if (req == null || !req.has("RecordID") || req.get("RecordID").isJsonNull()) {
			return reply(1, "数据格式错误");
		}
		Upload upload = upload(req.get("RecordID").getAsLong());
		if (upload == null) {
			return reply(1, "记录不存在");
		}
		int from = intOf(req, "from");
		int to = intOf(req, "to");
		int count = intOf(req, "count");
		int imgIndex = intOf(req, "ImgIndex");
		String text = req.has("ImgData") && !req.get("ImgData").isJsonNull() ? req.get("ImgData").getAsString() : "";
		if (count <= 0 || from < 0 || to > count || from >= to || text.length() != to - from) {
			return reply(1, "图片分段数据错误");
		}
		String whole = upload.addChunk(imgIndex, from, count, text);
		if (whole != null) {
			try {
				upload.pictures.put(imgIndex, Base64.getMimeDecoder().decode(whole));
			} catch (IllegalArgumentException e) {
				return reply(1, "图片数据错误");
			}
		}
		return reply(0, "OK");
	}

	private JsonObject getAddressList(String lastUpdateTime) {
		LocalDateTime since = null;
		if (lastUpdateTime != null && !lastUpdateTime.isBlank()) {
			try {
				since = LocalDateTime.parse(lastUpdateTime.trim(), TIME);
			} catch (DateTimeParseException e) {
				return reply(1, "时间格式错误");
			}
		}
		JsonArray list = new JsonArray();
		for (Address a : data.Addresses) {
			LocalDateTime t = LocalDateTime.parse(a.UpdateTime, TIME);
			if (since == null || t.isAfter(since)) {
				JsonObject o = new JsonObject();
				o.addProperty("ID", a.ID);
				o.addProperty("PID", a.PID);
				o.addProperty("Type", a.Type);
				o.addProperty("AddressName", a.AddressName);
				o.addProperty("UpdateTime", TIME.format(t));
				list.add(o);
			}
		}
		JsonObject r = reply(0, "");
		r.add("AddressList", list);
		return r;
	}

	private static JsonObject reply(int error, String message) {
		JsonObject o = new JsonObject();
		o.addProperty("Error", error);
		o.addProperty("Message", message);
		return o;
	}

	// ---------------------------------------------------------------- Repair/*.aspx

	private void repairPage(HttpExchange ex, String page, Map<String, String> query) throws IOException {
		User u = user(parseLong(query.get("userId")));
		boolean records = "loadRecord".equalsIgnoreCase(query.get("action"));
		switch (page.toLowerCase()) {
			case "unrepairlist.aspx": {
				List<RepairOrder> list = new ArrayList<>();
				if (u != null) {
					u.PendingRepairs.stream().filter(o -> o.HandleStatus == 0).forEach(list::add);
				}
				if (records) {
					sendJson(ex, PRETTY.toJson(list));
				} else {
					sendHtml(ex, ordersPage("待维修工单", list.size(), list, o -> cells(o.MaintainScanId, o.Barcode,
							o.ConsumerName, o.ConsumerMobile, o.Address) + SCAN_LINK));
				}
				return;
			}
			case "uninstalllist.aspx": {
				List<InstallOrder> list = new ArrayList<>();
				if (u != null) {
					u.PendingInstalls.stream().filter(o -> o.HandleStatus == 0).forEach(list::add);
				}
				if (records) {
					sendJson(ex, PRETTY.toJson(list));
				} else {
					sendHtml(ex, ordersPage("待安装工单", list.size(), list, o -> cells(o.ReportInstallId, o.Barcode,
							o.ConsumerName, o.ConsumerMobile, o.Address) + SCAN_LINK));
				}
				return;
			}
			case "remindclientlist.aspx": {
				List<Reminder> list = u == null ? List.of() : new ArrayList<>(u.Reminders);
				if (records) {
					sendJson(ex, PRETTY.toJson(list));
				} else {
					sendHtml(ex, ordersPage("客户提醒", list.size(), list, r -> cells(r.RemindId, r.Content,
							r.HandleStatus == 0 ? "未处理" : "已处理")));
				}
				return;
			}
			case "repairlist.aspx":
			case "installlist.aspx": {
				String type = page.equalsIgnoreCase("RepairList.aspx") ? "Maintain" : "Install";
				List<Upload> list = new ArrayList<>();
				if (u != null) {
					for (Upload up : uploads()) {
						if (up.UserID == u.ID && type.equals(up.DataType)) {
							list.add(up);
						}
					}
				}
				sendHtml(ex, ordersPage(type.equals("Maintain") ? "维修记录" : "安装记录", list.size(), list,
						up -> cells(up.ID, up.Scans.Barcode, up.Scans.ProductName, up.Scans.ConsumerName,
								up.Scans.ConsumerMobile)));
				return;
			}
			default:
				sendText(ex, 404, "Not found");
		}
	}

	private static final String SCAN_LINK = "<td><a href=\"javascript:qfc.scan()\">扫码</a></td>";

	private static <T> String ordersPage(String title, int n, List<T> items, Function<T, String> row) {
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>").append(esc(title))
				.append("</title></head>\n<body>\n<h3>").append(esc(title)).append(" (").append(n).append(")</h3>\n");
		if (items.isEmpty()) {
			sb.append("<p>暂无记录</p>\n");
		} else {
			sb.append("<table>\n");
			for (T item : items) {
				sb.append("<tr>").append(row.apply(item)).append("</tr>\n");
			}
			sb.append("</table>\n");
		}
		return sb.append("</body></html>\n").toString();
	}

	private static String cells(Object... values) {
		StringBuilder sb = new StringBuilder();
		for (Object v : values) {
			sb.append("<td>").append(esc(v == null ? "" : String.valueOf(v))).append("</td>");
		}
		return sb.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------------------------------------------------------- ads, update, download

	private boolean isAd(String name) {
		for (Product p : data.Products) {
			if (p.AdsImgURL != null && URI.create(p.AdsImgURL).getPath().endsWith("/Ads/" + name)) {
				return true;
			}
		}
		return false;
	}

	private void update(HttpExchange ex, String appName) throws IOException {
		JsonObject o = null;
		synchronized (this) {
			AppVersion v = appName == null ? null : appVersion(appName);
			if (v != null) {
				o = new JsonObject();
				o.addProperty("AppName", v.AppName);
				o.addProperty("Version", v.Version);
				o.addProperty("DownloadUrl", v.DownloadUrl);
			}
		}
		if (o == null) {
			sendText(ex, 404, "Not found");
		} else {
			sendJson(ex, GSON.toJson(o));
		}
	}

	private synchronized byte[] packageBytes(String name) throws IOException {
		for (AppVersion v : data.AppVersions) {
			if (v.Package != null && new File(v.Package).getName().equals(name)) {
				byte[] b = packages.get(v.Package);
				if (b == null) {
					b = Files.readAllBytes(new File(baseDir, v.Package).toPath());
					packages.put(v.Package, b);
				}
				return b;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- helpers

	private static Map<String, String> parseForm(String raw) {
		Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (raw == null || raw.isEmpty()) {
			return m;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static long parseLong(String s) {
		try {
			return s == null ? 0 : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int intOf(JsonObject o, String key) {
		try {
			return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : 0;
		} catch (RuntimeException e) {
			return -1;
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}

	private static void sendJson(HttpExchange ex, String json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendHtml(HttpExchange ex, String html) throws IOException {
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendText(HttpExchange ex, int code, String text) throws IOException {
		send(ex, code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			in.readAllBytes();
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}
}
