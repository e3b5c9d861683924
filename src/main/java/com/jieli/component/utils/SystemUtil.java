package com.jieli.component.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.util.List;

/**
 * Phone-side actions of the voice assistant.
 */
public class SystemUtil {

    /**
     * Starts the installed app whose launcher label is appName. ignoreCase compares the labels
     * without case; fuzzy also accepts a label that contains appName when no label equals it.
     * Returns whether an app was started.
     */
    public static boolean startAppByName(Context context, String appName, boolean ignoreCase, boolean fuzzy) {
        if (context == null || TextUtils.isEmpty(appName)) {
            return false;
        }
        String name = appName.trim();
        PackageManager pm = context.getPackageManager();
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(query, 0);
        String exact = null;
        String partial = null;
        for (ResolveInfo app : apps) {
            String label = String.valueOf(app.loadLabel(pm)).trim();
            if (ignoreCase ? label.equalsIgnoreCase(name) : label.equals(name)) {
                exact = app.activityInfo.packageName;
                break;
            }
            if (fuzzy && partial == null
                    && (ignoreCase ? label.toLowerCase().contains(name.toLowerCase()) : label.contains(name))) {
                partial = app.activityInfo.packageName;
            }
        }
        String packageName = exact != null ? exact : partial;
        if (packageName == null) {
            return false;
        }
        Intent launch = pm.getLaunchIntentForPackage(packageName);
        if (launch == null) {
            return false;
        }
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(launch);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
