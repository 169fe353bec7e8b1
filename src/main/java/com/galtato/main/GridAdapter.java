/*
 * Adapts a list of PushModel apps to a grid and puts a native ad cell at every tenth slot.
 * getCount adds one slot for every nine apps. getView maps each slot back to an app index, then
 * either shows the ad placeholder and asks AdmobNative to refresh it, or shows the app's name, its
 * icon and a click that opens the app's market page. Icons load through AsyncImageLoader, and the
 * grid reference lets the load callback find the cell still tagged with that app's package.
 */
package com.galtato.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.example.games.basegameutils.AdmobNative;
import com.nostra13.universalimageloader.utils.HelpUtil;
import com.galtato.ImageStudio.R;
import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.service.AsyncImageLoader;
import com.dalnobex.ad.util.MResource;

import java.util.List;

public class GridAdapter extends BaseAdapter {
	private List<PushModel> pushList;/* 存储数据列表，然后通过这个初始化数据 */
	private Context context;/* 上下文引用 */
	private GridView gridview;
	private AdmobNative admobNative = null;
    /**
     * Ad cell size, written here in dp and replaced in the constructor with the value from
     * HelpUtil.dpToPx.
     */
    private int adWidth = 100;//初始化广告后添加广告布局的宽
    private int adHeight = 140;
	public GridAdapter(Context context, List<PushModel> pushList,
			GridView gridview) {
		this.context = context;
		this.pushList = pushList;
		this.gridview = gridview;
		admobNative = AdmobNative.getInstance();
		adWidth = HelpUtil.dpToPx(context, adWidth);
		adHeight = HelpUtil.dpToPx(context, adHeight);
	}

	/**
	 * For 10 apps this gives 10 + 9/9 = 11 slots with the ad at slot 9, and 9 apps give 9 + 8/9 =
	 * 9 with no ad. An empty list gives 0 + (-1)/9 = 0, since Java division truncates toward zero.
	 */
	@Override
	public int getCount() {
		// 每第10格是广告：每多9个应用多一格，最后一个应用才不会被挤掉
		return pushList.size() + (pushList.size() - 1) / 9;
	}

	@Override
	public PushModel getItem(int position) {
		// Indexes the app list directly, so callers pass an app index, not a grid slot.
		return pushList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int p;
		// Slots 9, 19, 29 and so on hold ads, so each later position reads one index earlier per
		// ad before it; for example, position 12 shows item 11 and position 20 shows item 18.
		if(position>9){
			p = position-(position+1)/10;
		}else{
			p = position;
		}
		// For ad slots the model is fetched but not shown.
		final PushModel pushModel = getItem(p);
		ViewHolder viewHolder;
		// Recycled cells keep their ViewHolder in the view tag, so the findViewById calls run once
		// per inflated cell.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.downloadpage_item, null);
			viewHolder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			viewHolder.tv_ivon =(TextView) convertView.findViewById(R.id.tv_ivon);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.fl_adplaceholder = (FrameLayout) convertView.findViewById(R.id.fl_adplaceholder);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if(position!=0 && (position+1)%10==0){//每第10个位置显示原生广告
			// Both branches set both visibilities, since a recycled cell may come from the other
			// kind of slot.
			viewHolder.layout.setVisibility(View.GONE);
			viewHolder.fl_adplaceholder.setVisibility(View.VISIBLE);
			viewHolder.fl_adplaceholder.setLayoutParams(new RelativeLayout.LayoutParams(adWidth, adHeight));
			admobNative.refreshAd(context, convertView, R.layout.ad_app_install, R.layout.ad_content,  false, "YOUR_ADMOB_NATIVE_AD_UNIT_ID");
		}else{
			viewHolder.layout.setVisibility(View.VISIBLE);
			viewHolder.fl_adplaceholder.setVisibility(View.GONE);
			viewHolder.tv_ivon.setTag(pushModel.getWallpaperPackageName());//将包名和View关联起来，以便图片能正确显示
			viewHolder.tv_name.setText(pushModel.getWallpaperName());
			Drawable cachedImage = AsyncImageLoader.getImgInstance(context).loadDrawable(pushModel.getWallpaperIconURL(),
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// A recycled cell now showing another app carries a different tag, so
							// a late icon is not painted onto it.
							View imageViewByTag = gridview.findViewWithTag(pushModel.getWallpaperPackageName());
							if (imageDrawable != null && imageViewByTag != null) {
								imageViewByTag.setBackgroundDrawable(imageDrawable);
							}
						}
					});
			// A non-null return is applied at once; on null the cell shows the drawable named
			// loading instead.
			if (cachedImage != null) {
				viewHolder.tv_ivon.setBackgroundDrawable(cachedImage);
			} else {
				viewHolder.tv_ivon.setBackgroundResource(MResource.getIdByName(context, "drawable", "loading"));
			}
			//添加事件
			viewHolder.layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					// 设置为Action为view
					i.setAction(Intent.ACTION_VIEW);
					i.setData(Uri
							.parse("market://details?id="
									+ pushModel.getWallpaperPackageName()));
					// 设置在一个新的任务中打开
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_ivon;/* 应用icon */
		TextView tv_name;/* 应用名称 */
		LinearLayout layout;/* 包含icon和name的parent */
		FrameLayout fl_adplaceholder;
	}

}
