/*
 * Binds one clickable view per entry of an integer colour list and paints each view's background
 * with its colour. A click looks up the colour at the holder's current adapter position and hands
 * it to listener, so listener must be set before the first tap. The list is held by reference, and
 * getItemCount reads its size on every call.
 */
package app.shadow.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.image.shadoweditor.R;

import java.util.ArrayList;

/**
 * Grid adapter of colour swatches, one square per colour in colors. A tapped swatch hands its
 * colour to listener.
 */
public class ColorAdapter extends RecyclerView.Adapter {
    public interface ColorSelectedListener {
        void onColorSelected(int color);
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder {
        public ColorViewHolder(View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, not captured at bind time, because
                    // holders are reused for other rows as the grid scrolls.
                    listener.onColorSelected(colors.get(getAdapterPosition()));
                }
            });
        }
    }

    public Context context;
    public ArrayList<Integer> colors;
    public ColorSelectedListener listener;

    public ColorAdapter(Context context, ArrayList<Integer> colors) {
        this.context = context;
        this.colors = colors;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(context).inflate(R.layout.row_color, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setBackgroundColor(colors.get(position));
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }
}
