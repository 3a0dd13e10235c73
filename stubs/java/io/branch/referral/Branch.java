package io.branch.referral;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Branch: no Branch service is reached. initSession answers from the link itself:
 * its query parameters (e.g. eventName, eventCode) are the referring parameters, and without a
 * link it answers with an error.
 */
public class Branch {

    private static final Branch sInstance = new Branch();

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static Branch getInstance() {
        return sInstance;
    }

    public void initSession(BranchReferralInitListener callback, Uri data) {
        if (data == null) {
            callback.onInitFinished(null, new BranchError("No link to open."));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            for (String name : data.getQueryParameterNames()) {
                params.put(name, data.getQueryParameter(name));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onInitFinished(params, null);
    }
}
