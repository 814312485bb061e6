/*
 * Checks DocumentBiz's document calls for the signed-in seed teacher against the replacement
 * server. Each test starts from fresh app state, starts a server and signs in through the login
 * screen, then calls DocumentBiz directly and compares the document names it returns. The first
 * test reads the four shelves, saves a public document to the teacher's own shelf and deletes one
 * of his. The second expects each save or delete of a document that is not his to fail with the
 * server's not-found text.
 */
package cn.evvavia.api.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.allrun.exception.BizFailure;
import cn.evvavia.NewProcess;
import cn.evvavia.SignIn;
import cn.evvavia.model.DocGroup;
import cn.evvavia.model.Document;
import cn.evvavia.server.ReplacementServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The documents of the teacher's default class through DocumentBiz. No screen of the app shows
 * them (nothing uses the layout doc_management), so the calls are made as a screen would make them.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentBizTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		SignIn.toMain();
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void theFourShelvesAndAPublicDocumentSavedToMineThenDeleted() throws Exception {
		List<DocGroup> groups = DocumentBiz.retrieveAllDocs();
		List<String> shelves = new ArrayList<String>();
		for (DocGroup group : groups)
			shelves.add(group.getGroupName() + ":" + names(group.getDocs()));
		assertEquals(List.of("我的文档:[二年级1班教学计划]", "私信文档:[家长联系表]", "@我的文档:[运动会安排]", "公共文档:[校历]"), shelves);
		// Index 3 is the fourth shelf, the public one, in the order asserted just above, and its
		// only document is the calendar.
		Document calendar = groups.get(3).getDocs().get(0);
		assertEquals("doc", calendar.getExt());
		assertEquals(51200, calendar.getSize());
		assertEquals(1005, calendar.getUserId());

		// Saving the same document twice still leaves a single copy, so the teacher's shelf lists
		// two names, not three.
		DocumentBiz.saveToMyDoc("doc18304");
		DocumentBiz.saveToMyDoc("doc18304");
		assertEquals("[二年级1班教学计划, 校历]", names(DocumentBiz.retrieveMyDocs()));
		assertEquals("[校历]", names(DocumentBiz.retrievePublicDocs()));
		// After this delete only 校历 remains on the teacher's shelf, and the other shelves are
		// checked to be unchanged.
		DocumentBiz.deleteDoc("doc18301");
		assertEquals("[校历]", names(DocumentBiz.retrieveMyDocs()));
		assertEquals("[家长联系表]", names(DocumentBiz.retrievePersonalDocs()));
		assertEquals("[运动会安排]", names(DocumentBiz.retrieveAtMeDocs()));
	}

	@Test
	public void documentsOfOthersOrOfAnotherClassCannotBeSavedOrDeleted() throws Exception {
		for (String other : new String[] { "doc18305", "doc18306" }) {
			expectFailure(() -> DocumentBiz.saveToMyDoc(other));
			expectFailure(() -> DocumentBiz.deleteDoc(other));
		}
		// The public calendar, which this test never saved to the teacher's shelf, cannot be
		// deleted by him either, and his shelf still holds only his plan.
		expectFailure(() -> DocumentBiz.deleteDoc("doc18304"));
		assertEquals("[二年级1班教学计划]", names(DocumentBiz.retrieveMyDocs()));
	}

	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only when the call throws BizFailure with the not-found text; a call that returns
	 * fails with "no failure", and any other exception propagates and fails the test.
	 */
	private static void expectFailure(Call call) throws Exception {
		try {
			call.run();
			fail("no failure");
		} catch (BizFailure e) {
			assertEquals("请求的内容不存在", e.getMessage());
		}
	}

	/**
	 * Joins the names in list order into the "[a, b]" form that the assertions compare with.
	 */
	private static String names(List<Document> docs) {
		List<String> names = new ArrayList<String>();
		for (Document doc : docs)
			names.add(doc.getDocName());
		return names.toString();
	}
}
