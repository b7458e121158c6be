/*
 * Bottom sheet for editing the drop shadow: it seeds four seek bars from the host activity's
 * EditorState, shows a colour grid and a direction spinner, and forwards every change to a
 * ShadowListener, which does the actual state updates. onAttach must run before onViewCreated
 * because the latter reads editorState.shadow and editorState.colors. Seek bar values are integer
 * percentages: radius and opacity use 0 to 100, offsets use 0 to 200 centred on 100. Every
 * listener call is skipped while listener is null.
 */
package app.shadow.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.shadow.model.EditorState;

import com.image.shadoweditor.R;

import dropshadow.app.MainActivity;

public class ShadowFragment extends BottomSheetDialogFragment implements SeekBar.OnSeekBarChangeListener, AdapterView.OnItemSelectedListener {
    public TextView radiusText, offsetXText, offsetYText, opacityText;
    public SeekBar radiusSeekBar, offsetXSeekBar, offsetYSeekBar, opacitySeekBar;
    public ShadowListener listener;

    public EditorState editorState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be MainActivity; any other activity fails this cast, and a null
        // canvasState would make onViewCreated throw when it reads the shadow.
        var activity = (MainActivity) getActivity();
        editorState = activity.canvasState;
    }

    public interface ShadowListener {
        void onColorSelected(int color);
        void onRadiusChanged(int progress, TextView txtView);
        void onOffsetXChanged(int progress, TextView txtView);
        void onOffsetYChanged(int progress, TextView txtView);
        void onOpacityChanged(int progress, TextView txtView);
        void onDismissed();
        void onDirectionSelected();
        void onTrackingStarted();
        void onTrackingStopped();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        NestedScrollView nestedScrollView = view.findViewById(R.id.nestedScrollView);
        var params = nestedScrollView.getLayoutParams();
        // Fixes the scroll area at 28% of the screen height from the system display metrics, for
        // example 560 px on a 2000 px tall display; the cast truncates any fraction.
        params.height = (int)(Resources.getSystem().getDisplayMetrics().heightPixels * 0.28);
        nestedScrollView.setLayoutParams(params);

        Spinner spinner = view.findViewById(R.id.shadowDirection);
        // Position 0 is set before the listener is attached, and onItemSelected changes no offsets
        // and skips the direction callback for position 0 anyway.
        spinner.setSelection(0, false);
        spinner.setOnItemSelectedListener(this);

        /*
        Label
         */
        radiusText = view.findViewById(R.id.txtShadowRadiusValue);
        radiusSeekBar = view.findViewById(R.id.shadowRadius);

        offsetXText = view.findViewById(R.id.txtShadowXValue);
        offsetXSeekBar = view.findViewById(R.id.shadowX);

        offsetYText = view.findViewById(R.id.txtShadowYValue);
        offsetYSeekBar = view.findViewById(R.id.shadowY);

        opacityText = view.findViewById(R.id.txtShadowOpacityValue);
        opacitySeekBar = view.findViewById(R.id.shadowOpacity);

        // Listeners are attached before setProgress, so each initial setProgress that changes a
        // bar's value runs onProgressChanged and forwards the stored value to listener if one is
        // already set.
        radiusSeekBar.setOnSeekBarChangeListener(this);
        radiusSeekBar.setMax(100);
        // Radius is stored as a fraction; 0.35 becomes progress 35 and label 35%, with the cast
        // dropping anything finer than a whole percent.
        radiusSeekBar.setProgress((int)(editorState.shadow.radius * 100));
        radiusText.setText(String.valueOf((int)(editorState.shadow.radius * 100)) + "%");

        offsetXSeekBar.setOnSeekBarChangeListener(this);
        offsetXSeekBar.setMax(200);
        // Shifts the offset by 100 so negative offsets fit the bar: x = -0.25 gives progress 75
        // and x = 0.5 gives 150, while the label shows the unshifted -25% or 50%.
        offsetXSeekBar.setProgress((int)(editorState.shadow.offset.x * 100 + 100));
        offsetXText.setText(String.valueOf((int)(editorState.shadow.offset.x * 100)) + "%");

        offsetYSeekBar.setOnSeekBarChangeListener(this);
        offsetYSeekBar.setMax(200);
        offsetYSeekBar.setProgress((int)(editorState.shadow.offset.y * 100 + 100));
        offsetYText.setText(String.valueOf((int)(editorState.shadow.offset.y * 100)) + "%");

        opacitySeekBar.setOnSeekBarChangeListener(this);
        opacitySeekBar.setMax(100);
        opacitySeekBar.setProgress((int)(editorState.shadow.opacity * 100));
        opacityText.setText(String.valueOf((int)(editorState.shadow.opacity * 100)) + "%");

        RecyclerView rvColors = view.findViewById(R.id.rvColors);
        var colorLayoutManager = new GridLayoutManager(getActivity(), 8);
        rvColors.setLayoutManager(colorLayoutManager);
        rvColors.setHasFixedSize(true);

        var colorAdapter = new ColorAdapter(getActivity(), editorState.colors);
        // ColorAdapter's selection is only relayed to listener; the fragment itself does not
        // change editorState here.
        colorAdapter.listener = new ColorAdapter.ColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                if (listener != null) {
                    listener.onColorSelected(color);
                }
            }
        };
        rvColors.setAdapter(colorAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shadow, container, false);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Clears the dim flag so the content behind the sheet stays undimmed while the sheet is
        // open.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);


        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d("ShadowBSFragment", "onItemSelected");
        // Each preset moves both bars 12 steps from the centre value 100 (88 is -12%, 112 is
        // +12%); setProgress on a changed value triggers onProgressChanged, which forwards the
        // shifted offset, so listeners get the same offset callbacks as a manual drag. Position 0
        // and positions above 5 change nothing.
        if (position == 1) { // left corner
            offsetXSeekBar.setProgress(88);
            offsetXText.setText(String.valueOf(-12) + "%");

            offsetYSeekBar.setProgress(88);
            offsetYText.setText(String.valueOf(-12) + "%");
        } else if (position == 2) { // right corner
            offsetXSeekBar.setProgress(112);
            offsetXText.setText(String.valueOf(12) + "%");

            offsetYSeekBar.setProgress(88);
            offsetYText.setText(String.valueOf(-12) + "%");
        } else if (position == 3) { // center
            // Centre maps to progress 100, which onProgressChanged reports as offset 0.
            offsetXSeekBar.setProgress(100);
            offsetXText.setText("0%");
            offsetYSeekBar.setProgress(100);
            offsetYText.setText("0%");
        } else if (position == 4) { // bottom left corner
            offsetXSeekBar.setProgress(88);
            offsetXText.setText(String.valueOf(-12) + "%");

            offsetYSeekBar.setProgress(112);
            offsetYText.setText(String.valueOf(12) + "%");
        } else if (position == 5) { // bottom right corner
            offsetXSeekBar.setProgress(112);
            offsetXText.setText(String.valueOf(12) + "%");

            offsetYSeekBar.setProgress(112);
            offsetYText.setText(String.valueOf(12) + "%");
        }

        // This runs after the setProgress calls above, so any changed offsets have already been
        // forwarded.
        if (listener != null && position > 0) {
            listener.onDirectionSelected();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // do nothing
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is ignored, so programmatic setProgress calls from onViewCreated and
        // onItemSelected are forwarded just like drags.
        switch (seekBar.getId()) {
            // Radius and opacity go out as raw 0 to 100 progress, together with the matching label
            // TextView, which the fragment itself does not update here.
            case R.id.shadowRadius:
                if (listener != null)
                    listener.onRadiusChanged(progress, radiusText);
                break;
            case R.id.shadowX:
                if (listener != null)
                    listener.onOffsetXChanged(progress - 100, offsetXText);
                break;
            case R.id.shadowY:
                if (listener != null)
                    listener.onOffsetYChanged(progress - 100, offsetYText);
                break;
            case R.id.shadowOpacity:
                if (listener != null)
                    listener.onOpacityChanged(progress, opacityText);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Start and stop of any of the four bars are reported, without saying which bar.
        if (listener != null)
            listener.onTrackingStarted();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null)
            listener.onTrackingStopped();
    }
}
