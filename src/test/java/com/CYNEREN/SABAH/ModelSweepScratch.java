package com.CYNEREN.SABAH;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelSweepScratch {
	static final String[] IDS = {"648","649","650","651","652","653","654","655","656","657","658","659","660","661","662","663","664","665","666","667","668","669","670","671","751","752","753","754","755","756","757","759","760","761","762","763","764","765","766","767","768","770","771","772","773","774","775","776","777","778"};

	static Method find(Class<?> c, String... names) {
		for (String n : names) for (Method m : c.getDeclaredMethods()) if (m.getName().equals(n)) { m.setAccessible(true); return m; }
		throw new RuntimeException("no " + names[0] + " in " + c);
	}

	@Test
	public void sweep() throws Exception {
		List<String> bad = new ArrayList<>();
		for (String id : IDS) {
			try {
				Class<?> c = Class.forName("com.CYNEREN.SABAH.Audio140" + id + "_PlaylistManager");
				Method set = find(c, "setCurrentPlaylist", "setPlaylist");
				Method get = find(c, "getCurrentPlaylist", "getPlaylist");
				Method st = find(c, "readStatus", "getStatus", "loadStatus", "getStoredStatus");
				Method handle = find(c, "onHandleIntent");
				String p = "com.CYNEREN.SABAH.Audio140" + id + ".PlaylistManager.action.";
				ContextWrapper app = RuntimeEnvironment.getApplication();
				IntentService s = (IntentService) Robolectric.buildService((Class) c).create().get();
				set.invoke(null, new PlaylistBuilder(app).setPath("X" + id).build());
				Intent e = new Intent(p + "EXPAND").putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILES_RES_ID", R.array.Audio140768_track_files)
						.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio140768_track_titles)
						.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio140768_track_descriptions)
						.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio140768_track_types)
						.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "f" + id + ".json")
						.putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
				handle.invoke(s, e);
				StringBuilder r = new StringBuilder(id + ": expand=" + st.invoke(null, app) + " size=" + ((Playlist) get.invoke(null)).size());
				set.invoke(null, (Object) null);
				handle.invoke(s, new Intent(p + "LOAD").putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "f" + id + ".json").putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", 60000L));
				Playlist lp = (Playlist) get.invoke(null);
				r.append(" load=" + st.invoke(null, app) + " size=" + (lp == null ? -1 : lp.size()) + " folder=" + (lp == null ? "" : lp.getFolder()));
				Thread.sleep(5);
				handle.invoke(s, new Intent(p + "LOAD").putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "f" + id + ".json").putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", 1L));
				r.append(" stale=" + st.invoke(null, app));
				handle.invoke(s, new Intent(p + "LOAD").putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.FILENAME", "nof.json").putExtra("com.CYNEREN.SABAH.PlaylistManager.extra.MAX_AGE_MILLISECS", 60000L));
				r.append(" missing=" + st.invoke(null, app));
				handle.invoke(s, new Intent(p + "SAVE"));
				r.append(" savenoname=" + st.invoke(null, app));
				IntentService s2 = (IntentService) Robolectric.buildService((Class) c).create().get();
				s2.onStartCommand(new Intent(p + "CANCEL"), 0, 1);
				handle.invoke(s2, e);
				r.append(" cancelexp=" + st.invoke(null, app));
				System.out.println("SWEEP " + r);
			} catch (Throwable t) {
				System.out.println("SWEEP " + id + " FAIL " + t + " " + (t.getCause() != null ? t.getCause() : ""));
			}
		}
	}
}
