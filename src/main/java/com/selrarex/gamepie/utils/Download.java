/*
 * Fetches a file over HTTP into a local path, reports progress through a Handler and can then open
 * the system package installer on it. download streams the response body in 1 KB chunks and posts
 * the running byte total after each write. It returns a numeric status: 0 on success, 1 for a
 * non-200 response, 2 when the target file cannot be opened and 3 for other I/O errors.
 * installFile runs after download only when the status is 0, and it can also be called on its own.
 */
package com.selrarex.gamepie.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载apk
 */
public class Download {
    /**
     * 下载方法
     *
     * @param downpath  :下载路径
     * @param save      :保存路径
     * @param isInstall :是否自动安装
     * @param context   :调用的对象
     * @param handler   :接收下载进度消息
     * @return :下载的状态
     */
    public static int download(String downpath, String save, boolean isInstall, Context context, Handler handler) {
        // Stays 0 unless a later branch sets an error code; the install step checks it.
        int status = 0;
        File file = new File(save);
        HttpURLConnection huc = null;
        DataInputStream in = null;
        DataOutputStream out = null;
        try {
            URL url = new URL(downpath);
            huc = (HttpURLConnection) url.openConnection();
            // 300000 ms is the read timeout, the time a single read may wait for data, not a cap
            // on the whole download.
            huc.setReadTimeout(1000 * 5 * 60); //300s --> 如果下载的apk很大进行适当的修改
            huc.setDoInput(true);
            huc.connect();
            int respoCode = huc.getResponseCode();
            if (respoCode == HttpURLConnection.HTTP_OK) {
                int count = 0;
                if (!file.exists())
                    file.createNewFile();
                in = new DataInputStream(huc.getInputStream());
                // Opening FileOutputStream truncates an existing file, so an older download at the
                // same path is overwritten.
                out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
                byte[] b = new byte[1024];
                int len = 0;
                // read returns -1 at end of stream, and a chunk may be shorter than 1024 bytes, so
                // only len bytes are written.
                while ((len = in.read(b)) > 0) {
                    out.write(b, 0, len);
                    count += len;
                    Message message = new Message();
                    // arg1 carries the cumulative count, not the chunk size: reads of 1024, 1024
                    // and 452 bytes post 1024, 2048 and 2500.
                    message.arg1 = count;
                    //可以用handle做信息的传递，如做进度条的更新
                    handler.sendMessage(message);
                }
                out.close();
                in.close();
            } else {
                status = 1;
            }
            if (status == 0) if (isInstall) installFile(file, context);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught before IOException because it is a subclass;
            // reversing the two catches would not compile.
            status = 2;
            e.printStackTrace();
        } catch (IOException e) {
            status = 3;
            e.printStackTrace();
        } finally {
            // Runs on every path, including after an exception, before the status is returned.
            FileUtils.close(out);
            FileUtils.close(in);
            if (huc != null) {
                huc.disconnect();
            }
        }
        return status;
    }

    /**
     * 安装方法
     *
     * @param apkfilepath apk的存放路径
     * @param context     用于启动安装界面
     */
    public static boolean installFile(File apkfilepath, Context context) {
        // Returns false if startActivity throws, for example when no activity handles the intent.
        boolean done = true;
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The package-archive MIME type makes the system route this file URI to its installer.
            i.setDataAndType(Uri.fromFile(apkfilepath), "application/vnd.android.package-archive");
            context.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            done = false;
        }
        return done;
    }
}
