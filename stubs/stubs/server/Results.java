// Stand-in for the survey server that the app speaks to: received interviews, result attachments, chunked uploads, rows and messages.
package stubs.server;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * results/SURVEYID/SERVERID.xml: one {@code <Interview>} per received subject (its Subject row, Answers, Scores,
 * BucketSubjects, Tasks and the Surveyors); results/attachments/ID.xml + ID.bin: result attachment header and bytes;
 * uploads/TYPE_TICKET.txt|.db: chunked uploads; rows/METHOD.xml: rows of InsServerLogs, InsMapLocations,
 * UploadSubjectProgressReport, SendEmail, UpdateGcmToken; messages.xml: messages queued for users.
 */
public final class Results {
    private final SurveyServer s;
    private final Path dir, atts, uploads, rows;
    private final Map<Integer, Meta> index = new TreeMap<>();
    private final Map<String, Integer> byClientID = new HashMap<>();
    private final Map<String, Path> tickets = new HashMap<>();

    private static final class Meta {
        int id, version;
        String survey, unique;
        String user;
        boolean completed;
        final Set<Integer> buckets = new HashSet<>();
        Path file;
    }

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
            Meta m = index.get(serverID);
            return m == null ? null : Files.readString(m.file);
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
        Meta m = new Meta();
        m.id = Xml.num(root.getAttribute("ServerID"), -1);
        m.version = Xml.num(root.getAttribute("Version"), 1);
        m.survey = root.getAttribute("SurveyID");
        m.unique = root.getAttribute("UniqueNum");
        m.user = root.getAttribute("UserID");
        m.completed = Xml.bool(root.getAttribute("Completed"));
        for (Element b : Xml.kids(Xml.kid(root, "BucketSubjects"), "BucketSubject")) m.buckets.add(Xml.num(Xml.text(b, "BucketID"), -1));
        m.file = f;
        index.put(m.id, m);
    }

    int count(String survey, int bucketID, String onlyUser) {
        synchronized (s.lock) {
            int n = 0;
            for (Meta m : index.values())
                if (m.completed && m.survey.equalsIgnoreCase(survey) && m.buckets.contains(bucketID) && (onlyUser.isEmpty() || onlyUser.equalsIgnoreCase(m.user))) n++;
            return n;
        }
    }

    Set<String> uniqueNums() {
        synchronized (s.lock) {
            Set<String> r = new HashSet<>();
            for (Meta m : index.values()) if (!m.unique.isEmpty()) r.add(m.unique);
            return r;
        }
    }

    // ------------------------------------------------------------ results

    /** Stores each Subject of the DataSet with its rows; retval = server ids, same count and order. */
    SurveyServer.Reply addResults(SurveyServer.Params p, SurveyServer.Reply r) throws Exception {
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
                Meta old = index.get(Xml.num(Xml.text(subj, "ServerID"), -1));
                for (Meta m : index.values()) if (!unique.isEmpty() && unique.equals(m.unique)) old = m;
                if (old != null && !old.survey.equals(survey)) old = null;
                int id = old != null ? old.id : s.next("SubjectID", 1), version = old != null ? old.version + 1 : 1;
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
                if (old != null && !old.file.equals(f)) Files.deleteIfExists(old.file);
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

    SurveyServer.Reply addAttachments(SurveyServer.Params p, SurveyServer.Reply r) throws Exception {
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
                root.setAttribute("Complete", String.valueOf(Xml.bool(Xml.text(w, "IsComplete")) && data.length > 0));
                root.appendChild(h.importNode(w, true));
                Files.writeString(atts.resolve(id + ".xml"), Xml.str(h));
                Path bin = atts.resolve(id + ".bin");
                if (data.length > 0 || !Files.exists(bin)) Files.write(bin, data);
                if (!cid.isEmpty() && !cid.equals(SurveyServer.EMPTY_GUID)) byClientID.put(cid, id);
                ids.append(ids.length() > 0 ? "," : "").append(id);
            }
        }
        return r.ret(ids);
    }

    /** Writes Data at BytesTransfered; outLastKnownPos = the new length (-888 unknown id, -999 deleted). */
    SurveyServer.Reply appendAttachment(SurveyServer.Params p, SurveyServer.Reply r) throws Exception {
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

    SurveyServer.Reply deleteAttachment(SurveyServer.Params p, SurveyServer.Reply r) throws Exception {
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

    SurveyServer.Reply initiateChunks(SurveyServer.Params p, SurveyServer.Reply r) throws Exception {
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

    SurveyServer.Reply appendChunk(SurveyServer.Params p, SurveyServer.Reply r) throws Exception {
        synchronized (tickets) {
            Path f = tickets.get(p.get("Ticket").trim());
            if (f == null) return r.ret(false);
            Files.write(f, decode(p.get("DataType").trim(), p.get("Data")), StandardOpenOption.APPEND);
            return r.ret(true);
        }
    }

    SurveyServer.Reply uploadData(SurveyServer.Params p, SurveyServer.Reply r) throws Exception {
        return r.ret(Xml.bool(initiateChunks(p, new SurveyServer.Reply()).retval));
    }

    // ------------------------------------------------------------ rows, messages

    /** Appends each item of an escaped ArrayOf... document to rows/METHOD.xml; returns their count. */
    int storeRows(String method, SurveyServer.Params p, String xml) throws Exception {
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
    SurveyServer.Reply storeParams(String method, SurveyServer.Params p, SurveyServer.Reply r) throws Exception {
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
    SurveyServer.Reply pendingMessages(SurveyServer.Params p, SurveyServer.Reply r) throws Exception {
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
