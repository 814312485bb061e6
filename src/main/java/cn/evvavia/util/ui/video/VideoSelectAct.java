/*
 * Lists the gallery's videos, newest first, and lets the user choose at most MAX_COUNT of them.
 * onCreate copies the handed-in choice, loads videos from MediaStore and wires a list whose taps
 * change selectedVideos. The adapter reads both lists to set each row's mark. Confirm returns the
 * whole choice under the picture picker's result code.
 */
package cn.evvavia.util.ui.video;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.ui.BaseAct;
import cn.evvavia.util.ui.image.ImageSelectAct;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's video picker (SelectPictureUtil.selectVideoFromSdCard, request 5767): the videos of
 * the phone's gallery (MediaStore, as VideoProvider reads them), starting from the
 * "selected_video_list" it is handed; one video at most, as its callers allow. The whole choice
 * goes back with result 83921 under "selected_video_list".
 */
public class VideoSelectAct extends BaseAct implements View.OnClickListener {

	/**
	 * With a limit of one, a second video can only be chosen after the first is tapped again to
	 * remove it.
	 */
	private static final int MAX_COUNT = 1;

	private List<Video> videos = new ArrayList<Video>();
	/**
	 * The returned choice. It starts with the handed-in videos, which may not appear in this
	 * scan's list.
	 */
	private ArrayList<Video> selectedVideos = new ArrayList<Video>();
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_select_act);

		ArrayList<Video> handed = getIntent().getParcelableArrayListExtra("selected_video_list");
		if (handed != null) {
			selectedVideos.addAll(handed);
		}
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
		loadVideos();

		ListView lvVideos = (ListView) findViewById(R.id.lv_videos);
		adapter = new VideoAdapter();
		lvVideos.setAdapter(adapter);
		lvVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Video video = videos.get(position);
				// A tap toggles the video. For example, with one video chosen, tapping a different
				// one only shows the message, while tapping the chosen one clears the choice.
				int index = indexOfSelected(video.getPath());
				if (index >= 0) {
					selectedVideos.remove(index);
				} else if (selectedVideos.size() >= MAX_COUNT) {
					App.Logger.t(VideoSelectAct.this, R.string.video_max_count_is_five);
				} else {
					selectedVideos.add(video);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void loadVideos() {
		Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE }, null, null,
				MediaStore.Video.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows with no path or a missing file are left out, and the size is taken from the
				// same row.
				if (path != null && new File(path).exists()) {
					Video video = new Video();
					video.setPath(path);
					video.setSize(cursor.getLong(1));
					videos.add(video);
				}
			}
		} finally {
			cursor.close();
		}
	}

	private int indexOfSelected(String path) {
		for (int i = 0; i < selectedVideos.size(); i++) {
			// Videos are matched by path, because handed-in Video objects are parcel copies, not
			// the instances built in loadVideos.
			if (selectedVideos.get(i).getPath().equals(path)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.btn_confirm:
			Intent data = new Intent();
			data.putParcelableArrayListExtra("selected_video_list", selectedVideos);
			// This reuses the picture picker's result code, so a caller checks one value for both
			// pickers.
			setResult(ImageSelectAct.RESULT_SELECTED, data);
			finishWithAnim();
			break;
		}
	}

	private class VideoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videos.size();
		}

		@Override
		public Object getItem(int position) {
			return videos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(VideoSelectAct.this, R.layout.video_for_select_item, null);
			}
			Video video = videos.get(position);
			((TextView) convertView.findViewById(R.id.tv_video_name)).setText(new File(video.getPath()).getName());
			convertView.findViewById(R.id.iv_selected_mark)
					.setVisibility(indexOfSelected(video.getPath()) >= 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
