/*
 * Runs the save in two steps that share the file field: doInBackground writes the image off the
 * main thread, and onPostExecute on the main thread reads that field to decide whether to open the
 * share screen.
 */
package app.shadow.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.image.shadoweditor.R;

import dropshadow.app.MainActivity;
import dropshadow.app.Share_Activity;

import java.io.File;
import java.io.IOException;

/**
 * The export: renders the working state, saves it as a JPEG in Pictures/<save_dir_name> and opens
 * the share screen on the saved file. The caller shows the loading dialog; this hides it.
 */
public class SaveImageTask extends AsyncTask<Void, Void, String> {
    public final MainActivity activity;
    /**
     * Set only when saveBitmap returns; an IOException leaves it null, so no share screen opens.
     */
    public File file;

    public SaveImageTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... args) {
        String errorMessage = null;
        try {
            String name = activity.getString(R.string.save_dir_name);
            long millis = System.currentTimeMillis();
            // The millisecond time keeps names unique between saves, e.g. name_1000 followed by
            // the JPEG suffix.
            String fileName = name + "_" + millis + MainActivity.JPEG_FILE_SUFFIX;
            Bitmap image = activity.renderImage();
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
            file = activity.saveBitmap(image, dir, fileName);
            errorMessage = activity.getString(R.string.photo_saved_at, file.getAbsolutePath());
        } catch (IOException e) {
            // A null exception message gives a null result, so no toast is shown.
            errorMessage = e.getMessage();
        }
        return errorMessage;
    }

    @Override
    protected void onPostExecute(String errorMessage) {
        if (errorMessage != null) {
            Toast.makeText(activity.getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
        // Runs on success and failure alike.
        activity.hideLoading();
        if (file != null) {
            // The intent carries no extras, so the file is handed over through this static field,
            // set before the start.
            MainActivity.outputDir = file;
            activity.startActivity(new Intent(activity, Share_Activity.class));
        }
    }
}
