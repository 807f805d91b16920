/*
 * Volley request that POSTs form parameters and returns the body as JSON. The constructor copies
 * the caller's map, and Volley reads that copy through getParams to encode the body.
 * parseNetworkResponse turns the bytes into a JSONObject, and deliverResponse hands it to the
 * listener.
 */
package com.zalmenia.buytime_android.net;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * POST 表单请求：参数以 form-urlencoded 提交，返回 JSON
 */
public class NormalPostRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;
    private final Map<String, String> mParams = new HashMap<String, String>();

    public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener, Map<String, String> params) {
        super(Method.POST, url, errorListener);
        mListener = listener;
        // 复制参数（调用方会继续修改同一个Map），空值按空字符串提交
        for (Map.Entry<String, String> entry : params.entrySet()) {
            mParams.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is decoded as UTF-8 whatever charset the header names. A body such as
            // {"code":0} becomes a JSONObject; text that is not a JSON object throws and goes to
            // the error listener as a ParseError.
            String json = new String(response.data, "UTF-8");
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        mListener.onResponse(response);
    }
}
