/*
 * Shows the image files of one folder as a grid and lets the user either pick one picture to open
 * in the editor or pick two to three pictures for the next screen, depending on the "select_type"
 * extra. onCreate reads the extras, registers this activity with Select_activity_Manager and sets
 * up the shared ImageLoader once. Then initView builds the adapter and buttons, and initData fills
 * the path list and refreshes the grid. The adapter inflates a fresh cell for each call and loads
 * each thumbnail asynchronously; multi-pick state is kept in Select_More_Info, not in this
 * activity. Opening a picture or confirming a selection starts the next activity and finishes
 * every registered selection screen.
 */
package com.galtato.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galtato.ImageStudio.R;
import com.galtato.bean.Select_More_Info;
import com.galtato.studio.Studio;
import com.galtato.studio.Studio_pin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 主界面，选择照片浏览界面。可选择浏览单张照片或多张照片
 */
public class SelectPic_Views extends Activity {
	// 界面控件
	private GridView gridview;

	// 图片数据列表
	private List<String> data = new ArrayList<String>();

	// gridview的适配器
	private gridviewAdapter adapter;

	// 加载和显示单张图片
	private ImageLoader imgloader;
	/**
	 * Built in onCreate and used by every thumbnail request in getView.
	 */
	private DisplayImageOptions options;

	// 在当前界面弹出的警告Toast
	private Toast toast;

	// intent传递的目录数据值
	private String path;

	// intent传递的类型;1为单张图片选择，2为多张图片选择
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic);

		// Registering lets finishAll close this screen once a picture has been handed on; a later
		// call replaces this reference.
		Select_activity_Manager.setSelect_pic(this);
		// 获取跳转传递的资源目录数据path,和类型数据type
		Intent i = getIntent();
		if (i != null) {
			// Defaults to -1 when the extra is absent, which matches neither case in initView, so
			// no confirm button is wired up.
			type = i.getIntExtra("select_type", -1);
		}

		if (i != null) {
			// Stays null when the extra is absent, and initData then leaves the grid empty.
			path = i.getStringExtra("folder_path");
		}

		// 初始化图片加载器
		imgloader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so only the first screen to get here configures
		// it; later screens reuse that configuration. For example, a 1080x1920 screen gives a
		// memory-cache size of 108x192.
		if (!imgloader.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this)
					.memoryCacheExtraOptions(getScreenWidth(this) / 10,
							getScreenHeight(this) / 10).build();// 内存缓存图片尺寸为屏幕宽高的0.1倍
			imgloader.init(config);
		}

		// Cells show the waiting drawable while decoding and the empty-photo drawable if decoding
		// fails.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.waitingload)
				.showImageOnFail(R.drawable.empty_photo).build();

		// 界面布局初始化 和 数据初始化
		initView();
		// Must follow initView, because initData calls notifyDataSetChanged on the adapter that
		// initView creates.
		initData();

	}

	/**
	 * 主要完成界面的初始化布局
	 */
	private void initView() {
		gridview = (GridView) findViewById(R.id.gridview);
		adapter = new gridviewAdapter(this);
		gridview.setAdapter(adapter);

		// 根据界面显示类型来确定是否显示确定按钮
		switch (type) {
		// Single mode needs no confirm button, because tapping a cell opens the editor directly.
		case 1:
			break;
		case 2:
			View next = findViewById(R.id.title_bar).findViewById(R.id.next);
			next.setVisibility(View.VISIBLE);
			// 确定时跳转到下一界面
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only 2 or 3 selected pictures are accepted. For example, with 1 selected the
					// toast appears; with 3 selected, Studio_pin starts.
					if (Select_More_Info.getData().size() > 1
							&& Select_More_Info.getData().size() <= 3) {
						Intent i = new Intent();
						i.setClass(SelectPic_Views.this, Studio_pin.class);
						startActivity(i);
						// Called after startActivity, so both the folder screen and this screen
						// close behind the new one.
						Select_activity_Manager.finishAll();
					} else {
						// Cancelling the previous toast keeps repeated taps from queueing
						// messages.
						if (toast != null)
							toast.cancel();
						toast = Toast.makeText(
								SelectPic_Views.this,
								getResources().getString(
										R.string.toast_pic_num_err),
								Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			});

			break;
		}
		// 点击取消返回上一界面
		View caceleditPic = findViewById(R.id.title_bar).findViewById(
				R.id.caceleditPic);
		// Cancel finishes only this screen, so the folder screen underneath is shown again.
		caceleditPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 主要完成界面数据初始化。有多少图片，加载多少条列表数据
	 */
	private void initData() {
		if (path != null) {
			File file = new File(path);
			String[] filename = file.list();
			// 文件夹已删除、读不了或不是文件夹：列表为空
			if (filename == null)
				filename = new String[0];
			for (int i = 0; i < filename.length; i++) {
				// The suffix check is case-sensitive, so "a.JPG" is skipped. Matches are stored as
				// folder path + "/" + name.
				if (filename[i].endsWith(".jpeg")
						|| filename[i].endsWith(".jpg")
						|| filename[i].endsWith(".png"))
					data.add(path + "/" + filename[i]);
			}
			// Without this call the grid would keep the empty count it read when the adapter was
			// set.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 自定义gridview的数据适配器
	 * 
	 */
	private class gridviewAdapter extends BaseAdapter {
		private Context context;

		public gridviewAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			// The grid's size follows the path list directly.
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			// Callers read paths from data by position, not through this method.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is always replaced by a newly inflated layout, so each click listener
			// captures the current position and never a recycled one.
			switch (type) {
			case 1:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.select_single_pic_item, null);
				convertView.setOnClickListener(new android.view.View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle img_path = new Bundle();
								// Passes the absolute file path under the key that Studio reads in
								// onCreate.
								img_path.putString("img_path",data.get(position));
								
								Intent i = new Intent();
								i.setClass(context, Studio.class);
								i.putExtras(img_path);
								startActivity(i);
								Select_activity_Manager.finishAll();
							}
						});
				break;
			case 2:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.select_more_pic_item, null);
				final  TextView tv = (TextView) convertView.findViewById(R.id.select_status);
				// The cell starts unchecked and is marked checked only if its path is in the
				// shared selection, so the marks stay correct as cells are rebuilt while
				// scrolling.
				tv.setBackgroundResource(R.drawable.pic_select_unchecked);
				
				// 判断并显示选中状态
				if (Select_More_Info.getData().contains(data.get(position))) {
					tv.setBackgroundResource(R.drawable.pic_select_checked);
				}

				
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// After AddOrDelItem, the badge is chosen by calling contains on this list
						// again, not by assuming which way the toggle went.
						List<String> selectdata = Select_More_Info.getData();
						// 当已选择的图片不够3张，可以添加新图片
						if (selectdata.size() < 3) {
							Select_More_Info.AddOrDelItem(data.get(position));
							if (selectdata.contains(data.get(position)))
								tv.setBackgroundResource(R.drawable.pic_select_checked);
							else
								tv.setBackgroundResource(R.drawable.pic_select_unchecked);
						} else {
							// 当选择的图片是撤销之前选择的图片，可以进行撤销
							if (selectdata.contains(data.get(position))) {
								Select_More_Info.AddOrDelItem(data
										.get(position));
								tv.setBackgroundResource(R.drawable.pic_select_unchecked);
							} else 
							{
								if (toast != null)
									toast.cancel();
								toast = Toast
										.makeText(
												context,
												getResources()
														.getString(
																R.string.toast_pic_num_enough),
												Toast.LENGTH_SHORT);
								toast.show();
							}
						}
					}
				});
			}

			// The failure callback runs later and needs a final reference to this cell.
			final View final_convertView = convertView;
			final ImageView img = (ImageView) convertView.findViewById(R.id.pic);
			// The loader is given a file URI built from the absolute path.
			String imgpath = "file:///" + data.get(position);
			imgloader.displayImage(imgpath, img, options,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,View view, FailReason failReason) {
							// A cell whose image fails to decode gets its click listener replaced,
							// so tapping it only shows the damaged-picture toast instead of
							// selecting or opening it.
							final_convertView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (toast != null)
										toast.cancel();
									toast = Toast.makeText(context,
											getResources().getString(R.string.toast_pic_damage), Toast.LENGTH_SHORT);
									toast.show();
								}
							});
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}
					});
			// The tag holds the cell's file path.
			convertView.setTag(data.get(position));

			return convertView;
		}
	}

	/**
	 * 得到屏幕宽
	 * 
	 * @return
	 */
	public int getScreenWidth(Context context) {
		// Called in onCreate before the loader is configured, to size its memory cache.
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getWidth();
	}

	/**
	 * 获得屏幕高
	 * 
	 * @param context
	 * @return
	 */
	public int getScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getHeight();
	}

}
