// Part of the web service stand-in: passengers and delivery addresses.
package backend;

class Passengers {

	static void register() {
	}
}
