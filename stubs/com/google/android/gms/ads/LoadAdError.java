// Stand-in for the play-services ads LoadAdError (not served here): the reason an ad did not load.
package com.google.android.gms.ads;

public class LoadAdError {
}
