package com.facebook.share.widget;

import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's ShareDialog: no Facebook service is reached. show records what
 * was shared in sLastShared (for the start and the tests) and answers the callback with a success.
 */
public class ShareDialog {

    public static ShareLinkContent sLastShared;

    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Fragment fragment) {
    }

    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public void show(ShareLinkContent content) {
        sLastShared = content;
        mCallback.onSuccess(new Sharer.Result());
    }
}
