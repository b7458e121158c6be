/*
 * Base activity that shows a progress dialog built from loading_alert_dialog with a
 * caller-supplied message and removes it again; subclasses call showLoading and later hideLoading.
 */
package app.shadow.loading;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.image.shadoweditor.R;

public class LoadingActivity extends AppCompatActivity {
    public AlertDialog dialog;

    public void showLoading(String message, boolean cancelable) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.loading_alert_dialog, null);

        TextView txtMessage = view.findViewById(R.id.alertDialogText);
        txtMessage.setText(message);

        builder.setView(view);
        builder.setCancelable(cancelable);
        // builder.show both creates and displays the dialog; the field is overwritten on each
        // call, so hideLoading dismisses only the most recently shown one.
        dialog = builder.show();
    }

    public void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
