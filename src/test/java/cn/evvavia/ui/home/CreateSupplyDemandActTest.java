/*
 * Tests the supply and demand forms under Robolectric, against a replacement server, with the same
 * per-test setup and teardown as the recruitment tests. Both tests reach the form through
 * CreateRecruitmentActTest.openFromMoreMenu: item 1 opens a supply and item 2 a demand. One test
 * publishes a supply and follows it from the store's row to its feed post and its detail screen.
 * The other checks the validation toasts and that no publish call reaches the server.
 */
package cn.evvavia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.ui.find.SupplyDemandDetailAct;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.Shadows;

/** A supply or demand published from the post screen's more menu, by job 6 of the job service. */
@RunWith(RobolectricTestRunner.class)
public class CreateSupplyDemandActTest {

	private ReplacementServer server;
	private Activity main;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		main = SignIn.toMain();
		SignIn.startServices(server);
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void aSupplyIsPublishedIntoTheStoreAndOpensInItsDetail() {
		Activity create = CreateRecruitmentActTest.openFromMoreMenu(main, 1);
		// The supply form is told apart from the demand form by its title text.
		assertTrue(Screens.texts(create).contains("供应"));
		Screens.click(create, R.id.tv_category);
		// The second category in the dialog, index 1, is the one later expected as category 2 in
		// the stored row.
		Shadows.shadowOf(Screens.dialog()).clickOnItem(1);
		Screens.type(create, R.id.edt_content, "提供课后托管服务");
		Screens.click(create, R.id.btn_confirm);

		assertTrue(Screens.waitFor(create::isFinishing));
		JsonObject row = server.store.find("supplyDemands", "content", "提供课后托管服务");
		// A supply opened from menu item 1 is stored with type 1.
		assertEquals(1, row.get("type").getAsInt());
		assertEquals(2, row.get("category").getAsInt());
		JsonObject post = server.store.find("weibos", "relevancy", row.get("id").getAsString());
		// The feed post links back to the supply through relevancy and carries reltype 10.
		assertEquals(10, post.get("reltype").getAsInt());

		// The detail screen needs both the supply id and the from extra; from is set to 1 here.
		Intent open = new Intent(main, SupplyDemandDetailAct.class).putExtra("id", post.get("relevancy").getAsInt()).putExtra("from", 1);
		Activity detail = SignIn.open(open);
		// The detail is checked for its title, the category name, the content and a class name the
		// store's row supplies, all after an asynchronous load.
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).containsAll(List.of("供应详情", "服务", "提供课后托管服务", "二年级1班"))));
	}

	@Test
	public void aDemandNeedsACategoryAndContent() {
		Activity create = CreateRecruitmentActTest.openFromMoreMenu(main, 2);
		assertTrue(Screens.texts(create).contains("需求"));
		// Content is typed first, so the first refusal is for the missing category, not the
		// content.
		Screens.type(create, R.id.edt_content, "求购图书");
		Screens.click(create, R.id.btn_confirm);
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("请选择类别")));
		Screens.click(create, R.id.tv_category);
		Shadows.shadowOf(Screens.dialog()).clickOnItem(0);
		// Content that is only a space is refused as if it were empty.
		Screens.type(create, R.id.edt_content, " ");
		Screens.click(create, R.id.btn_confirm);
		assertTrue(Screens.waitFor(() -> ShadowToast.showedToast("请输入内容")));
		// Neither refusal may reach the server's publish endpoint.
		assertFalse(server.store.calls.contains("SupplyDemandApi/publish"));
	}
}
