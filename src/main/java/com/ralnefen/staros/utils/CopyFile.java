/*
 * Copies one file to another path in 2048-byte chunks, and does nothing if the source does not
 * exist. Errors are printed to the console rather than thrown, so callers cannot tell whether the
 * copy succeeded.
 */
package com.ralnefen.staros.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class CopyFile {
    /**
     * 复制单个文件
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            if (oldFile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                // Opening the output stream creates the target file, or empties it if it already
                // exists, before any bytes are read.
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[2048];
                int length;
                // read returns -1 at end of file; only length bytes are written because the last
                // chunk is usually shorter than the buffer.
                while ((length = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, length);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();

        }
    }
}
