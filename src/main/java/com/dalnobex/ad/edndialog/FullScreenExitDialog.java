/*
 * Shows a full-screen exit popup with six ad slots: five icon slots with names and one banner slot
 * in the middle. The saved ad list is split into top-flagged ads, which fill the icon slots first,
 * the other ads, which rotate through the remaining icon slots, and ads with a banner picture,
 * which rotate through the banner slot. loadAd must be called before showFullExitAd, because it
 * loads the lists and the preferences object; each fill saves both rotation positions, so the next
 * showing continues where this one stopped. Taps on a slot open its store link or start a
 * download, and the yes, more and cancel buttons report to an optional listener before closing the
 * popup.
 */
package com.dalnobex.ad.edndialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.service.AsyncImageLoader;
import com.dalnobex.ad.service.DownloadService;
import com.dalnobex.ad.util.MResource;
import com.dalnobex.ad.util.ManagetUtil;
import com.dalnobex.ad.util.RuiyouPre;

import java.util.ArrayList;
import java.util.List;

public class FullScreenExitDialog extends PopupWindow implements View.OnClickListener{

	private View view;
	private View parent;
	private Context context;
	public List<PushModel> pushModelList;
	private ImageView top_l_img;
	private TextView top_l_tv;

	private ImageView top_r_img;
	private TextView top_r_tv;

	private ImageView middle_img;
	private ImageView bottom_l_img;
	private TextView bottom_l_tv;


	private ImageView bottom_m_img;
	private TextView bottom_m_tv;


	private ImageView bottom_r_img;
	private TextView bottom_r_tv;

	private List<PushModel> topList ;
	private  List<PushModel> normalList;
	private List<PushModel> bannerList;
	
	/**
	 * Ads currently bound to the slots: 0 and 1 are the top row, 2 is the banner, and 3 to 5 are
	 * the bottom row; startGooglePlay uses the same indexes.
	 */
	private PushModel[] pushModel = new PushModel[6];
	/**
	 * Next index into normalList; kept between 0 and normalList.size() - 1 and saved after each
	 * fill.
	 */
	public int listPosition = 0;
	/**
	 * Next index into bannerList, rotated and saved the same way as listPosition.
	 */
	public int bannerPosition = 0;
	private RuiyouPre ruiyouPre;

	
	public FullScreenExitDialog(Context context, View parent){
		super(context);
		this.context = context;
		this.parent = parent;
		view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "exitdialog"), null);
		view.findViewById(MResource.getIdByName(context, "id", "yes")).setOnClickListener(this);
		view.findViewById(MResource.getIdByName(context, "id", "more")).setOnClickListener(this);
		view.findViewById(MResource.getIdByName(context, "id", "cancel")).setOnClickListener(this);
		
		top_l_img = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "top_l_img"));
		top_l_img.setOnClickListener(this);
		top_l_tv = (TextView) view.findViewById(MResource.getIdByName(context, "id", "top_l_tv"));
		
		top_r_img = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "top_r_img"));
		top_r_img.setOnClickListener(this);
		top_r_tv = (TextView) view.findViewById(MResource.getIdByName(context, "id", "top_r_tv"));
		
		middle_img = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "middle_img"));
		middle_img.setOnClickListener(this);
		
		bottom_l_img = (ImageView)view.findViewById(MResource.getIdByName(context, "id", "bottom_l_img"));
		bottom_l_img.setOnClickListener(this);
		bottom_l_tv = (TextView) view.findViewById(MResource.getIdByName(context, "id", "bottom_l_tv"));
		
		bottom_m_img = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "bottom_m_img"));
		bottom_m_img.setOnClickListener(this);
		bottom_m_tv = (TextView) view.findViewById(MResource.getIdByName(context, "id", "bottom_m_tv"));
		
		bottom_r_img = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "bottom_r_img"));
		bottom_r_img.setOnClickListener(this);
		bottom_r_tv = (TextView) view.findViewById(MResource.getIdByName(context, "id", "bottom_r_tv"));

		setContentView(view);
	}
	
	public void loadAd(){
		initData();
		
		// Slots are filled only when there is at least one ad; otherwise the views keep their
		// layout defaults.
		if(pushModelList.size() > 0){
			instanceView();
		}
	}
	
	private void initData(){
		ruiyouPre = RuiyouPre.getInstance(context);
		pushModelList = new ArrayList<PushModel>();
		normalList = new ArrayList<PushModel>();
		bannerList = new ArrayList<PushModel>();
		pushModelList = ruiyouPre.getPushModelList();
		
		
		if(pushModelList != null && pushModelList.size() > 0 ){
			
			// getNormalList also rebuilds topList and bannerList, so it must run before the
			// bannerPosition check below, which reads bannerList.
			normalList = getNormalList(pushModelList);
			listPosition = ruiyouPre.getExitFullPosition();
			// Out-of-range saved positions reset to 0; with an empty normalList, size() - 1 is -1,
			// so any saved value resets.
			if(listPosition > normalList.size() - 1){
				listPosition = 0;
			}
			
			
			bannerPosition = ruiyouPre.getBannerPosition();
			if(bannerPosition > bannerList.size()-1){
				bannerPosition = 0;
			}
		}
		
	}

	private void instanceView(){
		pushModel[0] = getPushModel(1);
		if(pushModel[0] != null){
			Log.v("","GBLurl"+pushModel[0].getWallpaperIconURL());
			setImg(top_l_img, pushModel[0].getWallpaperIconURL());
			top_l_tv.setText(pushModel[0].getWallpaperName());
		}
		
		pushModel[1] = getPushModel(2);
		if(pushModel[1] != null){
			setImg(top_r_img, pushModel[1].getWallpaperIconURL());
			top_r_tv.setText(pushModel[1].getWallpaperName());
		}
		
		pushModel[2] = getBannerPushModel();
		if(pushModel[2] != null){
			// Without a banner picture the middle image is hidden, and setImg then leaves it
			// unchanged.
			if(pushModel[2].getWallpaperBannerPic() == null){
				middle_img.setVisibility(View.GONE);
			}
			setImg(middle_img, pushModel[2].getWallpaperBannerPic());
		}
		
		pushModel[3] = getPushModel(3);
		if(pushModel[3] != null){
			setImg(bottom_l_img, pushModel[3].getWallpaperIconURL());
			bottom_l_tv.setText(pushModel[3].getWallpaperName());
		}
		
		pushModel[4] = getPushModel(4);
		if(pushModel[4] != null){
			setImg(bottom_m_img, pushModel[4].getWallpaperIconURL());
			bottom_m_tv.setText(pushModel[4].getWallpaperName());
		}
		
		pushModel[5] = getPushModel(5);
		if(pushModel[5] != null){
			setImg(bottom_r_img, pushModel[5].getWallpaperIconURL());
			bottom_r_tv.setText(pushModel[5].getWallpaperName());
		}
		
		// Both positions are saved after all six slots are filled, so the next fill starts with
		// the ad after the last one shown.
		ruiyouPre.saveExitFullPosition(listPosition);
		ruiyouPre.saveBannerPositon(bannerPosition);
	}
	
	/**
	 * Returns a copy of arr without its top-flagged ads and, as a side effect, replaces topList
	 * with those ads and bannerList with every ad that has a non-empty banner picture; an ad can
	 * be in both.
	 */
	private List<PushModel> getNormalList(List<PushModel> arr){
		List<PushModel> ll = new ArrayList<PushModel>();
		ll.addAll(arr);
		
		topList = new ArrayList<PushModel>();
		bannerList = new ArrayList<PushModel>();
		
		for (int i = 0; i < ll.size(); i++) {
			if(ll.get(i).isTop()){
				topList.add(ll.get(i));
			}
			
			if(!TextUtils.isEmpty( ll.get(i).getWallpaperBannerPic()) ){
				bannerList.add(ll.get(i));
			}
		}
		
		
		ll.removeAll(topList);
		return ll;
	}
	
	/**
	 * Slot n takes the n-th top ad when there is one; otherwise it takes normalList[listPosition]
	 * and advances the position with wrap. With 2 top ads, 4 normal ads and listPosition 3, slots
	 * 1 and 2 get the top ads, slot 3 gets normal[3] (position wraps to 0), slot 4 gets normal[0]
	 * and slot 5 gets normal[1], leaving position 2 to be saved.
	 */
	private PushModel getPushModel(int position){
		PushModel pushModel = new PushModel();
		if(topList.size() > position - 1){
			pushModel = topList.get(position-1);
		}else if(normalList != null && listPosition < normalList.size()){
			pushModel = normalList.get(listPosition);
			listPosition++;
			if(listPosition > normalList.size() - 1){
				listPosition = 0;
			}
		}
		// When neither list supplies an ad this is a fresh empty PushModel, not null.
		return pushModel;
	}
	
	/**
	 * Same rotation as getPushModel but over bannerList only; with an empty bannerList it returns
	 * an empty PushModel and leaves bannerPosition alone.
	 */
	private PushModel getBannerPushModel(){
		PushModel pushModel = new PushModel();
		if(bannerPosition < bannerList.size()){
			pushModel = bannerList.get(bannerPosition);
			bannerPosition++;
			if(bannerPosition > bannerList.size()-1){
				bannerPosition = 0;
			}
		}
		return pushModel;
	}
	
	/**
	 * Returns true if the popup is already showing or has just been shown, and false when there
	 * are no ads.
	 */
	public boolean showFullExitAd(){
		if(isShowing()){
			return true;
		}

		if(pushModelList == null || pushModelList.size() == 0){
			System.out.println("hel:pushModelList is empty.");
			return false;
		}
		
		// Only listPosition is re-read from preferences here; bannerPosition keeps its value from
		// the last fill, which is also the value that was saved.
		listPosition = ruiyouPre.getExitFullPosition();
		if(listPosition > normalList.size() - 1){
			listPosition = 0;
		}
		
		if(pushModelList.size() > 0){
			instanceView();
		}
		
		// The popup covers the full display and is placed at the top-left corner of the window
		// that holds parent.
		setHeight(ManagetUtil.getDisplayHeight(context));
		setWidth(ManagetUtil.getDisplayWidth(context));
		showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
		return true;
	}

	private void setImg(final View view, String url){
		// An empty URL leaves the view's current background unchanged.
		if(!TextUtils.isEmpty(url)){
			Drawable pictureBg = AsyncImageLoader.getImgInstance(context).loadDrawable(
					url,
					new AsyncImageLoader.ImageCallback() {

						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if(imageDrawable != null && view != null){
								view.setBackgroundDrawable(imageDrawable);
							}
						}
					});
			if (pictureBg != null) {
				view.setBackgroundDrawable(pictureBg);
			}else{
				view.setBackgroundResource(MResource.getIdByName(context, "drawable", "loading"));
			}
		}
			
	}
	
	private void startGooglePlay(int index){
		if(!TextUtils.isEmpty(pushModel[index].getWallpaperDownloadURL()) && 
				pushModel[index].getWallpaperDownloadURL().toLowerCase().contains("market://")){
			DownloadService.downGooglePlayFile(context, pushModel[index].getWallpaperDownloadURL());
		}else if(!TextUtils.isEmpty(pushModel[index].getWallpaperServerDownloadURL())){
			DownloadService.downNewFile(index, pushModel[index]);
		}
	}
	
	private FullScreenExitOnClickListen fullScreenExitOnClickListen;
   public void setFullScreenExitOnClickListen(FullScreenExitOnClickListen fullScreenExitOnClickListen){
	   this.fullScreenExitOnClickListen = fullScreenExitOnClickListen;
   }
   
   
	@Override
	public void onClick(View v) {
		if(v.getId() == MResource.getIdByName(context, "id", "top_l_img")){
			startGooglePlay(0);
		}else if(v.getId() == MResource.getIdByName(context, "id", "top_r_img")){
			startGooglePlay(1);
		}else if(v.getId() == MResource.getIdByName(context, "id", "middle_img")){
			// The banner slot reacts only when at least one ad has a banner picture.
			if(bannerList != null && bannerList.size() > 0)
				startGooglePlay(2);
		}else if(v.getId() == MResource.getIdByName(context, "id", "bottom_l_img")){
			startGooglePlay(3);
		}else if(v.getId() == MResource.getIdByName(context, "id", "bottom_m_img")){
			startGooglePlay(4);
		}else if(v.getId() == MResource.getIdByName(context, "id", "bottom_r_img")){
			startGooglePlay(5);
		}else if(v.getId() == MResource.getIdByName(context, "id", "yes")){
			if(fullScreenExitOnClickListen != null){
				fullScreenExitOnClickListen.exitFull();
			}
			dismiss();
		}else if(v.getId() == MResource.getIdByName(context, "id", "more")){
			context.startActivity(new Intent(context, AdListActivity.class));
			dismiss();
		}else if(v.getId() == MResource.getIdByName(context, "id", "cancel")){
			if(fullScreenExitOnClickListen != null){
				fullScreenExitOnClickListen.dismissFull();
			}
			dismiss();
		}
	}
	
	/**
	 * exitFull is called for the yes button and dismissFull for cancel; both are followed by
	 * dismiss().
	 */
	public interface FullScreenExitOnClickListen{
		public void dismissFull();
		public void exitFull();
	}
}
