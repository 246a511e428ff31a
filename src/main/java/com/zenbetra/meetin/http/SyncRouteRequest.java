/*
 * Fetches the route configuration, either blocking on the calling thread (request) or as a Volley
 * request for a queue (getGsonRequest). Both build the URL from the stored configVersion. A
 * successful (code 0) result goes through dealWithRoute, which stores the new configVersion,
 * points UrlManager at the returned REST server and announces any remote config.
 */
package com.zenbetra.meetin.http;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.base.connection.http.SyncHttpUtil;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDRestServer;
import com.zenbetra.meetin.http.model.HDRoute;
import com.zenbetra.meetin.http.model.HDUpdate;
import com.zenbetra.meetin.http.model.HTTPResponseNotify;
import com.zenbetra.meetin.service.UrlManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SyncRouteRequest {
    private static final String TAG = "SyncRouteRequest";

    /**
     * This call blocks on the network, so it must not run on the main thread. It returns null if
     * there is no response, a non-zero code or a parse failure before the envelope is read.
     */
    public static HDRoute request() {
        // The stored version is turned into a string by the concatenation with "" and sent to the
        // server. Saving a newer version in dealWithRoute changes the URL of the next call.
        String url = UrlManager.getRouteUrl(MeetInSharedPreferences.getDataVersion(
                MeetInApplication.getContext(), "configVersion") + "");
        String response = SyncHttpUtil.executeHttpGet(url, UrlManager.getDefaultHttpHeader());

        HDData<HDRoute> hd = null;
        if (response != null) {
            try {
                Gson gson = new Gson();
                Type classType = new TypeToken<HDData<HDRoute>>() {
                }.getType();
                hd = gson.fromJson(response, classType);
                // A non-zero code is reported the same way MIGsonRequest does it, including the
                // typed HDUpdate re-parse for 8888. The method then returns null, so callers never
                // see data from a failed envelope.
                if(hd != null && hd.getCode() != 0) {
                    HTTPResponseNotify httpResponseNotify = new HTTPResponseNotify(hd.getCode());
                    if (hd.getCode() == 8888) {
                        Type updateType = new TypeToken<HDData<HDUpdate>>() {
                        }.getType();
                        HDData<HDUpdate> hdUpdate = gson.fromJson(response,updateType);
                        httpResponseNotify.setData(hdUpdate.getData());
                    } else {
                        httpResponseNotify.setData(hd.getData());
                    }
                    MeetInApplication.getEventBus().post(httpResponseNotify);
                    return null;
                }
                // hd can be null here if Gson returns null, for example for an empty body.
                if(hd != null) {
                    dealWithRoute(hd);
                }
            } catch (Exception e) {
                Log.e(TAG, "route error: " + response);
                e.printStackTrace();
            }
        }
        return hd != null ? hd.getData() : null;
    }

    /**
     * The caller must add the returned request to a Volley queue. Non-zero codes need no handling
     * in its listener, because the intercept in MIGsonRequest already posts them.
     */
    public static MIGsonRequest<HDData<HDRoute>> getGsonRequest() {
        Type classType = new TypeToken<HDData<HDRoute>>() {
        }.getType();
        String url = UrlManager.getRouteUrl(MeetInSharedPreferences.getDataVersion(
                MeetInApplication.getContext(), "configVersion") + "");
        MIGsonRequest<HDData<HDRoute>> request = new MIGsonRequest<HDData<HDRoute>>(url,
                classType, new Response.Listener<HDData<HDRoute>>() {
                    @Override
                    public void onResponse(HDData<HDRoute> hd) {
                        if (hd.getCode() == 0) {
                            dealWithRoute(hd);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                }
        );
        return request;
    }

    /**
     * This is called from both paths, so it checks the code again on its own.
     */
    private static void dealWithRoute(HDData<HDRoute> hd) {
        if (hd.getCode() == 0) {
            HDRoute route = hd.getData();

            MeetInSharedPreferences.setDataVersion(MeetInApplication.getContext(),
                    "configVersion", route.getConfigVersion());

            HDRestServer restserver = route.getRestserver();
            if (restserver != null) {
                UrlManager.setRestServerAddress(
                        "http://" + restserver.getIp() + ":" + restserver.getPort());
            }

            if (route.getConfig() != null) {
                // 100 announces a remote config update
                HTTPResponseNotify httpResponseNotify = new HTTPResponseNotify(100);
                httpResponseNotify.setData(route.getConfig());
                MeetInApplication.getEventBus().post(httpResponseNotify);
            }

        } else if (hd.getCode() == 403) {
        } else if (hd.getCode() == 8888) {
        }
    }
}
