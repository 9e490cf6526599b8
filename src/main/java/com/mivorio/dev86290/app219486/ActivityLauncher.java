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
        // Class names are relative to the app package, so "Foo" becomes "<package>.Foo".
        String activityClassPath = activity.getPackageName() + "." + activityClassName;
        try {
            Class<?> activity2 = Class.forName(activityClassPath);
            if (Activity.class.isAssignableFrom(activity2)) {
                Intent i = new Intent(activity, activity2);
                i.addFlags(67108864);
                ActivityAdHelper.onActivityLaunch();
                ActivityAdHelper.runWithInterstitial(activity, new StartActivityRunnable(activity, i));
                return;
            }
            // A non-Activity class is built with its no-arg constructor. Every declared method
            // named runIntent is invoked with the activity, and tracking is recorded only after a
            // call returns normally.
            try {
                Object o = activity2.newInstance();
                Method[] methodArr = activity2.getDeclaredMethods();
                int length = methodArr.length;
                int i2 = 0;
                while (i2 < length) {
                    Method executeMethod = methodArr[i2];
                    if (executeMethod.getName().equals("runIntent")) {
                        try {
                            executeMethod.invoke(o, new Object[]{activity});
                            Analytics.trackActivity(activityTrackingName);
                        } catch (InvocationTargetException e) {
                            Log.w("ActivityLauncher", "runIntent of '" + activityClassPath + "' failed.", e.getCause());
                        }
                    }
                    i2++;
                }
            } catch (InstantiationException e2) {
                Log.w("ActivityLauncher", "Cannot create '" + activityClassPath + "'.", e2);
            } catch (IllegalAccessException e3) {
                Log.w("ActivityLauncher", "Cannot create '" + activityClassPath + "'.", e3);
            }
        } catch (ClassNotFoundException e4) {
            Log.w("ActivityLauncher", new StringBuilder("Unknown class '").append(activityClassPath).append("' for '").append(activityTrackingName).append("' activity.").toString());
        }
    }
}
