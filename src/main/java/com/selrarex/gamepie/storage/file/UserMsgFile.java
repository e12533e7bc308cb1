package com.selrarex.gamepie.storage.file;

/**
 * 存储用户信息配置
 */
public class UserMsgFile {

    /**
     * token
     */
    public static final String TOKEN = "token";
    /**
     * 文件名
     */
    public static final String FILENAME = "qb_user";
    /**
     * IMEI
     */
    public static final String IMEI = "imei";
    /**
     * IMSI
     */
    public static final String IMSI = "imsi";
    /**
     * 是否已Root
     */
    public static final String ISROOT = "isRoot";
}
