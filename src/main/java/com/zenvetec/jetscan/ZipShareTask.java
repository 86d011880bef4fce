/*
 * Copies every page image into the external cache as "Page N.jpg", numbered from 1. It zips those
 * copies into a cache file named after the sanitized title, then offers the zip in a share dialog.
 * process fills zipPath, and postprocess reads it.
 */
package com.zenvetec.jetscan;

import android.app.Activity;

import java.io.File;

class ZipShareTask extends TaskWithProgress
{
	final AppSession document;
	final Activity activity;

	private String zipPath;

	ZipShareTask(AppSession document, Activity activity, Activity exportingActivity)
	{
		super(activity);
		this.document = document;
		this.activity = exportingActivity;
	}

	@Override
	void process()
	{
		File tempDir = activity.getExternalCacheDir();
		// paths has one slot per page, in page order, and Compress receives them as given.
		String[] paths = new String[document.pages.size()];
		
		for (int i = 0, size = document.pages.size(); i < size; i++)
		{
			ScanPage page = (ScanPage) document.pages.get(i); 

			// A three-page document gives "Page 1.jpg" to "Page 3.jpg", overwriting earlier copies
			// with the same names.
			String jpgPathDestination = tempDir.getPath() + "/Page " + Integer.toString(i+1) + ".jpg";
			String originalLocation = page.getPageImagePath();
			AppUtils.copyFile(originalLocation, jpgPathDestination);
			
			paths[i] = jpgPathDestination;
		}
		
		zipPath = AppUtils.getZipCachePath(activity, AppUtils.sanitizeFileName(document.title));

		Compress ze = new Compress(paths, zipPath);
		ze.zip(activity);
	}

	@Override
	void postprocess()
	{
		// Runs after process and sends the zip built there.
		new ShareDialog(zipPath, "application/zip", activity, activity.getString(R.string.sendzip), document.title);
	}
}
