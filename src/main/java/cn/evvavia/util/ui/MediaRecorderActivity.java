/*
 * Records a short video from the device camera into the file path given in the launching intent's
 * "path" extra, and hands that path back as the result data when the user submits. onResume opens
 * a camera and switches to the back-facing one. The SurfaceHolder callbacks attach the camera
 * preview to the SurfaceView. The start button builds a MediaRecorder on the unlocked camera and
 * starts a one-second timer whose task, on its own thread, bumps the shared currentItem counter
 * and posts to the handler. The handler shows the count and stops recording once it passes 10;
 * pausing, cancelling or losing the surface releases both recorder and camera.
 */
package cn.evvavia.util.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.evvavia.App;
import cn.evvavia.R;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 录制视频
 */
@SuppressLint("NewApi")
public class MediaRecorderActivity extends Activity implements SurfaceHolder.Callback
{

	private MediaRecorder mediarecorder;// 录制视频的类
	private SurfaceView surfaceview;// 显示视频的控件
	private SurfaceHolder surfaceHolder;
	private Button mBtnStart,mBtnCancel,mBtnSubmit,mBtnChangeCameraPosition;
	/**
	 * Flipped by the start button; setStartLogo reads it to pick the start or stop look and to
	 * hide the submit and switch buttons while recording.
	 */
	private boolean isRecording = false;// 判断是否正在录像
	/**
	 * Only changeCameraPosition sets this, after it has reopened a camera; initMediaRecorder reads
	 * it to choose orientation hint 90 (value 1) or 270 (any other value).
	 */
	private int cameraPosition = 1;// 1为后摄像头，0为前摄像头
	private Camera mCamera;
	/**
	 * Output file of the recorder, deleted by the cancel button and returned as the result data on
	 * submit.
	 */
	private String m_strPath = "";
	
	private TextView tvTime;
	/**
	 * Timer ticks for the current recording, written by the timer thread and reset to 0 by stop
	 * and onPause. It starts at -1, so in the first recording the immediate first tick makes it 0.
	 */
	private int currentItem = -1;
    /**
     * A new executor is built for each recording in imageRotation and shut down when recording
     * stops.
     */
    private ScheduledExecutorService scheduledExecutorService;

    
	/**
	 * Created on the main thread, so its messages run there, and there the timer ticks may touch
	 * views. Trace: ticks bringing the count to 1..10 show that number, the tick that makes it 11
	 * stops the recorder and resets the buttons, and counts of 0 or less show nothing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
        	
        	if(currentItem > 10){
        		stopMediaRecorder();
    			setStartLogo();
        	}else if(currentItem > 0){
        		tvTime.setText(String.valueOf(currentItem));
        	}
			
        }
    };
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// An empty path leaves the recorder nowhere to write, so the activity reports this through
		// App.Logger and closes without building its layout.
		m_strPath = this.getIntent().getStringExtra("path");
		if(m_strPath.length()==0)
		{
			App.Logger.t(this, "请求摄像功能失败!");
			this.finish();
		}else{
			// Window features and flags must be set before setContentView, which is why these
			// calls come first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);// 不显示程序的标题栏
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);// 不显示程序的状态栏
			getWindow().setFormat(PixelFormat.TRANSLUCENT);
			this.setContentView(R.layout.mediarecorderactivity);
			init();
		}
	}

	private void init()
	{
		mBtnStart = (Button) findViewById(R.id.btn_start);// 开始录制/停止录制
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);// 取消
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);// 提交
		mBtnChangeCameraPosition = (Button) findViewById(R.id.btn_change_camera_position);// 转换摄像头
		mBtnStart.setOnClickListener(new StartVideoListener());
		mBtnSubmit.setOnClickListener(new SubmitVideoListener());
		// Cancel removes whatever was written to the path before giving up the recorder and
		// camera, so nothing is left behind.
		mBtnCancel.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				File file = new File(m_strPath);
		        if(file!=null && file.exists())
		        	file.delete();
				releaseMediaRecorder();
				releaseCamera();
				finish();
			}
		});
		mBtnChangeCameraPosition.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changeCameraPosition();
			}
		});
		surfaceview = (SurfaceView) findViewById(R.id.surfaceview);
		tvTime = (TextView) findViewById(R.id.tv_time);
		// 获得SurfaceView的SurfaceHolder
		SurfaceHolder holder = surfaceview.getHolder();
		// The preview can only be attached once surfaceCreated supplies the holder, so camera
		// preview setup waits for these callbacks.
		holder.addCallback(this);
		// Push-buffer surfaces were required for camera preview on older platform levels; newer
		// levels choose the type themselves.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	
	// 开始录制
	class StartVideoListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			if (!isRecording)
			{				
				try{
					// MediaRecorder requires this order: every setter in initMediaRecorder, then
					// prepare, then start.
					initMediaRecorder();
					mediarecorder.prepare();
					mediarecorder.start();
					
					// The timer is started only after the recorder has started, so ticks count
					// recorded seconds.
					imageRotation();
				}catch (IllegalStateException e){
					e.printStackTrace();
				}catch (IOException e){
					e.printStackTrace();
				}
				isRecording = true;
			}
			else
			{// 如果正在录像，停止并释放资源
				// A stop press is ignored until the counter reaches 2. From -1 that takes three
				// ticks, about 2 s. From 0 it takes two ticks, about 1 s.
				if (currentItem < 2) {  
		            return;  
		        }  
				if (mediarecorder != null)
				{
					stopMediaRecorder();
				}
				isRecording = false;
			}
			// Runs after isRecording has been flipped, so the buttons show the new state.
			setStartLogo();
		}
	}
	
	// 释放MediaRecorder
	private void releaseMediaRecorder()
	{
		// reset returns the recorder to idle before release frees it. The camera preview is
		// stopped here as well.
		if (mediarecorder != null)
		{
			mediarecorder.reset();
			mediarecorder.release();
			mediarecorder = null;
			mCamera.stopPreview();
		}
	}
	
	/**
	 * 初始化MediaRecorder对象
	 */
	private void initMediaRecorder(){
		mediarecorder = new MediaRecorder();
		
		if (cameraPosition == 1){
			// The hint is stored in the file's metadata so players rotate the picture: 90 degrees
			// for the back camera, 270 for the front.
			mediarecorder.setOrientationHint(90);
		}else{
			mediarecorder.setOrientationHint(270);
		}
		
		//开启摄像
		mCamera.unlock();
         
		// The camera was unlocked on the line above so the recorder may use it; setCamera must
		// come before the sources are set.
		mediarecorder.setCamera(mCamera);
		// 音频源
		mediarecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		// 视频源
		mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		// 视频输出格式
		mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		// Encoders can only be set after the output format.
		mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		// 10000 ms is 10 seconds, the same limit the handler enforces when the count passes 10.
		mediarecorder.setMaxDuration(10000); 
		
        // 1048576 is 1024 × 1024 bits per second, about 1 Mbit/s.
        mediarecorder.setVideoEncodingBitRate(1048576);
		// 预览控件
		mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());
		mediarecorder.setOutputFile(m_strPath);
	}
	
	// 改变切换状态
	private void setStartLogo()
	{
		if (isRecording)
		{
			mBtnStart.setBackgroundResource(R.drawable.stop);
			mBtnSubmit.setVisibility(View.INVISIBLE);
			mBtnChangeCameraPosition.setVisibility(View.INVISIBLE);
		}
		else
		{
			mBtnStart.setBackgroundResource(R.drawable.start);
			mBtnSubmit.setVisibility(View.VISIBLE);
			mBtnChangeCameraPosition.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * 设置摄像头旋转角度，来纠正预览图像的角度
	 * @param cameraId
	 * @param camera
	 */
	public void setCameraDisplayOrientation(int cameraId, Camera camera) {
		// The result is the rotation that makes the preview upright. Back camera with sensor
		// orientation 90 and display rotation 0: (90 + 360 − 0) % 360 = 90. Front camera with
		// orientation 270 and rotation 0: (270 + 0) % 360 = 270, then (360 − 270) % 360 = 90,
		// undoing the mirrored preview.
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) { 
			case Surface.ROTATION_0: degrees = 0; break;
			case Surface.ROTATION_90: degrees = 90; break;
			case Surface.ROTATION_180: degrees = 180; break;
			case Surface.ROTATION_270: degrees = 270; break;
			default:
				break;
		}
		//旋转角度
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
	        result = (info.orientation + degrees) % 360;
	        result = (360 - result) % 360;  // compensate the mirror
	     } else {  // back-facing
	        result = (info.orientation + 360 - degrees) % 360;
	     }
		camera.setDisplayOrientation(result);
	}
	
	
	/**
	 * 切换前、后摄像头
	 */
	@SuppressLint("NewApi")
	private void changeCameraPosition(){
		// Scans camera ids for the first one facing the other way. It releases the current camera
		// before opening that one, reorients the preview, reattaches it to surfaceHolder and
		// restarts it, then records the new side. If no camera faces the other way, the current
		// camera and cameraPosition stay as they are.
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraCount= Camera.getNumberOfCameras();
		for (int i = 0; i < cameraCount; i++){
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraPosition == 1){
				// 现在是后置，变更为前置
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
					// 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
					mCamera.stopPreview();// 关闭预览并释放资源
					releaseCamera();
					mCamera = Camera.open(i);
					setCameraDisplayOrientation(i,mCamera);
					try { mCamera.setPreviewDisplay(surfaceHolder); } catch (IOException e) { e.printStackTrace(); }
					mCamera.startPreview();
					cameraPosition = 0;
					break;
				}
			}else{
				// 现在是前置， 变更为后置
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
					mCamera.stopPreview();// 关闭预览并释放资源
					releaseCamera();
					mCamera = Camera.open(i);
					setCameraDisplayOrientation(i,mCamera);
					try { mCamera.setPreviewDisplay(surfaceHolder); } catch (IOException e) { e.printStackTrace(); }
					mCamera.startPreview();
					cameraPosition = 1;
					break;
				}
			}
						
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		// The holder is stored for initMediaRecorder and camera switching, and the preview is
		// reattached whenever the surface changes.
		surfaceHolder = holder;
		try
		{
			mCamera.setPreviewDisplay(surfaceHolder);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		mCamera.startPreview();
	}
	

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		surfaceHolder = holder;
		try
		{
			mCamera.setPreviewDisplay(holder);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		mCamera.startPreview();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// With the surface gone there is no preview target, so both recorder and camera are
		// released.
		surfaceview = null;
		releaseMediaRecorder();
		releaseCamera();
	}

	// 录制完成
	class SubmitVideoListener implements OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent();
			// The caller receives the recorded file's path as the intent data, with RESULT_OK.
			intent.setData(Uri.parse(m_strPath));
			setResult(RESULT_OK, intent);
			finish();
			
		}
	}
	
	/**
	 * 更新按钮状态
	 */
	private void RenewState()
	{
		// Idle look after resuming: the start drawable is shown and submit is hidden, since
		// nothing has been recorded in this session.
		mBtnStart.setBackgroundResource(R.drawable.start);
		mBtnSubmit.setVisibility(View.INVISIBLE);
		mBtnChangeCameraPosition.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// Recorder and camera are released whenever the activity leaves the foreground; onResume
		// reopens the camera.
		releaseMediaRecorder();
		releaseCamera();
		
		if (mediarecorder != null)
			mediarecorder.stop();
        
		// The counter reset and executor shutdown stop the timer so no tick reaches the handler
		// after pausing.
		currentItem = 0; 
		if(scheduledExecutorService != null)
			scheduledExecutorService.shutdown();
		
		isRecording = false;
		tvTime.setText("");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Camera.open() with no id opens the default camera. Setting cameraPosition to 0 makes
		// changeCameraPosition look for a back-facing camera, reopen it and set its display
		// orientation.
		mCamera = Camera.open();// 打开摄像头
		cameraPosition = 0;
		changeCameraPosition(); //默认打开后摄像头
		RenewState();
	}
		
	/**
	 * 释放摄像
	 */
	private void releaseCamera()
	{
		if (mCamera != null)
		{
			mCamera.release();
			mCamera = null;
		}
	}


	/**
	 * Shared by the stop button and the handler's 10-second limit. stop finalizes the file before
	 * the recorder is released, then the timer is shut down and the counter reset.
	 */
	private void stopMediaRecorder() {

		if (mediarecorder != null)
		{
			mediarecorder.stop();
		}
		releaseMediaRecorder();
		
		currentItem = 0; 
		scheduledExecutorService.shutdown();
		
		isRecording = false;		
		
	}
	

	/**
     * 录制计时任务
     */  
    private void imageRotation() { 
    	
        // The first tick runs at once, with no initial delay, then one runs every second on the
        // executor's single thread.
        scheduledExecutorService = Executors  
                .newSingleThreadScheduledExecutor();  
        // 每隔1秒钟计时一次  
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 0, 1,  
                TimeUnit.SECONDS);  
    }  
    
    /**
     * 计时任务：递增计数并通知handler
     */  
    private class ScrollTask implements Runnable {  
  
        public void run() {  
  
            // The counter changes on the timer thread. The empty message only wakes the
            // main-thread handler, which reads currentItem itself.
            synchronized (tvTime) {   
  
                currentItem++;  
                handler.obtainMessage().sendToTarget(); 
  
            }  
        } 
    }
	

    
}
