package com.zensatra.superplan.httpmanager;

import android.content.Context;
import android.util.Base64;

import api.constants.MessageKeys;
import app.util.ServiceHolder;
import cache.CacheStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

/**
 * Sends a BaseRequest to a service URL and parses the reply into the class the caller names.
 * Wire format (the stand-in server reads the same): the request as JSON, Base64 (URL-safe), in the
 * parameter "data": in the query for GET, as a form body for POST. The saved session's user id and
 * token go with every request. A reply that arrives calls onSuccess with the parsed object (null if
 * it cannot be parsed) and the HTTP status; the body code is left to the callers. A transport or
 * HTTP error calls onFailure.
 */
public class RequestManager {
    public interface RequestCallback {
        void onSuccess(Object result, int code, String message);

        void onFailure(int errorCode, String message);
    }

    private static final Gson gson = new Gson();
    private static RequestManager instance;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /** The request, with the session's user id and token, as the "data" parameter's value. */
    public static String encryptDatas(BaseRequest request) {
        if (request.uid == null) {
            request.uid = CacheStore.get(MessageKeys.userId, "");
        }
        request.token = CacheStore.get(MessageKeys.userToken, "");
        byte[] json = gson.toJson(request).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(json, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    public void requestGet(Context context, String url, BaseRequest request, Class<?> cls, RequestCallback callback) {
        String sep = url.contains("?") ? "&" : "?";
        send(context, Request.Method.GET, url + sep + "data=" + encryptDatas(request), null, cls, callback);
    }

    public void requestPost(Context context, String url, BaseRequest request, Class<?> cls, RequestCallback callback) {
        send(context, Request.Method.POST, url, "data=" + encryptDatas(request), cls, callback);
    }

    private void send(Context context, int method, String url, final String form, final Class<?> cls,
                      final RequestCallback callback) {
        if (ServiceHolder.getService() == null) {
            ServiceHolder.initService(context.getApplicationContext());
        }
        final int[] status = {0};
        Request<String> request = new Request<String>(method, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    int code = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                    callback.onFailure(code, String.valueOf(error.getMessage() != null ? error.getMessage() : error));
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                status[0] = response.statusCode;
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String body) {
                if (callback == null) {
                    return;
                }
                Object result = null;
                try {
                    result = gson.fromJson(body, cls);
                } catch (RuntimeException e) {
                    // an unreadable reply arrives as a null result
                }
                callback.onSuccess(result, status[0], body.isEmpty() ? "empty reply" : "OK");
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            public byte[] getBody() {
                return form == null ? null : form.getBytes(StandardCharsets.UTF_8);
            }
        };
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        ServiceHolder.getService().add(request);
    }
}
