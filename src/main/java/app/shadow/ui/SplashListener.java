package app.shadow.ui;

import android.content.Intent;

import c.b.b.a.a.l;

import dropshadow.app.MainActivity;
import dropshadow.app.Splash_screen;

/**
 * adLoadAttempts works as a once-only flag. Whichever of the two callbacks comes first starts
 * MainActivity, and the other does nothing.
 */
public class SplashListener extends c.b.b.a.a.c_2 {
    public final Splash_screen splashScreen;

    public SplashListener(Splash_screen splashScreen) {
        this.splashScreen = splashScreen;
    }

    @Override
    public void k() {
        Splash_screen.interstitialAd.a(new c.b.b.a.a.e_2(new c.b.b.a.a.e_2.a_2()));
    }

    @Override
    public void a(l interstitialAd) {
        if (splashScreen.adLoadAttempts == 0) {
            splashScreen.adLoadAttempts = 1;

            Intent i = new Intent(splashScreen, MainActivity.class);
            splashScreen.startActivity(i);
        }
    }

    @Override
    public void l() {
    }

    @Override
    public void s() {

    }

    @Override
    public void u() {

    }

    @Override
    public void t() {
        if (splashScreen.adLoadAttempts == 0) {
            splashScreen.adLoadAttempts = 1;

            Intent i = new Intent(splashScreen, MainActivity.class);
            splashScreen.startActivity(i);
            // This is reached only on the first pass, after MainActivity has been started.
            Splash_screen.interstitialAd.a();
        }
    }
}
