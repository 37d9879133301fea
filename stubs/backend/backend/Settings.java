// Part of the web service stand-in: the feedback address and the app's newest version (settings tab).
package backend;

import java.nio.charset.StandardCharsets;

public class Settings {

	/** The newest version the server offers; "1.0" is the version the app is built as. */
	private static volatile String newestVersion = "1.0";

	static void register() {
		// The update check (UpdateUtils): the newest version name, as plain text.
		Backend.page("/app/version", exchange -> Backend.send(exchange, 200, "text/plain; charset=utf-8", newestVersion));
		// The newest version's package. A stand-in: a few bytes naming the version, not an app.
		Backend.page("/app/WeldeLiaApp.apk", exchange -> Backend.send(exchange, 200,
				"application/vnd.android.package-archive",
				("WeldeLiaApp " + newestVersion + "\n").getBytes(StandardCharsets.UTF_8)));
	}

	/** For tests: from now on the server offers this version as the newest. */
	public static void setNewestVersion(String version) {
		newestVersion = version;
	}
}
