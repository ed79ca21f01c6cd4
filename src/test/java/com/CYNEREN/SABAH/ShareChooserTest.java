/*
 * Seeds a share history file in which only app b has a record, registers apps a and b as handlers
 * of a text send, and expects ItemModel to list b first once it has read the history. Choosing
 * position 1 must give a send intent aimed at a and must write records for both apps back to the
 * file. Both the reorder and the write can land after the calls return, so each is polled for up
 * to 500 rounds of 10 ms.
 */
package com.CYNEREN.SABAH;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The share chooser lists the apps most used first (saved history) and records each choice. */
@RunWith(RobolectricTestRunner.class)
public class ShareChooserTest {
    @Test
    public void ordersAppsByHistoryAndRecordsChoice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String file = "share_history_test.xml";
        // Writes the history in the record format the model reads: one entry for b's component
        // with weight 1.0.
        FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE);
        out.write(("<?xml version='1.0' encoding='utf-8'?><historical-records>"
                + "<historical-record activity=\"com.app.b/com.app.b.Send\" time=\"1\" weight=\"1.0\" />"
                + "</historical-records>").getBytes(StandardCharsets.UTF_8));
        out.close();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // App a is added first, so b leading later shows that the order came from the history and
        // not from registration.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, app("com.app.a"));
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(send, app("com.app.b"));

        ItemModel model = ItemModel.getInstance(context, file);
        model.setIntent(send);
        // Polls for about 5 seconds at most, idling the main looper each round so that work posted
        // to it gets run.
        for (int i = 0; i < 500 && !"com.app.b".equals(model.getResolveInfo(0).activityInfo.packageName); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("com.app.b", model.getResolveInfo(0).activityInfo.packageName);
        assertEquals("com.app.a", model.getResolveInfo(1).activityInfo.packageName);

        // After the reorder, index 1 is app a.
        Intent chosen = model.createLaunchIntent(1);
        assertEquals("com.app.a", chosen.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, chosen.getAction());
        File saved = new File(context.getFilesDir(), file);
        String xml = "";
        // The history may be written later, so the whole file is reread each round until a's
        // component appears.
        for (int i = 0; i < 500 && !xml.contains("com.app.a/"); i++) {
            Thread.sleep(10);
            xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        }
        assertTrue(xml, xml.contains("activity=\"com.app.a/com.app.a.Send\""));
        assertTrue(xml, xml.contains("activity=\"com.app.b/com.app.b.Send\""));
    }

    /**
     * Builds a handler whose component is pkg/pkg.Send, the same form as the history records, for
     * example com.app.b/com.app.b.Send.
     */
    private static ResolveInfo app(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Send";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        return info;
    }
}
