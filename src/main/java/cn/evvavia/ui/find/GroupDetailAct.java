/*
 * Shows the logo and name of the group passed as a Parcelable under GROUP_BUNDLE_ITEM, with a back
 * button, and makes no network call. If the extra is missing, the screen closes at once before any
 * view is filled.
 */
package cn.evvavia.ui.find;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evvavia.R;
import cn.evvavia.model.Group;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.util.ui.image.ImageHolder;

/**
 * Detail page of a group the user has not joined: its logo and name. The group comes as
 * Parcelable "GROUP_BUNDLE_ITEM".
 */
public class GroupDetailAct extends BaseReceiverAct implements View.OnClickListener {

	public static final String GROUP_BUNDLE_ITEM = "GROUP_BUNDLE_ITEM";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_detail);
		findViewById(R.id.btn_group_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_header_center)).setText(R.string.group_detail);

		Group group = getIntent().getParcelableExtra(GROUP_BUNDLE_ITEM);
		// The return stops onCreate before it reads a null group.
		if (group == null) {
			finishWithAnim();
			return;
		}
		ImageHolder.setAvatar((ImageView) findViewById(R.id.iv_group_logo), group.getLogo());
		((TextView) findViewById(R.id.tv_group_name)).setText(group.getName());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_group_back) {
			finishWithAnim();
		}
	}
}
