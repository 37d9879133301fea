// Part of the web service stand-in: the feedback address (it keeps what is posted) and the app's
// newest version with its package (settings tab).
package backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Settings {

	/** The newest version the server offers; "1.0" is the version the app is built as. */
	private static volatile String newestVersion = "1.0";
	/** The feedback posted, oldest first: each the form's fields (user, content, email, phone). */
	private static final List<Map<String, String>> feedback = new CopyOnWriteArrayList<Map<String, String>>();

	static void register() {
		// The update check (UpdateUtils): the newest version name, as plain text.
		Backend.page("/app/version", exchange -> Backend.send(exchange, 200, "text/plain; charset=utf-8", newestVersion));
		// The newest version's package. A stand-in: a few bytes naming the version, not an app.
		Backend.page("/app/WeldeLiaApp.apk", exchange -> Backend.send(exchange, 200,
				"application/vnd.android.package-archive",
				("WeldeLiaApp " + newestVersion + "\n").getBytes(StandardCharsets.UTF_8)));
		// The feedback address (OpinionToActivity, the app's feedback_url setting): a form POST.
		Backend.page("/cgi/user/feedback.ashx", exchange -> {
			if (!"POST".equals(exchange.getRequestMethod())) {
				Backend.send(exchange, 405, "text/plain", "POST only");
				return;
			}
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			feedback.add(form);
			Backend.log("feedback " + form);
			Backend.send(exchange, 200, "text/plain; charset=utf-8", "ok");
		});
	}

	/** The fields of an application/x-www-form-urlencoded body. */
	static Map<String, String> form(String body) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** The feedback received so far, oldest first. */
	public static List<Map<String, String>> feedback() {
		return feedback;
	}

	/** For tests: from now on the server offers this version as the newest. */
	public static void setNewestVersion(String version) {
		newestVersion = version;
	}
}
