/*
 * Sends like or unlike POST requests for a feed item through the app's Volley queue and reports
 * success back to a caller-supplied listener. makeJsonLikeUnLike picks the request by its flag.
 * The two private builders send the same parameters, the user id from NDUser and the item id, and
 * differ only in the URL taken from Const and the boolean passed to onCheerEvent. A reply whose
 * status is "ok" triggers the callback, any other status shows the server's message in an alert, a
 * network failure shows a generic alert, and a JSON parsing error is only logged, with no
 * callback.
 */
package com.mivono.appyvent.event_feed;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.mivono.appyvent.NDapplication;
import com.mivono.appyvent.R;
import com.mivono.appyvent.listeners.OnCheerEventListener;
import com.mivono.appyvent.utils.Const;
import com.mivono.appyvent.utils.CustomRequest;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheerHandler {
    /**
     * Used both as the log tag and as the tag under which requests are added to the application
     * queue.
     */
    public static final String TAG = CheerHandler.class.getSimpleName();

    /**
     * Needed after the request returns, to build the error alert and read its strings, as well as
     * up front for the user id and the URL.
     */
    private Context mContext;

    public CheerHandler(Context context){
        mContext = context;
    }

    /**
     * The position is never sent to the server; it is only echoed back through onCheerEvent so the
     * caller can update that row. For example, isLike = true, itemId = 7, pos = 2 posts to the
     * like URL and, on success, calls onCheerEvent(7, 2, true).
     */
    public void makeJsonLikeUnLike(boolean isLike, final int itemId, final int pos, String key, OnCheerEventListener onCheerEventListener) {
        if (isLike) {
            makeJsonLikeReq(itemId, pos, key, onCheerEventListener);
        } else {
            makeJsonUnLikeReq(itemId, pos, key, onCheerEventListener);
        }
    }

    /**
     * Mirrors makeJsonLikeReq except for the unlike URL and the false flag handed to the listener.
     */
    private void makeJsonUnLikeReq(final int itemId, final int pos, String key, final OnCheerEventListener mOnCheerEventUnLikeListener) {
        Map<String, String> params = new HashMap<>();
        Log.e("LikeReq", "do Unlike");
        params.put("user_id", NDUser.getInstance(mContext).getUserId());
        params.put("item_id",String.valueOf(itemId));

        String url = Const.getUnLikeUrl(mContext, key);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url,
                params, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String message;
                try {
                    // A null response is only logged and the listener is not called, so the
                    // caller's row keeps its previous state.
                    if (response == null) {
                        Log.d(TAG, "response == null");
                    } else {
                        Log.d(TAG, response.toString());
                        String jAnswer = response.getString("status");
                        // The comparison ignores case, so "OK" and "Ok" also count as success.
                        if (jAnswer.equalsIgnoreCase("ok")) {
                            mOnCheerEventUnLikeListener.onCheerEvent(itemId, pos, false);
                        } else {
                            // If "message" is missing, getString throws, control jumps to the
                            // catch below, and no alert is shown.
                            message = response.getString("message");
                            Utils.showAlertView(mContext, mContext.getResources().getString(R.string.general_error_title), message);

                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers transport and HTTP failures; the server's own text is never shown here,
                // only the default error string.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Utils.showAlertView(mContext, mContext.getResources().getString(R.string.general_error_title), mContext.getString(R.string.general_error_default));
            }
        });
        // Adding request to request queue
        NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }

    /**
     * Same flow as makeJsonUnLikeReq, but it uses the like URL and reports true to the listener on
     * success.
     */
    private void makeJsonLikeReq(final int itemId, final int pos, String key, final OnCheerEventListener onCheerEventLikeListener) {

        Map<String, String> params = new HashMap<>();
        Log.e("LikeReq", "do like");

        params.put("user_id", NDUser.getInstance(mContext).getUserId());
        params.put("item_id",String.valueOf(itemId));

        String url = Const.getLikeUrl(mContext, key);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url,
                params, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String message;
                try {
                    if (response == null) {
                        Log.d(TAG, "response == null");
                    } else {
                        Log.d(TAG, response.toString());
                        String jAnswer = response.getString("status");
                        // Only this branch notifies the listener; a null reply, a non-ok status or
                        // a parse error leave it uncalled.
                        if (jAnswer.equalsIgnoreCase("ok")) {
                            onCheerEventLikeListener.onCheerEvent(itemId, pos, true);
                        } else {
                            message = response.getString("message");
                            Utils.showAlertView(mContext, mContext.getResources().getString(R.string.general_error_title), message);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Utils.showAlertView(mContext, mContext.getResources().getString(R.string.general_error_title), mContext.getString(R.string.general_error_default));
            }
        });
        // Adding request to request queue
        NDapplication.getInstance().addToRequestQueue(jsObjRequest, TAG);
    }
}
