/*
 * Home screen: on each resume it initializes the shared image loader if needed, then scans the
 * media store on a worker thread for JPEG and PNG images and groups them by parent folder. The
 * worker posts the folder list to mHandler on the main thread, which stores it and fills a pager
 * with the images of the largest folder whose path contains DCIM. Tapping a page opens Studio on
 * that file. The buttons hand the cached folder list to SelectFolder_Views, start the camera, or
 * open DownloadPage, and camera results come back through onActivityResult.
 */
package com.galtato.main;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.example.games.basegameutils.AdManager;
import com.google.example.games.basegameutils.CallBackIntertitial;
import com.google.example.games.basegameutils.CallBackOffersWall;
import com.google.example.games.basegameutils.CallBackVedio;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.galtato.ImageStudio.R;
import com.galtato.bean.ImageFloder;
import com.galtato.studio.Studio;
import com.dalnobex.ad.edndialog.BannerView;
import com.dalnobex.ad.edndialog.EndialogNoDrawerActivity;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MainActivity extends EndialogNoDrawerActivity implements
		OnClickListener, CallBackIntertitial, CallBackOffersWall,
		CallBackVedio {

	/**
	 * File names, not paths, listed from mImgDir when the pager data is built.
	 */
	private List<String> mImgs;
	/**
	 * Folder shown in the pager. The scan thread writes it and initImageData reads it after the
	 * handler message; it stays null when no DCIM folder with images was found.
	 */
	private File mImgDir;
	/**
	 * Image count of mImgDir, compared against each scanned folder so that the largest one is
	 * kept.
	 */
	private int mPicsSize;
	private ImageLoader imgloader;
	private DisplayImageOptions options;
	/**
	 * Folder list from the latest finished scan; onClick hands it to Folders_list for
	 * SelectFolder_Views.
	 */
	private List<ImageFloder> mImageFloders;

	/**
	 * Running count of images in all listed folders, added to by every scan.
	 */
	private int totalCount;

	/**
	 * Output file given to the camera. onClick sets it before the capture starts and
	 * onActivityResult reads it, so it must survive the activity being recreated in between.
	 */
	private String camera_path;

	private DrawerLayout drawerlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 系统在相机拍照时回收了本界面：取回拍照文件的路径
		if (savedInstanceState != null) {
			camera_path = savedInstanceState.getString("camera_path");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate under the same "camera_path" key.
		outState.putString("camera_path", camera_path);
	}

	/**
	 * Must run after setContentView, because findViewById only finds views of the inflated layout.
	 */
	private void initViews() {
		drawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		findViewById(R.id.enter_studio).setOnClickListener(this);
		findViewById(R.id.camera_getPic).setOnClickListener(this);
		findViewById(R.id.pin).setOnClickListener(this);
		findViewById(R.id.download).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		imgloader = ImageLoader.getInstance();
		// Only the first init of the process-wide loader takes effect, so whichever of this
		// activity or SelectFolder_Views runs first decides the cache limits. Here images kept in
		// memory are capped at a quarter of the screen each way, e.g. 270 x 480 on a 1080 x 1920
		// screen.
		if (!imgloader.isInited()) {
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					this).memoryCacheExtraOptions(
					getScreenWidth(this) / 4, getScreenHeight(this) / 4).build();
			imgloader.init(config);
		}
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.waitingload)
				.showImageOnFail(R.drawable.empty_photo)
				.build();
		// Each scan fills its own set and list and hands the list over through mHandler, so a
		// scan still running from an earlier resume does not touch this one.
		if (mImageFloders != null) {
			mImageFloders.clear();
		} else {
			mImageFloders = new ArrayList<ImageFloder>();
		}
		// 每次扫描重新找最大的 DCIM 文件夹：上次找到的可能已被删除
		mPicsSize = 0;
		mImgDir = null;

		searchImage();
	}

	/**
	 * 
	 * @Title: searchImage
	 * @Description: 扫描拿到所有的图片文件夹
	 */
	private void searchImage() {

		// Runs the media store query off the main thread; results reach the UI only through
		// mHandler.
		new Thread(new Runnable() {
			private String firstImage = null;
			// Parent folders already seen, so each folder is added once no matter how many of its
			// images the cursor returns.
			private HashSet<String> dirPaths = new HashSet<String>();
			private List<ImageFloder> floders = new ArrayList<ImageFloder>();

			@Override
			public void run() {

				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = MainActivity.this
						.getContentResolver();

				// Matches three MIME types and sorts by modification time, ascending by default.
				// The first row seen for a folder is stored as its cover image, so that is its
				// oldest listed image.
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/jpg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);

				while (mCursor.moveToNext()) {
					// DATA holds the absolute file path of the image.
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					if (firstImage == null) {
						firstImage = path;
					}

					File parentFile = new File(path).getParentFile();
					// A path with no parent has no folder to group under.
					if (parentFile == null) {
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();
					ImageFloder mImageFloder = null;

					if (dirPaths.contains(dirPath)) {
						continue;
					} else {
						dirPaths.add(dirPath);

						mImageFloder = new ImageFloder();
						mImageFloder.setDir(dirPath);
						mImageFloder.setFirstImagePath(path);
					}

					// The count comes from listing the folder on disk by extension, not from
					// cursor rows, so it includes matching files the media store has not indexed.
					// The suffix test is case-sensitive, so a name ending in .JPG is not counted.
					String[] picNames = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							return ((filename.endsWith(".jpg"))
									|| (filename.endsWith(".png")) || (filename
									.endsWith(".jpeg")));
						}
					});
					// 媒体库里还有记录，文件夹却已删除或读不了
					if (picNames == null) {
						continue;
					}
					int picSize = picNames.length;
					totalCount += picSize;

					mImageFloder.setCount(picSize);
					floders.add(mImageFloder);

					// The pager shows the DCIM folder with the most images. The strict > means the
					// first folder wins a tie. onResume sets mPicsSize back to 0, so each scan picks
					// the biggest folder anew.
					if (picSize > mPicsSize
							&& parentFile.toString().contains("DCIM")) {
						mPicsSize = picSize;
						mImgDir = parentFile;
					}
				}
				mCursor.close();

				// what 0 is the only case the handler acts on; obj carries this thread's own list.
				mHandler.obtainMessage(0, floders).sendToTarget();

			}
		}).start();

	}

	/**
	 * Built with the no-argument constructor while the activity is constructed on the main thread,
	 * so it is bound to the main looper and handleMessage may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Takes over the scan's list by reference, so mImageFloders is that list from here
				// on.
				mImageFloders = (List<ImageFloder>) msg.obj;
				initImageData();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Builds the pager from mImgDir as the scan left it; with no DCIM folder the adapter gets a
	 * null directory and shows zero pages.
	 */
	private void initImageData() {

		ViewPagerAdapter adapter = null;
		if (mImgDir != null) {
			mImgs = Arrays.asList(mImgDir.list());
			adapter = new ViewPagerAdapter(MainActivity.this, mImgs,
					R.layout.firstpage_imageview,
					mImgDir.getAbsolutePath());
		} else {
			mImgs = new ArrayList<String>();
			adapter = new ViewPagerAdapter(MainActivity.this, mImgs,
					R.layout.firstpage_imageview, null);
		}

		ViewPager viewpager = (ViewPager) findViewById(R.id.image_grallery);
		viewpager.setAdapter(adapter);

	}

	/**
	 * Pages through image files of one directory. Each page is an inflated layout whose ImageView
	 * the shared loader fills and whose click opens Studio.
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		private Context context;
		private List<String> mImageName = new ArrayList<String>();
		private String mDirPath;

		public ViewPagerAdapter(Context context, List<String> mDatas,
				int itemLayoutId, String dirPath) {
			this.mDirPath = dirPath;
			this.context = context;
			// The page list is built here by listing dirPath and keeping names ending in .jpg,
			// .png or .jpeg. With a null dirPath it stays empty and getCount returns 0.
			if (mDirPath != null) {
				File file = new File(mDirPath);
				String[] list = file.list();
				for (int i = 0; i < list.length; i++) {
					if (list[i].endsWith(".jpg") || list[i].endsWith(".png")
							|| list[i].endsWith(".jpeg")) {
						mImageName.add(list[i]);
					}
				}
			}
		}

		@Override
		public int getCount() {
			return mImageName.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity test is
			// enough.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.firstpage_imageview, null);
			ImageView img = (ImageView) view.findViewById(R.id.img);
			// e.g. directory ".../DCIM/Camera" and name "a.jpg" give ".../DCIM/Camera/a.jpg". That
			// path goes to the loader as a file URI and to Studio as the "img_path" extra.
			final String path = mDirPath + "/" + mImageName.get(position);
			imgloader.displayImage("file:///" + path, img, options);
			view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							Bundle img_path = new Bundle();
							img_path.putString("img_path", path);
							Intent i = new Intent();
							i.setClass(context, Studio.class);
							i.putExtras(img_path);
							startActivity(i);
						}
					});
			container.addView(view);
			return view;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the camera branch of onClick uses.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {// 从相机拿到相片则直接进入工作室
				Intent i = new Intent();
				Bundle path = new Bundle();
				// camera_path is the file given to the camera as EXTRA_OUTPUT; onCreate restores
				// it if the activity was recreated while the camera ran.
				path.putString("img_path", camera_path);
				i.putExtras(path);
				i.setClass(this, Studio.class);
				startActivity(i);
			}
			break;

		default:
			break;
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

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		// This branch and R.id.pin open the same folder picker and differ only in select_type, 1
		// here and 2 for pin. SelectFolder_Views reads the list back with Folders_list.getFolders.
		case R.id.enter_studio:
			Folders_list.setFolders(mImageFloders);// 缓存住相片结构体数据
			i.putExtra("select_type", 1);// 进入工作室时的选择类型
			i.setClass(this, SelectFolder_Views.class);
			startActivity(i);
			break;
		case R.id.camera_getPic:
			// Captures go to ImageStudio/Camera under external storage, created if absent. Each
			// file is named by the current time in milliseconds with a .png suffix, so every
			// capture gets a new file.
			camera_path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/ImageStudio/Camera";
			File file = new File(camera_path);
			if (!file.exists()) {
				file.mkdirs();
			}
			camera_path += "/" + System.currentTimeMillis() + ".png";
			file = new File(camera_path);
			Uri imageUri = Uri.fromFile(file);
			i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the full image to that file instead of returning
			// it in the result intent.
			i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(i, 1);
			break;
		case R.id.pin:
			Folders_list.setFolders(mImageFloders);// 缓存住相片结构体数据
			i.putExtra("select_type", 2);// 开始者为拼图
			i.setClass(this, SelectFolder_Views.class);
			startActivity(i);
			break;
		case R.id.download:
			i.setClass(this, DownloadPage.class);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	@Override
	public void exitFull() {
		finish();
	}

	@Override
	public void setView() {
		setContentView(R.layout.activity_main);
		initViews();
	}

	/**
	 * The ad and reward callbacks from here on have empty bodies, so those events change nothing
	 * on this screen.
	 */
	@Override
	public void dismissFull() {
	}
	@Override
	public void refreshGameGold(int gold) {
	}

	@Override
	public void getPoints(String message, int points) {
	}

	@Override
	public void onIntertitialClosed() {
	}

	@Override
	public void onIntertitialOpened() {
	}

	@Override
	public void onVideoRewards() {
	}

	@Override
	public void removeSubGold(int gold) {
	}

	@Override
	public void splashAdCloses() {
	}

	@Override
	public void splashAdOpens() {
	}

	@Override
	public void galtatoSDKInit() {
		// 广告墙和Banner
		AdManager.getInstance().galtatoSdkInit(MainActivity.this,
				"YOUR_AD_UNIT_ID_1",
				"YOUR_AD_UNIT_ID_2",
				"YOUR_APP_KEY", "bottom", this, MainActivity.this,
				MainActivity.this);
	}

	@Override
	public View getParentView() {
		// 设置Banner父节点
		return findViewById(R.id.galtatoAdLayout);
	}

	@Override
	public BannerView getbannerView() {
		return null;
	}

}
