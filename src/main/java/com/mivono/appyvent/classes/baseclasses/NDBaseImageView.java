/*
 * A RelativeLayout that shows one image with a progress spinner over it, tinted with the user's
 * app color. Callers either set a bitmap directly or pass a URL, which Picasso loads
 * asynchronously into the image view. The spinner is hidden only when a URL load succeeds;
 * setImage and failed loads leave it visible.
 */
package com.mivono.appyvent.classes.baseclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.NDUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class NDBaseImageView extends RelativeLayout{
	
	private Context mContext;
	private ImageView mImageView;
	private String mImagePath;
    private ProgressBar mProgressBar;
	
	

	public NDBaseImageView(Context context) {
		super(context);
		
		mContext = context;
		
		initializeView();
	}
	
	public ImageView getImageView(){
		return mImageView;
	}

	/**
	 * Sets the bitmap directly and leaves the spinner as it is.
	 */
	public void setImage(Bitmap mImage){
		mImageView.setImageBitmap(mImage);
	}
	
	/**
	 * A null or empty URL is stored but starts no load, so the current image and spinner stay
	 * unchanged.
	 */
	public void setImageUrl(String url){
		mImagePath = url;
		if(!TextUtils.isEmpty(mImagePath)){
			getImageFromUrl(mImagePath);
		}
	}
	
	
	private void getImageFromUrl(String url)
	{	
		Picasso.with(mContext)
		.load(url)
		.into(mImageView, new Callback() {
            @Override
            public void onSuccess() {
                // Runs on success only; onError is empty, so on a failed load the spinner keeps
                // showing.
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError() {

            }
        });
	}
	
	private void initializeView() {
		
		if(mContext != null){
	        LayoutInflater inflater = (LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        inflater.inflate(R.layout.base_event_image_item, this, true);
	        
	        mImageView = (ImageView)findViewById(R.id.imgMain);
            mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
            // MULTIPLY blends the spinner drawable with the app color from NDUser;
            // Color.parseColor throws IllegalArgumentException if that string is not a color it
            // can parse.
            mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(NDUser.getInstance(mContext).getAppColorString()), PorterDuff.Mode.MULTIPLY);
		}
	}
}
