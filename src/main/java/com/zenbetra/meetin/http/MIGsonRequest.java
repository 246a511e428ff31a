/*
 * A Volley Gson request that adds the app's default HTTP headers and reads the status code of
 * every response. The code is sent over the event bus before the body is parsed into T. Both
 * constructors add the same headers, so every request built through this class carries them.
 */
package com.zenbetra.meetin.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.zenbetra.base.connection.http.GsonRequest;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDUpdate;
import com.zenbetra.meetin.http.model.HTTPResponseNotify;
import com.zenbetra.meetin.service.UrlManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLDecoder;

public class MIGsonRequest<T> extends GsonRequest<T> {
    public MIGsonRequest(String url, Type classType, Response.Listener<T> listener,
            Response.ErrorListener errorListener) {
        super(url, classType, listener, errorListener);
        addHeaders(UrlManager.getDefaultHttpHeader());
    }

    public MIGsonRequest(int httpMethod,String url, Type classType, Response.Listener<T> listener,
                         Response.ErrorListener errorListener) {
        super(httpMethod,url, classType, listener, errorListener);
        addHeaders(UrlManager.getDefaultHttpHeader());
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // intercept runs first and reads the raw bytes itself. It never throws, so normal parsing
        // by the base class always follows, even when the body cannot be read as HDData.
        intercept(response);
        return super.parseNetworkResponse(response);
    }

    private void intercept(final NetworkResponse response) {
        Gson gson = new Gson();
        try {
            // The body is URL-decoded as UTF-8 before parsing. getRealString is inherited and
            // converts the raw bytes to text.
            String json = URLDecoder.decode(getRealString(response.data), "UTF-8");
            Type classType = new TypeToken<HDData<?>>() {
            }.getType();
            // Parsing with a wildcard type reads only the envelope, which is enough to get the
            // code no matter what T is.
            HDData<?> hd = gson.fromJson(json, classType);

            // A notification is posted for every response, including code 0. Data is attached only
            // for non-zero codes.
            HTTPResponseNotify httpResponseNotify = new HTTPResponseNotify(hd.getCode());
            if(hd.getCode() != 0) {
                if (hd.getCode() == 8888) {
                    // For code 8888 the same JSON is parsed a second time as HDData<HDUpdate>.
                    // This makes the attached data a typed HDUpdate instead of the untyped value
                    // the wildcard parse gives.
                    Type updateType = new TypeToken<HDData<HDUpdate>>() {
                    }.getType();
                    HDData<HDUpdate> hdUpdate = gson.fromJson(json, updateType);
                    httpResponseNotify.setData(hdUpdate.getData());
                } else {
                    httpResponseNotify.setData(hd.getData());
                }
            }

            MeetInApplication.getEventBus().post(httpResponseNotify);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
