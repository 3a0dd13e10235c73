/*
 * Lets the user write a text post over a chosen background image and returns it to the calling
 * activity as a "post_data" result instead of sending it. onCreate picks the theme color, binds
 * the views, styles them with that color and then asks the server for the list of backgrounds.
 * When the reply arrives, setImagesAdapter fills a horizontal picker and sets mUrl to the first
 * entry. Later clicks in the picker update mUrl, the layout background and the text contrast.
 * post() reads mUrl, the text and both switches into the result.
 */
package com.mivono.appyvent.event_feed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.mivono.appyvent.Objects.network.common.PostData;
import com.mivono.appyvent.Objects.network.receive.PostBackgrounds;
import com.mivono.appyvent.Objects.network.send.ProfileSettingsGet;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.adapters.ImageGridAdapter;
import com.mivono.appyvent.classes.circularimageview.CircularImageView;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.commons.lang3.StringEscapeUtils;
import org.lucasr.twowayview.TwoWayView;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ActivityPostText extends AppCompatActivity {

    private ActionBar actionBar;

    /**
     * URL of the selected background, which post() copies into PostData.imageUrl. It is set to the
     * list's first entry when the backgrounds load and replaced on each picker click. It stays
     * null if the background request fails.
     */
    private String mUrl;

    private TwoWayView twv_post_text_colors;
    private RelativeLayout rl_post_text_parent;
    private EditText et_post_text_post;
    private Switch sw_post_text_notify, sw_post_text_public;
    /**
     * Static, so it is shared by every instance; each onCreate overwrites it before any view is
     * styled with it.
     */
    public static int mColor;
    private CircularImageView iv_post_text_sender_image;
    private TextView tv_post_text_sender_name;
    private LinearLayout ll_post_text_admin_holder;
    private Button bt_post_text_options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_text);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setTitle(R.string.post_title);
        }

        // A missing or malformed "event_color" extra makes parseColor throw, so the catch falls
        // back to the user's app color.
        try {
            mColor = Color.parseColor(getIntent().getStringExtra("event_color"));
        } catch (Exception e) {
            mColor = Color.parseColor(NDUser.getInstance(this).getAppColorString());
        }

        // The order matters: views must be bound before setDataToViews styles them, and the picker
        // they feed must exist before the network callback fills it.
        getViewsID();

        setDataToViews();

        getPColorsFromServer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.post_text, menu);
        return true;
    }

    /**
     * Shows or hides the admin panel. The button that calls this is only visible when the
     * "is_admin" extra is true.
     */
    public void onOptionClick(View view) {
        if (ll_post_text_admin_holder.getVisibility() == View.VISIBLE)
            ll_post_text_admin_holder.setVisibility(View.GONE);
        else
            ll_post_text_admin_holder.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_post:
                post();
                break;

            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * Finishes without calling super. post() also closes through here after setResult, so the
     * result it set is the one delivered.
     */
    @Override
    public void onBackPressed() {
        Utils.hideKeyboard(this);
        finish();
    }

    /**
     * Tints the action bar; the status and navigation bars are tinted too, but only from Lollipop
     * on.
     */
    public void setColors(int color) {
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(color);
            getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Only non-blank text is accepted; blank or whitespace-only input shows a toast and keeps the
     * activity open. The calling intent is reused as the result, so its original extras travel
     * back alongside "post_data".
     */
    private void post() {
        if (et_post_text_post.getText().toString().trim().length() > 0) {
            PostData data = new PostData();
            data.imageUrl = mUrl;
            data.postToFeed = sw_post_text_public.isChecked();
            data.pushAll = sw_post_text_notify.isChecked();
            String toServer = et_post_text_post.getText().toString().trim();
            // text gets the Java-escaped form and rawData the plain trimmed text. For example, a
            // post of "Hi", a newline, then "there" becomes Hi\nthere, with a literal backslash
            // and n.
            data.text = StringEscapeUtils.escapeJava(toServer).trim();
            data.rawData = toServer;

            Intent intent = getIntent();
            intent.putExtra("post_data", data);
            setResult(RESULT_OK, intent);
            onBackPressed();
        } else {
            Toast.makeText(this, getString(R.string.post_empty), Toast.LENGTH_SHORT).show();
        }
    }

    private void setDataToViews() {
        Picasso.with(this).load(NDUser.getInstance(this).getImagePath())
                .placeholder(R.drawable.small_icon).into(iv_post_text_sender_image);
        tv_post_text_sender_name.setText(NDUser.getInstance(this).getFirstName() + " " + NDUser.getInstance(this).getLastName());
        bt_post_text_options.setTextColor(mColor);

        // Sets the thumb's first tint from its current checked state; the listener below keeps it
        // in sync afterwards. MULTIPLY with white leaves the thumb as it is, while mColor tints
        // it.
        sw_post_text_notify.getThumbDrawable().setColorFilter(sw_post_text_notify.isChecked() ? mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
        sw_post_text_notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Re-tinting on toggle only happens on Jelly Bean and later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sw_post_text_notify.getThumbDrawable().setColorFilter(isChecked ? mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
            }
        });

        sw_post_text_public.getThumbDrawable().setColorFilter(sw_post_text_public.isChecked() ? mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
        sw_post_text_public.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    sw_post_text_public.getThumbDrawable().setColorFilter(isChecked ? mColor : Color.WHITE, PorterDuff.Mode.MULTIPLY);
                }
            }
        });

        iv_post_text_sender_image.setBorderColor(mColor);

        // Only admins get the options button, and through it the admin panel.
        if (getIntent().getBooleanExtra("is_admin", false))
            bt_post_text_options.setVisibility(View.VISIBLE);
        else
            bt_post_text_options.setVisibility(View.GONE);

        setColors(mColor);

        // limit the post to 8 lines by restoring the last accepted text
        et_post_text_post.addTextChangedListener(new TextWatcher() {
            // Last text that fit within the line limit; it is null until the first accepted edit.
            String specialRequests;
            int lastSpecialRequestsCursorPosition;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Saves the cursor position before each edit so it can be put back if the edit is
                // rejected.
                lastSpecialRequestsCursorPosition = et_post_text_post.getSelectionStart();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself before calling setText, so the restore does not
                // re-enter afterTextChanged. It reattaches at the end so the next edit is checked
                // again.
                et_post_text_post.removeTextChangedListener(this);
                if (et_post_text_post.getLineCount() > 8) {
                    et_post_text_post.setText(specialRequests);
                    et_post_text_post.setSelection(lastSpecialRequestsCursorPosition);
                } else {
                    specialRequests = et_post_text_post.getText().toString();
                }
                et_post_text_post.addTextChangedListener(this);
            }
        });
    }

    /**
     * A null or empty server list is replaced with a built-in list of ten background URLs.
     */
    private void setImagesAdapter(ArrayList<String> list) {

        if (list == null || list.isEmpty()) {
            list = new ArrayList<>();
            list.add("https://static.example/static_files/app_graphics/post_backgrounds/ffffff.png");
            list.add("https://static.example/static_files/app_graphics/post_backgrounds/f2296f.png");
            list.add("https://static.example/static_files/app_graphics/post_backgrounds/906094.png");
            list.add("https://static.example/static_files/app_graphics/post_backgrounds/ee3d3d.png");
            list.add("https://static.example/static_files/app_graphics/post_backgrounds/f69220.png");
            list.add("https://static.example/static_files/app_graphics/post_backgrounds/edee3d.png");
            list.add("https://static.example/static_files/app_graphics/post_backgrounds/3d3d3d.png");
            list.add("https://static.example/static_files/app_graphics/post_backgrounds/3d7eee.png");
            list.add("https://static.example/static_files/app_graphics/post_backgrounds/00bce5.png");
            list.add("https://static.example/static_files/app_graphics/post_backgrounds/545454.png");
        }

        // Defaults the selection to the first entry, so a post has a background URL even without a
        // tap. The layout background itself only changes on a click.
        mUrl = list.get(0);
        ImageGridAdapter mAdapter = new ImageGridAdapter(this, R.layout.grid_image, list);
        twv_post_text_colors.setAdapter(mAdapter);
        twv_post_text_colors.setFocusable(false);
        twv_post_text_colors.setVisibility(View.VISIBLE);
        twv_post_text_colors.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bitmap loads asynchronously and is set as the parent background when it
                // arrives; on failure the background simply stays unchanged.
                mUrl = (String) parent.getItemAtPosition(position);

                Picasso.with(ActivityPostText.this).load(mUrl).into(new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        rl_post_text_parent.setBackground(new BitmapDrawable(getResources(), bitmap));
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });

                // The text color follows the brightness of the color that Utils derives from the
                // link. Dark backgrounds get white text, light ones black. Both hints use alpha
                // 0x80, about 50%.
                int c = Utils.getColorFromLink(mUrl);
                if (Utils.isColorDark(c)) {
                    et_post_text_post.setTextColor(Color.parseColor("#FFFFFF"));
                    et_post_text_post.setHintTextColor(Color.parseColor("#80FFFFFF"));
                } else {
                    et_post_text_post.setTextColor(Color.parseColor("#000000"));
                    et_post_text_post.setHintTextColor(Color.parseColor("#80000000"));
                }
            }
        });
    }

    private void getViewsID() {
        twv_post_text_colors = (TwoWayView) findViewById(R.id.twv_post_text_colors);
        rl_post_text_parent = (RelativeLayout) findViewById(R.id.rl_post_text_parent);
        et_post_text_post = (EditText) findViewById(R.id.et_post_text_post);
        sw_post_text_notify = (Switch) findViewById(R.id.sw_post_text_notify);
        sw_post_text_public = (Switch) findViewById(R.id.sw_post_text_public);
        iv_post_text_sender_image = (CircularImageView) findViewById(R.id.iv_post_text_sender_image);
        tv_post_text_sender_name = (TextView) findViewById(R.id.tv_post_text_sender_name);
        ll_post_text_admin_holder = (LinearLayout) findViewById(R.id.ll_post_text_admin_holder);
        bt_post_text_options = (Button) findViewById(R.id.bt_post_text_options);
    }

    /**
     * Retrofit interface: a POST to feed/getPostBackgrounds relative to the api_url_v2 base URL,
     * with the request body serialized by Gson.
     */
    interface GetProfileInterface {
        @POST("feed/getPostBackgrounds")
        Call<PostBackgrounds> send(@Body ProfileSettingsGet receive);
    }

    //region ******* NETWORK ********

    private void getPColorsFromServer() {
        // The request carries the "event_id" extra as its eventKey.
        ProfileSettingsGet send = new ProfileSettingsGet(this);
        send.eventKey = getIntent().getStringExtra("event_id");

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // In debug builds only, BODY level logs full request and response bodies.
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);


        // A fresh OkHttp client and Retrofit instance are built on every call.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2)) // API base url
                .addConverterFactory(GsonConverterFactory.create()) // convert gson to object
                .client(httpClient.build())
                .build();

        GetProfileInterface anInterface = retrofit.create(GetProfileInterface.class);

        Call<PostBackgrounds> call = anInterface.send(send);
        call.enqueue(new retrofit2.Callback<PostBackgrounds>() {

            @Override
            public void onResponse(Call<PostBackgrounds> call, Response<PostBackgrounds> response) {
                // When Utils reports that it handled an error response, the picker is left
                // unfilled.
                if (Utils.handleServerErrorResponse(getActivity(), response)) return;

                PostBackgrounds body = response.body();


                // The reply's data list goes to setImagesAdapter, which substitutes the defaults
                // when it is null or empty.
                setImagesAdapter(body.data);
            }

            @Override
            public void onFailure(Call<PostBackgrounds> call, Throwable t) {
                // On a network failure an alert shows the throwable's message; the picker stays
                // hidden and mUrl stays null.
                Utils.showAlertView(ActivityPostText.this, getResources().getString(R.string.general_error_title), t.getMessage());
            }
        });

    }

    /**
     * Gives the anonymous callback a reference to the activity, since this inside it refers to the
     * callback.
     */
    private Activity getActivity() {
        return this;
    }
    //endregion
}
