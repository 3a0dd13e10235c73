/*
 * Binds an event's feed entries to a RecyclerView. When mEventData.isFromHome is false, a header
 * row fills adapter position 0 and each feed row sits one position after its index in data;
 * otherwise positions and indexes match. setEventData must run before the list asks for counts,
 * types or bindings, since all of them read mEventData. Cheer and "more" buttons carry the adapter
 * position in their tags. Cheer taps go to the listener passed to addElement, and setLikeForRow
 * turns the position back into a data index. "More" taps send a broadcast.
 */
package com.mivono.appyvent.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.mivono.appyvent.classes.circularimageview.CircularImageView;
import com.mivono.appyvent.event_feed.feed_list_handler.holders.FeedViewHolder;
import com.mivono.appyvent.event_feed.feed_list_handler.holders.HeaderViewHolder;
import com.mivono.appyvent.json.JSONEventFeedNode;
import com.mivono.appyvent.listeners.OnCheerEventListener;
import com.mivono.appyvent.listeners.OnFeedItemClickedEventListener;
import com.mivono.appyvent.utils.ImageHelper;
import com.mivono.appyvent.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

public class EventFeedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FEED = 0;
    /**
     * The constructor stores the caller's list itself, so clearData, addElement and setLikeForRow
     * change that list.
     */
    public List<JSONEventFeedNode> data;
    private Activity mContext;
    /**
     * Set only by addElement, so the listener from the latest addElement call serves every row.
     */
    private OnCheerEventListener mCheerListener;
    /**
     * Theme colour string; when non-empty, handleFeedItem tints the cheer button of liked rows
     * with it.
     */
    private String mColor;
    private OnFeedItemClickedEventListener mFeedItemClickListener;
    /**
     * Highest feed index animated so far; setAnimation animates only indexes above it.
     */
    private int lastPosition = -1;
    /**
     * setAnimation clears this after animating, so each time it is set at most one row slides in.
     */
    private boolean isSlideDownIn = false;
    /**
     * Read by getItemCount, getItemViewType, onBindViewHolder, getItemFromPosition and
     * setLikeForRow, so it must be set before any of them run.
     */
    private EventData mEventData;

    public EventFeedListAdapter(Activity context, List<JSONEventFeedNode> data) {
        mContext = context;
        this.data = data;
    }

    public void setColor(String color) {
        mColor = color;
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addElement(JSONEventFeedNode obj, OnCheerEventListener listener) {
        data.add(obj);
        notifyItemInserted(this.data.size() - 1);
        mCheerListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(mContext);
        switch (viewType) {
            case TYPE_FEED:
                View v = inflater.inflate(R.layout.event_feed_list_item, parent, false);
                viewHolder = new FeedViewHolder(v);
                // The listener captures mFeedItemClickListener when the holder is created, so
                // setFeedItemClickListener must be called before rows are first created.
                v.setOnClickListener(new OnItemClickListener(viewHolder.getPosition(), viewHolder, mFeedItemClickListener));
                break;
            case TYPE_HEADER:
                View headerView = inflater.inflate(R.layout.feed_header, parent, false);
                viewHolder = new HeaderViewHolder(headerView);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case TYPE_FEED:
                // With a header, adapter position 3 maps to data index 2.
                int feedPosition = mEventData.isFromHome ? position : position - 1;
                handleFeedItem((FeedViewHolder) holder, feedPosition);
                break;
            case TYPE_HEADER:
                ((HeaderViewHolder) holder).handleData(mContext, mEventData, (HeaderViewHolder) holder);
                break;
        }
    }

    private void handleFeedItem(final FeedViewHolder holder, final int position) {

        final JSONEventFeedNode cell = data.get(position);

        // Defaults to a square cell when the height or width is missing or not numeric. For
        // example, height "600" and width "800" give 0.75, so a 1080 px wide screen gives a cell
        // 810 px high.
        Double ratio = 1.0;

        try {
            ratio = Double.parseDouble(cell.get_height()) / Double.parseDouble(cell.get_width());
        } catch (Exception e) {
        }
        int realHeight = (int) (ratio * Utils.getScreenWidth());

        holder.cellImage.setLayoutParams(new RelativeLayout.LayoutParams(Utils.getScreenWidth(), realHeight));
        holder.container.setLayoutParams(new RelativeLayout.LayoutParams(Utils.getScreenWidth(), realHeight));

        holder.txtCheers.setText(cell.get_likes());

        holder.txtUserName.setText(cell.get_uploader());
        holder.txtComments.setText(cell.get_commentsCount());

        // Only text posts show the comment over the image, in white or black depending on how dark
        // the colour taken from the main image link is.
        if ("text".equals(cell.get_type())) {
            if (!Utils.isEmpty(cell.get_comment())) {

                int color = Utils.getColorFromLink(cell.get_mainImage());

                if (Utils.isColorDark(color)) {
                    holder.tv_feed_text.setTextColor(Color.WHITE);
                } else {
                    holder.tv_feed_text.setTextColor(Color.BLACK);
                }
                holder.tv_feed_text.setText(Utils.convertUTF8EncodedStringToNormalString(cell.get_comment()));
                holder.tv_feed_text.setVisibility(View.VISIBLE);
            } else {
                holder.tv_feed_text.setVisibility(View.GONE);
                holder.tv_feed_text.setText("");
            }
        } else {
            holder.tv_feed_text.setVisibility(View.GONE);
            holder.tv_feed_text.setText("");
        }
        holder.txtTime.setText(Utils.convertDateToTimePass(cell.get_dateStr()));

        holder.commentBtn.setOnClickListener(this);
        holder.moreBtn.setOnClickListener(this);

        // "1" means liked and any other integer means not liked; a non-integer value throws
        // NumberFormatException.
        int intLiked = Integer.parseInt(cell.get_isLike());
        boolean isLiked = false;
        if (intLiked == 1) {
            isLiked = true;
        }
        // Converts the data index back to the adapter position, adding one for the header, so the
        // tags match what setLikeForRow and the broadcast receiver expect.
        int pos;

        if (mEventData.isFromHome) {
            pos = position;
        } else {
            pos = position + 1;
        }

        holder.cherBtn.setSelected(isLiked);
        holder.cherBtn.setTag(pos);
        holder.moreBtn.setTag(pos);
        holder.cellImage.setTag(pos);
        holder.cherBtn.setEnabled(true);

        // The button's selected state is not changed here; the listener gets the opposite of the
        // current state. The button changes only when the row is bound again, for example after
        // setLikeForRow updates isLike and notifies the row.
        holder.cherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                boolean isLiked = button.isSelected();
                int itemId = Integer.parseInt(cell.get_imageId());
                int pos = (int) button.getTag();
                if (mCheerListener != null) {
                    mCheerListener.onCheerEvent(itemId, pos, !isLiked);
                }
            }
        });

        // An empty colour string is passed for unliked rows so a recycled button that was tinted
        // when liked does not keep that tint.
        if (!TextUtils.isEmpty(mColor)) {
            if (isLiked)
                Utils.setFilterColor(holder.cherBtn, mColor);
            else
                Utils.setFilterColor(holder.cherBtn, "");
        }

        // Replaces the adapter-wide listener set above. The broadcast extra holds the adapter
        // position taken from the tag.
        holder.moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                int pos = ((int) button.getTag());
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.appyvent.intent.action.SHARE_RESPONSE");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.appyvent.intent.action.RESPONSE_ROW_POS", pos);
                mContext.sendBroadcast(broadcastIntent);
            }
        });

        holder.progressBar.getIndeterminateDrawable().setColorFilter(mContext.getResources().getColor(R.color.orangeColor), PorterDuff.Mode.MULTIPLY);

        // The thumbnail fills cellImage at the size computed above.
        Picasso.with(mContext).load(cell.get_thumbImage()).into(holder.cellImage);


        String uploaderPhotoPath = cell.get_uploaderPhotoPath();
        final CircularImageView icon = holder.userIcon;
        // Rounds the downloaded uploader photo before showing it; failures leave the white
        // placeholder.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                icon.setImageBitmap(ImageHelper.getRoundedBitmap(bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        // Picasso holds a target only weakly: the icon's tag keeps this one until the row's next bind.
        icon.setTag(target);

        Picasso.with(mContext)
                .load(uploaderPhotoPath)
                .placeholder(R.color.whiteColor)
                .into(target);

        // Animates only while isSlideDownIn is set, and setAnimation then clears it.
        if (isSlideDownIn) {
            setAnimation(holder.container, position);
        }

        if ("movie".equals(cell.get_type())) {
            holder.iv_play.setVisibility(View.VISIBLE);
        } else {
            holder.iv_play.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Only position 0 can be the header, and only outside the home feed.
        if (!mEventData.isFromHome && position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_FEED;
    }

    public JSONEventFeedNode getItemFromPosition(int position) {
        // Returns null when data is null or empty; otherwise expects the adapter position of a
        // feed row, not the header.
        return data != null && data.size() != 0 ? mEventData.isFromHome ? data.get(position) : data.get(position - 1) : null;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header when not from home.
        return mEventData.isFromHome ? data.size() : data.size() + 1;
    }

    public void setEventData(EventData eventData) {
        this.mEventData = eventData;
    }

    /**
     * pos is an adapter position as stored in the button tags. With a header, pos 3 updates data
     * index 2 and refreshes row 3. Likes are parsed, moved by one, and stored back as strings with
     * isLike set to "1" or "0".
     */
    public void setLikeForRow(int pos, boolean isLike) {

        int position;
        if (mEventData.isFromHome) {
            position = pos;
        } else {
            position = pos - 1;
        }

        JSONEventFeedNode obj = data.get(position);
        int likes;
        if (isLike) {
            likes = Integer.parseInt(obj.get_likes());
            likes++;
            obj.set_isLike("1");
            obj.set_likes(String.valueOf(likes));
        } else {
            likes = Integer.parseInt(obj.get_likes());
            likes--;
            obj.set_isLike("0");
            obj.set_likes(String.valueOf(likes));
        }
        data.set(position, obj);
        notifyItemChanged(pos);
    }

    /**
     * Starts the slide-down animation only for an index above every one animated before and
     * records that index.
     */
    private void setAnimation(View viewToAnimate, int position) {
        if (position > lastPosition) {
            isSlideDownIn = false;
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slidedown_in);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    @Override
    public void onClick(View v) {
        // Toggles selection only for views with the cheerBtn id; other ids do nothing.
        switch (v.getId()) {
            case R.id.cheerBtn:
                v.setSelected(!v.isSelected());
                break;
        }
    }


    public void setFeedItemClickListener(OnFeedItemClickedEventListener eventListener) {
        mFeedItemClickListener = eventListener;
    }
}
