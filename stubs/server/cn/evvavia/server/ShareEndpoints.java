package cn.evvavia.server;

// The replacement server's share calls. Part of the stand-in for the app's servers.

final class ShareEndpoints {

	private ShareEndpoints() {
	}

	static void register(ReplacementServer s) {
	}
}
