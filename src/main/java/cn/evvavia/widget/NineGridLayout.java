/*
 * Shows up to nine pictures in a grid of square cells and opens ImageAct on the tapped picture.
 * setImagesData and setSchoolCirclePics each choose the row and column counts, rebuild one
 * CustomImageView per item, set the view's own height, and place each child themselves, using
 * findPosition to map an index to a row and column. m_IsNormal records which of the two lists was
 * set last, and the click handler reads it to decide what to send. Cell size comes from the screen
 * width, not from the measure passes.
 */
package cn.evvavia.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.evvavia.model.AttachPic;
import cn.evvavia.model.SchoolCircleFile;
import cn.evvavia.util.ui.ImageAct;

import java.util.ArrayList;
import java.util.List;

public class NineGridLayout extends ViewGroup {

	/**
	 * Space between cells, in pixels; 3dp by default. Changing it through setGap only affects
	 * layouts done afterwards.
	 */
	private int				m_nGap;
	/**
	 * Screen width minus 26dp, computed once in the constructor. Example at density 2 on a 1080px
	 * screen: 1080 - 52 = 1028.
	 */
	private int					m_nTotalWidth;
	private int					m_nColumns;
	private int					m_nRows;
	private List<AttachPic>	m_ListPics;
	private List<SchoolCircleFile>	m_ListSchoolCircles;
	private boolean m_IsNormal;
	
	public NineGridLayout(Context context) {
		this(context, null);
	}

	public NineGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Adding 0.5 before the int cast rounds dp to the nearest pixel instead of truncating.
		m_nTotalWidth     = dm.widthPixels - (int) (dm.density * 26 + 0.5);
		m_nGap            = (int) (dm.density * 3 + 0.5);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Cells are always a third of the usable width, even with only one or two columns, so every
	 * cell is the same size. With 1028px and a 6px gap, each cell is (1028 - 12) / 3 = 338px.
	 */
	private void layoutChildrenView() {
		int childCount = m_ListPics.size();
		

		int nGridWidth = (m_nTotalWidth - (m_nGap << 1)) / 3;
		int nGridHeight = nGridWidth;
		CustomImageView     childrenView;
		
		LayoutParams layoutparams = this.getLayoutParams();
		
		// Height covers all rows plus the gaps between them. Two rows give 2 * 338 + 6 = 682px.
		// This requires the view to already have layout params from its parent.
		layoutparams.height = m_nRows * nGridHeight + m_nGap * ( m_nRows - 1 );
		this.setLayoutParams(layoutparams);
		
		// Assumes the child count matches the list. The setters guarantee this by adding one child
		// per item just before calling here.
		for (int i = 0; i < childCount; i++) {
			childrenView = (CustomImageView) getChildAt(i);
			
			childrenView.setImageUrl(m_ListPics.get(i).getThumbMiddleUrl());
			
			int[] xy;
			xy = findPosition(i);
			int l = (nGridWidth + m_nGap) * xy[1];  //xy[1]表示该图片在第几列
			int t = (nGridHeight + m_nGap) * xy[0];	//xy[0]表示该图片在第几行
			int r = l + nGridWidth;
			int b = t + nGridHeight;
			
			childrenView.layout(l, t, r, b);
		}
	}
	
	/**
	 * Row-major mapping from index to row and column. With 3 columns, index 4 gives row 1, column
	 * 1. An index outside rows * columns leaves {0, 0}.
	 */
	private int[] findPosition(int childNum) {
		// 确定在哪行、哪列

		int[] position = new int[2];
		for (int i = 0; i < m_nRows; i++) {
			for (int j = 0; j < m_nColumns; j++) {
				if ((i * m_nColumns + j) == childNum) {
					position[0] = i;		// 行
					position[1] = j;		// 列
					break;
				}
			}
		}
		
		return position;
	}

	public int getGap() {
		return m_nGap;
	}

	public void setGap(int gap) {
		this.m_nGap = gap;
	}

	/**
	 * Null or empty lists are ignored, so the previous pictures stay on screen.
	 */
	public void setImagesData(List<AttachPic> lists) {
		if (lists == null || lists.isEmpty())
			return;

		m_IsNormal = true;
		generateChildrenLayout(lists.size());
		
		// 如果View复用，且image count有变化，那么我们这里需要动态添加
		removeAllViews();
		for (int i = 0; i < lists.size(); i++) {
			CustomImageView imageView = generateImageView(i);
			addView(imageView, generateDefaultLayoutParams());
		}
		
		// 显示图片
		m_ListPics = lists;
		layoutChildrenView();
	}
	
	public void setSchoolCirclePics(List<SchoolCircleFile> schoolCircleFiles){
		if (schoolCircleFiles == null || schoolCircleFiles.isEmpty())
			return;

		m_IsNormal = false;
		
		generateChildrenLayout(schoolCircleFiles.size());
		
		// 如果View复用，且image count有变化，那么我们这里需要动态添加
		removeAllViews();
		for (int i = 0; i < schoolCircleFiles.size(); i++) {
			CustomImageView imageView = generateImageView(i);
			addView(imageView, generateDefaultLayoutParams());
		}
		
		// 显示圈子图片
		m_ListSchoolCircles = schoolCircleFiles;
		layoutSchoolCircleView();
		
	}
	private void layoutSchoolCircleView() {
		int childCount = m_ListSchoolCircles.size();

		int nGridWidth = (m_nTotalWidth - (m_nGap << 1)) / 3;
		int nGridHeight = nGridWidth;
		CustomImageView     childrenView;
		
		LayoutParams layoutparams = this.getLayoutParams();
		
		layoutparams.height = m_nRows * nGridHeight + m_nGap * ( m_nRows - 1 );
		this.setLayoutParams(layoutparams);
		
		for (int i = 0; i < childCount; i++) {
			childrenView = (CustomImageView) getChildAt(i);

			childrenView.setImageUrl(m_ListSchoolCircles.get(i).getUrl());
			
			int[] xy;
			xy = findPosition(i);
			int l = (nGridWidth + m_nGap) * xy[1];  //xy[1]表示该图片在第几列
			int t = (nGridHeight + m_nGap) * xy[0];	//xy[0]表示该图片在第几行
			int r = l + nGridWidth;
			int b = t + nGridHeight;
			
			childrenView.layout(l, t, r, b);
		}
	}
	/**
	 * Four pictures use a 2 x 2 grid instead of 3 + 1. Counts of 1 to 3 make a single row as wide
	 * as the count. Counts above 6 always use 3 x 3.
	 */
	private void generateChildrenLayout(int length) {
		if (length <= 3) {
			m_nRows    = 1;
			m_nColumns = length;
		} else if (length <= 6) {
			m_nRows    = 2;
			m_nColumns = 3;

			if (length == 4) {  //两列
				m_nColumns = 2;
			}
		} else {
			m_nRows    = 3;
			m_nColumns = 3;
		}
	}
	private CustomImageView generateImageView(final int index) {
		CustomImageView iv = new CustomImageView(getContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped index is captured when the view is created. The list is read when the
				// click happens, so it is whichever list was set most recently.
				Intent i = new Intent(getContext(), ImageAct.class);
				i.putExtra("index", index);
				// The casts require the caller to have passed an ArrayList of Parcelable items;
				// any other List type throws when the picture is tapped.
				if(m_IsNormal)
					i.putParcelableArrayListExtra("pics", (ArrayList<? extends Parcelable>) m_ListPics);
				else
					i.putParcelableArrayListExtra("scPics", (ArrayList<? extends Parcelable>) m_ListSchoolCircles);
				getContext().startActivity(i);
			}
		});
		
		iv.setBackgroundColor(Color.parseColor("#f5f5f5"));
		
		return iv;
	}
}
