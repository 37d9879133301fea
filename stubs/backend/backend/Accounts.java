// Part of the web service stand-in: the accounts (issue 3).
package backend;

class Accounts {

	static void register() {
	}
}
