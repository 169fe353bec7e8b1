/*
 * Adapts a list of pushed apps to rows inflated from the host app's "wallpaperlistview_item"
 * layout, finding views by resource name through MResource. Rows are recycled with a ViewHolder
 * stored in the row's tag. Icons come from AsyncImageLoader: a cached one is set at once,
 * otherwise a loading picture shows until the callback finds the row again through the ListView.
 */
package com.dalnobex.ad.service;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.util.MResource;

import java.util.List;

/**
 * Rows of AdListActivity: icon, name and description of each pushed app.
 */
public class WallpaperItemAdapter extends BaseAdapter {
	private Context context;
	private List<PushModel> list;
	private ListView listView;

	public WallpaperItemAdapter(Context context, List<PushModel> list, ListView listView) {
		this.context = context;
		this.list = list;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// AdListActivity hands over a null list when nothing was pushed
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this and getView read the list directly; the ListView asks only for
		// positions below getCount, so a null list never reaches them.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					MResource.getIdByName(context, "layout", "wallpaperlistview_item"), null);
			holder = new ViewHolder();
			holder.icon = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "tvWallpaperIcon"));
			holder.name = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "tvWallpaperName"));
			holder.desc = (TextView) convertView.findViewById(MResource.getIdByName(context, "id", "tvWallpaperDesc"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PushModel pushModel = list.get(position);
		holder.name.setText(pushModel.getWallpaperName());
		holder.desc.setText(pushModel.getWallpaperDesc());
		// the callback finds the icon view by this tag, so a recycled row is not overwritten
		holder.icon.setTag(pushModel.getWallpaperPackageName());
		Drawable cached = AsyncImageLoader.getImgInstance(context).loadDrawable(pushModel.getWallpaperIconURL(),
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// When no visible view carries the package tag any more, nothing is set;
						// the picture is cached by then, so the row gets it when getView runs for
						// it again.
						View v = listView.findViewWithTag(pushModel.getWallpaperPackageName());
						if (v != null) {
							v.setBackgroundDrawable(imageDrawable);
						}
					}
				});
		if (cached != null) {
			holder.icon.setBackgroundDrawable(cached);
		} else {
			holder.icon.setBackgroundResource(MResource.getIdByName(context, "drawable", "loading"));
		}
		return convertView;
	}

	class ViewHolder {
		TextView icon;
		TextView name;
		TextView desc;
	}
}
