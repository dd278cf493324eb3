/*
 * Asks the server under "HLW013" whether an update exists for a package and version, and maps the
 * decrypted reply onto UpdateBean. The package name and version code go into the inherited params
 * map, which sendRequest serializes through toJsonString() when called.
 */
package com.telbevel.makelove.network.api;

import android.content.Context;

import com.google.gson.Gson;
import com.telbevel.makelove.bean.UpdateBean;
import com.telbevel.makelove.net.ApiRequest;
import com.telbevel.makelove.net.ResponseHandler;
import com.telbevel.makelove.net.ResponseListener;

public class UpdateCheckRequest extends ApiRequest {

    public UpdateCheckRequest(Context context) {
        super(context);
        setFunctionId("HLW013");
    }
    public void setPackageAndVersion(String packageName, String versionCode) {
        // The version code is sent as a String, so a caller holding an int must convert it first;
        // for example, 12 becomes "12".
        params.put("packageName", packageName);
        params.put("versionCode", versionCode);
    }
    public void sendRequest(final ResponseHandler<UpdateBean,Object> handler){
        request(toJsonString(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // Gson fills UpdateBean by field name; reply fields that the bean lacks
                        // are ignored.
                        UpdateBean fromJson = new Gson().fromJson(response,UpdateBean.class);
                        if (handler!=null)
                            handler.onSuccess(fromJson);
                    }

                    @Override
                    public void onError(String code, String errMsg, String data) {
                        // Error details pass through unchanged.
                        if (handler!=null)
                            handler.onError(code, errMsg, data);
                    }
                });

    }
}
