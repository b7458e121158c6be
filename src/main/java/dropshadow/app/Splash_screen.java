/*
 * Shows a splash screen that Back cannot leave and prepares an interstitial ad. onCreate builds
 * the ad with its unit id and calls checkConnection. When mobile or Wi-Fi is connected, that call
 * requests the ad and attaches a SplashListener bound to this activity. Offline, a non-cancelable
 * dialog offers Try Again, which re-runs the same check until a connection is found.
 */
package dropshadow.app;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.image.shadoweditor.R;

import app.shadow.ui.SplashListener;

public class Splash_screen extends AppCompatActivity {
    /**
     * Static, so it is reachable without an activity reference. Each onCreate replaces it with a
     * new instance tied to that activity.
     */
    public static InterstitialAd interstitialAd;
    public String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    public int adLoadAttempts = 0;

    public final void checkConnection() {
        ConnectivityManager cm  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)  || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
            // The ad is requested first and the listener attached right after, in this same call.
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new SplashListener(this));

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle("Alert");
            alertDialog.setCancelable(false);
            // Not cancelable, so Try Again, which dismisses and checks again, is the only way past
            // it.
            alertDialog.setMessage("Please Check Your Internet Connection");
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL,"Try Again", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    retryConnection(Splash_screen.this);
                }
            });
            alertDialog.show();
        }

    }

    /**
     * Static bridge the dialog uses to run the check again on the given splash activity.
     */
    public static void retryConnection(Splash_screen splash_screen) {
        splash_screen.checkConnection();
    }


    @Override
    public void onBackPressed() {
       //not to return
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // The ad must exist and have its unit id before checkConnection, which requests it through
        // the static field.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(adUnitId);
         checkConnection();
    }
}
