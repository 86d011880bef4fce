/*
 * Shows a batch-options dialog for importing several picked images at once, preloaded with the
 * last saved auto-crop and preset choices. Screen orientation stays locked until the dialog's
 * onStop unlocks it. Pressing start saves the choices and loads every Uri in order through
 * ImageFileUtils.loadUri. It can mark each newly appended page for processing, and it notifies the
 * callbacks at the end.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The Class MultipleLoadDlg.
 */
@SuppressLint("NewApi")
public class MultipleLoadDlg {

	/**
	 * Instantiates a new multiple load dlg.
	 *
	 * @param activity the activity
	 * @param callbacks the callbacks
	 * @param uris the uris
	 * @param newDoc the new doc
	 * @param folder the folder
	 */
	public MultipleLoadDlg(final Activity activity, final ImageFileUtils.Callbacks callbacks, final ArrayList<Parcelable> uris, final boolean newDoc, final String folder) {

		Utils.lockScreenOrientation(activity);

		boolean batchAutoCrop = Prefs.getMultipleLoadAutoCrop(activity);
		int batchProcessAs = Prefs.getMultipleLoadPreset(activity);

		final Dialog dialog = new Dialog(activity) {
			@Override
			public void onStop() {
				Utils.unLockScreenOrientation(activity);
				super.onStop();
			}
		};

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.batchoptions);

		dialog.findViewById(R.id.batchdelay).setVisibility(View.GONE);
		final Spinner spinner = (Spinner) dialog.findViewById(R.id.processas_spinner);
		final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.autocrop);
		checkBox.setChecked(batchAutoCrop);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, R.array.presets, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(batchProcessAs);

		final TextView note = (TextView) dialog.findViewById(R.id.batchnote_text);
		// The slow-processing note appears only for a preset above position 0 on a device
		// reporting fewer than two processors; otherwise the note is hidden.
		if ((batchProcessAs > 0) && (Globals.numProcessors() < 2)) {
			note.setText(R.string.slow_note);
		} else {
			note.setVisibility(View.GONE);
		}

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				// On a device with two or more processors the note stays hidden. Picking position
				// 0 here swaps the text back but leaves the view visible.
				if (Globals.numProcessors() < 2) {
					if (position > 0) {
						note.setText(R.string.slow_note);
						note.setVisibility(View.VISIBLE);
					} else {
						note.setText(R.string.batchnote_text);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		Button start = (Button) dialog.findViewById(R.id.batch_start);
		start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new TaskWithProgress(activity) {

					@Override
					void process() {
						boolean batchAutoCrop = checkBox.isChecked();
						Prefs.setMultipleLoadAutoCrop(activity, batchAutoCrop);
						// The preset is stored as its index in R.array.presets, the same index
						// that is later passed to needProcessing.
						int batchProcessAs = spinner.getSelectedItemPosition();
						Prefs.setMultipleLoadPreset(activity, batchProcessAs);
						dialog.dismiss();

						boolean needprocess = (batchAutoCrop || (batchProcessAs > 0));

						int n = uris.size();
						int nn = 0;
						for (int i = 0; i < n; i++) {
							// Each entry must be a Uri or null; any other Parcelable makes this
							// cast throw.
							Uri uri = (Uri) uris.get(i);

							// Only the first loaded image starts a new document
							boolean z = false;
							// nn counts only non-null entries. With newDoc true and uris [null, a,
							// b], a opens the new document and b is added to it.
							if (newDoc == true && nn == 0)
								z = true;

							if (uri != null) {
								ImageFileUtils.loadUri(uri, activity, z, folder);
								nn++;

								if (needprocess) {
									// The page just loaded is taken to be the last page of the
									// current document, so the flags go on that page and it is
									// saved at once.
									Document doc = Document.getDoc();

									int numPages = doc.numPages();
									if (numPages > 0) {
										Page p = doc.getPage(numPages - 1);
										p.needProcessing(batchProcessAs, batchAutoCrop);
										p.save();
									}
								}

							}
						}

					}

					@Override
					void postprocess() {
						// A null callbacks value just skips the notification.
						if (callbacks != null)
							callbacks.onMultiplePicturesTaken();
					}

				};

			}
		});

		dialog.show();

	}
}
