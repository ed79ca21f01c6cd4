package com.CYNEREN.SABAH;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * An expandable collection is expanded by its PlaylistManager (the podcast track becomes the
 * feed's episodes), expanded again by refresh, saved on stop and loaded on the next start; any
 * other collection shows its tracks as they are.
 */
public class RefreshTest extends ScreenJob {
	public RefreshTest(String screen) {
		super(screen);
	}

	@Test
	public void expandableCollectionExpandsSavesAndLoads() throws Exception {
		int types = activity.getResources().getIdentifier(screen + "_track_types", "array", activity.getPackageName());
		int files = activity.getResources().getIdentifier(screen + "_track_files", "array", activity.getPackageName());
		int tracks = activity.getResources().getStringArray(files).length;
		if (!Playlist.isExpandable(activity, types, files)) {
			assertEquals(tracks, list.getAdapter().getCount());
			return;
		}
		// The stand-in's feed has two episodes in place of the podcast track.
		assertEquals(tracks + 1, list.getAdapter().getCount());
		menu(R.id.refresh);
		assertEquals(tracks + 1, list.getAdapter().getCount());
		host.controller.pause().stop();
		host.run();
		host.streamServer.stop();
		activity = host.open(screen);
		assertEquals(tracks + 1, ((android.widget.ListView) activity.findViewById(android.R.id.list)).getAdapter().getCount());
	}
}
