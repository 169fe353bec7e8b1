/*
 * Lets the user combine two or three picked pictures into one collage image, rearrange them and
 * save the result. onCreate reads the picture paths from Select_More_Info and picks the first two-
 * or three-picture template. It then stacks a background layer and a template layer in frame. The
 * bottom bar rebuilds these layers from a template icon, recolours the background, or hands over
 * to Studio_pin_free. A long press on a slot starts a drag, and dropping it on another slot swaps
 * the two bitmaps; around this the "isDraging" flag in the "Drag_Status" preferences is written.
 * Saving runs in SavePicTask, which paints the background and slot bitmaps onto a canvas, writes a
 * PNG to external storage and asks the media scanner to index it.
 */
package com.galtato.studio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.Display;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.DragShadowBuilder;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.Toast;

import com.google.example.games.basegameutils.AdManager;
import com.galtato.ImageStudio.R;
import com.galtato.bean.Select_More_Info;
import com.galtato.main.BigPicCompress;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class Studio_pin extends Activity implements OnDragListener,OnLongClickListener,OnClickListener{	
	/**
	 * Picture paths from Select_More_Info; only a size of 2 or 3 selects a template, and the mode
	 * builders read entries 0 to 2 by index.
	 */
	private List<String>pics;
	private LinearLayout selection_mode_bar,selection_bar;
	/**
	 * Resource id of the slot whose long press started the current drag; onDrag uses it as the
	 * source of the swap.
	 */
	private int	drag_id;
	/**
	 * Decoded pictures, loaded only while null by mode2_1 and mode3_1. mode2_2 and mode3_2 reuse
	 * them without loading, so they rely on an earlier build of the first layout. A rebuild fills
	 * slots from these fields, not from the tags swapped by dochange.
	 */
	private Bitmap one,two,three;
	/**
	 * Slot views of the current template layer, reassigned on every template build.
	 */
	private PinImageView img_pin_one,img_pin_two,img_pin_three;
	private AssetManager assets;
	
	/**
	 * Id of the highlighted template icon: 0 for the built-in icon, i+1 for asset folder i.
	 */
	private int mode_style=0;
	/**
	 * Current Mode_Id value; it picks the accepted slot ids in selectView and onLongClick and the
	 * drawing layout in savePic.
	 */
	private int mode;
	private LayoutParams item_params;
	/**
	 * Background index 0 to 4, shared by the background icon ids and the selectBG cases.
	 */
	private int bg_mode=0;
	private Dialog dialog;
	
	/**
	 * Reads the width in pixels of the default display through the window service.
	 */
	public int getScreenWidth(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getWidth();
	}
	public int getScreenHeight(Context context) {
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * Holds the stacked layers: the background layer with id BACKGROUND, then the template layer
	 * on top.
	 */
	private FrameLayout frame;
	private FrameLayout.LayoutParams params;

	/**
	 * Handles the three bottom bar buttons: it highlights the pressed one and empties the
	 * selection bar before filling it again.
	 */
	private OnClickListener mode_lis=new OnClickListener() {

		@Override
		public void onClick(View v) {
			select_Mode(v.getId());
			selection_bar.removeAllViews();
			switch (v.getId()) {
			// The free layout runs as its own activity, and this one finishes so Back does not
			// return to it.
			case R.id.pin_free: {
				Intent i=new Intent();
				i.setClass(Studio_pin.this, Studio_pin_free.class);
				startActivity(i);
				finish();
				break;
			}
			// The icon set depends on mode, so a two-picture session only offers two-picture
			// templates; mode_style keeps the earlier highlight.
			case R.id.pin_muban:
				init_pin_muban();
				select_Color(mode_style);
				break;
			case R.id.pin_bg:
				// Five background icons with view ids 0 to 4, matching selectBG's cases so that
				// select_Color can find the icon by bg_mode.
				for (int i = 0; i < 5; i++) {
					ImageView img = new ImageView(Studio_pin.this);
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
					default:
						break;
					}
					img.setScaleType(ScaleType.FIT_CENTER);
					img.setId(i);
					img.setOnClickListener(bg_lis);
					selection_bar.addView(img,item_params);
				}
				select_Color(bg_mode);
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Icon id 0 selects MODE2_1 and id 1 MODE2_2; higher ids only move the highlight. A rebuild
	 * clears frame first, because selectMode adds a new background and template layer.
	 */
	private OnClickListener muban_2_lis=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The assignment stores the icon id in mode_style before it is highlighted.
			select_Color(mode_style=v.getId());
			switch (v.getId()) {
			case 0:				
				frame.removeAllViews();
				selectMode(mode=Mode_Id.MODE2_1);
				break;
			case 1:				
				frame.removeAllViews();
				selectMode(mode=Mode_Id.MODE2_2);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Same mapping as muban_2_lis for the three-picture layouts: id 0 gives MODE3_1 and id 1 gives
	 * MODE3_2.
	 */
	private OnClickListener muban_3_lis=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			select_Color(mode_style=v.getId());
			switch (v.getId()) {
			case 0:				
				frame.removeAllViews();
				selectMode(mode=Mode_Id.MODE3_1);
				break;
			case 1:				
				frame.removeAllViews();
				selectMode(mode=Mode_Id.MODE3_2);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Stores the chosen index, so later template rebuilds keep the colour, then recolours the
	 * existing background layer.
	 */
	private OnClickListener bg_lis=new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			bg_mode=v.getId();
			selectBG(bg_mode);
			select_Color(bg_mode);			
		}
	};
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.studio_pin);
		
		pics=Select_More_Info.getData();		
		if(pics!=null){
			switch (pics.size()) {
			case 2:
				mode=Mode_Id.MODE2_1;
				break;
			case 3:
				mode=Mode_Id.MODE3_1;
				break;
			default:
				break;
			}
			frame=(FrameLayout) this.findViewById(R.id.frame);
			params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			// First build; frame is empty here, so no clearing is needed.
			selectMode(mode);
		}
		// Runs after mode is set, because init_pin_muban chooses its icon set from mode.
		init();
	}
	/**
	 * Sizes the selection icons in dp, for example 40 by 38 dp becomes 80 by 76 px at density 2.0.
	 */
	private void init() {
		
		findViewById(R.id.savePic).setOnClickListener(this);
		findViewById(R.id.caceleditPic).setOnClickListener(this);
		assets=getAssets();
		item_params=new LinearLayout.LayoutParams(dp2px(40), dp2px(38));	
		item_params.topMargin=dp2px(1);
		item_params.leftMargin=dp2px(2);
		item_params.rightMargin=dp2px(2);
		selection_mode_bar=(LinearLayout) this.findViewById(R.id.studio_pin_bottom_bar).findViewById(R.id.selection_mode);
		selection_mode_bar.findViewById(R.id.pin_muban).setOnClickListener(mode_lis);
		selection_mode_bar.findViewById(R.id.pin_bg).setOnClickListener(mode_lis);
		selection_mode_bar.findViewById(R.id.pin_free).setOnClickListener(mode_lis);
		// The template button starts highlighted, matching the template icons filled in below.
		select_Mode(R.id.pin_muban);
		selection_bar=(LinearLayout) this.findViewById(R.id.studio_pin_bottom_bar).findViewById(R.id.selection);
		init_pin_muban();
		select_Color(mode_style);
	}
	/**
	 * Clears every button's highlight, then greys only the button with the given id.
	 */
	private void select_Mode(int id) {
		for (int i = 0; i < selection_mode_bar.getChildCount(); i++) {
			selection_mode_bar.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
		}
		selection_mode_bar.findViewById(id).setBackgroundColor(Color.GRAY);
	}
	/**
	 * Skips an empty bar. Otherwise it clears all highlights and greys the child whose small
	 * integer id matches.
	 */
	private void select_Color(int id) {
		if (selection_bar.getChildCount()>0) {
			for (int i = 0; i < selection_bar.getChildCount(); i++) {
				selection_bar.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
			}
			selection_bar.findViewById(id).setBackgroundColor(Color.GRAY);
		}
	}
	// Template icons: the built-in one first, then one per folder under the assets directory
	private void init_pin_muban() {
		// Names of the subfolders under the asset directory; each must contain an icon.png.
		String[]filelist;
		ImageView img=new ImageView(this);
		switch (mode) {
		case Mode_Id.MODE2_1:
		case Mode_Id.MODE2_2:
			img.setImageResource(R.drawable.pin_2_1);
			img.setScaleType(ScaleType.FIT_CENTER);
			img.setId(0);
			img.setOnClickListener(muban_2_lis);
			selection_bar.addView(img, item_params);
			try {
				// For example, the first and second listed folders get icon ids 1 and 2, following
				// the built-in icon with id 0.
				filelist=assets.list("pin_mode_2");			
				for (int i = 0; i < filelist.length; i++) {
					InputStream is=assets.open("pin_mode_2/"+filelist[i]+"/icon.png");
					ImageView img1=new ImageView(this);
					img1.setImageBitmap(BitmapFactory.decodeStream(is));
					is.close();
					img1.setScaleType(ScaleType.FIT_CENTER);
					img1.setId(i+1);
					img1.setOnClickListener(muban_2_lis);
					selection_bar.addView(img1,item_params);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case Mode_Id.MODE3_1:
		case Mode_Id.MODE3_2:
			img.setImageResource(R.drawable.pin_3_1);
			img.setScaleType(ScaleType.FIT_CENTER);
			img.setId(0);
			img.setOnClickListener(muban_3_lis);
			selection_bar.addView(img,item_params);
			try {
				filelist=assets.list("pin_mode_3");			
				for (int i = 0; i < filelist.length; i++) {
					InputStream is=assets.open("pin_mode_3/"+filelist[i]+"/icon.png");
					ImageView img1=new ImageView(this);
					img1.setImageBitmap(BitmapFactory.decodeStream(is));
					is.close();
					img1.setScaleType(ScaleType.FIT_CENTER);
					img1.setId(i+1);
					img1.setOnClickListener(muban_3_lis);
					selection_bar.addView(img1,item_params);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Template identifiers stored in mode; each template layer in frame has its mode as its id,
	 * and the background layer has BACKGROUND.
	 */
	public class Mode_Id{
		public static final int BACKGROUND = 0;
		public static final int MODE3_1 = 1;
		public static final int MODE2_1 = 2;
		public static final int MODE2_2 = 3;
		public static final int MODE3_2 = 4;	
	}
	/**
	 * Recolours the layer with id BACKGROUND; an index outside 0 to 4 leaves it unchanged.
	 */
	private void selectBG(int bg_mode) {
		View view=frame.findViewById(Mode_Id.BACKGROUND);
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
		default:
			break;
		}
	}
	/**
	 * Callers other than onCreate clear frame first, so that only one BACKGROUND layer exists.
	 */
	private void selectMode(int mode) {
		// A fresh background is added on every template build, and the colour chosen earlier in
		// bg_mode is applied to it again.
		AddBG();
		selectBG(bg_mode);
		switch (mode) {
		case Mode_Id.MODE3_1:
			mode3_1();
			break;
		case Mode_Id.MODE2_1:
			mode2_1();
			break;
		case Mode_Id.MODE2_2:
			mode2_2();
			break;
		case Mode_Id.MODE3_2:
			mode3_2();
			break;
		default:
			break;
		}
	}
	/**
	 * Starts with the white gradient; selectMode then applies bg_mode over it.
	 */
	private void AddBG() {
		View layout=LayoutInflater.from(this).inflate(R.layout.studio_pin_bg, null);
		layout.setBackgroundResource(R.drawable.bg_white_gra);
		// selectBG and savePic find the background layer by its id, so no other child of frame may
		// use Mode_Id.BACKGROUND.
		layout.setId(Mode_Id.BACKGROUND);
		frame.addView(layout,params);
	}
	/**
	 * Pin_yasuo from BigPicCompress produces each bitmap, and only the first build of this layout
	 * pays that cost.
	 */
	private void mode2_1(){
		View layout=LayoutInflater.from(this).inflate(R.layout.studio_pin_mode2_1, null);
		layout.setId(Mode_Id.MODE2_1);
		frame.addView(layout,params);
		BigPicCompress compress=new BigPicCompress(Studio_pin.this);
		img_pin_one=(PinImageView) layout.findViewById(R.id.img_pin_top);
		img_pin_two=(PinImageView) layout.findViewById(R.id.img_pin_bottom);	
		img_pin_one.setOnDragListener(this);
		img_pin_two.setOnDragListener(this);
		img_pin_one.setOnLongClickListener(this);
		img_pin_two.setOnLongClickListener(this);
		if(one==null)
			one=compress.Pin_yasuo(pics.get(0));
		if (two==null)
			two=compress.Pin_yasuo(pics.get(1));
		img_pin_one.setImageBitmap(one);
		// The tag mirrors the shown bitmap, because dochange reads the tags to swap.
		img_pin_one.setTag(one);
		img_pin_two.setImageBitmap(two);
		img_pin_two.setTag(two);
		
	}
	/**
	 * Loads nothing; one and two must already be set by mode2_1.
	 */
	private void mode2_2(){		
		View layout=LayoutInflater.from(this).inflate(R.layout.studio_pin_mode2_2, null);
		layout.setId(Mode_Id.MODE2_2);
		frame.addView(layout,params);
		img_pin_one=(PinImageView) layout.findViewById(R.id.img_pin_top);
		img_pin_two=(PinImageView) layout.findViewById(R.id.img_pin_bottom);		
		img_pin_one.setOnDragListener(this);
		img_pin_two.setOnDragListener(this);
		img_pin_one.setOnLongClickListener(this);
		img_pin_two.setOnLongClickListener(this);
		img_pin_one.setImageBitmap(one);
		img_pin_one.setTag(one);
		img_pin_two.setImageBitmap(two);
		img_pin_two.setTag(two);
	}
	/**
	 * Builds the three-slot layout with ids left top, left bottom and right, loading missing
	 * bitmaps from pics entries 0 to 2.
	 */
	private void mode3_1(){		
		View layout=LayoutInflater.from(this).inflate(R.layout.studio_pin_mode3_1, null);
		layout.setId(Mode_Id.MODE3_1);
		frame.addView(layout,params);
		BigPicCompress compress=new BigPicCompress(Studio_pin.this);
		img_pin_one=(PinImageView) layout.findViewById(R.id.img_pin_left_top);
		img_pin_two=(PinImageView) layout.findViewById(R.id.img_pin_left_bottom);
		img_pin_three=(PinImageView) layout.findViewById(R.id.img_pin_right);
		img_pin_one.setOnDragListener(this);
		img_pin_two.setOnDragListener(this);
		img_pin_three.setOnDragListener(this);
		img_pin_one.setOnLongClickListener(this);
		img_pin_two.setOnLongClickListener(this);
		img_pin_three.setOnLongClickListener(this);
		if(one==null)
			one=compress.Pin_yasuo(pics.get(0));
		if (two==null)
			two=compress.Pin_yasuo(pics.get(1));
		if (three==null)
			three=compress.Pin_yasuo(pics.get(2));
		img_pin_one.setImageBitmap(one);
		img_pin_one.setTag(one);
		img_pin_two.setImageBitmap(two);
		img_pin_two.setTag(two);
		img_pin_three.setImageBitmap(three);
		img_pin_three.setTag(three);	
	}
	/**
	 * Reuses one, two and three from mode3_1, placing them top, left bottom and right bottom.
	 */
	private void mode3_2(){		
		View layout=LayoutInflater.from(this).inflate(R.layout.studio_pin_mode3_2, null);
		layout.setId(Mode_Id.MODE3_2);
		frame.addView(layout,params);
		img_pin_one=(PinImageView) layout.findViewById(R.id.img_pin_top);
		img_pin_two=(PinImageView) layout.findViewById(R.id.img_pin_left_bottom);
		img_pin_three=(PinImageView) layout.findViewById(R.id.img_pin_right_bottom);
		img_pin_one.setOnDragListener(this);
		img_pin_two.setOnDragListener(this);
		img_pin_three.setOnDragListener(this);
		img_pin_one.setOnLongClickListener(this);
		img_pin_two.setOnLongClickListener(this);
		img_pin_three.setOnLongClickListener(this);
		img_pin_one.setImageBitmap(one);
		img_pin_one.setTag(one);
		img_pin_two.setImageBitmap(two);
		img_pin_two.setTag(two);
		img_pin_three.setImageBitmap(three);
		img_pin_three.setTag(three);
	}
	/**
	 * Runs on SavePicTask's worker thread. The canvas matches frame's size, and the slot bitmaps
	 * are drawn with 10 dp margins and an 8 dp gap. For example, at density 2 with a 300 px high
	 * top picture, the second is drawn at x 20, y 336.
	 */
	private String savePic() {
		Bitmap bitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		// Only the background view is drawn as a view; the pictures come from each slot's
		// getImageBitmap.
		frame.findViewById(Mode_Id.BACKGROUND).draw(canvas);
		switch (mode) {
		case Mode_Id.MODE3_1:
			canvas.drawBitmap(img_pin_one.getImageBitmap(), dp2px(10), dp2px(10), paint);
			canvas.drawBitmap(img_pin_two.getImageBitmap(), dp2px(10),img_pin_one.getImageBitmap().getHeight()+dp2px(18), paint);
			// The right picture starts 18 dp after the first picture's width, at the same top as
			// it.
			canvas.drawBitmap(img_pin_three.getImageBitmap(),img_pin_one.getImageBitmap().getWidth()+dp2px(18), dp2px(10), paint);
			break;
		case Mode_Id.MODE2_1:
			canvas.drawBitmap(img_pin_one.getImageBitmap(), dp2px(10), dp2px(10), paint);
			canvas.drawBitmap(img_pin_two.getImageBitmap(), dp2px(10),img_pin_one.getImageBitmap().getHeight()+dp2px(18), paint);
			break;
		case Mode_Id.MODE2_2:
			canvas.drawBitmap(img_pin_one.getImageBitmap(), dp2px(10), dp2px(10), paint);
			canvas.drawBitmap(img_pin_two.getImageBitmap(), dp2px(10),img_pin_one.getImageBitmap().getHeight()+dp2px(18), paint);
			break;
		case Mode_Id.MODE3_2:
			canvas.drawBitmap(img_pin_one.getImageBitmap(), dp2px(10), dp2px(10), paint);
			canvas.drawBitmap(img_pin_two.getImageBitmap(), dp2px(10),img_pin_one.getImageBitmap().getHeight()+dp2px(18), paint);
			// The third picture sits beside the second, on the same row below the top one.
			canvas.drawBitmap(img_pin_three.getImageBitmap(),dp2px(18)+img_pin_two.getImageBitmap().getWidth(),img_pin_one.getImageBitmap().getHeight()+dp2px(18), paint);
			break;
		default:
			break;
		}
		// Each save creates a new file named from the current time in milliseconds inside this
		// folder.
		String savepath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/ImageStudio";
		File file = new File(savepath);
		try {
			if (!file.exists()) {
				file.mkdirs();
			}			
			File file1 = new File(savepath + "/pin"
					+ System.currentTimeMillis() + ".png");
			FileOutputStream fos;
			fos = new FileOutputStream(file1);
			// PNG is lossless, so the quality value 90 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
			fos.flush();
			fos.close();
			// The scan broadcast lets gallery apps list the new file.
			scanPhoto(this, file1.getAbsolutePath());
			return file1.getAbsoluteFile().toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Null tells onPostExecute to show the failure toast and keep the activity open.
		return null;
	}

	
	/**
	 * Converts dp to whole pixels for the current screen, for example 10 dp at density 1.5 gives
	 * 15.
	 */
	private int dp2px(int dip) {
		Resources r = getResources();
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dip, r.getDisplayMetrics()));
	}

	private static void scanPhoto(Context ctx, String imgFileName) {
		Intent mediaScanIntent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File file = new File(imgFileName);
		Uri contentUri = Uri.fromFile(file);
		mediaScanIntent.setData(contentUri);
		ctx.sendBroadcast(mediaScanIntent);
	}
	/**
	 * Returns true for every event, so each slot keeps receiving the drag up to the drop. After
	 * any drop it stores isDraging as true.
	 */
	@Override
	public boolean onDrag(View v, DragEvent event) {
		switch(event.getAction()){
		case DragEvent.ACTION_DROP:
			// Dropping a slot onto itself skips the swap.
			if (drag_id != v.getId()) {				
				dochange(drag_id,v.getId());
			}
			SharedPreferences sp=getSharedPreferences("Drag_Status", Context.MODE_PRIVATE);
			sp.edit().putBoolean("isDraging", true).commit();
			break;
			default:break;
		}
		return true;
	}
	/**
	 * Swaps the bitmaps and tags of the two slots, both looked up through selectView for the
	 * current mode.
	 */
	private void dochange(int from_id,int to_id) {
			PinImageView imagev_from=selectView(from_id);
			PinImageView imagev_to=selectView(to_id);
			Bitmap bg_from=(Bitmap) imagev_from.getTag();
			Bitmap bg_to=(Bitmap) imagev_to.getTag();
			imagev_from.setImageBitmap(bg_to);
			imagev_from.setTag(bg_to);
			imagev_to.setImageBitmap(bg_from);
			imagev_to.setTag(bg_from);
	}
	/**
	 * Maps a slot resource id to its field for the current mode; an id the mode does not use gives
	 * null.
	 */
	private PinImageView selectView(int id) {
		PinImageView view = null;
		switch (mode) {
		// MODE2_1 and MODE2_2 share the same top and bottom ids, so one drop target set serves both
		// two-picture layouts.
		case Mode_Id.MODE3_1:
			switch (id) {
			case R.id.img_pin_left_top:
				view = img_pin_one;
				break;
			case R.id.img_pin_left_bottom:
				view = img_pin_two;
				break;
			case R.id.img_pin_right:
				view = img_pin_three;
				break;
			default:
				break;
			}
			break;
		case Mode_Id.MODE2_1:
			switch (id) {
			case R.id.img_pin_top:
				view = img_pin_one;
				break;
			case R.id.img_pin_bottom:
				view = img_pin_two;
				break;
			default:
				break;
			}
			break;
		case Mode_Id.MODE2_2:
			switch (id) {
			case R.id.img_pin_top:
				view = img_pin_one;
				break;
			case R.id.img_pin_bottom:
				view = img_pin_two;
				break;
			default:
				break;
			}
			break;
		case Mode_Id.MODE3_2:
			switch (id) {
			case R.id.img_pin_top:
				view = img_pin_one;
				break;
			case R.id.img_pin_left_bottom:
				view = img_pin_two;
				break;
			case R.id.img_pin_right_bottom:
				view = img_pin_three;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return view;
	}
	@Override
	public boolean onLongClick(View v) {	
		boolean flag=false;
		// A press that has moved or has two fingers down refuses the drag and returns false. Any
		// other status calls setStatus, then starts a drag only for the current mode's slot ids.
		switch (((PinImageView)v).getStatus()) {
		case PinImageView.MOVE:
			flag=false;
			break;
		case PinImageView.MULTI:
			flag=false;
			break;
		default:
			SharedPreferences sp=getSharedPreferences("Drag_Status", Context.MODE_PRIVATE);
			Editor editor=sp.edit();
			// False is stored while a drag may start; branches that do not start one put true
			// again, and both are committed once below.
			editor.putBoolean("isDraging", false);
			((PinImageView)v).setStatus();
			switch (mode) {
			case Mode_Id.MODE3_1:
				switch (v.getId()) {
				case R.id.img_pin_left_top:
						drag_id=R.id.img_pin_left_top;
						v.startDrag(null, new DragShadowBuilder(v), v, 0);
						flag=true;
					break;
				case R.id.img_pin_left_bottom:
					drag_id=R.id.img_pin_left_bottom;
					v.startDrag(null, new DragShadowBuilder(v), v, 0);
					flag=true;
					break;
				case R.id.img_pin_right:
					drag_id=R.id.img_pin_right;
					v.startDrag(null, new DragShadowBuilder(v), v, 0);
					flag=true;
					break;

				default:
					editor.putBoolean("isDraging", true);
					flag=false;
					break;
				}
				break;
			case Mode_Id.MODE2_1:
				switch (v.getId()) {
				case R.id.img_pin_top:
					drag_id=R.id.img_pin_top;
					v.startDrag(null, new DragShadowBuilder(v), v, 0);
					flag=true;
					break;
				case R.id.img_pin_bottom:
					drag_id=R.id.img_pin_bottom;
					v.startDrag(null, new DragShadowBuilder(v), v, 0);
					flag=true;
					break;
				default:
					editor.putBoolean("isDraging", true);
					flag=false;
					break;
				}
				break;
			case Mode_Id.MODE2_2:
				switch (v.getId()) {
				case R.id.img_pin_top:
					drag_id=R.id.img_pin_top;
					v.startDrag(null, new DragShadowBuilder(v), v, 0);
					flag=true;
					break;
				case R.id.img_pin_bottom:
					drag_id=R.id.img_pin_bottom;
					v.startDrag(null, new DragShadowBuilder(v), v, 0);
					flag=true;
					break;
				default:
					editor.putBoolean("isDraging", true);
					flag=false;
					break;
				}
				break;
			case Mode_Id.MODE3_2:
				switch (v.getId()) {
				case R.id.img_pin_top:
					drag_id=R.id.img_pin_top;
					v.startDrag(null, new DragShadowBuilder(v), v, 0);
					flag=true;
					break;
				case R.id.img_pin_left_bottom:
					drag_id=R.id.img_pin_left_bottom;
					v.startDrag(null, new DragShadowBuilder(v), v, 0);
					flag=true;
					break;
				case R.id.img_pin_right_bottom:
					drag_id=R.id.img_pin_right_bottom;
					v.startDrag(null, new DragShadowBuilder(v), v, 0);
					flag=true;
					break;
				default:
					editor.putBoolean("isDraging", true);
					flag=false;
					break;
				}
				break;
			default:
				editor.putBoolean("isDraging", true);
				flag=false;
				break;
			}
			// A single commit writes only the final isDraging value.
			editor.commit();
			break;
		}
		// True consumes the long click only when a drag has started.
		return flag;
	}
	
	
	/**
	 * The content view is set after show(), so it replaces the layout the AlertDialog installs
	 * when first shown; the dialog cannot be cancelled by the user.
	 */
	private void showWaiting() {
		dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.progress_ring);
	}
	private void hideWaiting() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Saving first asks AdManager to show an interstitial ad, then composes and writes the picture
	 * off the UI thread.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.savePic:	
			AdManager.getInstance().galtatoIntertitialShows();
			new SavePicTask().execute();	
			break;
		case R.id.caceleditPic:				
			finish();
			break;
		default:
			break;
		}		
	}
	/**
	 * onPreExecute and onPostExecute run on the UI thread around savePic; the activity finishes
	 * only after a successful save.
	 */
	private class SavePicTask extends AsyncTask<Void, Integer, String>{

		@Override
		protected void onPreExecute() {
			showWaiting();
		}
		@Override
		protected String doInBackground(Void... params) {
			return savePic();
		}
		@Override
		protected void onPostExecute(String result) {
			hideWaiting();
			if(result!=null){
				Toast.
				makeText(Studio_pin.this,
						getResources().getString(R.string.toast_save_as)+result,Toast.LENGTH_LONG).
						show();	
				finish();
			}else{
				Toast.
				makeText(Studio_pin.this,
						getResources().getString(R.string.toast_save_fail),Toast.LENGTH_SHORT).
						show();
			}
		}
		
	}
	
}
