/*
 * Lets the user place stickers from bundled assets over one photo and saves the composite in
 * app-private storage. onCreate decodes the photo from a private file named in the launching
 * intent's extra, and initViews builds one button per asset folder under tzRes. On focus the photo
 * is scaled to fit the screen minus a 150 dp strip, and the scaled size becomes the layout size
 * for each sticker. A sticker button adds at most one StickerView per folder, keyed by the
 * button's index. Saving draws the photo, then each sticker bitmap in key order, onto a bitmap of
 * the photo's size.
 */
package com.galtato.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.example.games.basegameutils.AdManager;
import com.galtato.ImageStudio.R;
import com.galtato.bean.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import me.alberia.sticker.library.StickerView;
import me.alberia.sticker.library.StickerViewList;

public class Studio_tiezhi extends Activity implements View.OnClickListener {
	private FrameLayout frame;
	private ImageView img;
	/**
	 * The current photo. It is replaced by a scaled copy on focus, and its size sets both the
	 * stickers' layout size and the saved output size.
	 */
	private Bitmap image;
	private LinearLayout bottom_layout;
	/**
	 * Folder names under tzRes; each sticker button's id is its index in this array.
	 */
	private String[] filelist;
	private AssetManager assets;
	private Dialog dialog;

	private FrameLayout.LayoutParams params;
	
	/**
	 * Sticker views keyed by asset folder index, painted in ascending key order when saving.
	 */
	private TreeMap<Integer, StickerView> stickerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.studio_tiezhi);
		
		Intent intent = getIntent();
		if (intent != null) {
			// The extra must be an ImageInfo whose getUri names a file in this app's private
			// storage; otherwise image stays null.
			Object obj = getIntent().getExtras().get("img_bitmap");
			if (obj != null && obj instanceof ImageInfo) {
				ImageInfo dto = (ImageInfo) obj;
				try {
					FileInputStream in = openFileInput(dto.getUri());
					Bitmap bmp = BitmapFactory
							.decodeStream(in);
					in.close();
					image = bmp;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		assets = getAssets();

		initViews();
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		// The map is fetched from the shared list and then clean is called on that list; stickers
		// added here go into the fetched map.
		stickerView = StickerViewList.getStickerView();
		StickerViewList.clean();
		
		frame = (FrameLayout) findViewById(R.id.tiezhi_img_layout);
		img = (ImageView) findViewById(R.id.tiezhi_img);
		img.setImageBitmap(image);
		
		findViewById(R.id.title_bar).findViewById(R.id.savePic)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Save requests the interstitial and then starts the save task. Cancel
						// finishes the activity without saving.
						AdManager.getInstance().galtatoIntertitialShows();
						new SavePicTask().execute();
					}
				});
		findViewById(R.id.title_bar).findViewById(R.id.caceleditPic).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Studio_tiezhi.this.finish();
			}
		});

		bottom_layout = (LinearLayout) findViewById(R.id.tools_bar)
				.findViewById(R.id.tiezhi_layout);
		initBottomLayout();

	}

	/**
	 * 初始化底部贴纸图标
	 */
	private void initBottomLayout() {
		LinearLayout.LayoutParams pa;
		try {
			// Button size in pixels. For example, 49 dp at density 2.0 is 98 px.
			pa = new LinearLayout.LayoutParams(
					dp2px(49), dp2px(49));
			pa.leftMargin = dp2px(2);
			pa.rightMargin = dp2px(1);

			filelist = assets.list("tzRes");
			for (int i = 0; i < filelist.length; i++) {
				Button btn = new Button(this);
				
				// Each folder is read for icon.png for the button and src.png for the sticker. An
				// IOException here stops any further buttons from being added.
				InputStream is = assets.open("tzRes/"+filelist[i]+"/icon.png");
				btn.setBackgroundDrawable(new BitmapDrawable(
						BitmapFactory.decodeStream(is)));
				is.close();
				btn.setId(i);
				btn.setOnClickListener(this);
				bottom_layout.addView(btn, pa);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使选中的图片适应屏幕
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus gain and scales from the current image, so params always matches the
		// photo being shown.
		if (hasFocus) {
			int screen_w = getScreenWidth(this);
			// Height left for the photo, 150 dp less than the screen. For example, 1920 - 450 =
			// 1470 px at density 3.0.
			int screen_h = getScreenHeight(this) - dp2px(150);

			int img_w = image.getWidth();
			int img_h = image.getHeight();

			float scale = 0;

			/**
			 * 按图片横竖方向计算缩放比例
			 */
			if (img_w >= img_h) {
				// Landscape and square photos are fitted to width, portrait ones to height. For
				// example, 400×300 on a 1080 px width gives 2.7.
				scale = 1f * screen_w / img_w;
			} else {
				scale = 1f * screen_h / img_h;
			}

			// Upscaling is cut to two decimals and then capped so the width fits. For example, a
			// 500×600 photo with screen_h 1470 gets 2.45, but 500 × 2.45 = 1225 exceeds 1080, so
			// the scale becomes floor(216) / 100 = 2.16.
			if (scale > 0 && scale > 1) {

				scale = (float) (Math.floor(scale * 100) / 100);
				if (img_w * scale > screen_w) {
					scale = (float) (Math
							.floor(1f * screen_w / img_w * 100) / 100);
				}

				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				image = Bitmap.createBitmap(image, 0, 0,
						image.getWidth(), image.getHeight(), matrix, true);
				img.setImageBitmap(image);
			} else if (scale > 0 && scale < 1) {

				// Downscaling uses the exact factor. For example, 2000×3000 with screen_h 1470
				// gives 0.49 and a 980×1470 result. A factor of exactly 1 leaves the photo
				// untouched.
				Matrix matrix = new Matrix();
				matrix.postScale(scale, scale);
				image = Bitmap.createBitmap(image, 0, 0,
						image.getWidth(), image.getHeight(), matrix, true);
				img.setImageBitmap(image);
			}
			
			// Every sticker added later takes this size, matching the photo's pixel size.
			params = new FrameLayout.LayoutParams(image.getWidth(), image.getHeight());
		}
	}

	/**
	 * 生成新的图片并写入文件
	 */
	private String createImageFromBitmap(Bitmap bitmap) {
		// Writes a PNG at quality 100 to one fixed private file name, so each save replaces the
		// previous one. Returns null if compressing or writing throws.
		String fileName = "myImage";
		try {

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			FileOutputStream fo = openFileOutput(fileName, Context.MODE_PRIVATE);
			fo.write(bytes.toByteArray());
			fo.close();
		} catch (Exception e) {
			e.printStackTrace();
			fileName = null;
		}

		return fileName;

	}

	/**
	 * 响应贴纸图标点击事件
	 */
	@Override
	public void onClick(View v) {
		// A folder's sticker is added only once. Deleting it removes the map entry, so the same
		// button can add it again.
		if(!stickerView.containsKey(v.getId())){
			stickerView.put(v.getId(), new StickerView(this));
			stickerView.get(v.getId()).setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
				
				@Override
				public void onDelete() {
					frame.removeView(stickerView.get(v.getId()));
					stickerView.remove(v.getId());
				}
			});
			
			try {
				// Loads src.png from the folder that matches the button index. If loading fails,
				// the sticker view is still added to the frame.
				InputStream is = assets.open("tzRes/"+filelist[v.getId()]+"/src.png");
				stickerView.get(v.getId()).setWaterMark(
						BitmapFactory.decodeStream(is));
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// Relies on the params set in onWindowFocusChanged.
			frame.addView(stickerView.get(v.getId()),params);
		}
	}

	/**
	 * 计算缩放比例
	 */
	public float cal_scale(int w, int h, int width, int height) {
		// Ratio of the longer side to its target: w / width when w > h, otherwise h / height. For
		// example, 800×600 against width 400 gives 2.0.
		float scale = 0f;
		if (w > h) {
			scale = 1f * w / width;
		} else {
			scale = 1f * h / height;
		}
		return scale;
	}

	/**
	 * 获取设备屏幕宽度
	 */
	public int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		return display.getWidth();
	}

	/**
	 * 获取设备屏幕高度
	 */
	public int getScreenHeight(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();

		return display.getHeight();
	}

	private int dp2px(int dip) {
		Resources resources = getResources();
		return Math
				.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						dip, resources.getDisplayMetrics()));
	}

	private class SavePicTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			showWaiting();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The canvas matches the scaled photo's size. The photo is drawn first so the stickers
			// overlay it.
			Bitmap bitmap = Bitmap.createBitmap(image.getWidth(),
					image.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(image, 0, 0, new Paint());
			
			Set<Integer> idSet = stickerView.keySet();
			Iterator<Integer> it = idSet.iterator();
			while(it.hasNext()){
				int id = it.next();
				// Each sticker gets setIsLastOpera(false) and postInvalidate before its bitmap is
				// drawn at the origin.
				stickerView.get(id).setIsLastOpera(false);
				stickerView.get(id).postInvalidate();
				
				canvas.drawBitmap(stickerView.get(id).getBitmap(), 0, 0, new Paint());
			}
			
			StickerViewList.clean();
			
			// false when the composite could not be written
			return createImageFromBitmap(bitmap) != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			hideWaiting();
			// The activity finishes in both cases; the toast appears only on failure.
			if (!result) {
				Toast.makeText(Studio_tiezhi.this, getResources().getString(R.string.toast_save_fail),
						Toast.LENGTH_SHORT).show();
			}
			Studio_tiezhi.this.finish();
		}

	}

	private void showWaiting() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// Made non-cancelable so it cannot be dismissed while the save runs.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress_ring);
	}

	private void hideWaiting() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

}
