/*
 * A RelativeLayout that inflates base_private_notes_item with a title and a message text view,
 * filled through the two setters.
 */
package com.mivono.appyvent.classes.baseclasses;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.appyvent.R;

public class NDBasePrivateNotesView extends RelativeLayout{
	
	private Context mContext;
	private TextView mTxtTitle;
	private TextView mTxtMsg;
	

	public NDBasePrivateNotesView(Context context) {
		super(context);
		
		mContext = context;
		
		initializeView();
	}
	
	public void setTitle(String val){
		mTxtTitle.setText(val);
	}

    /**
     * val must be non-null; an empty string leaves the current message in place rather than
     * clearing it.
     */
    public void setMessage(String val){
        if (val.length() > 0){
            mTxtMsg.setText(val);
        }
    }
	
	
	private void initializeView() {
		if(mContext != null){
	        LayoutInflater inflater = (LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        inflater.inflate(R.layout.base_private_notes_item, this, true);

	        mTxtMsg = (TextView)findViewById(R.id.txtMsg);
	        mTxtTitle = (TextView)findViewById(R.id.txtTitle);
		}
	}
}
