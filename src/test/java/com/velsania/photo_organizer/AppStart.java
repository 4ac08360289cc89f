package com.velsania.photo_organizer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (kept out of the default test run):  copies the folder that
 * -Dpictures names (albums of pictures) into the device's DCIM, starts BaseActivity from the launcher intent, and shows
 * the screen: target/screen.png and the visible texts. -Dclicks="Accept|OK" clicks, in turn, the
 * controls that show those texts, as a user would (the first start asks to accept the terms and
 * for a home directory before the album list shows).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws IOException {
		// Without -Dpictures nothing is copied, and the app starts on whatever DCIM already holds.
		String pictures = System.getProperty("pictures");
		if (pictures != null) {
			// The folder keeps its own name under DCIM, so -Dpictures=/x/Albums gives
			// DCIM/Albums/...
			copy(new File(pictures), new File(AppDriver.dcim(), new File(pictures).getName()));
		}
		BaseActivity activity = AppDriver.launchMain();
		// A missing -Dclicks splits to [""], so no click is made. Empty entries between bars are
		// skipped too.
		for (String text : System.getProperty("clicks", "").split("\\|")) {
			if (text.length() > 0) {
				System.out.println("Click: " + text);
				AppDriver.click(AppDriver.findText(activity, text));
			}
		}
		File png = new File(System.getProperty("screen", "target/screen.png"));
		AppDriver.screenshot(activity, png);
		System.out.println("Screen: " + png.getAbsolutePath());
		for (String text : AppDriver.texts(activity)) {
			System.out.println("  " + text);
		}
	}

	private static void copy(File from, File to) throws IOException {
		if (from.isDirectory()) {
			to.mkdirs();
			// Copies recursively, overwriting files of the same name in the target.
			for (File child : from.listFiles()) {
				copy(child, new File(to, child.getName()));
			}
			return;
		}
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		byte[] buffer = new byte[8192];
		// read returns -1 at the end of the file, which stops the loop.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		out.close();
	}
}
