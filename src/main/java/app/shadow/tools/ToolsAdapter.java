/*
 * Feeds a RecyclerView with a fixed list of four editing tools and reports taps. The constructor
 * builds the item list from string and drawable resources, onCreateViewHolder inflates
 * row_editing_tools into a ToolViewHolder, and onBindViewHolder fills its icon and label. The
 * click handler set in each holder maps the tapped row back to its ToolType and hands it to the
 * ToolListener.
 */
package app.shadow.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.image.shadoweditor.R;

import java.util.ArrayList;
import java.util.List;

public class ToolsAdapter extends RecyclerView.Adapter {
    public interface ToolListener {
        void onToolSelected(ToolType type);
    }

    public class ToolItem {
        public String label;
        public int iconRes;
        public ToolType type;

        public ToolItem(String label, int iconRes, ToolType type) {
            this.label = label;
            this.iconRes = iconRes;
            this.type = type;
        }
    }

    /**
     * Its click handler looks up the row by its current adapter position and calls listener
     * without a null check, so a listener must be supplied to the constructor before rows are
     * tapped.
     */
    public class ToolViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;

        public ToolViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.imgToolIcon);
            label = view.findViewById(R.id.txtTool);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onToolSelected(items.get(getAdapterPosition()).type);
                }
            });
        }
    }

    public List<ToolItem> items = new ArrayList<>();
    public ToolListener listener;


    public ToolsAdapter(ToolListener listener, Context context)
    {
        this.listener = listener;

        // Insertion order fixes display order: background, shadow, scaling, then export.
        items.add(new ToolItem(context.getString(R.string.background), R.drawable.baseline_format_color_fill_24, ToolType.BACKGROUND));
        items.add(new ToolItem(context.getString(R.string.shadow), R.drawable.baseline_flip_to_front_24, ToolType.SHADOW));
        items.add(new ToolItem(context.getString(R.string.scaling), R.drawable.baseline_aspect_ratio_24, ToolType.SCALING));
        items.add(new ToolItem(context.getString(R.string.export), R.drawable.download, ToolType.EXPORT));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ToolViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_editing_tools, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ToolViewHolder instances.
        var viewHolder = (ToolViewHolder)holder;
        var item = items.get(position);

        viewHolder.label.setText(item.label);
        viewHolder.icon.setImageResource(item.iconRes);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
