/*
 * Edits the user's signature and returns it to the caller. onCreate fills the field from
 * KEY_USER_SIGNATURE and keeps a copy in signatureold, and a TextWatcher shows how many characters
 * remain. Save trims the text; if it differs from signatureold, it stores it there and shows a
 * confirmation before finishing, otherwise it just finishes. onPreFinish returns signatureold
 * under the same key.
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
import cn.evvavia.util.ui.PromptOk;

/**
 * <p>
 * 设置签名
 * </p>
 * 
 */

public class MySignSettingAct extends BaseAct {

	/**
	 * Only feeds the remaining-count label here: with 5 characters typed, it shows 15.
	 */
	public static final int MAX_SIGNATURE_LENGTH = 20;

	private EditText edtSignature; // 签名内容
	private TextView tvWordsNum; // 剩余字数

	public final static String KEY_USER_SIGNATURE = "key_user_signature";

	private String signature; // 要设置的签名
	/**
	 * The last saved value; onPreFinish returns it, so text that was typed but not saved is not
	 * sent back.
	 */
	private String signatureold;// 原先的签名
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_signature_set);

		signature = getIntent().getStringExtra(KEY_USER_SIGNATURE);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		Button btnSave = (Button) findViewById(R.id.btn_save);

		edtSignature = (EditText) findViewById(R.id.edt_my_signature);

		tvWordsNum = (TextView) findViewById(R.id.tv_left_words_num);
		signatureold = signature;

		edtSignature.setText(signature);
		// Places the cursor at the end of the prefilled text.
		edtSignature.setSelection(signature.length());
		tvWordsNum.setText(String.valueOf(MAX_SIGNATURE_LENGTH - signature.length()));

		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signature = edtSignature.getText().toString().trim();
				// The comparison uses trimmed text, so adding only spaces counts as no change.
				if (!signature.equals(signatureold) && signature != null) {
					// Updated before the prompt, so the value onPreFinish returns is the new one.
					signatureold = signature;
					new PromptOk(MySignSettingAct.this) {
						@Override
						protected void onOk() {

							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finishWithAnim();
						}
					}.show("提示", "修改成功", "确定");

				} else {
					finishWithAnim();
				}

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});

		edtSignature.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Counts untrimmed length, so spaces also reduce the remaining count.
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

	@Override
	protected void onPreFinish() {
		// Every finish returns RESULT_OK with signatureold, which is the passed-in value unless a
		// save changed it.
		Intent intent = new Intent();
		intent.putExtra(KEY_USER_SIGNATURE, signatureold);
		setResult(RESULT_OK, intent);
		super.onPreFinish();
	}

}
