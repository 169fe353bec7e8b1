/*
 * Loads a bitmap from an app-private file named by the ImageInfo extra "img_bitmap", hands it to a
 * MosaicView, and lets the user choose a size and an effect mode before saving. Two listeners
 * handle those choices: they set state on mvImage and repaint the buttons so the chosen one is
 * gray and the others are black. onClick handles the title bar and the clear button. SavePicTask
 * takes mvImage.save() off the UI thread, writes it as PNG to the private file "myImage" and then
 * closes the screen. The view lookups in onCreate must run before setDefault, because setDefault
 * paints mid and effect_grid.
 */
package com.galtato.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.example.games.basegameutils.AdManager;
import com.galtato.ImageStudio.R;
import com.galtato.bean.ImageInfo;
import com.galtato.masaike.MosaicView;
import com.galtato.masaike.MosaicView.Effect;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Studio_masaike extends Activity implements OnClickListener {
	private MosaicView mvImage;
	private ImageView small, mid, big;
	private ImageView cleanAll;
	private ImageView erase, effect_grid, effect_blur, effect_color;

    private Dialog dialog;

	/**
	 * Shared by small, mid and big. Each case passes a value to set_WIDTH and repaints all three
	 * buttons so only one stays gray. For example, tapping mid calls set_WIDTH(10), paints mid
	 * gray and paints the other two black.
	 */
	private OnClickListener path_Width_OnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.small:
				mvImage.set_WIDTH(5);
				small.setBackgroundColor(Color.GRAY);
				mid.setBackgroundColor(Color.BLACK);
				big.setBackgroundColor(Color.BLACK);
				break;
			case R.id.mid:
				mvImage.set_WIDTH(10);
				small.setBackgroundColor(Color.BLACK);
				mid.setBackgroundColor(Color.GRAY);
				big.setBackgroundColor(Color.BLACK);
				break;
			case R.id.big:
				mvImage.set_WIDTH(20);
				small.setBackgroundColor(Color.BLACK);
				mid.setBackgroundColor(Color.BLACK);
				big.setBackgroundColor(Color.GRAY);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The erase button only turns erase on and leaves the current effect as it is. Each effect
	 * button first turns erase off, so picking an effect after erasing applies that effect again.
	 * Exactly one of the four buttons ends up gray.
	 */
	private OnClickListener effect_setting_OnClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_erase:
				mvImage.setErase(true);
				erase.setBackgroundColor(Color.GRAY);
				effect_grid.setBackgroundColor(Color.BLACK);
				effect_blur.setBackgroundColor(Color.BLACK);
				effect_color.setBackgroundColor(Color.BLACK);
				break;

			case R.id.effect_grid:
				mvImage.setErase(false);
				mvImage.setEffect(Effect.GRID);
				erase.setBackgroundColor(Color.BLACK);
				effect_grid.setBackgroundColor(Color.GRAY);
				effect_blur.setBackgroundColor(Color.BLACK);
				effect_color.setBackgroundColor(Color.BLACK);
				break;
			case R.id.effect_blur:
				mvImage.setErase(false);
				mvImage.setEffect(Effect.BLUR);
				erase.setBackgroundColor(Color.BLACK);
				effect_grid.setBackgroundColor(Color.BLACK);
				effect_blur.setBackgroundColor(Color.GRAY);
				effect_color.setBackgroundColor(Color.BLACK);
				break;
			case R.id.effect_color:
				mvImage.setErase(false);
				// The fixed color is set before switching to COLOR, so the mode starts with a
				// known color.
				mvImage.setMosaicColor(0xFF4D4D4D);
				mvImage.setEffect(Effect.COLOR);
				erase.setBackgroundColor(Color.BLACK);
				effect_grid.setBackgroundColor(Color.BLACK);
				effect_blur.setBackgroundColor(Color.BLACK);
				effect_color.setBackgroundColor(Color.GRAY);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_masaike);

		mvImage = (MosaicView) findViewById(R.id.iv_content);

		// Save and cancel in the title bar are both routed to this activity's onClick.
		findViewById(R.id.title_bar).findViewById(R.id.savePic)
				.setOnClickListener(this);
		findViewById(R.id.title_bar).findViewById(R.id.caceleditPic)
				.setOnClickListener(this);

		// Each lookup starts from the masaike_setting container, and from path_width_setting for
		// the size buttons, so the ids resolve inside that sub-layout.
		cleanAll = (ImageView) findViewById(R.id.masaike_setting).findViewById(
				R.id.bt_clear);
		cleanAll.setOnClickListener(this);

		erase = (ImageView) findViewById(R.id.masaike_setting).findViewById(
				R.id.bt_erase);
		erase.setOnClickListener(effect_setting_OnClick);

		effect_grid = (ImageView) findViewById(R.id.masaike_setting)
				.findViewById(R.id.effect_grid);
		effect_grid.setOnClickListener(effect_setting_OnClick);

		effect_blur = (ImageView) findViewById(R.id.masaike_setting)
				.findViewById(R.id.effect_blur);
		effect_blur.setOnClickListener(effect_setting_OnClick);

		effect_color = (ImageView) findViewById(R.id.masaike_setting)
				.findViewById(R.id.effect_color);
		effect_color.setOnClickListener(effect_setting_OnClick);

		small = (ImageView) findViewById(R.id.masaike_setting).findViewById(
				R.id.path_width_setting).findViewById(R.id.small);
		small.setOnClickListener(path_Width_OnClick);

		mid = (ImageView) findViewById(R.id.masaike_setting).findViewById(
				R.id.path_width_setting).findViewById(R.id.mid);
		mid.setOnClickListener(path_Width_OnClick);

		big = (ImageView) findViewById(R.id.masaike_setting).findViewById(
				R.id.path_width_setting).findViewById(R.id.big);
		big.setOnClickListener(path_Width_OnClick);

        // getUri() is used as a file name in app-private storage and is opened with openFileInput.
        // Extras of any other type are ignored, which leaves the view without a source and skips
        // setDefault.
        Intent intent = getIntent();
        if (intent != null) {
            Object res = getIntent().getExtras().get("img_bitmap");
            if (res != null) {
                if (res instanceof ImageInfo) {
                    ImageInfo dto = (ImageInfo) res;
                    try {
                        FileInputStream in = openFileInput(dto.getUri());
                        Bitmap bmp = BitmapFactory.decodeStream(in);
                        in.close();
                        mvImage.setSrcPath(bmp);
                        // setDefault runs only after a successful load, so the default highlights
                        // appear only when an image is shown.
                        setDefault();
                    } catch (IOException e) {
                        // On a read failure the error is logged and the screen stays open without
                        // an image.
                        e.printStackTrace();
                    }
                }
            }
        }
	}

	/**
	 * Matches the mid case: value 10 and mid painted gray. It only highlights effect_grid and
	 * makes no setEffect call.
	 */
	private void setDefault() {
		mvImage.set_WIDTH(10);
		mid.setBackgroundColor(Color.GRAY);

		effect_grid.setBackgroundColor(Color.GRAY);
	}
	/**
	 * Reads the size of the default display through WindowManager.
	 */
	public int getScreenWidth(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		return display.getWidth();
	}

	public int getScreenHeight(Context context) { 
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
        return display.getHeight();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.caceleditPic:
			finish();
			break;
		case R.id.savePic:
			// The interstitial call comes first, and the save task starts whatever that call does.
			AdManager.getInstance().galtatoIntertitialShows();
			new SavePicTask().execute();
			break;
		case R.id.bt_clear:
			// Plays the rotato animation on the clear icon, clears the view and turns erase off so
			// the next strokes apply the effect again.
			cleanAll.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.rotato));
			mvImage.clear();
			mvImage.setErase(false);
			break;
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a worker
	 * thread. The screen finishes whether or not the save worked.
	 */
	private class SavePicTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
            showWaiting();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// A null bitmap from save() or a failed write counts as failure.
			Boolean result = true;
			Bitmap resultBmp = mvImage.save();
			if (resultBmp != null) {
				result = createImageFromBitmap(resultBmp) != null;
			} else {
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				Toast.makeText(
						Studio_masaike.this,
						getResources().getString(R.string.toast_save_fail),
						Toast.LENGTH_SHORT).show();
			}
            hideWaiting();
            finish();
		}

	}


    /**
     * The bitmap is compressed to PNG in memory and then written in one call to the fixed private
     * file "myImage". MODE_PRIVATE replaces earlier contents on each save. PNG is lossless, so the
     * quality value 100 has no effect. Any exception is logged and turns the return value into
     * null, which SavePicTask counts as a failure.
     */
    private String createImageFromBitmap(Bitmap bitmap) {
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
     * The layout is swapped to progress_ring after show(). setCancelable(false) stops the back key
     * from dismissing the dialog while the task runs.
     */
    private void showWaiting() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.progress_ring);
    }
    /**
     * The dialog stays null until showWaiting has run.
     */
    private void hideWaiting() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
