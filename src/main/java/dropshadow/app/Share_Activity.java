/*
 * Shows the exported image and lets the user share it, rate the app and see a banner ad. On
 * creation it decodes the file at MainActivity.outputDir into the preview, and each share button
 * passes that path to shareToApp with a target code. Sharing first runs a media scan so the file
 * gets a content Uri, and the send intent is built and launched only in the scan callback.
 * checkConnection loads the banner when mobile or Wi-Fi is connected and otherwise blocks with a
 * dialog that re-runs the check.
 */
package dropshadow.app;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.image.shadoweditor.R;

public class Share_Activity extends AppCompatActivity {

    public Bitmap savedBitmap;
    public ImageView ratingButton,moreButton,instagramButton,facebookButton;
    public ImageView whatsappButton,savedImageView;

    @SuppressLint("ResourceAsColor")
    public final void checkConnection() {
        ConnectivityManager cm  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only mobile and Wi-Fi states are checked, and the banner loads if either reports
        // CONNECTED.
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)  || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle("Alert");
            // Not cancelable, so Try Again is the only way out. It dismisses the dialog and runs
            // the same check, so the dialog keeps coming back while offline.
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Please Check Your Internet Connection");
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,"Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    retryConnection(Share_Activity.this);
                }
            });
            alertDialog.show();

        }

    }

    /**
     * Static bridge the dialog's click handler uses to re-enter checkConnection on the given
     * activity.
     */
    public static void retryConnection(Share_Activity shareActivity) {
        shareActivity.checkConnection();
    }

    /**
     * targetApp 0, 1 and 2 each restrict the intent to one app package. Any other value, such as 3
     * from moreButton, leaves it open so the system picks the handler.
     */
    public void shareToApp(final String imgPath , final int targetApp){
        // The scan callback supplies the media-store Uri placed in EXTRA_STREAM, so the intent can
        // only be built once that callback runs.
        MediaScannerConnection.scanFile(this, new String[] { imgPath }, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Opens the receiving app as a separate document task in recents.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                        // Caption built from the app name plus a store link that uses this package
                        // name.
                        intent.putExtra(Intent.EXTRA_TEXT, "This Image is shared with you by "+getResources().getString(R.string.app_name)+".Get this App from here https://play.google.com/store/apps/details?id="+getPackageName()+"\n");
                        if(targetApp == 0){
                            // Launching for WhatsApp
                            intent.setPackage("com.whatsapp");
                        }
                        else if(targetApp== 1){
                            intent.setPackage("com.instagram.android");
                        }
                        else if(targetApp ==2){

                            intent.setPackage("com.facebook.katana");
                        }
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(Share_Activity.this, "App not installed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_);

        savedImageView = findViewById(R.id.saved_image);
        whatsappButton = findViewById(R.id.whatsapp);
        facebookButton = findViewById(R.id.f_book);
        instagramButton = findViewById(R.id.insta);
        moreButton = findViewById(R.id.more);
        ratingButton = findViewById(R.id.rating);
        checkConnection();

        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The market scheme needs an installed store app to handle it. Without one, the
                // toast below is shown.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(Share_Activity.this, "unable to find " + getString(R.string.app_name) + " app", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        // The preview loads only when the exported file exists. The share buttons use the path
        // either way.
        if(MainActivity.outputDir.exists()){
            savedBitmap = BitmapFactory.decodeFile(MainActivity.outputDir.getAbsolutePath());
            savedImageView.setImageBitmap(savedBitmap);
        }

        whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is read at click time, so whatever file is at outputDir when tapped is
                // the one shared.
                String imgPath = MainActivity.outputDir.getAbsolutePath();
                shareToApp(imgPath,0);
            }
        });
        instagramButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgPath = MainActivity.outputDir.getAbsolutePath();
                shareToApp(imgPath,1);
            }
        });
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgPath = MainActivity.outputDir.getAbsolutePath();
                shareToApp(imgPath,2);
            }
        });
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String imgPath = MainActivity.outputDir.getAbsolutePath();
                shareToApp(imgPath,3);

            }
        });
    }



}
