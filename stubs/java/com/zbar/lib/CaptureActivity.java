// Stand-in for the ZBar QR scanner screen (com.zbar.lib.CaptureActivity), which no registry
// serves. There is no camera here: it ends at once with RESULT_CANCELED and no data, unless it
// was started with a String extra "QRCODE_VALUE", which it hands back as the scanned value.
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The QR scan screen; the result is the String extra "QRCODE_VALUE".
 */
public class CaptureActivity extends Activity {

	public static final String EXTRA_QRCODE_VALUE = "QRCODE_VALUE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String value = getIntent().getStringExtra(EXTRA_QRCODE_VALUE);
		if (value != null) {
			Intent data = new Intent();
			data.putExtra(EXTRA_QRCODE_VALUE, value);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
