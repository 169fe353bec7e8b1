/*
 * Hosts a screen that applies one of sixteen image filters to a picture and saves the result to
 * app-private storage. onCreate decodes the picture from a private file named by the incoming
 * ImageInfo, and initViews wires up the filter tiles and buttons. A tap resets the image and runs
 * LoadTask, which filters off the UI thread and posts a message code to the handler; the handler
 * then displays the result. filter_type, set by the tap, tells SavePicTask whether to save
 * grayscale, PNG or JPEG.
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
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.example.games.basegameutils.AdManager;
import com.galtato.ImageFilter.HslModifyFilter;
import com.galtato.ImageFilter.Image;
import com.galtato.ImageFilter.LensFlareFilter;
import com.galtato.ImageFilter.LomoFilter;
import com.galtato.ImageFilter.ReflectionFilter;
import com.galtato.ImageFilter.SoftGlowFilter;
import com.galtato.ImageFilter.VideoFilter;
import com.galtato.ImageFilter.YCBCrLinearFilter;
import com.galtato.ImageStudio.R;
import com.galtato.bean.ImageInfo;
import com.galtato.studio.imagedeal.ImageFilter;
import com.galtato.studio.imagedeal.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**应用场景图片滤镜*/
public class Studio_lvjing extends Activity implements View.OnClickListener
{
	private ZoomImageView zoom_img;
	private Image image;
	private ImageFilter imageFilter;
	private int filter_type=-1;//0灰度滤镜；1彩色滤镜；2质量较低
	private Dialog progressDialog;
	/**
	 * Created with the activity on the main thread, so messages posted from background tasks end
	 * up calling setImageBitmap on the UI thread. Code 1 shows getdestImage(), code 2 shows a
	 * grayscale copy of destImage, and code 3 shows destImage exactly as written.
	 */
	private Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1:
					zoom_img.setImageBitmap(image.getdestImage());
					break;
				case 2:
					zoom_img.setImageBitmap(ImageUtil.toGrayscale(image.destImage));
					break;
				case 3://jni中处理过的，都使用这个
					zoom_img.setImageBitmap(image.destImage);
					break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_lvjing);
		Intent intent=getIntent();
		if(intent!=null)
		{
			// The extra is used only when it is an ImageInfo; if the file cannot be opened or
			// read, image stays null and the filter taps are ignored later.
			Object object=getIntent().getExtras().get("img_bitmap");//接收参数
			if(object!=null)
			{
				if(object instanceof ImageInfo)
				{
					ImageInfo imageInfo=(ImageInfo) object;
					try
					{
						FileInputStream in = openFileInput(imageInfo.getUri());
						Bitmap src = BitmapFactory.decodeStream(in);//给bitmap赋值
						in.close();
						image=new Image(src);
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		imageFilter=ImageFilter.getInstance();//初始化效果
		initViews();//初始化控件
	}

	/**
	 * Maps each tile id in ids_list to its layout so setSelected can reset every tile's background
	 * in one pass.
	 */
	private Map<Integer,LinearLayout> list_selection;
	private int[] ids_list={R.id.l1,R.id.l2,R.id.l3,R.id.l4,R.id.l5,R.id.l6,R.id.l7,R.id.l8,R.id.l9,R.id.l10,R.id.l11,R.id.l12,R.id.l13,R.id.l14,R.id.l15,R.id.l16};
	private void initViews()
	{
		list_selection=new HashMap<Integer, LinearLayout>();
		for (int i=0;i<ids_list.length;i++)
		{
			list_selection.put(ids_list[i], (LinearLayout)findViewById(ids_list[i]));
			list_selection.get(ids_list[i]).setOnClickListener(this);
		}
		// The l15 tile starts highlighted because it stands for the unfiltered picture.
		setSelected(R.id.l15);
		findViewById(R.id.savePic).setOnClickListener(this);
		findViewById(R.id.caceleditPic).setOnClickListener(this);
		zoom_img=(ZoomImageView) findViewById(R.id.zoom_image_view);
		// A missing or undecodable picture leaves the view empty and only shows a toast; onClick
		// then skips all filter handling.
		if(image!=null && image.getImage()!=null)
		{
			zoom_img.setImageBitmap(image.getImage());
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.toast_pic_notfind), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v)
	{
		// Stays false for tile taps, so the filter switch below runs only for ids other than save
		// and cancel.
		boolean isFinishOrCancel=false;
		switch (v.getId())
		{
			case R.id.savePic://保存按钮，保存图片数据到本地
				AdManager.getInstance().galtatoIntertitialShows();
				isFinishOrCancel=true;
				// SavePicTask finishes the activity itself once writing is done, so finish() is
				// not called here.
				new SavePicTask().execute();
				break;
			case R.id.caceleditPic://取消按钮，返回主界面
				isFinishOrCancel=true;
				finish();
				break;
		}
		// 没有图片时滤镜无从处理
		if(!isFinishOrCancel && image!=null)
		{
			setSelected(v.getId());
			switch (v.getId())
			{
				case R.id.l1:
				case R.id.l2:
				case R.id.l3:
				case R.id.l5:
				case R.id.l8:
				case R.id.l10:
				case R.id.l12:
				case R.id.l14:
					//所有使用第三方框架中的滤镜效果的点击后的处理方式
					filter_type=1;//定义保存时的图片类型
					// Each branch resets the image first, so filters never stack on the previous
					// result.
					image.resetImage();
					new LoadTask().execute(v.getId());
					break;
					
				case R.id.l4:
				case R.id.l6:
				case R.id.l9:
				case R.id.l11:
				case R.id.l16:
					//jni处理
					filter_type=1;
					image.resetImage();
					new LoadTask().execute(v.getId());
					break;
				case R.id.l7://漫画效果
					// 0 makes SavePicTask convert the result to grayscale, matching what handler
					// code 2 displays for this filter.
					filter_type=0;
					image.resetImage();
					new LoadTask().execute(v.getId());
					break;
				case R.id.l13:
					// 2 makes createImageFromBitmap write JPEG instead of PNG.
					filter_type=2;
					image.resetImage();
					new LoadTask().execute(v.getId());
					break;
				case R.id.l15:
					filter_type=1;//原图是彩色的
					image.resetImage();
					// No task is needed here: after the reset, message 1 simply redisplays the
					// image.
					handler.sendEmptyMessage(1);
					break;
			}
		}
	}
	/**
	 * selected_id must be one of ids_list, because list_selection holds only those keys and any
	 * other id would give a null layout.
	 */
	private void setSelected(int selected_id)
	{
		for (int i=0;i<ids_list.length;i++)
		{
			list_selection.get(ids_list[i]).setBackgroundColor(Color.TRANSPARENT);
		}
		list_selection.get(selected_id).setBackgroundColor(Color.GRAY);
	}
	private class LoadTask extends AsyncTask<Integer, Integer, Boolean>
	{
		@Override
		protected void onPreExecute()
		{
			initProgress();
		}
		@Override
		protected Boolean doInBackground(Integer... params)
		{
			// jni_deal records whether this run already posted its own display message.
			JniImageFilterUtils jniImageFilterUtils = new JniImageFilterUtils();
			List<Integer> jni_deal=new ArrayList<Integer>();
			switch (params[0])
			{
				case R.id.l1:
					// Library filters return a new Image that replaces the field. Message 1, sent
					// after the switch, then shows its getdestImage().
					image = new LensFlareFilter().process(image);
					break;
				case R.id.l2:
					image = new LomoFilter(1).process(image);
					break;
				case R.id.l3:
					image=new SoftGlowFilter(0, 0.0f, 0.0f).process(image);
					break;
				case R.id.l5:
					image = new LomoFilter(2).process(image);
					break;
				case R.id.l8:
					image=new ReflectionFilter(false).process(image);
					break;
				case R.id.l10:
					image = new VideoFilter(3).process(image);
					break;
				case R.id.l12:
					image=new YCBCrLinearFilter(new YCBCrLinearFilter.Range(-0.4f, 0.6f)).process(image);
					break;
				case R.id.l14:
					image = new LomoFilter(3).process(image);
					break;	
				case R.id.l13:
					image = new HslModifyFilter(35.0f).process(image);
					break;
				case R.id.l4:
					// Native filters work on a packed ARGB int array taken from the source bitmap,
					// with one row per width. For a 100x50 picture that is 5000 ints with a stride
					// of 100. The returned array becomes a new ARGB_8888 destImage of the same
					// size.
					int[] pix4 = new int[image.getWidth() * image.getHeight()];
					image.image.getPixels(pix4, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
					pix4 = jniImageFilterUtils.BlackWhiteFilter(pix4, image.getWidth(), image.getHeight());
					image.destImage = Bitmap.createBitmap(pix4, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
					handler.sendEmptyMessage(3);
					jni_deal.add(params[0]);
					break;
		        case R.id.l6:
					int[] pix6 = new int[image.getWidth() * image.getHeight()];
					image.image.getPixels(pix6, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
					pix6 = jniImageFilterUtils.MoltenFilter(pix6, image.getWidth(), image.getHeight());
					image.destImage = Bitmap.createBitmap(pix6, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
					handler.sendEmptyMessage(3);
					jni_deal.add(params[0]);
					break;
		        case R.id.l9:
					int[] pix9 = new int[image.getWidth() * image.getHeight()];
					image.image.getPixels(pix9, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
					pix9 = jniImageFilterUtils.FeatherFilter(pix9, image.getWidth(), image.getHeight());
					image.destImage = Bitmap.createBitmap(pix9, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
					handler.sendEmptyMessage(3);
					jni_deal.add(params[0]);
					break;
		        case R.id.l11:
					int[] pix11 = new int[image.getWidth() * image.getHeight()];
					image.image.getPixels(pix11, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
					pix11 = jniImageFilterUtils.InvertFilter(pix11, image.getWidth(), image.getHeight());
					image.destImage = Bitmap.createBitmap(pix11, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
					handler.sendEmptyMessage(3);
					jni_deal.add(params[0]);
					break;
		        case R.id.l16:
					int[] pix16 = new int[image.getWidth() * image.getHeight()];
					image.image.getPixels(pix16, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
					pix16 = jniImageFilterUtils.Nostalgia(pix16, image.getWidth(), image.getHeight());
					image.destImage = Bitmap.createBitmap(pix16, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
					handler.sendEmptyMessage(3);
					jni_deal.add(params[0]);
					break;
			    case R.id.l7:
				int[] pix7 = new int[image.getWidth() * image.getHeight()];//暂时单独处理
				image.image.getPixels(pix7, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
				pix7 = jniImageFilterUtils.ComicFilter(pix7, image.getWidth(), image.getHeight());
				image.destImage = Bitmap.createBitmap(pix7, image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
				// The comic filter posts code 2, so the view shows a grayscale version of the
				// native output.
				handler.sendEmptyMessage(2);
				jni_deal.add(params[0]);
				break;
			}
			// Native branches have already posted code 3 or 2. Sending 1 as well would make the
			// view show getdestImage() in place of the native result.
			if(!jni_deal.contains(params[0]))//jni处理过的后面不能做图片显示，会影响原图的显示
				handler.sendEmptyMessage(1);
			jni_deal.clear();
			return true;
		}
		@Override
		protected void onProgressUpdate(Integer... values)
		{
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			// Dismisses the dialog that initProgress stored in the shared field; every task run
			// creates and assigns a fresh one.
			progressDialog.dismiss();
		}
	}
	/**
	 * Shows an empty alert dialog, then swaps its content for the progress ring. Making it
	 * non-cancelable keeps the user from tapping again while a task runs.
	 */
	private void initProgress()
	{
		progressDialog = new AlertDialog.Builder(this).show();
		progressDialog.setCancelable(false);
		progressDialog.setContentView(R.layout.progress_ring);
	}
	private class SavePicTask extends AsyncTask<Void, Integer, Void>
	{
		@Override
		protected void onPreExecute()
		{
			initProgress();
		}
		@Override
		protected Void doInBackground(Void... params)
		{
			Bitmap src;
			// filter_type is still -1 if no tile was tapped. In that case nothing is written, but
			// onPostExecute still closes the screen.
			switch (filter_type)
			{
				case 0:
					// Grayscale is applied at save time so the file matches the grayscale view
					// that handler code 2 shows for the comic filter.
					src=ImageUtil.toGrayscale(image.getdestImage());
					createImageFromBitmap(src);
					break;
				case 1:
				case 2:
					src=image.destImage;
					createImageFromBitmap(src);
					break;
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result)
		{
			progressDialog.dismiss();
			finish();
		}
	}
	/**
	 * Compresses the bitmap at quality 100 into memory, then writes it to the private file
	 * "myImage", replacing any earlier save. Returns that name, or null if compressing or writing
	 * throws.
	 */
	private String createImageFromBitmap(Bitmap bitmap)
	{
		try
		{
			String fileName = "myImage";
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The JPEG branch applies only to the l13 filter; every other saved result is written
			// as PNG.
			if (filter_type==2)
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
			else
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			FileOutputStream fo = openFileOutput(fileName, Context.MODE_PRIVATE);
			fo.write(bytes.toByteArray());
			fo.close();
			return fileName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
