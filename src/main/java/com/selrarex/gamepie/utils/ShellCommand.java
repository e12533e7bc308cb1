/*
 * Runs each command in its own su process: the command and an exit go to its stdin, its output is
 * read to the end, and a non-zero exit status throws. The single shared instance keeps the su path
 * found when it was made.
 */
package com.selrarex.gamepie.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 以root身份执行命令
 */
public class ShellCommand {
    /**
     * 设备上su的位置
     */
    private static final String[] SU_PATHS = { "/system/xbin/su", "/system/bin/su" };
    private static ShellCommand instance;
    private String su;

    private ShellCommand() {
        // Every path is checked and the last one that exists wins, so /system/bin/su is used when
        // both are present.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                su = path;
            }
        }
    }

    public static synchronized ShellCommand getInstance(Context context) {
        if (instance == null) {
            instance = new ShellCommand();
        }
        return instance;
    }

    /**
     * 设备有su并且su给了root权限
     */
    public boolean requestSu() {
        if (su == null) {
            return false;
        }
        try {
            // id prints uid=0 only when the shell runs as root; a refused grant or any exception
            // gives false.
            return run("id").contains("uid=0");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 以root身份执行，失败时抛出异常
     */
    public void runAsRoot(String command) throws IOException, InterruptedException {
        if (su == null) {
            throw new IOException("no su");
        }
        run(command);
    }

    private String run(String command) throws IOException, InterruptedException {
        Process process = Runtime.getRuntime().exec(su);
        OutputStream in = process.getOutputStream();
        // The trailing exit ends the shell after the command, so the read below reaches end of
        // stream and waitFor returns.
        in.write((command + "\nexit\n").getBytes());
        in.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.copy(process.getInputStream(), out);
        int code = process.waitFor();
        if (code != 0) {
            throw new IOException(command + " exited with " + code);
        }
        return out.toString();
    }
}
