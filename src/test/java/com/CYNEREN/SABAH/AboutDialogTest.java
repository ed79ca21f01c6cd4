package com.CYNEREN.SABAH;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about item of a screen's menu opens the about dialog with the app's name and version. */
public class AboutDialogTest extends ScreenJob {
	public AboutDialogTest(String screen) {
		super(screen);
	}

	@Test
	public void aboutShowsNameAndVersion() throws Exception {
		assertTrue(menu(R.id.about));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About SABAH", shadowOf(dialog).getTitle().toString());
		assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
	}
}
