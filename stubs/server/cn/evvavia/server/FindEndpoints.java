package cn.evvavia.server;

// The replacement server's recruitment, supply and demand, activities and policies (SquareApi, SupplyDemandApi, recruitment calls). Part of the stand-in for the app's servers.

final class FindEndpoints {

	private FindEndpoints() {
	}

	static void register(ReplacementServer s) {
	}
}
