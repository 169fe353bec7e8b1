/*
 * Lets the user crop a picture and save the cropped region. onCreate decodes the picture from the
 * app-private file named by the ImageInfo in the "img_bitmap" extra and wraps it in Image.
 * initViews passes getdestImage to the crop view and wires the title bar's save and cancel
 * buttons. On save, SavePicTask shows a blocking dialog, takes the cropped bitmap in its
 * background step, writes it as a PNG to the private file "myImage", and closes the activity,
 * showing a toast if the write failed.
 */
package com.galtato.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.example.games.basegameutils.AdManager;
import com.galtato.ImageFilter.Image;
import com.galtato.ImageStudio.R;
import com.galtato.bean.ImageInfo;
import com.galtato.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Studio_caijian extends Activity implements View.OnClickListener{
	/**
	 * Holds the decoded source picture; it stays null if the extra is missing or reading throws
	 * IOException.
	 */
	private Image image;
	private CropImageView imgview;
	private Dialog d;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_caijian);
		Intent intent = getIntent();
		if(intent != null){
			Object obj = getIntent().getExtras().get("img_bitmap");
			if(obj != null && obj instanceof ImageInfo){
				ImageInfo dto = (ImageInfo)obj;
				Bitmap bmp;
				try {
					FileInputStream in = openFileInput(dto.getUri());
					bmp = BitmapFactory.decodeStream(in);
					in.close();
					this.image = new Image(bmp);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		this.initViews();
	}
	
	private void initViews(){
		imgview= (CropImageView) findViewById(R.id.caijian_view);
		imgview.setImageBitmap(image.getdestImage());
		// The buttons are looked up inside the title_bar view, so their ids resolve within that
		// part of the layout.
		findViewById(R.id.title_bar).findViewById(R.id.savePic).setOnClickListener(this);
		findViewById(R.id.title_bar).findViewById(R.id.caceleditPic).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.caceleditPic:
			finish();
			break;
		case R.id.savePic:
			AdManager.getInstance().galtatoIntertitialShows();
			new SavePicTask().execute();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Writes the bitmap as a PNG to the private file "myImage", overwriting any earlier save, and
	 * returns that name or null on any exception.
	 */
	private String createImageFromBitmap(Bitmap bitmap) {
		String fileName = "myImage";// no .png or .jpg needed
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			FileOutputStream fo = openFileOutput(fileName, Context.MODE_PRIVATE);
			fo.write(bytes.toByteArray());
			// remember close file output
			fo.close();
		} catch (Exception e) {
			e.printStackTrace();
			fileName = null;
		}
		return fileName;
	}
	
	private void showWaiting() {
		this.d = new AlertDialog.Builder(this).create();
		this.d.show();
		this.d.setCancelable(false);
		this.d.setContentView(R.layout.progress_ring);
	}
	
	private void hideWaiting() {
		if (d != null)
			d.dismiss();
	}
	
	private class SavePicTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			showWaiting();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The crop is taken at save time, so it reflects the crop view's current selection;
			// any exception while writing becomes false.
			return createImageFromBitmap(imgview.getCroppedImage()) != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			hideWaiting();
			if (!result) {
				Toast.makeText(Studio_caijian.this, getResources().getString(R.string.toast_save_fail),
						Toast.LENGTH_SHORT).show();
			}
			// The activity finishes after both outcomes; on failure a toast is shown first.
			finish();
		}
	};
}
