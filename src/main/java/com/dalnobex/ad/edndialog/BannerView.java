/*
 * Shows one banner picture of the pushed apps stored in RuiyouPre and rotates through them. Each
 * initData keeps only the apps with a banner picture, shows the one at the saved position, saves
 * the following position for the next call and loads the picture through AsyncImageLoader. A tap
 * opens the store page of the app picked last; before any initData, taps do nothing.
 */
package com.dalnobex.ad.edndialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.service.AsyncImageLoader;
import com.dalnobex.ad.service.DownloadService;
import com.dalnobex.ad.util.MResource;
import com.dalnobex.ad.util.RuiyouPre;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner picture of a pushed app; each initData shows the next one, a tap opens its store page.
 */
public class BannerView extends ImageView {
	private Context context;
	private PushModel pushModel;

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pushModel != null) {
					DownloadService.downGooglePlayFile(BannerView.this.context,
							"market://details?id=" + pushModel.getWallpaperPackageName());
				}
			}
		});
	}

	public void initData() {
		RuiyouPre ruiyouPre = RuiyouPre.getInstance(context);
		List<PushModel> bannerList = new ArrayList<PushModel>();
		for (PushModel pm : ruiyouPre.getPushModelList()) {
			if (!TextUtils.isEmpty(pm.getWallpaperBannerPic())) {
				bannerList.add(pm);
			}
		}
		if (bannerList.size() == 0) {
			setVisibility(GONE);
			return;
		}
		int position = ruiyouPre.getBannerPosition();
		// A saved position past the end restarts at 0 because the filtered list can shrink between
		// calls, e.g. position 3 with only 2 banners left.
		if (position > bannerList.size() - 1) {
			position = 0;
		}
		pushModel = bannerList.get(position);
		// Wraps the next position: with 3 banners, showing position 2 saves 0, so calls show 0, 1,
		// 2, 0.
		ruiyouPre.saveBannerPositon(position + 1 > bannerList.size() - 1 ? 0 : position + 1);
		setVisibility(VISIBLE);
		Drawable d = AsyncImageLoader.getImgInstance(context).loadDrawable(pushModel.getWallpaperBannerPic(),
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// a later initData may have moved on to another banner
						if (imageUrl.equals(pushModel.getWallpaperBannerPic())) {
							setImageDrawable(imageDrawable);
						}
					}
				});
		if (d != null) {
			setImageDrawable(d);
		} else {
			// The host app's "loading" drawable stays until the callback above replaces it.
			setImageResource(MResource.getIdByName(context, "drawable", "loading"));
		}
	}
}
