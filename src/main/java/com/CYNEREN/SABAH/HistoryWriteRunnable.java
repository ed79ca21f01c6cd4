/*
 * Copies the model's history under its list lock, then writes each record as a historical-record
 * element with activity, time and weight attributes inside a single historical-records root,
 * replacing the model's file; failing to open or write the file ends the run without notice.
 */
package com.CYNEREN.SABAH;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's history to its file on the model's executor, in the form HistoryReadRunnable
 * reads.
 */
final class HistoryWriteRunnable implements Runnable {
    final ItemModel model;

    HistoryWriteRunnable(ItemModel model, byte b) {
        this.model = model;
    }

    @Override
    public final void run() {
        List records;
        synchronized (model.listLock) {
            // Copying under the lock lets the slow file write run without holding it, so records
            // added meanwhile are not blocked and are left for a later write.
            records = new ArrayList(model.history);
        }
        FileOutputStream out;
        try {
            // MODE_PRIVATE replaces the file's previous contents rather than appending to them.
            out = model.context.openFileOutput(model.fileName, Context.MODE_PRIVATE);
        } catch (IOException e) {
            return;
        }
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, null);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "historical-records");
            for (int i = 0; i < records.size(); i++) {
                ActivityUsageRecord record = (ActivityUsageRecord) records.get(i);
                serializer.startTag(null, "historical-record");
                serializer.attribute(null, "activity", record.component.flattenToString());
                // Time and weight are written as decimal strings, which the reader turns back with
                // Long.parseLong and Float.parseFloat.
                serializer.attribute(null, "time", String.valueOf(record.time));
                serializer.attribute(null, "weight", String.valueOf(record.weight));
                serializer.endTag(null, "historical-record");
            }
            serializer.endTag(null, "historical-records");
            serializer.endDocument();
        } catch (IOException ignored) {
        } finally {
            try {
                // Closing in finally releases the file even when serialization throws part way.
                out.close();
            } catch (IOException ignored) {
            }
        }
    }
}
