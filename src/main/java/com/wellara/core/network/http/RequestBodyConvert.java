/*
 * Builds OkHttp request bodies from request data in one of three ways: one raw byte array as plain
 * text, a request plus its reqBody as form fields, or reqBody or a map serialised to JSON text.
 * Each builder is a static call that returns a new body.
 */
package com.wellara.core.network.http;

import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.utils.NetworkLogger;
import com.quavatro.ingkee.json.Jsons;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestBodyConvert {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    public static final MediaType TEXT_ONLY = MediaType.parse("text/plain");

    public static RequestBody convertForByte(Map<String, Object> byteParam) {
        byte[] bytes = new byte[]{};
        Iterator<String> iterator = byteParam.keySet().iterator();
        // More than one entry is rejected. An empty map yields an empty body, and the single value
        // must be a byte array or the cast fails.
        if (byteParam.size() > 1) {
            throw new IllegalArgumentException("byteParam只能存在唯一一个byte[]参数");
        }
        while (iterator.hasNext()) {
            Object result = byteParam.get(iterator.next());
            bytes = (byte[]) result;
        }
        return RequestBody.create(TEXT, bytes);
    }

    public static RequestBody convertForForm(BaseRequest request) {
        FormBody.Builder builder = new FormBody.Builder();

        //request基础参数
        String reqJson = Jsons.toJson(request);
        NetworkLogger.d(reqJson);
        try {
            // The request is serialised with Jsons, and each top-level key becomes a form field. A
            // JSONException is only printed and stops the base fields, but reqBody fields are
            // still added.
            JSONObject data = new JSONObject(reqJson);
            Iterator<String> iterator = data.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                builder.add(key, data.getString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //reqBody业务参数
        HashMap<String, Object> reqBody = request.reqBody;
        if (reqBody != null) {
            for (String key : reqBody.keySet()) {
                builder.add(key, request.reqBody.get(key).toString());
            }
        }

        return builder.build();
    }

    public static RequestBody convertForJSON(BaseRequest request) {
        String content = "";
        //reqBody业务参数
        if (request.reqBody != null && request.reqBody.size() > 0) {
            content = Jsons.toJson(request.reqBody);
        }
        // With a null or empty reqBody the JSON body is an empty string, not an empty object.
        return RequestBody.create(JSON, content);
    }

    public static RequestBody mapForBody(Map<String, Object> params) {
        String content = "";
        if (params.size() > 0) {
            content = Jsons.toJson(params);
        }
        return RequestBody.create(TEXT, content);
    }
}
