/*
 * Ad callbacks for the splash screen's shared interstitial: the first load or load failure starts
 * MainActivity, with adLoadAttempts set to 1 first so later callbacks cannot launch it again, and
 * closing the ad requests a fresh one.
 */
package app.shadow.ui;

import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import dropshadow.app.MainActivity;
import dropshadow.app.Splash_screen;

public class SplashListener extends AdListener {
    public final Splash_screen splashScreen;

    public SplashListener(Splash_screen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    public void onAdClosed() {
        // This reload can fire onAdLoaded again, which does nothing further while adLoadAttempts
        // stays 1.
        Splash_screen.interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        if (splashScreen.adLoadAttempts == 0) {
            splashScreen.adLoadAttempts = 1;

            Intent i = new Intent(splashScreen, MainActivity.class);
            splashScreen.startActivity(i);
        }
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public void onAdLeftApplication() {

    }

    @Override
    public void onAdLoaded() {
        if (splashScreen.adLoadAttempts == 0) {
            splashScreen.adLoadAttempts = 1;

            Intent i = new Intent(splashScreen, MainActivity.class);
            splashScreen.startActivity(i);
            // The ad is shown only after MainActivity has been requested.
            Splash_screen.interstitialAd.show();
        }
    }
}
