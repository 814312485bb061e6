/*
 * Exercises the post detail screen from two entry points. One is a tap on a homework-tab post,
 * through homework or recitation. The other is an intent delivered to the main activity with
 * show_homework_comment_page and a weibo_id, as a push would send it. Each test prepares the
 * server store first. It then waits on the detail screen and checks comments, a like, deletion
 * handling, a file download, the picture and video intents, and voice playback through
 * ZYAudioPlayer and Robolectric's ShadowMediaPlayer. The voice tests delete the cached clip from
 * clip() first, because that file outlives a test.
 */
package cn.evvavia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.allrun.java.utils.StringUtil;
import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.ui.MainAct;
import cn.evvavia.util.FileUtil;
import cn.evvavia.util.audio.ZYAudioPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A post's detail from a feed item, its comments and a like; a post deleted meanwhile; its attachments. */
@RunWith(RobolectricTestRunner.class)
public class WeiboDetailActTest {

	/**
	 * This is the text of the post whose id is 9002: homework waits for it, and the like and
	 * deletion tests act on row 9002 after clicking it.
	 */
	private static final String POST = "数学作业：练习册第12页";
	/**
	 * This is the text of the post carrying the video and voice attachments, and the push tests
	 * find the same text on post 9001.
	 */
	private static final String RECITATION = "语文作业：背诵《静夜思》 #古诗#";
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

	private Activity homework() {
		Activity main = SignIn.toMain();
		Screens.click(main, R.id.fl_tab_homework);
		// The wait's result is not asserted here, so a missing post only fails at the caller's
		// next step.
		Screens.waitFor(() -> Screens.texts(main).contains(POST));
		return main;
	}

	@Test
	public void aTappedPostShowsItsCommentsAndTakesALike() {
		// The comment is stored before sign-in so the detail screen loads it on its first fetch,
		// and weibo_id ties it to the post clicked below.
		server.store.insert("comments", FeedTests.obj("weibo_id", 9002, "uid", 3005, "uname", "郑军", "face", "",
				"content", "已经做完了", "timestamp", 1700210000, "reply_comment_id", 0, "reply_uid", 0));
		Activity main = homework();
		Screens.clickText(main, POST);
		Activity detail = SignIn.openNext();
		assertEquals("WeiboDetailAct", detail.getClass().getSimpleName());
		assertTrue(Screens.describe(detail), Screens.waitFor(() -> Screens.texts(detail).contains("已经做完了")));

		Screens.click(detail, R.id.relative_like);
		// The like is sent in the background, hence the wait, and the single weiboLikes row must
		// carry uid 1001.
		assertTrue(Screens.waitFor(() -> server.store.all("weiboLikes", "weibo_id", "9002").size() == 1));
		assertEquals(1001, server.store.all("weiboLikes", "weibo_id", "9002").get(0).get("uid").getAsInt());
	}

	@Test
	public void aPostDeletedMeanwhileClosesItsDetail() {
		Activity main = homework();
		// The row is removed after the feed has listed it, so the list still offers a post the
		// server no longer has, and the detail screen finishes itself with a deleted-content
		// toast.
		server.store.table("weibos").remove(server.store.row("weibos", 9002));
		Screens.clickText(main, POST);
		Activity detail = SignIn.openNext();
		assertTrue(Screens.waitFor(() -> detail.isFinishing()));
		assertEquals("该内容已被删除", Screens.toast());
	}
	@Test
	public void aPushsWeiboIdOpensItsDetail() {
		Activity main = SignIn.toMain();
		// The extras are delivered to the running main activity, which opens the detail of post
		// 9001 as it does for a push.
		SignIn.deliver(main, new Intent(main, MainAct.class).putExtra("show_homework_comment_page", "1").putExtra("weibo_id", "9001"));
		Activity detail = SignIn.openNext();
		assertEquals("WeiboDetailAct", detail.getClass().getSimpleName());
		assertTrue(Screens.describe(detail), Screens.waitFor(() -> Screens.texts(detail).contains("孩子已经背会了")));
		assertTrue(Screens.texts(detail).contains("语文作业：背诵《静夜思》 #古诗#"));
	}
	@Test
	public void aPostsFileDownloadsAndItsPictureOpens() throws Exception {
		Activity main = SignIn.toMain();
		SignIn.deliver(main, new Intent(main, MainAct.class).putExtra("show_homework_comment_page", "1").putExtra("weibo_id", "9001"));
		Activity detail = SignIn.openNext();
		assertTrue(Screens.waitFor(() -> Screens.texts(detail).contains("生字表.txt")));
		Screens.clickText(detail, "生字表.txt");
		// The file is saved under the external storage root in evvavia/download, keeping the
		// attachment's name, and its UTF-8 content must match the stored file.
		java.io.File file = new java.io.File(cn.evvavia.AppConfig.EXT_STORAGE_ROOT + "/evvavia/download/生字表.txt");
		assertTrue(Screens.waitFor(file::exists));
		assertEquals("床前明月光，疑是地上霜。", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
		// Once the download completes, the screen asks the system to view the file with
		// ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW, Screens.awaitNextIntent().getAction());

		android.view.ViewGroup pics = detail.findViewById(R.id.hs_attach_pic_module);
		pics.getChildAt(0).performClick();
		assertEquals("ImageAct", Screens.target(Screens.awaitNextIntent()));
	}

	private Activity recitation() {
		Activity main = homework();
		FeedTests.lastRow(main, RECITATION);
		Screens.clickText(main, RECITATION);
		return SignIn.openNext();
	}

	/** Where the player keeps a post's voice clip fetched from the storage (the files outlive a test: none is left from an earlier one). */
	private static java.io.File clip() {
		// The name is the MD5 of feed_voice.amr followed by .amr, inside the app's root cache dir,
		// so the tests can delete and inspect the same path the player uses.
		return new java.io.File(FileUtil.getAppRootCacheDir(), StringUtil.toMD5String("feed_voice.amr") + ".amr");
	}

	@Test
	public void aPostsVideoPlaysFromTheStorage() {
		Activity detail = recitation();
		assertTrue(Screens.waitFor(() -> ((android.view.ViewGroup) detail.findViewById(R.id.ll_videoMp4)).getChildCount() == 1));
		((android.view.ViewGroup) detail.findViewById(R.id.ll_videoMp4)).getChildAt(0).performClick();
		Activity video = SignIn.openNext();
		assertEquals("ShowVideoAct", video.getClass().getSimpleName());
		// The VideoView is given the server's /files URL directly, with no local copy.
		assertEquals(server.baseUrl() + "/files/feed_video.mp4",
				org.robolectric.Shadows.shadowOf((android.widget.VideoView) video.findViewById(R.id.video_show_video)).getVideoPath());
	}

	@Test
	public void aPostsVoiceIsFetchedThenPlayedAndATapStopsIt() {
		java.util.List<ShadowMediaPlayer> players = new java.util.ArrayList<>();
		// Every data source reports a 1000 ms duration with no preparation delay, so the shadow
		// player can play. Each created player's shadow is collected so its data source can be
		// read.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Removing the cached clip forces the player to fetch it from the server before playing.
		clip().delete();
		Activity detail = recitation();
		assertTrue(Screens.waitFor(() -> ((android.view.ViewGroup) detail.findViewById(R.id.ll_video)).getChildCount() == 1));
		android.widget.ImageView voice = (android.widget.ImageView) ((android.view.ViewGroup) detail.findViewById(R.id.ll_video)).getChildAt(0);
		voice.performClick();
		assertTrue(Screens.waitFor(ZYAudioPlayer::isPlaying));
		// The first player was given the local cached path, and that file's length equals the
		// stored bytes, so the whole clip was downloaded before playback.
		assertEquals(DataSource.toDataSource(clip().getAbsolutePath()), players.get(0).getDataSource());
		assertEquals(server.store.files.get("feed_voice.amr").length, clip().length());
		assertTrue(((android.graphics.drawable.AnimationDrawable) voice.getDrawable()).isRunning());

		// A second tap on the same icon stops both playback and the icon's animation.
		voice.performClick();
		assertTrue(!ZYAudioPlayer.isPlaying());
		assertTrue(!((android.graphics.drawable.AnimationDrawable) voice.getDrawable()).isRunning());
	}

	@Test
	public void aVoiceMissingFromTheStorageIsReportedAndNotPlayed() {
		// With the clip gone from both the server's files and the cache, the fetch has to fail.
		server.store.files.remove("feed_voice.amr");
		clip().delete();
		Activity detail = recitation();
		assertTrue(Screens.waitFor(() -> ((android.view.ViewGroup) detail.findViewById(R.id.ll_video)).getChildCount() == 1));
		((android.view.ViewGroup) detail.findViewById(R.id.ll_video)).getChildAt(0).performClick();
		assertTrue(Screens.waitFor(() -> detail.getString(R.string.msg_file_download_failure).equals(Screens.toast())));
		assertTrue(!ZYAudioPlayer.isPlaying());
	}
}
