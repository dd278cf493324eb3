/*
 * Asks the server for banner data by passing "HLW018" to setFunctionId, optionally naming a user,
 * and turns the decrypted reply into a Banner with Gson. setUserId writes into the inherited
 * params map. sendRequest hands toJsonString() to the inherited request method when it is called,
 * so the user id must be set before that.
 */
package com.telbevel.makelove.network.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbevel.makelove.bean.Banner;
import com.telbevel.makelove.net.ApiRequest;
import com.telbevel.makelove.net.ResponseHandler;
import com.telbevel.makelove.net.ResponseListener;

import java.lang.reflect.Type;

public class BannerRequest extends ApiRequest {

    public BannerRequest(Context context) {
        super(context);
        setFunctionId("HLW018");
    }
    public void setUserId(String userId) {
        params.put("userId", userId);
    }
    public void sendRequest(final ResponseHandler<Banner,Object> handler){
        request(toJsonString(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // The anonymous TypeToken subclass yields the Type that Gson uses to build
                        // the Banner.
                        Type type = new TypeToken<Banner>() {
                        }.getType();
                        Banner fromJson = new Gson().fromJson(response,type);
                        // Parsing runs before the null check, so a reply that is not valid JSON
                        // throws from Gson even when no handler is given.
                        if (handler!=null)
                            handler.onSuccess(fromJson);
                    }

                    @Override
                    public void onError(String code, String errMsg, String data) {
                        // Errors are forwarded unchanged, the raw data string included.
                        if (handler!=null)
                            handler.onError(code, errMsg, data);
                    }
                });

    }
}
