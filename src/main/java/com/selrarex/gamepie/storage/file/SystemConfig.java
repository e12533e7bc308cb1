/*
 * Holds the preference file name and the key names that settings code passes to
 * SharedPreferenceUtil; FloatWindow reads the FLOAT_VIEW flag from this file.
 */
package com.selrarex.gamepie.storage.file;

public class SystemConfig {
    public static String FILE_NAME = "systemconfig";
    /**
     * 数据文件初始化
     */
    public static String DATABASE_INIT = "database_init";
    /**
     * 游戏库元数据
     */
    public static String GAMEMETA = "game_meta";
    /**
     * 悬浮框
     */
    public static String FLOAT_VIEW = "float_view";

    /**
     * 桌面快捷方式
     */
    public static String SHOT_CUT = "shot_cut";

    /**
     * 第一次联网扫描
     */
    public static String FIRST_NET_SCAN = "first_net_scan";

}
