/*
 * A RelativeLayout that inflates base_directions_item and wires its one button to open a maps
 * directions URL for the address passed to the constructor. The click goes to whatever activity
 * handles ACTION_VIEW for that URL, started from the stored context. The click handler reads only
 * the address; latitude and longitude are kept in fields. With a null context nothing is inflated
 * and the button field stays null.
 */
package com.mivono.appyvent.classes.baseclasses;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mivono.appyvent.R;

public class NDBaseDirectionsView extends RelativeLayout{

    private Context mContext;
    private Button mBtnDirections;
    private String mLat = "";
    private String mLon = "";
    private String mAddress = "";

	public NDBaseDirectionsView(Context context, String Lat, String Lon, String Address) {
		super(context);
		
		mContext = context;
        mLat = Lat;
        mLon = Lon;
        mAddress = Address;
		
		// The fields are set before inflation, so the listener created here reads the address
		// given to this constructor.
		initializeView();
	}
	
	public void setTitle(String val){
		if (val != null && val.length() != 0){
		}
	}

    /**
     * The null check covers a view built with a null context, where no button exists.
     */
    public void setButtonsColor(int colorInt){
        if (mBtnDirections != null) {
            mBtnDirections.setTextColor(colorInt);
        }
    }
	
	private void initializeView() {
		
		if(mContext != null){
	        LayoutInflater inflater = (LayoutInflater) mContext
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        inflater.inflate(R.layout.base_directions_item, this, true);
	        
	        mBtnDirections = (Button)findViewById(R.id.btnGetDirections);
	        // Clearing the transformation method shows the button text exactly as written in the
	        // layout, without the all-caps transform buttons can apply.
	        mBtnDirections.setTransformationMethod(null);
	        
	        mBtnDirections.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dirflg=d asks for driving directions; the address is appended to the
                        // query encoded, so characters such as & or # stay part of it.
                        Intent navigation = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://maps.google.com/maps?daddr="
                                        + Uri.encode(mAddress) + "&dirflg=d"));

                        mContext.startActivity(navigation);

                }
            });
		}
	}
}
