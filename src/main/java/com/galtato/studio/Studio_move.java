/*
 * Loads a bitmap from an app-private file named by the ImageInfo extra "img_bitmap" and shows it
 * in a ZoomImageView. Four buttons, l1 to l4, flip the image horizontally or vertically or turn it
 * left or right. Each click builds an animation on a worker thread and posts a message code to the
 * main-thread handler, which starts the animation. When the animation ends, the field image is
 * replaced by a transformed copy and message 5 redisplays it. isCanTouch keeps further clicks out
 * until the current transform is done. Saving writes the current image as PNG to the private file
 * "myImage" and closes the screen.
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
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.Toast;

import com.google.example.games.basegameutils.AdManager;
import com.galtato.ImageStudio.R;
import com.galtato.anim.Rotate3dAnimation;
import com.galtato.bean.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Studio_move extends Activity implements OnClickListener{
	private ZoomImageView zoom;
	/**
	 * Holds the current bitmap. It is replaced after each transform, and SavePicTask saves it as
	 * it stands.
	 */
	private Bitmap image;
	private Dialog d;
	private RotateAnimation turnRightAnim;
	private RotateAnimation turnLeftAnim;
	private Rotate3dAnimation flipHorizontalAnim,flipVerticalAnim;
	/**
	 * Set to false on a click and back to true only in onAnimationEnd.
	 */
	private boolean isCanTouch = true;
	/**
	 * Worker threads post codes here instead of touching the view: 1 to 4 start the animation that
	 * matches the button, and 5 redisplays image once a transform has finished.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				zoom.startAnimation(flipHorizontalAnim);
				break;
			case 2:
				zoom.startAnimation(flipVerticalAnim);
				break;
			case 3:
				zoom.startAnimation(turnLeftAnim);
				break;
			case 4:
				zoom.startAnimation(turnRightAnim);
				break;
			case 5:
				zoom.setImageBitmap(image);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Each flag is either 0 or 180, toggled on every flip, and it sets which way the next 3D
	 * animation turns.
	 */
	private int FlipHorizontal = 0;
	private int FlipVertical = 0;
	private int degree = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_move);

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
                        image = bmp;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
		// Runs after the load so that setImageBitmap receives the loaded bitmap, or null if
		// loading failed.
		initViews();
	}

	private void initViews() {
		zoom = (ZoomImageView)findViewById(R.id.zoom_image_view);
		zoom.settouchEnable(false);
		zoom.setImageBitmap(image);
		// l1 to l4 all go to this activity's onClick.
		findViewById(R.id.l1).setOnClickListener(this);
		findViewById(R.id.l2).setOnClickListener(this);
		findViewById(R.id.l3).setOnClickListener(this);
		findViewById(R.id.l4).setOnClickListener(this);

		findViewById(R.id.title_bar).findViewById(R.id.savePic)
				.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AdManager.getInstance().galtatoIntertitialShows();
						new SavePicTask().execute();
					}
				});
		
		findViewById(R.id.title_bar).findViewById(R.id.caceleditPic).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(isCanTouch){
			// 动画结束前不再接受点击，两次快点不会抢着翻转
			isCanTouch = false;
			switch (v.getId()) {
			case R.id.l1:
				// The angles depend on FlipHorizontal. The first tap passes 0 and 180 and the flag
				// becomes 180. The next tap passes 360 and 180 and the flag goes back to 0. The
				// view's center is passed both times.
				synchronized (image) {
					new Thread(new Runnable() {
						public void run() {
							if (FlipHorizontal == 0) {
								flipHorizontalAnim = new Rotate3dAnimation(FlipHorizontal,
										FlipHorizontal + 180, zoom.getWidth() / 2,
										zoom.getHeight() / 2, 0.0f, false, 0);
							} else {
								flipHorizontalAnim = new Rotate3dAnimation(FlipHorizontal + 180,
										FlipHorizontal, zoom.getWidth() / 2,
										zoom.getHeight() / 2, 0.0f, false, 0);
							}
							flipHorizontalAnim.reset();
							flipHorizontalAnim.setDuration(500);
							// With fill-after off, the view returns to its unanimated pose when
							// the animation ends. Showing the already flipped bitmap then makes
							// the end state match the animation.
							flipHorizontalAnim.setFillAfter(false);
							flipHorizontalAnim.setAnimationListener(new AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
									isCanTouch = false;
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									// The bitmap is flipped only after the animation, and message
									// 5 shows the result on the main thread.
									image = FlipHorizontalImage(image);
									handler.sendEmptyMessage(5);
									isCanTouch = true;
								}
							});
							// The animation is started on the main thread, and the flag toggle
							// afterwards sets the direction for the next tap.
							handler.sendEmptyMessage(1);
							if (FlipHorizontal == 0) {
								FlipHorizontal = 180;
							} else {
								FlipHorizontal = 0;
							}
						}
					}).start();
				}
				break;
			case R.id.l2:
				// Works like l1 but uses FlipVertical and passes different extra arguments to
				// Rotate3dAnimation.
				new Thread(new Runnable() {
					public void run() {
							if (FlipVertical == 0) {
								flipVerticalAnim = new Rotate3dAnimation(FlipVertical,
										FlipVertical + 180, zoom.getWidth() / 2,
										zoom.getHeight() / 2, 90.0f, false, 1);
							} else {
								flipVerticalAnim = new Rotate3dAnimation(FlipVertical + 180,
										FlipVertical, zoom.getWidth() / 2,
										zoom.getHeight() / 2, 90.0f, false, 1);
							}
							flipVerticalAnim.reset();
							flipVerticalAnim.setDuration(500);
							flipVerticalAnim.setFillAfter(false);
							flipVerticalAnim.setAnimationListener(new AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
									isCanTouch = false;
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									image = FlipVerticalImage(image);
									handler.sendEmptyMessage(5);
									isCanTouch = true;
								}
							});
							handler.sendEmptyMessage(2);
							if (FlipVertical == 0) {
								FlipVertical = 180;
							} else {
								FlipVertical = 0;
							}
					}
				}).start();
				break;
			case R.id.l3:
				new Thread(new Runnable() {
					public void run() {
						// Turns 0 to -90 degrees about the view's center (0.5 of its own size on
						// each axis), then applies TurnImage(0) at the end.
						turnLeftAnim = new RotateAnimation(0, -90, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						turnLeftAnim.setDuration(500);
						turnLeftAnim.setFillAfter(false);
						turnLeftAnim.setAnimationListener(new AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								isCanTouch = false;
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								image = TurnImage(0);
								handler.sendEmptyMessage(5);
								isCanTouch = true;
							}
						});
						handler.sendEmptyMessage(3);
					}
				}).start();
				break;
			case R.id.l4:
				new Thread(new Runnable() {
					public void run() {
						// Mirrors l3 with 0 to 90 degrees and TurnImage(1).
						turnRightAnim = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						turnRightAnim.setDuration(500);
						turnRightAnim.setFillAfter(false);
						turnRightAnim.setAnimationListener(new AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								isCanTouch = false;
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
								
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								image = TurnImage(1);
								handler.sendEmptyMessage(5);
								isCanTouch = true;
							}
						});
						handler.sendEmptyMessage(4);
					}
				}).start();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The row-major matrix scales x by -1, which mirrors the image left to right. createBitmap
	 * returns a new bitmap of the same size, with filtering on.
	 */
	public Bitmap FlipHorizontalImage(Bitmap bmp) {
		float[] turnValues = { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
		if (turnValues != null) {
			Matrix matrix = new Matrix();
			matrix.setValues(turnValues);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);
		}
		return bmp;
	}

	/**
	 * The y scale of -1 mirrors the image top to bottom. The width and height stay the same.
	 */
	public Bitmap FlipVerticalImage(Bitmap bmp) {
		float[] turnValues = { 1, 0, 0, 0, -1, 0, 0, 0, 1 };
		if (turnValues != null) {
			Matrix matrix = new Matrix();
			matrix.setValues(turnValues);
			bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
					bmp.getHeight(), matrix, true);
		}
		return bmp;
	}

	// flag 0 rotates 90 degrees counter-clockwise, flag 1 rotates 90 degrees clockwise
	public Bitmap TurnImage(int flag) {
		// This reads the field image, not a parameter, and only 0 and 1 are passed by callers. The
		// new bitmap swaps width and height, so a 400x300 image becomes 300x400. Turning by -90
		// about the pivot (w/2, w/2) maps a pixel (x, y) to (y, w - x); for 400x300, x' stays in
		// 0..300 and y' in 0..400. Turning by +90 about (h/2, h/2) maps it to (h - y, x), which
		// fits the same bounds.
		Matrix matrix = new Matrix();
		Bitmap bmpNew = null;
		switch (flag) {
		case 0:
			matrix.setRotate(-90, image.getWidth() / 2f, image.getWidth() / 2f);
			bmpNew = Bitmap.createBitmap(image.getHeight(), image.getWidth(),
					image.getConfig());
			break;
		case 1:
			matrix.setRotate(90, image.getHeight() / 2f, image.getHeight() / 2f);
			bmpNew = Bitmap.createBitmap(image.getHeight(), image.getWidth(),
					image.getConfig());
			break;
		default:
			break;
		}
		Canvas canvas = new Canvas(bmpNew);
		Paint paint = new Paint();
		canvas.drawBitmap(image, matrix, paint);

		return bmpNew;
	}
	

    /**
     * The result tells whether the write worked. A failed write is shown with a toast; the screen
     * closes either way.
     */
    private class SavePicTask extends AsyncTask<Void, Integer, Boolean> {
		@Override
		protected void onPreExecute() {
            showWaiting();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
            // Writes image with every flip and turn already applied. Returns true only when
            // createImageFromBitmap gives back a file name.
            return createImageFromBitmap(image) != null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
            hideWaiting();
            if (!result) {
                Toast.makeText(Studio_move.this, getResources().getString(R.string.toast_save_fail),
                        Toast.LENGTH_SHORT).show();
            }
            finish();
		}
	}


    /**
     * The bitmap is compressed to PNG in memory and then written to the fixed private file
     * "myImage", replacing what was there. Any exception is logged and turns the return value into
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
     * The layout is swapped to progress_ring after show(), and the dialog cannot be cancelled
     * while the save runs.
     */
    private void showWaiting() {
        d = new AlertDialog.Builder(this).create();
        d.show();
        d.setCancelable(false);
        d.setContentView(R.layout.progress_ring);
    }
    /**
     * The dialog stays null until showWaiting has run.
     */
    private void hideWaiting() {
        if (d != null) {
            d.dismiss();
        }
    }
}
