package com.CYNEREN.SABAH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** J11: the about item of a screen's menu opens the about dialog with the app's name and version. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AboutDialogTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] { { "Audio140648" }, { "Audio140649" }, { "Audio140650" },
                { "Audio140651" }, { "Audio140652" }, { "Audio140660" }, { "Audio140661" },
                { "Audio140662" }, { "Audio140664" } });
    }

    private final String screen;

    public AboutDialogTest(String screen) {
        this.screen = screen;
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        Activity activity = OpenScreen.open(screen, false);
        assertTrue(shadowOf(activity).clickMenuItem(R.id.about));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("About SABAH", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 1.0", ((TextView) dialog.findViewById(R.id.app_version)).getText().toString());
    }
}
