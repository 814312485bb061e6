/*
 * Loads the image named by AppConfig.ANDROID_TWO_DIMENSION_CODE_TEACHER at original size into the
 * screen's image view, and offers a back button that finishes the screen.
 */
package cn.evvavia.ui.my;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.evvavia.AppConfig;
import cn.evvavia.R;
import cn.evvavia.ui.BaseReceiverAct;
import cn.evvavia.util.ui.image.ImageLoader;

public class TwoDimensionCodeAct extends BaseReceiverAct {
	private Button btnBack;
	private ImageView ivAndriodTwoDimensionCodeTeacher;
	/**
	 * One loader, shared by every instance of this class through a static field.
	 */
	private static ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.two_dimension_code);
		
		init();
	}

	private void init() {
		btnBack = (Button) findViewById(R.id.btn_back);
		ivAndriodTwoDimensionCodeTeacher = (ImageView) findViewById(R.id.iv_android_two_dimension_code_teacher);
		imageLoader.loadOriginalImage(AppConfig.ANDROID_TWO_DIMENSION_CODE_TEACHER, ivAndriodTwoDimensionCodeTeacher);
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishWithAnim();
			}
		});
		
	
		
	}
}
