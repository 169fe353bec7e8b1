/*
 * Shows a list of promoted apps read from the stored push message, moves entries flagged as top
 * toward the front, and opens an app's store page when its entry is tapped. onCreate builds the
 * view, then instanceData loads and sorts the list and binds it through WallpaperItemAdapter. If
 * nothing is stored, the activity finishes. A tap first checks external storage before it opens
 * the store link.
 */
package com.dalnobex.ad.edndialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.dalnobex.ad.model.ApplicationMsg;
import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.service.DownloadService;
import com.dalnobex.ad.service.WallpaperItemAdapter;
import com.dalnobex.ad.util.MResource;
import com.dalnobex.ad.util.ManagetUtil;
import com.dalnobex.ad.util.RuiyouPre;

import java.util.ArrayList;
import java.util.List;

public class AdListActivity extends Activity implements AdapterView.OnItemClickListener {
	private ListView wallpaperlistview;
	private List<PushModel> wallpaperModelList;
	private WallpaperItemAdapter wallpaperItemAdapter;
	private RuiyouPre prefence;
	/**
	 * Holds the last tapped row. onItemClick sets it, and netutralListener reads it instead of a
	 * position of its own.
	 */
	private int position;
private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout",
				"market_activity"));
		prefence = RuiyouPre.getInstance(this);
		MobclickAgent.updateOnlineConfig(this);
		initView();
		instanceData();
		if(MobclickAgent.getConfigParams(this, "admob_id").equals("")){

			
		}

		
		
	}

	private void initView() {
		wallpaperlistview = (ListView) findViewById(MResource.getIdByName(this,
				"id", "wallpaperlistview"));
		wallpaperlistview.setOnItemClickListener(this);

	}

	private void instanceData() {
		wallpaperModelList = new ArrayList<PushModel>();
		ApplicationMsg amsg = prefence.getPushMessage();
		if (amsg != null) {
			wallpaperModelList = amsg.getWallpaperModelList();
		}
		// finish() only schedules the close, so instanceView still runs and binds whatever list is
		// present, possibly an empty one.
		if (wallpaperModelList == null || wallpaperModelList.size() == 0) {
			finish();
		} else
			wallpaperModelList = sort(wallpaperModelList);

		instanceView();
	}

	/**
	 * Reorders the given list in place and returns the same list. Each pass swaps every top item
	 * one step forward. For example, [A, B, C(top)] becomes [A, C, B] after the first pass and [C,
	 * A, B] after the second.
	 */
	public List<PushModel> sort(List<PushModel> arr) {
		// bubbles items marked as top toward the front of the list
		for (int i = 0; i < arr.size() - 1; i++) {
			for (int j = 1; j < arr.size() - i; j++) {
				if (arr.get(j).isTop()) {
					PushModel a = arr.get(j - 1);
					arr.set(j - 1, arr.get(j));
					arr.set(j, a);
				}
			}
		}
		return arr;
	}

	private void instanceView() {
		wallpaperItemAdapter = new WallpaperItemAdapter(this,
				wallpaperModelList, wallpaperlistview);
		wallpaperlistview.setAdapter(wallpaperItemAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(!ManagetUtil.SDExist()){
			Toast.makeText(this,getResources().getString(MResource.getIdByName(this,
					"string", "wallpaperMarket_sdNoExsist")), 1500).show();
		}else{
			this.position = position;
			PushModel wallpaperModel = (PushModel) parent.getItemAtPosition(position);
			if(wallpaperModel!=null)
				downloadAPK(wallpaperModel);
		}
	}
	
	

	private void downloadAPK(PushModel wallpaperModel) {
		try { 
					// Opens the store page for the model's package. Any exception here is caught
					// and reported with a toast instead of ending the activity.
					DownloadService.downGooglePlayFile(this,"market://details?id=" +
				 			wallpaperModel.getWallpaperPackageName());

		} catch (Exception e) {
			Toast.makeText(this, "Download fails, please check back later!",
					1500).show();
			e.printStackTrace();
		}

	}

	/**
	 * Returns true when the package manager resolves the name, and GET_UNINSTALLED_PACKAGES also
	 * matches packages that were removed but kept their data. A null or empty name returns false
	 * without a lookup.
	 */
	public boolean checkAPP(String packageName) {

		boolean ret = false;
		if (packageName == null || "".equals(packageName))
			return ret;

		try {
			getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			ret = true;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return ret;
	}

	class cancelListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the list and adapter references once the activity is destroyed.
		wallpaperModelList =null;
		wallpaperItemAdapter = null;

	}

	class netutralListener implements DialogInterface.OnClickListener {
		PushModel pushModel;

		public netutralListener(PushModel pushModel) {
			this.pushModel = pushModel;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Passes the activity's last clicked position, not a position captured together with
			// the model.
			DownloadService.downNewFile(position,pushModel);
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
