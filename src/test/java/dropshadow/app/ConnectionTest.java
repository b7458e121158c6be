/*
 * Checks the no-connection alert on the launch screen, the editor and the share screen under
 * Robolectric. online fakes the Wi-Fi state through the shadow ConnectivityManager, alert fetches
 * the newest dialog and checks its message, and tryAgain presses the neutral button. checkAlert
 * chains them: a retry while offline must raise a fresh dialog, and a retry after going online
 * must leave no new one.
 */
package dropshadow.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

/** Job 2: offline, each screen asks to check the connection, and "Try Again" checks again. */
public class ConnectionTest extends EditorTestBase {
    private void online(boolean connected) {
        ConnectivityManager manager = app.getSystemService(ConnectivityManager.class);
        // Mobile is cleared so that the Wi-Fi entry alone decides whether the device counts as
        // connected.
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    private static Dialog alert() {
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        TextView message = alert.findViewById(android.R.id.message);
        assertEquals("Please Check Your Internet Connection", message.getText().toString());
        return alert;
    }

    private static void tryAgain(Dialog alert) {
        // button3 is the platform id of an alert dialog's neutral button, which carries the retry.
        alert.findViewById(android.R.id.button3).performClick();
        idle();
        assertFalse(alert.isShowing());
    }

    /** Still offline, "Try Again" shows the alert again; online, it goes away for good. */
    private void checkAlert() {
        Dialog first = alert();
        tryAgain(first);
        Dialog second = alert();
        assertNotSame(first, second);
        online(true);
        tryAgain(second);
        // The newest dialog is still the second one, so the online retry opened no third alert.
        assertTrue(ShadowDialog.getLatestDialog() == second);
    }

    @Test
    public void theLaunchScreenWaitsForTheConnectionThenOpensTheEditor() {
        online(false);
        Activity splash = Robolectric.buildActivity(Splash_screen.class).setup().get();
        idle();
        checkAlert();
        idle();
        // The splash screen moves on to the editor only after the retry has found a connection.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theEditorAndTheShareScreenAskToCheckTheConnection() {
        online(false);
        startEditor(new Intent());
        checkAlert();

        online(false);
        // The file is never created; only the share screen's connection check is under test here.
        MainActivity.outputDir = new File(app.getCacheDir(), "none.jpg");
        Robolectric.buildActivity(Share_Activity.class).setup();
        idle();
        checkAlert();
    }
}
