/*
 * Lets the user edit an existing event that arrives in the intent as a serialized EventData. The
 * event's name, description, date, time, address and cover image are put into the views, its
 * stored place is pinned on a map, and save() posts the edited values to the server through
 * Retrofit. A new cover goes through a context menu, an EasyPermissions check, the camera or
 * gallery, a UCrop crop, and then a 400x200 bitmap that UploadFileToServer posts as multipart in
 * the background, separately from save(). imageUri, mImagePath and destination carry the image
 * between these steps. mGoogleMap is set only in onMapReady and is read by validation and save.
 */
package com.mivono.appyvent.createEvent;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.Objects.network.receive.ProfileSettingsSaveReceived;
import com.mivono.appyvent.Objects.network.send.ProfileSettingsSave;
import com.mivono.appyvent.BuildConfig;
import com.mivono.appyvent.R;
import com.mivono.appyvent.adapters.PlacesAutoCompleteAdapter;
import com.mivono.appyvent.utils.AndroidMultiPartEntity;
import com.mivono.appyvent.utils.Const;
import com.mivono.appyvent.utils.DatePickerFragment;
import com.mivono.appyvent.utils.NDUser;
import com.mivono.appyvent.utils.TimePickerFragment;
import com.mivono.appyvent.utils.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import pub.devrel.easypermissions.EasyPermissions;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Implements the EasyPermissions callbacks so that a permission granted after a request goes on to
 * open the camera or the gallery it was asked for.
 */
public class ActivityEditEvent extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

    //UTILS
    private EventData mEventData;

    //FEATURES
    private final int CAMERA_CAPTURE = 100;
    /**
     * Request codes for startActivityForResult; onActivityResult tells camera and gallery results
     * apart by them, and UCrop's own REQUEST_CROP is the third case it handles.
     */
    private final int LIBRARY_CAPTURE = 200;
    /**
     * Passed to EasyPermissions as request codes; onPermissionsGranted switches on them to open
     * the gallery or the camera after the user allows access.
     */
    public final static int STORAGE_REQ_PERMISSION = 11;
    public final static int CAMERA_REQ_PERMISSION = 12;
    /**
     * Static so onActivityResult can still reach the capture target after the camera returns; it
     * is kept in the saved state too, for a process ended while the camera was open.
     * Every getImagePath call overwrites it, including the one that picks the crop output.
     */
    public static Uri imageUri;
    /**
     * Null until onMapReady runs; isMandatoryDataFilled, setMapLocation and save all call into it.
     */
    private GoogleMap mGoogleMap;

    //LAYOUT
    private MapView map_edit_event_map;
    /**
     * Holds only the place name shown to the user; the coordinates that are checked and saved come
     * from the map camera, not from this text.
     */
    private AutoCompleteTextView actv_location;
    private ImageView iv_edit_event_cover_image;
    private EditText et_edit_event_name;
    private EditText et_edit_event_description;
    private TextView tv_edit_event_time;
    private TextView tv_edit_event_date;

    //MEMBERS
    private String mImagePath;
    String mImageFileName;
    /**
     * The image file sent by the upload task; it is set from the camera and crop results and then
     * replaced by the file holding the scaled bitmap.
     */
    private File destination;
    private ActionBar actionBar;
    /**
     * Multipart body length, set just before the request runs; the progress listener divides the
     * bytes sent by it.
     */
    long totalSize = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_event);
        if (savedInstanceState != null)
            imageUri = savedInstanceState.getParcelable("image_uri");

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.side_menu_info);
        }

        try {
            // If reading or casting the extra throws, onCreate stops here, before any view is
            // looked up or the map is set up.
            mEventData = (EventData) getIntent().getSerializableExtra("event_data");
        } catch (Exception exc) {
            return;
        }

        // The order matters: getViewsID fills the view fields that setDataToViews and
        // handleMapView then use.
        getViewsID();
        setDataToViews();
        // themeColor must be a string Color.parseColor accepts, such as "#RRGGBB"; any other value
        // makes it throw IllegalArgumentException.
        setColors(Color.parseColor(mEventData.themeColor));

        handleMapView(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", imageUri);
    }

    @Override
    public void onResume() {
        super.onResume();
        // MapView does not follow the activity lifecycle by itself, so this and the other
        // lifecycle callbacks forward each event to it.
        map_edit_event_map.onResume();
    }

    @Override
    public void onDestroy() {
        map_edit_event_map.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        map_edit_event_map.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onPause() {
        map_edit_event_map.onPause();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {

            case android.R.id.home:
                // The Up button goes through onBackPressed, so it shows the same save-or-discard
                // dialog as the back key.
                onBackPressed();
                retValue = true;
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back navigation: the activity finishes only from the dialog's
        // discard button or after save gets an ok reply.
        openSaveDialog();
    }

    public void onEditEventChangeCover( View view) {
        // Registering on each tap before showing makes the menu built in onCreateContextMenu open
        // at once on the tapped view.
        registerForContextMenu(view);
        view.showContextMenu();
    }

    /**
     * Saves only when the date, time and map location checks in isMandatoryDataFilled all pass;
     * otherwise the toast for the first empty field is shown instead.
     */
    public void onSubmit( View view){
        if (isMandatoryDataFilled())
            save();
    }

    /**
     * Shows a toast for the first empty field only, checked in the order date, time, location. The
     * location counts as unset when the camera target's latitude or longitude is exactly 0. This
     * reads mGoogleMap, so onMapReady must already have run. Returns whether all are filled.
     */
    private boolean isMandatoryDataFilled() {
        if (tv_edit_event_date.getText().toString().trim().isEmpty()) {

            Toast.makeText(this, getString(R.string.required_field, tv_edit_event_date.getHint().toString()), Toast.LENGTH_SHORT).show();

        } else if (tv_edit_event_time.getText().toString().trim().isEmpty()) {

            Toast.makeText(this, getString(R.string.required_field, tv_edit_event_time.getHint().toString()), Toast.LENGTH_SHORT).show();

        } else if ((mGoogleMap.getCameraPosition()).target.latitude == 0 ||
                (mGoogleMap.getCameraPosition()).target.longitude == 0){

            Toast.makeText(this, getString(R.string.required_field, actv_location.getHint().toString()), Toast.LENGTH_SHORT).show();

        } else {
            return true;
        }
        return false;
    }

    private void getViewsID() {
        iv_edit_event_cover_image = (ImageView) findViewById(R.id.iv_edit_event_cover_image);
        map_edit_event_map = (MapView) findViewById(R.id.map_edit_event_map);
        et_edit_event_name = (EditText) findViewById(R.id.et_edit_event_name);
        et_edit_event_description = (EditText) findViewById(R.id.et_edit_event_description);
        tv_edit_event_time = (TextView) findViewById(R.id.tv_edit_event_time);
        tv_edit_event_date = (TextView) findViewById(R.id.tv_edit_event_date);
        actv_location = (AutoCompleteTextView) findViewById(R.id.actv_location);
    }

    private void setDataToViews() {

        // Loads the current cover asynchronously; a newly cropped image later replaces what is set
        // here.
        Picasso
                .with(this)
                .load(mEventData.eventImage)
                .into(iv_edit_event_cover_image);

        et_edit_event_name.setText(mEventData.eventName);
        et_edit_event_description.setText(mEventData.eventDescription);
        tv_edit_event_time.setText(Utils.getTimeFromDateObject(mEventData.eventDate));
        tv_edit_event_date.setText(Utils.getDateFromDateObject(mEventData.eventDate));
        actv_location.setText(mEventData.eventAddress);

        // Lets the multi-line description scroll inside a scrolling parent: while a finger is down
        // the parent may not intercept touches, and on ACTION_UP it may again. Returning false
        // keeps the EditText's normal handling.
        et_edit_event_description.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (v.getId() == R.id.et_edit_event_description) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    // ACTION_MASK strips the pointer index bits, so an ACTION_UP is recognised
                    // whichever pointer it belongs to.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        actv_location.setAdapter(new PlacesAutoCompleteAdapter(this, android.R.layout.simple_list_item_1));

        actv_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // A suggestion carries only a name and a place_id; its coordinates come from a
                // second background lookup by place_id, so the pin moves only when that task calls
                // back.
                final PlacesAutoCompleteAdapter.LocationNameCoor location = (PlacesAutoCompleteAdapter.LocationNameCoor) adapterView.getItemAtPosition(position);
                actv_location.setText(location.name);

                PlacesAutoCompleteAdapter.GetCoordinatesFromPlaceIDTask task = new PlacesAutoCompleteAdapter.GetCoordinatesFromPlaceIDTask(
                        new PlacesAutoCompleteAdapter.CoordinateListener() {
                    @Override
                    public void onCoordinateFound(String[] coordinates) {
                        // coordinates[0] is passed as the latitude and coordinates[1] as the
                        // longitude.
                        setMapLocation(coordinates[0], coordinates[1], location.name);
                    }
                });
                task.execute(location.place_id);
                Utils.hideKeyboard(ActivityEditEvent.this);
            }
        });

        tv_edit_event_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker is given the TextView to fill; save later parses that text as a
                // long-format date.
                DialogFragment newFragment = new DatePickerFragment(tv_edit_event_date, null);
                newFragment.show(getSupportFragmentManager(), "datepicker");
            }
        });

        tv_edit_event_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new TimePickerFragment(tv_edit_event_time);
                newFragment.show(getSupportFragmentManager(), "timePicker1");
            }
        });
    }

    /**
     * Coordinates arrive as strings, and a non-numeric value makes parseDouble throw
     * NumberFormatException. Zoom level 15 is used. Each call's marker replaces the earlier one.
     */
    private void setMapLocation(String lat, String lon, String name) {

        LatLng latLon = new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLon, 15);
        mGoogleMap.animateCamera(cameraUpdate);

        mGoogleMap.clear();
        mGoogleMap.addMarker(new MarkerOptions().position(latLon).title(name));
    }

    /**
     * Colors nothing without an action bar; the status and navigation bars are colored only on API
     * 21 and up, where those Window setters exist.
     */
    public void setColors(int color) {

        if (actionBar != null) {

            actionBar.setBackgroundDrawable(new ColorDrawable(color));

            if (Build.VERSION.SDK_INT >= 21) {
                getWindow().setNavigationBarColor(color);
                getWindow().setStatusBarColor(color);
            }
        }
    }

    /**
     * Discard cancels the dialog and finishes the activity; save-and-exit calls save, which
     * finishes only when the server replies ok.
     */
    private void openSaveDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.settings_save).setMessage(R.string.settings_profile_exit_dialog_message)
                .setCancelable(false)
                .setNegativeButton(getString(R.string.settings_profile_exit_dialog_discard_changes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }
                        })
                .setPositiveButton(R.string.settings_profile_exit_dialog_save_and_exit,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                save();
                            }
                        });
        AlertDialog alert = builder.create();
        // Runs after the builder's setCancelable(false) and takes precedence, so the back key
        // closes the dialog and leaves the user on this screen.
        alert.setCancelable(true);
        alert.show();

    }

    /**
     * Builds a file URI under AppyVent in external storage, named IMAGE_n.jpg, where n is one more
     * than the folder's current entry count: with 3 entries it gives IMAGE_4.jpg, and if listFiles
     * returns null it gives IMAGE_1.jpg. No file is created here; the camera or UCrop writes it.
     * It also sets mImagePath to the bare file name.
     */
    private Uri getImagePath() {

        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/AppyVent/");

        if (!mediaStorageDir.exists())
            mediaStorageDir.mkdir();

        int imageNum = 0;
        if (mediaStorageDir != null) {
            File[] files = mediaStorageDir.listFiles();
            if (files != null)
                imageNum = files.length;
        }

        imageNum++;
        String imageFileName = "IMAGE_" + imageNum + ".jpg";
        mImageFileName = imageFileName;
        File image = new File(mediaStorageDir, imageFileName);
        mImagePath = imageFileName;
        imageUri = Uri.fromFile(image);

        return imageUri;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);
        // All three items share the view's id, so onContextItemSelected tells them apart by their
        // titles.
        menu.add(0, v.getId(), 0, getResources().getString(R.string.general_camera));
        menu.add(0, v.getId(), 0, getResources().getString(R.string.general_photo_library));
        menu.add(0, v.getId(), 0, getResources().getString(R.string.general_cancel));

        menu.setHeaderTitle(getResources().getString(R.string.general_select_type));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Compares titles with the same strings used to build the menu. Cancel is consumed with
        // true, and an unknown title returns false so other handlers may take it.
        if (TextUtils.equals(item.getTitle(), getResources().getString(R.string.general_camera)))
            getImageFromCamera();
        else if (TextUtils.equals(item.getTitle(), getResources().getString(R.string.general_photo_library)))
            getImageFromLibrary();
        else if (TextUtils.equals(item.getTitle(), getResources().getString(R.string.general_cancel)))
            return true;
        else
            return false;

        return true;
    }

    /**
     * With the permission granted the camera opens now; otherwise EasyPermissions asks, and
     * onPermissionsGranted opens it when CAMERA_REQ_PERMISSION is granted. A denial does nothing.
     */
    private void getImageFromCamera() {

        String[] permissions = {Manifest.permission.CAMERA};
        boolean isCameraPermissionGranted = EasyPermissions.hasPermissions(ActivityEditEvent.this,
                permissions[0]);

        if (!isCameraPermissionGranted) {
            EasyPermissions.requestPermissions(ActivityEditEvent.this,
                    getString(R.string.general_request_camera_permission), CAMERA_REQ_PERMISSION, permissions[0]);
        } else
            openCameraIntent();
    }

    private void openCameraIntent() {
        // Checks for a camera before building the capture intent; a device without one gets only a
        // toast.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(this, "This device does not have a camera.", Toast.LENGTH_SHORT).show();
        }else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT has the camera app write the full image to the generated URI, so
            // onActivityResult reads the photo from imageUri rather than from the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getImagePath());
            intent.putExtra("return-data", true);
            startActivityForResult(intent, CAMERA_CAPTURE);
        }
    }

    /**
     * Same permission flow as the camera, with READ_EXTERNAL_STORAGE; on grant
     * onPermissionsGranted calls openGalleryIntent.
     */
    private void getImageFromLibrary() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean isStoragePermissionGranted = EasyPermissions.hasPermissions(ActivityEditEvent.this,
                permissions[0]);

        if (!isStoragePermissionGranted) {
            EasyPermissions.requestPermissions(ActivityEditEvent.this,
                    getString(R.string.general_request_write_storage_permission), STORAGE_REQ_PERMISSION, permissions[0]);

        } else
            openGalleryIntent();
    }

    private void openGalleryIntent(){
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), LIBRARY_CAPTURE);

    }

    /**
     * UCrop writes the crop to a new getImagePath target with a 4:2 aspect and reports back to
     * onActivityResult under UCrop.REQUEST_CROP. The call also overwrites imageUri with that
     * output URI.
     */
    private void openCropActivity(Uri uri) {

        UCrop.of(uri, getImagePath())
                .withAspectRatio(4, 2)
                .start(this);
    }

    private void handleMapView( @Nullable Bundle savedInstanceState) {

        // The MapView must receive onCreate with the saved state before getMapAsync is called.
        map_edit_event_map.onCreate(savedInstanceState);

        map_edit_event_map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {

                mGoogleMap =  googleMap;
                MapsInitializer.initialize(ActivityEditEvent.this);
                // The stored event coordinates are strings and go through the same parsing as
                // picked places; an event saved without them (a group) shows no pin.
                if (!TextUtils.isEmpty(mEventData.eventLat) && !TextUtils.isEmpty(mEventData.eventLon))
                    setMapLocation(mEventData.eventLat, mEventData.eventLon, mEventData.eventAddress);
            }
        });
    }

    /**
     * Gives the activity to code inside anonymous callbacks, where this refers to the callback
     * object.
     */
    private Activity getActivity() {
        return this;
    }

    private void save() {

        // This progress dialog is stopped in both onResponse and onFailure.
        Utils.startProgressDialog(this, getString(R.string.general_loading), false);
        ProfileSettingsSave eventSettingsSave = new ProfileSettingsSave(this);
        // The edit of this event: its key and the edited values. The date shows in the locale's
        // long format and goes to the server as year-month-day; the place is the map's target.
        String date = tv_edit_event_date.getText().toString();
        try {
            // The long date shown in the device locale is turned into yyyy-MM-dd; if parsing
            // fails, the displayed text is sent unchanged.
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(DateFormat.getDateInstance(DateFormat.LONG).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        eventSettingsSave.eventKey = mEventData.eventKey;
        eventSettingsSave.event = new EventData();
        eventSettingsSave.event.eventName = et_edit_event_name.getText().toString().trim();
        eventSettingsSave.event.eventDescription = et_edit_event_description.getText().toString().trim();
        // The server gets the date and the time text joined by a single space.
        eventSettingsSave.event.eventDate = date + " " + tv_edit_event_time.getText().toString().trim();
        eventSettingsSave.event.eventAddress = actv_location.getText().toString().trim();
        // The saved point is the map camera's target, which is the picked or stored place after
        // the camera moves to it, and wherever the map was panned to otherwise.
        eventSettingsSave.event.eventLat = String.valueOf(mGoogleMap.getCameraPosition().target.latitude);
        eventSettingsSave.event.eventLon = String.valueOf(mGoogleMap.getCameraPosition().target.longitude);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only in debug builds.
        logging.setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(logging);

        // A new Retrofit client is built for each save; Gson turns the ProfileSettingsSave into
        // the JSON request body.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.api_url_v2))
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        SaveInterface anInterface = retrofit.create(SaveInterface.class);
        Call<ProfileSettingsSaveReceived> call = anInterface.send(eventSettingsSave);

        call.enqueue(new retrofit2.Callback<ProfileSettingsSaveReceived>() {
            @Override
            public void onResponse(Call<ProfileSettingsSaveReceived> call, Response<ProfileSettingsSaveReceived> response) {

                Utils.stopProgressDialog();
                // When handleServerErrorResponse returns true, nothing more is done here.
                boolean isError = Utils.handleServerErrorResponse(getActivity(), response);

                if (!isError) {
                    ProfileSettingsSaveReceived profileSettingsSaveReceived = response.body();

                    // Success needs a body whose response.status equals "ok"; only then does the
                    // activity finish. Any other body shows response.message(), the HTTP status
                    // message, in an alert.
                    if ((profileSettingsSaveReceived != null) && (profileSettingsSaveReceived.response != null) &&
                            (profileSettingsSaveReceived.response.status != null) && (profileSettingsSaveReceived.response.status.equals("ok"))) {
                        Toast.makeText(ActivityEditEvent.this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
                        finish();
                    }  else {
                        Utils.showAlertView(ActivityEditEvent.this, getResources().getString(R.string.general_error_title), response.message());
                    }
                }
            }

            @Override
            public void onFailure(Call<ProfileSettingsSaveReceived> call, Throwable t) {
                // Called for network failures and for responses that cannot be converted; the
                // progress dialog is closed and the exception message is shown.
                Utils.stopProgressDialog();
                Utils.showAlertView(ActivityEditEvent.this, getString(R.string.general_error_title), t.getMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Any result except RESULT_CANCELED gets in; the camera and gallery cases also need
        // RESULT_OK, while the crop case depends on a non-null output URI.
        if (resultCode != RESULT_CANCELED) {

            Log.e("Test", "Got the image");

            switch (requestCode) {


                case UCrop.REQUEST_CROP:

                    // UCrop.getOutput reads the cropped file's URI from the result intent.
                    final Uri uri = UCrop.getOutput(data);
                    if (uri != null) {
                        String pathToImage = Utils.getRealPathFromURI(this, uri);
                        destination = new File(pathToImage);
                        mImagePath = pathToImage;

                        // Picasso decodes into an off-screen ImageView so that onSuccess can take
                        // the bitmap from its drawable.
                        final ImageView tmp = new ImageView(this);
                        Picasso.with(this).load(uri).into(tmp, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {

                                Bitmap scaled;
                                // Scales to 400x200, the same 2:1 ratio as the crop, with
                                // filtering on.
                                scaled = Bitmap.createScaledBitmap(((BitmapDrawable) tmp.getDrawable()).getBitmap(), 400, 200, true);

                               String imgFileName = "progile.jpeg";
                                String userId = NDUser.getInstance(ActivityEditEvent.this).getUserId();

                                iv_edit_event_cover_image.setImageBitmap(scaled);

                                try {
                                    // The scaled bitmap goes to a new file that becomes
                                    // destination, the file the upload task sends.
                                    destination = Utils.convertBitmapToFile(ActivityEditEvent.this,scaled);

                                    // The cover is uploaded as soon as the crop finishes, apart
                                    // from save.
                                    new UploadFileToServer(userId, imgFileName).execute();

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError() {

                            }
                        });


                    } else {
                        Utils.showAlertView(ActivityEditEvent.this, getResources().getString(R.string.app_name), getResources().getString(R.string.logout_crop_error));
                    }
                    break;


                case CAMERA_CAPTURE:
                    if (resultCode == RESULT_OK) {
                        // The camera was told to write to imageUri, so the photo is read from
                        // there rather than from data.
                        Uri picUri = imageUri;
                        String pathToImage = picUri.getPath();
                        destination = new File(pathToImage);
                        mImagePath = pathToImage;
                        // Tells observers of this URI that its content has changed.
                        getContentResolver().notifyChange(picUri, null);
                        try {
                            // Java evaluates the source argument before getImagePath replaces
                            // imageUri inside openCropActivity, so the crop reads the captured
                            // photo and writes to a new IMAGE_n file.
                            openCropActivity(imageUri);

                        } catch (Exception e) {
                            Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
                            Log.e("Camera", e.toString());
                        }
                    }

                    break;


                case LIBRARY_CAPTURE:


                    if (resultCode == RESULT_OK) {
                        Log.e("Test", "Got the image from the gallery");
                        // The returned data carries the URI of the image the user picked.
                        Uri selectedImage = data.getData();

                        openCropActivity(selectedImage);
                    }
                    break;

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied with the same request code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // Resumes the action that needed the permission, chosen by the request code it was asked
        // with.
        switch (requestCode) {

            case STORAGE_REQ_PERMISSION:
                openGalleryIntent();
                 break;

            case CAMERA_REQ_PERMISSION:
                openCameraIntent();
                 break;

          }
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Retrofit generates the implementation; the body is posted as JSON to this path under the
     * api_url_v2 base URL.
     */
    public interface SaveInterface {
        @POST("user/updateProfile")
        Call<ProfileSettingsSaveReceived> send(@Body ProfileSettingsSave sProfileSettingsSave);
    }

    /**
     * Posts the cover image as a multipart request on a background thread. It returns the response
     * body on HTTP 200; otherwise it returns a message with the status code or the exception text.
     */
    private class UploadFileToServer extends AsyncTask<Void, Integer, String> {

        private String mUserId;
        private  String imageName;

        public  UploadFileToServer(String userId, String imgFileName){

             mUserId = userId;
             imageName = imgFileName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected String doInBackground(Void... params) {
            return uploadFile();
        }

        @SuppressWarnings("deprecation")
        private String uploadFile() {
            String responseString = null;

            HttpClient httpclient = new DefaultHttpClient();
            // The upload URL is built from the event key, so the image is tied to this event.
            HttpPost httppost = new HttpPost(Const.getUploadCoverPhotoUrl(ActivityEditEvent.this, mEventData.eventKey));

            try {
                AndroidMultiPartEntity entity = new AndroidMultiPartEntity(
                        new AndroidMultiPartEntity.ProgressListener() {

                            @Override
                            public void transferred(long num) {
                                // Percent = bytes sent / totalSize * 100, for example 25000 of
                                // 100000 gives 25; the float cast keeps the division from
                                // truncating to 0.
                                publishProgress((int) ((num / (float) totalSize) * 100));
                            }
                        });

                File sourceFile = null;

                // Without a picked image, the default icon is uploaded
                if (mImagePath == null) {
                    mImagePath = getResources().getString(R.string.default_icon);
                    Bitmap bm = BitmapFactory.decodeResource(
                            getResources(), R.drawable.icon);

                    try {
                        sourceFile = Utils.convertBitmapToFile(ActivityEditEvent.this, bm);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }else{
                    sourceFile = new File(mImagePath);
                    sourceFile = destination;
                }

                //we will combine all files with FileBody
                entity.addPart("photo", new FileBody(sourceFile));
                // The user id is sent as a plain text part next to the photo.
                entity.addPart("user_id", new StringBody(mUserId));

                // Read after all parts are added, so the progress listener divides by the full
                // body size.
                totalSize = entity.getContentLength();
                httppost.setEntity(entity);

                // Making server call
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity r_entity = response.getEntity();

                int statusCode = response.getStatusLine().getStatusCode();
                // Only status 200 counts as success; the body is read only in that case.
                if (statusCode == HttpStatus.SC_OK) {
                    // Server response
                    responseString = EntityUtils.toString(r_entity);
                } else {
                    responseString = "Error occurred! Http Status Code: "
                            + statusCode;
                }

            } catch (ClientProtocolException e) {
                responseString = e.toString();
            } catch (IOException e) {
                responseString = e.toString();
            }

            return responseString;
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }


}
