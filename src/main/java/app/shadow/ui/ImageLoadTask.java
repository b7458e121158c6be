package app.shadow.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the image at a Uri off the main thread and hands the Bitmap to callback, or reports a
 * failure when the Uri can't be opened or decoded.
 */
public class ImageLoadTask extends AsyncTask<Uri, Void, Bitmap> {
    public interface ImageLoadCallback {
        void onLoaded(Bitmap bitmap);
        void onLoadFailed();
    }

    public final Context context;
    public final ImageLoadCallback callback;

    public ImageLoadTask(Context context, ImageLoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        try (InputStream stream = context.getContentResolver().openInputStream(uris[0])) {
            // null when the data is not an image
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            callback.onLoaded(bitmap);
        } else {
            callback.onLoadFailed();
        }
    }
}
