/*
 * Sends the app's server calls through Volley. Each public method builds a string request, and
 * send checks connectivity, tags the request and adds it to one process-wide queue. Replies and
 * errors reach the VolleyCallsBack with the caller's integer code, so one listener can tell its
 * calls apart. The token call writes access_token to preferences, and every GET or POST built here
 * reads that value when Volley asks for headers, so a later call uses whatever token was last
 * stored.
 */
package com.zalvavia.intouch.network;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.zalvavia.intouch.InTouchApp;
import com.zalvavia.intouch.constant.AppConstant;
import com.zalvavia.intouch.listener.VolleyCallsBack;
import com.zalvavia.intouch.util.AppUtil;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's calls to its server. The token call keeps the access token of its reply; the other
 * calls send it as "AUTHORIZATION: Bearer token". Each result or error comes back to the callback
 * with the code the caller gave.
 */
public class VolleyServerCom {
    private static final String ACCESS_TOKEN = "access_token";
    /**
     * Static so every instance shares one queue. It is created on the first send.
     */
    private static RequestQueue requestQueue;
    private final Context context;
    private final VolleyCallsBack callsBack;

    public VolleyServerCom(Context context, VolleyCallsBack callsBack) {
        // The application context is kept so that a queued request does not hold an Activity alive
        // after it closes.
        this.context = context.getApplicationContext();
        this.callsBack = callsBack;
    }

    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);
        return requestQueue;
    }

    public void accessTokenRequest(String url, final HashMap<String, String> params, final int code) {
        send(new StringRequest(Request.Method.POST, url, response -> {
            try {
                // A reply that is not JSON, or has no access_token, throws here. That reply then
                // goes to onVolleyError as raw text, the stored token stays as it was, and the
                // return skips the success callback.
                InTouchApp.preferencesManager.setStringValue(ACCESS_TOKEN, new JSONObject(response).getString(ACCESS_TOKEN));
            } catch (Exception e) {
                callsBack.onVolleyError(response, code);
                return;
            }
            callsBack.onVolleySuccess(response, code);
        }, errorListener(code)) {
            // Volley's StringRequest encodes these params as a form body for the POST.
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        }, "token", code);
    }

    public void GETRequest(String url, String tag, int code) {
        send(new AuthorizedRequest(Request.Method.GET, url, null, code), tag, code);
    }

    public void POSTRequest(String url, String json, String tag, int code) {
        send(new AuthorizedRequest(Request.Method.POST, url, json, code), tag, code);
    }

    private void send(Request<String> request, String tag, int code) {
        // When offline, the request is never queued and the error callback runs before this method
        // returns, with INTERNET_DISCONNECT as its text.
        if (!AppUtil.isConnected(context)) {
            callsBack.onVolleyError(AppConstant.INTERNET_DISCONNECT, code);
            return;
        }
        request.setTag(tag);
        // A 30000 ms timeout with 0 retries, so a request that times out is reported as an error
        // and not sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        getRequestQueue(context).add(request);
    }

    private Response.ErrorListener errorListener(int code) {
        // The server's error body is decoded as UTF-8 when there is one. Otherwise, as after a
        // timeout where networkResponse is null, the error's toString is passed instead.
        return error -> callsBack.onVolleyError(error.networkResponse != null && error.networkResponse.data != null
                ? new String(error.networkResponse.data, StandardCharsets.UTF_8) : error.toString(), code);
    }

    private class AuthorizedRequest extends StringRequest {
        private final String json;

        AuthorizedRequest(int method, String url, String json, int code) {
            super(method, url, response -> callsBack.onVolleySuccess(response, code), errorListener(code));
            this.json = json;
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            // Read each time headers are built. If no token was ever stored, getStringValue
            // returns "", and the header becomes the BEARER constant followed by a space and
            // nothing else.
            headers.put(AppConstant.AUTHORIZATION, AppConstant.BEARER + " " + InTouchApp.preferencesManager.getStringValue(ACCESS_TOKEN));
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            // GETRequest passes null json, so a GET carries no body.
            return json == null ? null : json.getBytes(StandardCharsets.UTF_8);
        }
    }
}
