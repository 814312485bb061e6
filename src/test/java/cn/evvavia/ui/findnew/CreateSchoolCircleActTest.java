/*
 * Tests the school-circle post screen, reached from a circle opened by SchoolCircleActTest.open.
 * create() clicks the circle's create button and waits until the screen holds an upload token, so
 * a picture can be uploaded on send. One test posts text with a picture returned by a simulated
 * album pick, then checks the stored post, its uploaded bytes, another teacher's unread counter
 * and the circle list. The other checks that an empty post is refused and that text left behind on
 * going back is kept as a draft.
 */
package cn.evvavia.ui.findnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import cn.allrun.model.ImageInFolder;
import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.local.AppLocalCache;
import cn.evvavia.server.ReplacementServer;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** Posting to the school circle with a picture, the draft, an empty post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class CreateSchoolCircleActTest {

	private static final String TEXT = "下周一升旗仪式由二年级1班主持。";
	/** The picker's result code (ImageSelectAct), as CreateSchoolCircleAct reads it. */
	private static final int PICKED = 83921;

	private ReplacementServer server;
	private Activity circle;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		circle = SchoolCircleActTest.open(server);
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void aPostWithAPictureIsUploadedPublishedAndListedFirst() throws Exception {
		Activity create = create();
		Screens.type(create, R.id.edt_weibo_content, TEXT);
		// The bytes come from a file the server already holds and are written into the app cache,
		// so the picked entry points at a real file with known content.
		byte[] png = server.store.files.get("circle_12001.png");
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
		Files.write(picture.toPath(), png);
		ArrayList<ImageInFolder> picked = new ArrayList<ImageInFolder>();
		picked.add(new ImageInFolder(picture.getAbsolutePath()));
		// From the album: the picker opens, and returns the picture chosen.
		Screens.click(create, R.id.ll_add_pic);
		android.widget.ListView choices = Screens.dialog().getListView();
		// Lets the dialog's list create its rows, so getChildAt(1) returns a view.
		Screens.runFor(100);
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		Intent picker = Shadows.shadowOf(create).getNextStartedActivityForResult().intent;
		// Returns the launched intent with PICKED and a one-picture selection list, as the picker
		// would.
		Shadows.shadowOf(create).receiveResult(picker, PICKED, new Intent().putParcelableArrayListExtra("selected_image_list", picked));
		// One thumbnail is added for the one picture picked.
		assertEquals(1, ((android.view.ViewGroup) create.findViewById(R.id.ll_added_pic_container)).getChildCount());

		Screens.click(create, R.id.btn_send);
		assertTrue(Screens.waitFor(() -> create.isFinishing()));
		JsonObject post = server.store.find("schoolCircles", "content", TEXT);
		assertEquals(SignIn.USER_ID, post.get("uid").getAsInt());
		assertEquals(SchoolCircleActTest.CIRCLE, post.get("orgid").getAsInt());
		JsonObject file = post.getAsJsonArray("type_data").get(0).getAsJsonObject();
		assertEquals("image", file.get("type").getAsString());
		// The bytes stored under the filename the post records must equal those picked, which
		// proves the upload carried the file unchanged.
		assertArrayEquals(png, server.store.files.get(file.get("filename").getAsString()));
		// The other teachers of the school have one more unread circle record.
		assertEquals(1, server.store.find("messageRecords", "uid", "1003").get("not_read_count").getAsInt());

		// The new post must be listed, and above MINE, the circle's newest fixture post.
		assertTrue(Screens.waitFor(() -> Screens.texts(circle).indexOf(TEXT) >= 0
				&& Screens.texts(circle).indexOf(TEXT) < Screens.texts(circle).indexOf(SchoolCircleActTest.MINE)));
		// A successful send leaves an empty draft.
		assertEquals("", AppLocalCache.getWeiboDraft());
	}

	@Test
	public void anUnsentPostIsKeptAsADraftAndAnEmptyOneIsRefused() {
		Activity create = create();
		// An empty post is refused with a toast before any send.
		Screens.click(create, R.id.btn_send);
		assertEquals("请输入内容", Screens.toast());

		Screens.type(create, R.id.edt_weibo_content, TEXT);
		Screens.click(create, R.id.btn_back);
		// The positive button keeps the text: the next create screen opens with it already filled
		// in.
		Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(create.isFinishing());
		assertEquals(TEXT, ((TextView) create().findViewById(R.id.edt_weibo_content)).getText().toString());
		// Neither refusal nor leaving published anything.
		assertFalse(server.store.calls.contains("SchoolCircleApi/PublishSchoolCircle"));
	}

	/** Opens the post screen from the circle's create button. */
	private Activity create() {
		Screens.click(circle, R.id.btn_create);
		Activity create = SignIn.openNext();
		assertEquals("发布学校圈", ((TextView) create.findViewById(R.id.tv_title_text)).getText().toString());
		// The token request must have been made before the screen is used.
		assertTrue(Screens.waitFor(() -> server.store.calls.contains("QiniuApi/getUploadToken")));
		// The call is logged before it is answered; uploads read the token the screen holds by then.
		assertTrue(Screens.waitFor(() -> ReflectionHelpers.getField(create, "token") != null));
		return create;
	}
}
