/*
 * Stream helpers: open an asset, copy one stream into another and close both, write a zip's first
 * entry to a file, and close without throwing.
 */
package com.selrarex.gamepie.utils;

import android.content.Context;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * 打开assets中的文件
     */
    public static InputStream getAssetFile(Context context, String fileName) throws IOException {
        return context.getAssets().open(fileName);
    }

    /**
     * 复制流，完成后关闭两个流
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[1024];
        int len;
        // Reads until read returns -1 (or 0) in chunks of at most 1024 bytes, so a 2500-byte
        // stream takes writes of 1024, 1024 and 452.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    /**
     * 解压：把zip中的文件写到targetPath
     */
    public static void Unzip(String zipPath, String targetPath) throws IOException {
        ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath));
        // Only the first entry is opened and written; its name is ignored and later entries are
        // not extracted.
        zip.getNextEntry();
        copy(zip, new FileOutputStream(targetPath));
    }

    /**
     * 关闭流，null时跳过，关闭失败只打印错误
     */
    public static void close(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
