/*
 * Shared constants: RPC endpoint URLs built from a host that the rpc.host system property can
 * replace, a broadcast action name, connection and read timeouts, a command byte, and network type
 * names and status codes.
 */
package com.selrarex.gamepie;

/**
 * Constants
 * 常量定义
 *
 */
public class Constants {
    // RPC 地址和方法名
    public static final String RPC_URL_HOST = System.getProperty("rpc.host", "https://api.rpcservice.example/");    // 服务器地址, 系统属性rpc.host可替换
    /**
     * The host is read once when the class loads and joined by plain concatenation, so an rpc.host
     * value must end with a slash, as the default does.
     */
    public static final String RPC_GAME_URL = RPC_URL_HOST + "recognize/";          // RPC方法名定义,识别
    public static final String RPC_ACTIVATE_URL = RPC_URL_HOST + "activate/";       // RPC方法名定义,激活
    public static final String RPC_SYNC_URL = RPC_URL_HOST + "sync/";               // RPC方法名定义，同步
    public static String GAME_INFO_CHANGE = "com.quickbird.gamepiechange";// 游戏信息变化的广播

    // Timeout settings
    public static final int TIMEOUT_4_CONN = 10000;
    public static final int TIMEOUT_4_READ = 10000;

    //指令定义
    public static final Byte COMMAND_ACTIVE = (byte)0x01;           // 激活

    // 网络类型
    public static final String WIFI = "wifi";
    public static final String GPRS = "gprs";

    public static final int NETWORK_STATUS_WIFI = 0;
    public static final int NETWORK_STATUS_MOBILE = 1;
    public static final int NETWORK_STATUS_NULL = 2;
    public static final int NETWORK_STATUS_MOBILE_PROXY = 3;
    public static final int NETWORK_STATUS_MOBILE_SYS = 4;
    public static final int NETWORK_STATUS_UNKNOWN = 5;
}
