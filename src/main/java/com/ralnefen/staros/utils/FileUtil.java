package com.ralnefen.staros.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Copies the file at fromPath to toPath, creating the target's folder. Returns false when
     * the copy fails.
     */
    public static boolean copySaveFile(String fromPath, String toPath) {
        try (InputStream in = new FileInputStream(fromPath)) {
            return writeStream(in, new File(toPath));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Export (true) copies the app's media.db to dbFilePath; import (false) copies dbFilePath
     * over the app's media.db.
     */
    public static boolean copyDB(Context context, String dbFilePath, boolean export) {
        String appDb = context.getDatabasePath("media.db").getPath();
        if (export) {
            return copySaveFile(appDb, dbFilePath);
        } else {
            return copySaveFile(dbFilePath, appDb);
        }
    }

    // Copies the folder fromPath with everything in it into toPath, which is created if missing
    public static boolean copyDir(String fromPath, String toPath) {
        File from = new File(fromPath);
        File[] files = from.listFiles();
        if (files == null) {
            return false;
        }
        File to = new File(toPath);
        to.mkdirs();
        boolean ok = true;
        for (File file : files) {
            File target = new File(to, file.getName());
            if (file.isDirectory()) {
                ok &= copyDir(file.getPath(), target.getPath());
            } else {
                ok &= copySaveFile(file.getPath(), target.getPath());
            }
        }
        return ok;
    }

    // Deletes a file, or a folder with everything in it. Returns true when it is gone.
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete() || !file.exists();
    }

    // Copies the asset assetName to outPath. Returns false when the copy fails.
    public static boolean copyFileFromAssets(Context context, String assetName, String outPath) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return writeStream(in, new File(outPath));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean writeStream(InputStream in, File out) throws Exception {
        File parent = out.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        }
        return true;
    }

    public static boolean isFileExists(String path) {
        return new File(path).exists();
    }

    // The name UpdateSystemAdapter calls isFileExists by
    public static boolean fileIsExists(String path) {
        return isFileExists(path);
    }

    // Creates an empty file of that name at the top of the external storage
    public static boolean createFile(String fileName) {
        return createOrExistsFile(Environment.getExternalStorageDirectory() + "/" + fileName);
    }

    // True when the file is there, or was made (with its folders); false when a folder has the
    // name or it cannot be made
    public static boolean createOrExistsFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return file.isFile();
        }
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
