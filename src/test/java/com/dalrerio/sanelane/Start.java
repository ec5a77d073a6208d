package com.dalrerio.sanelane;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the game under Robolectric, plays the host's part, then writes what the
 * screen shows to target/start.png and prints the home screen's texts.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Host.reset();
		SaneLaneActivity activity = Host.loaded();
		// One frame lays the screen out. Bitmap.createBitmap throws on a zero width or height.
		Host.frames(1);

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream fails if target is missing. A Maven test run creates it.
		File png = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png);
		System.out.println("Home screen texts: " + Host.texts(AppObjects.getInstance().getHomeView()));
	}
}
