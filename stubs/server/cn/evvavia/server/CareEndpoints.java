package cn.evvavia.server;

// The replacement server's grow-up and care (CareApi). Part of the stand-in for the app's servers.

final class CareEndpoints {

	private CareEndpoints() {
	}

	static void register(ReplacementServer s) {
	}
}
