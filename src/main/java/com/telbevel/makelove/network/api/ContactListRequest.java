/*
 * Fetches a list of contact entries under "HLW019" and parses the decrypted reply as a JSON array
 * of ContactModel.BeansBean. No request fields are set. On failure the handler receives only the
 * code and message.
 */
package com.telbevel.makelove.network.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbevel.makelove.bean.ContactModel;
import com.telbevel.makelove.net.ApiRequest;
import com.telbevel.makelove.net.ResponseHandler;
import com.telbevel.makelove.net.ResponseListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ContactListRequest extends ApiRequest {

    public ContactListRequest(Context context) {
        super(context);
        setFunctionId("HLW019");
    }
    /**
     * Leaves params untouched; the request is sent with whatever the base class already holds
     * there.
     */
    public void emptyParams() {
    }
    public void sendRequest(final ResponseHandler<ArrayList<ContactModel.BeansBean>,Object> handler){
        request(toJsonString(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // A TypeToken is needed because the list is generic; with a plain
                        // ArrayList class Gson would not know the element type and would build
                        // maps instead of BeansBean objects.
                        Type type = new TypeToken<ArrayList<ContactModel.BeansBean>>() {
                        }.getType();
                        // An empty JSON array gives an empty list, and a JSON null gives null,
                        // which the handler then receives.
                        ArrayList<ContactModel.BeansBean> fromJson = new Gson().fromJson(response,type);
                        if (handler!=null)
                            handler.onSuccess(fromJson);
                    }

                    @Override
                    public void onError(String code, String errMsg, String data) {
                        // Both branches pass null as data, so the handler never sees the server's
                        // data string, whether or not one arrived.
                        if (handler!=null){
                            if (data!=null) {
                                handler.onError(code, errMsg, null);
                            }else {
                                handler.onError(code, errMsg, null);
                            }
                        }

                    }
                });

    }
}
