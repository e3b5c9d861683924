package com.jieli.component.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jieli.jlAI.util.CommonUtil;

import java.io.File;

/**
 * Paths of the files the bundled libraries write, kept in the app's own storage.
 */
public class FileUtil {

    /**
     * Joins the given names (null or empty ones are skipped) under the app's external files
     * directory, or its internal one when there is no external storage, and creates the
     * directories. fileName, when given, is appended last and not created. The result has no
     * trailing "/".
     */
    public static String splicingFilePath(String appName, String dirName, String childDirName, String fileName) {
        Context context = CommonUtil.getContext();
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        for (String name : new String[]{appName, dirName, childDirName}) {
            if (!TextUtils.isEmpty(name)) {
                dir = new File(dir, name);
            }
        }
        dir.mkdirs();
        if (TextUtils.isEmpty(fileName)) {
            return dir.getAbsolutePath();
        }
        return new File(dir, fileName).getAbsolutePath();
    }
}
