package com.galdatec.painter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvetec.jetscan.R;

/**
 * Colour picker built in code: hue, saturation and brightness bars over a preview of the colour.
 * OK hands the colour to the listener and closes the dialog; the alpha of the initial colour is
 * kept.
 */
public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	final OnColorChangedListener listener;
	final int alpha;
	// Hue 0..360, saturation and brightness 0..1, as Color.HSVToColor takes them.
	final float[] hsv = new float[3];

	View preview;
	SeekBar hueBar;
	SeekBar saturationBar;
	SeekBar brightnessBar;

	public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		alpha = Color.alpha(initialColor);
		Color.colorToHSV(initialColor, hsv);
	}

	int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = getContext();
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pad, pad, pad, pad);

		preview = new View(context);
		layout.addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, 6 * pad);

		hueBar = addBar(layout, R.string.draw_hue, 360, (int) hsv[0]);
		saturationBar = addBar(layout, R.string.draw_saturation, 100, (int) (hsv[1] * 100 + 0.5f));
		brightnessBar = addBar(layout, R.string.draw_brightness, 100, (int) (hsv[2] * 100 + 0.5f));

		Button ok = new Button(context);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.colorChanged(getColor());
				dismiss();
			}
		});
		layout.addView(ok, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		setContentView(layout);
		preview.setBackgroundColor(getColor());
	}

	private SeekBar addBar(LinearLayout layout, int label, int max, int progress) {
		TextView text = new TextView(getContext());
		text.setText(label);
		layout.addView(text);

		SeekBar bar = new SeekBar(getContext());
		bar.setMax(max);
		bar.setProgress(progress);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar seekBar) { }
			public void onStopTrackingTouch(SeekBar seekBar) { }
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				if (seekBar == hueBar)
					hsv[0] = value;
				else if (seekBar == saturationBar)
					hsv[1] = value / 100f;
				else
					hsv[2] = value / 100f;
				preview.setBackgroundColor(getColor());
			}
		});
		layout.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		return bar;
	}
}
