package com.selrarex.gamepie.storage.file;

/**
 * 存储忽略的应用程序集合
 */
public class IgnoredAppFile {
    /**
     * 文件名
     */
    public static final String FILENAME = "ignoredPkgs";
}
