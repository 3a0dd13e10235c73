/*
 * Feeds a sticky-header list of the user's connections, grouped by the first letter of each first
 * name. It keeps two lists: a private snapshot of all connections and the caller's own list, which
 * filter clears and refills in place, so the caller's list changes too. Each row shows photo,
 * name, mini bio and a connection button. handleClicks wires the connect, accept and reject
 * controls: they change the row's connectionStatus and icon at once and post the matching action
 * through sendActionToServer, which shows a progress dialog until the request ends.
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

/**
 * A {@link BaseAdapter} that populates the sticky header list with the user's connections
 */
class AdapterMyPeoples extends BaseAdapter implements StickyListHeadersAdapter
{
    private final Activity mContext;
    /**
     * Snapshot of every connection passed in; filter searches this list and never changes it.
     */
    private ArrayList<UserProfile> mFinalData = new ArrayList<>();
    /**
     * Same object the caller passed, not a copy; all counts and positions refer to its current,
     * possibly filtered, contents.
     */
    private ArrayList<UserProfile> mWorkingData;
    private LayoutInflater mInflater;
    private String mEventKey;

    /**
     * AdapterMyPeoples constructor
     *
     * @param context  Activity
     * @param connections ArrayList of UserProfile
     * @param eventKey String
     */
    AdapterMyPeoples(Activity context, ArrayList<UserProfile> connections, String eventKey)
    {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        // Copies the entries before aliasing below; without this copy, the first filter would
        // clear the only list holding the full data.
        mFinalData.addAll(connections);
        mWorkingData = connections;
        mEventKey = eventKey;
    }

    /**
     * Filter the ListView by the value of the search EditText
     *
     * @param charText String
     */
    public void filter(String charText)
    {
        // Both the query and the searched text are lower-cased with the default locale, so the
        // match ignores case.
        charText = charText.toLowerCase(Locale.getDefault());
        mWorkingData.clear();
        // An empty query restores every connection from the snapshot.
        if(charText.length() == 0)
        {
            mWorkingData.addAll(mFinalData);
        } else
        {
            for (UserProfile connection : mFinalData)
            {
                // Fields are joined without separators, so a match can span two fields: first name
                // "Ann" plus last name "Lee" gives "annlee", which contains "nle"; a null field is
                // joined as the text "null".
                if((connection.first_name + connection.last_name + connection.minibio + connection.bio + connection.email)
                        .toLowerCase(Locale.getDefault()).contains(charText))
                {
                    mWorkingData.add(connection);
                }
            }
        }
        // Redraws the list and headers from the refilled working list.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return mWorkingData.size();
    }

    @Override
    public UserProfile getItem(int position)
    {
        return mWorkingData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The id is just the position, so it is not stable: the same person gets a different id
        // after filtering.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder holder;

        // Inflates and looks up child views only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_profile, parent, false);

            holder.civ_connection_image = convertView.findViewById(R.id.civ_connection_image);
            holder.tv_connection_name = convertView.findViewById(R.id.tv_connection_name);
            holder.tv_connection_title = convertView.findViewById(R.id.tv_connection_title);
            holder.ib_connection_connect = convertView.findViewById(R.id.ib_connection_connect);

            holder.rl_connection_connect = convertView.findViewById(R.id.rl_connection_connect);
            holder.bt_connection_connect_yes = convertView.findViewById(R.id.bt_connection_connect_yes);
            holder.bt_connection_connect_no = convertView.findViewById(R.id.bt_connection_connect_no);

            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        UserProfile row = getItem(position);
        holder.tv_connection_name.setText(row.first_name);

        // Picasso loads the photo asynchronously; when a recycled image view gets a new request,
        // Picasso cancels the earlier request for it.
        Picasso.with(mContext).load(row.profile_photo).into(holder.civ_connection_image);

        holder.tv_connection_name.setText(row.first_name + " " + row.last_name);

        // Only an empty mini bio hides the title line; any other value is shown.
        if(!"".equals(row.minibio))
        {
            holder.tv_connection_title.setText(row.minibio);
            holder.tv_connection_title.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.tv_connection_title.setVisibility(View.GONE);
        }

        // Every row is drawn as already connected: the accept/reject panel is hidden and the
        // button shows the success icon. The button is also disabled, and a disabled view delivers
        // no clicks, so the connect listener in handleClicks does not fire.
        holder.rl_connection_connect.setVisibility(View.GONE);
        holder.ib_connection_connect.setVisibility(View.VISIBLE);

        holder.ib_connection_connect.setImageResource(R.drawable.connection_success);
        holder.ib_connection_connect.setEnabled(false);

        handleClicks(position, holder);
        return convertView;
    }

    /**
     * Set click listeners to the buttons
     *
     * @param position Integer
     * @param holder   ViewHolder
     */
    private void handleClicks(int position, ViewHolder holder)
    {
        // The position lives in the view's tag because rows are recycled; the listener reads it at
        // click time to find the row the view now shows.
        holder.ib_connection_connect.setTag(position);
        holder.ib_connection_connect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ImageButton imageButton = (ImageButton) v;
                Integer position = (Integer) imageButton.getTag();
                UserProfile row = getItem(position);
                // The request is only enqueued here; the local status and icon change right away,
                // whatever the server later answers.
                sendActionToServer(row, "addConnection");

                row.connectionStatus = "pending";
                imageButton.setImageResource(R.drawable.connection_success);
            }
        });

        // Keyed tags need application resource ids as keys; setTag with any other id throws
        // IllegalArgumentException. The position and sibling views are stored so the click handler
        // can reach them from the button alone.
        holder.bt_connection_connect_yes.setTag(R.string.resource_id_1, position);
        holder.bt_connection_connect_yes.setTag(R.string.resource_id_2, holder.ib_connection_connect);
        holder.bt_connection_connect_yes.setTag(R.string.resource_id_3, holder.rl_connection_connect);
        holder.bt_connection_connect_yes.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Button button = (Button) v;
                Integer position = (Integer) button.getTag(R.string.resource_id_1);
                UserProfile row = getItem(position);
                ImageButton ib_connection_connect = (ImageButton) button.getTag(R.string.resource_id_2);
                RelativeLayout rl_connection_connect = (RelativeLayout) button.getTag(R.string.resource_id_3);
                rl_connection_connect.setVisibility(View.GONE);
                ib_connection_connect.setVisibility(View.VISIBLE);
                ib_connection_connect.setImageResource(R.drawable.connection_success);

                // Accepting marks the row active with the success icon, while rejecting below
                // marks it notConnected with the add icon. Neither change is undone when the
                // request fails; onFailure only shows an alert.
                row.connectionStatus = "active";
                sendActionToServer(row, "approveConnection");
            }
        });

        holder.bt_connection_connect_no.setTag(R.string.resource_id_1, position);
        holder.bt_connection_connect_no.setTag(R.string.resource_id_2, holder.ib_connection_connect);
        holder.bt_connection_connect_no.setTag(R.string.resource_id_3, holder.rl_connection_connect);
        holder.bt_connection_connect_no.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Button button = (Button) v;
                Integer position = (Integer) button.getTag(R.string.resource_id_1);
                UserProfile row = getItem(position);
                ImageButton ib_connection_connect = (ImageButton) button.getTag(R.string.resource_id_2);
                RelativeLayout rl_connection_connect = (RelativeLayout) button.getTag(R.string.resource_id_3);
                rl_connection_connect.setVisibility(View.GONE);
                ib_connection_connect.setVisibility(View.VISIBLE);
                ib_connection_connect.setImageResource(R.drawable.connection_add);

                row.connectionStatus = "notConnected";
                sendActionToServer(row, "rejectConnection");
            }
        });
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderViewHolder holder;
        // A recycled header without a holder tag is treated like a missing view and inflated anew.
        if(convertView == null || convertView.getTag() == null)
        {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.row_profile_header, parent, false);
            holder.tv_header = convertView.findViewById(R.id.tv_header);
            convertView.setTag(holder);
        } else
        {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        String data = "";

        // The header shows the trimmed, upper-cased first letter of the first name, so " maria"
        // becomes "M"; a null or blank name leaves the header empty.
        if (mWorkingData.get(position).first_name != null && !mWorkingData.get(position).first_name.trim().isEmpty())
        {
            data += mWorkingData.get(position).first_name.trim().toUpperCase().subSequence(0, 1).charAt(0);
        }

        holder.tv_header.setText(data);

        return convertView;
    }

    @Override
    public long getHeaderId(int position)
    {
        // Must group rows exactly as getHeaderView labels them: "Anna" and " alex" both yield 'A'
        // (65) and share one header, while a blank name yields ' ' (32).
        String firstName = mWorkingData.get(position).first_name;
        // Group rows without a usable first name under a blank header
        return firstName == null || firstName.trim().isEmpty() ? " ".charAt(0) : firstName.trim().toUpperCase().subSequence(0, 1).charAt(0);
    }

    /**
     * Send some action to the server
     *
     * @param connection UserProfile
     * @param action     String
     */
    private void sendActionToServer(UserProfile connection, String action)
    {
        // The dialog opened here is closed in both callbacks, so it always ends when the request
        // completes or fails.
        Utils.startProgressDialog(mContext, mContext.getString(R.string.general_loading), false);
        UpdateConnection send = new UpdateConnection(mContext);
        send.postData.action = action;
        send.postData.toUser = connection.userId;
        // No message text is sent with any connection action.
        send.postData.message = "";
        send.eventKey = mEventKey;

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(mContext.getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        UpdateConnectionInterface anInterface = retrofit.create(UpdateConnectionInterface.class);
        Call<ConnectionActionReceived> call = anInterface.send(send);
        call.enqueue(new Callback<ConnectionActionReceived>()
        {
            @Override
            public void onResponse(Call<ConnectionActionReceived> call, Response<ConnectionActionReceived> response)
            {
                Utils.stopProgressDialog();
                if(Utils.handleServerErrorResponse(mContext, response))
                {
                }
            }

            @Override
            public void onFailure(Call<ConnectionActionReceived> call, Throwable t)
            {
                Utils.stopProgressDialog();
                Utils.showAlertView(mContext, mContext.getString(R.string.general_error_title), t.getMessage());
            }
        });
    }

    /**
     * Retrofit turns this into a POST to "people/updateConnection", relative to api_url_v2, with
     * the UpdateConnection as the JSON body.
     */
    interface UpdateConnectionInterface
    {
        @POST("people/updateConnection")
        Call<ConnectionActionReceived> send(@Body UpdateConnection send);
    }

    /**
     * Holder to reduce the consumption of the findViewById
     */
    private class ViewHolder
    {
        CircularImageView civ_connection_image;
        TextView tv_connection_name;
        TextView tv_connection_title;
        ImageButton ib_connection_connect;

        RelativeLayout rl_connection_connect;
        Button bt_connection_connect_yes;
        Button bt_connection_connect_no;
    }

    /**
     * Holder to reduce the consumption of the findViewById
     */
    private class HeaderViewHolder
    {
        TextView tv_header;
    }
}
