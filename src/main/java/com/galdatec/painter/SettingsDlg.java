/*
 * Dialog that edits the brush settings held in the static PainterView.brushParams and stores them
 * through Preferences under the prefSuffics key suffix. onCreate loads the layout and puts a
 * PainterView preview into demo mode. It then wires the type buttons, the preview tap and the size
 * SeekBar. Each change updates brushParams, writes the preference for the current type, and
 * redraws the preview. Tapping the preview opens a ColorPickerDialog, whose chosen color comes
 * back through colorChanged.
 */
package com.galdatec.painter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.zenvetec.jetscan.Preferences;
import com.zenvetec.jetscan.R;

public class SettingsDlg extends Dialog implements ColorPickerDialog.OnColorChangedListener {

	/**
	 * Preview view from the layout; it is null until onCreate runs, so colorChanged and every
	 * listener rely on onCreate having happened first.
	 */
	PainterView view;
    ImageButton brushButton;
    ImageButton markerButton;
    ImageButton airbrushButton;

    SeekBar sizeBar;
    /**
     * Passed unchanged to every Preferences getter and setter in this class.
     */
    String prefSuffics;

    public SettingsDlg(Context context, String prefSuffics) {
        super(context);
        this.prefSuffics = prefSuffics;
    }

    @Override
    public void colorChanged(int color) {
        // The color goes into the shared params first and is then stored per type; the AIRBRUSH
        // case stores nothing, so that color lives only in memory.
        PainterView.brushParams.color = color;
        switch (PainterView.brushParams.type) {
            case BRUSH:
                Preferences.setGenBrushColor(getContext(), prefSuffics, PainterView.brushParams.color );
                break;
            case MARKER:
                Preferences.setGenMarkerColor(getContext(), prefSuffics, PainterView.brushParams.color );
                break;
            case AIRBRUSH:
                break;
        }
        // Rebuilds the demo stroke at the view's current size so the preview shows the new color.
        view.createDemo(view.getWidth(), view.getHeight());
        view.invalidate();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.draw_settings);
        view = (PainterView) findViewById(R.id.stroke);
        view.setDemo(true);
        brushButton = (ImageButton) findViewById(R.id.brush);
        markerButton = (ImageButton) findViewById(R.id.marker);
        airbrushButton = (ImageButton) findViewById(R.id.airbrush);
        // The airbrush button is hidden from the user, though updateButtons still sets its image.
        airbrushButton.setVisibility(View.GONE);
        sizeBar = (SeekBar) findViewById(R.id.brush_size);
        // Max 31 with progress = size - 1 maps the bar onto sizes 1 to 32; e.g. size 8 shows as
        // progress 7, and the int cast drops any fraction.
        sizeBar.setMax(31);
        sizeBar.setProgress((int) (PainterView.brushParams.brushSize - 1));

        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectColor();
            }
        });
        brushButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores type 0 and loads the brush color, then sets the type before resolveType
                // receives it; the bar is set from brushSize after resolveType so it shows the
                // size left by that call.
                Preferences.setGenBrushType(getContext(), prefSuffics, 0);
                PainterView.brushParams.color = Preferences.getGenBrushColor(getContext(), prefSuffics);
                PainterView.brushParams.type = BrushParams.DRAW_TYPE.BRUSH;
                PainterView.brushParams.resolveType(getContext(), prefSuffics);
                sizeBar.setProgress((int) (PainterView.brushParams.brushSize - 1));
                view.createDemo(view.getWidth(), view.getHeight());
                view.invalidate();
                updateButtons();
            }
        });
        markerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same sequence for the marker: stores type 1 and loads the marker color instead
                // of the brush color.
                Preferences.setGenBrushType(getContext(), prefSuffics, 1);
                PainterView.brushParams.color = Preferences.getGenMarkerColor(getContext(), prefSuffics);
                PainterView.brushParams.type = BrushParams.DRAW_TYPE.MARKER;
                PainterView.brushParams.resolveType(getContext(), prefSuffics);
                sizeBar.setProgress((int) (PainterView.brushParams.brushSize - 1));
                view.createDemo(view.getWidth(), view.getHeight());
                view.invalidate();
                updateButtons();
            }
        });
        airbrushButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stores type 2 and takes its color from the brush color preference.
                Preferences.setGenBrushType(getContext(), prefSuffics, 2);
                PainterView.brushParams.color = Preferences.getGenBrushColor(getContext(), prefSuffics);
                PainterView.brushParams.type = BrushParams.DRAW_TYPE.AIRBRUSH;
                PainterView.brushParams.resolveType(getContext(), prefSuffics);
                sizeBar.setProgress((int) (PainterView.brushParams.brushSize - 1));
                view.invalidate();
                updateButtons();
            }
        });
        sizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekbar) { }
            public void onStartTrackingTouch(SeekBar seekbar) {	}
            // Acts only when fromUser is true, so the setProgress calls in the button handlers do
            // not write sizes back to Preferences.
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress 0 gives size 1; the size is stored per type, and AIRBRUSH sizes are
                    // not stored.
                    PainterView.brushParams.brushSize = progress+1;
                    switch (PainterView.brushParams.type) {
                        case BRUSH:
                            Preferences.setGenBrushSize(getContext(), prefSuffics, (int)PainterView.brushParams.brushSize);
                            break;
                        case MARKER:
                            Preferences.setGenMarkerSize(getContext(), prefSuffics, (int)PainterView.brushParams.brushSize);
                            break;
                        case AIRBRUSH:
                            break;
                    }
                    view.createDemo(view.getWidth(), view.getHeight());
                    view.invalidate();
                }
            }
        });
        // Sets the initial button highlight from the type already held in brushParams.
        updateButtons();
    }

    void selectColor() {
        // The dialog reports to colorChanged on this object and starts at the current color; the
        // onStop override only calls super.
        ColorPickerDialog dialog = new ColorPickerDialog(getContext(), this, PainterView.brushParams.color) {
            @Override
            public void onStop() {
                super.onStop();
            }
        };
        // Requested before show, because window features must be requested before the dialog's
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    void updateButtons() {
        // Gives the "_sel" image to the button that matches the current type and the plain image
        // to the others; a type not listed here leaves all images unchanged.
        switch (PainterView.brushParams.type) {
            case BRUSH:
                brushButton.setImageResource(R.drawable.brush_sel);
                markerButton.setImageResource(R.drawable.marker);
                airbrushButton.setImageResource(R.drawable.airbrush);
                break;
            case MARKER:
                brushButton.setImageResource(R.drawable.brush);
                markerButton.setImageResource(R.drawable.marker_sel);
                airbrushButton.setImageResource(R.drawable.airbrush);
                break;
            case AIRBRUSH:
                brushButton.setImageResource(R.drawable.brush);
                markerButton.setImageResource(R.drawable.marker);
                airbrushButton.setImageResource(R.drawable.airbrush_sel);
                break;
        }
    }
}
