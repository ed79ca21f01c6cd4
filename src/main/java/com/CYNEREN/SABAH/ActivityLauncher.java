/*
 * Starts an activity either from a ready Intent or from a class name resolved against the caller's
 * package. Intent launches are handed to LifecycleHelper.perform wrapped in a
 * StartActivityRunnable, with LifecycleHelper.prepare called first. When the named class is not an
 * Activity, it is instantiated and each declared method named runIntent is called reflectively
 * with the calling activity.
 */
package com.CYNEREN.SABAH;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final public class ActivityLauncher {
    public static void launchIntent(final Activity activity, final Intent intent) {
        LifecycleHelper.prepare();
        LifecycleHelper.perform(activity, new StartActivityRunnable(activity, intent));
    }

    public static void launchByClassName(final Activity activity, String activityClassName,
                                         String activityTitle) {
        // The name must be relative to the package: package com.x with "Foo" gives com.x.Foo,
        // while ".Foo" would give com.x..Foo and fail lookup.
        final String className = activity.getPackageName() + "." + activityClassName;
        try {
            final Class<Activity> activityClass = Activity.class;
            final Class<?> cls = Class.forName(className);
            if (activityClass.isAssignableFrom(cls)) {
                final Intent intent = new Intent(activity, cls);
                // FLAG_ACTIVITY_CLEAR_TOP lets an existing instance further down the task be
                // brought forward instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntent(activity, intent);
            } else {
                // newInstance needs an accessible no-argument constructor; otherwise the exception
                // is swallowed below and nothing is launched.
                final Object clsInstance = cls.newInstance();
                final Method[] methods = cls.getDeclaredMethods();
                final int len = methods.length;
                for (int i = 0; i < len; i++) {
                    Method method = methods[i];
                    // Each declared method with this name is tried, in reflection order; anything
                    // thrown inside runIntent arrives wrapped in InvocationTargetException and is
                    // dropped, and the loop goes on.
                    if (!method.getName().equals("runIntent")) continue;
                    try {
                        method.invoke(clsInstance, activity);
                    } catch (InvocationTargetException ignored) {
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            String error = "Unknown class '" + className
                    + "' for '" + activityTitle + "' activity.";
        } catch (InstantiationException | IllegalAccessException ignored) {
        }
    }
}
