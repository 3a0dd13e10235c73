/*
 * A RelativeLayout that inflates base_description_item with one text view, into which setTitle
 * writes the text after passing it through HtmlUtils.escapeHtml.
 */
package com.mivono.appyvent.classes.baseclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.HtmlUtils;

public class NDBaseShortDescriptionView extends RelativeLayout{

    private Context mContext;
    private TextView mTxtTitle;

	public NDBaseShortDescriptionView(Context context) {
		super(context);
		
		mContext = context;
		
		initializeView();
	}
	
	public void setTitle(String val){
		// A null or empty value leaves the text already shown in place.
		if (val != null && val.length() != 0){
            String mStripped = HtmlUtils.escapeHtml(val);
			mTxtTitle.setText(mStripped);
		}
	}
	
	private void initializeView() {
		
		if(mContext != null){
	        LayoutInflater inflater = (LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        inflater.inflate(R.layout.base_description_item, this, true);
	        
	        mTxtTitle = (TextView)findViewById(R.id.titleTxt);
		}
	}
	
}
