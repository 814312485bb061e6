package cn.evvavia.server;

// The replacement server's me tab, profile, settings, followed classes and invitations. Part of the stand-in for the app's servers.

final class MeEndpoints {

	private MeEndpoints() {
	}

	static void register(ReplacementServer s) {
	}
}
