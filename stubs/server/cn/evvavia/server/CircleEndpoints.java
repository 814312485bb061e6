package cn.evvavia.server;

// The replacement server's school circle (SchoolCircleApi, on the data-centre side). Part of the stand-in for the app's servers.

final class CircleEndpoints {

	private CircleEndpoints() {
	}

	static void register(ReplacementServer s) {
	}
}
