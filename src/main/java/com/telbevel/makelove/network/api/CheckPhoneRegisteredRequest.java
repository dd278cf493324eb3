/*
 * Asks the server under "HLW012" whether a phone number is already registered and maps the
 * decrypted reply onto CheckPhoneRegisteredBean. setPhone must be called before sendRequest,
 * because the params map is serialized through toJsonString() at send time.
 */
package com.telbevel.makelove.network.api;

import android.content.Context;

import com.google.gson.Gson;
import com.telbevel.makelove.bean.CheckPhoneRegisteredBean;
import com.telbevel.makelove.common.Logger;
import com.telbevel.makelove.net.ApiRequest;
import com.telbevel.makelove.net.ResponseHandler;
import com.telbevel.makelove.net.ResponseListener;

public class CheckPhoneRegisteredRequest extends ApiRequest {

    public CheckPhoneRegisteredRequest(Context context) {
        super(context);
        setFunctionId("HLW012");
    }
    public void setPhone(String phone) {
        // The number is sent as the caller gives it, with no formatting or validation here.
        params.put("phone", phone);
    }
    public void sendRequest(final ResponseHandler<CheckPhoneRegisteredBean,Object> handler){
        request(toJsonString(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // Logs the raw reply before parsing, which helps when the bean comes back
                        // with empty fields.
                        Logger.log("手机号是否注册过返回:"+response);
                        // A reply that is not a JSON object makes Gson throw here, before the
                        // handler is reached.
                        CheckPhoneRegisteredBean fromJson = new Gson().fromJson(response,CheckPhoneRegisteredBean.class);
                        if (handler!=null)
                            handler.onSuccess(fromJson);
                    }

                    @Override
                    public void onError(String code, String errMsg, String data) {
                        // Failures are relayed with their original code, message and data.
                        if (handler!=null)
                            handler.onError(code, errMsg, data);
                    }
                });

    }
}
