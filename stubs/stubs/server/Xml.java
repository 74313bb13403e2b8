// Stand-in for the survey server that the app speaks to: XML, gzip and Base64 helpers (JDK only).
package stubs.server;

import java.io.*;
import java.nio.charset.*;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;

import org.w3c.dom.*;

final class Xml {
	private Xml() {}

	static DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		try { f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); } catch (Exception ignored) { }
		return f.newDocumentBuilder();
	}

	static Document parse(byte[] b) throws Exception { return builder().parse(new ByteArrayInputStream(b)); }

	/** Parses XML text; a leading declaration or BOM is allowed. */
	static Document parse(String s) throws Exception {
		s = s.trim();
		if (s.startsWith("\uFEFF")) s = s.substring(1);
		if (s.startsWith("<?xml")) s = s.substring(s.indexOf("?>") + 2);
		return parse(s.getBytes(StandardCharsets.UTF_8));
	}

	static Document newDoc() throws Exception { return builder().newDocument(); }

	static String str(Node n) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			t.transform(new DOMSource(n), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String esc(String s) {
		if (s == null) return "";
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': b.append("&amp;"); break;
				case '<': b.append("&lt;"); break;
				case '>': b.append("&gt;"); break;
				case '"': b.append("&quot;"); break;
				default: b.append(c);
			}
		}
		return b.toString();
	}

	/** {@code <name>escaped text</name>} */
	static String el(String name, Object text) { return "<" + name + ">" + esc(String.valueOf(text)) + "</" + name + ">"; }

	static List<Element> kids(Element e) {
		List<Element> r = new ArrayList<>();
		if (e != null)
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element) r.add((Element) n);
		return r;
	}

	static List<Element> kids(Element e, String name) {
		List<Element> r = new ArrayList<>();
		for (Element k : kids(e)) if (k.getTagName().equalsIgnoreCase(name)) r.add(k);
		return r;
	}

	static Element kid(Element e, String name) {
		for (Element k : kids(e)) if (k.getTagName().equalsIgnoreCase(name)) return k;
		return null;
	}

	/** Text of the first child element with that name, "" when absent. */
	static String text(Element e, String name) {
		Element k = kid(e, name);
		return k == null ? "" : k.getTextContent();
	}

	/** Content of a parameter: its text, or its child elements as XML text when it has any. */
	static String inner(Element e) {
		if (e == null) return "";
		List<Element> k = kids(e);
		if (k.isEmpty()) return e.getTextContent();
		StringBuilder b = new StringBuilder();
		for (Element x : k) b.append(str(x));
		return b.toString();
	}

	static void set(Element e, String name, String value) {
		Element k = kid(e, name);
		if (k == null) { k = e.getOwnerDocument().createElement(name); e.appendChild(k); }
		k.setTextContent(value);
	}

	static byte[] gzip(byte[] b) {
		try {
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			try (GZIPOutputStream z = new GZIPOutputStream(o)) { z.write(b); }
			return o.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] gunzip(byte[] b) throws Exception {
		try (GZIPInputStream z = new GZIPInputStream(new ByteArrayInputStream(b))) { return z.readAllBytes(); }
	}

	static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }

	static byte[] unb64(String s) { return s == null ? new byte[0] : Base64.getMimeDecoder().decode(s.trim()); }

	static boolean bool(String s) { return s != null && s.trim().equalsIgnoreCase("true"); }

	static int num(String s, int def) {
		try { return (int) Double.parseDouble(s.trim()); } catch (Exception e) { return def; }
	}
}
