// Part of the web service stand-in: flights, fares and refund rules.
package backend;

class Flights {

	static void register() {
	}
}
