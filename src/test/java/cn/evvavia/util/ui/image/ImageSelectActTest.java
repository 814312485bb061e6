/*
 * Runs the app's picture and video pickers over Gallery, which is reinstalled empty before each
 * test and answers the MediaStore queries with the files a test adds. Each test adds files and
 * starts a picker through SelectPictureUtil from a bare activity. It then taps grid or list rows
 * and reads the result code and the parcelable the picker sets. Gallery puts each new file first,
 * so the file added last is at position 0.
 */
package cn.evvavia.util.ui.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import cn.allrun.model.ImageInFolder;
import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.util.ui.video.Video;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** The app's pickers: pictures by folder, one picture, a video, read from the phone's gallery. */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectActTest {

	private Activity caller;

	@Before
	public void setUp() {
		NewProcess.start();
		Gallery.install();
		// A bare activity is enough as the caller, because the picker's result is read from the
		// picker's own shadow.
		caller = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void picksPicturesByFolderAddingToThoseChosenBefore() throws Exception {
		String earlier = Gallery.addPicture("Camera", "a.jpg");
		Gallery.addPicture("Camera", "b.jpg");
		String other = Gallery.addPicture("WeiXin", "c.jpg");
		ArrayList<ImageInFolder> chosen = new ArrayList<ImageInFolder>();
		// The picture passed in as already chosen counts toward the limit from the start, hence
		// 1/9.
		chosen.add(new ImageInFolder(earlier));
		SelectPictureUtil.selectPicFromSdCard(caller, chosen);
		Activity picker = Screens.awaitNext();

		assertTrue(Screens.texts(picker).contains("所有图片"));
		assertTrue(Screens.texts(picker).contains("完成(1/9)"));
		// Three pictures show under all pictures; choosing the WeiXin folder narrows the grid to
		// its single picture, which the tap then adds.
		assertEquals(3, picker.<AdapterView<?>>findViewById(R.id.gv_images).getCount());
		Screens.click(picker, R.id.tv_folder);
		Screens.runFor(100);
		Screens.clickRow(picker.findViewById(R.id.lv_folders), "WeiXin");
		assertEquals(1, picker.<AdapterView<?>>findViewById(R.id.gv_images).getCount());
		tap(picker, R.id.gv_images, 0);
		Screens.click(picker, R.id.btn_confirm);

		// 83921 is the result code the picker is expected to set; the result keeps the earlier
		// choice first and appends the new one after it.
		assertEquals(83921, Shadows.shadowOf(picker).getResultCode());
		ArrayList<ImageInFolder> result = Shadows.shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selected_image_list");
		assertEquals(2, result.size());
		assertEquals(earlier, result.get(0).getPath());
		assertEquals(other, result.get(1).getPath());
	}

	@Test
	public void takesNinePicturesAtMostAndATapTakesOneBack() throws Exception {
		// Ten pictures against a limit of nine: the tenth tap is refused with a toast and the
		// count stays at 9/9. Tapping position 0 again takes that picture back, giving 8/9.
		for (int i = 0; i < 10; i++)
			Gallery.addPicture("Camera", i + ".jpg");
		SelectPictureUtil.selectPicFromSdCard(caller, null);
		Activity picker = Screens.awaitNext();
		for (int i = 0; i < 10; i++)
			tap(picker, R.id.gv_images, i);
		assertEquals("最多只能选择5张图片", ShadowToast.getTextOfLatestToast());
		assertTrue(Screens.texts(picker).contains("完成(9/9)"));
		tap(picker, R.id.gv_images, 0);
		assertTrue(Screens.texts(picker).contains("完成(8/9)"));
	}

	@Test
	public void theOnePicturePickerAnswersWithTheTappedPicture() throws Exception {
		Gallery.addPicture("Camera", "a.jpg");
		// b.jpg is added last, so it sits at position 0 and is the picture the tap returns.
		String picture = Gallery.addPicture("Camera", "b.jpg");
		SelectPictureUtil.selectOnePicFromSdCard(caller);
		Activity picker = Screens.awaitNext();
		tap(picker, R.id.gv_images, 0);

		// The one-picture picker finishes on the tap itself, with no confirm step.
		assertTrue(picker.isFinishing());
		Intent result = Shadows.shadowOf(picker).getResultIntent();
		assertEquals(83921, Shadows.shadowOf(picker).getResultCode());
		assertEquals(picture, result.<ImageInFolder>getParcelableExtra("selected_image_list").getPath());
	}

	@Test
	public void theVideoPickerTakesOneVideo() throws Exception {
		String video = Gallery.addVideo("Camera", "v1.mp4", 2048);
		Gallery.addVideo("Camera", "v2.mp4", 1024);
		SelectPictureUtil.selectVideoFromSdCard(caller, new ArrayList<Video>());
		Activity picker = Screens.awaitNext();
		Screens.runFor(100);
		// Only one video is allowed. v2 is chosen first, so tapping v1 is refused with the toast;
		// tapping v2 again frees the place, and v1 is then chosen.
		Screens.clickRow(picker.findViewById(R.id.lv_videos), "v2.mp4");
		Screens.clickRow(picker.findViewById(R.id.lv_videos), "v1.mp4");
		assertEquals("最多只能选择5个视频", ShadowToast.getTextOfLatestToast());
		Screens.clickRow(picker.findViewById(R.id.lv_videos), "v2.mp4");
		Screens.clickRow(picker.findViewById(R.id.lv_videos), "v1.mp4");
		Screens.click(picker, R.id.btn_confirm);

		assertEquals(83921, Shadows.shadowOf(picker).getResultCode());
		ArrayList<Video> result = Shadows.shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selected_video_list");
		assertEquals(1, result.size());
		assertEquals(video, result.get(0).getPath());
		// The size comes from the gallery's SIZE column: the 2048 bytes written for v1.
		assertEquals(2048, result.get(0).getSize());
	}

	private static void tap(Activity a, int gridId, int position) {
		AdapterView<?> grid = a.findViewById(gridId);
		ListAdapter adapter = (ListAdapter) grid.getAdapter();
		// The row view is taken from the adapter so the click reaches the grid's item listener the
		// way a real tap would.
		grid.performItemClick(adapter.getView(position, null, grid), position, position);
		Screens.waitFor(() -> true);
	}
}
