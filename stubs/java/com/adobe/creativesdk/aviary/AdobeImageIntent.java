package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;

/**
 * Stand-in for the Adobe Creative SDK image editor's AdobeImageIntent: the intent it builds opens
 * the stand-in AdobeImageEditorActivity. Output size and preview size are not applied.
 */
public class AdobeImageIntent {

    static final String EXTRA_OUTPUT = "output";
    static final String EXTRA_OUTPUT_QUALITY = "output-quality";

    public static class Builder {
        private final Intent mIntent;

        public Builder(Context context) {
            mIntent = new Intent(context, AdobeImageEditorActivity.class);
        }

        public Builder setData(Uri data) {
            mIntent.setData(data);
            return this;
        }

        public Builder withOutput(Uri output) {
            mIntent.putExtra(EXTRA_OUTPUT, output);
            return this;
        }

        public Builder withOutputSize(MegaPixels size) {
            return this;
        }

        public Builder withOutputQuality(int quality) {
            mIntent.putExtra(EXTRA_OUTPUT_QUALITY, quality);
            return this;
        }

        public Builder withPreviewSize(int size) {
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }
}
