// Part of the web service stand-in: passengers and delivery addresses.
package backend;

class Passengers {

	static void register() {
	}

	// The passengers area keeps the passengers and addresses of each account; none yet.
	static int passengerCount(String userName) {
		return 0;
	}

	static int addressCount(String userName) {
		return 0;
	}
}
