/*
 * Holds shared helpers for server replies; isDataValid tells whether a JSON reply carries the
 * success code.
 */
package com.zalmenia.buytime_android.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据通信中常用的方法初始化
 */

public class CommonHttp {
    /**
     * 判断数据是否有效
     */
    public static boolean isDataValid(JSONObject json) throws JSONException, Exception {
        // A missing or non-numeric code throws here instead of returning false.
        int code = Integer.parseInt(json.getString("code"));
        if (code == HttpConstant.HTTP_RESPONSE_CODE) {
            return true;
        } else {
            return false;
        }
    }
}
