/*
 * Shows the editor's colour swatches in a bottom sheet and passes the tapped colour on as a
 * background colour. When attached, it takes the editor state from the host MainActivity, and
 * onViewCreated builds the grid from that state's colors list. A tap travels from the adapter's
 * listener to this fragment's listener, which is read at tap time, so it may be set before or
 * after the view is built.
 */
package app.shadow.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.shadow.model.EditorState;

import com.image.shadoweditor.R;

import dropshadow.app.MainActivity;

/**
 * Bottom panel with the background colour grid. A picked colour is forwarded to listener, and the
 * forward is skipped while listener is null.
 */
public class BackgroundFragment extends BottomSheetDialogFragment {
    public BackgroundListener listener;

    public EditorState editorState;

    public interface BackgroundListener {
        void setBackgroundColor(int color);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException under any other host activity; editorState has to be
        // set here because onViewCreated reads its colors.
        var activity = (MainActivity) getActivity();
        editorState = activity.canvasState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_background, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView rvColors = view.findViewById(R.id.rvColors);
        // Eight colour swatches per row, as in the shadow panel.
        rvColors.setLayoutManager(new GridLayoutManager(getActivity(), 8));
        rvColors.setHasFixedSize(true);

        // The adapter keeps this same list rather than a copy, and its item count reads the list's
        // size on each call, so colours appended to the state later are counted too.
        var colorAdapter = new ColorAdapter(getActivity(), editorState.colors);
        colorAdapter.listener = new ColorAdapter.ColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                // Checked on each tap, so a tap made while nothing is listening is dropped.
                if (listener != null) {
                    listener.setBackgroundColor(color);
                }
            }
        };
        rvColors.setAdapter(colorAdapter);
    }
}
