/*
 * Answers twitter4j's OAuth token exchange and status updates from in-memory token maps, storing
 * posted statuses in the content data.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * Stand-in for the few Twitter calls the app makes through twitter4j (pointed here by
 * stubs/twitter/twitter4j.properties): OAuth request token, the browser's authorisation page
 * (answered with a redirect to the app's callback carrying a verifier), the access token for that
 * verifier, and the status update, which is stored under statuses in the data.
 */
class Twitter {

	/** request token to its callback, and to its verifier once authorised */
	static final Map<String, String> callbacks = new HashMap<String, String>(), verifiers = new HashMap<String, String>();
	static final Map<String, String> accessTokens = new HashMap<String, String>();

	static void handle(HttpExchange ex, String path, Map<String, String> p) throws Exception {
		// OAuth signatures and secrets are never verified, unlike Twitter, which rejects a badly
		// signed request.
		Map<String, String> oauth = oauth(ex.getRequestHeaders().getFirst("Authorization"));
		oauth.putAll(p);
		String token = oauth.get("oauth_token");
		if (path.equals("/oauth/request_token")) {
			String t = "rt-" + UUID.randomUUID();
			callbacks.put(t, oauth.getOrDefault("oauth_callback", "oob"));
			send(ex, 200, "oauth_token=" + t + "&oauth_token_secret=s-" + t + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/authorize") && callbacks.containsKey(p.get("oauth_token"))) {
			String t = p.get("oauth_token"), v = "v-" + UUID.randomUUID();
			verifiers.put(t, v);
			ex.getResponseHeaders().set("Location", callbacks.get(t) + "?oauth_token=" + t + "&oauth_verifier=" + v);
			send(ex, 302, "");
		} else if (path.equals("/oauth/access_token") && token != null && oauth.get("oauth_verifier") != null
				&& oauth.get("oauth_verifier").equals(verifiers.remove(token))) {
			String t = "at-" + UUID.randomUUID();
			accessTokens.put(t, "s-" + t);
			send(ex, 200, "oauth_token=" + t + "&oauth_token_secret=s-" + t + "&user_id=1&screen_name=attendee");
		} else if (path.equals("/1.1/statuses/update.json") && accessTokens.containsKey(token)) {
			String text = p.getOrDefault("status", "");
			List<Element> statuses = ContentServer.children("statuses", "status");
			for (Element s : statuses)
				if (s.getTextContent().equals(text)) {
					send(ex, 403, "{\"errors\":[{\"message\":\"Status is a duplicate.\",\"code\":187}]}");
					return;
				}
			Element s = ContentServer.add("statuses", "<status/>");
			s.setTextContent(text);
			// Date and user are fixed, unlike Twitter, which returns the real post time and
			// account.
			send(ex, 200, "{\"created_at\":\"Wed Dec 16 20:00:00 +0000 2026\",\"id\":" + (statuses.size() + 1) + ",\"text\":"
					+ quote(text) + ",\"source\":\"web\",\"user\":{\"id\":1,\"name\":\"Attendee\",\"screen_name\":\"attendee\","
					+ "\"created_at\":\"Wed Dec 16 20:00:00 +0000 2026\"}}");
		} else {
			send(ex, 401, "{\"errors\":[{\"message\":\"Could not authenticate you\",\"code\":32}]}");
		}
	}

	static Map<String, String> oauth(String header) throws Exception {
		Map<String, String> m = new HashMap<String, String>();
		if (header != null) {
			Matcher matcher = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (matcher.find())
				m.put(matcher.group(1), URLDecoder.decode(matcher.group(2), "UTF-8"));
		}
		return m;
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	static void send(HttpExchange ex, int code, String body) throws Exception {
		ContentServer.send(ex, code, body.getBytes("UTF-8"));
	}
}
