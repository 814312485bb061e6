package cn.evvavia.server;

// The replacement server's share calls and documents (DocumentApi). Part of the stand-in for the app's servers.
// Sharing an app post to classes is StatusesApi/publish_sync (PublishEndpoints). A document row of the
// "documents" table stands on one shelf of a class: "public" for all its members, or "my", "message"
// (came with a letter) or "atme" (came with a post naming the user) of its owner.

import cn.evvavia.server.ReplacementServer.Call;
import cn.evvavia.server.ReplacementServer.Failure;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class ShareEndpoints {

	private static final String[] SHELVES = { "my", "message", "atme", "public" };
	private static final String[] LISTS = { "myFile", "messageFile", "atmeFile", "publicFile" };

	private ShareEndpoints() {
	}

	static void register(ReplacementServer s) {
		s.on("DocumentApi/retrieveAllDocs", c -> {
			JsonObject out = new JsonObject();
			for (int i = 0; i < SHELVES.length; i++)
				out.add(LISTS[i], shelf(c, SHELVES[i]));
			return out;
		});
		s.on("DocumentApi/retrieveMyDocs", c -> shelf(c, "my"));
		s.on("DocumentApi/retrievePersonalDocs", c -> shelf(c, "message"));
		s.on("DocumentApi/retrieveAtMeDocs", c -> shelf(c, "atme"));
		s.on("DocumentApi/retrievePublicDocs", c -> shelf(c, "public"));
		// A document the user sees in the class goes onto the user's own shelf (once).
		s.on("DocumentApi/saveToMyDoc", c -> {
			JsonObject doc = null;
			for (String shelf : SHELVES)
				for (JsonObject row : rows(c, shelf))
					if (row.get("fileid").getAsString().equals(c.get("file_id"))) {
						if (shelf.equals("my"))
							return new JsonPrimitive(1);
						doc = row;
					}
			if (doc == null)
				throw new Failure(Endpoints.NOT_FOUND, "文档不存在");
			JsonObject mine = doc.deepCopy();
			mine.remove("id");
			mine.addProperty("shelf", "my");
			mine.add("owner", c.user().get("id"));
			c.store.insert("documents", mine);
			return new JsonPrimitive(1);
		});
		s.on("DocumentApi/deleteDoc", c -> {
			for (JsonObject row : rows(c, "my"))
				if (row.get("fileid").getAsString().equals(c.get("file_id"))) {
					c.store.table("documents").remove(row);
					return new JsonPrimitive(1);
				}
			throw new Failure(Endpoints.NOT_FOUND, "文档不存在");
		});
	}

	/** The documents of the call's class (company_id, of which the user must be a member) on this shelf. */
	private static java.util.List<JsonObject> rows(Call c, String shelf) {
		int orgId = Endpoints.member(c, c.getInt("company_id")).get("id").getAsInt();
		java.util.List<JsonObject> out = new java.util.ArrayList<JsonObject>();
		for (JsonObject row : c.store.all("documents", "company_id", String.valueOf(orgId)))
			if (row.get("shelf").getAsString().equals(shelf)
					&& (shelf.equals("public") || row.get("owner").getAsInt() == c.user().get("id").getAsInt()))
				out.add(row);
		return out;
	}

	/** The shelf as the app reads it: [{fileid, extname, filesize, userid, orgname (the document's name)}]. */
	private static JsonArray shelf(Call c, String shelf) {
		JsonArray out = new JsonArray();
		for (JsonObject row : rows(c, shelf)) {
			JsonObject doc = new JsonObject();
			for (String key : new String[] { "fileid", "extname", "filesize", "userid", "orgname" })
				doc.add(key, row.get(key));
			out.add(doc);
		}
		return out;
	}
}
