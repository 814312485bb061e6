/*
 * An abstract dialog that collects a share comment; subclasses implement onOK. When OK is tapped,
 * onOK receives the trimmed text, then the dialog is cancelled. The dialog width is set to 95% of
 * App.screenWidth.
 */
package cn.evvavia.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.evvavia.App;
import cn.evvavia.R;

public abstract class ShareCommentDialog {
	
	public void show(Activity ownerActivity) {
		final Dialog dialog = new Dialog(ownerActivity, R.style.share_comment_dialog);
		dialog.setContentView(R.layout.share_comment);
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        final EditText edtComment = (EditText) dialog.findViewById(R.id.edt_share_comment);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// onOK runs before the dialog is cancelled; blank input arrives as an empty
            	// string.
            	onOK(edtComment.getText().toString().trim());
            	dialog.cancel();
            }
        });

		Window dialogWindow = dialog.getWindow();   
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();   
		// For example, a screenWidth of 1080 gives 1026; the attributes are applied before show.
		lp.width = (int) (App.screenWidth * 0.95);   
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;   
		dialogWindow.setAttributes(lp);   
		dialog.show(); 
	}
	
	public abstract void onOK(String edtValue);
}
