package cn.evvavia.ui.growup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.allrun.model.BaseModel;
import cn.evvavia.R;
import cn.evvavia.adapter.ZYAdapter;
import cn.evvavia.model.CareAlbum;
import cn.evvavia.util.ui.image.ImageHolder;

import java.util.List;

/**
 * Cells of the album grid of GrowUpAlbumFragmentAct: cover and name. The album without a name
 * (last) is the "create album" cell. Each cell's plain tag is its CareAlbum, which the grid's
 * click handler reads.
 */
public class GrowUpAlbumAdapter extends ZYAdapter {

	public GrowUpAlbumAdapter(List<BaseModel> baseModels, Context context) {
		super(baseModels, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.growup_album_list_item, null);
		}
		CareAlbum album = (CareAlbum) baseModelList.get(position);
		convertView.setTag(album);
		ImageView ivCover = (ImageView) convertView.findViewById(R.id.iv_album_face);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_album_name);
		if (album.getName() == null) {
			ivCover.setImageResource(R.drawable.growup_album_create);
			tvName.setText(R.string.create_album);
		} else {
			if (album.getAlbumCover() != null) {
				ImageHolder.setThumbImage(ivCover, album.getAlbumCover().getThumbMiddleUrl());
			} else {
				ivCover.setImageResource(R.drawable.growup_album_default_cover);
			}
			tvName.setText(album.getName());
		}
		return convertView;
	}
}
