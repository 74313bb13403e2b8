// Stand-in for the survey server that the app speaks to: HTTP front, users, logins and the small methods.
package stubs.server;

import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.security.*;
import java.text.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

import com.sun.net.httpserver.*;
import org.w3c.dom.*;

/**
 * A small working survey server on 127.0.0.1. Requests: POST of a {@code <Parameters>} document to
 * /{url}WSJClients_{Method}.ashx (gzip when Content-Type is "dblgzip"); replies: an XML document with
 * retval, named parameters and an AuthInfoHeader (gzip with Content-Encoding dblgzip when asked).
 * Data folder: users.xml, counters.properties, surveys/, attachments/, files/, messages.xml,
 * addresses.xml (read), results/, uploads/, rows/ (written). See the README section.
 */
public class SurveyServer {
	static final String EMPTY_GUID = "00000000-0000-0000-0000-000000000000";
	final Path dir;
	final String url; // null = any path prefix
	final Object lock = new Object();
	final Packages packages;
	final Results results;
	private Document usersDoc;
	private final Properties counters = new Properties();
	private HttpServer http;
	private ExecutorService pool;
	private String serverVersion = System.getProperty("survey.server.version", "1.0.0");

	public SurveyServer(Path dataDir, String urlPrefix) throws Exception {
		dir = dataDir.toAbsolutePath();
		url = urlPrefix == null ? null : ("/" + urlPrefix + "/").replaceAll("/+", "/");
		Files.createDirectories(dir);
		for (String d : new String[] {"surveys", "attachments", "files"}) Files.createDirectories(dir.resolve(d));
		Path users = dir.resolve("users.xml");
		if (!Files.exists(users)) Files.writeString(users, DEFAULT_USERS);
		usersDoc = Xml.parse(Files.readAllBytes(users));
		Path c = dir.resolve("counters.properties");
		if (Files.exists(c)) try (InputStream in = Files.newInputStream(c)) { counters.load(in); }
		packages = new Packages(this);
		results = new Results(this);
	}

	/** Starts listening on 127.0.0.1; port 0 takes any free port. Returns the bound port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newFixedThreadPool(6);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		return port();
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() {
		if (http != null) http.stop(0);
		if (pool != null) pool.shutdownNow();
	}

	public Path dataDir() { return dir; }

	public Results results() { return results; }

	/** Args: [port] [dataFolder] [urlPrefix]; or -Dsurvey.server.port / .data / .url. */
	public static void main(String[] a) throws Exception {
		int port = Integer.parseInt(a.length > 0 ? a[0] : System.getProperty("survey.server.port", "8080"));
		String data = a.length > 1 ? a[1] : System.getProperty("survey.server.data", "server-data");
		String prefix = a.length > 2 ? a[2] : System.getProperty("survey.server.url");
		SurveyServer s = new SurveyServer(Paths.get(data), prefix);
		int p = s.start(port);
		System.out.println("Survey server stand-in on http://127.0.0.1:" + p + (prefix == null ? "/" : s.url)
				+ "  data: " + s.dir);
	}

	// ---------------------------------------------------------------- HTTP

	private static final Pattern METHOD = Pattern.compile("(?i)WSJClient(?:s_(\\w+)|s|Self)\\.ashx");

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			String rest;
			if (url != null) {
				if (!path.toLowerCase(Locale.ROOT).startsWith(url.toLowerCase(Locale.ROOT))) { send(ex, 404, "text/plain", "no such path".getBytes(), false); return; }
				rest = path.substring(url.length());
			} else {
				int f = path.indexOf("/files/");
				rest = f >= 0 ? path.substring(f + 1) : path.substring(path.lastIndexOf('/') + 1);
			}
			String verb = ex.getRequestMethod();
			if (rest.equalsIgnoreCase("TestConnection.ashx")) {
				byte[] b = verb.equals("HEAD") ? new byte[0] : utcNow("yyyy-MM-dd'T'HH:mm:ss").getBytes();
				send(ex, 200, "text/plain; charset=utf-8", b, false);
				return;
			}
			if (rest.startsWith("files/") && (verb.equals("GET") || verb.equals("HEAD"))) { serveFile(ex, rest.substring(6)); return; }
			Matcher m = METHOD.matcher(rest);
			if (!m.matches() || !verb.equals("POST")) { send(ex, 404, "text/plain", "no such method".getBytes(), false); return; }
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (ct.toLowerCase(Locale.ROOT).contains("dblgzip") || (body.length > 1 && body[0] == 0x1f && (body[1] & 0xff) == 0x8b))
				body = Xml.gunzip(body);
			Document req;
			try { req = Xml.parse(body); } catch (Exception e) { req = Xml.parse(new String(body, StandardCharsets.ISO_8859_1)); }
			Map<String, Element> p = new HashMap<>();
			for (Element e : Xml.kids(req.getDocumentElement())) p.putIfAbsent(e.getTagName().toLowerCase(Locale.ROOT), e);
			String method = m.group(1) != null ? m.group(1) : Xml.inner(p.get("methodname")).trim();
			Reply r = call(method, new Params(p, ex.getRequestHeaders().getFirst("Host")));
			String accept = String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding"));
			send(ex, 200, "text/xml; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8), accept.toLowerCase(Locale.ROOT).contains("dblgzip"));
			log(method + " user=" + Xml.inner(p.get("username")) + " -> " + r.summary());
		} catch (Exception e) {
			log("error: " + e);
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), false);
		}
	}

	private void send(HttpExchange ex, int code, String type, byte[] b, boolean gz) throws IOException {
		if (gz) { b = Xml.gzip(b); ex.getResponseHeaders().set("Content-Encoding", "dblgzip"); }
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(code, head ? -1 : (b.length == 0 ? -1 : b.length));
		try (OutputStream o = ex.getResponseBody()) { if (!head) o.write(b); }
	}

	/** GET of files/NAME with "Range: bytes=N-" support (APK upgrades, URL downloads). */
	private void serveFile(HttpExchange ex, String name) throws IOException {
		Path f = dir.resolve("files").resolve(name).normalize();
		if (!f.startsWith(dir.resolve("files")) || !Files.isRegularFile(f)) { send(ex, 404, "text/plain", "not found".getBytes(), false); return; }
		byte[] all = Files.readAllBytes(f);
		String range = ex.getRequestHeaders().getFirst("Range");
		int from = range == null || !range.startsWith("bytes=") ? 0 : Math.min(all.length, Integer.parseInt(range.substring(6).split("-")[0].trim()));
		if (range != null) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
		send(ex, range != null ? 206 : 200, "application/octet-stream", Arrays.copyOfRange(all, from, all.length), false);
	}

	static void log(String s) { if (!Boolean.getBoolean("survey.server.quiet")) System.out.println("[survey-server] " + s); }

	static String utcNow(String fmt) {
		SimpleDateFormat f = new SimpleDateFormat(fmt, Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}

	// ---------------------------------------------------------------- request / reply

	static final class Params {
		final Map<String, Element> map;
		final String host;
		Element user, org;

		Params(Map<String, Element> m, String h) { map = m; host = h; }

		String get(String n) { return Xml.inner(map.get(n.toLowerCase(Locale.ROOT))); }

		Element el(String n) { return map.get(n.toLowerCase(Locale.ROOT)); }

		int num(String n, int d) { return Xml.num(get(n), d); }
	}

	static final class Reply {
		String retval = "";
		final Map<String, String> params = new LinkedHashMap<>(); // escaped when written
		final Map<String, String> raw = new LinkedHashMap<>();    // already XML
		final Map<String, String> auth = new LinkedHashMap<>();

		Reply ret(Object v) { retval = String.valueOf(v); return this; }

		Reply put(String k, Object v) { params.put(k, String.valueOf(v)); return this; }

		Reply error(int loginError, String flag, String msg) {
			if (flag != null) auth.put(flag, "true");
			auth.put("LoginError", String.valueOf(loginError));
			auth.put("ErrorMessage", msg);
			return this;
		}

		String summary() { return "retval=" + (retval.length() > 60 ? retval.substring(0, 60) + "..." : retval) + (auth.isEmpty() ? "" : " " + auth); }

		@Override
		public String toString() {
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Response>");
			b.append(Xml.el("retval", retval));
			params.forEach((k, v) -> b.append(Xml.el(k, v)));
			raw.forEach((k, v) -> b.append('<').append(k).append('>').append(v).append("</").append(k).append('>'));
			b.append("<AuthInfoHeader>");
			auth.forEach((k, v) -> b.append(Xml.el(k, v)));
			return b.append("</AuthInfoHeader></Response>").toString();
		}
	}

	Reply call(String method, Params p) throws Exception {
		switch (method) {
			case "Login": return login(p, false);
			case "PasscodeLogin": return login(p, true);
			case "Register": return register(p);
			case "Test": return new Reply().ret(true);
			case "GetLatestVersionURL": return latestVersion(p);
			default: break;
		}
		Reply r = new Reply();
		if (!authenticate(p)) return r.ret(false).error(2, "NotLoggedin", "Not logged in: wrong user name, organization or password");
		if (results.hasMessages(p.org, p.user)) r.auth.put("HasPendingMessages", "true");
		switch (method) {
			case "GenerateSID": return r.ret(next("SID", 1));
			case "GenerateDeviceID": return r.ret(next("DeviceID", 1000));
			case "GetSurveyorPackageByVerBlocks": return packages.getPackage(p, r);
			case "GetBlock": return packages.getBlock(p, r);
			case "UpdateSurveyorsSyncCompleted": return packages.syncCompleted(p, r);
			case "GetBucketData": return packages.bucketData(p, r);
			case "AddResultsDataPDA": return results.addResults(p, r.put("ServerVer", serverVersion));
			case "AddResultsAttachments": return results.addAttachments(p, r);
			case "AppendResultAttachment": return results.appendAttachment(p, r);
			case "DeleteResultAttachment": return results.deleteAttachment(p, r);
			case "UploadDataInitiateChunks": return results.initiateChunks(p, r);
			case "UploadDataChunks": return results.appendChunk(p, r);
			case "InsServerLogs": case "InsMapLocations": case "UploadSubjectProgressReport":
				return r.ret(results.storeRows(method, p, p.get("Data")));
			case "UpdateGcmToken": case "SendEmail": return results.storeParams(method, p, r);
			case "GetUserPendingMessages": return results.pendingMessages(p, r);
			case "SearchAddress": case "SearchAddressPlace": return searchAddress(method, p, r);
			default: return r.ret(false).error(0, null, "Unknown method " + method);
		}
	}

	// ---------------------------------------------------------------- users

	static String hash(String password) {
		try {
			byte[] b = password.toUpperCase(Locale.ENGLISH).getBytes(StandardCharsets.UTF_16LE);
			return Xml.b64(MessageDigest.getInstance("SHA-1").digest(b));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String le(long v, int bytes) {
		byte[] b = new byte[bytes];
		for (int i = 0; i < bytes; i++) b[i] = (byte) (v >>> (8 * i));
		return Xml.b64(b);
	}

	Element findOrg(String name) {
		for (Element o : Xml.kids(usersDoc.getDocumentElement(), "Org"))
			if (o.getAttribute("Name").equalsIgnoreCase(name.trim())) return o;
		return null;
	}

	List<Element> usersOf(Element org) {
		List<Element> r = new ArrayList<>();
		for (Element u : Xml.kids(usersDoc.getDocumentElement(), "User"))
			if (org == null || u.getAttribute("Org").equalsIgnoreCase(org.getAttribute("Name"))) r.add(u);
		return r;
	}

	static boolean passwordOk(Element u, String pw) {
		String h = hash(pw);
		return h.equals(u.getAttribute("PasswordHash"))
				|| (u.hasAttribute("Password") && h.equals(hash(u.getAttribute("Password"))))
				|| (!u.getAttribute("Passcode").isEmpty() && h.equals(hash(u.getAttribute("Passcode"))));
	}

	/** Checks the login fields every request carries; sets p.user and p.org. */
	boolean authenticate(Params p) {
		synchronized (lock) {
			Element org = findOrg(p.get("organization"));
			if (org == null) return false;
			for (Element u : usersOf(org))
				if (u.getAttribute("Name").equalsIgnoreCase(p.get("username").trim()) && passwordOk(u, p.get("password"))
						&& !Xml.bool(u.getAttribute("Locked"))) {
					p.user = u; p.org = org;
					return true;
				}
			return false;
		}
	}

	private Reply login(Params p, boolean passcode) throws Exception {
		Reply r = new Reply();
		synchronized (lock) {
			Element user = null, org = findOrg(p.get("organization"));
			String pw = p.get("password");
			if (passcode) {
				for (Element u : usersOf(org))
					if (!u.getAttribute("Passcode").isEmpty() && hash(u.getAttribute("Passcode")).equals(hash(pw))) user = u;
				if (user != null) org = findOrg(user.getAttribute("Org"));
				boolean anyPasscode = false;
				for (Element u : usersOf(null)) anyPasscode |= !u.getAttribute("Passcode").isEmpty();
				if (user == null && !anyPasscode) return r.ret(false).put("User", "<User></User>").error(6, null, "Passcode login is not supported");
			} else if (org != null) {
				for (Element u : usersOf(org))
					if (u.getAttribute("Name").equalsIgnoreCase(p.get("username").trim())) user = u;
			}
			if (user == null || org == null || (!passcode && !passwordOk(user, pw)))
				return r.ret(false).put("User", "<User></User>").error(1, "NotAuthorized", "Wrong user name, organization or password");
			if (Xml.bool(user.getAttribute("Locked")))
				return r.ret(false).put("User", "<User></User>").error(3, "AccountLocked", "The account is locked");
			int device = p.num("deviceID", -1);
			if (device <= 0) device = next("DeviceID", 1000);
			p.user = user; p.org = org;
			r.ret(true).put("User", userXml(user, org, device, passcode ? hash(pw) : null)).put("OrgName", org.getAttribute("Name"));
			r.auth.put("LoginError", "0");
			if (results.hasMessages(org, user)) r.auth.put("HasPendingMessages", "true");
			return r;
		}
	}

	/** The escaped User object the client reads (User.SetFieldData). */
	String userXml(Element u, Element org, int deviceID, String hashOverride) {
		String h = hashOverride != null ? hashOverride
				: u.hasAttribute("PasswordHash") ? u.getAttribute("PasswordHash") : hash(u.getAttribute("Password"));
		int type = Xml.num(u.getAttribute("Type"), 1);
		StringBuilder b = new StringBuilder("<User>");
		b.append(Xml.el("Users_UserName", u.getAttribute("Name"))).append(Xml.el("Users_HashedPassword", h))
				.append(Xml.el("Users_UserID", u.getAttribute("ID"))).append(Xml.el("Users_OrgID", org.getAttribute("ID")))
				.append(Xml.el("Users_OrgName", org.getAttribute("Name"))).append(Xml.el("Users_ExtRefID", u.getAttribute("ExtRefID")))
				.append(Xml.el("Users_OrgPropsFlags", le(Xml.num(org.getAttribute("Flags"), 0), 4)))
				.append(Xml.el("Users_OrgPropsRights", le(Xml.num(org.getAttribute("Rights"), 0), 4)))
				.append(Xml.el("Users_OrgMaxFileSize", le(Xml.num(org.getAttribute("MaxFileSize"), 0), 4)))
				.append(Xml.el("Users_DeviceID", deviceID))
				.append(Xml.el("Users_OrgPropsLoginAttemptsCount", le(Xml.num(org.getAttribute("LoginAttempts"), -1), 4)))
				.append(Xml.el("Users_UserType", le(type, 4))).append(Xml.el("Users_UserTypeInt", type))
				.append(Xml.el("Users_FirstName", u.getAttribute("FirstName"))).append(Xml.el("Users_LastName", u.getAttribute("LastName")))
				.append(Xml.el("Users_OrgPropsFlags2", le(parseLong(org.getAttribute("Flags2")), 8)))
				.append(Xml.el("Users_ServerFeatureVersion", le(Xml.num(org.getAttribute("ServerFeatureVersion"), 0), 4)))
				.append(Xml.el("Users_IgnoreFakeGPSList", u.getAttribute("IgnoreFakeGPSList")));
		return b.append("</User>").toString();
	}

	private static long parseLong(String s) { try { return Long.parseLong(s.trim()); } catch (Exception e) { return 0; } }

	/** Register: name, organization and password from the login fields, more as RE_ parameters. */
	private Reply register(Params p) throws Exception {
		Reply r = new Reply().put("User", "<User></User>");
		String name = p.get("username").trim(), orgName = p.get("organization").trim(), pw = p.get("password");
		synchronized (lock) {
			// the Register screen sends the app's fixed organization, empty unless the build sets one
			if (name.isEmpty() || pw.isEmpty())
				return r.ret(false).put("ErrorCode", 2).put("ErrorText", "User name and password are required");
			Element org = findOrg(orgName), root = usersDoc.getDocumentElement();
			if (org == null) {
				org = usersDoc.createElement("Org");
				org.setAttribute("ID", UUID.randomUUID().toString());
				org.setAttribute("Name", orgName);
				org.setAttribute("Flags", "0");
				root.appendChild(org);
			}
			for (Element u : usersOf(org))
				if (u.getAttribute("Name").equalsIgnoreCase(name))
					return r.ret(false).put("ErrorCode", 1).put("ErrorText", "The user name is taken");
			Element u = usersDoc.createElement("User");
			u.setAttribute("ID", UUID.randomUUID().toString());
			u.setAttribute("Org", org.getAttribute("Name"));
			u.setAttribute("Name", name);
			u.setAttribute("PasswordHash", hash(pw));
			u.setAttribute("Type", "1");
			p.map.forEach((k, v) -> { if (v.getTagName().startsWith("RE_")) u.setAttribute(v.getTagName().substring(3), Xml.inner(v)); });
			root.appendChild(u);
			Files.writeString(dir.resolve("users.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + Xml.str(usersDoc));
			int device = p.num("deviceID", -1);
			return r.ret(true).put("User", userXml(u, org, device > 0 ? device : next("DeviceID", 1000), null))
					.put("ErrorCode", 0).put("ErrorText", "");
		}
	}

	/** Hands out the next number of a counter kept in counters.properties. */
	int next(String key, int first) {
		synchronized (counters) {
			int v = Xml.num(counters.getProperty(key), first);
			counters.setProperty(key, String.valueOf(v + 1));
			try (OutputStream o = Files.newOutputStream(dir.resolve("counters.properties"))) { counters.store(o, "survey server counters"); }
			catch (IOException e) { throw new IllegalStateException(e); }
			return v;
		}
	}

	// ---------------------------------------------------------------- version, addresses

	static int cmpVersion(String a, String b) {
		String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length ? Xml.num(x[i], 0) : 0, i < y.length ? Xml.num(y[i], 0) : 0);
			if (c != 0) return c;
		}
		return 0;
	}

	/** files/NAME-VERSION.apk (or NAME-VERSION-must.apk) newer than the client's version = upgrade. */
	private Reply latestVersion(Params p) throws IOException {
		String best = null, bestVer = p.get("Version");
		Pattern apk = Pattern.compile("(?i).*-(\\d+(?:\\.\\d+)*)(-must)?\\.apk");
		try (var files = Files.list(dir.resolve("files"))) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Matcher m = apk.matcher(f.getFileName().toString());
				if (m.matches() && cmpVersion(m.group(1), bestVer) > 0) { best = f.getFileName().toString(); bestVer = m.group(1); }
			}
		}
		Reply r = new Reply().ret(true).put("NeedUpgrade", best != null).put("MustUpgrade", best != null && best.toLowerCase().endsWith("-must.apk"));
		return r.put("URL", best == null ? "" : "http://" + (p.host != null ? p.host : "127.0.0.1:" + port()) + (url == null ? "/" : url) + "files/" + best);
	}

	/** addresses.xml: {@code <Addresses><Place ID="" Address="" Lat="" Lng="" NELat="" NELng="" SWLat="" SWLng=""/></Addresses>} */
	private Reply searchAddress(String method, Params p, Reply r) throws Exception {
		Path f = dir.resolve("addresses.xml");
		List<Element> places = Files.exists(f) ? Xml.kids(Xml.parse(Files.readAllBytes(f)).getDocumentElement(), "Place") : new ArrayList<>();
		if (method.equals("SearchAddress")) {
			String q = p.get("Text").trim().toLowerCase(Locale.ROOT);
			StringBuilder b = new StringBuilder("<ArrayOfSearchAddressWire>");
			for (Element e : places)
				if (!q.isEmpty() && e.getAttribute("Address").toLowerCase(Locale.ROOT).contains(q))
					b.append("<SearchAddressWire>").append(Xml.el("Address", e.getAttribute("Address"))).append(Xml.el("PlaceID", e.getAttribute("ID"))).append("</SearchAddressWire>");
			return r.ret(true).put("Addresses", b.append("</ArrayOfSearchAddressWire>"));
		}
		for (Element e : places)
			if (e.getAttribute("ID").equals(p.get("PlaceID").trim())) {
				double lat = Double.parseDouble(e.getAttribute("Lat")), lng = Double.parseDouble(e.getAttribute("Lng"));
				String w = "<SearchAddressPlaceWire>" + Xml.el("PlaceLatitude", lat) + Xml.el("PlaceLongitude", lng)
						+ Xml.el("NorthEastLatitude", or(e, "NELat", lat + 0.001)) + Xml.el("NorthEastLongitude", or(e, "NELng", lng + 0.001))
						+ Xml.el("SouthwestLatitude", or(e, "SWLat", lat - 0.001)) + Xml.el("SouthwestLongitude", or(e, "SWLng", lng - 0.001))
						+ "</SearchAddressPlaceWire>";
				return r.ret(true).put("Place", w);
			}
		return r.ret(false).put("Place", "<SearchAddressPlaceWire></SearchAddressPlaceWire>");
	}

	private static String or(Element e, String attr, double d) { return e.hasAttribute(attr) ? e.getAttribute(attr) : String.valueOf(d); }

	static final String DEFAULT_USERS = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<!-- Organisations and users of the survey server stand-in. Password is plain text (PasswordHash, as Register writes it,\n"
			+ "     is Base64 of SHA-1 of the UTF-16LE bytes of the upper-cased password). Type: 0 Organization, 1 Surveyor, 2 Supervisor. -->\n"
			+ "<ServerUsers>\n"
			+ "  <Org ID=\"6f1c2a7e-3b9d-4c1e-9a51-2d7e0b4c8f10\" Name=\"Demo\" Flags=\"0\" Rights=\"0\" MaxFileSize=\"10\" LoginAttempts=\"-1\" Flags2=\"0\"/>\n"
			+ "  <User ID=\"0b7d9e44-5a61-4f3a-8c2e-71d5a9e3c6b2\" Org=\"Demo\" Name=\"demo\" Password=\"demo123\" Passcode=\"\" Type=\"1\" FirstName=\"Demo\" LastName=\"Surveyor\" ExtRefID=\"\"/>\n"
			+ "</ServerUsers>\n";
}
