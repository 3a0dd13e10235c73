/*
 * Shows an event's access code and a QR code of its web link, and sends the event out by email,
 * SMS, Facebook, Twitter, WhatsApp, a plain-text share or an image share of the QR code.
 * onCreateView reads the EventData from the arguments, sets up the Twitter and Facebook SDKs,
 * renders the QR bitmap, starts loading the event image into a layout ImageView and asks for
 * storage permission. onClick then uses the bitmaps and the dialog built there. Facebook share
 * results come back through onActivityResult into the callback manager, and a denied storage
 * permission closes the host activity.
 */
package com.mivono.appyvent.classes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivono.appyvent.Objects.network.common.EventData;
import com.mivono.appyvent.R;
import com.mivono.appyvent.utils.Utils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.fabric.sdk.android.Fabric;

/*
This fragment allows the user to share the event via the following:
-SMS
-Email
-Facebook
-Twitter
-Whatsapp
-QR Code
 */

public class FragmentSharing extends Fragment implements View.OnClickListener {
    /**
     * Root view inflated in onCreateView, used for every findViewById there.
     */
    View v;

    //The event data passed in the fragment's arguments
    private EventData mEventData;

    /**
     * Built in each onCreateView; the Facebook case in onClick shows link content through it.
     */
    ShareDialog shareDialog;
    /**
     * Receives the results that onActivityResult forwards and routes them to the callback
     * registered on shareDialog.
     */
    CallbackManager callbackManager;
    ImageButton btnFacebook;
    /**
     * Set only by the Picasso success callback, so it stays null until the image has loaded, and
     * stays null if loading fails; the email and Twitter shares pass it as it is at click time.
     */
    private Bitmap eventImage;

    //QR Code
    private Bitmap qrBitmap;

    /**
     * Request code for the storage permission request; onRequestPermissionsResult acts only on
     * this code.
     */
    private static final int PERMISSION = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.fragment_sharing, container, false);
        // Needs an "event_data" Serializable argument; every later step reads the event from
        // mEventData.
        mEventData = (EventData) this.getArguments().getSerializable("event_data");

        //Twitter: Get the developer's details
        TwitterAuthConfig authConfig = new TwitterAuthConfig("YOUR_TWITTER_CONSUMER_KEY",
                "YOUR_TWITTER_CONSUMER_SECRET");
        // Registers the tweet composer kit that the Twitter case in onClick uses.
        Fabric.with(getActivity(), new TweetComposer(), new Twitter(authConfig));

        TextView lblEventCode = (TextView) v.findViewById(R.id.lblEventCode);
        final ImageButton btnQR = (ImageButton) v.findViewById(R.id.btnQR);
        ImageButton btnEmail = (ImageButton) v.findViewById(R.id.btnEmail);
        ImageButton btnSMS = (ImageButton) v.findViewById(R.id.btnSMS);
        btnFacebook = (ImageButton) v.findViewById(R.id.btnFacebook);
        ImageButton btnTwitter = (ImageButton) v.findViewById(R.id.btnTwitter);
        ImageButton btnWhatsapp = (ImageButton) v.findViewById(R.id.btnWhatsapp);


        // This fragment is the single listener for all six buttons and the code label; onClick
        // tells them apart by view id.
        btnQR.setOnClickListener(this);
        btnEmail.setOnClickListener(this);
        btnSMS.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnTwitter.setOnClickListener(this);
        btnWhatsapp.setOnClickListener(this);
        lblEventCode.setOnClickListener(this);


        //Facebook: Initialize the SDK
        FacebookSdk.sdkInitialize(getActivity().getApplicationContext());

        // Create a callbackManager to handle the share responses.
        callbackManager = CallbackManager.Factory.create();

        // Bound to this fragment, whose onActivityResult passes results on to callbackManager.
        shareDialog = new ShareDialog(this);
        //Checking whether the shared content was posted to Facebook
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.e("Success", "wow");
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });

        ///////
        //QR //
        ///////

        //let's get 50% of the screen
        int barcodeWidth = Utils.getScreenWidth() / 2;
        // Floor of 150 pixels: a 240-pixel-wide screen gives 120, which is raised to 150, while a
        // 1080-pixel screen keeps 540.
        if (barcodeWidth < 150) {
            barcodeWidth = 150;
        }

        String eventC = mEventData.eventAccessCode;
        //Set the event's access code in the form
        lblEventCode.setText(eventC);
        //Generate the event's web link using the access code
        String shareCode = String.format(getActivity().getApplicationContext().getResources().getString(R.string.sharing_web_link), eventC);
        //Use the library to enter the code that will show up in the QR Code
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // Asks for a square matrix barcodeWidth pixels on each side; the loop below reads
            // width and height back from the matrix.
            BitMatrix bitMatrix = writer.encode(shareCode, BarcodeFormat.QR_CODE, barcodeWidth, barcodeWidth);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    // Each set cell becomes a black pixel and each unset cell a white one, one
                    // pixel per matrix cell.
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            btnQR.setImageBitmap(bmp);
            // Kept for the QR share in onClick; if encoding throws, qrBitmap stays null and the
            // button keeps its layout image.
            qrBitmap = bmp;
        } catch (WriterException e) {
            e.printStackTrace();
            //no need to show to the user
        }

        // A bitmap already held by this fragment instance, for example when only its view is
        // recreated, is not loaded again.
        if (eventImage == null) {
            final ImageView finalImageView = (ImageView) v.findViewById(R.id.tmpImageHolder);
            Picasso.with(getActivity()).load(mEventData.eventImage).placeholder(R.color.transparentColor).into(finalImageView, new Callback() {
                @Override
                public void onSuccess() {
                    // Reads the bitmap back out of the ImageView once Picasso has set it; the cast
                    // expects a BitmapDrawable there.
                    eventImage = ((BitmapDrawable) finalImageView.getDrawable()).getBitmap();
                }

                @Override
                public void onError() {

                }
            });
        }

        String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Asks for storage write access only if it is missing; the answer arrives in
        // onRequestPermissionsResult under the PERMISSION code.
        if (!Utils.hasPermissions(getActivity(), PERMISSIONS)) {
            requestPermissions(PERMISSIONS, PERMISSION);
        }

        return v;
    }

    //This method "merges" two images on top of each other
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        // The result takes bmp1's size and config; bmp2 is drawn second at the top-left corner, so
        // it covers bmp1, and any part of bmp2 beyond bmp1's bounds is cut off.
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, new Matrix(), null);
        return bmOverlay;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //Facebook: this is to check whether the post has been published or not yet
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View _v) {
        // Each case rereads the access code from mEventData and fills a string resource format, so
        // the wording lives in the resources; SMS, Facebook and WhatsApp share the sharing_sms
        // format.
        String eventC,eventN,shareBody;
        String eventName = mEventData.eventName;
        switch (_v.getId()) {
            case R.id.btnEmail: {
                eventC = mEventData.eventAccessCode;
                eventN = mEventData.eventName;
                // The sharing_email format takes the event name first, then the access code.
                shareBody = String.format(getResources().getString(R.string.sharing_email), eventN, eventC);

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822"); //stating its an email
                emailIntent.setType("text/html");  //so that the email is in html format
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, eventN); //subject of the body
                emailIntent.putExtra(Intent.EXTRA_TEXT, shareBody); //the actual body

                // The event image is attached as a stream URI built by Utils from whatever
                // eventImage holds at click time.
                Uri imgUri = Utils.getImageUri(getActivity(), eventImage);
                emailIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
                startActivity(Intent.createChooser(emailIntent, "Send Email"));
                break;
            }
            case R.id.btnSMS: {
                eventC = mEventData.eventAccessCode;
                shareBody = String.format(getResources().getString(R.string.sharing_sms), eventName, eventC, getString(R.string.app_name));

                Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                // The bare sms: URI opens a messaging app with no recipient, and the sms_body
                // extra fills in the text.
                sendIntent.setData(Uri.parse("sms:"));
                sendIntent.putExtra("sms_body", shareBody);
                startActivity(sendIntent);
                break;
            }
            case R.id.btnFacebook: {
                eventC = mEventData.eventAccessCode;
                shareBody = String.format(getResources().getString(R.string.sharing_sms), eventName, eventC, getString(R.string.app_name));
                String shareCode = String.format(getActivity().getApplicationContext().getResources().getString(R.string.sharing_web_link), eventC);
                // The dialog is shown only when link sharing is available; otherwise the tap does
                // nothing.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setContentTitle(mEventData.eventName)
                            .setContentDescription(shareBody)
                            .setContentUrl(Uri.parse(shareCode))
                            .build();
                    shareDialog.show(linkContent);
                }

                break;
            }
            case R.id.btnTwitter: {
                eventC = mEventData.eventAccessCode;
                shareBody = String.format(getResources().getString(R.string.sharing_twitter), eventName, eventC);
                Uri myImageUri = Utils.getImageUri(getActivity(), eventImage);

                // Uses the tweet composer that Fabric registered in onCreateView.
                TweetComposer.Builder builder = new TweetComposer.Builder(getActivity());
                builder.text(shareBody)
                        .image(myImageUri)
                        .show();
                break;
            }
            case R.id.btnWhatsapp: {
                eventC = mEventData.eventAccessCode;
                eventN = mEventData.eventName;
                shareBody = String.format(getResources().getString(R.string.sharing_sms), eventN, eventC, getString(R.string.app_name));

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");

                //Just making sure that the user has Whatsapp installed
                if (Utils.isAppInstalled(getActivity(), "com.whatsapp")) {
                    sendIntent.setPackage("com.whatsapp");
                }
                startActivity(sendIntent);
                break;
            }
            // Tapping the code label shares plain text built from sharing_qr_code through a
            // chooser.
            case R.id.lblEventCode: {
                eventC = mEventData.eventAccessCode;
                eventN = mEventData.eventName;
                shareBody = String.format(getResources().getString(R.string.sharing_qr_code), eventN, eventC, getString(R.string.app_name));
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.general_share_title)));
                break;
            }
            case R.id.btnQR: {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // Get access to the URI for the bitmap
                Uri bmpUri = Utils.getImageUri(getActivity().getApplicationContext(), qrBitmap);
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                shareIntent.setType("image/*");
                // Launch sharing dialog for image
                getActivity().startActivity(Intent.createChooser(shareIntent, getActivity().getResources().getText(R.string.general_share_title)));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only grantResults[0] is read, which matches the single permission requested in
        // onCreateView.
        switch (requestCode) {
            case PERMISSION: {
                // An interrupted request delivers empty results
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    // A denial shows a toast and then finishes the host activity, so the user
                    // leaves this screen.
                    Toast.makeText(getActivity(), getString(R.string.mcam_permissions_needed), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                }
                break;
            }
        }
    }

}
