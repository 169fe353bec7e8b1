package com.galtato.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;

import com.android.providers.media.MediaProvider;
import com.galtato.ImageStudio.R;
import com.galtato.studio.Studio;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Writes a small PNG picture and gives its path. */
	static String picture(String dir, String name, int color) throws Exception {
		File d = new File(Environment.getExternalStorageDirectory(), dir);
		d.mkdirs();
		File f = new File(d, name);
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f.getAbsolutePath();
	}

	/** Starts the home screen as the launcher does and waits for its MediaStore scan. */
	static MainActivity home() throws Exception {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.image_grallery);
		for (int i = 0; i < 200 && pager.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull("the scan ended", pager.getAdapter());
		return home;
	}

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// 无网络：广告 SDK 不启动
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	@Test
	public void homePagesTheBiggestDcimFolderAndOpensStudio() throws Exception {
		picture("DCIM/Camera", "a.png", Color.RED);
		picture("DCIM/Camera", "b.png", Color.GREEN);
		picture("DCIM/Small", "c.png", Color.BLUE);
		picture("Pictures", "d.png", Color.BLUE);
		picture("Pictures", "e.png", Color.BLUE);
		picture("Pictures", "f.png", Color.BLUE);
		MainActivity home = home();
		ViewPager pager = (ViewPager) home.findViewById(R.id.image_grallery);
		assertEquals(2, pager.getAdapter().getCount());

		pager.getChildAt(0).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(Studio.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getStringExtra("img_path").matches(".*/DCIM/Camera/[ab]\\.png"));
	}

	@Test
	public void withoutDcimThePagerIsEmpty() throws Exception {
		picture("Pictures", "d.png", Color.BLUE);
		ViewPager pager = (ViewPager) home().findViewById(R.id.image_grallery);
		assertEquals(0, pager.getAdapter().getCount());
	}

	@Test
	public void cameraPhotoOpensStudio() throws Exception {
		MainActivity home = home();
		home.findViewById(R.id.camera_getPic).performClick();
		ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", sent.intent.getAction());
		Uri output = sent.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ImageStudio/Camera"), photo.getParentFile());
		assertTrue(photo.getName().matches("\\d+\\.png"));

		// 相机应用：把照片写进给定的文件并返回 RESULT_OK
		picture("ImageStudio/Camera", photo.getName(), Color.YELLOW);
		shadowOf(home).receiveResult(sent.intent, Activity.RESULT_OK, null);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(Studio.class.getName(), next.getComponent().getClassName());
		assertEquals(photo.getAbsolutePath(), next.getStringExtra("img_path"));

		home.findViewById(R.id.camera_getPic).performClick();
		sent = shadowOf(home).getNextStartedActivityForResult();
		shadowOf(home).clearNextStartedActivities();
		shadowOf(home).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
