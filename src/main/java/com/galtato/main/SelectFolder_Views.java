/*
 * Folder picker that lists the folders MainActivity stored in Folders_list, each with its name and
 * cover image, and opens SelectPic_Views for a tapped folder with select_type passed on. In type 2
 * it also shows a strip of the images held in Select_More_Info. Tapping a thumbnail removes it,
 * and the next button opens Studio_pin only when two or three images are chosen. onCreate clears
 * Select_More_Info and Select_activity_Manager and registers this activity, and the cancel button
 * ends every registered activity through finishAll. The strip is rebuilt on each resume.
 */
package com.galtato.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.galtato.ImageStudio.R;
import com.galtato.bean.ImageFloder;
import com.galtato.bean.Select_More_Info;
import com.galtato.studio.Studio_pin;

import java.util.ArrayList;
import java.util.List;

public class SelectFolder_Views extends Activity {

	private ListView listview;
	private List<ImageFloder> folders = new ArrayList<ImageFloder>();
	private FoldersAdapter adapter;
	private LinearLayout selected_layout;
	private int type;// 1为开始工作 2为拼图

	private View selected_img_frame;
	private DisplayImageOptions options;
	private ImageLoader imgloader;
	/**
	 * Size and margins shared by every thumbnail in the selected strip, set in initSelectMode.
	 */
	private LinearLayout.LayoutParams params;

	/**
	 * Last toast shown, kept so that a new one can cancel it.
	 */
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_folder);

		Select_activity_Manager.clean();// 先清除静态缓存
		Select_activity_Manager.setSelect_folder(this);

		Intent i = getIntent();
		if (i != null) {
			// A missing extra gives -1, which falls to the default case in initSelectMode and
			// leaves the layout unchanged.
			type = i.getIntExtra("select_type", -1);
		}

		Select_More_Info.clear();// 先清除选择的相片信息缓存

		// Order matters here. initSelectMode needs the views initViews found, and initData
		// notifies the adapter initViews created. refreshLayout in onResume, which runs after
		// onCreate, uses the imgloader and options that initData sets.
		initViews();
		initSelectMode();
		initData();
	}

	// 初始化当前的选择模式
	private void initSelectMode() {
		switch (type) {
		case 1:
			// The strip is hidden but keeps its space; the list is resized to fill its parent
			// below a 50 dp top margin.
			selected_img_frame.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams folder_param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			folder_param.topMargin = dp2px(50);
			listview.setLayoutParams(folder_param);
			break;
		case 2:
			selected_img_frame.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		// e.g. at density 1.5 each thumbnail is 120 x 120 px, with 3 dp margins of 4.5 rounded to
		// 5 px.
		params = new LinearLayout.LayoutParams(dp2px(80), dp2px(80));
		params.leftMargin = dp2px(3);
		params.topMargin = dp2px(3);
		params.rightMargin = dp2px(3);
		params.bottomMargin = dp2px(3);
	}

	private void initViews() {
		selected_img_frame = findViewById(R.id.selected_img_frame);
		listview = (ListView) findViewById(R.id.folders);
		adapter = new FoldersAdapter(this);
		listview.setAdapter(adapter);
		selected_layout = (LinearLayout) findViewById(R.id.selected_layout);

		findViewById(R.id.title_bar).findViewById(R.id.caceleditPic)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Select_activity_Manager.finishAll();
					}
				});
		// 拼图模式内容
		findViewById(R.id.folder_next).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Accepts two or three selected images; none, one or more than three shows
						// the error toast instead.
						if (Select_More_Info.getData().size() > 1
								&& Select_More_Info.getData().size() <= 3) {

							Intent i = new Intent();
							i.setClass(SelectFolder_Views.this,
									Studio_pin.class);
							startActivity(i);
							Select_activity_Manager.finishAll();
						} else {

							// Cancelling the previous toast keeps repeated taps from queueing
							// several messages.
							if (toast != null)
								toast.cancel();
							toast = Toast
									.makeText(
											SelectFolder_Views.this,
											getResources()
													.getString(
															R.string.toast_pic_num_err),
											Toast.LENGTH_SHORT);
							toast.show();
						}
					}
				});

	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshLayout();
	}

	private void refreshLayout() {
		// Rebuilds the whole strip, so after delItem each remaining thumbnail gets a listener
		// holding its new index.
		selected_layout.removeAllViews();
		for (int i = 0; i < Select_More_Info.getData().size(); i++) {
			View view = LayoutInflater.from(this).inflate(
					R.layout.selected_pic_item, null);
			ImageView img = (ImageView) view.findViewById(R.id.pic);
			imgloader.displayImage("file:///" + Select_More_Info.getData().get(i), img,
					options);
			final int idx = i;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Select_More_Info.delItem(idx);
					refreshLayout();
				}
			});
			selected_layout.addView(view, params);
		}
	}

	private void initData() {
		imgloader = ImageLoader.getInstance();
		// Only the first init in the process takes effect. If MainActivity already initialized the
		// loader, its quarter-screen limits stay and these tenth-screen ones (e.g. 108 x 192 on
		// 1080 x 1920) are ignored.
		if (!imgloader.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this).memoryCacheExtraOptions(
					getScreenWidth(this) / 10, getScreenHeight(this) / 10).build();
			imgloader.init(config);
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.waitingload)
				.showImageOnFail(R.drawable.empty_photo)
				.build();

		// Entries are copied into this activity's own list; a null from Folders_list leaves it
		// empty.
		List<ImageFloder> temp = Folders_list.getFolders();
		if (temp != null) {
			folders.addAll(temp);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Converts dp to pixels with the screen density and rounds, e.g. 50 dp at density 2.0 gives
	 * 100 px.
	 */
	private int dp2px(int dip) {
		Resources r = getResources();
		return Math.round(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics()));
	}

	private class FoldersAdapter extends BaseAdapter {

		private Context context;

		public FoldersAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.select_folder_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The listener is set on every bind because a recycled row would otherwise open the
			// folder of the position it showed before.
			holder.view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent(context, SelectPic_Views.class);
					i.putExtra("folder_path", folders.get(position).getDir());
					// Forwards this screen's mode unchanged.
					i.putExtra("select_type", type);
					startActivity(i);
				}
			});

			holder.tv.setText(folders.get(position).getName());

			imgloader.displayImage(
					"file:///" + folders.get(position).getFirstImagePath(),
					holder.img, options);

			return convertView;
		}

		/**
		 * Keeps the row's child views in its tag so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			public View view;
			public ImageView img;
			public TextView tv;

			ViewHolder(View view) {
				this.view = view;
				img = (ImageView) view.findViewById(R.id.folder_img);
				tv = (TextView) view.findViewById(R.id.folder_name);
			}
		}
	}

	/**
	 * 
	 * @Title: getScreenWidth
	 * @Description: 获取手机屏幕宽度
	 * @param context
	 * @return 手机屏幕宽度
	 */
	public int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * 
	 * @Title: getScreenHeight
	 * @Description: 获取手机屏幕高
	 * @param context
	 * @return 手机屏幕高
	 */
	public int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		return display.getHeight();
	}

}
