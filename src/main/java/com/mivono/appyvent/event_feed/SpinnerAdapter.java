package com.mivono.appyvent.event_feed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Album spinner of the share screen: the layout (and the drop-down layout) is a TextView showing
 * the album's name.
 */
public class SpinnerAdapter extends ArrayAdapter<EventAlbum> {

    public SpinnerAdapter(Context context, int layoutResourceId, ArrayList<EventAlbum> albums) {
        super(context, layoutResourceId, albums);
    }
}
