/*
 * Composes several user-chosen pictures into one free-layout collage over a selectable gradient
 * background, then saves it as a PNG. Setup happens in two steps. onCreate wires the buttons and
 * the background picker, but the layers are built only on the first window focus, once the frame
 * has a measured size. The background and every sticker use that size as their layout size. Each
 * picture becomes a StickerView kept in a key-ordered map, and the background view is found by id
 * 0. Saving draws the background drawable and then each remaining sticker's bitmap onto a
 * frame-sized bitmap, writes it to external storage and asks the media scanner to index it.
 */
package com.galtato.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.example.games.basegameutils.AdManager;
import com.galtato.ImageStudio.R;
import com.galtato.bean.Select_More_Info;
import com.galtato.main.BigPicCompress;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import me.alberia.sticker.library.DisplayUtil;
import me.alberia.sticker.library.StickerView;
import me.alberia.sticker.library.StickerViewList;

public class Studio_pin_free extends Activity implements View.OnClickListener {
	private FrameLayout frame;
	private LinearLayout bottomBar;
	private Dialog dialog;

	private List<String> paths;
	
	private boolean isSetpos=false;
	
	/**
	 * Sticker views keyed by picture index. TreeMap keeps the keys in ascending order, which is
	 * the order the stickers are painted when saving; deleted stickers are removed from the map,
	 * so they are not painted.
	 */
	private TreeMap<Integer, StickerView> stickerView;
	
	private LinearLayout.LayoutParams item_params;
	private FrameLayout.LayoutParams params;
	
	/**
	 * Id of the last chosen background swatch, from 0 to 4, matching the cases in selectBG.
	 */
	private int bg_mode;
	
	private View.OnClickListener bg_lis = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bg_mode = v.getId();
			selectBG(bg_mode);
		}
	};

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.studio_pin_free);
		
		
		init();
		initBottomBar();
	}
	
	/**
	 * The frame's width and height are 0 until layout has run, so params and the layers are built
	 * here rather than in onCreate. isSetpos limits this to the first focus gain; otherwise coming
	 * back to the screen would add the background and the stickers again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus && !isSetpos){
			params = new FrameLayout.LayoutParams(frame.getWidth(), frame.getHeight());
			// initData must follow the params assignment, because AddBG and each addView in it
			// pass params.
			initData();
			isSetpos = true;
		}
	}
	
	private void init(){
		// The map is fetched from the shared list and then clean is called on that list; new
		// stickers go into the fetched map.
		stickerView = StickerViewList.getStickerView();
		StickerViewList.clean();
		
		findViewById(R.id.pin_free_top_bar).findViewById(R.id.savePic).setOnClickListener(this);
		findViewById(R.id.pin_free_top_bar).findViewById(R.id.caceleditPic).setOnClickListener(this);
		
		// Swatch size in pixels. For example, at density 2.0 the 50×46 dp size becomes 100×92 px,
		// with 4 px top and bottom margins and 2 px left and right margins.
		item_params = new LinearLayout.LayoutParams(
				dp2px(50), dp2px(46));
		item_params.topMargin = dp2px(2);
		item_params.bottomMargin = dp2px(2);
		item_params.leftMargin = dp2px(1);
		item_params.rightMargin = dp2px(1);
		
		frame = (FrameLayout)findViewById(R.id.pin_free);
	}
	
	
	/**
	 * 初始化需要画的图层
	 */
	private void initData(){
		// The background is added first, so it sits below every sticker in the frame's child
		// order.
		AddBG();
		BigPicCompress compress = new BigPicCompress(this);
		paths = Select_More_Info.getData();
		// With no selected paths, the frame shows only the background.
		if(paths == null){
			return;
		}
		
		for(int i=0;i<paths.size();i++){
			final int pos = i;
			// Keys are the picture's index. pos is captured so the delete callback removes the
			// right view and map entry even after other stickers have been deleted.
			stickerView.put(i, new StickerView(this));
			stickerView.get(i).setOnStickerDeleteListener(new StickerView.OnStickerDeleteListener() {
				
				@Override
				public void onDelete() {
					frame.removeView(stickerView.get(pos));
					// 删掉的贴纸保存时也不画
					stickerView.remove(pos);
				}
			});
			Bitmap bitmap = compress.Pin_yasuo(paths.get(i));
			
			// Centres the bitmap in a square whose side is the display width, both across and
			// down. For example, a 1080 px wide display and a 600×400 bitmap give left 240 and top
			// 340.
			float transtLeft = ((float)(DisplayUtil.getDisplayWidthPixels(this)) - bitmap.getWidth())/2;
			float transtTop = ((float)(DisplayUtil.getDisplayWidthPixels(this)) - bitmap.getHeight())/2;
			
			/**
			 * 设置合适的显示位置
			 */
			switch (i) {
			// The first three pictures are moved 40 dp so they do not stack exactly. At density
			// 2.0 the first moves 80 px left, the second 80 px right and the third 80 px down; any
			// later ones stay centred.
			case 0:
				transtLeft -= dp2px(40);
				break;
			case 1:
				transtLeft += dp2px(40);
				break;
			case 2:
				transtTop += dp2px(40);
				break;
			}
			
			stickerView.get(i).setWaterMark(bitmap, transtLeft, transtTop);
			frame.addView(stickerView.get(i),params);
		}
	}
	
	private void AddBG(){
		// Inflated without a parent and given id 0, the id that selectBG and the save task use to
		// find it.
		View layout = LayoutInflater.from(this).inflate(R.layout.studio_pin_bg, null);
		layout.setBackgroundResource(R.drawable.bg_white_gra);
		layout.setId(0);
		frame.addView(layout, params);
	}
	
	private void initBottomBar(){
		bottomBar = (LinearLayout)findViewById(R.id.pin_free_bottom_bar).findViewById(R.id.pin_free_bg_layout);
		bottomBar.removeAllViews();
		
		// Five swatches with ids 0 to 4, in the same gradient order that selectBG applies, so a
		// swatch's id picks its own background.
		for(int i=0;i<5;i++){
			ImageView img= new ImageView(this);
			switch (i) {
			case 0:
				img.setImageResource(R.drawable.bg_white_gra);
				break;
			case 1:
				img.setImageResource(R.drawable.bg_blue_gra);
				break;
			case 2:
				img.setImageResource(R.drawable.bg_green_gra);
				break;
			case 3:
				img.setImageResource(R.drawable.bg_pink_gra);
				break;
			case 4:
				img.setImageResource(R.drawable.bg_yellow_gra);
				break;
			}
			img.setScaleType(ImageView.ScaleType.FIT_CENTER);
			img.setId(i);
			img.setOnClickListener(bg_lis);
			bottomBar.addView(img, item_params);
		}
	}
	
	private void selectBG(int bg_mode){
		// Finds the background by id 0 inside the frame. An id outside 0 to 4 leaves the
		// background unchanged.
		View view = frame.findViewById(0);
		
		switch (bg_mode) {
		case 0:
			view.setBackgroundResource(R.drawable.bg_white_gra);
			break;
		case 1:
			view.setBackgroundResource(R.drawable.bg_blue_gra);
			break;
		case 2:
			view.setBackgroundResource(R.drawable.bg_green_gra);
			break;
		case 3:
			view.setBackgroundResource(R.drawable.bg_pink_gra);
			break;
		case 4:
			view.setBackgroundResource(R.drawable.bg_yellow_gra);
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.savePic:
			// The interstitial is requested before the save task starts.
			AdManager.getInstance().galtatoIntertitialShows();
			new OutputPic_AsyncTask().execute();
			break;
		// Cancel returns to Studio_pin and finishes this activity.
		case R.id.caceleditPic:
			Intent i = new Intent();
			i.setClass(this, Studio_pin.class);
			this.startActivity(i);
			this.finish();
			break;
		default:
			break;
		}
	}
	
	

	/**
	 * Saves off the UI thread and hands the saved path, or null on failure, to onPostExecute.
	 */
	private class OutputPic_AsyncTask extends AsyncTask<Class<?>, Integer, String>{

		@Override
		protected void onPreExecute() {
			showWaiting();
		}

		@Override
		protected String doInBackground(Class<?>... params) {
			// The output is exactly the frame's size. The background drawable is drawn first so
			// the stickers cover it.
			Bitmap bmp = Bitmap.createBitmap(frame.getWidth(),frame.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			frame.findViewById(0).getBackground().draw(canvas);
			
			Set<Integer> idSet = stickerView.keySet();
			Iterator<Integer> it = idSet.iterator();
			while(it.hasNext()){
				int id = it.next();
				// Each sticker gets setIsLastOpera(false) and postInvalidate, and then its bitmap
				// is drawn at the origin of the canvas.
				stickerView.get(id).setIsLastOpera(false);
				stickerView.get(id).postInvalidate();
				
				canvas.drawBitmap(stickerView.get(id).getBitmap(), 0, 0, new Paint());
			}
			
			StickerViewList.clean();
			
			/**
			 * 以下代码作用为将生成出来的图片保存到指定目录
			 */
			String  savepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ImageStudio"; 
        	File file = new File(savepath);
			
            FileOutputStream fos = null; 
            try { 
            	if (!file.exists()) { 
                    file.mkdirs(); 
                } 
            	
                // The name carries the current time in milliseconds, so successive saves get
                // distinct files. PNG is lossless, so the quality argument 90 has no effect.
                File file1 = new File(savepath+"/pin"+System.currentTimeMillis()+".png"); 
                fos = new FileOutputStream(file1); 
                bmp.compress(Bitmap.CompressFormat.PNG, 90, fos); 
                fos.flush(); 
                fos.close(); 
                
                // The scan request is sent only after the stream is closed, so it refers to the
                // finished file.
                scanPhoto(Studio_pin_free.this,file1.getAbsolutePath());
                
                return file1.getAbsolutePath().toString();
            } catch (FileNotFoundException e) { 
                e.printStackTrace(); 
            } catch (IOException e) { 
                e.printStackTrace(); 
            }
            
            return null;
		}


		@Override
		protected void onPostExecute(String result) {
			hideWaiting();
			// On success the full path is shown and the activity finishes. On failure only a short
			// toast appears and the activity stays open.
			if(result != null){
				Toast.makeText(Studio_pin_free.this, getResources().getString(R.string.toast_save_as) + result,
						Toast.LENGTH_LONG).show();
				
				Studio_pin_free.this.finish();
			}else{
				Toast.makeText(Studio_pin_free.this, getResources().getString(R.string.toast_save_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
		
		
		
	}
	/**
	 * 生成图片时显示进度条
	 */
	private void showWaiting() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// Made non-cancelable so back or an outside tap cannot dismiss it while the save runs.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress_ring);
	}

	/**
	 * 保存完成关闭进度条
	 */
	private void hideWaiting() {
		// Guards against a call made before showWaiting has ever run.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	
	@Override
	public void onBackPressed() {
		// super finishes this activity; Studio_pin is then started explicitly, the same as the
		// cancel button does.
		super.onBackPressed();
		Intent i = new Intent();
		i.setClass(this, Studio_pin.class);
		this.startActivity(i);
		this.finish();
	}


	/**
	 * Converts dp to rounded pixels for this display's density. For example, 40 dp at density
	 * 2.625 is 105 px.
	 */
	private int dp2px(int dip){
		Resources resources = getResources();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, resources.getDisplayMetrics()));
	}
	
	/**
	 * 通知媒体库扫描新生成的图片
	 */
	private static void scanPhoto(Context ctx, String imgFileName) { 
        // Broadcasts a file Uri for the saved image so the media store can index it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
        File file = new File(imgFileName); 
        Uri contentUri = Uri.fromFile(file); 
        mediaScanIntent.setData(contentUri); 
        ctx.sendBroadcast(mediaScanIntent); 
    }
}
