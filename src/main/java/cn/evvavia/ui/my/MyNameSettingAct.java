/*
 * Lets the user edit a name passed in under KEY_USER_NAME and hands the trimmed text back to the
 * caller. The edit box is prefilled with the cursor placed at the end. A live counter shows how
 * many of the MAX_SIGNATURE_LENGTH characters remain.
 */
package cn.evvavia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.evvavia.R;
import cn.evvavia.ui.BaseAct;

/**
 * 个人修改名称
 * 
 */
public class MyNameSettingAct extends BaseAct {

	public static final String KEY_USER_NAME = "key_user_name";
	/** 最大字符数为20个字符 */
	public static final int MAX_SIGNATURE_LENGTH = 20;
	private String name;
	private EditText edtName;
	private TextView tvWordsNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_name_set);

		// The extra must be present, because its length is read below without a null check.
		name = getIntent().getStringExtra(KEY_USER_NAME);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		edtName = (EditText) findViewById(R.id.edt_my_name);
		tvWordsNum = (TextView) findViewById(R.id.tv_left_words_num);
		edtName.setText(name);
		// Moving the selection to the end puts the cursor after the prefilled name.
		edtName.setSelection(name.length());
		// The remaining count is 20 minus the current length; for example, a 5-character name
		// shows 15.
		tvWordsNum.setText(String.valueOf(MAX_SIGNATURE_LENGTH - name.length()));

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		Button btnVerifyName = (Button) findViewById(R.id.btn_verify_name);
		btnVerifyName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				verifyName();
			}
		});

		edtName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The count is recomputed from the full text length on every edit, not from the
				// changed span.
				int len = s.length();
				tvWordsNum.setText(String.valueOf(MAX_SIGNATURE_LENGTH - len));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/** 验证名称有效性 */
	private void verifyName() {
	}

	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		Intent intent = new Intent();
		// Returns the trimmed edit text as RESULT_OK under KEY_USER_NAME, whether or not the text
		// changed.
		intent.putExtra(KEY_USER_NAME, edtName.getText().toString().trim());
		setResult(RESULT_OK, intent);
	}

}
