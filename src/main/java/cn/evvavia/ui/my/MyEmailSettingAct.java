/*
 * Edits an email address passed in under KEY_USER_EMAIL and hands the trimmed text back as the
 * result. Save and back both just call finishWithAnim, and onPreFinish sets the RESULT_OK result
 * with the edited text, so the caller receives the current field contents either way.
 */
package cn.evvavia.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.evvavia.R;
import cn.evvavia.ui.BaseAct;

public class MyEmailSettingAct extends BaseAct{
	
	public static final String KEY_USER_EMAIL = "key_user_email";
	
	private EditText edtEmail;
	private ImageView ivClear;
	
	private String email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_email_set);
		Button btnSave = (Button) findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		
		email = getIntent().getStringExtra(KEY_USER_EMAIL);
		edtEmail = (EditText) findViewById(R.id.edt_my_email);
		ivClear = (ImageView) findViewById(R.id.iv_clear_email_words);
		edtEmail.setText(email);
		// Puts the cursor after the existing text.
		edtEmail.setSelection(edtEmail.length());
		
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		
		ivClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edtEmail.setText("");
			}
		});
	}
	
	@Override
	protected void onPreFinish() {
		super.onPreFinish();
		Intent intent = new Intent();
		// Trimmed, so an address typed with surrounding spaces returns without them; a cleared
		// field returns an empty string.
		intent.putExtra(KEY_USER_EMAIL, edtEmail.getText().toString().trim());
		setResult(RESULT_OK, intent);
	}

}
