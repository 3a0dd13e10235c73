package com.mivono.appyvent;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.danikula.videocache.HttpProxyCacheServer;
import com.mivono.appyvent.Objects.BranchIoObject;
import com.mivono.appyvent.utils.LocaleHelper;
import com.mivono.appyvent.utils.NDUser;
import com.parse.Parse;

/**
 * The application: sets up the services the app reaches statically, applies the chosen language,
 * and holds the Volley queue of the v1 requests, the video cache and the pending invite link.
 */
public class NDapplication extends Application {

    public static final String TAG = NDapplication.class.getSimpleName();

    /** The event of an invite link opened by the user, until the home handles it. */
    public static BranchIoObject sBranchIoObject;

    private static NDapplication sInstance;
    private static HttpProxyCacheServer sProxy;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        // the push installation, read by every request (SendBase) and the push receiver
        Parse.initialize(this);

        // the language chosen in the settings, kept over restarts
        String language = NDUser.getInstance(this).getLanguage();
        if (!TextUtils.isEmpty(language)) {
            LocaleHelper.setLocale(this, language);
        }
    }

    public static NDapplication getInstance() {
        return sInstance;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(request);
    }

    public void cancelPendingRequests(Object tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /** The local caching proxy the videos are played through. */
    public static HttpProxyCacheServer getProxy(Context context) {
        if (sProxy == null) {
            sProxy = new HttpProxyCacheServer(context.getApplicationContext());
        }
        return sProxy;
    }
}
