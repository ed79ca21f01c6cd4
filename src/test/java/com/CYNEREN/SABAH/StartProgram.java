package com.CYNEREN.SABAH;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;


/**
 * The program's start in its host (README): Robolectric opens the launcher, prints its titles,
 * opens the screen named by -Dscreen (the first by default), prints what that screen lists and
 * writes a PNG of each screen under target/, with the services and the stream server stand-in
 * run by Host. Not part of the test run (no Test suffix).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	@Test
	public void start() throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		String[] classes = launcher.getResources().getStringArray(R.array.screen_classes);
		System.out.println("Launcher lists:");
		printRows(launcher.getListView());
		writePng(launcher, "target/Launcher.png");
		String screen = System.getProperty("screen", classes.length > 0 ? classes[0] : "");
		int position = Arrays.asList(classes).indexOf(screen);
		if (position < 0) {
			System.out.println("No screen " + screen + " in the launcher.");
			return;
		}
		Host host = new Host();
		Activity activity = host.open(screen);
		System.out.println(screen + " lists:");
		printRows((ListView) activity.findViewById(android.R.id.list));
		writePng(activity, "target/" + screen + ".png");
		host.close();
	}

	private static void printRows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			StringBuilder row = new StringBuilder();
			collectText(adapter.getView(i, null, list), row);
			System.out.println("  " + (i + 1) + ". " + row.toString().trim());
		}
	}

	private static void collectText(View view, StringBuilder out) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			out.append(((TextView) view).getText()).append("  ");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	private static void writePng(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote " + path);
	}
}
