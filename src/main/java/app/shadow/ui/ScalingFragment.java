/*
 * Shows a 0 to 100 seek bar for the image scale in a bottom sheet and relays its events to a
 * listener. On attach it takes the editor state from the host MainActivity, and onViewCreated sets
 * the bar and its label from that state's scale. From then on, each progress change, touch start,
 * touch stop and dismissal of the sheet goes to listener. The fragment never writes the scale
 * itself; the listener gets the raw progress and the label to update.
 */
package app.shadow.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.shadow.model.EditorState;

import com.image.shadoweditor.R;

import dropshadow.app.MainActivity;

/**
 * Bottom panel with the scale seek bar. Every change and the closing of the panel are forwarded
 * to listener, and each forward is skipped while listener is null.
 */
public class ScalingFragment extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener {
    public TextView scalingText;
    public SeekBar scalingSeekBar;
    public ScalingListener listener;

    public EditorState editorState;

    public interface ScalingListener {
        void onScalingChanged(int progress, TextView txtView);
        void onDismissed();
        void onTrackingStarted();
        void onTrackingStopped();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        var activity = (MainActivity) getActivity();
        // Must run before onViewCreated, which reads the scale from this state.
        editorState = activity.canvasState;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scaling, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        scalingText = view.findViewById(R.id.txtScalingValue);
        scalingSeekBar = view.findViewById(R.id.sbScaling);

        // The scale is stored as a 0..1 fraction and shown as 0..100, so 0.86 gives 86.
        scalingSeekBar.setOnSeekBarChangeListener(this);
        scalingSeekBar.setMax(100);
        // The cast truncates, so a scale of 0.865 shows as 86. The change listener is already
        // attached, so moving the bar from 0 here also reaches onProgressChanged.
        scalingSeekBar.setProgress((int)(editorState.scale.value * 100));
        scalingText.setText(String.valueOf((int)(editorState.scale.value * 100)));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Called however the sheet closes; EditorTest relies on it to record the scale when the
        // panel is dismissed.
        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not passed on, so changes made in code, such as the initial one in
        // onViewCreated, reach the listener as well.
        if (listener != null)
            listener.onScalingChanged(progress, scalingText);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null)
            listener.onTrackingStarted();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null)
            listener.onTrackingStopped();
    }
}
