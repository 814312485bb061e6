/*
 * Lists the gallery's pictures by folder and lets the user choose and unchoose up to MAX_COUNT of
 * them. onCreate first copies the handed-in choice, then fills folders from MediaStore, builds the
 * folder list from its keys and shows the first folder. showFolder and onImageClicked change
 * shownImages or selectedImages and refresh the grid and the confirm label. The grid adapter reads
 * both lists. Confirm returns the whole of selectedImages, and ImageSelectOneAct overrides
 * onImageClicked to return a single picture on the first tap.
 */
package cn.evvavia.util.ui.image;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.allrun.android.utils.DensityUtil;
import cn.allrun.model.ImageInFolder;
import cn.evvavia.App;
import cn.evvavia.R;
import cn.evvavia.ui.BaseAct;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's picture picker (SelectPictureUtil, request 4767): the pictures of the phone's
 * gallery (MediaStore) by folder, several chosen, starting from the "selected_image_list" it is
 * handed. The whole choice goes back with result 83921 under "selected_image_list".
 */
public class ImageSelectAct extends BaseAct implements View.OnClickListener {

	public static final int RESULT_SELECTED = 83921;
	/**
	 * Limits how many pictures may be chosen; the confirm label also shows it.
	 */
	private static final int MAX_COUNT = 9;

	/** Folder name to its pictures, newest first; the first entry holds every picture. */
	protected Map<String, List<String>> folders = new LinkedHashMap<String, List<String>>();
	/**
	 * The grid's backing list, holding the paths of the folder on show; showFolder refills it in
	 * place rather than replacing it.
	 */
	protected List<String> shownImages = new ArrayList<String>();
	/**
	 * The current choice. It can hold pictures from any folder, and also handed-in ones that this
	 * gallery scan does not list.
	 */
	private ArrayList<ImageInFolder> selectedImages = new ArrayList<ImageInFolder>();
	private ListView lvFolders;
	private TextView tvFolder;
	private TextView tvConfirm;
	private BaseAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());

		ArrayList<ImageInFolder> handed = getIntent().getParcelableArrayListExtra("selected_image_list");
		if (handed != null) {
			selectedImages.addAll(handed);
		}
		findViewById(R.id.btn_back).setOnClickListener(this);
		tvFolder = (TextView) findViewById(R.id.tv_folder);
		tvFolder.setOnClickListener(this);
		tvConfirm = (TextView) findViewById(R.id.btn_confirm);
		// The button is looked up in the layout given by getLayoutId, which may not have one, so
		// every use of it is null-checked.
		if (tvConfirm != null) {
			tvConfirm.setOnClickListener(this);
		}

		// This must run before the names are read. The all-pictures entry is put first and the map
		// keeps insertion order, so index 0 is always that entry.
		loadImages();
		final List<String> folderNames = new ArrayList<String>(folders.keySet());
		lvFolders = (ListView) findViewById(R.id.lv_folders);
		lvFolders.setAdapter(new FolderAdapter(folderNames));
		lvFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showFolder(folderNames.get(position));
			}
		});

		GridView gvImages = (GridView) findViewById(R.id.gv_images);
		imageAdapter = new ImageAdapter();
		gvImages.setAdapter(imageAdapter);
		gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onImageClicked(shownImages.get(position));
			}
		});
		// This never fails on an empty gallery, because loadImages adds the all-pictures entry
		// before it queries.
		showFolder(folderNames.get(0));
	}

	protected int getLayoutId() {
		return R.layout.image_select_act;
	}

	/** Reads the gallery's pictures, newest first, into folders. */
	private void loadImages() {
		List<String> all = new ArrayList<String>();
		// It is added before the query, so it exists even when the cursor is null.
		folders.put(getString(R.string.all_pictures), all);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				String folder = cursor.getString(1);
				// Rows whose file no longer exists are skipped, so they appear in no folder and no
				// count.
				if (path == null || !new File(path).exists()) {
					continue;
				}
				// With no bucket name, the parent directory's name is used. Folders that share a
				// name also share one entry.
				if (folder == null) {
					folder = new File(path).getParentFile().getName();
				}
				if (!folders.containsKey(folder)) {
					folders.put(folder, new ArrayList<String>());
				}
				folders.get(folder).add(path);
				all.add(path);
			}
		} finally {
			cursor.close();
		}
	}

	private void showFolder(String folder) {
		tvFolder.setText(folder);
		shownImages.clear();
		// This throws if the name is not a key; the only callers pass keys taken from folders.
		shownImages.addAll(folders.get(folder));
		imageAdapter.notifyDataSetChanged();
		lvFolders.setVisibility(View.GONE);
		updateConfirm();
	}

	/** Chooses a picture or gives it up; nine at most. */
	protected void onImageClicked(String path) {
		// A second tap on a chosen picture removes it. With nine already chosen, a tap on a new
		// one only shows a message and leaves the choice as it is.
		int index = indexOfSelected(path);
		if (index >= 0) {
			selectedImages.remove(index);
		} else if (selectedImages.size() >= MAX_COUNT) {
			App.Logger.t(this, R.string.pic_max_count_is_five);
		} else {
			selectedImages.add(new ImageInFolder(path));
		}
		imageAdapter.notifyDataSetChanged();
		updateConfirm();
	}

	private int indexOfSelected(String path) {
		for (int i = 0; i < selectedImages.size(); i++) {
			// Pictures are matched by path, because handed-in ImageInFolder objects arrive as
			// parcel copies, not the instances created here.
			if (selectedImages.get(i).getPath().equals(path)) {
				return i;
			}
		}
		return -1;
	}

	private void updateConfirm() {
		if (tvConfirm != null) {
			// The label is filled with the chosen count and the limit, for example 3 and 9.
			tvConfirm.setText(getString(R.string.confirm_selected_count, selectedImages.size(), MAX_COUNT));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finishWithAnim();
			break;
		case R.id.tv_folder:
			lvFolders.setVisibility(lvFolders.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_confirm:
			Intent data = new Intent();
			// The full choice is returned, including handed-in pictures that were not touched.
			data.putParcelableArrayListExtra("selected_image_list", selectedImages);
			setResult(RESULT_SELECTED, data);
			finishWithAnim();
			break;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shownImages.size();
		}

		@Override
		public Object getItem(int position) {
			return shownImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled cells are reused, so the picture and the mark below must both be reset
				// on every call.
				convertView = View.inflate(ImageSelectAct.this, R.layout.image_for_select_item, null);
			}
			String path = shownImages.get(position);
			ImageView ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
			// Each time the cell is bound, the file is decoded again with 100dp in pixels as the
			// target. The sample stops halving once the shorter side would drop below that size.
			ivImage.setImageBitmap(ImageZoomUtil.decodeFile(new File(path), DensityUtil.dip2px(ImageSelectAct.this, 100)));
			convertView.findViewById(R.id.iv_selected_mark)
					.setVisibility(indexOfSelected(path) >= 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	private class FolderAdapter extends BaseAdapter {

		private List<String> names;

		FolderAdapter(List<String> names) {
			this.names = names;
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ImageSelectAct.this, R.layout.image_folder_list_item, null);
			}
			String name = names.get(position);
			((TextView) convertView.findViewById(R.id.tv_folder_name)).setText(name);
			((TextView) convertView.findViewById(R.id.tv_folder_count)).setText(folders.get(name).size() + "");
			return convertView;
		}
	}
}
