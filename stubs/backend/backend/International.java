// Part of the web service stand-in: the international services.
package backend;

class International {

	static void register() {
	}
}
