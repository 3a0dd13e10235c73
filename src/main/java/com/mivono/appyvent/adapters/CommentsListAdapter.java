/*
 * Binds comment nodes to list rows, showing the uploader, the decoded comment text, a relative
 * time and a thumbnail. getView reuses recycled rows through a holder kept in the row tag. It
 * hands each image load to a CustomCommentTarget, which hides the row's progress bar and rounds
 * the bitmap. addElement appends to the same list that was given to the ArrayAdapter parent.
 */
package com.mivono.appyvent.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivono.appyvent.R;
import com.mivono.appyvent.classes.circularimageview.CircularImageView;
import com.mivono.appyvent.json.JSONCommentsNode;
import com.mivono.appyvent.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentsListAdapter extends ArrayAdapter<JSONCommentsNode>
	implements View.OnClickListener{

	int layoutResourceId;
	Context context;
	/**
	 * Holds the same list reference that is handed to super, so edits made through this field
	 * change what the adapter reads in getView.
	 */
	public List<JSONCommentsNode> data = null;

	public CommentsListAdapter(Context context, int layoutResourceId,
			List<JSONCommentsNode> data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	/**
	 * Appends first and then calls notifyDataSetChanged, so the list redraws with the new comment
	 * included.
	 */
	public void addElement(JSONCommentsNode obj){
        data.add(obj);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		JSONArrayNodeHolder holder;
		if (row == null) {
			// Needs context to be an Activity; any other Context makes this cast throw
			// ClassCastException.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
			holder = new JSONArrayNodeHolder();
			holder.cellImage = (CircularImageView) row
					.findViewById(R.id.cellImage);
			holder.txtTitle = (TextView) row.findViewById(R.id.titleTxt);
			holder.txtMsg = (TextView) row.findViewById(R.id.msgTxt);
			holder.txtDate = (TextView) row.findViewById(R.id.dateTxt);
			holder.progressBar = (ProgressBar) row.findViewById(R.id.progressBar);
			row.setTag(holder);
		} else {
			// For a recycled row, this reuses the views found when the row was first inflated
			// instead of looking them up again.
			holder = (JSONArrayNodeHolder) row.getTag();
		}
		
		JSONCommentsNode cell = data.get(position);
		holder.txtTitle.setText(cell.get_uploader());
		holder.txtMsg.setText(Utils.convertUTF8EncodedStringToNormalString(cell.get_title()));
		holder.txtDate.setText(Utils.convertDateToTimePass(cell.get_dateStr()));
		holder.progressBar.getIndeterminateDrawable().setColorFilter(context
                .getResources().getColor(R.color.orangeColor),PorterDuff.Mode.SRC_IN);
		String imagePath = cell.get_thumbImage();
		// Each bind makes a new target for this holder, and targets built for the same holder
		// compare equal (see CustomCommentTarget).
		Picasso.with(context).load(imagePath).placeholder(R.drawable.icon).into(new CustomCommentTarget(holder));
		
		return row;
	}
	
	static class JSONArrayNodeHolder {
		TextView txtTitle;
		TextView txtMsg;
		TextView txtDate;
		CircularImageView cellImage;
		ProgressBar progressBar;
	}

	@Override
	public void onClick(View v) {
		Log.v("LIST_VIEW", "Row button clicked");		
	}
}
