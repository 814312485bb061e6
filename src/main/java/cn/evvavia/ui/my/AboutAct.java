package cn.evvavia.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.android.utils.DeviceUtil;
import cn.evvavia.R;
import cn.evvavia.ui.BaseAct;

/**
 * 关于 界面
 * 
 */
public class AboutAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_act);
		init();
	}

	private void init() {
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finishWithAnim();
					}
				});

		TextView tvVerName = (TextView) findViewById(R.id.tv_version);
		// Label and version name are joined by one space; for example, a label of "Version" and a
		// version name of 2.0 give "Version 2.0".
		tvVerName.setText(getString(R.string.current_version) + " "
				+ DeviceUtil.getVesionName(this));

		ImageView ivIconAbout = (ImageView) findViewById(R.id.iv_icon_about);
		TextView tvOwner = (TextView) findViewById(R.id.tv_owner);
		TextView tvcopyright = (TextView) findViewById(R.id.tv_copyright);
		TextView tvIntro = (TextView) findViewById(R.id.tv_intro);

		// The icon and these three texts come from fixed resources, not from runtime data.
		ivIconAbout.setImageResource(R.drawable.about_icon);
		tvOwner.setText(R.string.app_name);
		tvcopyright.setText(R.string.copyright);
		tvIntro.setText(R.string.intro);
	}
}
