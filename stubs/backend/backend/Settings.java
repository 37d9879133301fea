// Part of the web service stand-in: the feedback address and the app's newest version (settings tab).
package backend;

class Settings {

	static void register() {
	}
}
