/*
 * Sends a JSON object as an encrypted POST through one shared Volley request queue and hands the
 * decrypted reply text to a ResponseListener. postJson first checks connectivity. It then encrypts
 * the serialized object with CipherUtil's key and IV and queues a StringRequest that carries the
 * ciphertext as a single form field. A successful body is decrypted before onSuccess is called.
 * Transport failures arrive as code "02", and lack of network arrives as "01" without touching the
 * queue.
 */
package com.telbevel.makelove.net;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.telbevel.makelove.util.CipherUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VolleyHttpClient {

	/**
	 * Created lazily on the first getRequestQueue call and then shared by every instance, so only
	 * the first caller's Context reaches Volley.newRequestQueue.
	 */
	private static RequestQueue requestQueue = null;
	/**
	 * Per-instance timeout in milliseconds for the retry policy, read when postJson runs, so
	 * changing it affects only later calls; defaults to 3000.
	 */
	private int timeoutMs = 3000;

	public static RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context);
		}
		return requestQueue;
	}

	public void setTimeoutMs(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	public void postJson(final Context context, String url,
			final JSONObject obj, final ResponseListener listener) {

		// The check runs before encryption, so with no network nothing is encrypted or queued, and
		// a non-null listener gets code "01" with null data.
		if (!NetworkUtil.isNetworkAvailable(context)) {
			if (listener != null) {
				listener.onError("01", "网络不通",
						null);
			}
			return;
		}

		RequestQueue queue = getRequestQueue(context);
		String encryption = CipherUtil.encrypt(obj.toString(), CipherUtil.key,
				CipherUtil.iv);

		// request use StringRequest
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (listener != null) {
							// Decryption runs only when a listener exists, using the same key and
							// IV that encrypted the request.
							String deResponse = CipherUtil.decrypt(response,
									CipherUtil.key, CipherUtil.iv);
							listener.onSuccess(deResponse);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							// Any Volley failure, a timeout included, reaches the listener as code
							// "02" with the error's message and null data.
							listener.onError("02",
									error.getMessage(), null);
						}
					};
				}) {
			@Override
			protected Map<String, String> getParams() {
				// Volley sends these entries form-encoded in the POST body, so the whole encrypted
				// payload travels in the one "data" field.
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("data", encryption);
				return param;
			};
		};

		// request use JsonObjectRequest
		JsonObjectRequest jr = new JsonObjectRequest(Request.Method.POST, url,
				encryption, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (listener != null) {
							String deRrsponse = CipherUtil.decrypt(
									response.toString(), CipherUtil.key,
									CipherUtil.iv);
							listener.onSuccess(deRrsponse);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (listener != null) {
							listener.onError("02",
									error.getMessage(), null);
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("User-Agent", UserAgentHelper.getUserAgent(context));
				return headers;
			}

		};
		
		// only the StringRequest is queued
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1.0f));
		// With the policy set just above (timeoutMs, zero retries, multiplier 1.0), a request that
		// runs past the timeout is not retried and goes straight to the error listener.
		queue.add(stringRequest);
	}

}
