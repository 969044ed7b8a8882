/*
 * Success and error callbacks, each given a string and an int tag naming the call.
 */
package com.zalvavia.intouch.listener;

public interface VolleyCallsBack {
    void onVolleySuccess(String result, int tag);

    void onVolleyError(String error, int tag);
}
