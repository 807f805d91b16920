/*
 * Gives names to the numeric status codes in server replies, from an unknown error (100) through
 * the 400-range account and format errors to a server error (500).
 */
package com.zalmenia.buytime_android.net;

/**
 * 服务器响应
 */

public class AppHttpStatus {
    public static final int SERVER_ERROR = 500;//服务器异常
    public static final int UNKNOWN_ERROR = 100; //未知错误
    public static final int  USER_PASSWORD_NOT_EMPTY = 400;//用户账号密码不能为空
    public static final int FORMAT_ERROR = 410; //格式错误
    public static final int USER_NOT_EXIST = 420; //用户不存在
    public static final int PASSWORD_ERROR = 450; //密码错误

}
