/*
 * A RelativeLayout that inflates base_title_item with a date line and a title line, which callers
 * fill through the setters after construction.
 */
package com.mivono.appyvent.classes.baseclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.Utils;

public class NDBaseEventTitleView extends RelativeLayout{
	
	private Context mContext;	
	private TextView mTxtDate;
	private TextView mTxtTitle;
	

	public NDBaseEventTitleView(Context context) {
		super(context);
		
		mContext = context;
		
		initializeView();
	}
	
	/**
	 * Needs a view built with a non-null context, since otherwise mTxtTitle is null.
	 */
	public void setTitle(String val){
		mTxtTitle.setText(val);
	}

    public void setTitleColor(int v){
        if (mTxtTitle != null){
            mTxtTitle.setTextColor(v);
        }
    }
	
	/**
	 * val must be non-null; an empty string clears the date, and any other value is formatted by
	 * Utils.convertDateToString before display.
	 */
	public void setDate(String val){
        String strDate = "";
        if (val.length() > 0){
            strDate = Utils.convertDateToString(val);
        }
		mTxtDate.setText(strDate);
	}
	
	
	private void initializeView() {
		
		if(mContext != null){
	        LayoutInflater inflater = (LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        inflater.inflate(R.layout.base_title_item, this, true);
	        
	        mTxtDate = (TextView)findViewById(R.id.txtDate);
	        mTxtTitle = (TextView)findViewById(R.id.txtTitle);
		}
	}

}
