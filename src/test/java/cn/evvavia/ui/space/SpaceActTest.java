/*
 * Signs in, opens the cloud space from the find tab's app grid, and drives the page's
 * WebViewClient directly with crafted links. A link ending in ?sound?<id> downloads and plays the
 * voice, then tells the page through a javascript: URL; the same link again stops it. Links ending
 * in ?video and ?image start ShowVideoAct and ImageAct with the URL minus its suffix, and any
 * other URL loads in the page.
 */
package cn.evvavia.ui.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.evvavia.AppConfig;
import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.ReplacementServer;
import cn.evvavia.util.FileUtil;
import cn.evvavia.util.audio.ZYAudioPlayer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;

/** The cloud space, opened from the find tab; its voice, video and picture links are handled in the app. */
@RunWith(RobolectricTestRunner.class)
public class SpaceActTest {

	private ReplacementServer server;
	private Activity main;

	@Before
	public void setUp() {
		NewProcess.start();
		server = ReplacementServer.start();
		main = SignIn.toMain();
	}

	@After
	public void tearDown() {
		SignIn.close();
		server.stop();
	}

	@Test
	public void theUsersSpacePlaysItsVoiceAndShowsItsVideoAndPictureInTheApp() {
		// The MediaPlayer shadow reports any source as 1000 ms long and ready with no delay, so
		// playback can start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		File clip = new File(FileUtil.getAppRootCacheDir(), "space_voice.amr");
		// The cached clip is removed first, so its length afterwards shows it was downloaded.
		clip.delete();
		Screens.click(main, R.id.fl_tab_find);
		android.widget.AdapterView<?> apps = (android.widget.AdapterView<?>) main.findViewById(R.id.gv_alleast_service);
		assertTrue(Screens.waitFor(() -> Screens.findText(apps, "云空间") != null));
		Screens.clickRow(apps, "云空间");
		Activity space = SignIn.openNext();
		WebView page = (WebView) space.findViewById(R.id.webViewSpace);
		ShadowWebView shadow = Shadows.shadowOf(page);
		assertEquals(AppConfig.SPACE_URL + SignIn.USER_ID, shadow.getLastLoadedUrl());
		// The configured space address points at the server's static page, so every link below
		// resolves against the same server.
		assertTrue(shadow.getLastLoadedUrl().startsWith(server.baseUrl() + "/static/space.html"));
		WebViewClient links = shadow.getWebViewClient();

		String voice = server.baseUrl() + "/files/space_voice.amr";
		// Returning true means the app handled the link itself; it then loads StartSoundAction
		// with the id that follows the second ?sound?.
		assertTrue(links.shouldOverrideUrlLoading(page, voice + "?sound?18201"));
		assertEquals("javascript:StartSoundAction('18201')", shadow.getLastLoadedUrl());
		assertTrue(Screens.waitFor(ZYAudioPlayer::isPlaying));
		// The downloaded clip must have the same length as the server's file.
		assertEquals(server.store.files.get("space_voice.amr").length, clip.length());
		// A second tap on the voice stops it, and the page is told so.
		links.shouldOverrideUrlLoading(page, voice + "?sound?18201");
		assertFalse(ZYAudioPlayer.isPlaying());
		assertEquals("javascript:StopSoundAction('18201')", shadow.getLastLoadedUrl());

		links.shouldOverrideUrlLoading(page, server.baseUrl() + "/files/space_video.mp4?video");
		Intent video = Screens.awaitNextIntent();
		assertEquals("ShowVideoAct", Screens.target(video));
		assertEquals(server.baseUrl() + "/files/space_video.mp4", video.getStringExtra("url"));
		links.shouldOverrideUrlLoading(page, server.baseUrl() + "/files/space_pic.png?image");
		Intent picture = Screens.awaitNextIntent();
		assertEquals("ImageAct", Screens.target(picture));
		assertEquals(server.baseUrl() + "/files/space_pic.png", picture.getStringExtra("url"));
		// Any other link opens in the space itself.
		links.shouldOverrideUrlLoading(page, server.baseUrl() + "/static/lecture.html");
		assertEquals(server.baseUrl() + "/static/lecture.html", shadow.getLastLoadedUrl());
	}
}
