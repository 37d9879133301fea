// Part of the web service stand-in: domestic and international orders.
package backend;

class Orders {

	static void register() {
	}
}
