/*
 * Static helpers shared across screens. showUserInfo opens either the logged-in user's own profile
 * or another user's detail screen. AppProcessor.showShareDialog lists the share targets from
 * R.array.shares and starts the matching selection activity with the model attached. Both cast the
 * given Context to Activity, so they must be called with an Activity.
 */
package cn.evvavia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import cn.allrun.android.utils.ActivityUtil;
import cn.evvavia.App;
import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.model.AppBaseModel;
import cn.evvavia.model.User;
import cn.evvavia.ui.find.GroupSelectAct;
import cn.evvavia.ui.find.OrganizationSelectAct;
import cn.evvavia.ui.my.MyDetailInfoAct;
import cn.evvavia.ui.my.UserDetailInfoAct;
import cn.evvavia.ui.privateletter.ChooseMemberCanChangeOrgAct;

/**
 * @ClassName: CommonOperation.java
 * @Description: 应用中一些公用的操作
 *  
 */
public class CommonOperation {

	public static void showUserInfo(int userId, String userName, Context context) {
		Intent intent;
		// The choice rests only on the id matching the current user from App.getCurrentUser().
		if (isLoginUser(userId)) {
			intent = new Intent(context, MyDetailInfoAct.class);
		} else {
			intent = new Intent(context, UserDetailInfoAct.class);
		}
		// Both profile screens receive the same two extras, so either target reads the same keys.
		intent.putExtra("key_user_id", userId);
		intent.putExtra("key_user_name", userName);
		// The cast fails unless the context is an Activity.
		ActivityUtil.startActivity((Activity) context, intent);
	}

	private static boolean isLoginUser(int userId) {
		User loginUser = App.getCurrentUser();
		// Users are matched by numeric id; this needs a current user to be set.
		return userId == loginUser.getId();
	}

	public static void showAppDetail() {

	}

	public static void setAttachPicsView() {

	}

	public static void setAttachFilesView() {

	}

	public static void browseAttachPics() {

	}

	public static class AppProcessor {
		/**
		 * The intent extra key under which the shared model is passed to each selection screen.
		 */
		public static final String KEY_APP_BASE_MODEL = "key_app_base_model";

		public static void comment() {

		}

		public static void replyComment() {

		}

		public static void deleteComment() {

		}

		/**
		 * The model travels as an Intent extra, so AppBaseModel must be Serializable or Parcelable
		 * for putExtra to accept it.
		 */
		public static void showShareDialog(final Context context, final AppBaseModel appModel) {
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setItems(R.array.shares, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the index of the tapped item in R.array.shares, so that array's
					// order must match cases 0 to 2.
					switch (which) {
						//分享给本机构
						case 0:
							Intent intent = new Intent(context, OrganizationSelectAct.class);  
            				// Cases 0 and 1 pass action code 12 under "share_action_key", while
            				// case 2 passes 59 under AppConfig.ActionCode.ACTION_KEY.
            				intent.putExtra("share_action_key", 12);  
            				intent.putExtra(AppProcessor.KEY_APP_BASE_MODEL, appModel);
            				ActivityUtil.startActivity((Activity) context, intent);
							break;
						//分享给多个班级
						case 1:
							Intent intent1 = new Intent(context, GroupSelectAct.class);  
							intent1.putExtra("share_action_key", 12);  
							intent1.putExtra(AppProcessor.KEY_APP_BASE_MODEL, appModel);
							ActivityUtil.startActivity((Activity) context, intent1);
							break;
						//分享给其他机构
						case 2:
							Intent intent2 = new Intent(context, ChooseMemberCanChangeOrgAct.class);
							intent2.putExtra(AppConfig.ActionCode.ACTION_KEY, 59);  
	        				intent2.putExtra(AppProcessor.KEY_APP_BASE_MODEL, appModel);
	        				ActivityUtil.startActivity((Activity) context, intent2);
							break;
						// Any index past 2 dismisses the list without starting anything.
						default:
							break;
					}
				}
			});
			
			b.create().show();
		}
	}

	public static class WeiboProcessor {

		public static void favoriteWeibo() {

		}

		public static void unfavoriteWeibo() {

		}

		public static void deleteWeibo() {

		}

		public static void copyWeibo() {

		}

		public static void likeWeibo() {

		}

		public static void unlikeWeibo() {

		}

		public static void comment() {

		}

		public static void replyComment() {

		}

		public static void deleteComment() {

		}
	}
}
