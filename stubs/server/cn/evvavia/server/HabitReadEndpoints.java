package cn.evvavia.server;

// The replacement server's good habit and reading. Part of the stand-in for the app's servers.

final class HabitReadEndpoints {

	private HabitReadEndpoints() {
	}

	static void register(ReplacementServer s) {
	}
}
