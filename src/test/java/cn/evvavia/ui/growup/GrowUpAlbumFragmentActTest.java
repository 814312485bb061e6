/*
 * Tests growth albums opened from the find tab banner's second page. It covers creating an album
 * from one marked care and a free template, a paid template that stops the save, and an existing
 * album's menu with share, play and edit. templatesForANewAlbum walks in order through the album
 * list, the create screen and the template screen, and save marks a template and presses save.
 * grid unwraps the pull-to-refresh grids, and cover is called on the album list right after each
 * tap that leads away from it.
 */
package cn.evvavia.ui.growup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Growth albums from the find tab: the list, a new album from cares and a template, a paid template. */
@RunWith(RobolectricTestRunner.class)
public class GrowUpAlbumFragmentActTest {

	private ReplacementServer server;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	private static GridView grid(Activity a, int id) {
		// The pull-to-refresh wrapper holds the real GridView, which the row and click helpers
		// search.
		return ((PullToRefreshGridView) a.findViewById(id)).getRefreshableView();
	}

	/**
	 * The album list, now covered by the screen it opened, stops laying out as on a phone (Robolectric
	 * would lay it out on while a save's refresh empties its grid's list off the main thread).
	 */
	private static void cover(Activity albums) {
		WindowManagerGlobal.getInstance().setStoppedState(albums.getActivityToken(), true);
	}

	/** The album list (the banner's second page), a new album named, one care marked, on to the templates. */
	private Activity templatesForANewAlbum() {
		Activity albums = GrowUpFragmentActTest.openHub(server, 1);
		GridView list = grid(albums, R.id.pullToRefreshGridView);
		// Waits until the existing album is laid out, so the list has loaded before the create
		// entry is tapped.
		GrowUpFragmentActTest.row(list, "一年级1班的春天");
		Screens.clickRow(list, albums.getString(R.string.create_album));
		// Runs after the tap that opens the create screen and before SignIn.openNext picks that
		// screen up.
		cover(albums);
		Activity create = SignIn.openNext();
		Screens.type(create, R.id.ed_album_name, "六一相册");
		Screens.type(create, R.id.ed_wish_word, "节日快乐");
		// Marks one care; its id 13003 later becomes the album's care_ids.
		GrowUpFragmentActTest.listRow(create, R.id.lv_home, "小军的书法进步很大。").performClick();
		Screens.click(create, R.id.btn_toTemplate);
		// Confirms the dialog shown on the way to the templates before the template screen is
		// taken.
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		return SignIn.openNext();
	}

	/** Marks the template and saves. */
	private static void save(Activity templates, String name) {
		View item = GrowUpFragmentActTest.row(grid(templates, R.id.pullToRefreshTemplateGridView), name);
		// Climbs from the template's name text to the grid's child cell, because the cell holds
		// its own btn_save, which marks the template.
		while (!(item.getParent() instanceof GridView))
			item = (View) item.getParent();
		item.findViewById(R.id.btn_save).performClick();
		// A button with the same id on the screen then saves with the marked template.
		Screens.click(templates, R.id.btn_save);
	}

	@Test
	public void aNewAlbumOfTheMarkedCaresIsCreatedWithAFreeTemplate() {
		Activity templates = templatesForANewAlbum();
		save(templates, "童年时光");
		assertTrue(Screens.waitFor(() -> server.store.find("careAlbums", "name", "六一相册") != null));
		JsonObject album = server.store.find("careAlbums", "name", "六一相册");
		// The album stores the one marked care as the string "13003", the free template's id 13301
		// and org 101.
		assertEquals("13003", album.get("care_ids").getAsString());
		assertEquals(13301, album.get("template_id").getAsInt());
		assertEquals(101, album.get("orgid").getAsInt());
		assertTrue(Screens.waitFor(() -> templates.isFinishing()));
	}

	@Test
	public void aTemplateThatMustBePaidForSavesNothing() {
		Activity templates = templatesForANewAlbum();
		save(templates, "金色年华");
		// The refusal shows as a dialog with this message, and no careAlbums row with the new name
		// appears.
		assertTrue(Screens.waitFor(() -> Screens.dialog() != null && Screens.dialogMessage().equals("该模板需购买后才能使用")));
		assertNull(server.store.find("careAlbums", "name", "六一相册"));
	}

	@Test
	public void anAlbumOpensItsMenuSharesNothingPlaysAndIsEditedAndSaved() {
		Activity albums = GrowUpFragmentActTest.openHub(server, 1);
		GridView list = grid(albums, R.id.pullToRefreshGridView);
		GrowUpFragmentActTest.row(list, "一年级1班的春天");
		Screens.clickRow(list, "一年级1班的春天");
		// Tapping an album opens a popup window rather than a screen, so its buttons are found in
		// Robolectric's latest popup.
		View menu = org.robolectric.Shadows.shadowOf(albums.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.imageButtonShare).performClick();
		assertEquals(cn.sharesdk.onekeyshare.OnekeyShare.NOT_AVAILABLE, Screens.toast());
		menu.findViewById(R.id.imageButtonPlay).performClick();
		// Play starts GrowUpAlbumPreviewAct.
		assertEquals(GrowUpAlbumPreviewAct.class.getSimpleName(), Screens.target(Screens.awaitNextIntent()));
		menu.findViewById(R.id.imageButtonEdit).performClick();
		cover(albums);
		Activity edit = SignIn.openNext();
		// The edit screen is filled from album 13401, as its existing wish word shows.
		assertEquals("愿你们快乐成长", ((android.widget.EditText) edit.findViewById(R.id.ed_wish_word)).getText().toString());
		Screens.type(edit, R.id.ed_album_name, "一年级1班的夏天");
		GrowUpFragmentActTest.row((android.widget.AbsListView) edit.findViewById(R.id.lv_home), "小军的书法进步很大。");
		Screens.click(edit, R.id.btn_toTemplate);
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		Activity templates = SignIn.openNext();
		// The template is waited for but not tapped before the screen's save.
		GrowUpFragmentActTest.row(grid(templates, R.id.pullToRefreshTemplateGridView), "童年时光");
		Screens.click(templates, R.id.btn_save);
		assertTrue(Screens.waitFor(() -> "一年级1班的夏天".equals(server.store.row("careAlbums", 13401).get("name").getAsString())));
		// The care ids stay "13001,13003" through the edit, while the name changes.
		assertEquals("13001,13003", server.store.row("careAlbums", 13401).get("care_ids").getAsString());
	}
}
