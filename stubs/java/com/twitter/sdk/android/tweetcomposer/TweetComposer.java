package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Twitter Kit's TweetComposer: show starts a plain ACTION_SEND intent with the
 * tweet's text and image, for whatever app takes it.
 */
public class TweetComposer extends Kit {

    public static class Builder {
        private final Context mContext;
        private String mText;
        private Uri mImageUri;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Unlike Twitter Kit, this takes null and repeated values.
         */
        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder image(Uri imageUri) {
            mImageUri = imageUri;
            return this;
        }

        /**
         * There is no browser fallback as in Twitter Kit.
         */
        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, mText);
            if (mImageUri != null) {
                intent.putExtra(Intent.EXTRA_STREAM, mImageUri);
                intent.setType("image/jpeg");
            } else {
                intent.setType("text/plain");
            }
            mContext.startActivity(intent);
        }
    }
}
