/*
 * Sends a password change under "HLW014" with the user id and the current and new passwords. It
 * logs the decrypted reply and maps it onto ChangePwBean. The three values go into the inherited
 * params map, which sendRequest serializes through toJsonString() when it is called.
 */
package com.telbevel.makelove.network.api;

import android.content.Context;

import com.google.gson.Gson;
import com.telbevel.makelove.bean.ChangePwBean;
import com.telbevel.makelove.common.Logger;
import com.telbevel.makelove.net.ApiRequest;
import com.telbevel.makelove.net.ResponseHandler;
import com.telbevel.makelove.net.ResponseListener;

public class ChangePasswordRequest extends ApiRequest {

    public ChangePasswordRequest(Context context) {
        super(context);
        setFunctionId("HLW014");
    }
    /**
     * All three values are stored exactly as given; nothing here checks them or compares the two
     * passwords.
     */
    public void setPasswordParams(String userId, String currentPass, String newPass) {
        params.put("userId", userId);
        params.put("currentPass", currentPass);
        params.put("newPass", newPass);
    }
    public void sendRequest(final ResponseHandler<ChangePwBean,Object> handler){
        request(toJsonString(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // The full decrypted reply is logged before parsing, so it appears in the
                        // log even if Gson then fails on it.
                        Logger.log("修改密码 :"+response);
                        // Gson maps JSON fields onto ChangePwBean by name; fields missing from the
                        // reply stay at their defaults.
                        ChangePwBean fromJson = new Gson().fromJson(response,ChangePwBean.class);
                        if (handler!=null)
                            handler.onSuccess(fromJson);
                    }

                    @Override
                    public void onError(String code, String errMsg, String data) {
                        // Error code, message and data string pass through untouched.
                        if (handler!=null)
                            handler.onError(code, errMsg, data);
                    }
                });

    }
}
