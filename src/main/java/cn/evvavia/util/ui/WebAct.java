package cn.evvavia.util.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.evvavia.R;

/**
 * In-app browser: MediaWebAct on the "url" extra, with the optional "title" extra shown until the
 * page brings its own title.
 */
public class WebAct extends MediaWebAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra("title");
		if (title != null) {
			((TextView) findViewById(R.id.tv_title_text)).setText(title);
		}
	}
}
