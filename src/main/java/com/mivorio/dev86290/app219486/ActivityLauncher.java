/*
 * Starts another screen, either from a ready Intent or from a class name taken relative to the
 * app's package name. Activity targets call ActivityAdHelper.onActivityLaunch and then hand a
 * StartActivityRunnable for the intent to ActivityAdHelper.runWithInterstitial; the class-name
 * path also adds FLAG_ACTIVITY_CLEAR_TOP. A named class that is not an Activity gets no ad helper
 * calls. Instead it is created with its no-argument constructor, each declared method named
 * runIntent is invoked with the calling activity, and each call that returns normally is tracked.
 * Lookup and creation failures are logged, not thrown.
 */
package com.mivorio.dev86290.app219486;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Both launch paths call ActivityAdHelper.onActivityLaunch and then start the target through
 * ActivityAdHelper.runWithInterstitial.
 */
public final class ActivityLauncher {
    public static void launch(Activity activity, Intent intent) {
        ActivityAdHelper.onActivityLaunch();
        ActivityAdHelper.runWithInterstitial(activity, new StartActivityRunnable(activity, intent));
    }

    public static void launch(Activity activity, String activityClassName, String activityTrackingName) {
        // With package name "p" and class name "Help" the path is "p.Help", so any subpackage must
        // be part of activityClassName.
        String activityClassPath = activity.getPackageName() + "." + activityClassName;
        try {
            Class<?> activityClass = Class.forName(activityClassPath);
            if (Activity.class.isAssignableFrom(activityClass)) {
                Intent intent = new Intent(activity, activityClass);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityAdHelper.onActivityLaunch();
                ActivityAdHelper.runWithInterstitial(activity, new StartActivityRunnable(activity, intent));
                return;
            }
            try {
                Object instance = activityClass.newInstance();
                Method[] methods = activityClass.getDeclaredMethods();
                int i = 0;
                // Every declared method with that name is invoked, not just the first, and the
                // activity is passed as the only argument.
                while (i < methods.length) {
                    Method executeMethod = methods[i];
                    if (executeMethod.getName().equals("runIntent")) {
                        try {
                            executeMethod.invoke(instance, activity);
                            Analytics.trackActivity(activityTrackingName);
                        } catch (InvocationTargetException e) {
                            Log.w("ActivityLauncher", "runIntent of '" + activityClassPath + "' failed.", e.getCause());
                        }
                    }
                    i++;
                }
            } catch (InstantiationException e) {
                Log.w("ActivityLauncher", "Cannot create '" + activityClassPath + "'.", e);
            } catch (IllegalAccessException e) {
                Log.w("ActivityLauncher", "Cannot create '" + activityClassPath + "'.", e);
            }
        } catch (ClassNotFoundException e) {
            // A missing class means nothing is started or tracked.
            Log.w("ActivityLauncher", "Unknown class '" + activityClassPath + "' for '" + activityTrackingName + "' activity.");
        }
    }
}
