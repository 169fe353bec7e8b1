/*
 * Shows one rotating ad icon that slides in from the right, fades away when its close area is
 * tapped, and opens the ad's store link when the icon is tapped. loadAd reads the saved ad list
 * and position, then loadFloatAd runs the slide-in animation; the listeners for the close area and
 * the icon are attached only when that animation ends. The current ad is kept in pushModel and the
 * position moves one step per load and is saved back, so each later load shows the next ad in the
 * list.
 */
package com.dalnobex.ad.edndialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.service.AsyncImageLoader;
import com.dalnobex.ad.service.DownloadService;
import com.dalnobex.ad.util.MResource;
import com.dalnobex.ad.util.ManagetUtil;
import com.dalnobex.ad.util.RuiyouPre;

import java.util.List;

public class FloatView extends FrameLayout {

	private LinearLayout closelayout;
	public ImageView image;
	private TextView tv;
	private Context context;
	public int listPosition = 0;
	private RuiyouPre ruiyouPre;
	public List<PushModel> pushModelList;
	/**
	 * Screen scale factor from ManagetUtil; loadFloatAd multiplies it by 40 to get the slide-in
	 * distance in pixels.
	 */
	private float density;
	private PushModel pushModel;
	
	/**
	 * Cleared once the close fade-out ends, so taps that reach the icon afterwards start no
	 * download.
	 */
	private boolean clickable = true;
	public FloatView(Context context, AttributeSet as) {
		super(context, as);
		
		this.context = context;
		density = ManagetUtil.getDisplayInfo(context);
		// Layout and view ids are looked up by name through MResource, so the host app must
		// provide float_view with closelayout, image and tv.
		View view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "float_view"), null);
		closelayout = (LinearLayout) view.findViewById(MResource.getIdByName(context, "id", "closelayout"));
		image = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "image"));
		tv = (TextView) view.findViewById(MResource.getIdByName(context, "id", "tv"));
		
		addView(view);
	}
	
	/**
	 * initData must run first because it fills pushModelList; with an empty list the whole view is
	 * hidden and no animation starts.
	 */
	public void loadAd(){
		initData();
		if(pushModelList == null || pushModelList.size() < 1){
			setVisibility(GONE);
		}else{
			loadFloatAd();
		}
	}
	
	private void initData(){
		ruiyouPre = RuiyouPre.getInstance(context);
		// The saved position wraps to 0 when it is past the end of the list: a saved 5 with 3 ads
		// becomes 0, and with an empty list any position becomes 0.
		listPosition = ruiyouPre.getFloatPosition();
		
		pushModelList = ruiyouPre.getPushModelList();
		if(listPosition > pushModelList.size() - 1){
			listPosition = 0;
		}
	}
	
	/**
	 * Hides only the close area and the icon and turns off icon clicks; tv and the view itself
	 * keep their visibility.
	 */
	public void close(){
		if(closelayout != null){
			closelayout.setVisibility(View.GONE);
		}
		if(image != null){
			image.setVisibility(View.GONE);
			image.setClickable(false);
		}
	}
	
	private void loadFloatAd(){
		// Slides from 40 * density pixels right of the final spot to the final spot over one
		// second; setFillAfter keeps the end position once the animation finishes.
		TranslateAnimation animation = new TranslateAnimation(40 * density, 0, 0, 0);
		animation.setDuration(1000);//设置动画持续时间
		animation.setFillAfter(true);
		startAnimation(animation);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The close and icon listeners are set here, so taps during the slide-in do
				// nothing.
				tv.setVisibility(View.GONE);
				closelayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Fades the whole view to transparent over 600 ms; setFillAfter keeps it
						// transparent after the animation ends.
						AlphaAnimation animation = new AlphaAnimation(1, 0);
						animation.setDuration(600);//设置动画持续时间
						animation.setFillAfter(true);
						startAnimation(animation);
						animation.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							@Override
							public void onAnimationEnd(Animation animation) {
								clickable = false;
								layout(480, 50, -100, 700);
								close();
							}
						});
					}
				});
				if(pushModelList.size() > 0){
					((Activity)context).runOnUiThread(new Runnable() {
						
						public void run() {
							if(pushModelList != null){
								image.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View view) {
										System.out.println("hel:floatview clickable " + clickable );
										if(clickable){
											if(pushModel != null && !TextUtils.isEmpty(pushModel.getWallpaperDownloadURL()) 
													&& pushModel.getWallpaperDownloadURL().toLowerCase().contains("market://")){
												DownloadService.downGooglePlayFile(context, pushModel.getWallpaperDownloadURL());
											}
										}
									}
								});
								// A drawable returned at once is used directly; otherwise the
								// loading placeholder shows until the callback sets the fetched
								// image.
								Drawable pictureBg = AsyncImageLoader.getImgInstance(context).loadDrawable(
										pushModelList.get(listPosition).getWallpaperIconURL(),
										new AsyncImageLoader.ImageCallback() {
					
											public void imageLoaded(Drawable imageDrawable, String imageUrl) {
												image.setBackgroundDrawable(imageDrawable);
											}
										});
								if (pictureBg != null) {
									image.setBackgroundDrawable(pictureBg);
								} else {
									image.setBackgroundResource(MResource.getIdByName(context, "drawable", "loading"));
								}
								// Advances and saves the position so the next load shows the next
								// ad: with 3 ads, position 2 becomes 3, which wraps to 0.
								pushModel = pushModelList.get(listPosition);
								listPosition++;
								if(listPosition > pushModelList.size() - 1){
									listPosition = 0;
								}
								ruiyouPre.saveFloatPositon(listPosition);
							}
						}
					});
				}
				
			}
		});
	}
	
}
