/*
 * Boots the app in Robolectric with the caller's own images and prints what it shows. The order
 * matters: storage is mounted and filled and the media provider is registered before MainActivity
 * is built, because its scan queries that provider. The main looper is then pumped until the pager
 * has an adapter, then for a further fixed spell in which each started service is created and run.
 * Only after that are the screenshot taken and the pager, pushed apps and folder list printed.
 */
package com.galtato.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.dalnobex.ad.model.PushModel;
import com.dalnobex.ad.util.RuiyouPre;
import com.galtato.ImageStudio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * The app's start (not a test): mvn test -Dtest=Start -Dimages=FOLDER
 * Copies the images of FOLDER into the emulated external storage (DCIM/Camera), registers the
 * media stand-in, launches MainActivity, saves target/home.png and prints what the screen holds,
 * the SDK's pushed apps (with the ad server stand-in and the proxy settings) and the folders found.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		String images = System.getProperty("images");
		// Stops at once with a usage message when the property is missing or is not a directory.
		if (images == null || !new File(images).isDirectory()) {
			throw new IllegalArgumentException("give a folder of images: -Dimages=FOLDER");
		}
		// Marks external storage as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
		camera.mkdirs();
		// Copies only the top-level files; subfolders are skipped, and REPLACE_EXISTING lets a
		// rerun overwrite earlier copies.
		for (File f : new File(images).listFiles()) {
			if (f.isFile()) {
				Files.copy(f.toPath(), new File(camera, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		Robolectric.setupContentProvider(MediaProvider.class, "media");

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity home = controller.get();
		ViewPager pager = (ViewPager) home.findViewById(R.id.image_grallery);
		// 等待扫描线程、图片加载和 SDK 的网络请求
		for (int i = 0; i < 100 && pager.getAdapter() == null; i++) {
			// Waits at most 100 × 50 ms = 5 s for the scan to hand the pager an adapter.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// A further fixed 40 × 50 ms = 2 s lets image loads and network replies land.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric creates no started service by itself: the start runs them as the system would
			Intent s;
			// Drains the queue of started service intents on each pass, so services started by
			// other services are also run.
			while ((s = shadowOf(home.getApplication()).getNextStartedService()) != null) {
				// The class name comes from the intent, so the cast to Class<Service> is
				// unchecked. Each service is created and then given one start command with flags 0
				// and start id 1.
				Robolectric.buildService((Class<Service>) Class.forName(s.getComponent().getClassName()), s)
						.create().startCommand(0, 1);
			}
		}

		View root = home.getWindow().getDecorView();
		// Draws the decor view at its laid-out size; Bitmap.createBitmap rejects a width or height
		// of 0.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// A relative path, so the file lands under the working directory's target folder.
		File png = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		System.out.println("== Home screen (" + png.getAbsolutePath() + ")");
		System.out.println("pager image_grallery: " + pager.getAdapter().getCount() + " pictures");
		printTexts(root, "  ");
		// Only a pager with pictures has a page to tap.
		if (pager.getAdapter().getCount() > 0) {
			pager.getChildAt(0).performClick();
			System.out.println("a tap on the page opens Studio with "
					+ shadowOf(home).getNextStartedActivity().getStringExtra("img_path"));
		}

		List<PushModel> pushed = RuiyouPre.getInstance(home).getPushModelList();
		System.out.println("== Pushed apps (SDK): " + pushed.size());
		for (PushModel app : pushed) {
			System.out.println("  " + app.getWallpaperName() + " (" + app.getWallpaperPackageName() + ")");
		}

		// enter_studio starts the folder list, which is built from that intent so its rows can be
		// read.
		home.findViewById(R.id.enter_studio).performClick();
		SelectFolder_Views folders = Robolectric.buildActivity(SelectFolder_Views.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) folders.findViewById(R.id.folders);
		System.out.println("== Folders (enter_studio)");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) item.findViewById(R.id.folder_name)).getText());
		}
	}

	private static void printTexts(View v, String indent) {
		// A view that is not VISIBLE is skipped together with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Prints each non-empty text with its view's class name; every depth uses the same
			// indent.
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				printTexts(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
