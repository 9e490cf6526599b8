package com.mivorio.dev86290.app219486;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadCacheTest {
	AppHost host;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppHost.serveStubs();
		host = new AppHost();
	}

	@Test
	public void explore() throws Exception {
		Podcast8875 list = Robolectric.buildActivity(Podcast8875.class).setup().get();
		host.settle();
		ListView lv = list.getListView();
		shadowOf(lv).populateItems();
		System.out.println("rows " + lv.getAdapter().getCount() + " children " + lv.getChildCount() + " cache " + list.audioCacheService);
		View row = lv.getChildAt(0);
		boolean r = row.performLongClick();
		System.out.println("longclick " + r + " dialog " + ShadowDialog.getLatestDialog());
	}
}
