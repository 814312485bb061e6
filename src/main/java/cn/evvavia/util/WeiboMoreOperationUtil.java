/*
 * Builds AlertDialog item menus for a Weibo and runs the action the user chooses. Copy goes
 * straight to the clipboard, while favourite and delete go to the server through BizDataAsyncTask
 * with the given WaitingView. The item index picks the action, so the order of the item arrays and
 * the switch cases must match. Delete is confirmed first through PromptOkCancel, and only after
 * the server succeeds is the post marked deleted, removed from the local SQL cache and passed to
 * the listener.
 */
package cn.evvavia.util;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import cn.allrun.android.widget.WaitingView;
import cn.allrun.exception.BizFailure;
import cn.allrun.exception.ZYException;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.api.biz.FavoriteBiz;
import cn.evvavia.api.biz.WeiboBiz;
import cn.evvavia.api.biz.task.BizDataAsyncTask;
import cn.evvavia.local.data.SqlHelperFunction;
import cn.evvavia.model.Weibo;
import cn.evvavia.util.ui.PromptOkCancel;

/**
 * The "more" menu of a post (copy its text, add it to the favourites, delete one's own post) and
 * the copy menu of any text.
 */
public class WeiboMoreOperationUtil {

	/**
	 * Told about a post the menu has changed; in this code only delete calls it.
	 */
	public interface onWeiboChangedListener {
		void onWeiboChanged(Weibo weibo);
	}

	/**
	 * Offers to copy the text to the clipboard.
	 */
	public static void copyDialog(final Context context, final String content) {
		new AlertDialog.Builder(context).setItems(new String[] { context.getString(R.string.copy) },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						copy(context, content);
					}
				}).show();
	}

	public static void showMoreOperationDialog(Context context, WaitingView waitingView, Weibo weibo,
			onWeiboChangedListener listener) {
		showMoreOperationDialog(context, waitingView, weibo, listener, -1);
	}

	/**
	 * groupId: the group the post is shown in, -1 for none; the menu is the same.
	 */
	public static void showMoreOperationDialog(final Context context, final WaitingView waitingView,
			final Weibo weibo, final onWeiboChangedListener listener, int groupId) {
		// A post counts as the user's own when its uid equals the signed-in user's id, and only
		// then does the menu get its third item, delete.
		final boolean own = weibo.getUid() == App.getCurrentUser().getId();
		String[] items = own ? new String[] { context.getString(R.string.copy),
				context.getString(R.string.favorite_weibo), context.getString(R.string.delete) } : new String[] {
				context.getString(R.string.copy), context.getString(R.string.favorite_weibo) };
		new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index into items: 0 is copy, 1 is favourite, 2 is delete. Case 2
				// can only come from the three-item menu for the user's own posts.
				switch (which) {
				case 0:
					copy(context, weibo.getContent());
					break;
				case 1:
					favorite(context, waitingView, weibo);
					break;
				case 2:
					// delete runs only on OK; the Cancel button or the back key leaves the post
					// alone, since onCancel is not overridden.
					new PromptOkCancel(context) {
						@Override
						protected void onOk() {
							delete(context, waitingView, weibo, listener);
						}
					}.show(R.string.prompt, R.string.confirm_delete_this_weibo);
					break;
				}
			}
		}).show();
	}

	private static void copy(Context context, String content) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The label is null and only the plain text is stored, replacing whatever the clipboard
		// held.
		clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
		App.Logger.t(context, R.string.copy_success);
	}

	private static void favorite(final Context context, final WaitingView waitingView, final Weibo weibo) {
		new BizDataAsyncTask<Boolean>(waitingView) {
			@Override
			protected Boolean doExecute() throws ZYException, BizFailure {
				return FavoriteBiz.favorite(weibo.getWeiboId());
			}

			@Override
			protected void onExecuteSucceeded(Boolean result) {
				// The Boolean from the server picks the toast: true shows the success text and
				// false shows the failure text.
				App.Logger.t(context, result ? R.string.favorite_weibo_success : R.string.opreation_failure);
			}
		}.execute();
	}

	/**
	 * Deletes the post on the server; on success it leaves the local cache and the listener gets it
	 * with isDel() true.
	 */
	private static void delete(final Context context, final WaitingView waitingView, final Weibo weibo,
			final onWeiboChangedListener listener) {
		new BizDataAsyncTask<Void>(waitingView) {
			@Override
			protected Void doExecute() throws ZYException, BizFailure {
				WeiboBiz.deleteWeibo(weibo.getWeiboId());
				return null;
			}

			@Override
			protected void onExecuteSucceeded(Void result) {
				// The flag is set on the caller's own object, so the listener and any list holding
				// this Weibo see it as deleted.
				weibo.setDel(true);
				// The post is removed from the local cache by category and id, so the cache no
				// longer holds it.
				SqlHelperFunction.deleteOneWeibo(weibo.getCateId(), weibo.getWeiboId(), context);
				App.Logger.t(context, R.string.delete_success);
				// The listener may be null; the deletion still completes, only without a callback.
				if (listener != null) {
					listener.onWeiboChanged(weibo);
				}
			}
		}.execute();
	}
}
