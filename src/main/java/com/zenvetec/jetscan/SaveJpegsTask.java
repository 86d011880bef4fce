/*
 * Copies each session page image into the pages folder as '<safe title> Page <n>.jpg', numbered
 * from 1; for example, the title Receipt gives Receipt Page 3.jpg for the third page. postprocess
 * does nothing, so a failed copy is skipped without a message.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

import java.io.File;

class SaveJpegsTask extends TaskWithProgress {

	final SaveClickListener parent;

	SaveJpegsTask(SaveClickListener parent, Activity activity) {
		super(activity);
		this.parent = parent;
	}

	@Override
	void process() {
		int n = AppSession.getInstance().countPages();
		for (int i = 0; i < n; i++) {
			// Source path
			ScanPage page = AppSession.getInstance().getPage(i);
			String sourcePath = page.getPageImagePath();

			// Destination path
			String destinationPath = DeviceInfo.getPagesDir(parent.fragment.getActivity()) + "/" + AppSession.getInstance().getSafeTitle() + " Page "
					+ Integer.toString(i + 1) + ".jpg";
			boolean result = AppUtils.copyFile(sourcePath, destinationPath);
			// Only successfully copied files are passed to MediaScanner.
			if (result) {
				@SuppressWarnings("unused")
				MediaScanner ms = new MediaScanner(parent.fragment.getActivity(), new File(destinationPath));
			}
		}

	}

	@Override
	void postprocess() {

	}

}
