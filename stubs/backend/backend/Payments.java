// Part of the web service stand-in: payment and withholding (billing: unpaid unless a test sets it).
package backend;

class Payments {

	static void register() {
	}
}
