/*
 * Checks the topic link inside a homework-tab post. Two posts with the same #topic# are stored
 * with different third arguments, and the test signs in and opens the homework tab. It then calls
 * the post's only ClickableSpan directly. The TopicWeiboAct that opens must show the post, and its
 * list adapter's count less two must equal 2.
 */
package cn.evvavia.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import cn.evvavia.NewProcess;
import cn.evvavia.R;
import cn.evvavia.Screens;
import cn.evvavia.SignIn;
import cn.evvavia.server.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A #topic# in a post opens the class's posts of that topic. */
@RunWith(RobolectricTestRunner.class)
public class TopicWeiboActTest {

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

	@Test
	public void aTappedTopicShowsTheClassPostsOfThatTopic() {
		// The two posts differ in FeedTests.post's third argument, 103 against 102.
		server.store.insert("weibos", FeedTests.post(9012, 1005, 103, 3, "今天学 #古诗# 两首"));
		server.store.insert("weibos", FeedTests.post(9013, 1004, 102, 3, "二班也学 #古诗#"));
		Activity main = SignIn.toMain();
		Screens.click(main, R.id.fl_tab_homework);
		assertTrue(Screens.waitFor(() -> Screens.texts(main).contains("今天学 #古诗# 两首")));
		TextView content = (TextView) Screens.findText(main, "今天学 #古诗# 两首");
		Spanned text = (Spanned) content.getText();
		ClickableSpan[] words = text.getSpans(0, text.length(), ClickableSpan.class);
		// Exactly one clickable span is expected, for the single #topic# marker, and its onClick
		// is called as a tap on the word would call it.
		assertEquals(1, words.length);
		words[0].onClick(content);

		Activity topic = SignIn.openNext();
		assertEquals("TopicWeiboAct", topic.getClass().getSimpleName());
		// Screens.describe gives the failure message, so a timeout reports what the topic screen
		// held.
		assertTrue(Screens.describe(topic), Screens.waitFor(() -> Screens.texts(topic).contains("今天学 #古诗# 两首")));
		// The class's two posts of the topic, not the other class's.
		assertEquals(2, ((android.widget.ListView) topic.findViewById(R.id.lv_topic_weibo)).getAdapter().getCount() - 2);
	}
}
