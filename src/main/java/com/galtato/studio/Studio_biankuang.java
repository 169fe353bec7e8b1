/*
 * Lets the user lay one of 21 nine-patch frame drawables over a picture and save the framed
 * result. onCreate decodes the picture from the app-private file named by the ImageInfo in the
 * "img_bitmap" extra. initViews then routes every frame button and the save and cancel buttons to
 * onClick. Each frame click rebuilds temp from the untouched image, so a new frame replaces the
 * old one instead of stacking on it. Saving runs SavePicTask, which shows a blocking dialog,
 * writes temp as a PNG off the UI thread, then dismisses the dialog and closes the activity.
 */
package com.galtato.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.example.games.basegameutils.AdManager;
import com.galtato.ImageStudio.R;
import com.galtato.bean.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class Studio_biankuang extends Activity implements View.OnClickListener {
	/**
	 * Maps each frame button id to its view; it is filled once in initViews and kept so each
	 * button's listener can be set through it.
	 */
	private Map<Integer, View> list_biankuang;
	/**
	 * The order runs l1 to l21; onClick pairs each id with a border drawable whose numbers skip,
	 * so l4 loads border05 and l13 loads border15.
	 */
	private int[] biankuang_ids = new int[] { R.id.l1, R.id.l2, R.id.l3,
			R.id.l4, R.id.l5, R.id.l6, R.id.l7, R.id.l8, R.id.l9, R.id.l10,
			R.id.l11, R.id.l12, R.id.l13, R.id.l14, R.id.l15, R.id.l16,
			R.id.l17, R.id.l18, R.id.l19, R.id.l20, R.id.l21 };

	private ZoomImageView zoom;
	/**
	 * The decoded source picture, which frames are drawn onto copies of and never onto itself; it
	 * stays null if the extra is missing or reading throws IOException.
	 */
	private Bitmap image;
	/**
	 * The latest framed copy, replaced on every frame click and null until the first one.
	 */
	private Bitmap temp;
	private Dialog d;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_biankuang);
		Intent intent = getIntent();
		if (intent != null) {
			Object obj = getIntent().getExtras().get("img_bitmap");
			if (obj != null && obj instanceof ImageInfo) {
				ImageInfo dto = (ImageInfo) obj;
				Bitmap bmp;
				try {
					// getUri is used as a file name in the app's private storage, not as a content
					// URI.
					FileInputStream in = openFileInput(dto.getUri());
					bmp = BitmapFactory.decodeStream(in);
					in.close();
					this.image = bmp;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		this.initViews();
	}

	private void initViews() {
		list_biankuang = new HashMap<Integer, View>();
		zoom = (ZoomImageView) findViewById(R.id.biankuang_image_view);
		for (int i = 0; i < biankuang_ids.length; i++) {
			list_biankuang.put(biankuang_ids[i], findViewById(biankuang_ids[i]));
			list_biankuang.get(biankuang_ids[i]).setOnClickListener(this);
		}
		findViewById(R.id.savePic).setOnClickListener(this);
		findViewById(R.id.caceleditPic).setOnClickListener(this);
		this.zoom.setDrawingCacheEnabled(true);
		this.zoom.setImageBitmap(this.image);
	}
	
	/**
	 * Sizes the frame to the picture through its nine-patch chunk: for an 800x600 image the bounds
	 * are 0,0,800,600, and temp is a new 800x600 bitmap in the image's config. The frame's
	 * stretchable areas fill the gap while its corners keep their size.
	 */
	private void loadBiankuang(int id){
		Bitmap cache = loadPicfromR(id);
		byte[] chunk = cache.getNinePatchChunk();
		NinePatchDrawable nine = new NinePatchDrawable(new NinePatch(cache, chunk, null));
		nine.setBounds(0, 0, image.getWidth(), image.getHeight());
		temp = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
		Canvas can = new Canvas(temp);
		Paint p = new Paint();
		can.drawBitmap(image, 0, 0, p);		//切记，在画布上招数边框之前，一定要先把当前的bitmap画入其中
		nine.draw(can);
		// The frame bitmap can be recycled here because drawing has already copied its pixels into
		// temp.
		if(!cache.isRecycled() && cache != null){
			cache.recycle();
		}
		this.zoom.setImageBitmap(temp);
	}
	
	private int	selected_id;
	private  Bitmap loadPicfromR(int id){
		return BitmapFactory.decodeResource(getResources(), id);
	}

	@Override
	public void onClick(View v) {
		selected_id = v.getId();
		switch (v.getId()) {
		case R.id.caceleditPic:
			finish();
			break;
		case R.id.savePic:
			// The interstitial is requested before the save starts, and the save runs whatever the
			// ad does.
			AdManager.getInstance().galtatoIntertitialShows();
			new SavePicTask().execute();
			break;
		case R.id.l1:
			loadBiankuang(R.drawable.border01);
            break;
        case R.id.l2:
        	loadBiankuang(R.drawable.border02);
            break;
        case R.id.l3:
        	loadBiankuang(R.drawable.border03);
            break;
        case R.id.l4:
        	loadBiankuang(R.drawable.border05);
            break;
        case R.id.l5:
        	loadBiankuang(R.drawable.border06);
            break;
        case R.id.l6:
        	loadBiankuang(R.drawable.border07);
            break;
        case R.id.l7:
        	loadBiankuang(R.drawable.border08);
            break;
        case R.id.l8:
        	loadBiankuang(R.drawable.border09);
            break;
        case R.id.l9:
        	loadBiankuang(R.drawable.border10);
            break;
        case R.id.l10:
        	loadBiankuang(R.drawable.border11);
            break;
        case R.id.l11:
        	loadBiankuang(R.drawable.border12);
            break;
        case R.id.l12:
        	loadBiankuang(R.drawable.border13);
            break;
        case R.id.l13:
        	loadBiankuang(R.drawable.border15);
            break;
        case R.id.l14:
        	loadBiankuang(R.drawable.border19);
            break;
        case R.id.l15:
        	loadBiankuang(R.drawable.border20);
            break;
        case R.id.l16:
        	loadBiankuang(R.drawable.border21);
            break;
        case R.id.l17:
        	loadBiankuang(R.drawable.border22);
            break;
        case R.id.l18:
        	loadBiankuang(R.drawable.border24);
            break;
        case R.id.l19:
        	loadBiankuang(R.drawable.border28);
            break;
        case R.id.l20:
        	loadBiankuang(R.drawable.border1171);
            break;
        case R.id.l21:
        	loadBiankuang(R.drawable.border1182);
            break;
		default:
			break;
		}
	}

	/**
	 * Compresses to PNG in memory and writes it to the fixed private file "myImage", overwriting
	 * any earlier save. It returns that name, or null if any exception occurs. Quality 100 has no
	 * effect, because PNG is lossless.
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
		// setContentView is called after show so the ring layout replaces the alert's own content;
		// the dialog is made non-cancelable so Back cannot dismiss it during the save.
		this.d = new AlertDialog.Builder(this).create();
		this.d.show();
		this.d.setCancelable(false);
		this.d.setContentView(R.layout.progress_ring);
	}
	
	private void hideWaiting() {
		// The null check covers a call made before showWaiting has ever run.
		if (d != null)
			d.dismiss();
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread, so the dialog and the toast stay there,
	 * while only the file write runs in doInBackground.
	 */
	private class SavePicTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
			showWaiting();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// This saves temp, the last framed bitmap, not the original image. With no frame chosen
			// there is nothing to write: the working copy still holds the picture unchanged.
			return temp == null || createImageFromBitmap(temp) != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			hideWaiting();
			if (!result) {
				Toast.makeText(Studio_biankuang.this, getResources().getString(R.string.toast_save_fail),
						Toast.LENGTH_SHORT).show();
			}
			// The activity finishes after both success and failure; the toast is the only sign
			// that the save failed.
			finish();
		}
	};
}
