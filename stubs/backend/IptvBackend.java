package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the IPTV service's backend, which can't be had here. It is written from the app's
 * own callers (tool/JsonUtil and the request sites; see shared/API.md), not from the service: a
 * small HTTP server on 127.0.0.1 whose replies are computed from the request, the data file
 * /backend/iptv-data.json, the real clock and its own state (accounts, codes, tokens, PINs,
 * feedback, search history). It also serves the media its replies name under /media/: HLS
 * playlists and a segment, solid-colour PNG posters and logos, WebVTT thumbnails with their JPEG
 * sprite, and the upgrade file.
 *
 * It starts with no accounts and no activation or recharge codes, so login, activation and
 * recharge are refused until a test adds one through the Java methods below (none of them is
 * reachable over HTTP).
 */
public class IptvBackend {

	static {
		System.setProperty("java.awt.headless", "true");
	}

	private static final int PAGE_SIZE = 10, EPG_DAYS = 7, SUGGESTIONS = 5;
	private static final int CUE_SECONDS = 10, CUES = 60, COLS = 10, TILE_W = 160, TILE_H = 90;
	private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Pattern IMAGE = Pattern.compile("(logo|group|poster|thumb)/(\\d+)\\.png");
	private static final Pattern THUMBS = Pattern.compile("thumbs/(\\d+)\\.(vtt|jpg)");
	private static final String[] LIVE = {"s1", "s2"}, VOD = {"S1", "S2"};
	private static final Color[] TILES = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA, Color.CYAN};

	private static final class Channel {
		final int index, id, cate;
		final String number, name;
		final boolean fav, locked;

		Channel(int index, JSONObject o, Set<Integer> lockedCates) throws JSONException {
			this.index = index;
			id = o.getInt("id");
			number = o.getString("number");
			name = o.getString("name");
			cate = o.getInt("cate");
			fav = o.getInt("fav") == 1;
			locked = lockedCates.contains(cate);
		}
	}

	private static final class Film {
		final int id, cate, episodes;
		final String name, kana, year, directors, actors, description, pid;

		Film(JSONObject o, Map<Integer, String> catePid) throws JSONException {
			id = o.getInt("id");
			name = o.getString("name");
			kana = o.getString("kana");
			year = o.getString("year");
			directors = o.getString("dir");
			actors = o.getString("act");
			description = o.getString("desc");
			cate = o.getInt("cate");
			pid = catePid.get(cate);
			episodes = o.optInt("eps", 1);
		}
	}

	private static final class Media {
		final String type;
		final byte[] body;

		Media(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	/** A contract, from an account (with its password) or from an activation code. */
	private static final class Contract {
		String sn, fullName, password, pin, mac = "";
		LocalDate start, end;
		final LinkedList<String> history = new LinkedList<>();
	}

	private interface Api {
		JSONObject call(Map<String, String> p, Contract c) throws Exception;
	}

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final SecureRandom random = new SecureRandom();
	private final JSONObject data;
	private final List<Channel> channels = new ArrayList<>();
	private final List<Film> films = new ArrayList<>();
	private final Map<Integer, String> catePid = new HashMap<>();
	private final Set<Integer> allCates = new HashSet<>();
	private final Map<String, Api> open = new HashMap<>(), guarded = new HashMap<>();
	private final Map<String, Contract> accounts = new HashMap<>(), tokens = new HashMap<>();
	private final Map<String, LocalDate> activationCodes = new HashMap<>();
	private final Map<String, Integer> rechargeCodes = new HashMap<>();
	private final List<Map<String, String>> feedbacks = new ArrayList<>();
	private final List<String> requests = new ArrayList<>();
	private final Map<String, byte[]> mediaCache = new ConcurrentHashMap<>();
	private final Map<String, Long> delays = new ConcurrentHashMap<>();
	private volatile int epgDays = EPG_DAYS;
	private int upgradeVersion, upgradeMustBe, nextSn = 1;
	private String upgradeLog;

	private IptvBackend(int port) throws IOException, JSONException {
		try (InputStream in = IptvBackend.class.getResourceAsStream("/backend/iptv-data.json")) {
			data = new JSONObject(new String(in.readAllBytes(), UTF_8));
		}
		JSONObject up = data.getJSONObject("upgrade");
		setUpgrade(up.getInt("version_code"), up.getInt("must_be"), up.getString("upgrade_log"));
		Set<Integer> lockedCates = new HashSet<>();
		JSONArray groups = data.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			if (g.getInt("is_lock") == 1 && "channel".equals(g.getString("type")))
				lockedCates.add(Integer.parseInt(g.getJSONArray("params").getString(0).replace("channel_cate_id=", "")));
		}
		JSONArray a = data.getJSONArray("channels");
		for (int i = 0; i < a.length(); i++) channels.add(new Channel(i, a.getJSONObject(i), lockedCates));
		a = data.getJSONArray("vod");
		for (int i = 0; i < a.length(); i++) {
			JSONArray cates = a.getJSONObject(i).getJSONArray("cates");
			for (int j = 0; j < cates.length(); j++) catePid.put(cates.getJSONArray(j).getInt(0), a.getJSONObject(i).getString("pid"));
			allCates.add(cates.getJSONArray(0).getInt(0));
		}
		a = data.getJSONArray("films");
		for (int i = 0; i < a.length(); i++) films.add(new Film(a.getJSONObject(i), catePid));
		routes();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	// ---- Java API for tests and the start command ----

	/** Starts the server on 127.0.0.1; port 0 takes any free port. */
	public static IptvBackend start(int port) {
		try {
			return new IptvBackend(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("bad /backend/iptv-data.json", e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String apiBase() {
		return "http://127.0.0.1:" + port() + "/api/";
	}

	/** Stops at once: later requests fail to connect. */
	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** An account for USER_LOGIN; endDate is yyyy-MM-dd, pin the parental ("19") PIN (null: the data file's default). */
	public synchronized void addAccount(String user, String password, String endDate, String pin) {
		LocalDate end = LocalDate.parse(endDate), today = LocalDate.now();
		Contract c = newContract(user, end.isBefore(today) ? end : today, end, pin != null ? pin : data.optString("default_pin"));
		c.password = password;
		accounts.put(user, c);
	}

	/** A one-time code for ACTIVE_URI; the contract it makes ends on endDate (yyyy-MM-dd). */
	public synchronized void addActivationCode(String code, String endDate) {
		activationCodes.put(code, LocalDate.parse(endDate));
	}

	/** A one-time code for RECHARGE_URI adding days to the contract. */
	public synchronized void addRechargeCode(String code, int days) {
		rechargeCodes.put(code, days);
	}

	/** What GET_UPGRADE_INFO announces. */
	public synchronized void setUpgrade(int versionCode, int mustBe, String log) {
		upgradeVersion = versionCode;
		upgradeMustBe = mustBe;
		upgradeLog = log;
	}

	/** The accepted SEND_FEEDBACK requests' parameters, in order. */
	public synchronized List<Map<String, String>> feedbacks() {
		return new ArrayList<>(feedbacks);
	}

	/** Every request as "path?decoded params" (query, then form body), in order. */
	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	/** Replies to the requests whose requests() entry contains match come millis late (slow network). */
	public void delay(String match, long millis) {
		delays.put(match, millis);
	}

	/** How many dates, up to today, epg/dates lists (0: an empty list). */
	public void setEpgDays(int days) {
		epgDays = days;
	}

	// ---- HTTP ----

	private void routes() {
		open.put("user/login", (p, c) -> login(p));
		open.put("user/activate", (p, c) -> activate(p));
		open.put("app/upgrade", (p, c) -> new JSONObject().put("version_code", upgradeVersion)
				.put("upgrade_log", upgradeLog).put("app_url", media("app/MujiTV.apk")).put("must_be", upgradeMustBe));
		guarded.put("user/recharge", this::recharge);
		guarded.put("user/unbind", (p, c) -> {
			tokens.remove(p.get("token"));
			c.mac = "";
			return ok(null);
		});
		guarded.put("user/check_pin", (p, c) -> c.pin.equals(p.get("password_19")) ? ok(null) : fail("wrong password"));
		guarded.put("user/change_pin", this::changePin);
		guarded.put("system/time", (p, c) -> {
			ZonedDateTime now = ZonedDateTime.now();
			return ok(new JSONObject().put("timestamp", now.toEpochSecond())
					.put("date_now", now.toLocalDate().toString()).put("date_time", now.format(DATE_TIME)));
		});
		guarded.put("live/groups", (p, c) -> groups());
		guarded.put("live/channels", (p, c) -> channelList(p));
		guarded.put("live/play_url", (p, c) -> playUrl(channel(p)));
		guarded.put("epg/dates", (p, c) -> epgDates(channel(p)));
		guarded.put("epg/programs", (p, c) -> programmes(channel(p), LocalDate.parse(p.getOrDefault("date", ""))));
		guarded.put("epg/programs_v2", guarded.get("epg/programs"));
		guarded.put("notice/scroll", (p, c) -> notices(p));
		guarded.put("feedback/problems", (p, c) -> problems());
		guarded.put("feedback/send", this::feedback);
		guarded.put("vod/categories", (p, c) -> vodCategories(p.getOrDefault("pid", "")));
		guarded.put("vod/list", (p, c) -> vodList(p));
		guarded.put("vod/search", (p, c) -> page(matching(films, p.get("keyword")), p));
		guarded.put("vod/detail", (p, c) -> detail(film(p.get("id"))));
		guarded.put("vod/related", (p, c) -> related(film(p.get("id")), Integer.parseInt(p.getOrDefault("limit", "10"))));
		guarded.put("vod/episodes", (p, c) -> episodes(film(p.get("film_id"))));
		guarded.put("search/hot", (p, c) -> suggestions(c));
		guarded.put("search/history/add", this::addHistory);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new LinkedHashMap<>();
			decode(ex.getRequestURI().getRawQuery(), p);
			decode(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
			String entry = path + (p.isEmpty() ? "" : "?" + p.entrySet().stream()
					.map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&")));
			synchronized (this) {
				requests.add(entry);
			}
			for (Map.Entry<String, Long> d : delays.entrySet()) if (entry.contains(d.getKey())) Thread.sleep(d.getValue());
			String name = path.startsWith("/api/") ? path.substring(5) : null;
			Api api = name == null ? null : open.containsKey(name) ? open.get(name) : guarded.get(name);
			if (api != null) {
				send(ex, 200, "application/json; charset=utf-8", call(name, api, p).toString().getBytes(UTF_8));
			} else {
				Media m = path.startsWith("/media/") ? serve(path.substring(7)) : null;
				if (m == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
				else send(ex, 200, m.type, m.body);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private synchronized JSONObject call(String name, Api api, Map<String, String> p) throws Exception {
		Contract c = tokens.get(p.getOrDefault("token", ""));
		if (c == null && guarded.containsKey(name)) return fail("invalid token");
		try {
			return api.call(p, c);
		} catch (NumberFormatException | DateTimeParseException e) {
			return fail("bad parameter");
		}
	}

	private static void decode(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			if (pair.isEmpty()) continue;
			into.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	private static JSONObject ok(Object result) throws JSONException {
		JSONObject o = new JSONObject().put("status", true);
		return result == null ? o.put("message", "ok") : o.put("result", result);
	}

	private static JSONObject fail(String message) throws JSONException {
		return new JSONObject().put("status", false).put("message", message);
	}

	private String media(String rel) {
		return "http://127.0.0.1:" + port() + "/media/" + rel;
	}

	// ---- account, contract and settings ----

	private Contract newContract(String fullName, LocalDate start, LocalDate end, String pin) {
		Contract c = new Contract();
		c.sn = String.format(Locale.ROOT, "C%06d", nextSn++);
		c.fullName = fullName;
		c.start = start;
		c.end = end;
		c.pin = pin;
		return c;
	}

	private JSONObject session(Contract c) throws JSONException {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder token = new StringBuilder();
		for (byte x : b) token.append(String.format("%02x", x));
		tokens.put(token.toString(), c);
		return ok(new JSONObject().put("token", token.toString()).put("contract_sn", c.sn).put("start_date", c.start.toString())
				.put("end_date", c.end.toString()).put("full_name", c.fullName));
	}

	private JSONObject login(Map<String, String> p) throws JSONException {
		Contract c = accounts.get(p.getOrDefault("username", ""));
		if (c == null || !c.password.equals(p.get("password"))) return fail("invalid user or password");
		c.mac = p.getOrDefault("mac_address", c.mac);
		return session(c);
	}

	private JSONObject activate(Map<String, String> p) throws JSONException {
		String mac = p.getOrDefault("mac_address", "");
		LocalDate end = activationCodes.get(p.getOrDefault("code", ""));
		if (end == null) return fail("invalid activation code");
		if (mac.isEmpty()) return fail("no device address");
		activationCodes.remove(p.get("code"));
		Contract c = newContract("Guest", LocalDate.now(), end, data.getString("default_pin"));
		c.mac = mac;
		return session(c);
	}

	private JSONObject recharge(Map<String, String> p, Contract c) throws JSONException {
		Integer days = rechargeCodes.remove(p.getOrDefault("code", ""));
		if (days == null) return fail("invalid recharge code");
		LocalDate today = LocalDate.now();
		c.end = (c.end.isAfter(today) ? c.end : today).plusDays(days);
		return new JSONObject().put("status", true).put("date_end", c.end.toString())
				.put("result", new JSONObject().put("contract_sn", c.sn).put("token", p.get("token")));
	}

	private JSONObject changePin(Map<String, String> p, Contract c) throws JSONException {
		if (!c.pin.equals(p.get("password_19_old"))) return fail("wrong old password");
		String pin = p.getOrDefault("password_19_new", "");
		if (!pin.matches("\\d+")) return fail("the new password must be digits");
		c.pin = pin;
		return ok(null);
	}

	private JSONObject notices(Map<String, String> p) throws JSONException {
		JSONArray all = data.getJSONArray("notices");
		int limit = Math.min(all.length(), Integer.parseInt(p.getOrDefault("limit", "" + all.length())));
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < limit; i++) shown.add(all.getString(i));
		return ok(new JSONObject().put("messages", String.join("　　", shown)));
	}

	private JSONObject problems() throws JSONException {
		JSONArray a = data.getJSONArray("problems"), list = new JSONArray();
		for (int i = 0; i < a.length(); i++)
			list.put(new JSONObject().put("id", a.getJSONObject(i).getInt("id")).put("trans_title", a.getJSONObject(i).getString("title")));
		return ok(new JSONObject().put("list_problems", list));
	}

	private JSONObject feedback(Map<String, String> p, Contract c) throws JSONException {
		int id = Integer.parseInt(p.getOrDefault("arr_problem_id", "0"));
		JSONArray a = data.getJSONArray("problems");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getInt("id") == id) {
				feedbacks.add(new LinkedHashMap<>(p));
				return ok(null);
			}
		}
		return fail("受付できませんでした（不明な問題番号）");
	}

	// ---- live and EPG ----

	private JSONObject groups() throws JSONException {
		JSONArray a = data.getJSONArray("groups"), out = new JSONArray();
		for (int i = 0; i < a.length(); i++) {
			JSONObject g = a.getJSONObject(i);
			out.put(new JSONObject().put("id", g.getInt("id")).put("title", g.getString("title")).put("type", g.getString("type"))
					.put("is_lock", g.getInt("is_lock")).put("params", g.getJSONArray("params"))
					.put("path_img", media("group/" + g.getInt("id") + ".png")));
		}
		return ok(out);
	}

	private JSONObject channelList(Map<String, String> p) throws JSONException {
		String cate = p.get("channel_cate_id");
		int cateId = cate == null ? 0 : Integer.parseInt(cate);
		boolean favourites = "favorite".equals(p.get("type"));
		JSONArray out = new JSONArray();
		for (Channel ch : channels) {
			if (cate != null ? ch.cate != cateId : favourites && !ch.fav) continue;
			out.put(new JSONObject().put("id", ch.id).put("name", ch.name).put("channel_number", ch.number)
					.put("logo", media("logo/" + ch.id + ".png")).put("category_id", ch.cate)
					.put("current_play", onAir(ch)).put("user_favorite", ch.fav ? 1 : 0).put("is_19", ch.locked ? 1 : 0));
		}
		return ok(out);
	}

	private Channel channel(Map<String, String> p) {
		int id = Integer.parseInt(p.getOrDefault("channel_id", ""));
		return channels.stream().filter(ch -> ch.id == id).findFirst().orElse(null);
	}

	/** The channel's daily schedule: [["HH:mm","title"], ...] in start order. */
	private JSONArray schedule(Channel ch) throws JSONException {
		JSONObject epg = data.getJSONObject("epg");
		JSONArray own = epg.optJSONArray(String.valueOf(ch.cate));
		return own != null ? own : epg.getJSONArray("shared");
	}

	private String onAir(Channel ch) throws JSONException {
		JSONArray s = schedule(ch);
		String title = s.getJSONArray(s.length() - 1).getString(1);
		LocalTime now = LocalTime.now();
		for (int i = 0; i < s.length(); i++)
			if (!LocalTime.parse(s.getJSONArray(i).getString(0)).isAfter(now)) title = s.getJSONArray(i).getString(1);
		return title;
	}

	private JSONObject playUrl(Channel ch) throws JSONException {
		if (ch == null) return fail("unknown channel");
		JSONArray live = new JSONArray();
		for (int i = 0; i < LIVE.length; i++)
			live.put(new JSONObject().put("default", i == 0 ? 1 : 0).put("url_play", media("live/" + LIVE[i] + "/" + ch.id + "/index.m3u8"))
					.put("server_code", LIVE[i]).put("server_name", "サーバー" + (i + 1)));
		JSONArray replay = new JSONArray().put(new JSONObject().put("default", 1)
				.put("url_play", media("timeshift/" + ch.id + "/index.m3u8?ch=" + ch.id)).put("server_name", "サーバー1"));
		return ok(new JSONObject().put("program_title", onAir(ch)).put("servers_play", live).put("servers_replay", replay));
	}

	private JSONObject epgDates(Channel ch) throws JSONException {
		if (ch == null) return fail("unknown channel");
		JSONArray out = new JSONArray();
		for (LocalDate d = LocalDate.now().minusDays(epgDays - 1); !d.isAfter(LocalDate.now()); d = d.plusDays(1))
			out.put(new JSONObject().put("id", Integer.parseInt(d.toString().replace("-", ""))).put("date", d.toString()));
		return ok(out);
	}

	private JSONObject programmes(Channel ch, LocalDate date) throws JSONException {
		if (ch == null) return fail("unknown channel");
		JSONArray s = schedule(ch), out = new JSONArray();
		LocalDate today = LocalDate.now();
		LocalTime now = LocalTime.now();
		for (int i = 0; i < s.length(); i++) {
			String start = s.getJSONArray(i).getString(0);
			boolean done = date.isBefore(today) || date.equals(today) && !LocalTime.parse(start).isAfter(now);
			// Unique across channels and dates, and within an int for decades.
			int id = (int) ((date.toEpochDay() - 19000) * 100000 + ch.index * 100 + i + 1);
			JSONArray servers = new JSONArray();
			for (int k = 0; k < LIVE.length; k++)
				servers.put(new JSONObject().put("default", k == 0 ? 1 : 0).put("url_play", media("catchup/" + LIVE[k] + "/" + id + "/index.m3u8"))
						.put("server_name", "サーバー" + (k + 1)).put("server_code", LIVE[k]));
			out.put(new JSONObject().put("id", id).put("tilte", s.getJSONArray(i).getString(1)).put("play_time", start)
					.put("record", done ? "done" : "none").put("servers_play", servers));
		}
		return ok(out);
	}

	// ---- VOD and search ----

	private JSONObject vodCategories(String pid) throws JSONException {
		JSONArray vod = data.getJSONArray("vod");
		for (int i = 0; i < vod.length(); i++) {
			if (!vod.getJSONObject(i).getString("pid").equals(pid)) continue;
			JSONArray cates = vod.getJSONObject(i).getJSONArray("cates"), out = new JSONArray();
			for (int j = 0; j < cates.length(); j++)
				out.put(new JSONObject().put("id", cates.getJSONArray(j).getInt(0)).put("title", cates.getJSONArray(j).getString(1)));
			return ok(out);
		}
		return fail("unknown pid");
	}

	private JSONObject vodList(Map<String, String> p) throws JSONException {
		List<Film> list = films;
		if (p.containsKey("film_cate_id")) {
			int cate = Integer.parseInt(p.get("film_cate_id"));
			String pid = catePid.get(cate);
			if (pid == null) return fail("unknown category");
			list = films.stream().filter(f -> allCates.contains(cate) ? f.pid.equals(pid) : f.cate == cate).collect(Collectors.toList());
		}
		return page(matching(list, p.get("keyword")), p);
	}

	/** Hiragana to katakana, full-width to half-width, upper case: what the app's search pad sends. */
	private static String fold(String s) {
		StringBuilder b = new StringBuilder();
		for (char ch : Normalizer.normalize(s, Normalizer.Form.NFKC).toCharArray())
			b.append(ch >= 'ぁ' && ch <= 'ゖ' ? (char) (ch + 0x60) : ch);
		return b.toString().toUpperCase(Locale.ROOT);
	}

	private static List<Film> matching(List<Film> list, String keyword) {
		if (keyword == null || keyword.isEmpty()) return list;
		String k = fold(keyword);
		return list.stream().filter(f -> fold(f.name).contains(k) || fold(f.kana).contains(k)).collect(Collectors.toList());
	}

	private JSONObject page(List<Film> list, Map<String, String> p) throws JSONException {
		int last = Math.max(1, (list.size() + PAGE_SIZE - 1) / PAGE_SIZE);
		int page = Math.min(last + 1, Math.max(1, Integer.parseInt(p.getOrDefault("page", "1"))));
		JSONArray items = new JSONArray();
		for (int i = (page - 1) * PAGE_SIZE; i < Math.min(list.size(), page * PAGE_SIZE); i++) items.put(item(list.get(i)));
		return ok(new JSONObject().put("current_page", page).put("last_page", last).put("total", list.size()).put("data", items));
	}

	/** The list, search and related item: the superset every parser of those replies reads. */
	private JSONObject item(Film f) throws JSONException {
		return new JSONObject().put("id", f.id).put("name", f.name).put("image", new JSONObject().put("path_img", media("poster/" + f.id + ".png")))
				.put("publish_year", f.year).put("directors", f.directors).put("actors", f.actors).put("description", f.description);
	}

	private Film film(String id) {
		int filmId = Integer.parseInt(id == null ? "" : id);
		return films.stream().filter(f -> f.id == filmId).findFirst().orElse(null);
	}

	private JSONObject detail(Film f) throws JSONException {
		if (f == null) return fail("unknown film");
		return ok(new JSONObject().put("id", f.id).put("name", f.name).put("description", f.description).put("release_date", f.year)
				.put("path_img", media("poster/" + f.id + ".png")).put("actors", f.actors).put("directors", f.directors));
	}

	private JSONObject related(Film f, int limit) throws JSONException {
		if (f == null) return fail("unknown film");
		JSONArray out = new JSONArray();
		List<Film> others = films.stream().filter(o -> o.id != f.id)
				.sorted(Comparator.comparingInt((Film o) -> o.cate == f.cate ? 0 : o.pid.equals(f.pid) ? 1 : 2))
				.limit(Math.max(0, limit)).collect(Collectors.toList());
		for (Film o : others) out.put(item(o));
		return ok(out);
	}

	private JSONObject episodes(Film f) throws JSONException {
		if (f == null) return fail("unknown film");
		JSONArray out = new JSONArray();
		for (int e = 1; e <= f.episodes; e++) {
			int id = f.id * 100 + e;
			JSONArray servers = new JSONArray();
			for (int k = 0; k < VOD.length; k++)
				servers.put(new JSONObject().put("default", k == 0 ? 1 : 0).put("playUrl", media("vod/" + VOD[k] + "/" + id + "/index.m3u8")).put("Server", VOD[k]));
			out.put(new JSONObject().put("id", id).put("film_id", f.id).put("episode", e).put("name", f.episodes == 1 ? "本編" : "第" + e + "話")
					.put("thumb_img", media("thumb/" + id + ".png")).put("thumb_vtt", media("thumbs/" + id + ".vtt")).put("server_play", servers));
		}
		return ok(out);
	}

	private JSONObject suggestions(Contract c) throws JSONException {
		Set<String> names = new LinkedHashSet<>(c.history);
		JSONArray hot = data.getJSONArray("hot_words"), out = new JSONArray();
		for (int i = 0; i < hot.length(); i++) names.add(hot.getString(i));
		names.stream().limit(SUGGESTIONS).forEach(n -> out.put(new JSONObject(Map.of("name", n))));
		return ok(out);
	}

	private JSONObject addHistory(Map<String, String> p, Contract c) throws JSONException {
		String k = p.getOrDefault("keyword", "").trim();
		if (k.isEmpty()) return fail("no keyword");
		c.history.remove(k);
		c.history.addFirst(k);
		if (c.history.size() > 20) c.history.removeLast();
		return ok(null);
	}

	// ---- media ----

	private Media serve(String rel) {
		Matcher m;
		if (rel.endsWith(".m3u8")) {
			return new Media("application/vnd.apple.mpegurl", ("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
					+ "#EXT-X-PLAYLIST-TYPE:VOD\n#EXTINF:10.0,\nseg0.ts\n#EXT-X-ENDLIST\n").getBytes(UTF_8));
		} else if (rel.endsWith("/seg0.ts")) {
			return new Media("video/mp2t", mediaCache.computeIfAbsent("ts", k -> segment()));
		} else if ((m = IMAGE.matcher(rel)).matches()) {
			String kind = m.group(1);
			int[] size = kind.equals("poster") ? new int[]{200, 300} : kind.equals("thumb") ? new int[]{320, 180}
					: kind.equals("logo") ? new int[]{160, 90} : new int[]{64, 64};
			Color colour = new Color(Color.HSBtoRGB((rel.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f));
			return new Media("image/png", mediaCache.computeIfAbsent(rel, k -> solid(size[0], size[1], colour)));
		} else if ((m = THUMBS.matcher(rel)).matches()) {
			return m.group(2).equals("vtt") ? new Media("text/vtt; charset=utf-8", vtt(m.group(1)).getBytes(UTF_8))
					: new Media("image/jpeg", mediaCache.computeIfAbsent("sprite", k -> sprite()));
		} else if (rel.matches("app/[\\w-]+\\.apk")) {
			return new Media("application/vnd.android.package-archive", mediaCache.computeIfAbsent("apk", k -> apk()));
		}
		return null;
	}

	/** Cues every CUE_SECONDS over the first CUES * CUE_SECONDS seconds, tiles row by row in the sprite. */
	private static String vtt(String name) {
		StringBuilder b = new StringBuilder("WEBVTT\n");
		for (int i = 0; i < CUES; i++)
			b.append('\n').append(cueTime(i * CUE_SECONDS)).append(" --> ").append(cueTime((i + 1) * CUE_SECONDS)).append('\n').append(name)
					.append(".jpg#xywh=").append(i % COLS * TILE_W).append(',').append(i / COLS * TILE_H).append(',').append(TILE_W).append(',').append(TILE_H).append('\n');
		return b.toString();
	}

	private static String cueTime(int s) {
		return String.format(Locale.ROOT, "%02d:%02d:%02d.000", s / 3600, s / 60 % 60, s % 60);
	}

	/** The sprite: tile i has colour i mod 6 and a white bar as long as its place in the film. */
	private static byte[] sprite() {
		BufferedImage img = new BufferedImage(COLS * TILE_W, (CUES + COLS - 1) / COLS * TILE_H, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		for (int i = 0; i < CUES; i++) {
			int x = i % COLS * TILE_W, y = i / COLS * TILE_H;
			g.setColor(TILES[i % TILES.length]);
			g.fillRect(x, y, TILE_W, TILE_H);
			g.setColor(Color.WHITE);
			g.fillRect(x, y + TILE_H - 12, (i + 1) * TILE_W / CUES, 12);
		}
		g.dispose();
		return encode(img, "jpg");
	}

	private static byte[] solid(int w, int h, Color colour) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, w, h);
		g.dispose();
		return encode(img, "png");
	}

	private static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Ten MPEG-TS null packets: a well-formed segment with nothing to decode. */
	private static byte[] segment() {
		byte[] ts = new byte[188 * 10];
		Arrays.fill(ts, (byte) 0xFF);
		for (int i = 0; i < ts.length; i += 188) {
			ts[i] = 0x47;
			ts[i + 1] = 0x1F;
			ts[i + 2] = (byte) 0xFF;
			ts[i + 3] = 0x10;
		}
		return ts;
	}

	/** The upgrade file: a small zip standing in for the package. */
	private static byte[] apk() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("README.txt"));
				zip.write("Stand-in upgrade file served by backend.IptvBackend.\n".getBytes(UTF_8));
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
