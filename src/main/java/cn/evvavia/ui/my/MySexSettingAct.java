/*
 * Lets the user pick a sex and returns it to the caller. onCreate reads the current value from
 * KEY_USER_SEX, using -1 when it is absent, and shows the mark for 1 or 0, or no mark for any
 * other value. Tapping a row updates sex and the marks, and every click finishes the screen.
 * onPreFinish puts sex into a RESULT_OK intent.
 */
package cn.evvavia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.evvavia.R;
import cn.evvavia.ui.BaseAct;

/**
 * <p>
 * 设置性别
 * </p>
 * 
 */

public class MySexSettingAct extends BaseAct implements View.OnClickListener {

	public final static String KEY_USER_SEX = "key_user_sex";

	/**
	 * The rows only set 1 or 0; -1 or any other passed value means neither mark is shown.
	 */
	private int sex;

	private LinearLayout llMale;
	private LinearLayout llFemale;

	private ImageView ivMale;
	private ImageView ivFemale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_sex_set);

		sex = getIntent().getIntExtra(KEY_USER_SEX, -1);
		llMale = (LinearLayout) findViewById(R.id.ll_male);
		llFemale = (LinearLayout) findViewById(R.id.ll_female);
		ivMale = (ImageView) findViewById(R.id.iv_male);
		ivFemale = (ImageView) findViewById(R.id.iv_female);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		llMale.setOnClickListener(this);
		llFemale.setOnClickListener(this);
		if (sex == 1) {
			ivMale.setVisibility(View.VISIBLE);
			ivFemale.setVisibility(View.GONE);
		} else if (sex == 0) {
			ivMale.setVisibility(View.GONE);
			ivFemale.setVisibility(View.VISIBLE);
		} else {
			ivMale.setVisibility(View.GONE);
			ivFemale.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_male:
			ivFemale.setVisibility(View.GONE);
			ivMale.setVisibility(View.VISIBLE);
			sex = 1;
			break;

		case R.id.ll_female:
			ivMale.setVisibility(View.GONE);
			ivFemale.setVisibility(View.VISIBLE);

			sex = 0;
			break;
		}
		// Finishes on every click, so the back button returns sex exactly as the caller passed it.
		finishWithAnim();
	}
	/**
	 * Sets RESULT_OK with sex whenever it runs, even when the value did not change.
	 */
	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		Intent intent = new Intent();
		intent.putExtra(KEY_USER_SEX, sex);
		setResult(RESULT_OK, intent);
		
	}
	

}
