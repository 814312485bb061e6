package cn.evvavia.server;

// The replacement server's class feed: posts, comments, likes, favourites, profiles, topics, classes and contacts (StatusesApi and friends). Part of the stand-in for the app's servers.

final class FeedEndpoints {

	private FeedEndpoints() {
	}

	static void register(ReplacementServer s) {
	}
}
