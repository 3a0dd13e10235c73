/*
 * Shows a grid of one person's photos or cheers, taken from the static
 * ActivityTabsPerson.sPersonReceived response and chosen by the "type" argument. setDataToViews
 * copies each EventFeedContent into a JSONEventFeedNode, feeds the copies to an
 * EventFeedGridAdapter and wires grid taps. A tap opens ActivityFeedContent with the tapped node
 * and the host activity's "event_data" extra.
 */
package com.mivono.appyvent.peoples;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.EventFeedContent;
import com.mivono.appyvent.R;
import com.mivono.appyvent.adapters.EventFeedGridAdapter;
import com.mivono.appyvent.event_feed.ActivityFeedContent;
import com.mivono.appyvent.json.JSONEventFeedNode;

import java.util.ArrayList;

public class FragmentPersonGrid extends Fragment {

  /**
   * These constants are compared against the "type" argument. Any other value, including a missing
   * one, selects cheers.
   */
  public static String TYPE_PHOTOS = "photos";
  public static String TYPE_CHEERS = "cheers";

  private GridView gv_person_images;
  private TextView tv_person_no_media;

  /**
   * Holds a reference to the list inside the shared response, not a copy of it.
   */
  private ArrayList<EventFeedContent> mList;
  private EventFeedGridAdapter mAdapterGrid;
  private EventData mEventData;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_grid, container, false);

    String type = getArguments().getString("type");
    mList = TYPE_PHOTOS.equals(type) ? ActivityTabsPerson.sPersonReceived.data.photos
        : ActivityTabsPerson.sPersonReceived.data.cheers;
    // The event data comes from the host activity's intent rather than from the fragment
    // arguments.
    mEventData = (EventData) getActivity().getIntent()
        .getSerializableExtra("event_data");

    getViewsID(rootView);

    setDataToViews();

    handleClicks();

    return rootView;
  }

  /**
   * Grid taps are wired in setDataToViews together with the adapter, so nothing is attached here.
   */
  private void handleClicks() {

  }

  private void getViewsID(@NonNull View v) {
    gv_person_images = (GridView) v.findViewById(R.id.gv_person_images);
    tv_person_no_media = (TextView) v.findViewById(R.id.tv_person_no_media);
  }

  private void setDataToViews() {
    ArrayList<JSONEventFeedNode> newListEventFeed = new ArrayList<>();

    JSONEventFeedNode feedNode;
    for (EventFeedContent oldNode : mList){
      // Each field is copied in the order the JSONEventFeedNode constructor expects. The grid
      // adapter works on these nodes, not on the received content objects.
      feedNode = new JSONEventFeedNode(oldNode.comment, oldNode.comments, oldNode.isLike, oldNode.type, oldNode.uploader, oldNode.likes, oldNode.date, oldNode.uploader_photo, oldNode.thumb_url, oldNode.url, oldNode.id, oldNode.user_id, oldNode.width, oldNode.height);
      newListEventFeed.add(feedNode);
    }

    // With no items, the "no media" text is shown. The adapter is still set, so the grid is simply
    // empty.
    if (newListEventFeed.size() > 0) {
      tv_person_no_media.setVisibility(View.GONE);
    } else {
      tv_person_no_media.setVisibility(View.VISIBLE);
    }

    mAdapterGrid = new EventFeedGridAdapter(getActivity(), R.layout.grid_feed_item, newListEventFeed);
    gv_person_images.setAdapter(mAdapterGrid);
    gv_person_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The cast holds because the adapter was built from JSONEventFeedNode items.
        JSONEventFeedNode cell = (JSONEventFeedNode) parent.getItemAtPosition(position);
        startFeedContentActivity(cell);
      }
    });
  }

  private void startFeedContentActivity(JSONEventFeedNode cell) {
    Intent intent = new Intent(getActivity(), ActivityFeedContent.class);
    intent.putExtra("feed_content", cell);
    intent.putExtra("event_data", mEventData);
    startActivity(intent);
  }
}
