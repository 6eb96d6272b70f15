// Stand-in for the app's backend server, which can't be had here. A small in-memory server on the JDK's own HTTP
// server: every host the app names is mapped to 127.0.0.1 (stubs/hosts), and this server answers each path the app
// requests, on port 80 and (when -Dstandin.keystore names a PKCS12 keystore, password "changeit") on port 443.
// It starts empty; tests and the start runners seed it through the public methods below.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer implements HttpHandler {

	static final int PAGE = 10;

	static class User {
		String id, guid, email, password, first, last, dob, fbkId, pic = "";
		Map<String, Boolean> judged = new HashMap<String, Boolean>(); // profile guid -> liked (tick-like-profile)
		String name() {
			return first + " " + last;
		}
	}

	static class Post {
		int id;
		User owner;
		String image, text, lat, lon;
		long time = System.currentTimeMillis();
		Set<User> likers = new HashSet<User>();
		List<Item> comments = new ArrayList<Item>();
	}

	/** A comment, chat message, notification or match. */
	static class Item {
		int id;
		User from, to;
		Post post;
		String kind, text;
		long time = System.currentTimeMillis();
		boolean read;
	}

	static class Ad {
		String id, path, title, checksum;
		byte[] data;
		int impressions, shown;
	}

	final String marketVersion;
	HttpServer http;
	HttpsServer https;
	ExecutorService pool;
	int seq = 0;
	List<User> users = new ArrayList<User>();
	List<Post> posts = new ArrayList<Post>();
	List<Item> messages = new ArrayList<Item>(), notifications = new ArrayList<Item>(), matches = new ArrayList<Item>();
	Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	List<Ad> ads = new ArrayList<Ad>();
	List<JSONObject> impressions = new ArrayList<JSONObject>(), topUps = new ArrayList<JSONObject>();

	public StandInServer(String marketVersion) {
		this.marketVersion = marketVersion;
	}

	public void start() throws IOException {
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in server");
			t.setDaemon(true);
			return t;
		});
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this);
		http.setExecutor(pool);
		http.start();
		String keystore = System.getProperty("standin.keystore");
		if (keystore == null)
			return;
		try (InputStream in = new FileInputStream(keystore)) {
			char[] password = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(in, password);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", this);
			https.setExecutor(pool);
			https.start();
		} catch (IOException e) {
			stop();
			throw e;
		} catch (Exception e) {
			stop();
			throw new IOException(e);
		}
	}

	public void stop() {
		if (http != null)
			http.stop(0);
		if (https != null)
			https.stop(0);
		http = null;
		https = null;
		if (pool != null)
			pool.shutdownNow();
	}

	// ---------------------------------------------------------------- seeding and reading, for tests

	/** A user who can log in with e-mail and password; dob as yyyy-MM-dd. Returns the user's guid. */
	public synchronized String addUser(String email, String password, String firstName, String lastName, String dob) {
		return newUser(email, password, firstName, lastName, dob, "").guid;
	}

	/** The user's own profile picture, served as /uploads/tick/profile/<fileName>. */
	public synchronized void setProfilePicture(String email, String fileName, byte[] bytes) {
		pictures.put("profile/" + fileName, bytes);
		byEmail(email).pic = fileName;
	}

	/** A picture served as /uploads/tick/<name>. */
	public synchronized void addPicture(String name, byte[] bytes) {
		pictures.put(name, bytes);
	}

	/** A post of the user showing /uploads/tick/<imageFileName>. Returns the post id. */
	public synchronized String addPost(String ownerEmail, String imageFileName, String description) {
		return "" + newPost(byEmail(ownerEmail), imageFileName, description, "0", "0").id;
	}

	/** fromEmail likes toEmail's profile, as tick-like-profile does. */
	public synchronized void likeProfile(String fromEmail, String toEmail) {
		judge(byEmail(fromEmail), byEmail(toEmail), true);
	}

	/** A comment on a post, as tick-add-comment makes it (it notifies the post's owner). */
	public synchronized void addComment(String email, String postId, String text) {
		comment(byEmail(email), post(postId), text);
	}

	/** A chat message, as tick-send-message makes it (it notifies the receiver). */
	public synchronized void sendMessage(String fromEmail, String toEmail, String text) {
		message(byEmail(fromEmail), byEmail(toEmail), text);
	}

	/** An ad video served as /uploads/<fileName>, listed until it has had `impressions` impressions. Returns its id. */
	public synchronized String addAd(String fileName, byte[] bytes, String title, int impressions) {
		Ad ad = new Ad();
		ad.id = "" + (++seq);
		ad.path = fileName;
		ad.data = bytes;
		ad.title = title;
		ad.impressions = impressions;
		ad.checksum = md5(bytes);
		ads.add(ad);
		return ad.id;
	}

	/** The bodies of the add-new-imp2 requests received, in order. */
	public synchronized List<JSONObject> impressions() {
		return new ArrayList<JSONObject>(impressions);
	}

	/** The body of the last accepted ma-submit-transaction-topup request, or null. */
	public synchronized JSONObject lastTopUp() {
		return topUps.isEmpty() ? null : topUps.get(topUps.size() - 1);
	}

	/** The user's notifications as tick-get-notifications gives them (newest first), without marking them read. */
	public synchronized List<JSONObject> notifications(String email) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (Item n : notifications)
			if (n.to == byEmail(email))
				list.add(0, notification(n));
		return list;
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
		String type = "application/json; charset=utf-8";
		int code = 200;
		byte[] out;
		try {
			if (path.startsWith("uploads/")) {
				out = file(path.substring("uploads/".length()));
				type = path.endsWith(".mp4") ? "video/mp4" : path.endsWith(".png") ? "image/png" : "image/jpeg";
			} else {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1).trim();
				Object answer;
				synchronized (this) {
					answer = answer(path, body.isEmpty() ? new JSONObject() : new JSONObject(body));
				}
				out = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
			}
			if (out == null) {
				code = 404;
				out = "{\"status\":\"404\"}".getBytes(StandardCharsets.UTF_8);
				type = "application/json; charset=utf-8";
			}
		} catch (Exception e) {
			code = 500;
			out = ("{\"status\":\"500\",\"error\":" + JSONObject.quote("" + e) + "}").getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	synchronized byte[] file(String name) {
		if (name.startsWith("tick/"))
			return pictures.get(name.substring("tick/".length()));
		for (Ad ad : ads)
			if (ad.path.equals(name))
				return ad.data;
		return null;
	}

	/** The answer to one request, or null for an unknown path. */
	Object answer(String path, JSONObject b) {
		User me = byGuid(b.optString("user_guid"));
		switch (path) {
		case "api/market":
			return o("version", Double.valueOf(marketVersion));
		case "user-register":
			return register(b);
		case "user-login":
			return login(b);
		case "user-chpassword":
			return changePassword(b);
		case "tick-add-post":
			return addPost(me, b);
		case "tick-get-posts":
			return feed(me, b);
		case "tick-get-post":
			return postDetail(me, b);
		case "tick-like-post":
			return likePost(me, b);
		case "tick-get-comments":
			return comments(b);
		case "tick-add-comment":
			return addComment(me, b);
		case "tick-send-message":
			return sendMessage(me, b);
		case "tick-get-messages":
			return chat(me, b);
		case "tick-get-notifications":
			return notifications(me, b);
		case "tick-get-nearby-post":
			return grid(me, true, b);
		case "tick-get-owner-post":
			return grid(me, false, b); // user_guid here is the viewed user
		case "tick-get-owner-post2":
			return ownPosts(me, b);
		case "tick-get-nearby-profile":
			return nearbyProfiles(me);
		case "tick-like-profile":
			return likeProfile(me, b);
		case "tick-get-profile-pic":
			return me == null || me.pic.isEmpty() ? status("408") : o("status", "200", "image_url", "profile/" + me.pic);
		case "tick-get-matches":
			return matches(me, b);
		case "get-current-ads2":
			return currentAds();
		case "add-new-imp2":
			return impression(b);
		case "user-balance2":
			return o("status", "200", "balance", earned(b.optString("user_guid")));
		case "ma-get-balance-details":
			return balanceDetails(b.optString("user_guid"));
		case "ma-submit-transaction-topup":
			return topUp(b);
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- accounts

	JSONObject register(JSONObject b) {
		String email = b.optString("email").isEmpty() ? b.optString("user_id") : b.optString("email");
		if (email.isEmpty())
			return status("400");
		if (byEmail(email) != null || byFacebook(b) != null)
			return status("404"); // already registered: the app logs in instead
		String fbkId = "1".equals(b.optString("fbk")) ? b.optString("fbk_id") : "";
		newUser(email, b.optString("password"), b.optString("first_name"), b.optString("last_name"), b.optString("dob"), fbkId);
		return status("200");
	}

	JSONObject login(JSONObject b) {
		User u;
		if ("1".equals(b.optString("fbk"))) {
			u = byFacebook(b);
			if (u == null)
				u = byEmail(b.optString("user_id"));
			if (u == null)
				return status("401");
			if (u.fbkId.isEmpty())
				u.fbkId = b.optString("fbk_id");
		} else {
			u = byEmail(b.optString("user_id"));
			if (u == null)
				return status("401");
			if (!u.password.equals(b.optString("password")))
				return status("402");
		}
		return o("status", "200", "user_id", u.id, "user_guid", u.guid, "email", u.email, "first_name", u.first,
				"last_name", u.last, "dob", u.dob, "fbk_id", u.fbkId);
	}

	JSONObject changePassword(JSONObject b) {
		String id = b.optString("user_id");
		User u = null;
		for (User x : users)
			if (x.id.equals(id) || x.email.equalsIgnoreCase(id))
				u = x;
		if (u == null)
			return status("401");
		if (!u.password.equals(b.optString("password")))
			return status("402");
		u.password = b.optString("new_password");
		return status("200");
	}

	// ---------------------------------------------------------------- posts, likes, comments

	JSONObject addPost(User me, JSONObject b) {
		if (me == null)
			return status("401");
		byte[] image = Base64.getMimeDecoder().decode(b.optString("image"));
		if (image.length == 0)
			return status("400");
		String name = "post_" + (seq + 1) + ".jpg";
		pictures.put(name, image);
		Post p = newPost(me, name, b.optString("description"), b.optString("latitude"), b.optString("longitude"));
		return o("status", "200", "post_id", "" + p.id);
	}

	/** tick-get-posts: [ {status}, post…, {status} ] newest first; the last element is ignored by the app. */
	JSONArray feed(User me, JSONObject b) {
		if (posts.isEmpty())
			return new JSONArray().put(status("411"));
		List<Post> page = page(posts, p -> p.id, b.optString("post_id"), b.optString("opt"));
		if (page.isEmpty())
			return new JSONArray().put(status("408"));
		JSONArray a = new JSONArray().put(status("200"));
		for (Post p : page)
			a.put(post(p, me));
		return a.put(status("200"));
	}

	JSONObject postDetail(User me, JSONObject b) {
		Post p = post(b.optString("post_id"));
		if (p == null)
			return status("404");
		JSONObject j = post(p, me);
		put(j, "status", "200");
		return j;
	}

	/** Toggles the caller's like on the post; a like counts as liking the post's owner. */
	JSONObject likePost(User me, JSONObject b) {
		Post p = post(b.optString("post_id"));
		if (me == null || p == null)
			return o("status", "404", "unlike", "0", "match", "0");
		if (p.likers.remove(me))
			return o("status", "200", "unlike", "1", "match", "0");
		p.likers.add(me);
		notify(me, p.owner, "like", me.name() + " liked your photo.", p);
		return o("status", "200", "unlike", "0", "match", match(me, p.owner));
	}

	/** tick-get-comments: [ comment…, {status} ] newest first (all, or those older than cmt_id). */
	JSONArray comments(JSONObject b) {
		Post p = post(b.optString("post_id"));
		JSONArray a = new JSONArray();
		int before = number(b.optString("cmt_id")).intValue();
		if (p != null)
			for (int i = p.comments.size() - 1; i >= 0; i--)
				if (before <= 0 || p.comments.get(i).id < before)
					a.put(comment(p.comments.get(i)));
		return a.put(status(p == null ? "404" : "200"));
	}

	JSONObject addComment(User me, JSONObject b) {
		Post p = post(b.optString("post_id"));
		if (me == null || p == null)
			return status("404");
		comment(me, p, b.optString("description"));
		return status("200");
	}

	/**
	 * Nearby posts (everyone else's) or the user's own posts, newest first, page nrow: [ post…, {status} ]. With a
	 * last_post_id (a pull) only those newer than it, oldest first: the app puts each one at the top.
	 */
	JSONArray grid(User user, boolean nearby, JSONObject b) {
		int newer = number(b.optString("last_post_id")).intValue();
		List<Post> list = new ArrayList<Post>();
		for (int i = posts.size() - 1; i >= 0; i--)
			if ((posts.get(i).owner == user) != nearby && posts.get(i).id > newer)
				list.add(posts.get(i));
		if (newer > 0)
			Collections.reverse(list);
		int from = newer > 0 ? 0 : Math.max(0, number(b.optString("nrow")).intValue()) * PAGE;
		JSONArray a = new JSONArray();
		for (int i = from; i < list.size() && i < from + PAGE; i++)
			a.put(post(list.get(i), nearby ? user : null));
		return a.put(status(a.length() == 0 ? "408" : "200"));
	}

	/** tick-get-owner-post2: [ {status}, post… ] of the caller's own posts, newest first. */
	JSONArray ownPosts(User me, JSONObject b) {
		List<Post> mine = new ArrayList<Post>();
		for (Post p : posts)
			if (p.owner == me)
				mine.add(p);
		if (mine.isEmpty())
			return new JSONArray().put(status("411"));
		List<Post> page = page(mine, p -> p.id, b.optString("post_id"), b.optString("opt"));
		if (page.isEmpty())
			return new JSONArray().put(status("408"));
		JSONArray a = new JSONArray().put(status("200"));
		for (Post p : page)
			a.put(post(p, me));
		return a;
	}

	// ---------------------------------------------------------------- chat and notifications

	JSONObject sendMessage(User me, JSONObject b) {
		User to = byGuid(b.optString("receiver_guid"));
		if (me == null || to == null)
			return status("404");
		message(me, to, b.optString("msg"));
		return status("200");
	}

	/** tick-get-messages: [ msg…, {status} ]; newest first, but oldest first for opt ">" (newer than msg_id). */
	JSONArray chat(User me, JSONObject b) {
		User other = byGuid(b.optString("sender_guid"));
		List<Item> talk = new ArrayList<Item>();
		for (Item m : messages)
			if (me != null && (m.from == me && m.to == other || m.from == other && m.to == me))
				talk.add(m);
		List<Item> page = page(talk, m -> m.id, b.optString("msg_id"), b.optString("opt"));
		if (page.isEmpty())
			return new JSONArray().put(status("408"));
		if (">".equals(b.optString("opt")))
			Collections.reverse(page);
		JSONArray a = new JSONArray();
		for (Item m : page)
			a.put(o("msg_id", "" + m.id, "msg_sender_guid", m.from.guid, "msg_text", m.text, "msg_date", date(m.time),
					"pro_image_url", pro(m.from)));
		return a.put(status("200"));
	}

	/** tick-get-notifications: [ notification…, {status} ] newest first; each is "read" after it has been delivered. */
	JSONArray notifications(User me, JSONObject b) {
		List<Item> mine = new ArrayList<Item>();
		for (Item n : notifications)
			if (n.to == me)
				mine.add(n);
		List<Item> page = page(mine, n -> n.id, b.optString("noti_id"), b.optString("opt"));
		if (page.isEmpty())
			return new JSONArray().put(status("408"));
		JSONArray a = new JSONArray();
		for (Item n : page) {
			a.put(notification(n));
			n.read = true;
		}
		return a.put(status("200"));
	}

	// ---------------------------------------------------------------- profiles and matches

	/** Everyone else not yet judged by the caller: {status, user_profiles}, 412 when there is no one. */
	JSONObject nearbyProfiles(User me) {
		JSONArray profiles = new JSONArray();
		for (User u : users) {
			if (u == me || me != null && me.judged.containsKey(u.guid) || profiles.length() == PAGE)
				continue;
			JSONArray pics = new JSONArray();
			for (Post p : posts)
				if (p.owner == u)
					pics.put(o("url", p.image));
			pics.put(o("url", u.pic.isEmpty() ? "" : "profile/" + u.pic)); // read last-first: the profile picture leads
			profiles.put(o("user_name", u.name(), "about_me", "", "user_guid", u.guid, "fbk_id", u.fbkId, "pic_list", pics));
		}
		return profiles.length() == 0 ? status("412") : o("status", "200", "user_profiles", profiles);
	}

	/** Like ("1") or pass ("0") a profile; 413 when already judged unless undo is "1". */
	JSONObject likeProfile(User me, JSONObject b) {
		User other = byGuid(b.optString("cp_guid"));
		if (me == null || other == null)
			return o("status", "404", "match", "0");
		if (me.judged.containsKey(other.guid) && !"1".equals(b.optString("undo")))
			return o("status", "413", "match", "0");
		return o("status", "200", "match", judge(me, other, "1".equals(b.optString("like"))));
	}

	/** tick-get-matches: [ {status}, match… ] newest first; 412 when the caller has no match at all. */
	JSONArray matches(User me, JSONObject b) {
		List<Item> mine = new ArrayList<Item>();
		for (Item m : matches)
			if (me != null && (m.from == me || m.to == me))
				mine.add(m);
		if (mine.isEmpty())
			return new JSONArray().put(status("412"));
		List<Item> page = page(mine, m -> m.id, b.optString("mat_id"), b.optString("opt"));
		if (page.isEmpty())
			return new JSONArray().put(status("408"));
		JSONArray a = new JSONArray().put(status("200"));
		for (Item m : page) {
			User u = m.from == me ? m.to : m.from;
			a.put(o("mat_id", "" + m.id, "mat_date", date(m.time), "fdate", age(m.time), "mat_user_name", u.name(),
					"mat_user_guid", u.guid, "pro_image_url", pro(u), "fbk_id", u.fbkId, "mat_post_count", "" + postCount(u)));
		}
		return a;
	}

	// ---------------------------------------------------------------- MobileAds

	/** The ads still running (fewer impressions than they were booked for). */
	JSONArray currentAds() {
		JSONArray a = new JSONArray();
		String expires = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + 30L * 86400000));
		for (Ad ad : ads)
			if (ad.shown < ad.impressions)
				a.put(o("id", ad.id, "path", ad.path, "title", ad.title, "checksum", ad.checksum, "repeat", "1",
						"impressions", "" + ad.impressions, "expdate", expires, "type", "video"));
		return a;
	}

	JSONObject impression(JSONObject b) {
		impressions.add(b);
		Ad ad = null;
		for (Ad x : ads)
			if (x.id.equals(b.optString("ads_id")))
				ad = x;
		if (ad != null)
			ad.shown++;
		return o("status", "200", "remove", ad != null && ad.shown >= ad.impressions ? "1" : "0");
	}

	/** $0.01 for each impression the user has sent. */
	double earned(String guid) {
		int n = 0;
		for (JSONObject imp : impressions)
			if (imp.optString("user_guid").equals(guid))
				n++;
		return n / 100.0;
	}

	double pending(String guid) {
		double sum = 0;
		for (JSONObject t : topUps)
			if (t.optString("user_guid").equals(guid))
				sum += number(t.optString("denomination")).doubleValue();
		return sum;
	}

	JSONObject balanceDetails(String guid) {
		double total = earned(guid), pending = pending(guid);
		return o("status", "200", "bal_total", money(total), "bal_available", money(total - pending), "bal_pending", money(pending));
	}

	/** Moves the amount from available to pending; refused (403) when not enough is available. */
	JSONObject topUp(JSONObject b) {
		String guid = b.optString("user_guid");
		double amount = number(b.optString("denomination")).doubleValue();
		if (amount <= 0 || amount > earned(guid) - pending(guid) + 0.000001)
			return status("403");
		topUps.add(b);
		return status("200");
	}

	// ---------------------------------------------------------------- state

	User newUser(String email, String password, String first, String last, String dob, String fbkId) {
		User u = new User();
		u.id = "" + (++seq);
		u.guid = UUID.randomUUID().toString();
		u.email = email;
		u.password = password;
		u.first = first;
		u.last = last;
		u.dob = dob == null || dob.isEmpty() ? "0000-00-00" : dob; // what a date column holds when none was given
		u.fbkId = fbkId;
		users.add(u);
		return u;
	}

	Post newPost(User owner, String image, String text, String lat, String lon) {
		Post p = new Post();
		p.id = ++seq;
		p.owner = owner;
		p.image = image;
		p.text = text;
		p.lat = lat;
		p.lon = lon;
		posts.add(p);
		return p;
	}

	void comment(User from, Post p, String text) {
		Item c = item(from, p.owner, "comment", text, p);
		p.comments.add(c);
		notify(from, p.owner, "comment", from.name() + " commented on your photo: " + text, p);
	}

	void message(User from, User to, String text) {
		messages.add(item(from, to, "message", text, null));
		notify(from, to, "message", from.name() + ": " + text, null);
	}

	void notify(User from, User to, String command, String msg, Post p) {
		if (from != to)
			notifications.add(item(from, to, command, msg, p));
	}

	Item item(User from, User to, String kind, String text, Post p) {
		Item i = new Item();
		i.id = ++seq;
		i.from = from;
		i.to = to;
		i.kind = kind;
		i.text = text;
		i.post = p;
		return i;
	}

	String judge(User me, User other, boolean like) {
		me.judged.put(other.guid, like);
		return like ? match(me, other) : "0";
	}

	/** a likes b when a liked b's profile or one of b's posts. */
	boolean likes(User a, User b) {
		if (a == b)
			return false;
		if (Boolean.TRUE.equals(a.judged.get(b.guid)))
			return true;
		for (Post p : posts)
			if (p.owner == b && p.likers.contains(a))
				return true;
		return false;
	}

	/** "1" when a and b now like each other and were not matched before; the match is recorded. */
	String match(User a, User b) {
		if (!likes(a, b) || !likes(b, a))
			return "0";
		for (Item m : matches)
			if (m.from == a && m.to == b || m.from == b && m.to == a)
				return "0";
		matches.add(item(a, b, "match", "", null));
		return "1";
	}

	User byGuid(String guid) {
		for (User u : users)
			if (u.guid.equals(guid))
				return u;
		return null;
	}

	User byEmail(String email) {
		for (User u : users)
			if (u.email.equalsIgnoreCase(email))
				return u;
		return null;
	}

	User byFacebook(JSONObject b) {
		String fbkId = b.optString("fbk_id");
		if (!"1".equals(b.optString("fbk")) || fbkId.isEmpty())
			return null;
		for (User u : users)
			if (u.fbkId.equals(fbkId))
				return u;
		return null;
	}

	Post post(String id) {
		for (Post p : posts)
			if (("" + p.id).equals(id))
				return p;
		return null;
	}

	int postCount(User u) {
		int n = 0;
		for (Post p : posts)
			if (p.owner == u)
				n++;
		return n;
	}

	/**
	 * One page of a list kept in ascending id order, newest first: opt ">" gives the PAGE items just newer than the
	 * cursor, opt "<" the PAGE items just older, and no opt (or cursor "0") the newest PAGE items.
	 */
	static <T> List<T> page(List<T> all, ToIntFunction<T> id, String cursor, String opt) {
		int c = number(cursor).intValue();
		List<T> out = new ArrayList<T>();
		if (">".equals(opt) && c > 0) {
			for (T t : all)
				if (id.applyAsInt(t) > c && out.size() < PAGE)
					out.add(t);
			Collections.reverse(out);
		} else {
			for (int i = all.size() - 1; i >= 0 && out.size() < PAGE; i--)
				if (!"<".equals(opt) || c <= 0 || id.applyAsInt(all.get(i)) < c)
					out.add(all.get(i));
		}
		return out;
	}

	// ---------------------------------------------------------------- JSON shapes

	JSONObject post(Post p, User viewer) {
		JSONArray latest = new JSONArray();
		for (int i = p.comments.size() - 1; i >= 0 && latest.length() < 3; i--)
			latest.put(comment(p.comments.get(i)));
		return o("post_id", "" + p.id, "user_name", p.owner.name(), "user_id", p.owner.id, "user_guid", p.owner.guid,
				"fbk_id", p.owner.fbkId, "img_profile", pro(p.owner), "image_url", p.image, "description", p.text,
				"fdate", age(p.time), "post_date", date(p.time), "latitude", p.lat, "longitude", p.lon,
				"likes", p.likers.size(), "liked", p.likers.contains(viewer) ? "1" : "0", "comments", p.comments.size(),
				"post_count", "" + postCount(p.owner), "cmt_list", latest);
	}

	JSONObject comment(Item c) {
		return o("cmt_id", c.id, "cmt_user_name", c.from.name(), "cmt_user_guid", c.from.guid, "cmt_text", c.text,
				"cmt_date", date(c.time), "fdate", age(c.time), "pro_image_url", pro(c.from));
	}

	JSONObject notification(Item n) {
		Post p = n.post;
		return o("noti_id", "" + n.id, "command", n.kind, "msg", n.text, "user_guid", n.from.guid, "user_name", n.from.name(),
				"fbk_id", n.from.fbkId, "pro_url", pro(n.from), "post_count", "" + postCount(n.from),
				"media_id", p == null ? "" : "" + p.id, "url", p == null ? "" : p.image,
				"post_description", p == null ? "" : p.text, "fdate", age(p == null ? n.time : p.time),
				"noti_date", date(n.time), "read", n.read ? "1" : "0");
	}

	/** A profile picture path under /uploads/tick/; the bare "profile/" when there is none (the app then falls back). */
	static String pro(User u) {
		return "profile/" + u.pic;
	}

	static JSONObject status(String code) {
		return o("status", code);
	}

	static JSONObject o(Object... keysAndValues) {
		JSONObject j = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
			put(j, (String) keysAndValues[i], keysAndValues[i + 1]);
		return j;
	}

	static void put(JSONObject j, String key, Object value) {
		try {
			j.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	static Number number(String s) {
		try {
			return Double.valueOf(s);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String money(double d) {
		return String.format(Locale.US, "%.2f", d);
	}

	static String date(long t) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(t));
	}

	/** A display age such as "5m". */
	static String age(long t) {
		long s = Math.max(0, (System.currentTimeMillis() - t) / 1000);
		return s < 60 ? s + "s" : s < 3600 ? s / 60 + "m" : s < 86400 ? s / 3600 + "h" : s / 86400 + "d";
	}

	static String md5(byte[] data) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data))
				hex.append(String.format("%02x", x));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
