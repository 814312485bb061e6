package cn.evvavia.server;

// The replacement server's school news, school letters and system notices. Part of the stand-in for the app's servers.

final class NewsEndpoints {

	private NewsEndpoints() {
	}

	static void register(ReplacementServer s) {
	}
}
