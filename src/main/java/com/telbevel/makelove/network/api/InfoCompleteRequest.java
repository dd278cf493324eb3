/*
 * Asks the server under "HLW011" whether a user's profile information is complete and maps the
 * decrypted reply onto IsInfoCompleteBean. The user id must be set before sendRequest, since the
 * params map is serialized through toJsonString() when sendRequest runs.
 */
package com.telbevel.makelove.network.api;

import android.content.Context;

import com.google.gson.Gson;
import com.telbevel.makelove.bean.IsInfoCompleteBean;
import com.telbevel.makelove.net.ApiRequest;
import com.telbevel.makelove.net.ResponseHandler;
import com.telbevel.makelove.net.ResponseListener;

public class InfoCompleteRequest extends ApiRequest {

    public InfoCompleteRequest(Context context) {
        super(context);
        setFunctionId("HLW011");
    }
    public void setUserId(String useId) {
        // The argument is stored under the key "userId" despite the parameter's spelling.
        params.put("userId", useId);
    }
    public void sendRequest(final ResponseHandler<IsInfoCompleteBean,Object> handler){
        request(toJsonString(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // Gson fills IsInfoCompleteBean by field name, and a malformed reply
                        // throws before the null check on the handler.
                        IsInfoCompleteBean fromJson = new Gson().fromJson(response,IsInfoCompleteBean.class);
                        if (handler!=null)
                            handler.onSuccess(fromJson);
                    }

                    @Override
                    public void onError(String code, String errMsg, String data) {
                        // Errors are relayed unchanged.
                        if (handler!=null)
                            handler.onError(code, errMsg, data);
                    }
                });

    }
}
