/*
 * Grid adapter that inflates one cell per template, shows its name and cover, and tracks a single
 * selected template id, where -1 means none. Tapping the cover or the use button toggles that
 * selection and redraws the grid. The preview button selects the template and passes it to the
 * abstract toPreview, which the screen implements. The album text fields only store values given
 * by the screen. The static setThumbImage decodes local file URLs directly. For other URLs it
 * tries a soft-reference cache, then the local thumbnail store, then ImageLoader.
 */
package cn.evvavia.ui.growup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.android.utils.Compress;
import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.model.CareAlbumTemplate;
import cn.evvavia.ui.fragment.BaseFragment;
import cn.evvavia.util.ui.image.ImageHolder;
import cn.evvavia.util.ui.image.ImageLoader;
import cn.evvavia.util.ui.image.LocalImageCacheUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName:GrowUpAlbumTemplateAdapter
 * @Description:相册模板Adapter
 *
 */
public abstract class GrowUpAlbumTemplateAdapter extends ZYAdapter {

	private static ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Static, so it is shared by every adapter instance. Soft references let the garbage collector
	 * drop bitmaps, so a present key can still give no bitmap.
	 */
	public static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Tag keys reuse string resource ids; the index and holder keys share one id, as do the two
	 * listener keys.
	 */
	public static final int ATTACH_PIC_INDEX_TAG = R.string.app_name;
	public static final int ATTACH_PIC_LISTENER_TAG = R.string.sending_weibo;
	public static final int CONVERT_VIEW_HOLDER_TAG = R.string.app_name;
	public static final int CONVERT_VIEW_LISTENER_TAG = R.string.sending_weibo;
	public static final String IMAGE_URI_PERFIX_FILE = "file://";
	private String cover;
	private String wishWord;
	/**
	 * -1 means no template is selected, which the screen's save check relies on.
	 */
	private int templateId = -1;
	private String albumName;
	private String activityids;
	@SuppressLint("UseSparseArrays")
	private Map<Integer, ImageView> selectIcons = new HashMap<Integer, ImageView>();
	public GrowUpAlbumTemplateAdapter(List<BaseModel> baseModels,
			Context context) {
		super(baseModels, context);
	}
	public GrowUpAlbumTemplateAdapter(List<BaseModel> baseModels,
			BaseFragment baseFragment) {
		super(baseModels, baseFragment);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 与前台的对映
		View view = View
				.inflate(context, R.layout.growup_album_template_item, null);
		TextView tvTempaltePrice = (TextView) view
				.findViewById(R.id.textViewTemplateName);
		ImageView imSelectedIcon = (ImageView) view
				.findViewById(R.id.imageViewSelect);
		ImageView imTempalteCover = (ImageView) view
				.findViewById(R.id.imageViewTemplateCover);
		Button btnPreview = (Button) view.findViewById(R.id.btn_preview);
		Button btnUse = (Button) view.findViewById(R.id.btn_save);
		// Stores the key's int value itself as the view's tag.
		view.setTag(CONVERT_VIEW_HOLDER_TAG);

		CareAlbumTemplate template = (CareAlbumTemplate) baseModelList
				.get(position);
		if (templateId == template.getId()) {
			imSelectedIcon.setVisibility(View.VISIBLE);
			btnUse.setText(R.string.cancel);
		}
		if (template.getName() != null) {
			tvTempaltePrice.setText(template.getName());
		}
		// Covers that are null, empty or a single space leave the image view unset.
		if (template.getCover() != null && !template.getCover().equals(" ") && !template.getCover().equals("")) {
			ImageHolder.setOriginalImage(imTempalteCover,
					template.getCover());
		}

		// Each clickable view carries its template as its tag, so the shared listeners know which
		// cell was tapped.
		btnPreview.setTag(template);
		btnPreview.setOnClickListener(previewClick);
		imTempalteCover.setTag(template);
		imTempalteCover.setOnClickListener(useClick);
		btnUse.setTag(template);
		btnUse.setOnClickListener(useClick);
		// Maps each id to the icon from its latest render; a re-rendered id overwrites its earlier
		// entry.
		selectIcons.put(template.getId(), imSelectedIcon);
		return view;
	}

	/**
	 * 预览监听
	 */
	View.OnClickListener previewClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CareAlbumTemplate template = (CareAlbumTemplate) v.getTag();
			// Previewing also selects the template, so the screen reads it as chosen after the
			// preview returns.
			setTemplateId(template.getId());
			toPreview(template);
		}
	};
	
	/**
	 * 使用监听
	 */
	View.OnClickListener useClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CareAlbumTemplate template = (CareAlbumTemplate) v.getTag();
				// Toggles the selection: with 5 selected, tapping 5 sets -1 and tapping 8 sets 8.
				// The redraw then moves the icon and the cancel label.
				if(templateId!=template.getId()){
					
					setTemplateId(template.getId());
				}else{
					setTemplateId(-1);
				}
				notifyDataSetChanged();
		}
	};
	// 预览
	public abstract void toPreview(CareAlbumTemplate template);

	

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getWishWord() {
		return wishWord;
	}

	public void setWishWord(String wishWord) {
		this.wishWord = wishWord;
	}
	
	public Map<Integer, ImageView> getSelectIcons() {
		return selectIcons;
	}
	public void setSelectIcons(Map<Integer, ImageView> selectIcons) {
		this.selectIcons = selectIcons;
	}
	public int getTemplateId() {
		return templateId;
	}
	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}
	public String getAlbumName() {
		return albumName;
	}
	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}
	public String getActivityids() {
		return activityids;
	}
	public void setActivityids(String activityids) {
		this.activityids = activityids;
	}
	
	public static void setThumbImage(ImageView imageView, String imageUrl) {// 初始化一个对应的图片
		// A file URL loses its prefix and is decoded on the calling thread without using the
		// cache.
		if (imageUrl.startsWith(IMAGE_URI_PERFIX_FILE)) {
			String s = imageUrl.replace(IMAGE_URI_PERFIX_FILE, "");
			Bitmap bitmap = Compress.compressPicToRotatedBitmap(new File(s));
			imageView.setImageBitmap(bitmap);
		} else {
			String imageName = ImageHolder.getAttachImageName(imageUrl);
			Bitmap bitmap = getBitmapFromImageCache(imageName);
			// On a miss or a cleared reference, the local thumbnail store is tried, and any hit is
			// cached under the image name.
			if (bitmap == null) {// 如果从缓存中取到图片为空(imageCache是个map对象)
				bitmap = LocalImageCacheUtil.getThumbPic(imageName);// 根据图片名去缓存图片中找到对应的图片将其转换为bitmap
				if (bitmap != null) {// 将自动转换好的图片存入缓存中
					imageCache.put(imageName,
							new SoftReference<Bitmap>(bitmap));
				}
			}

			if (bitmap != null) {// 加载图片
				imageView.setImageBitmap(bitmap);
			} else {
				// Without a local bitmap, the original image is requested by URL.
				imageLoader.loadOriginalImage(imageUrl, imageView);
			}
		}
	}

	private static Bitmap getBitmapFromImageCache(String imageName) {//根据图片名从缓存图片中取到图片,如存在则返回图片,不存在则返回null
		// A cleared soft reference returns null, the same as an absent key.
		return imageCache.containsKey(imageName) ? imageCache.get(imageName)
				.get() : null;
	}
	

}
