package cn.evvavia.server;

// The replacement server's publishing of posts, comments and forwards (StatusesApi publish calls, topics). Part of the stand-in for the app's servers.

final class PublishEndpoints {

	private PublishEndpoints() {
	}

	static void register(ReplacementServer s) {
	}
}
