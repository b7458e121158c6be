package dropshadow.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Job 14: the share screen shows the saved image and sends it on. */
@Config(shadows = ShareTest.AnsweringMediaScanner.class)
public class ShareTest extends EditorTestBase {
    /** Robolectric's media scanner never answers; this one answers at once with the file's Uri. */
    @Implements(MediaScannerConnection.class)
    public static class AnsweringMediaScanner {
        /**
         * Calls the callback synchronously with the first path and a file Uri built from it; any
         * further paths and the MIME types are ignored.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                MediaScannerConnection.OnScanCompletedListener callback) {
            callback.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])));
        }
    }

    private Share_Activity share;

    @Before
    public void start() throws Exception {
        // The path is set before setup, so the screen is created with it already in place.
        MainActivity.outputDir = new File(file("saved.png", photo(60, 30), null).getPath());
        share = Robolectric.buildActivity(Share_Activity.class).setup().get();
    }

    @Test
    public void theSavedImageIsShownAndSentToEachApp() {
        assertEquals(60, ((BitmapDrawable) share.savedImageView.getDrawable()).getBitmap().getWidth());

        ImageView[] buttons = {share.whatsappButton, share.instagramButton, share.facebookButton, share.moreButton};
        // The null entry pairs with moreButton: that intent names no package, so it is not limited
        // to one app.
        String[] packages = {"com.whatsapp", "com.instagram.android", "com.facebook.katana", null};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            Intent sent = shadowOf(share).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("image/*", sent.getType());
            assertEquals(packages[i], sent.getPackage());
            assertEquals(Uri.fromFile(MainActivity.outputDir), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void rateOpensTheStorePageOrSaysThatNoAppCan() {
        share.ratingButton.performClick();
        assertEquals("market://details?id=com.image.shadoweditor", shadowOf(share).getNextStartedActivity().getDataString());

        // From here on, an intent that no installed activity resolves makes startActivity throw,
        // so the second click takes the toast path.
        shadowOf(app).checkActivities(true);
        share.ratingButton.performClick();
        assertEquals("unable to find Shadow Editor app", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTargetAppThatIsMissingIsToldInsteadOfCrashing() {
        // No installed app answers the WhatsApp-targeted intent, so the click must end in the
        // toast rather than an exception.
        shadowOf(app).checkActivities(true);
        share.whatsappButton.performClick();
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
    }
}
