package cn.evvavia.server;

// The replacement server's web calls. Part of the stand-in for the app's servers.

final class WebEndpoints {

	private WebEndpoints() {
	}

	static void register(ReplacementServer s) {
	}
}
