// Stand-in for the survey server that the app speaks to: received interviews, result attachments, chunked uploads, rows and messages.
package stubs.server;

import java.io.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;

import org.w3c.dom.*;
import stubs.server.SurveyServer.Params;
import stubs.server.SurveyServer.Reply;

/**
 * results/SURVEYID/SERVERID.xml: one {@code <Interview>} per received subject (its Subject row, Answers, Scores,
 * BucketSubjects, Tasks and the Surveyors); results/attachments/ID.xml + ID.bin: result attachment header and bytes;
 * uploads/TYPE_TICKET.txt|.db: chunked uploads; rows/METHOD.xml: rows of InsServerLogs, InsMapLocations,
 * UploadSubjectProgressReport, SendEmail, UpdateGcmToken; messages.xml: messages queued for users.
 */
public final class Results {
	private final SurveyServer s;
	private final Path dir, atts, uploads, rows;
	private final Map<Integer, Element> index = new TreeMap<>(); // server id -> <Interview> (attributes and BucketSubjects)
	private final Map<String, Integer> byClientID = new HashMap<>();
	private final Map<String, Path> tickets = new HashMap<>();

	Results(SurveyServer server) throws Exception {
		s = server;
		dir = s.dir.resolve("results");
		atts = dir.resolve("attachments");
		uploads = s.dir.resolve("uploads");
		rows = s.dir.resolve("rows");
		for (Path d : new Path[] {dir, atts, uploads, rows}) Files.createDirectories(d);
		for (Path f : interviews()) index(f);
		try (Stream<Path> files = Files.list(atts)) {
			for (Path h : files.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
				String cid = Xml.text(Xml.kid(Xml.parse(Files.readAllBytes(h)).getDocumentElement(), "ResultAttachmentWire"), "ClientAssignedID");
				byClientID.put(cid.trim().toLowerCase(Locale.ROOT), Xml.num(h.getFileName().toString().replace(".xml", ""), -1));
			}
		}
	}

	// ------------------------------------------------------------ reading back

	/** The interview files received so far (results/SURVEYID/SERVERID.xml). */
	public List<Path> interviews() throws IOException {
		try (Stream<Path> files = Files.walk(dir, 2)) {
			return files.filter(f -> f.getParent() != null && !f.getParent().equals(atts) && !f.getParent().equals(dir)
					&& f.getFileName().toString().matches("\\d+\\.xml")).sorted().collect(Collectors.toList());
		}
	}

	/** The stored interview with that server subject id, or null. */
	public String interview(int serverID) throws IOException {
		synchronized (s.lock) {
			Element m = index.get(serverID);
			return m == null ? null : Files.readString(file(m));
		}
	}

	/** Bytes received for a result attachment (server attachment id), or null. */
	public byte[] attachment(int id) throws IOException {
		Path f = atts.resolve(id + ".bin");
		return Files.exists(f) ? Files.readAllBytes(f) : null;
	}

	/** The file a chunked upload assembled, by ticket, or null. */
	public Path upload(String ticket) {
		synchronized (tickets) { return tickets.get(ticket); }
	}

	private void index(Path f) throws Exception {
		Element root = Xml.parse(Files.readAllBytes(f)).getDocumentElement();
		index.put(Xml.num(root.getAttribute("ServerID"), -1), root);
	}

	private Path file(Element m) {
		String survey = m.getAttribute("SurveyID");
		return dir.resolve(survey.isEmpty() ? "_" : survey.replaceAll("[^0-9A-Za-z-]", "_")).resolve(m.getAttribute("ServerID") + ".xml");
	}

	int count(String survey, int bucketID, String onlyUser) {
		synchronized (s.lock) {
			int n = 0;
			for (Element m : index.values()) {
				boolean in = false;
				for (Element b : Xml.kids(Xml.kid(m, "BucketSubjects"), "BucketSubject")) in |= Xml.num(Xml.text(b, "BucketID"), -1) == bucketID;
				if (in && Xml.bool(m.getAttribute("Completed")) && m.getAttribute("SurveyID").equalsIgnoreCase(survey)
						&& (onlyUser.isEmpty() || onlyUser.equalsIgnoreCase(m.getAttribute("UserID")))) n++;
			}
			return n;
		}
	}

	Set<String> uniqueNums() {
		synchronized (s.lock) {
			Set<String> r = new HashSet<>();
			for (Element m : index.values()) if (!m.getAttribute("UniqueNum").isEmpty()) r.add(m.getAttribute("UniqueNum"));
			return r;
		}
	}

	// ------------------------------------------------------------ results

	/** Stores each Subject of the DataSet with its rows; retval = server ids, same count and order. */
	Reply addResults(Params p, Reply r) throws Exception {
		Document d = Xml.parse(p.get("dataset"));
		Element ds = d.getDocumentElement();
		if (!ds.getTagName().equals("DataSet") && d.getElementsByTagName("DataSet").getLength() > 0) ds = (Element) d.getElementsByTagName("DataSet").item(0);
		Map<String, List<Element>> kinds = new HashMap<>();
		for (Element section : Xml.kids(ds))
			for (Element item : Xml.kids(section)) kinds.computeIfAbsent(item.getTagName(), k -> new ArrayList<>()).add(item);
		StringBuilder ids = new StringBuilder(), ret = new StringBuilder("<ArrayOfSubjectReturnWire>");
		synchronized (s.lock) {
			for (Element subj : kinds.getOrDefault("Subject", List.of())) {
				String local = Xml.text(subj, "SubjectID").trim(), survey = Xml.text(subj, "SurveyID").trim().toLowerCase(Locale.ROOT);
				String unique = Xml.text(subj, "UniqueNum").trim().toLowerCase(Locale.ROOT);
				if (unique.equals(SurveyServer.EMPTY_GUID)) unique = "";
				Element old = index.get(Xml.num(Xml.text(subj, "ServerID"), -1)); // a re-sent interview keeps its server id
				for (Element m : index.values()) if (!unique.isEmpty() && unique.equals(m.getAttribute("UniqueNum"))) old = m;
				if (old != null && !old.getAttribute("SurveyID").equals(survey)) old = null;
				int id = old != null ? Xml.num(old.getAttribute("ServerID"), 0) : s.next("SubjectID", 1);
				int version = old != null ? Xml.num(old.getAttribute("Version"), 0) + 1 : 1;
				StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<Interview");
				attr(b, "ServerID", id); attr(b, "Version", version); attr(b, "SurveyID", survey); attr(b, "UserID", p.user.getAttribute("ID"));
				attr(b, "UserName", p.user.getAttribute("Name")); attr(b, "Org", p.org.getAttribute("Name")); attr(b, "LocalSubjectID", local);
				attr(b, "UniqueNum", unique); attr(b, "Completed", Xml.bool(Xml.text(subj, "Completed"))); attr(b, "Received", SurveyServer.utcNow("yyyy-MM-dd'T'HH:mm:ss'Z'"));
				b.append(">\n").append(Xml.str(subj)).append('\n');
				for (String kind : new String[] {"Answer", "Score", "BucketSubject", "Task", "Surveyor"}) {
					b.append('<').append(kind).append("s>");
					for (Element e : kinds.getOrDefault(kind, List.of()))
						if (kind.equals("Surveyor") || Xml.text(e, "SubjectID").trim().equals(local)) b.append(Xml.str(e));
					b.append("</").append(kind).append("s>\n");
				}
				Path f = dir.resolve(survey.isEmpty() ? "_" : survey.replaceAll("[^0-9A-Za-z-]", "_")).resolve(id + ".xml");
				Files.createDirectories(f.getParent());
				Files.writeString(f, b.append("</Interview>\n"));
				index(f);
				ids.append(ids.length() > 0 ? "," : "").append(id);
				ret.append("<SubjectReturnWire>").append(Xml.el("SubjectID", id)).append(Xml.el("Version", version)).append("</SubjectReturnWire>");
			}
		}
		return r.ret(ids).put("SubjectReturn", ret.append("</ArrayOfSubjectReturnWire>"));
	}

	private static void attr(StringBuilder b, String n, Object v) { b.append(' ').append(n).append("=\"").append(Xml.esc(String.valueOf(v))).append('"'); }

	// ------------------------------------------------------------ result attachments

	Reply addAttachments(Params p, Reply r) throws Exception {
		StringBuilder ids = new StringBuilder();
		String xml = p.get("Attachments").trim();
		synchronized (s.lock) {
			for (Element w : xml.isEmpty() ? List.<Element>of() : Xml.kids(Xml.parse(xml).getDocumentElement(), "ResultAttachmentWire")) {
				String cid = Xml.text(w, "ClientAssignedID").trim().toLowerCase(Locale.ROOT);
				boolean known = !cid.isEmpty() && !cid.equals(SurveyServer.EMPTY_GUID) && byClientID.containsKey(cid);
				int id = known ? byClientID.get(cid) : s.next("AttachID", 1);
				byte[] data = Xml.unb64(Xml.text(w, "Data"));
				Element data64 = Xml.kid(w, "Data");
				if (data64 != null) w.removeChild(data64);
				Document h = Xml.newDoc();
				Element root = h.createElement("ResultAttachment");
				h.appendChild(root);
				root.setAttribute("ID", String.valueOf(id));
				root.setAttribute("UserName", p.user.getAttribute("Name"));
				root.setAttribute("Received", SurveyServer.utcNow("yyyy-MM-dd'T'HH:mm:ss'Z'"));
				Path hp = atts.resolve(id + ".xml");
				boolean complete = Xml.bool(Xml.text(w, "IsComplete")) && data.length > 0;
				if (known && data.length == 0 && Files.exists(hp)) complete = Xml.bool(Xml.parse(Files.readAllBytes(hp)).getDocumentElement().getAttribute("Complete"));
				root.setAttribute("Complete", String.valueOf(complete));
				root.appendChild(h.importNode(w, true));
				Files.writeString(hp, Xml.str(h));
				Path bin = atts.resolve(id + ".bin");
				if (data.length > 0 || !Files.exists(bin)) Files.write(bin, data);
				if (!cid.isEmpty() && !cid.equals(SurveyServer.EMPTY_GUID)) byClientID.put(cid, id);
				ids.append(ids.length() > 0 ? "," : "").append(id);
			}
		}
		return r.ret(ids);
	}

	/** Writes Data at BytesTransfered; outLastKnownPos = the new length (-888 unknown id, -999 deleted). */
	Reply appendAttachment(Params p, Reply r) throws Exception {
		int id = p.num("AttachID", -1);
		Path h = atts.resolve(id + ".xml"), bin = atts.resolve(id + ".bin");
		synchronized (s.lock) {
			if (!Files.exists(h)) return r.ret(false).put("outLastKnownPos", -888);
			Document d = Xml.parse(Files.readAllBytes(h));
			Element root = d.getDocumentElement();
			if (Xml.bool(root.getAttribute("Deleted"))) return r.ret(false).put("outLastKnownPos", -999);
			long have = Files.exists(bin) ? Files.size(bin) : 0, at = p.num("BytesTransfered", 0);
			if (at > have || at < 0) return r.ret(false).put("outLastKnownPos", have);
			byte[] data = Xml.unb64(p.get("Data"));
			try (RandomAccessFile f = new RandomAccessFile(bin.toFile(), "rw")) {
				f.seek(at);
				f.write(data);
				f.setLength(at + data.length);
			}
			root.setAttribute("Complete", String.valueOf(Xml.bool(p.get("IsLast"))));
			root.setAttribute("Size", String.valueOf(at + data.length));
			Files.writeString(h, Xml.str(d));
			return r.ret(true).put("outLastKnownPos", at + data.length);
		}
	}

	Reply deleteAttachment(Params p, Reply r) throws Exception {
		int id = p.num("AttachID", -1);
		Path h = atts.resolve(id + ".xml");
		synchronized (s.lock) {
			if (!Files.exists(h)) return r.ret(false);
			Document d = Xml.parse(Files.readAllBytes(h));
			d.getDocumentElement().setAttribute("Deleted", "true");
			d.getDocumentElement().setAttribute("Reason", p.get("Reason"));
			Files.writeString(h, Xml.str(d));
			Files.deleteIfExists(atts.resolve(id + ".bin"));
			return r.ret(true);
		}
	}

	// ------------------------------------------------------------ chunked uploads

	/** DataBase chunks are Base64 of file bytes (each chunk on its own); the other types are text. */
	private static byte[] decode(String type, String data) {
		return type.equalsIgnoreCase("DataBase") ? Xml.unb64(data) : data.getBytes(StandardCharsets.UTF_8);
	}

	Reply initiateChunks(Params p, Reply r) throws Exception {
		String ticket = UUID.randomUUID().toString(), type = p.get("DataType").trim().replaceAll("[^A-Za-z]", "");
		Path f = uploads.resolve((type.isEmpty() ? "Data" : type) + "_" + ticket + (type.equalsIgnoreCase("DataBase") ? ".db" : ".txt"));
		Files.write(f, decode(type, p.get("Data")));
		if (!p.get("deviceInfo").isEmpty()) Files.writeString(uploads.resolve(type + "_" + ticket + ".deviceinfo.txt"), p.get("deviceInfo"));
		String line = String.join("\t", SurveyServer.utcNow("yyyy-MM-dd'T'HH:mm:ss'Z'"), ticket, type, p.get("DataTag"), p.user.getAttribute("Name"),
				p.org.getAttribute("Name"), "SID=" + p.get("SID"), "SIDs=" + p.get("SIDs"), "install=" + p.get("uniqueInstallationID"), f.getFileName().toString()) + "\n";
		synchronized (tickets) {
			tickets.put(ticket, f);
			Files.writeString(uploads.resolve("index.txt"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		return r.ret(true).put("Ticket", ticket).put("IsNewSbujectActionLogVersion", "true").put("BlockSubjectActionLogFile", "false");
	}

	Reply appendChunk(Params p, Reply r) throws Exception {
		synchronized (tickets) {
			Path f = tickets.get(p.get("Ticket").trim());
			if (f == null) return r.ret(false);
			Files.write(f, decode(p.get("DataType").trim(), p.get("Data")), StandardOpenOption.APPEND);
			return r.ret(true);
		}
	}


	// ------------------------------------------------------------ rows, messages

	/** Appends each item of an escaped ArrayOf... document to rows/METHOD.xml; returns their count. */
	int storeRows(String method, Params p, String xml) throws Exception {
		if (xml.isBlank()) return 0;
		List<Element> items = Xml.kids(Xml.parse(xml).getDocumentElement());
		StringBuilder b = new StringBuilder();
		for (Element e : items) {
			b.append("<Row");
			attr(b, "Time", SurveyServer.utcNow("yyyy-MM-dd'T'HH:mm:ss'Z'")); attr(b, "User", p.user.getAttribute("Name")); attr(b, "Org", p.org.getAttribute("Name"));
			b.append('>').append(Xml.str(e)).append("</Row>\n");
		}
		synchronized (rows) { Files.writeString(rows.resolve(method + ".xml"), b, StandardOpenOption.CREATE, StandardOpenOption.APPEND); }
		return items.size();
	}

	/** Keeps the call's own parameters (not the login fields) as one row; SendEmail goes nowhere else. */
	Reply storeParams(String method, Params p, Reply r) throws Exception {
		StringBuilder b = new StringBuilder("<" + method + ">");
		Set<String> login = Set.of("methodname", "organization", "password", "username", "deviceid", "clientversion", "sid", "hardwareid", "flags", "osversion", "osname");
		p.map.forEach((k, v) -> { if (!login.contains(k) || (k.equals("sid") && method.equals("UpdateGcmToken"))) b.append(Xml.el(v.getTagName(), Xml.inner(v))); });
		storeRows(method, p, "<Rows>" + b.append("</").append(method).append(">") + "</Rows>");
		return method.equals("SendEmail") ? r.ret(true).put("Error", "") : r.ret(true);
	}

	private Path messagesFile() { return s.dir.resolve("messages.xml"); }

	private static boolean mine(Element m, Element org, Element user) {
		return m.getAttribute("Org").equalsIgnoreCase(org.getAttribute("Name")) && m.getAttribute("User").equalsIgnoreCase(user.getAttribute("Name"));
	}

	boolean hasMessages(Element org, Element user) {
		try {
			synchronized (s.lock) {
				if (!Files.exists(messagesFile())) return false;
				for (Element m : Xml.kids(Xml.parse(Files.readAllBytes(messagesFile())).getDocumentElement(), "Message"))
					if (mine(m, org, user)) return true;
			}
		} catch (Exception e) {
			SurveyServer.log("messages.xml: " + e);
		}
		return false;
	}

	/** Queues a message (Type SendLog asks the app to send its log) for a user. */
	public void queueMessage(String org, String user, String type, String data) throws Exception {
		synchronized (s.lock) {
			Document d = Files.exists(messagesFile()) ? Xml.parse(Files.readAllBytes(messagesFile())) : Xml.parse("<Messages/>");
			Element m = d.createElement("Message");
			m.setAttribute("Org", org); m.setAttribute("User", user); m.setAttribute("Type", type); m.setAttribute("Data", data);
			d.getDocumentElement().appendChild(m);
			Files.writeString(messagesFile(), Xml.str(d));
		}
	}

	/** Hands out (and removes) the messages queued for the user. */
	Reply pendingMessages(Params p, Reply r) throws Exception {
		StringBuilder b = new StringBuilder("<ArrayOfUserPendingMessagesWire>");
		synchronized (s.lock) {
			if (Files.exists(messagesFile())) {
				Document d = Xml.parse(Files.readAllBytes(messagesFile()));
				for (Element m : Xml.kids(d.getDocumentElement(), "Message")) {
					if (!mine(m, p.org, p.user)) continue;
					String date = m.getAttribute("Date").isEmpty() ? SurveyServer.utcNow("yyyy-MM-dd'T'HH:mm:ss'.0Z'") : m.getAttribute("Date");
					b.append("<UserPendingMessagesWire>").append(Xml.el("ID", s.next("MessageID", 1))).append(Xml.el("Date", date))
							.append(Xml.el("Data", m.getAttribute("Data"))).append(Xml.el("MsgType", m.getAttribute("Type").isEmpty() ? "SendLog" : m.getAttribute("Type")))
							.append("</UserPendingMessagesWire>");
					d.getDocumentElement().removeChild(m);
				}
				Files.writeString(messagesFile(), Xml.str(d));
			}
		}
		r.auth.remove("HasPendingMessages");
		return r.ret(true).put("UserPendingMessages", b.append("</ArrayOfUserPendingMessagesWire>"));
	}
}
