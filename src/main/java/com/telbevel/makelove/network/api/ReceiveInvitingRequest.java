/*
 * Fetches one page of people for a user. The constructor fixes function id HLW008, setPageParams
 * puts userId, pageSize and page into the inherited params, and sendRequest passes toJsonString()
 * to request. On success Gson parses the response text into a list of Person for the handler; on
 * error, code, message and data pass through unchanged.
 */
package com.telbevel.makelove.network.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telbevel.makelove.bean.Person;
import com.telbevel.makelove.net.ApiRequest;
import com.telbevel.makelove.net.ResponseHandler;
import com.telbevel.makelove.net.ResponseListener;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ReceiveInvitingRequest extends ApiRequest {

    public ReceiveInvitingRequest(Context context) {
        super(context);
        setFunctionId("HLW008");
    }
    /**
     * Call before sendRequest, which calls toJsonString() when it sends; all three values go in as
     * strings.
     */
    public void setPageParams(String userId,String pageSize,String page) {
        params.put("userId", userId);
        params.put("pageSize", pageSize);
        params.put("page", page);
    }
    public void sendRequest(final ResponseHandler<ArrayList<Person>,Object> handler){
        request(toJsonString(),
                new ResponseListener() {
                    @Override
                    public void onSuccess(String response) {
                        // The anonymous TypeToken subclass keeps the ArrayList<Person> type
                        // argument that erasure would drop from a plain class literal.
                        Type type = new TypeToken<ArrayList<Person>>() {
                        }.getType();
                        ArrayList<Person> fromJson = new Gson().fromJson(response, type);
                        // With a null handler the parsed list is discarded.
                        if (handler!= null)
                            handler.onSuccess(fromJson);
                    }

                    @Override
                    public void onError(String code, String errMsg, String data) {
                        if (handler!= null)
                            handler.onError(code, errMsg, data);
                    }
                });

    }
}
