/*
 * Final step of the create-event tabs: takes the event code, shows a preview of the URL it forms,
 * and lets the user pick a cover image. The add button opens a context menu, and camera or gallery
 * is chosen by item title. Runtime permissions are checked through EasyPermissions, and
 * onPermissionsGranted resumes the same action. Either image source is passed to uCrop with a
 * 1280:768 ratio. The crop result is loaded by Picasso, scaled to 1280x768, shown, and written to
 * a file kept in ActivityCreateEventTabs.sImageFile, while onSave copies the code and a constant
 * image string into the shared post data.
 */
package com.mivono.appyvent.createEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivono.appyvent.R;
import com.mivono.appyvent.profile.FragmentBase;
import com.mivono.appyvent.utils.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class FragmentSubmit extends FragmentBase implements EasyPermissions.PermissionCallbacks {

    /**
     * Request codes for startActivityForResult, matched in onActivityResult together with
     * UCrop.REQUEST_CROP.
     */
    private final int CAMERA_CAPTURE = 100,
            LIBRARY_CAPTURE = 200;

    private ImageView iv_create_event_submit_cover_image, iv_create_event_submit_code_question;
    private ImageButton ib_create_event_submit_cover_add;
    private EditText et_create_event_submit_code;
    private TextView tv_create_event_submit_code_url;
    /**
     * Static, so the last target set by getImagePath is shared by all instances. The camera result
     * reads it back to find where the photo was written.
     */
    public static Uri imageUri;

    String mImageFileName;
    /**
     * Request codes passed to EasyPermissions and switched on in onPermissionsGranted.
     */
    public static final int STORAGE_REQ_PERMISSION = 11,
            CAMERA_REQ_PERMISSION = 12;

    public FragmentSubmit() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_event_submit, container, false);
        getViewsIds(rootView);
        setDataToViews();
        handleClicks();
        return rootView;
    }

    @Override
    public boolean onSave() {
        ActivityCreateEventTabs.sSendFinishCreateEvent.postData.eventCode = et_create_event_submit_code.getText().toString().trim();
        // imageUrl is a fixed string, independent of the picked cover. The picked image reaches
        // the activity only as sImageFile.
        ActivityCreateEventTabs.sSendFinishCreateEvent.postData.imageUrl = "https://cdn.example/labels/sample/create_event_bg.jpg";
        return true;
    }

    @Override
    public boolean isMandatoryFilled() {
        // Only the code is required. An empty trimmed code shows a toast named by the field's
        // hint.
        boolean filled = false;
        if (et_create_event_submit_code.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(), getString(R.string.required_field, et_create_event_submit_code.getHint().toString()), Toast.LENGTH_SHORT).show();
        }
        else {
            filled = true;
        }
        return filled;
    }

    private void handleClicks() {
        ib_create_event_submit_cover_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registering the button and then showing its menu routes the choice through
                // onCreateContextMenu and onContextItemSelected.
                registerForContextMenu(ib_create_event_submit_cover_add);
                ib_create_event_submit_cover_add.showContextMenu();
            }
        });

        iv_create_event_submit_code_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openWebDialog(getActivity(), getString(R.string.create_event_code_demo), ActivityCreateEventTabs.sCreateEventReceived.data.createEvent.demoEvent);
            }
        });

        et_create_event_submit_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Builds the preview from the raw typed text plus the create_event_url string,
                // without trimming. For example, typing "party" shows "party" followed by that
                // suffix.
                tv_create_event_submit_code_url.setText(charSequence + getString(R.string.create_event_url));
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private void getViewsIds(View v) {
        iv_create_event_submit_cover_image = (ImageView) v.findViewById(R.id.iv_create_event_submit_cover_image);
        ib_create_event_submit_cover_add = (ImageButton) v.findViewById(R.id.ib_create_event_submit_cover_add);
        et_create_event_submit_code = (EditText) v.findViewById(R.id.et_create_event_submit_code);
        tv_create_event_submit_code_url = (TextView) v.findViewById(R.id.tv_create_event_submit_code_url);
        iv_create_event_submit_code_question = (ImageView) v.findViewById(R.id.iv_create_event_submit_code_question);
    }

    private void setDataToViews() {
        // setDataToViews runs before handleClicks adds the text watcher, so the setText below does
        // not update the preview, and the preview is set directly here.
        tv_create_event_submit_code_url.setText(ActivityCreateEventTabs.sCreateEventReceived.data.createEvent.eventCode + getString(R.string.create_event_url));
        et_create_event_submit_code.setText(ActivityCreateEventTabs.sCreateEventReceived.data.createEvent.eventCode);
    }

    private Uri getImagePath() {
        // Files go in an AppyVent folder on external storage, and the name's number is the
        // folder's entry count plus one. For example, 3 existing entries give IMAGE_4.jpg, and an
        // empty folder, or one where listFiles returns null, gives IMAGE_1.jpg.
        File direct = new File(Environment.getExternalStorageDirectory() + "/AppyVent/");
        if (!direct.exists()) {
            direct.mkdir();
        }
        int len = 0;
        if (direct != null) {
            File[] files = direct.listFiles();
            if (files != null) {
                len = files.length;
            }
        }
        len++;
        mImageFileName = "IMAGE_" + len + ".jpg";

        File file = new File(direct, mImageFileName);
        // Only builds the path and stores it in the shared imageUri. The file itself is written by
        // whoever receives the URI, either the camera app or uCrop.
        imageUri = Uri.fromFile(file);
        return imageUri;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // All three items share the view's id, so onContextItemSelected tells them apart by title.
        menu.add(0, v.getId(), 0, getResources().getString(R.string.general_camera));
        menu.add(0, v.getId(), 0, getResources().getString(R.string.general_photo_library));
        menu.add(0, v.getId(), 0, getResources().getString(R.string.general_cancel));
        menu.setHeaderTitle(getResources().getString(R.string.general_select_type));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Titles are compared with the same string resources used to build the menu. Cancel
        // consumes the event and does nothing, and any other title returns false.
        if (TextUtils.equals(item.getTitle(), getResources().getString(R.string.general_camera))) {
            getImageFromCamera();
        } else if (TextUtils.equals(item.getTitle(), getResources().getString(R.string.general_photo_library))) {
            getImageFromLibrary();
        } else if (TextUtils.equals(item.getTitle(), getResources().getString(R.string.general_cancel))) {
            return true;
        } else {
            return false;
        }
        return true;
    }

    private void getImageFromCamera() {
        // If the camera permission is missing, the request result comes back through
        // onRequestPermissionsResult, and onPermissionsGranted then calls openCameraIntent.
        if (!EasyPermissions.hasPermissions(getContext(),
                android.Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.general_request_camera_permission),
                    CAMERA_REQ_PERMISSION,
                    android.Manifest.permission.CAMERA);
        } else {
            openCameraIntent();
        }
    }

    private void openCameraIntent() {
        Context context = getActivity();
        PackageManager packageManager = context.getPackageManager();
        // Without a camera feature, the method shows a toast and sends no intent.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Toast.makeText(getActivity(), "This device does not have a camera.", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT asks the camera app to write the photo to a fresh getImagePath file.
            // That call also sets imageUri, which the CAMERA_CAPTURE branch reads.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getImagePath());
            intent.putExtra("return-data", true);
            startActivityForResult(intent, CAMERA_CAPTURE);
        }
    }

    private void getImageFromLibrary() {
        // The gallery path checks READ_EXTERNAL_STORAGE and resumes through onPermissionsGranted
        // in the same way.
        if (!EasyPermissions.hasPermissions(getContext(),
                android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(this,
                    getString(R.string.general_request_write_storage_permission),
                    STORAGE_REQ_PERMISSION,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            openGalleryIntent();
        }
    }

    private void openGalleryIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick any app that returns an image. The chosen URI arrives as
        // data.getData() under LIBRARY_CAPTURE.
        startActivityForResult(Intent.createChooser(intent, getActivity().getString(R.string.select_picture)), LIBRARY_CAPTURE);
    }

    private void openCropActivity(Uri uri) {
        // Crop output goes to another new getImagePath file, which also replaces imageUri. The
        // crop screen is started from the activity, so its result is delivered to the activity's
        // onActivityResult.
        UCrop.of(uri, getImagePath())
                .withAspectRatio(1280, 768)
                .start(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //if there is no image selected return
        if (resultCode == Activity.RESULT_CANCELED) return;

        Log.e("Test", "Got the image");

        switch (requestCode) {
            case CAMERA_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // The photo is read from the imageUri set when the camera intent was
                        // built, not from data.
                        openCropActivity(imageUri);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "Failed to load", Toast.LENGTH_SHORT).show();
                        Log.e("Camera", e.toString());
                    }
                }
                break;
            case LIBRARY_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    Log.e("Test", "Got the image from the gallery");
                    Uri uri = data.getData();
                    openCropActivity(uri);
                }
                break;
            case UCrop.REQUEST_CROP:
                // UCrop.getOutput reads the cropped file's URI from the result. When it is null,
                // an alert is shown instead.
                final Uri finalUri = UCrop.getOutput(data);
                if (finalUri != null) {
                    Utils.getRealPathFromURI(getActivity(), finalUri);
                    final ImageView tempImage = new ImageView(getActivity());
                    // Picasso loads into an off-screen ImageView only to get a Bitmap in
                    // onSuccess. A failed load does nothing.
                    Picasso.with(getActivity()).load(finalUri).into(tempImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            Bitmap bitmap = ((BitmapDrawable) tempImage.getDrawable()).getBitmap();
                            // Resizes to exactly 1280x768, the same ratio as the crop, so a crop
                            // at that ratio keeps its proportions.
                            Bitmap output = Bitmap.createScaledBitmap(bitmap, 1280, 768, true);
                            iv_create_event_submit_cover_image.setImageBitmap(output);
                            File file = null;
                            try {
                                // The converted file becomes ActivityCreateEventTabs.sImageFile.
                                // On IOException the preview is still shown, but sImageFile keeps
                                // its earlier value.
                                file = Utils.convertBitmapToFile(getActivity(), output);
                                ActivityCreateEventTabs.sImageFile = file;
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else {
                    Utils.showAlertView(getActivity(), getActivity().getResources().getString(R.string.app_name), getActivity().getResources().getString(R.string.logout_crop_error));
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands results to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Re-runs the action the permission was requested for. Denial leads to nothing, since
        // onPermissionsDenied is empty.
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
}
