/*
 * The editing hub: it loads the chosen picture scaled down, shows it in a zoomable view and sends
 * the user to the separate editing activities. Before each switch, SavePic_AsyncTask may write the
 * current image to the private file "myImage" and passes its name in an ImageInfo extra. onResume
 * decodes that file back into image.destImage, so whatever the file holds on return is shown.
 * Reset restores the original bitmap and sets hasReset; the next switch then rewrites the file,
 * and until then onResume skips the reload. Save writes destImage as a PNG to external storage,
 * asks the media scanner to index it, then finishes.
 */
package com.galtato.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.google.example.games.basegameutils.AdManager;
import com.galtato.ImageFilter.Image;
import com.galtato.ImageStudio.R;
import com.galtato.bean.ImageInfo;
import com.galtato.main.BigPicCompress;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Studio extends Activity implements View.OnClickListener{
	
	private String path;
	
	private ZoomImageView zoom_img; 
	
	private Image image;
	
	private Dialog dialog;
	
	private Button resetPic;
	
	//dto数据传递包
	private ImageInfo dto;
	
	/**
	 * Stays true from a reset until the next switch task, which rewrites the working file and
	 * clears it.
	 */
	private boolean hasReset=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio);
		
		//获得传入数据包者
		Bundle data = getIntent().getExtras();
		// With no extras, path stays null, so initViews creates no Image.
		if(data != null){
			path = data.getString("img_path");
		}
		
		initViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		//获取重新编辑的图片
		if (dto != null ) {
			try {
				// Skipped after a reset, so the restored original is not replaced by the older
				// working file when the screen resumes.
				if (hasReset==false) {
					// Reads the app-private file named by dto; any IOException, including a
					// missing file, is printed and the current image is kept.
					FileInputStream in = openFileInput(dto.getUri());
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					image.destImage = bmp;
					zoom_img.setImageBitmap(image.getdestImageWithoutCopy());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	private void initViews() {
		//找到绑定对象
		findViewById(R.id.lvjing).setOnClickListener(this);
		findViewById(R.id.masaike).setOnClickListener(this);
		findViewById(R.id.biankuang).setOnClickListener(this);
		findViewById(R.id.tiezhi).setOnClickListener(this);
		findViewById(R.id.move).setOnClickListener(this);
		findViewById(R.id.caijian).setOnClickListener(this);
		findViewById(R.id.savePic).setOnClickListener(this);
		resetPic = (Button) findViewById(R.id.resetPic);
		resetPic.setOnClickListener(this);
		
		//设置imageView中显示的数据
		zoom_img = (ZoomImageView) findViewById(R.id.zoom_image_view);
		if(path !=null){
			//初始化图像 并进行压缩处理
			BigPicCompress compress = new BigPicCompress(this);
			// Returns a scaled-down bitmap of the file, or null when it cannot be decoded.
			Bitmap bitmap = compress.single_yasuo(path);
			// 解不出的图片：提示找不到并返回
			if (bitmap == null) {
				Toast.makeText(this, getResources().getString(R.string.toast_pic_notfind), Toast.LENGTH_SHORT).show();
				finish();
			}
			image = new Image(bitmap);
			zoom_img.setImageBitmap(image.getImage());
		}
	}
	

	
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lvjing:{
				turnToClass(Studio_lvjing.class);
			} break;
			case R.id.masaike:{
				turnToClass(Studio_masaike.class);
			}break;
			case R.id.biankuang:{
				turnToClass(Studio_biankuang.class);
			}break;
			case R.id.tiezhi:{
				turnToClass(Studio_tiezhi.class);
			}break;
			case R.id.move:{
				turnToClass(Studio_move.class);
			}break;
			case R.id.caijian:{
				turnToClass(Studio_caijian.class);
			}break;
			case R.id.savePic:{
				// Save shows an interstitial through AdManager, then writes the picture in the
				// background.
				AdManager.getInstance().galtatoIntertitialShows();
				new OutputPic_AsyncTask().execute();
			}break;
			case R.id.resetPic:
				Animation an = AnimationUtils.loadAnimation(this, R.anim.rotato);
				resetPic.startAnimation(an);
				// destImage is pointed at the same original bitmap object; no copy is made.
				image.destImage = image.image;
				zoom_img.setImageBitmap(image.destImage);
				zoom_img.requestLayout();
				hasReset=true;
				break;
			default:
				break;
			}
	}
	
	
	/**
	 * 主要完成切换到其他界面
	 * @param classname 需要切换到界面的类型
	 */
	private void turnToClass(Class<?> classname) {
		// 跳转界面需要保存现在处理好的图片
		SavePic_AsyncTask saveTask = new SavePic_AsyncTask();
		// The target class goes through the task, so the switch happens only after the working
		// file is ready.
		saveTask.execute(classname);
	}
	
	
	
	/**
	 * 用于过度跳转时保存图片数据。用于再次修改
	 */
	private class SavePic_AsyncTask extends AsyncTask<Class<?>, Integer, Class<?>> {
		@Override
		protected void onPreExecute() {
			showWaiting();
		}
		
		@Override
		protected Class<?> doInBackground(Class<?>... params) {
			// The working file is written only for the first switch or after a reset; otherwise
			// the existing file and dto are reused as they are.
			if(dto ==null || hasReset==true){
				//主要完成数据编辑封装到传输数据包对象中
				String bmp_key = createImageFromBitmap(image.getImage());
				// 工作文件写不了：不跳转
				if (bmp_key == null)
					return null;
				dto = new ImageInfo();
				dto.setUri(bmp_key);
				hasReset=false;
			}
			
			// Returning the class lets onPostExecute start the activity; null means no switch.
			return params[0];
		}
		
		@Override
		protected void onPostExecute(Class<?> classname) {
			hideWaiting();
			if(classname !=null){
				Intent i = new Intent();
				// The extra carries the ImageInfo holding the working file's name, not a bitmap.
				i.putExtra("img_bitmap", dto);
				i.setClass(Studio.this, classname);
				startActivity(i);
			}
		}
	}
	
	/**
	 * 私有方法
	 * 根据Bitmap对象创建ROM中图片文件，并返回该文件的文件名
	 * @param bitmap 传入Bitmap对象
	 * @return 返回创建的图片文件名
	 */
	private String createImageFromBitmap(Bitmap bitmap){
		 // The file name is always the same, so each write replaces the previous working copy. On
		 // failure null is returned, and the switch does not happen.
		 String fileName = "myImage";
		 try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The image is encoded fully in memory before the file is opened; PNG is lossless, so
			// the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			// MODE_PRIVATE truncates any earlier "myImage", so only one working copy exists.
			FileOutputStream fo = openFileOutput(fileName, MODE_PRIVATE);
			fo.write(bytes.toByteArray());  
	        fo.close();
		 } catch (Exception e) {
			e.printStackTrace();
			fileName =null;
		}
		 return fileName;
	}
	
	
	/**
	 * 用于保存图片数据并到文件中  自定义AsyncTask
	 */
	private class OutputPic_AsyncTask extends AsyncTask<Class<?>, Integer, Boolean>{
		private File file ;
		private String savepath;
		@Override
		protected void onPreExecute() {
			showWaiting();
			//判断文件文件夹是否存在，不存在创建图片路径文件夹
			savepath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ImageStudio";
			file = new File(savepath);
			if((!file.exists()))
				file.mkdirs();
		}
		
		@Override
		protected Boolean doInBackground(Class<?>... params) {
			try {
				//判断文件是否存在，不存在创建.png文件
				file = new File(savepath + '/' + System.currentTimeMillis() + ".png");
				if((!file.exists()))
					file.createNewFile();
				
				//输出文件路径
				FileOutputStream fos = new FileOutputStream(file);
				// Saves the edited destImage, not the original image.
				Bitmap bitmap = image.getdestImageWithoutCopy(); 
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		} 
		
		@Override
		protected void onPostExecute(Boolean bool) {
			hideWaiting();
			// On success the screen closes after showing the saved path; on failure it stays open
			// so the user can retry.
			if(bool){
				//手机刷新图片，保证能即时查看到，并弹框提示用户
				scanPhoto(Studio.this, file.getAbsolutePath());
				Toast.makeText(Studio.this, getResources().getString(R.string.toast_save_as)+file.getAbsolutePath(), Toast.LENGTH_LONG).show();
				finish();
			}
			else
				Toast.makeText(Studio.this,getResources().getString(R.string.toast_save_fail), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 显示等待dialog
	 */
	private void showWaiting() {
		// setContentView comes after show, so the ring layout replaces the content the alert
		// dialog installs when it is first shown.
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		// Back cannot dismiss the dialog while a task is running.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress_ring);
	}

	/**
	 * 隐藏等待dialog
	 */
	private void hideWaiting() {
		// The null check covers a hide before any show; each show replaces the field with a new
		// dialog.
		if (dialog != null)
			dialog.dismiss();
	}    
	  
	/**
	 * 刷新手机图片
	 * @param ctx
	 * @param imgFileName
	 */
	private static void scanPhoto(Context ctx, String imgFileName) {  
		// The broadcast asks the media scanner to index the new file so galleries list it right
		// away.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
		File file = new File(imgFileName);  
		Uri contentUri = Uri.fromFile(file);  
		mediaScanIntent.setData(contentUri);  
		ctx.sendBroadcast(mediaScanIntent);  
	}  
	
	
	
	
}
