/*
 * Opens the track info of row 0 through context-menu group 6 and checks that the dialog names its
 * title. Then, for each live-stream row, it reopens the screen and checks that the dialog shows
 * the StreamServer's song title, bitrate and listener line. The dialog's text is gathered by
 * walking its view tree depth first.
 */
package com.CYNEREN.SABAH;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.CYNEREN.SABAH.stub.StreamServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;

/** The track info entry shows the info dialog of a file track and of the live stream. */
public class TrackInfoTest extends ScreenJob {
	public TrackInfoTest(String screen) {
		super(screen);
	}

	@Test
	public void infoDialogShowsTheTrack() throws Exception {
		assertTrue(info(0).contains(((AudioItem) list.getAdapter().getItem(0)).getTitle()));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((AudioItem) list.getAdapter().getItem(i)).getType().isLiveStream()) {
				// The screen is reopened and the list looked up again, because the old list
				// belongs to the previous activity.
				activity = host.open(screen);
				list = (ListView) activity.findViewById(android.R.id.list);
				String text = info(i);
				assertTrue(text, text.contains(StreamServer.SONG_TITLE));
				assertTrue(text, text.contains(String.valueOf(StreamServer.BITRATE)));
				// The listener counts are checked as they look through the same string resource
				// the dialog uses.
				assertTrue(text, text.contains(activity.getString(R.string.metadata_current_listeners,
						StreamServer.CURRENT_LISTENERS, StreamServer.UNIQUE_LISTENERS)));
			}
		}
	}

	/** The text of the info dialog that the row's track info entry shows. */
	private String info(int position) throws Exception {
		contextMenu(6, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return text(dialog.getWindow().getDecorView());
	}

	/**
	 * A TextView gives its text and a newline, and a group gives its children's text in order. Any
	 * other view gives an empty string.
	 */
	private static String text(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}
}
