package com.CYNEREN.SABAH;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.CYNEREN.SABAH.stub.StreamServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric as the app's host: the stream server stand-in on this machine, the services as
 * real instances that the screens bind, and the intents they start run in order.
 */
final class Host {
	final Application app = RuntimeEnvironment.getApplication();
	final Map<Class<?>, Service> services = new HashMap<>();
	private final Set<Class<?>> bound = new HashSet<>();
	final StreamServer streamServer;
	/** The screen opened last. */
	ActivityController<? extends Activity> controller;

	/** The screens the launcher lists (its screen_classes array), as test parameters. */
	static List<Object[]> screens() throws Exception {
		String xml = new String(Files.readAllBytes(new File("src/main/res/values/launcher.xml").toPath()), "UTF-8");
		Matcher classes = Pattern.compile("(?s)name=\"screen_classes\">(.*?)</string-array>").matcher(xml);
		classes.find();
		List<Object[]> screens = new ArrayList<>();
		Matcher item = Pattern.compile("<item>(.*?)</item>").matcher(classes.group(1));
		while (item.find()) {
			screens.add(new Object[] {item.group(1)});
		}
		return screens;
	}

	Host() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		streamServer = StreamServer.start(0);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(StreamServerSetting.KEY, streamServer.getAddress()).commit();
		bind(AudioCacheService.class);
		bind(AudioService.class);
	}

	void close() throws Exception {
		streamServer.stop();
	}

	<T extends Service> T service(Class<T> cls) {
		Service service = services.get(cls);
		if (service == null) {
			service = Robolectric.buildService(cls).create().get();
			services.put(cls, service);
		}
		return cls.cast(service);
	}

	private void bind(Class<? extends Service> cls) {
		Service service = service(cls);
		bound.add(cls);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls),
				service.onBind(new Intent(app, cls)));
	}

	/** Runs the main looper and the started service intents until none is left. */
	void run() throws Exception {
		for (int id = 1; ; id++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null) {
				return;
			}
			Service service = service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
			if (intent.getAction() == null && bound.contains(service.getClass())) {
				// Robolectric lists a bind as a start too; a bind starts no command.
				continue;
			}
			if (service instanceof IntentService) {
				Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			} else {
				service.onStartCommand(intent, 0, id);
			}
		}
	}

	/** Opens the screen as the launcher does: its row tapped, the started screen set up. */
	Activity open(String screen) throws Exception {
		Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		String[] classes = launcher.getResources().getStringArray(R.array.screen_classes);
		ListView list = launcher.getListView();
		int position = java.util.Arrays.asList(classes).indexOf(screen);
		list.performItemClick(null, position, position);
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// The launcher stays below the screen in its task.
		shadowOf(controller.get()).setIsTaskRoot(false);
		Activity activity = controller.setup().get();
		run();
		return activity;
	}
}
