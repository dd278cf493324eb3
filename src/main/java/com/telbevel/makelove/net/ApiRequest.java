/*
 * Builds a JSON API call and posts it through the VolleyHttpClient base, then turns the server's
 * envelope into ResponseListener callbacks. Callers fill params and functionId, serialize them
 * with toJsonString and pass the text to request. Every request carries "time1" with the device id
 * first. Replies are unwrapped by status: "1" gives the "beans" text to onSuccess, and everything
 * else goes to onError with a code.
 */
package com.telbevel.makelove.net;

import android.content.Context;
import android.text.TextUtils;

import com.telbevel.makelove.AppApplication;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequest extends VolleyHttpClient {

    private String functionId;

    /**
     * Insertion order is kept, so keys are written in the order they were added, with time1 first.
     */
    protected Map<String, String> params = new LinkedHashMap<>();

    private boolean signed = false;

    private boolean enabled = true;

    private ResponseListener listener = null;

    private Context context;

    public ApiRequest(Context context) {
        this.context = context;
        // Timeout in milliseconds, handed to the base client.
        setTimeoutMs(20000);
        params.put("time1", AppApplication.deviceId);
    }

    public String getFunctionId() {
        return functionId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    /**
     * Joins entries as quoted pairs separated by ", "; JSONObject.quote escapes quotes and control
     * characters. For example {time1: d, page: 2} gives "time1":"d", "page":"2", and an empty map
     * gives an empty string.
     */
    protected String buildParams() {
        String param = "";

        Iterator iterValue = params.entrySet().iterator();
        while (iterValue.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iterValue.next();
            if (TextUtils.isEmpty(param)) {
                param = JSONObject.quote(entry.getKey()) + ":" + JSONObject.quote(entry.getValue());
            } else {
                param += ", " + JSONObject.quote(entry.getKey()) + ":" + JSONObject.quote(entry.getValue());
            }
        }


        return param;
    }

    /**
     * Wraps the pairs into the envelope, for example functionId login with {time1: d} gives
     * {"functionId":"login", "params":{"time1":"d"}}.
     */
    public String toJsonString() {
        String signValue = "";
        String param = buildParams();

        if (!TextUtils.isEmpty(signValue)) {
            if (TextUtils.isEmpty(param)) {
                param = "\"sign\":\"" + signValue + "\"";
            } else {
                param = param + ", \"sign\":\"" + signValue + "\"";
            }
        }

        param = "{" + param + "}";
        // functionId is inserted without escaping, unlike the parameter keys and values.
        param = "{\"functionId\":\"" + getFunctionId() + "\", \"params\":" + param + "}";
        return param;
    }


    /**
     * The endpoint comes from the system property api.url, with a built-in default when it is
     * unset.
     */
    protected void request(String request, ResponseListener listener) {
        post(System.getProperty("api.url", "http://api.app.example/android/"), request, listener);
    }

    protected void post(String serviceUrl, String request, ResponseListener listener) {
        // The listener is kept in a field and read when the reply arrives, so a later request on
        // the same instance redirects any reply still pending.
        this.listener = listener;
        try {
            // The request text is parsed back into a JSONObject; invalid JSON reaches the catch
            // below and nothing is sent.
            JSONObject data = new JSONObject(request);
            postJson(context, serviceUrl, data, new ResponseListener() {
                @Override
                public void onSuccess(String result) {

                    // An empty body is reported as code "-1".
                    if (TextUtils.isEmpty(result)) {
                        if (ApiRequest.this.listener != null) {
                            ApiRequest.this.listener.onError("-1", "返回数据为空", null);
                        }
                        return;
                    }

                    try {
                        JSONObject ret = new JSONObject(result);

                        // Both keys must exist; a missing one throws and ends up in the catch as
                        // code "exception".
                        String message = ret.getString("message");
                        String status = ret.getString("status");

                        if ("1".equals(status)) {
                            if (ApiRequest.this.listener != null) {
                                // On status "1" a missing beans key also throws and goes to the
                                // catch.
                                String beans = ret.getString("beans");
                                ApiRequest.this.listener.onSuccess(beans);
                            }
                        } else if ("0".equals(status)) {
                            if (ApiRequest.this.listener != null) {
                                String beans = ret.getString("beans");
                                // Status "0" passes the server message and any non-empty beans
                                // text on to onError.
                                if (!TextUtils.isEmpty(beans)) {
                                    ApiRequest.this.listener.onError(status, message, beans);
                                } else {
                                    ApiRequest.this.listener.onError(status, message, null);
                                }
                            }
                        } else {
                            if (ApiRequest.this.listener != null) {
                                // Any other status passes the whole raw body as the message.
                                ApiRequest.this.listener.onError(status, result, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (ApiRequest.this.listener != null) {
                            ApiRequest.this.listener.onError("exception", e.getMessage(), null);
                        }
                    }
                }

                @Override
                public void onError(String responseCode, String message, String beans) {
                    if (ApiRequest.this.listener != null) {
                        ApiRequest.this.listener.onError(responseCode, message, null);
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();

            if (this.listener != null) {
                // "00" is the code BaseErrorHandler shows as a request-parameter error.
                this.listener.onError("00", e.getMessage(), null);
            }
        }


    }
}
