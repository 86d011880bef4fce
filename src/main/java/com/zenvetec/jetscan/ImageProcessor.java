/*
 * Runs ImageSDK filters over scanned pages. It works either once on the current page through a
 * ProcessThread, or in batch through several ProcessWorker threads that drain the selected pages
 * of the AppSession. Callers first call startProcessing or startBatchProcessing, which set
 * batchMode and start the threads, and then attachActivity. attachActivity opens a progress dialog
 * and schedules a Timer task every 100 ms, which posts to a Handler that updates or dismisses the
 * dialog and forwards the state to a ProcessStateListener. state, processedCount and lastProgress
 * are shared between worker, timer and handler threads.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;

import com.galdatec.ImageSDK.ImageSDK;

import java.util.Timer;

public class ImageProcessor {
	private ProcessStateListener listener = null;
	ProgressDialog progressDialog = null;
	Handler handler = null;
	/**
	 * Written by processing threads through setState and read by the watcher and the handler;
	 * lastState holds the value the watcher last reported.
	 */
	ProcessState state = ProcessState.STATE_NO;
	ProcessState lastState = ProcessState.STATE_NO;
	Object stateLock = new Object();
	Object imgProcLock = new Object();
	Timer timer = null;
	/**
	 * A value of -1 means the batch total is the session's page count.
	 */
	private int overrideTotal = -1;
	/**
	 * Pages finished in the current batch, counted by workers under stateLock; lastProgress is the
	 * value last pushed to the progress bar.
	 */
	int processedCount;
	int lastProgress;
	boolean cancelled;
	private boolean batchMode;
	/**
	 * When true, workers exit once no selected page remains; otherwise they poll every 500 ms.
	 */
	boolean finishWhenEmpty;

	private void computeBounds(ImageSDK sdk, Bitmap image, Point[] corners) {
		int w = image.getWidth();
		int h = image.getHeight();
		// Scales so the longer side is at most 640 pixels: a 3264 by 2448 shot becomes about 640
		// by 480, while smaller images are used as they are.
		float scale = 640.f / Math.max(w, h);
		Bitmap smallImage = image;
		if (scale < 1) {
			smallImage = Bitmap.createScaledBitmap(image, (int) (w * scale),
					(int) (h * scale), false);
			// If scaling fails, the full image is used and w, h keep the full size, so the later
			// division matches the analysed image.
			if (smallImage == null) {
				smallImage = image;
			} else {
				w = smallImage.getWidth();
				h = smallImage.getHeight();
			}
		}

		int BA[] = new int[8];
		// BA receives four x, y pairs in the pixels of the analysed image.
		sdk.DocumentSelection(smallImage, BA, 0);

		// Only the scaled copy is recycled; the caller still owns image.
		if(smallImage != image) {
			smallImage.recycle();
		}

		// corners are stored in units of 1/10000 of the image size
		corners[0] = new Point((w / 2 + 10000 * BA[0]) / w,
				(h / 2 + 10000 * BA[1]) / h);
		// Adding half the size before integer division rounds to the nearest unit, e.g. w 640 and
		// x 320 gives 3200320 / 640 = 5000; the points that subtract half the size round the other
		// way on that axis.
		corners[1] = new Point((-w / 2 + 10000 * BA[2]) / w,
				(h / 2 + 10000 * BA[3]) / h);
		// The SDK's third pair goes to corners[3] and its fourth pair to corners[2].
		corners[3] = new Point((-w / 2 + 10000 * BA[4]) / w,
				(-h / 2 + 10000 * BA[5]) / h);
		corners[2] = new Point((w / 2 + 10000 * BA[6]) / w,
				(-h / 2 + 10000 * BA[7]) / h);
	}

	final void processPage(ScanPage page, int maxSize, int quality,
			ProcessType ptype, boolean withCrop, boolean withCalcBounds) {
		try {
			Bitmap bitmap = page.getShotBitmap(false);
			// Grey is cleared up front and set again only when a filtered page is saved.
			page.setGrey(false);

			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			ImageSDK sdk = new ImageSDK(w, h);

			// withCalcBounds forces a fresh corner detection whatever the preset is.
			if (ptype == ProcessType.PROCESS_CALCBOUNDS
					|| withCalcBounds) {
				Point[] corners = new Point[4];
				ImageProcessor.this.computeBounds(sdk, bitmap, corners);

				page.setCorners(corners);

				// Each completed stage is published through setState, so in single mode the
				// watcher may report CALCBOUNDS and CROP before PROCESSED.
				setState(ProcessState.STATE_CALCBOUNDS);
			}

			// withCrop forces a perspective crop to the stored corners whatever the preset is.
			if (ptype == ProcessType.PROCESS_CROP || withCrop) {
				PerspectiveCorrector pc = new PerspectiveCorrector(maxSize,
						bitmap, page.getCorners());

				Bitmap cropped = pc.getBitmap();

				// The corrector may return the same bitmap, so the input is recycled only when a
				// new bitmap was made.
				if (cropped != bitmap) {
					bitmap.recycle();
				}
				bitmap = null;

				if (cropped.isRecycled()) {
				}

				// The last two flags are true only for the pure crop preset; other presets save
				// this cropped image here and again after filtering.
				page.savePage(cropped, quality, ptype == ProcessType.PROCESS_CROP, ptype == ProcessType.PROCESS_CROP);

				if (cropped.isRecycled()) {
				}
				bitmap = cropped;
				cropped = null;

				if (ptype == ProcessType.PROCESS_CROP) {
					page.save();
				}

				setState(ProcessState.STATE_CROP);
			}

			// ----------------------//
			// PROCESS //
			// ----------------------//

			if (bitmap.isRecycled()) {
			}

			w = bitmap.getWidth();
			h = bitmap.getHeight();

			// The filters work in place on bitmap, which is the cropped image when a crop ran;
			// CROP and CALCBOUNDS apply no filter.
			switch (ptype) {
			case PROCESS_MAG_PAGE:
				sdk.Denoise(bitmap, 20, 0);
				sdk.BrightnessContrast(bitmap, 5, 50);
				break;
			case PROCESS_WHITE_BOARD_COL:
					sdk.BrightnessContrast(bitmap, 5, 50);
					sdk.AutoEnhanceColor(bitmap, 20, 50, 0);
					sdk.CleanBackground(bitmap, 200);
				break;
			case PROCESS_WHITE_BOARD_BLACK:
				sdk.LightTextsOnBlackBoard(bitmap);
				break;
			case PROCESS_SPY:
				sdk.SpyShot(bitmap);
				break;
			case PROCESS_BUSINES_CARD:
				sdk.BrightnessContrast(bitmap, 10, 100);
				break;
			case PROCESS_RECEIPT:
				sdk.Receipt(bitmap);
				break;
			case PROCESS_ID:
				sdk.BrightnessContrast(bitmap, 10, 5);
				sdk.CleanBackground(bitmap, 125);
				break;
			case PROCESS_BW:
				sdk.BlackWhiteDocument(bitmap);
				break;
			case PROCESS_STREET_SHOT:
				sdk.BrightnessContrast(bitmap, 10, 30);
				break;
			case PROCESS_BW_SW:
				sdk.BlackWhiteDocument(bitmap);
				sdk.CleanBackground(bitmap, 125);
				break;
			case PROCESS_CROP:
			case PROCESS_CALCBOUNDS:
			default:
				break;
			}

			// Crop-only runs were saved above and bounds-only runs only set corners, so only
			// filter presets are saved here.
			if (ptype != ProcessType.PROCESS_CROP
					&& ptype != ProcessType.PROCESS_CALCBOUNDS) {

				if (isBinaryType(ptype)) {
					page.setGrey(true);
				} else {
					page.setGrey(false);
				}

				page.savePage(bitmap, quality, true, true);
				page.save();
			}

			bitmap.recycle();
			bitmap = null;

			System.gc();
			System.runFinalization();
			System.gc();
			// PROCESSED is also set for CALCBOUNDS and CROP runs once every step succeeds.
			setState(ProcessState.STATE_PROCESSED);
		} catch (Throwable e) {
			// Any failure, including out of memory, ends as STATE_ERROR; in batch mode the worker
			// still counts the page.
			setState(ProcessState.STATE_ERROR);
		}
	}

	/**
	 * Presets whose output is marked grey on the page; this list must match the filters in
	 * processPage.
	 */
	static boolean isBinaryType(ProcessType ptype) {
		// Returns true for five presets; processPage does not consult this for CALCBOUNDS or CROP.
		boolean isBinary = false;
		switch (ptype) {
		case PROCESS_BW:
		case PROCESS_BW_SW:
		case PROCESS_WHITE_BOARD_BLACK:
		case PROCESS_RECEIPT:
		case PROCESS_BUSINES_CARD:
			isBinary = true;
			break;
		case PROCESS_CALCBOUNDS:
		case PROCESS_CROP:
		case PROCESS_MAG_PAGE:
		case PROCESS_WHITE_BOARD_COL:
		case PROCESS_SPY:
		case PROCESS_ID:
		case PROCESS_STREET_SHOT:
		default:
			break;
		}
		return isBinary;
	}

	/**
	 * The listener hears single-mode states only; batch mode goes through notifyBatchState.
	 */
	final void notifySingleState() {
		if (listener != null && !batchMode) {
			listener.onSingleStateChanged(state);
		}
	}

	private void startSingle(Activity mainActivity) {
		// If the thread finished before the activity attached, the listener is told at once and no
		// dialog opens.
		ProcessState currentState = getState();
		if (currentState == ProcessState.STATE_PROCESSED
				|| currentState == ProcessState.STATE_ERROR) {
			notifySingleState();
			return;
		}

		progressDialog = ProgressDialog.show(mainActivity, "",
				mainActivity.getString(R.string.processing), true);

		// The handler binds to the looper of the thread calling attachActivity; once the state is
		// final, ProcessHandler clears it and the dialog and cancels the timer.
		handler = new ProcessHandler(this);
		// Any previous timer is cancelled, so only one watcher polls at a time.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		StateWatcherTask timerTask = new StateWatcherTask(this);
		timer.schedule(timerTask, 0, 100);
	}

	final void notifyBatchState() {
		if (listener != null && batchMode) {
			listener.onBatchStateChanged(state);
		}

	}

	private void startBatch(Activity mainActivity) {
		ProgressDialog prDialog;
		// Attaching makes workers exit when the queue empties, overriding the value passed to
		// startBatchProcessing.
		finishWhenEmpty = true;
		int totalPages = overrideTotal == -1 ? AppSession.getInstance().countPages()
				: overrideTotal;
		// A batch that is already done when the activity attaches only notifies; orientation is
		// not locked on this path.
		if (processedCount >= totalPages) {
			notifyBatchState();
			return;
		}

		AppUtils.lockOrientation(mainActivity);
		prDialog = new ProcessProgressDialog(this, mainActivity);
		progressDialog = prDialog;

		prDialog.setMax(totalPages);
		prDialog.setMessage(mainActivity.getString(R.string.processing));
		prDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		prDialog.setProgress(0);
		prDialog.setCancelable(false);

		String cancel = mainActivity.getString(android.R.string.cancel);
		prDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel,
				new CancelClickListener4(this));
		prDialog.show();
		// Seeding lastProgress means the timer posts only after another page is counted or the
		// selection is empty.
		synchronized (stateLock) {
			lastProgress = processedCount;
		}

		// When the count reaches totalPages, BatchProgressHandler unlocks orientation, cancels
		// this timer and clears the handler and the dialog.
		handler = new BatchProgressHandler(this, totalPages, mainActivity);

		if (timer != null)
			timer.cancel();
		timer = new Timer();
		BatchProgressTask timerTask = new BatchProgressTask(this);
		timer.schedule(timerTask, 0, 100);
	}

	final ScanPage takeNextPage() {
		// The lookup and the clearing of the page's flag run under one lock, so concurrent workers
		// see them as a single step; returns null when no page is selected.
		synchronized (stateLock) {
			ScanPage page = AppSession.getInstance().getFirstSelected();
			if (page != null) {
				page.setFlagged(false);
			}
			return page;
		}
	}

	final int remainingPages() {
		synchronized (stateLock) {
			return AppSession.getInstance().countSelected();
		}
	}

	/**
	 * Maps a preset index to a filter type: 0 is crop only, 1 is BW, up to 10 for street shot. Any
	 * other value, such as -1 or 11, falls back to PROCESS_MAG_PAGE, and CALCBOUNDS has no index.
	 */
	static ProcessType typeFromIndex(int processAs) {
		ProcessType ptype;
		switch (processAs) {
		case 0:
			ptype = ProcessType.PROCESS_CROP;
			break;
		case 1:
			ptype = ProcessType.PROCESS_BW;
			break;
		case 2:
			ptype = ProcessType.PROCESS_BW_SW;
			break;
		case 3:
			ptype = ProcessType.PROCESS_MAG_PAGE;
			break;
		case 4:
			ptype = ProcessType.PROCESS_WHITE_BOARD_COL;
			break;
		case 5:
			ptype = ProcessType.PROCESS_WHITE_BOARD_BLACK;
			break;
		case 6:
			ptype = ProcessType.PROCESS_SPY;
			break;
		case 7:
			ptype = ProcessType.PROCESS_BUSINES_CARD;
			break;
		case 8:
			ptype = ProcessType.PROCESS_RECEIPT;
			break;
		case 9:
			ptype = ProcessType.PROCESS_ID;
			break;
		case 10:
			ptype = ProcessType.PROCESS_STREET_SHOT;
			break;
		default:
			ptype = ProcessType.PROCESS_MAG_PAGE;
			break;
		}
		return ptype;
	}

	// ----------------------//
	// PUBLIC //
	// ----------------------//

	public ProcessState getState() {
		synchronized (stateLock) {
			return state;
		}
	}

	public void attachActivity(Activity mainActivity) {
		// Only activities implementing ProcessStateListener get callbacks; any other activity
		// clears the listener.
		if (mainActivity instanceof ProcessStateListener) {
			listener = (ProcessStateListener) mainActivity; 
		} else {
			listener = null;
		}

		// batchMode comes from the last start call, so a start method must run before this one.
		if (batchMode) {
			startBatch(mainActivity);
		} else {
			startSingle(mainActivity);
		}
	}

	/**
	 * Resets both states so the watcher and startSingle do not see a result from an earlier run,
	 * then processes the current page on one ProcessThread.
	 */
	public void startProcessing(Context context, ProcessType ptype,
			boolean withCrop, boolean withCalcBounds) {
		batchMode = false;
		state = ProcessState.STATE_NO;
		lastState = ProcessState.STATE_NO;

		int maxSize = Preferences.getImageSize(context);
		int quality = Preferences.getJpegQuality(context);

		ProcessThread processTh = new ProcessThread(this, maxSize, quality,
				ptype, withCrop, withCalcBounds);

		processTh.start();
	}

	public void startBatchProcessing(final Context context,
			final boolean finishWhenEmpty, final int overrideTotal) {
		int count = 1;

		// create process threads
		batchMode = true;
		this.overrideTotal = overrideTotal;
		this.finishWhenEmpty = finishWhenEmpty;
		count = DeviceInfo.getCpuCount();
		// Uses one thread fewer than the CPU count, kept between 1 and 4: 1 or 2 CPUs give 1, 4
		// give 3, 8 give 4.
		count = Math.min(4, Math.max(1, count - 1));
		state = ProcessState.STATE_NO;
		lastState = ProcessState.STATE_NO;
		synchronized (stateLock) {
			processedCount = 0;
		}

		int maxSize = Preferences.getImageSize(context);
		int quality = Preferences.getJpegQuality(context);

		// Cleared before the workers start, since each worker exits at once while it is set.
		cancelled = false;
		for (int i = 0; i < count; ++i) {
			ProcessWorker pth = new ProcessWorker(this,
					maxSize, quality);
			pth.start();
		}
	}

	public void setState(ProcessState mstate) {
		synchronized (stateLock) {
			state = mstate;
		}
	}
}
