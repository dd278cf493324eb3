/*
 * Sends a login under "HLW001" with a name and password and maps the decrypted reply onto
 * LoginBean. setCredentials fills the inherited params map, and sendRequest serializes it through
 * toJsonString() when called, so the credentials must be set first.
 */
package com.telbevel.makelove.network.api;

import android.content.Context;

import com.google.gson.Gson;
import com.telbevel.makelove.bean.LoginBean;
import com.telbevel.makelove.net.ApiRequest;
import com.telbevel.makelove.net.ResponseHandler;
import com.telbevel.makelove.net.ResponseListener;

public class LoginRequest extends ApiRequest {

    public LoginRequest(Context context) {
        super(context);
        setFunctionId("HLW001");
    }

    public void setCredentials(String name, String password) {
        // Both values are stored exactly as given; a second call replaces the earlier ones because
        // the keys are the same.
        params.put("name", name);
        params.put("password", password);
    }

    public void sendRequest(final ResponseHandler<LoginBean, Object> handler) {
        request(toJsonString(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // The reply is parsed before the handler null check, so invalid JSON
                        // throws even without a handler.
                        LoginBean fromJson = new Gson().fromJson(response, LoginBean.class);
                        if (handler != null)
                            handler.onSuccess(fromJson);
                    }

                    @Override
                    public void onError(String code, String errMsg, String data) {
                        // Failure code, message and data go to the handler unchanged.
                        if (handler != null)
                            handler.onError(code, errMsg, data);
                    }
                });

    }
}
