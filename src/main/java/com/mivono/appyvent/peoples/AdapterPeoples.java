/*
 * Backs a sticky-header list of event attendees, putting incoming connection requests first and
 * the rest grouped by the first letter of their first name, and lets the user send, accept,
 * decline or cancel connection requests from each row. The constructor builds the displayed list,
 * filter rebuilds it from two saved copies, and getView, getHeaderView and getHeaderId all read
 * that displayed list by position. A shared filtered flag decides whether the leading rows still
 * count as the requests section. Each row button changes the row's status string and its views at
 * once, then posts the matching action through sendActionToServer.
 */
package com.mivono.appyvent.peoples;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivono.appyvent.Objects.network.receive.ConnectionActionReceived;
import com.mivono.appyvent.Objects.network.receive.UserProfile;
import com.mivono.appyvent.Objects.network.send.UpdateConnection;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.classes.circularimageview.CircularImageView;
import com.mivono.appyvent.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class AdapterPeoples extends BaseAdapter implements StickyListHeadersAdapter{

    private final Activity mContext;
    /**
     * Unfiltered copy of the people who are not requests; filter rebuilds the displayed list from
     * it, and it is the only list searched.
     */
    private ArrayList<UserProfile> mFinalData = new ArrayList<>();
    /**
     * Copy of the incoming requests; its size marks how many leading rows of the displayed list
     * form the requests section while unfiltered.
     */
    private ArrayList<UserProfile> mFinalDataRequested = new ArrayList<>();
    /**
     * The list every getter reads; it is the same list object passed to the constructor, so
     * clearing and refilling it in filter also changes the caller's list.
     */
    private ArrayList<UserProfile> mWorkingData;

    /**
     * True after a non-empty search or after findUpdateRow; while true, no row counts as an
     * incoming request, even at low positions.
     */
    private boolean filtered;

    private LayoutInflater mInflater;
    private String mEventKey;

    public AdapterPeoples(Activity context, ArrayList<UserProfile> list, ArrayList<UserProfile> listRequested, String eventKey) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mFinalData.addAll(list);
        mFinalDataRequested.addAll(listRequested);
        // Requests go in at index 0 only after both copies are taken, so mFinalData holds just the
        // other people; with 2 requests and 5 people the displayed list has 7 rows, positions 0
        // and 1 being the requests.
        list.addAll(0, listRequested);
        mWorkingData = list;
        mEventKey = eventKey;
    }

    /**
     * Rebuilds the displayed list in place: an empty query restores the requests followed by
     * everyone else, while any other query keeps only non-request people whose first name, last
     * name, mini bio, bio and email, joined with no separator and lower-cased, contain the query.
     * Because the fields are joined directly, a match may span two of them, so first name "Jo"
     * with last name "Ann" matches "oan". Requests never appear in search results.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        mWorkingData.clear();
        if (charText.length() == 0) {
            mWorkingData.addAll(mFinalData);
            // Requests are put back at index 0 so they again fill the leading positions that
            // getView and the header methods test against mFinalDataRequested.size().
            mWorkingData.addAll(0, mFinalDataRequested);
            filtered = false;
        } else {
            for (UserProfile connection : mFinalData) {
                if ((connection.first_name + connection.last_name + connection.minibio + connection.bio + connection.email).toLowerCase(Locale.getDefault()).contains(charText)) {
                    mWorkingData.add(connection);
                }
            }
            filtered = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mWorkingData.size();
    }

    @Override
    public UserProfile getItem(int position) {
        return mWorkingData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same person gets a different id after filter reorders
        // the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no need
        // to re-inflate it. We only inflate a new View when the convertView supplied
        // by ListView is null.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflate a new view and setup the view holder for future use
            convertView = mInflater.inflate(R.layout.row_profile, parent, false);

            holder.civ_connection_image = convertView.findViewById(R.id.civ_connection_image);
            holder.tv_connection_name = convertView.findViewById(R.id.tv_connection_name);
            holder.tv_connection_title = convertView.findViewById(R.id.tv_connection_title);
            holder.ib_connection_connect = convertView.findViewById(R.id.ib_connection_connect);
            holder.rl_connection_connect = convertView.findViewById(R.id.rl_connection_connect);
            holder.bt_connection_connect_yes = convertView.findViewById(R.id.bt_connection_connect_yes);
            holder.bt_connection_connect_no = convertView.findViewById(R.id.bt_connection_connect_no);
            holder.bt_connection_cancel = convertView.findViewById(R.id.bt_connection_cancel);

            convertView.setTag(holder);
        } else {
            // Get the ViewHolder back to get fast access to the TextView
            // and the ImageView.
            holder = (ViewHolder) convertView.getTag();
        }

        // Bind the data with the holder.
        final UserProfile row = getItem(position);
        holder.tv_connection_name.setText(row.first_name);

        // Picasso loads the photo asynchronously and shows the animated progress drawable until it
        // arrives; since the target is the recycled image view, a new load for this view replaces
        // the earlier one.
        Picasso.with(mContext).load(row.profile_photo).placeholder(mContext.getResources().getDrawable(R.drawable.animated_progress))
                .into(holder.civ_connection_image);

        holder.tv_connection_name.setText(row.first_name + " " + row.last_name);
        // Only an exactly empty mini bio hides the subtitle row.
        if(!"".equals(row.minibio))
        {
            holder.tv_connection_title.setText(row.minibio);
            holder.tv_connection_title.setVisibility(View.VISIBLE);
        } else
        {
            holder.tv_connection_title.setVisibility(View.GONE);
        }

        // A recycled row keeps the visibility of its last binding, so every status-dependent view
        // is reset to the not-connected layout before the switch adjusts it.
        holder.rl_connection_connect.setVisibility(View.GONE);
        holder.bt_connection_cancel.setVisibility(View.GONE);
        holder.ib_connection_connect.setVisibility(View.VISIBLE);
        holder.ib_connection_connect.setEnabled(true);

        // A status other than these three keeps the reset layout, with the connect icon visible
        // and enabled.
        switch (row.connectionStatus) {
            case "notConnected":
                holder.ib_connection_connect.setImageResource(R.drawable.connection_add);
                break;
            case "active":
                holder.ib_connection_connect.setImageResource(R.drawable.connection_success);
                holder.ib_connection_connect.setEnabled(false);
                break;
            case "pending":
                holder.ib_connection_connect.setVisibility(View.GONE);
                holder.bt_connection_cancel.setVisibility(View.VISIBLE);

                // A pending row shows the accept and decline buttons only when it lies in the
                // requests section; otherwise it keeps just the cancel button. With 2 requests and
                // no filter, position 1 gets accept and decline while position 2 gets cancel.
                if(position < mFinalDataRequested.size() && !filtered)
                {
                    holder.rl_connection_connect.setVisibility(View.VISIBLE);
                    holder.bt_connection_cancel.setVisibility(View.GONE);
                }
                break;
        }


        // Listeners are rebound on every bind so their tags carry this row's current position.
        handleClicks(position, holder);

        return convertView;
    }

    /**
     * Stores the row position and the sibling views each listener needs as keyed view tags, then
     * sets one listener per button; each listener reads the position back from the clicked view
     * and looks up the row with getItem at click time. Changes are made directly on the views and
     * on the row object without notifyDataSetChanged, so they show at once and survive the next
     * bind of that row.
     */
    private void handleClicks(final int position, final ViewHolder holder) {
        holder.ib_connection_connect.setTag(R.string.resource_id_1, position);
        holder.ib_connection_connect.setTag(R.string.resource_id_2, holder.bt_connection_cancel);
        holder.ib_connection_connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageButton ib = (ImageButton) view;
                int position = (int) ib.getTag(R.string.resource_id_1);
                Button bt_connection_cancel = (Button) ib.getTag(R.string.resource_id_2);
                final UserProfile row = getItem(position);

                // The request is posted first and the local change below does not wait for the
                // server reply.
                sendActionToServer(row, "addConnection");

                // A pending status makes the next bind show the cancel button, matching the views
                // swapped below.
                row.connectionStatus = "pending";

                ib.setVisibility(View.GONE);
                bt_connection_cancel.setVisibility(View.VISIBLE);
            }
        });

        // Accept needs both the connect icon and the accept/decline layout, because it hides one
        // and shows the other.
        holder.bt_connection_connect_yes.setTag(R.string.resource_id_1, position);
        holder.bt_connection_connect_yes.setTag(R.string.resource_id_2, holder.ib_connection_connect);
        holder.bt_connection_connect_yes.setTag(R.string.resource_id_3, holder.rl_connection_connect);
        holder.bt_connection_connect_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button bt = (Button) view;
                int position = (int) bt.getTag(R.string.resource_id_1);
                final UserProfile row = getItem(position);
                ImageButton ib_connection_connect = (ImageButton) bt.getTag(R.string.resource_id_2);
                RelativeLayout rl_connection_connect = (RelativeLayout) bt.getTag(R.string.resource_id_3);

                rl_connection_connect.setVisibility(View.GONE);
                ib_connection_connect.setVisibility(View.VISIBLE);
                ib_connection_connect.setImageResource(R.drawable.connection_success);

                // From now on each bind shows the success icon disabled.
                row.connectionStatus = "active";

                // New connection say yes and doesn't appear in the list of my connections
                FragmentTabsPeoples.sPeoplesReceived.data.myConnections.add(0, row);

                // Sent after the local list of connections already holds the row.
                sendActionToServer(row, "approveConnection");
            }
        });

        holder.bt_connection_connect_no.setTag(R.string.resource_id_1, position);
        holder.bt_connection_connect_no.setTag(R.string.resource_id_2, holder.ib_connection_connect);
        holder.bt_connection_connect_no.setTag(R.string.resource_id_3, holder.rl_connection_connect);
        holder.bt_connection_connect_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button bt = (Button) view;
                int position = (int) bt.getTag(R.string.resource_id_1);
                final UserProfile row = getItem(position);
                ImageButton ib_connection_connect = (ImageButton) bt.getTag(R.string.resource_id_2);
                RelativeLayout rl_connection_connect = (RelativeLayout) bt.getTag(R.string.resource_id_3);

                rl_connection_connect.setVisibility(View.GONE);
                ib_connection_connect.setVisibility(View.VISIBLE);
                ib_connection_connect.setImageResource(R.drawable.connection_add);

                // Declining leaves the row like any not-connected person and sends the same
                // removeConnection action as cancelling.
                row.connectionStatus = "notConnected";

                sendActionToServer(row, "removeConnection");
            }
        });

        holder.bt_connection_cancel.setTag(R.string.resource_id_1, position);
        holder.bt_connection_cancel.setTag(R.string.resource_id_2, holder.ib_connection_connect);
        holder.bt_connection_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button bt = (Button) view;
                int position = (int) bt.getTag(R.string.resource_id_1);
                final UserProfile row = getItem(position);
                ImageButton ib_connection_connect = (ImageButton) bt.getTag(R.string.resource_id_2);

                ib_connection_connect.setVisibility(View.VISIBLE);
                // The cancel button hides itself and the connect icon returns so the request can
                // be sent again.
                bt.setVisibility(View.GONE);
                ib_connection_connect.setImageResource(R.drawable.connection_add);

                row.connectionStatus = "notConnected";

                sendActionToServer(row, "removeConnection");
            }
        });
    }

    /**
     * Builds a header reading "Incoming Requests" for the leading request rows while unfiltered,
     * otherwise the upper-cased first letter of the trimmed first name, or empty text for a
     * missing or blank name; the text must agree with getHeaderId, which decides where a new
     * header starts. For first name "  anna" the header reads "A".
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        // A recycled view without a tag has no holder to reuse, so a new header is inflated.
        if (convertView == null || convertView.getTag() == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.row_profile_header, parent, false);

            holder.tv_header = convertView.findViewById(R.id.tv_header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        CharSequence headerChar = "";

        if(position < mFinalDataRequested.size() && !filtered)
        {
            headerChar = "Incoming Requests";
        } else if(mWorkingData.get(position).first_name != null && !mWorkingData.get(position).first_name.trim().isEmpty())
        {
            headerChar = headerChar + "" + mWorkingData.get(position).first_name.trim().toUpperCase().subSequence(0, 1).charAt(0);
        }

        holder.tv_header.setText(headerChar);
        return convertView;
    }

    /**
     * Remember that these have to be static, postion=1 should always return
     * the same Id that is.
     */
    @Override
    public long getHeaderId(int position) {
        long headerChar = 0;

        if(position < mFinalDataRequested.size() && !filtered)
        {
            // This id is fixed, so all leading request rows share one header whatever their names.
            headerChar = 12345;
        } else if(mWorkingData.get(position).first_name == null || mWorkingData.get(position).first_name.trim().isEmpty())
        {
            // A missing or blank name gets id 32, so such rows form their own section.
            headerChar = " ".charAt(0); // Set header to empty space
        } else
        {
            // The id is the character code of the upper-cased first letter, so "anna" and "Alex"
            // both give 65 and share the "A" header.
            headerChar = mWorkingData.get(position).first_name.trim().toUpperCase().subSequence(0, 1).charAt(0);
        }

        return headerChar;
    }

    /**
     * Finds the first displayed row whose userId equals the action's connectionId, copies the new
     * status onto it and redraws; a null action or no match changes nothing. Setting filtered
     * stops the leading rows counting as requests until filter is called with an empty query.
     */
    private void findUpdateRow(ConnectionActionReceived.ConnectionAction connectionAction) {
        if(connectionAction != null)
        {
            for(int i = 0; i < mWorkingData.size(); i++)
            {
                // equals is called on connectionId, so a null userId simply does not match.
                if(connectionAction.connectionId.equals(mWorkingData.get(i).userId))
                {
                    mWorkingData.get(i).connectionStatus = connectionAction.connectionStatus;
                    filtered = true;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    private class ViewHolder {
        CircularImageView civ_connection_image;
        TextView tv_connection_name;
        TextView tv_connection_title;
        ImageButton ib_connection_connect;
        RelativeLayout rl_connection_connect;
        Button bt_connection_connect_yes;
        Button bt_connection_connect_no;
        Button bt_connection_cancel;
    }

    private class HeaderViewHolder {
        TextView tv_header;
    }

    /**
     * Shows a progress dialog that both callbacks close. Each call builds a fresh client that, in
     * debug builds only, logs full request and response bodies.
     */
    private void sendActionToServer(UserProfile row, String action) {
        Utils.startProgressDialog(mContext, mContext.getString(R.string.general_loading), true);

        // The body names the action and the target user's id, always carries an empty message, and
        // carries the event key given to the constructor.
        UpdateConnection data2send = new UpdateConnection(mContext);
        data2send.postData.action = action;
        data2send.postData.toUser = row.userId;
        data2send.postData.message = "";
        data2send.eventKey = mEventKey;

        // define the logging interceptor
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // define the client
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // add logging as last interceptor
        httpClient.addInterceptor(logging);

        // The base URL comes from a string resource, and Gson turns the UpdateConnection body into
        // JSON and the reply into ConnectionActionReceived.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mContext.getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build()) // <-- using the log
                .build();

        UpdateConnectionInterface updateConnection = retrofit.create(UpdateConnectionInterface.class);
        Call<ConnectionActionReceived> call = updateConnection.send(data2send);
        // On Android, Retrofit runs the call in the background and delivers both callbacks on the
        // main thread, so the dialog and alert can be touched there.
        call.enqueue(new Callback<ConnectionActionReceived>() {
            @Override
            public void onResponse(Call<ConnectionActionReceived> call, Response<ConnectionActionReceived> response) {
                Utils.stopProgressDialog();
                if(Utils.handleServerErrorResponse(mContext, response))
                {
                }
            }

            @Override
            public void onFailure(Call<ConnectionActionReceived> call, Throwable t) {
                Utils.stopProgressDialog();
                // A network or conversion failure only shows its message; the row keeps the status
                // already set by the click.
                Utils.showAlertView(mContext, mContext.getString(R.string.general_error_title), t.getMessage());
            }
        });
    }


    /**
     * Retrofit generates the implementation; send returns an unstarted Call that
     * sendActionToServer enqueues.
     */
    interface UpdateConnectionInterface {
        @POST("people/updateConnection")
        Call<ConnectionActionReceived> send(@Body UpdateConnection data2send);
    }

}
