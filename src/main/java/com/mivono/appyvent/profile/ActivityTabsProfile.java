/*
 * Shows a tabbed profile and settings screen that loads the profile from the server and saves
 * edits back to it. onCreate picks a theme color, styles the bars and starts the profile request.
 * The pager adapter is attached only when that response arrives, so the tab fragments are created
 * after the data is stored in sProfileSettingsReceived. Saving asks each attached fragment to
 * validate through onSave, then posts sProfileSettingsSave. The back-press dialog and the save
 * callback share the shouldFinish flag and the static sLanguageChanged flag to decide whether the
 * screen closes.
 */
package com.mivono.appyvent.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Toast;

import com.mivono.appyvent.Objects.network.receive.ProfileSettingsReceived;
import com.mivono.appyvent.Objects.network.receive.ProfileSettingsSaveReceived;
import com.mivono.appyvent.Objects.network.send.ProfileSettingsGet;
import com.mivono.appyvent.Objects.network.send.ProfileSettingsSave;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.ActivityWebView;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.Utils;
import com.mivono.appyvent.views.PagerSlidingTabStripView;

import java.util.Iterator;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ActivityTabsProfile extends AppCompatActivity
{
    private ViewPager pager_provider;
    private PagerSlidingTabStripView pager_provider_strip;
    private SwipeRefreshLayout srl_refresh;
    /**
     * Theme color chosen in onCreate. It is used for the bars, the refresh spinner and the tab
     * strip background.
     */
    public static int mColor;

    // data from server and to server
    public static ProfileSettingsReceived sProfileSettingsReceived;
    /**
     * Request body for the save call. It is rebuilt on every onCreate, so a recreated activity
     * replaces the previous instance.
     */
    public static ProfileSettingsSave sProfileSettingsSave;

    /**
     * Set by the "save and exit" dialog button only. The save callback may clear it, and it
     * finishes the screen only if the flag is still true.
     */
    private boolean shouldFinish = false;

    /**
     * Read by the save callback, which shows the restart dialog instead of simply finishing when
     * it is true.
     */
    public static boolean sLanguageChanged = false;

    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_tabs_main);

        sProfileSettingsSave = new ProfileSettingsSave(this);

        actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setTitle(R.string.settings_profile_settings);
        }

        try
        {
            // A missing extra or a string that is not a valid color throws, and the catch falls
            // back to the user's app color.
            mColor = Color.parseColor(getIntent().getStringExtra("event_color"));

        } catch (Exception e)
        {
            mColor = Color.parseColor(NDUser.getInstance(this).getAppColorString());
        }

        // Order matters: views must be looked up before setDataToViews colors them, and
        // srl_refresh must exist before getProfileFromServer posts to it.
        getViewsID();
        setDataToViews();
        getProfileFromServer();

        // set to false since it is only true when language was change
        sLanguageChanged = false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;
        // The home arrow goes through onBackPressed so the unsaved-changes dialog applies. The
        // save item falls through to super, so its result comes from the superclass and
        // saveProfile's return value is ignored.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            case R.id.menu_profile_save:
                saveProfile();
                // falls through

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed()
    {
        // True as soon as any attached fragment reports an edit.
        boolean didDataChange = dataChanged();

        if (didDataChange)
        {
            // Cancelable, so dismissing the dialog keeps the screen open with its edits intact.
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            alertDialog.setTitle(R.string.settings_profile_language_dialog_title).
                    setMessage(R.string.settings_profile_exit_dialog_message).
                    setCancelable(true).
                    setPositiveButton(getString(R.string.settings_profile_exit_dialog_save_and_exit), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Set only when saveProfile queued the request (not when a mandatory
                            // field is empty); the callback reads this flag later and finishes the
                            // screen only if nothing else cleared it.
                            shouldFinish = saveProfile();
                        }
                    }).
                    setNegativeButton(getString(R.string.settings_profile_exit_dialog_discard_changes), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Closes without calling saveProfile, so the fragments' edits are not
                            // sent.
                            finish();
                        }
                    });

            // create alert dialog
            AlertDialog alert = alertDialog.create();

            // show it
            alert.show();
        } else
        {
            // no change in any fragment
            super.onBackPressed();
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press OK. OK finishes the screen with
     * RESULT_OK for the activity that launched it.
     */
    private void openLanguageChangedDialogAndExitApp()
    {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(R.string.settings_profile_language_dialog_title).
                setMessage(R.string.settings_profile_language_dialog_message).
                setCancelable(false).
                setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        setResult(RESULT_OK);
                        finish();
                    }
                });

        // create alert dialog
        AlertDialog alert = alertDialog.create();

        // show it
        alert.show();
    }

    /**
     * The action bar is always tinted. The navigation and status bar setters exist only from
     * Lollipop, hence the version check.
     */
    public void setColors(int color)
    {
        actionBar.setBackgroundDrawable(new ColorDrawable(color));
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window w = getWindow();
            w.setNavigationBarColor(color);
            w.setStatusBarColor(color);
        }
    }

    /**
     * A null fragment list yields false and null entries are skipped. Every fragment held by this
     * manager must be a FragmentBase, because each one is cast.
     */
    private boolean dataChanged()
    {
        boolean result = false;
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        FragmentBase fragment;

        if (fragmentList != null)
        {
            for (Fragment f : fragmentList)
            {
                if (f != null)
                {
                    fragment = (FragmentBase) f;
                    if (fragment.didDataChanged())
                    {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Lets the anonymous callbacks pass this activity to Utils without writing the qualified this.
     */
    private Activity getActivity()
    {
        return this;
    }

    /**
     * Returns false only when a fragment rejects its data. True means the request was queued, not
     * that the server accepted it.
     */
    public boolean saveProfile()
    {
        // check if there is a view to save

        if (getSupportFragmentManager() != null)
        {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();

            FragmentBase fragment;

            if (fragmentList != null)
            {
                for (Fragment f : getSupportFragmentManager().getFragments())
                {
                    if (f != null)
                    {
                        fragment = (FragmentBase) f;

                        // FragmentBase.onSave returns false by default, so a tab that does not
                        // override it blocks every save.
                        boolean onSaveWorked = fragment.onSave();
                        if (!onSaveWorked)
                        {

                            // change view pager to the fragment that didn't work
                            if (fragment.getClass() == FragmentProfile.class)
                            {
                                pager_provider.setCurrentItem(0);
                            }
                            else if (fragment.getClass() == FragmentSettings.class)
                            {
                                pager_provider.setCurrentItem(1);
                            }

                            // mandatory fields were not filled so not going to save
                            return false;
                        }
                    }
                }
            }
        }

        // Retrofit

        // or Level.BASIC, Level.HEADERS, Level.BODY
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only in debug builds.
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        // A new client is built for every save, with its base URL taken from a string resource.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        SaveProfileInterface anInterface = retrofit.create(SaveProfileInterface.class);

        final Call<ProfileSettingsSaveReceived> call = anInterface.send(sProfileSettingsSave);

        // The progress dialog is stopped in both onResponse and onFailure.
        Utils.startProgressDialog(this, getString(R.string.general_loading), false);
        call.enqueue(new Callback<ProfileSettingsSaveReceived>()
        {
            @Override
            public void onResponse(Call<ProfileSettingsSaveReceived> call, Response<ProfileSettingsSaveReceived> response)
            {
                Utils.stopProgressDialog();

                // When Utils reports that it already handled an error response, nothing else is
                // done here.
                boolean errorWasHandled = Utils.handleServerErrorResponse(getActivity(), response);

                if (!errorWasHandled)
                {
                    ProfileSettingsSaveReceived result = response.body();
                    // Only a body whose status equals "ok" counts as success. Anything else shows
                    // the HTTP reason phrase in an alert.
                    if (result != null &&
                            result.response != null &&
                            result.response.status != null &&
                            result.response.status.equals("ok"))
                    {
                        // phoneChanged is null-checked before it is unboxed, and a URL is required
                        // before the confirmation page opens.
                        if (result.data != null &&
                                result.data.phoneChanged != null &&
                                result.data.phoneChanged &&
                                result.data.url != null)
                        {
                            // open the phone number confirmation page
                            Intent intent = new Intent(ActivityTabsProfile.this, ActivityWebView.class);
                            intent.putExtra("web_url", result.data.url);
                            intent.putExtra("web_title", getString(R.string.settings_profile_confirm_phone_number));

                            // Passes the same color extra on, so the web view can use the same
                            // theme color.
                            intent.putExtra("event_color", getIntent().getStringExtra("event_color"));

                            startActivity(intent);

                            // keep this screen open for when the user comes back
                            shouldFinish = false;
                        }

                        // show that the profile was saved
                        Toast.makeText(ActivityTabsProfile.this, getString(R.string.saved), Toast.LENGTH_SHORT).show();

                        // A language change takes priority over closing. The dialog finishes the
                        // screen itself when OK is pressed.
                        if (sLanguageChanged)
                        {
                            openLanguageChangedDialogAndExitApp();
                            shouldFinish = false;
                        }

                        // Example: back is pressed, "save and exit" sets the flag, and the server
                        // answers "ok" with phoneChanged true and a URL. The web view opens, the
                        // flag is cleared, and this screen stays open.
                        if (shouldFinish)
                            finish();
                    }else
                    {
                        Utils.showAlertView(ActivityTabsProfile.this, getResources().getString(R.string.general_error_title), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileSettingsSaveReceived> call, Throwable t)
            {
                Utils.stopProgressDialog();

                Utils.showAlertView(ActivityTabsProfile.this, getString(R.string.general_error_title), t.getMessage());
            }
        });

        // Reached only after every attached fragment's onSave returned true.
        return true;
    }

    /**
     * Posted to the view's message queue, so the spinner is switched on from the UI thread after
     * the layout is attached.
     */
    private void getProfileFromServer()
    {
        // show wheel
        srl_refresh.post(new Runnable()
        {
            @Override
            public void run()
            {
                srl_refresh.setRefreshing(true);
            }
        });

        // set obj to send
        ProfileSettingsGet profileSettingsGet = new ProfileSettingsGet(this);

        // Left null when the launching intent carries no "event_id".
        profileSettingsGet.eventKey = getIntent().getStringExtra("event_id");

        // Retrofit

        // or Level.BASIC, Level.HEADERS, Level.BODY
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        GetProfileInterface anInterface = retrofit.create(GetProfileInterface.class);

        final Call<ProfileSettingsReceived> call = anInterface.send(profileSettingsGet);

        call.enqueue(new Callback<ProfileSettingsReceived>()
        {
            @Override
            public void onResponse(Call<ProfileSettingsReceived> call, Response<ProfileSettingsReceived> response)
            {
                srl_refresh.setRefreshing(false);

                boolean errorWasHandled = Utils.handleServerErrorResponse(getActivity(), response);

                if (!errorWasHandled)
                {
                    // Stored before the adapter is attached, so fragments are created only after
                    // the response body exists. The body may be null.
                    sProfileSettingsReceived = response.body();

                    setViewPagerAdapter(0);
                }
            }

            @Override
            public void onFailure(Call<ProfileSettingsReceived> call, Throwable t)
            {
                Utils.showAlertView(ActivityTabsProfile.this, getResources().getString(R.string.general_error_title), t.getMessage());

                srl_refresh.setRefreshing(false);
            }
        });
    }

    /**
     * A new adapter is built on each call. The offscreen limit keeps up to two pages on each side
     * alive, so saveProfile and dataChanged can reach fragments on tabs that are not visible.
     */
    private void setViewPagerAdapter(int page)
    {
        AdapterTabsPagerProfile adapter = new AdapterTabsPagerProfile(getSupportFragmentManager(), this);

        pager_provider.setAdapter(adapter);
        pager_provider.setOffscreenPageLimit(2);

        pager_provider.setCurrentItem(page, true);

        // The strip is bound after the adapter is set, because it reads its tabs from the pager.
        // The page listener does nothing.
        pager_provider_strip.setViewPager(pager_provider);
        pager_provider_strip.setBackgroundColor(mColor);
        pager_provider_strip.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {

            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    // interfaces - Retrofit
    public interface GetProfileInterface
    {
        /**
         * The path is relative to api_url_v2, and the body is serialized by the Gson converter.
         */
        @POST("user/getProfile")
        Call<ProfileSettingsReceived> send(@Body ProfileSettingsGet profileSettingsGet);
    }

    public interface SaveProfileInterface
    {
        /**
         * The same base URL and converter apply. The server's reply decides phone confirmation and
         * success.
         */
        @POST("user/updateProfile")
        Call<ProfileSettingsSaveReceived> send(@Body ProfileSettingsSave profileSettingsSave);
    }

    private void getViewsID()
    {
        pager_provider = (ViewPager) findViewById(R.id.pager_provider);

        pager_provider_strip = (PagerSlidingTabStripView) findViewById(R.id.pager_tab_strip);

        srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
    }

    private void setDataToViews()
    {
        setColors(mColor);

        // Pull-to-refresh is disabled, so the layout serves only as the loading spinner shown
        // during the profile fetch.
        srl_refresh.setEnabled(false);
        srl_refresh.setColorSchemeColors(mColor, mColor, mColor);
    }

    /**
     * Every result is forwarded to each attached fragment, so each fragment must check the request
     * code itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
        {
            for (Fragment f : getSupportFragmentManager().getFragments())
            {
                if (f != null)
                {
                    f.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
