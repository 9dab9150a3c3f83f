package com.ralnefen.staros.utils;

import java.io.FileOutputStream;

/**
 * Writes text to a file on the storage.
 */
public class SWfiletosd {

    // Replaces the file at path with content; failures are printed and ignored
    public static void savefile(String content, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(content.getBytes());
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
