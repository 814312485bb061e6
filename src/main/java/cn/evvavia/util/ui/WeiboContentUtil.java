package cn.evvavia.util.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import cn.allrun.android.utils.ActivityUtil;
import cn.evvavia.App;
import cn.evvavia.model.Comment;
import cn.evvavia.model.Weibo;
import cn.evvavia.ui.home.TopicWeiboAct;
import cn.evvavia.util.CommonOperation;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the text of a post, comment or care in a TextView with its #topic#, links and known
 * @user mentions clickable: a topic opens its posts, a link the browser, a mention the user.
 */
public class WeiboContentUtil {

	private static final Pattern TOPIC = Pattern.compile("#([^#]+)#");
	private static final Pattern MENTION = Pattern.compile("@([\\u4e00-\\u9fa5\\w\\-]+)");
	private static final Pattern LINK = Pattern.compile("https?://[\\w\\-.~:/?#@!$&'()*+,;=%]+");

	/**
	 * A clickable word. While isWordClicked is set, the click listeners of the rows know that
	 * the tap was taken by a word and do nothing.
	 */
	public static abstract class MyClickableSpan extends ClickableSpan {
		public static boolean isWordClicked;

		@Override
		public void onClick(View widget) {
			isWordClicked = true;
			// The row's own click is posted before this, so the flag is cleared after it ran.
			widget.post(new Runnable() {
				@Override
				public void run() {
					isWordClicked = false;
				}
			});
			onWordClick(widget);
		}

		protected abstract void onWordClick(View widget);

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(ds.linkColor);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * isTrans: the post is shown as forwarded, after "@author:".
	 */
	public static void setWeiboDetailContent(Context context, Weibo weibo, TextView textView, boolean isTrans) {
		String content = weibo.getContent() == null ? "" : weibo.getContent();
		Map<String, Integer> users = new HashMap<String, Integer>();
		if (isTrans) {
			content = "@" + weibo.getUsername() + ":" + content;
			users.put(weibo.getUsername(), weibo.getUid());
		}
		setContent(context, content, users, weibo.getCompanyId(), textView);
	}

	/**
	 * The text of a care; it has no author of its own to show, so isTrans changes nothing.
	 */
	public static void setHomeWorkDetailContent(Context context, String content, TextView textView, boolean isTrans) {
		setContent(context, content == null ? "" : content, new HashMap<String, Integer>(), App.getCurrentUser()
				.getDefaultOrgId(), textView);
	}

	/**
	 * In a reply the first mention is the user replied to.
	 */
	public static void setCommentContent(Context context, Comment comment, TextView textView) {
		String content = comment.getContent() == null ? "" : comment.getContent();
		Map<String, Integer> users = new HashMap<String, Integer>();
		if (comment.getReplyUid() > 0) {
			Matcher m = MENTION.matcher(content);
			if (m.find()) {
				users.put(m.group(1), comment.getReplyUid());
			}
		}
		setContent(context, content, users, App.getCurrentUser().getDefaultOrgId(), textView);
	}

	private static void setContent(final Context context, String content, final Map<String, Integer> users,
			final int orgId, TextView textView) {
		SpannableString text = new SpannableString(content);
		Matcher topic = TOPIC.matcher(content);
		while (topic.find()) {
			final String name = topic.group(1);
			text.setSpan(new MyClickableSpan() {
				@Override
				protected void onWordClick(View widget) {
					Intent intent = new Intent(context, TopicWeiboAct.class);
					intent.putExtra(TopicWeiboAct.KEY_TOPIC, name);
					intent.putExtra(TopicWeiboAct.KEY_ORG_ID, orgId);
					ActivityUtil.startActivity(context, intent);
				}
			}, topic.start(), topic.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		Matcher mention = MENTION.matcher(content);
		while (mention.find()) {
			final String name = mention.group(1);
			final Integer uid = users.get(name);
			if (uid == null) {
				continue;
			}
			text.setSpan(new MyClickableSpan() {
				@Override
				protected void onWordClick(View widget) {
					CommonOperation.showUserInfo(uid, name, context);
				}
			}, mention.start(), mention.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		Matcher link = LINK.matcher(content);
		while (link.find()) {
			final String url = link.group();
			text.setSpan(new MyClickableSpan() {
				@Override
				protected void onWordClick(View widget) {
					ActivityUtil.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}, link.start(), link.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(text);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
