/*
 * Lets the user review a captured image or video, pick an album, add a comment and optionally edit
 * the image in the Adobe editor before returning the choices to the caller. setDataToViews reads
 * the "image_path", "media_type" and "event_albums" extras and shows a bitmap or video thumbnail.
 * It also prepares mOutputFilePath as a new timestamped file in the app's folder. showAviaryEffect
 * writes edits to that file, and onActivityResult points mImageUri at it. The post menu item
 * resolves mImageUri to a path and returns it with the comment, album number and media type.
 */
package com.mivono.appyvent.event_feed;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * get the image uri from the previous activity
 *
 */
public class ActivityShareFeed extends AppCompatActivity {

    private ImageView capture_image_view;
    private EditText commentTextView;
    private Spinner albumSpinner;
    private RelativeLayout effectBtn;
    private FrameLayout imageLayout;
    private String mImageUri;
    /**
     * Updated by onItemSelectedListener with the selected album's number, and returned as
     * "album_number".
     */
    private String current_album_number;
    private String fileType;
    File mGalleryFolder;
    /**
     * The editor's output target. It starts equal to mImageUri and becomes a new file in
     * mGalleryFolder when that folder exists.
     */
    String mOutputFilePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_feed);

        getViewsIds();
        setDataToViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.post_text, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_post:
                Utils.hideKeyboard(this);
                // The current image reference is resolved to a filesystem path through getRealPath
                // before being returned.
                Uri myUri = Uri.parse(mImageUri);
                String realImagePath = getRealPath(myUri);
                String comment = commentTextView.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra("image_path", realImagePath);
                intent.putExtra("post_comment", comment);
                intent.putExtra("album_number", current_album_number);
                intent.putExtra("media_type", fileType);
                setResult(RESULT_OK, intent);
                finish();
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

    public void onAviary(View v) {
        showAviaryEffect();
    }

    /**
     * set the image from the uri to the capture_image_view
     */
    private void setDataToViews() {
        mImageUri = getIntent().getStringExtra("image_path");
        fileType = getIntent().getStringExtra("media_type");
        ArrayList<EventAlbum> albumsNames = getIntent().getParcelableArrayListExtra("event_albums");
        handleActionBar();

        // square layout sized to the screen width
        imageLayout.setLayoutParams(new LinearLayout.LayoutParams(Utils.getScreenWidth(), Utils.getScreenWidth()));

        // init the picture output path
        mOutputFilePath = mImageUri;
        mGalleryFolder = Utils.createFolders(getString(R.string.app_name));

        //add a default general album when no albums were passed
        if (null == albumsNames || albumsNames.size() == 0) {
            albumsNames = new ArrayList<>();
            EventAlbum generalAlbum = new EventAlbum();
            generalAlbum.setAlbumName("General");
            generalAlbum.setAlbumNo("1");
            albumsNames.add(generalAlbum);
        }

        //set album titles
        SpinnerAdapter adapter = new SpinnerAdapter(this, R.layout.spinner_layout, albumsNames);
        adapter.setDropDownViewResource(R.layout.spinner_item_layout);
        albumSpinner.setAdapter(adapter);
        albumSpinner.setOnItemSelectedListener(onItemSelectedListener);

        // Reads the file at mImageUri directly as a bitmap, and closes the stream right after
        // decoding.
        File destination = new File(mImageUri);
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(destination);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //for videos we show a thumbnail and hide the aviary button
        if("movie".equals(fileType)) {
            bitmap = Utils.getThumbnailVideo(mImageUri);
            effectBtn.setVisibility(View.GONE);
        }

        capture_image_view.setImageBitmap(bitmap);

        // create the next unique file name
        File nextFile = getNextFileName();
        // When no folder is available, mOutputFilePath keeps the input path.
        if (null != nextFile) {
            mOutputFilePath = nextFile.getAbsolutePath();
        }
    }

    private void getViewsIds() {
        imageLayout = (FrameLayout) findViewById(R.id.imageLayout);
        capture_image_view = (ImageView) findViewById(R.id.capture_view);
        effectBtn = (RelativeLayout) findViewById(R.id.capture_image_button);
        commentTextView = (EditText) findViewById(R.id.comment_edit_text);
        albumSpinner = (Spinner) findViewById(R.id.album_spinner);
    }

    private void handleActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setTitle(R.string.general_share);
        }
        setActionBarColors(actionBar);
    }

    public void setActionBarColors(ActionBar actionBar) {
        int bgColor = getResources().getColor(R.color.blackColor);
        actionBar.setBackgroundDrawable(new ColorDrawable(bgColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(bgColor);
            getWindow().setStatusBarColor(bgColor);
        }
    }

    /**
     * start aviary editor to save the effects change or image crop
     */
    private void showAviaryEffect() {

        Uri myUri = Uri.parse(mImageUri);
        // Editor settings: input is mImageUri, output is mOutputFilePath, with a 5-megapixel
        // output size, quality 90 and a 1080 preview. Request code 1 is the one onActivityResult
        // handles.
        Intent imageEditorIntent = new AdobeImageIntent.Builder(this)
                .setData(myUri)
                .withOutput(Uri.parse(mOutputFilePath))
                .withOutputSize(MegaPixels.Mp5)
                .withOutputQuality(90)
                .withPreviewSize(1080)
                .build();
        startActivityForResult(imageEditorIntent, 1);
    }

    /**
     * get the data back from aviary editor after effects change or image crop
     *
     * @param requestCode    The integer request code originally supplied to startActivityForResult(),
     *                       allowing you to identify who this result came from.
     * @param resultCode     The integer result code returned by the child activity through its setResult()
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK for request 1. When "bitmap-changed" is true, mImageUri is
        // repointed to the saved output and the preview is reloaded; otherwise the original stays.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case 1:
                    Bundle extra = data.getExtras();
                    if (null != extra) {
                        // image was changed by the user
                        boolean changed = extra.getBoolean("bitmap-changed");
                        if (changed) {
                            // image was saved to mOutputFilePath
                            mImageUri = "file://" + mOutputFilePath;
                            Picasso.with(this).load(Uri.parse(mImageUri)).into(capture_image_view);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Builds "appivent_" plus the current milliseconds plus ".jpg"; for example, 12345 ms gives
     * appivent_12345.jpg. Returns null when the folder is null or does not exist.
     */
    private File getNextFileName() {
        File file = null;
        if (null != mGalleryFolder && mGalleryFolder.exists()) {
            file = new File(mGalleryFolder, "appivent_" + System.currentTimeMillis() + ".jpg");
        }
        return file;
    }

    public String getRealPath(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();

        if (cursor != null) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String path = cursor.getString(column_index);
            cursor.close();
            return path;
        } else
            return contentUri.getPath();
    }

    /**
     * Stores the selected album's number. onNothingSelected leaves the previous value in place.
     */
    AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            EventAlbum album = (EventAlbum) parent.getItemAtPosition(position);
            current_album_number = album.getAlbumNo();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
}
