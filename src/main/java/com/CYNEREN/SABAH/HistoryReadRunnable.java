package com.CYNEREN.SABAH;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file (historical-record elements with activity, time and weight) on
 * the model's executor, puts the records before any made since, and re-sorts on the main thread.
 * A missing or unreadable file leaves the history as it is.
 */
final class HistoryReadRunnable implements Runnable {
    final ItemModel model;

    HistoryReadRunnable(ItemModel model, byte b) {
        this.model = model;
    }

    @Override
    public final void run() {
        FileInputStream in;
        try {
            in = model.context.openFileInput(model.fileName);
        } catch (IOException e) {
            return;
        }
        List records = new ArrayList();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG && "historical-record".equals(parser.getName())) {
                    records.add(new ActivityUsageRecord(XmlUtils.findAttributeValue(parser, "activity"),
                            Long.parseLong(XmlUtils.findAttributeValue(parser, "time")),
                            Float.parseFloat(XmlUtils.findAttributeValue(parser, "weight"))));
                }
            }
        } catch (XmlPullParserException | IOException | NumberFormatException e) {
            return;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        synchronized (model.listLock) {
            model.history.addAll(0, records);
            model.trimHistory();
        }
        model.handler.post(new Runnable() {
            @Override
            public void run() {
                model.notifyListsChanged();
            }
        });
    }
}
