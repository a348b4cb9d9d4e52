package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.InputSource;

/**
 * Stand-in for the event's web service (webservice.php on every host the app names). It serves
 * from stubs/server/data.xml, answering each task from what the request carries, and stores what
 * the app sends. Files under stubs/server/files are served by path (icons, PDFs).
 */
public class ContentServer {

	public static final File DIR = new File("stubs/server");

	private static HttpServer server;
	/** The server's data; tests may read or change it between requests. */
	public static Document data;

	public static synchronized void start() throws Exception {
		stop();
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DIR, "data.xml"));
		Twitter.callbacks.clear();
		Twitter.verifiers.clear();
		Twitter.accessTokens.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", ContentServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void handle(HttpExchange ex) {
		try {
			Map<String, String> p = params(ex.getRequestURI().getRawQuery());
			if (ex.getRequestMethod().equals("POST"))
				p.putAll(params(new String(ex.getRequestBody().readAllBytes(), "UTF-8")));
			String path = ex.getRequestURI().getPath();
			byte[] body;
			String type = "text/xml; charset=utf-8";
			if (path.endsWith("webservice.php")) {
				synchronized (ContentServer.class) {
					body = answer(p).getBytes("UTF-8");
				}
			} else if (path.startsWith("/oauth/") || path.startsWith("/1.1/")) {
				synchronized (ContentServer.class) {
					Twitter.handle(ex, path, p);
				}
				return;
			} else {
				File f = new File(DIR, "files" + path);
				if (!f.isFile()) {
					send(ex, 404, new byte[0]);
					return;
				}
				body = Files.readAllBytes(f.toPath());
				type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
			}
			ex.getResponseHeaders().set("Content-Type", type);
			send(ex, 200, body);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, byte[] body) throws Exception {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
		ex.close();
	}

	static Map<String, String> params(String query) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		if (query == null || query.isEmpty())
			return p;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				p.put(URLDecoder.decode(pair, "UTF-8"), "");
			else
				p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return p;
	}

	static String answer(Map<String, String> p) throws Exception {
		String task = p.getOrDefault("task", "");
		switch (task) {
		case "getCategoryList":
			return getCategoryList(p.getOrDefault("last_modified_date", ""));
		case "getArticleList":
			return getArticleList(dates(p.get("last_modified_date")), dates(p.get("first_modified_date")));
		case "getComponentData":
			return getComponentData(p.getOrDefault("params", ""));
		case "deleteCategoryArticles":
			return matching("items", "trash", "item", null, null);
		case "getScheduleList":
			return matching("schedules", "schedules", "schedule", "ent_id", p.get("ent_id"));
		case "getAdsList":
			String ad = matching("ads", "ads", "ad", "category_id", p.get("category_id"));
			return ad.contains("<ad>") ? ad : error("No ad");
		case "getAuthToken":
			for (Element u : children("users", "user"))
				if (text(u, "username").equals(p.get("username")) && text(u, "password").equals(p.get("password")))
					return "<auth><token>" + java.util.UUID.randomUUID() + "</token><expirationhours>24</expirationhours><usergroups>"
							+ text(u, "usergroups") + "</usergroups></auth>";
			return error("Wrong username or password");
		case "syncProfile":
			return store("profiles", new String(java.util.Base64.getMimeDecoder().decode(p.getOrDefault("data", "")), "UTF-8"),
					"profile", "success");
		case "registerDevice":
			return store("devices", "<device><regId>" + p.get("regId") + "</regId><name>" + p.get("name") + "</name><email>"
					+ p.get("email") + "</email></device>", "device", "success");
		case "syncFormResponse":
			return syncFormResponse(p.getOrDefault("data", ""));
		default:
			return error("Unknown task: " + task);
		}
	}

	static String getCategoryList(String since) {
		StringBuilder out = new StringBuilder("<categories>");
		for (Element c : children("categories", "category"))
			if (since.isEmpty() || since.equals("null") || text(c, "last_modified_date").compareTo(since) > 0)
				out.append(xml(c));
		return out.append("</categories>").toString();
	}

	/**
	 * An article goes out for each of its categories that the app named with an older last date,
	 * or with a first date after the article's, or did not name at all.
	 */
	static String getArticleList(Map<String, String> lmd, Map<String, String> fmd) {
		StringBuilder out = new StringBuilder("<articles>");
		for (Element a : children("articles", "article")) {
			String date = text(a, "last_modified_date");
			for (String cat : text(a, "catid").split(";")) {
				String last = lmd.get(cat), first = fmd.get(cat);
				if (last == null || date.compareTo(last) > 0 || (first != null && date.compareTo(first) < 0)) {
					out.append(xml(a));
					break;
				}
			}
		}
		return out.append("</articles>").toString();
	}

	/** "catid_date;catid_date;" into catid to date. */
	static Map<String, String> dates(String list) {
		Map<String, String> m = new HashMap<String, String>();
		if (list != null)
			for (String part : list.split(";"))
				if (part.indexOf('_') > 0)
					m.put(part.substring(0, part.indexOf('_')), part.substring(part.indexOf('_') + 1));
		return m;
	}

	/** params is "catid_articleid,..."; only the fields of those articles go out. */
	static String getComponentData(String params) {
		StringBuilder out = new StringBuilder();
		for (String pair : params.split(","))
			for (Element f : children("fields", "field"))
				if (pair.equals(text(f, "category_id") + "_" + text(f, "article_id")))
					out.append(xml(f));
		return out.length() == 0 ? error("No fields") : "<fields>" + out + "</fields>";
	}

	/** The elements of a section, or only those whose child key has the given value. */
	static String matching(String root, String section, String tag, String key, String value) {
		StringBuilder out = new StringBuilder("<" + root + ">");
		for (Element e : children(section, tag))
			if (key == null || text(e, key).equals(value))
				out.append(xml(e));
		return out.append("</" + root + ">").toString();
	}

	/** Answers of a form: each article_<catid>_<articleid>_<parent> must name a form of the data. */
	static String syncFormResponse(String xml) {
		try {
			Element answers = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			for (Node n = answers.getFirstChild(); n != null; n = n.getNextSibling()) {
				String[] ids = n.getNodeName().split("_");
				if (!getComponentData(ids[1] + "_" + ids[2]).startsWith("<fields>"))
					return "Unknown form " + n.getNodeName();
			}
		} catch (Exception e) {
			return "Unreadable answers: " + e.getMessage();
		}
		return store("responses", xml, "articles", "Success");
	}

	/** Stores the XML the app sent if its root is the expected one, answering ok; else an error. */
	static String store(String section, String xml, String root, String ok) {
		try {
			Element e = add(section, xml);
			if (e.getNodeName().equals(root))
				return ok;
			e.getParentNode().removeChild(e);
			return "error: not a " + root;
		} catch (Exception e) {
			return "error: " + e.getMessage();
		}
	}

	static String error(String message) {
		return "<error>" + message + "</error>";
	}

	// ---- data helpers ----

	public static java.util.List<Element> children(String section, String tag) {
		java.util.List<Element> list = new java.util.ArrayList<Element>();
		NodeList sections = data.getDocumentElement().getElementsByTagName(section);
		if (sections.getLength() == 0)
			return list;
		for (Node n = sections.item(0).getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && n.getNodeName().equals(tag))
				list.add((Element) n);
		return list;
	}

	public static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent();
	}

	/** Adds an element, given as XML, to a section of the data, making the section if needed. */
	public static synchronized Element add(String section, String xml) throws Exception {
		NodeList sections = data.getDocumentElement().getElementsByTagName(section);
		Node parent = sections.getLength() > 0 ? sections.item(0)
				: data.getDocumentElement().appendChild(data.createElement(section));
		Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		return (Element) parent.appendChild(data.importNode(d.getDocumentElement(), true));
	}

	public static String xml(Node n) {
		try {
			StringWriter w = new StringWriter();
			javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			t.transform(new DOMSource(n), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
