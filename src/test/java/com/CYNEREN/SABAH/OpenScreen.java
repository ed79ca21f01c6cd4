package com.CYNEREN.SABAH;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens a screen with AudioService and AudioCacheService bound, as the launcher does. */
final class OpenScreen {
    static Activity open(String screen, boolean taskRoot) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), new ServiceBinder(cache));
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(null));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName("com.CYNEREN.SABAH." + screen).asSubclass(Activity.class));
        shadowOf(controller.get()).setIsTaskRoot(taskRoot);
        return controller.setup().get();
    }
}
