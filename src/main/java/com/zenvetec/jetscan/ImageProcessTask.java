/*
 * Applies one filter, chosen by menu id, to a page's bitmap and saves it, as a TaskWithProgress
 * that PageFragment.applyFilter creates without keeping. process backs up the page, runs the
 * ImageSDK calls for the id and marks the page grey for grey-output filters. postprocess saves
 * that same bitmap object, since the ImageSDK return values are not used, then refreshes the
 * preview, the menu and, in two-pane mode, the page list.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.graphics.Bitmap;

import com.galdatec.ImageSDK.ImageSDK;

class ImageProcessTask extends TaskWithProgress {
    
    final PageFragment fragment;
	final ScanPage page;
	final Bitmap bitmap;
	final int filterId;

	ImageProcessTask(PageFragment fragment, Activity activity,
					 ScanPage page, Bitmap bitmap, int filterId) {
		super(activity);
        this.fragment = fragment;
		this.page = page;
		this.bitmap = bitmap;
		this.filterId = filterId;
	}

	@Override
	void process() {

		boolean makesGrey = false;

		// The backup is taken before any filter runs, so undo can bring back the unfiltered page;
		// PageFragment shows the undo item when hasBackup is true.
		page.saveBackup();

		int imgWidth = bitmap.getWidth();
		int imgHeight = bitmap.getHeight();

		int threshold = 10;

		ImageSDK matrix = new ImageSDK(imgWidth, imgHeight);

		// apply processing
		switch (filterId) {
			// An id without a case leaves the bitmap as it was, yet postprocess still saves it.
			case R.id.clear:
				matrix.CleanBackground(bitmap, 125);
				break;
			case R.id.white:
				matrix.Whitepaper(bitmap, 50, 25, 0);
				break;
			case R.id.b_cont:
				matrix.BrightnessContrast(bitmap, 5, 30);
				break;
			case R.id.autoenhance:
				matrix.AutoEnhance(bitmap, 20, 30, 0);
				break;
			case R.id.denoise:
				matrix.Denoise(bitmap, 20, 0);
				break;
			case R.id.grayscale:
				matrix.ToGreyscale(bitmap, 0);
				makesGrey = true;
				break;
			case R.id.threshold: {
				// call
				matrix.ApplyThreshold(bitmap, threshold, 0, 1);

				makesGrey = true;
				break;
			}
			case R.id.bwdoc: {
				// call
				matrix.BlackWhiteDocument(bitmap);
				makesGrey = true;
				break;
			}
			// Combined presets run their steps in order on the same bitmap, each starting from the
			// previous step's output.
			case R.id.bwdoc_sw: {
				matrix.BlackWhiteDocument(bitmap);
				matrix.CleanBackground(bitmap, 125);
				makesGrey = true;
				break;
			}
			case R.id.mag_page: {
				// call
				matrix.Denoise(bitmap, 20, 0);
				matrix.BrightnessContrast(bitmap, 5, 50);
				break;
			}
			case R.id.white_board_col: {
				// call
				matrix.BrightnessContrast(bitmap, 5, 50);
				matrix.AutoEnhanceColor(bitmap, 20, 50, 0);
				matrix.CleanBackground(bitmap, 200);
				break;
			}
			case R.id.black_board_bl: {
				// call
				matrix.LightTextsOnBlackBoard(bitmap);
				makesGrey = true;
				break;
			}
			case R.id.id: {
				// call
				matrix.BrightnessContrast(bitmap, 10, 5);
				matrix.CleanBackground(bitmap, 125);
				break;
			}
			case R.id.buscard: {
				// call
				matrix.BrightnessContrast(bitmap, 10, 100);
				makesGrey = true;
				break;
			}
			case R.id.receipt: {
				// call
				matrix.Receipt(bitmap);
				makesGrey = true;
				break;
			}
			case R.id.spyshot: {
				// call
				matrix.SpyShot(bitmap);
				break;
			}
			case R.id.street: {
				// call
				matrix.BrightnessContrast(bitmap, 10, 30);
				break;
			}
			case R.id.invert: {
				// call
				matrix.Invert(bitmap);
				break;
			}
			case R.id.flatten: {
				// call
				matrix.BrightnessEqualization(bitmap, 0);
				break;
			}

		}

		// set image preview as gray if it is not

		if ((makesGrey == true) && (page.isGrey() == false)) {
			// This task only ever sets the flag, so a colour filter on a grey page leaves it grey.
			page.setGrey(true);
		}
	}

	@Override
	void postprocess() {

		// save picture
		page.savePage(bitmap, 90, true, false);

		fragment.refreshCurrentPage();
		fragment.refreshView();

		// update page list in two-pane mode
		if (fragment.twoPane) {
			// The cast holds because twoPane is set only when the host is a PagesListActivity.
			PagesListActivity mainActivity = (PagesListActivity) fragment.getActivity();
			mainActivity.reloadPages();
		}

	}
}
