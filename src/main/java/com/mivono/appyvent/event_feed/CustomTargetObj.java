/*
 * Picasso Target that puts a downloaded bitmap into an ImageView and hides the associated
 * ProgressBar when loading finishes or fails. Equality is defined by the two wrapped views, so two
 * instances built around the same ImageView and ProgressBar compare equal.
 */
package com.mivono.appyvent.event_feed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

class CustomTargetObj implements Target {
        private ImageView imageView;
        private ProgressBar progressBar;
        
        public CustomTargetObj (ImageView img, ProgressBar prog) {
            imageView = img;
            progressBar = prog;
        }

		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// INVISIBLE rather than GONE keeps the bar's layout space, so the surrounding views do
			// not shift when loading ends.
			progressBar.setVisibility(View.INVISIBLE);
			imageView.setImageBitmap(bitmap);
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			progressBar.setVisibility(View.INVISIBLE);
		}

		/**
		 * Nothing happens here, so the progress bar keeps whatever visibility the caller set
		 * before starting the load.
		 */
		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
		}
		
		@Override
        public boolean equals(Object o) {
            return o instanceof CustomTargetObj ? ((CustomTargetObj) o).imageView.equals(imageView) && ((CustomTargetObj) o).progressBar.equals(progressBar) : super.equals(o);
        }

        @Override
        public int hashCode() {
            // Hashing only the image view stays consistent with equals, because any two equal
            // instances share the same image view.
            return imageView.hashCode();
        }
    }
