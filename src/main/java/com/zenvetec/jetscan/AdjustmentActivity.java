/*
 * Lets the user change the brightness and contrast of the current page. Each seek bar change
 * redraws the preview from the page's thumbnail. OK applies the same two values to the full page
 * bitmap and saves it. Both paths go through adjust, which works on a copy, so the source bitmaps
 * stay as they were. Each new preview replaces the old one, which is recycled after the swap, and
 * the last preview is recycled in onDestroy.
 */
package com.zenvetec.jetscan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galdatec.ImageSDK.ImageSDK;

/**
 * Brightness and contrast of the current page, shown on a preview. OK writes the page (the old
 * image becomes the undo backup) and finishes with RESULT_OK; up leaves the page as it was.
 */
public class AdjustmentActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

	// The bars run 0..200; 100 is no change.
	SeekBar brightnessBar;
	SeekBar contrastBar;
	ImageView preview;
	Bitmap previewSource;
	Bitmap previewBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Session state must come back before getPage is called below, or a recreated activity
		// would read an empty session.
		AppSession.restoreState(savedInstanceState);

		setContentView(R.layout.cust_activity_adjustment);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		preview = (ImageView) findViewById(R.id.adjust_preview);
		brightnessBar = (SeekBar) findViewById(R.id.brightness);
		contrastBar = (SeekBar) findViewById(R.id.contrast);
		brightnessBar.setOnSeekBarChangeListener(this);
		contrastBar.setOnSeekBarChangeListener(this);

		// The small thumbnail keeps live redraws cheap; if it is null, updatePreview does nothing
		// and the preview stays blank.
		previewSource = AppSession.getInstance().getPage(AppSession.getCurrentPage()).getThumbnail();
		updatePreview();
	}

	int getBrightness() {
		// Maps the bar to a signed offset: progress 150 gives +50, 100 gives 0, 0 gives -100.
		return brightnessBar.getProgress() - 100;
	}

	int getContrast() {
		return contrastBar.getProgress() - 100;
	}

	/**
	 * Applies the bars to a copy of the bitmap.
	 */
	Bitmap adjust(Bitmap src) {
		// A mutable ARGB_8888 copy lets the SDK write pixels in place while src stays unchanged,
		// so previewSource can be reused for every change.
		Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		new ImageSDK(bitmap.getWidth(), bitmap.getHeight())
				.BrightnessContrast(bitmap, getBrightness(), getContrast());
		return bitmap;
	}

	void updatePreview() {
		if (previewSource == null) {
			return;
		}
		Bitmap old = previewBitmap;
		previewBitmap = adjust(previewSource);
		preview.setImageBitmap(previewBitmap);
		// The old bitmap is recycled only after the ImageView holds the new one, so the view never
		// draws a recycled bitmap.
		if (old != null) {
			old.recycle();
		}
	}

	void saveAdjustment() {
		ScanPage page = AppSession.getInstance().getPage(AppSession.getCurrentPage());
		Bitmap src = page.getBitmap(true);
		if (src == null) {
			// With no full bitmap to adjust, the screen closes as cancelled and nothing is
			// written.
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return;
		}

		Bitmap bitmap = adjust(src);
		// The adjusted copy no longer needs the source, so the large bitmap is released before
		// saving.
		src.recycle();

		page.savePage(bitmap, Preferences.getJpegQuality(this), true, true);
		bitmap.recycle();

		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Fires for user drags and programmatic changes alike, so the preview always matches both
		// bars.
		updatePreview();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void prepareMenu(Menu menu) {
	}

	@Override
	public boolean handleMenuItem(int id) {
		switch (id) {
			case R.id.menu_ok:
				saveAdjustment();
				return true;

			case android.R.id.home:
				setResult(RESULT_CANCELED, new Intent());
				finish();
				return true;
		}
		// False lets onOptionsItemSelected fall through to the superclass for other items.
		return false;
	}

	@Override
	public int getMenuResId() {
		return R.menu.adjustment;
	}

	@Override
	public int getActionBarMenuResId() {
		return R.menu.adjustment;
	}

	@Override
	public int getToolbarMenuResId() {
		return 0;
	}

	@Override
	protected Intent createBackIntent() {
		return null;
	}

	@Override
	protected String getHelpPage() {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		setupMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return handleMenuItem(item.getItemId()) || super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AppSession.saveState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (previewBitmap != null) {
			previewBitmap.recycle();
		}
	}
}
