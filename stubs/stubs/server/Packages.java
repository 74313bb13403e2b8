// Stand-in for the survey server that the app speaks to: surveys, survey attachments, task batches, quotas and the block download.
package stubs.server;

import java.nio.charset.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

import org.w3c.dom.*;
import stubs.server.SurveyServer.Params;
import stubs.server.SurveyServer.Reply;

/**
 * Survey files (surveys/*.xml) are kept readable: {@code <Root><Survey VersionNumber="" VersionName="">fields</Survey>}
 * then the sections SQs, SANs, STos, SCs, SBNs, SATs, SSCOs, SPs, CSs, SSCs, QAs, SLs, STes, SMBs, SMBGs as plain XML
 * (already packed sections, or the ElemStr-only form Survey.ToXmlString writes, are read too), and an optional
 * server-only {@code <Server>} part: Users (comma list of user names; empty = all users of the survey's OrgId),
 * InstanceBuckets (quotas) and TaskBatchs (each TaskBatch holding its Tasks). On download every section is
 * packed into {@code <Name><ElemStr>Base64(gzip(section))</ElemStr></Name>}, the form Survey.LoadFromXml reads.
 */
final class Packages {
	static final String[] SECTIONS = {"SQs", "SANs", "STos", "SCs", "SBNs", "SATs", "SSCOs", "SPs", "CSs", "SSCs", "QAs", "SLs", "STes", "SMBs", "SMBGs"};
	static final int PART = 128 * 1024, BLOCK = 512 * 1024;
	private final SurveyServer s;
	private final Map<String, List<String>> cookies = new LinkedHashMap<>() {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, List<String>> e) { return size() > 50; }
	};

	Packages(SurveyServer server) { s = server; }

	static final class Survey {
		String id, org;
		int version;
		final List<String> users = new ArrayList<>();
		Element header, server;
		final Map<String, String> sections = new HashMap<>();
	}

	List<Survey> surveys() throws Exception {
		List<Survey> r = new ArrayList<>();
		try (Stream<Path> files = Files.list(s.dir.resolve("surveys"))) {
			for (Path f : files.filter(x -> x.toString().toLowerCase(Locale.ROOT).endsWith(".xml")).sorted().collect(Collectors.toList())) {
				try { r.add(load(f)); } catch (Exception e) { SurveyServer.log("skipping survey file " + f.getFileName() + ": " + e); }
			}
		}
		return r;
	}

	static Survey load(Path f) throws Exception {
		Element root = Xml.parse(Files.readAllBytes(f)).getDocumentElement();
		Survey sv = new Survey();
		for (Element k : Xml.kids(root)) {
			String n = k.getTagName();
			if (n.equals("Survey")) sv.header = k;
			else if (n.equals("Server")) sv.server = k;
			else if (n.equals("ElemStr")) { String c = unpack(k); sv.sections.put(Xml.parse(c).getDocumentElement().getTagName(), c); }
			else { Element es = Xml.kid(k, "ElemStr"); sv.sections.put(n, es != null ? unpack(es) : Xml.str(k)); }
		}
		if (sv.header == null) throw new IllegalArgumentException("no <Survey> element");
		sv.id = Xml.text(sv.header, "SurveyID").trim().toLowerCase(Locale.ROOT);
		if (sv.id.isEmpty()) throw new IllegalArgumentException("no SurveyID");
		sv.version = Xml.num(Xml.text(sv.header, "Version"), 0);
		sv.org = Xml.text(sv.header, "OrgId").trim();
		for (String u : Xml.text(sv.server, "Users").split(",")) if (!u.isBlank()) sv.users.add(u.trim().toLowerCase(Locale.ROOT));
		return sv;
	}

	static String unpack(Element elemStr) throws Exception {
		return new String(Xml.gunzip(Xml.unb64(elemStr.getTextContent())), StandardCharsets.UTF_8);
	}

	/** The survey file the client stores: header plus every section packed into ElemStr. */
	static byte[] pack(Survey sv) {
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><Root>").append(Xml.str(sv.header));
		for (String n : SECTIONS) {
			String c = sv.sections.getOrDefault(n, "<" + n + "></" + n + ">");
			b.append('<').append(n).append("><ElemStr>").append(Xml.b64(Xml.gzip(c.getBytes(StandardCharsets.UTF_8)))).append("</ElemStr></").append(n).append('>');
		}
		return b.append("</Root>").toString().getBytes(StandardCharsets.UTF_8);
	}

	List<Survey> forUser(Element org, Element user) throws Exception {
		List<Survey> r = new ArrayList<>();
		for (Survey sv : surveys())
			if ((sv.org.isEmpty() || sv.org.equals(SurveyServer.EMPTY_GUID) || sv.org.equalsIgnoreCase(org.getAttribute("ID")))
					&& (sv.users.isEmpty() || sv.users.contains(user.getAttribute("Name").toLowerCase(Locale.ROOT))))
				r.add(sv);
		return r;
	}

	/** attachments/GUID or attachments/GUID.ext */
	Path attachmentFile(String id) throws Exception {
		try (Stream<Path> files = Files.list(s.dir.resolve("attachments"))) {
			return files.filter(f -> {
				String n = f.getFileName().toString().toLowerCase(Locale.ROOT);
				return n.equals(id) || n.startsWith(id + ".");
			}).findFirst().orElse(null);
		}
	}

	private static final class Item {
		final String type, id;
		final int version;
		final byte[] data;

		Item(String t, String i, int v, byte[] d) { type = t; id = i; version = v; data = d; }
	}

	Reply getPackage(Params p, Reply r) throws Exception {
		Map<String, Integer> client = new HashMap<>();
		String cs = p.get("ClientSurveys").trim();
		if (!cs.isEmpty())
			for (Element v : Xml.kids(Xml.parse(cs).getDocumentElement(), "ItemVerInfo")) {
				String type = Xml.text(v, "Type").trim();
				String key = type.equals("TaskBatch") ? type + ":" + Xml.num(Xml.text(v, "ItemIDInt"), 0) : type + ":" + Xml.text(v, "ItemID").trim().toLowerCase(Locale.ROOT);
				client.put(key, Xml.num(Xml.text(v, "Version"), 0));
			}
		String userID = p.user.getAttribute("ID"), orgID = p.org.getAttribute("ID");
		List<Item> items = new ArrayList<>();
		Set<String> keep = new HashSet<>();
		StringBuilder removals = new StringBuilder("<ArrayOfItemRemovingInfo>"), headers = new StringBuilder(),
				batches = new StringBuilder(), tasks = new StringBuilder(), buckets = new StringBuilder(), assignings = new StringBuilder();
		for (Survey sv : forUser(p.org, p.user)) {
			// the user's anonymous, unlimited assignment to the survey, without which the client does not list it
			assignings.append("<Assigning>").append(Xml.el("InstanceID", 0)).append(Xml.el("GroupID", userID)).append(Xml.el("OrgId", orgID))
					.append(Xml.el("IsUser", "true")).append(Xml.el("UserUnique", "")).append(Xml.el("SubSubjStoreID", "STGAnonymous")).append(Xml.el("Quata", -1)).append(Xml.el("Executings", 0)).append(Xml.el("SurveyID", sv.id))
					.append(Xml.el("Version", sv.version)).append(Xml.el("SurveyName", Xml.text(sv.header, "SurveyName"))).append("</Assigning>");
			if (keep.add("Survey:" + sv.id) && !Integer.valueOf(sv.version).equals(client.get("Survey:" + sv.id)))
				items.add(new Item("SurveyData", sv.id, sv.version, pack(sv)));
			String sats = sv.sections.get("SATs");
			if (sats != null)
				for (Element sat : Xml.kids(Xml.parse(sats).getDocumentElement(), "SAT")) {
					String id = Xml.text(sat, "AttachmentID").trim().toLowerCase(Locale.ROOT);
					Path f = id.isEmpty() ? null : attachmentFile(id);
					if (f == null) { SurveyServer.log("survey " + sv.id + ": no file for attachment " + id); continue; }
					if (!keep.add("Attachment:" + id)) continue;
					byte[] data = Files.readAllBytes(f);
					CRC32 crc = new CRC32();
					crc.update(data);
					int version = (int) (crc.getValue() & 0x7fffffff);
					String mime = Files.probeContentType(f);
					String name = Xml.text(sat, "Name");
					headers.append("<SrvAttachHeader>").append(Xml.el("OrgID", orgID)).append(Xml.el("AttachmentID", id))
							.append(Xml.el("Name", name.isEmpty() ? f.getFileName() : name)).append(Xml.el("Comments", Xml.text(sat, "Description")))
							.append(Xml.el("Type", Xml.num(Xml.text(sat, "Type"), 0))).append(Xml.el("Flags", Xml.num(Xml.text(sat, "Flags"), 0)))
							.append(Xml.el("ExtRefKey", Xml.num(Xml.text(sat, "ExtRefKey"), 0))).append(Xml.el("MimeType", mime == null ? "application/octet-stream" : mime))
							.append(Xml.el("Version", version)).append(Xml.el("Length", data.length)).append("</SrvAttachHeader>");
					if (data.length > 0 && !Integer.valueOf(version).equals(client.get("Attachment:" + id)))
						items.add(new Item("Attachment", id, version, data));
				}
			Element tb = Xml.kid(sv.server, "TaskBatchs");
			for (Element batch : Xml.kids(tb, "TaskBatch")) {
				int batchID = Xml.num(Xml.text(batch, "BatchID"), 0);
				StringBuilder mine = new StringBuilder();
				for (Element t : Xml.kids(Xml.kid(batch, "Tasks"), "Task")) {
					String u = Xml.text(t, "UserID").trim();
					if (!u.isEmpty() && !u.equalsIgnoreCase(userID)) continue;
					Element c = (Element) t.cloneNode(true);
					fill(c, "UserID", userID); fill(c, "OrgID", orgID); fill(c, "SurveyID", sv.id); fill(c, "BatchID", String.valueOf(batchID));
					mine.append(Xml.str(c));
				}
				String key = "TaskBatch:" + batchID;
				if (mine.length() == 0 || !keep.add(key)) continue;
				Integer had = client.get(key);
				int version = Xml.num(Xml.text(batch, "Version"), 0);
				if (had != null && had == version) continue;
				if (had != null) removals.append(removing(SurveyServer.EMPTY_GUID, batchID, "TaskBatch"));
				Element c = (Element) batch.cloneNode(true);
				Element inner = Xml.kid(c, "Tasks");
				if (inner != null) c.removeChild(inner);
				fill(c, "OrgID", orgID);
				batches.append(Xml.str(c));
				tasks.append(mine);
			}
			buckets.append(bucketsXml(sv, userID));
		}
		for (Map.Entry<String, Integer> e : client.entrySet()) {
			String[] k = e.getKey().split(":", 2);
			if (!keep.contains(e.getKey()) && (k[0].equals("Survey") || k[0].equals("Attachment")))
				removals.append(removing(k[1], 0, k[0]));
			else if (!keep.contains(e.getKey()) && k[0].equals("TaskBatch"))
				removals.append(removing(SurveyServer.EMPTY_GUID, Xml.num(k[1], 0), k[0]));
		}
		// parts of one item follow each other; blocks hold whole parts
		List<String> blocks = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		int curSize = 0, curCount = 0, parts = 0;
		for (Item it : items) {
			int n = Math.max(1, (it.data.length + PART - 1) / PART);
			for (int i = 0; i < n; i++) {
				int from = i * PART, len = Math.min(PART, it.data.length - from);
				if (curCount > 0 && curSize + len > BLOCK) {
					blocks.add(block(blocks.size(), curSize, curCount, cur));
					cur.setLength(0); curSize = 0; curCount = 0;
				}
				byte[] chunk = new byte[len];
				System.arraycopy(it.data, from, chunk, 0, len);
				cur.append("<TransferItemPart>").append(Xml.el("itemID", it.id)).append(Xml.el("partIdx", i)).append(Xml.el("itemPartCount", n))
						.append(Xml.el("partData", Xml.b64(chunk))).append(Xml.el("type", it.type)).append(Xml.el("version", it.version)).append("</TransferItemPart>");
				curSize += len; curCount++; parts++;
			}
		}
		if (curCount > 0) blocks.add(block(blocks.size(), curSize, curCount, cur));
		String cookie = UUID.randomUUID().toString();
		synchronized (cookies) { cookies.put(cookie, blocks); }
		StringBuilder pkg = new StringBuilder("<Package><Users>").append(s.userXml(p.user, p.org, p.num("deviceID", -1), null)).append("</Users>");
		pkg.append("<SrvAttachHeaders>").append(headers).append("</SrvAttachHeaders>");
		if (batches.length() > 0) pkg.append("<TaskBatchs>").append(batches).append("</TaskBatchs><Tasks>").append(tasks).append("</Tasks>");
		if (buckets.length() > 0) pkg.append("<InstanceBuckets>").append(buckets).append("</InstanceBuckets>");
		pkg.append("<SurveyorsInstancesSubjects>").append(assignings).append("</SurveyorsInstancesSubjects>");
		return r.ret(pkg.append("</Package>")).put("LogicVer", p.get("LogicVer")).put("Cookie", cookie).put("NumOfBlocks", blocks.size())
				.put("NumOfItems", parts).put("SurveysToRemove", removals.append("</ArrayOfItemRemovingInfo>"))
				.put("ProfileVersion", p.get("ProfileVersion")).put("GetAttachmentsAsURL", "False").put("GetSubjectAnswersAsURL", "False")
				.put("GetBlocksASync", Xml.bool(p.get("GetBlocksASync")) ? "True" : "False");
	}

	private static String block(int idx, int size, int count, CharSequence parts) {
		return "<TransferBlock>" + Xml.el("size", size) + Xml.el("idx", idx) + Xml.el("count", count) + "<Parts>" + parts + "</Parts></TransferBlock>";
	}

	private static String removing(String id, int idInt, String type) {
		return "<ItemRemovingInfo>" + Xml.el("itemID", id) + Xml.el("itemIDInt", idInt) + Xml.el("type", type) + "</ItemRemovingInfo>";
	}

	private static void fill(Element e, String field, String value) {
		if (Xml.text(e, field).trim().isEmpty()) Xml.set(e, field, value);
	}

	Reply getBlock(Params p, Reply r) {
		List<String> blocks;
		synchronized (cookies) { blocks = cookies.get(p.get("Cookie").trim()); }
		int idx = p.num("BlockIdx", -1);
		if (blocks == null || idx < 0 || idx >= blocks.size()) return r.ret("").put("NoUnit", "true");
		return r.ret(blocks.get(idx)).put("NoUnit", "false");
	}

	Reply syncCompleted(Params p, Reply r) {
		synchronized (cookies) { return r.ret(cookies.remove(p.get("Cookie").trim()) != null); }
	}

	/** Quotas of a survey; CountCurr = completed interviews received with a BucketSubject row for that bucket. */
	String bucketsXml(Survey sv, String userID) {
		StringBuilder b = new StringBuilder();
		for (Element q : Xml.kids(Xml.kid(sv.server, "InstanceBuckets"), "InstanceBucket")) {
			Element c = (Element) q.cloneNode(true);
			String owner = Xml.text(c, "UserID").trim();
			fill(c, "SurveyID", sv.id); fill(c, "UserID", userID); fill(c, "InstanceID", "0");
			Xml.set(c, "CountCurr", String.valueOf(s.results.count(sv.id, Xml.num(Xml.text(c, "BucketID"), -1), owner)));
			b.append(Xml.str(c));
		}
		return b.toString();
	}

	Reply bucketData(Params p, Reply r) throws Exception {
		String id = p.get("SurveyID").trim().toLowerCase(Locale.ROOT);
		StringBuilder b = new StringBuilder("<InstanceBuckets>");
		for (Survey sv : forUser(p.org, p.user)) if (sv.id.equals(id)) b.append(bucketsXml(sv, p.user.getAttribute("ID")));
		StringBuilder nums = new StringBuilder();
		Set<String> received = s.results.uniqueNums();
		for (Element e : Xml.kids(p.el("subjectUniqueNums")))
			if (received.contains(e.getTextContent().trim().toLowerCase(Locale.ROOT))) nums.append(Xml.el("string", e.getTextContent().trim()));
		r.raw.put("subjectUniqueNums", nums.toString());
		return r.ret(b.append("</InstanceBuckets>"));
	}
}
