/*
 * Runs the app in Robolectric as a command-line preview rather than a check. It builds the screen
 * class named by the screen property, with Dashboard as the default, and optionally taps the list
 * row given by tap, following any activity that tap starts. It then prints the visible text tree
 * and renders the window to a PNG. Every screen opened goes through open, which settles background
 * work and lays the window out at a fixed 480 by 800, so rows and drawing have real sizes.
 */
package com.mivorio.dev86290.app219486;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): opens the launcher screen, or the one named by -Dscreen, then
 * follows -Dtap=N (a tap on row N of the screen's list, opening what it starts), prints what the
 * screen shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		String screen = System.getProperty("screen", "Dashboard");
		// The screen name is a simple class name in the app package; an unknown name fails at
		// Class.forName in open.
		Intent intent = new Intent().setClassName("com.mivorio.dev86290.app219486", "com.mivorio.dev86290.app219486." + screen);
		Activity activity = open(host, intent);
		String tap = System.getProperty("tap", "");
		// An empty tap property skips the tap; a value that is not a number makes parseInt throw.
		if (tap.length() > 0) {
			// The first AdapterView in a depth-first walk is used, so when there are several
			// lists, the earliest in view order wins.
			AdapterView<?> list = find(activity.getWindow().getDecorView());
			int row = Integer.parseInt(tap);
			// getChildAt needs rows that are laid out, which open's fixed layout pass supplies.
			list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
			host.settle();
			// Started activities are only recorded, so the next one is built through open; if the
			// tap starts nothing, the tapped screen stays current.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = open(host, next);
			}
		}
		View root = activity.getWindow().getDecorView();
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
		print(root, "");
		// The width and height come from the fixed layout in open; createBitmap throws on a zero
		// size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, so the target directory must already
		// exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== saved target/screen.png");
	}

	@SuppressWarnings("unchecked")
	private static Activity open(AppHost host, Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(c, intent).setup().get();
		host.settle();
		// Exact measure and layout give the decor view 480 by 800 bounds, which the row lookup and
		// the bitmap size both depend on.
		activity.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		activity.getWindow().getDecorView().layout(0, 0, 480, 800);
		return activity;
	}

	private static AdapterView<?> find(View view) {
		// The search checks a view before its children and the earlier children first, and returns
		// null when there is no list.
		if (view instanceof AdapterView) {
			return (AdapterView<?>) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				AdapterView<?> found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void print(View view, String indent) {
		// A view that is hidden or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof android.webkit.WebView) {
			System.out.println(indent + "[web page " + ((android.webkit.WebView) view).getUrl() + "]");
		}
		if (view instanceof ViewGroup) {
			// Children of a list get an extra "  | " prefix so rows print nested under their list;
			// other groups keep the indent, so layout nesting alone adds none.
			String inner = view instanceof AdapterView ? indent + "  | " : indent;
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), inner);
			}
		}
	}
}
