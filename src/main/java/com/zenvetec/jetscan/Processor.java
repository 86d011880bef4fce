/*
 * Runs scan image processing for one page or a batch of pages on background threads and reports
 * progress to an activity. startProcess or startBatchProcess starts the work, and setActivity
 * attaches the UI, choosing single or batch mode from the onBatch flag set by the last start call.
 * Workers store their progress in curState and numPagesProcessed under syncObject. A 100 ms Timer
 * compares these with prevState or curNumPagesProcessed and posts to a Handler, which updates the
 * progress dialog and calls the Callback. processPage does the per-page pipeline: corner
 * detection, perspective crop, the preset filter, then saving.
 */
package com.zenvetec.jetscan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.galdatec.ImageSDK.ImageSDK;

import java.util.Timer;
import java.util.TimerTask;

public class Processor {
	
	
	
	public static enum PROCESS {
		PROCESS_CALCBOUNDS,
		PROCESS_CROP,
		PROCESS_BW,
		PROCESS_BW_SW,
		PROCESS_MAG_PAGE,
		PROCESS_WHITE_BOARD_COL,
		PROCESS_WHITE_BOARD_BLACK,
		PROCESS_SPY,
		PROCESS_BUSINES_CARD,
		PROCESS_RECEIPT,
		PROCESS_ID,
		PROCESS_STREET_SHOT
	}
	
	/**
	 * Five presets count as greyscale: BW, BW_SW, WHITE_BOARD_BLACK, BUSINES_CARD and RECEIPT. Any
	 * other value, CROP and CALCBOUNDS included, falls through the switch and returns false.
	 */
	static boolean isGrey(PROCESS process) {
		boolean grey = false;
		
		switch(process) {
		case PROCESS_BW:
		case PROCESS_BW_SW:
		case PROCESS_WHITE_BOARD_BLACK:
		case PROCESS_BUSINES_CARD:
		case PROCESS_RECEIPT:
			grey = true;
			break;
		}
		
		return grey;		
	}
	
	/**
	 * Maps a stored preset index in the range 0..10 to its PROCESS value. Any other index, such as
	 * -1 or 11, gives PROCESS_MAG_PAGE, and PROCESS_CALCBOUNDS is never returned.
	 */
	static PROCESS presetIndexToProcess(int s) {
		PROCESS process;
		switch(s) {
		case 0: //crop only
			process = PROCESS.PROCESS_CROP;
			break;
		case 1:
			process = PROCESS.PROCESS_BW;
			break;
		case 2:
			process = PROCESS.PROCESS_BW_SW;
			break;
		case 3:
			process = PROCESS.PROCESS_MAG_PAGE;
			break;
		case 4:
			process = PROCESS.PROCESS_WHITE_BOARD_COL;
			break;
		case 5:
			process = PROCESS.PROCESS_WHITE_BOARD_BLACK;
			break;
		case 6:
			process = PROCESS.PROCESS_SPY;
			break;
		case 7:
			process = PROCESS.PROCESS_BUSINES_CARD;
			break;
		case 8:
			process = PROCESS.PROCESS_RECEIPT;
			break;
		case 9:
			process = PROCESS.PROCESS_ID;
			break;
		case 10:
			process = PROCESS.PROCESS_STREET_SHOT;
			break;
		default:
			process = PROCESS.PROCESS_MAG_PAGE;
			break;
		}
		
		return process;
	}
	
	public static enum STATE 
	{
		STATE_NO,
		STATE_CALCBOUNDS,
		STATE_CROP,
		STATE_IMGPROC,
		STATE_PROCESSED,
		STATE_ERROR
	}

	public interface Callback {
		void onStateChanged(STATE state);
		void onStateChangedBatch(STATE state);
	}
	
	private boolean onBatch;
	
	private Callback mCallback = null;
	
	private ProgressDialog progress = null;
	private Handler handler = null;
	
	
	
	/**
	 * Guarded by syncObject through getState and setState, and compared with prevState by the
	 * single-mode timer to spot changes.
	 */
	private STATE curState = STATE.STATE_NO;
	private STATE prevState = STATE.STATE_NO;

	/**
	 * syncObject guards curState, the page counters and the Document lookups that claim pages.
	 */
	private Object 	syncObject = new Object();
	private Object	waitObject = new Object();
	
	
	public STATE getState() {
        synchronized(syncObject) {
        	return curState;
        }
	}
	
	public void setState(STATE state) {
        synchronized(syncObject) {
        	curState = state;
        }
	}

    /**
     * Each of these two notifiers fires only in its own mode, so a single-page activity never gets
     * batch events and a batch activity gets no single-page events.
     */
    private void callBack() {
    	if (mCallback != null)
    		if (!onBatch)
    			mCallback.onStateChanged(curState);
    }
    
    private void callBackBatch() {
    	if (mCallback != null)
    		if (onBatch)
    			mCallback.onStateChangedBatch(curState);
    }
    
	/**
	 * The activity gets notifications only if it implements Callback. Otherwise mCallback is
	 * cleared, but the progress UI is still shown.
	 */
	public void setActivity(Activity activity)
	{
    	if (activity instanceof Callback)
    		mCallback = (Callback)activity;
    	else
    		mCallback = null;
    	
    	if (onBatch)
    		setBatchActivity(activity);
    	else
    		setSingleActivity(activity);
	}

	/**
	 * If processing has already ended, the result is reported at once with no dialog. Otherwise an
	 * indeterminate dialog is shown. The Handler is bound to the looper of the calling thread, so
	 * its callbacks run there.
	 */
	private void setSingleActivity(final Activity activity)
	{
    	STATE s = getState();
    	if ((s == Processor.STATE.STATE_PROCESSED) ||
    		(s == Processor.STATE.STATE_ERROR))
    	{
    		callBack();
    		return;
    	}
    	
	    final Activity activityLocal = activity;
	    progress = ProgressDialog.show(activityLocal, "", activityLocal.getString(R.string.processing), true);
	    handler = new Handler() {
	    	public void handleMessage(Message msg) {
	    		// On a terminal state the dialog, handler and timer are torn down, and callBack
	    		// still reports that final state.
	    		if ((getState() == Processor.STATE.STATE_PROCESSED) ||
	    			(getState() == Processor.STATE.STATE_ERROR))
	    		{
	    			try {
	    				progress.dismiss();
	    			} catch (Throwable e) {
	    				//you never know
	    			}
	    			progress = null;
	    			handler = null;
	    			timer.cancel();
	    		}
	    		callBack();
	    	}
	    };

	    
	    // Any earlier poller is cancelled so that only one timer drives the handler.
	    if (timer != null)
	    	timer.cancel();
	    timer = new Timer();

        TimerTask tt = new TimerTask() {
            public void run() {
            	// The timer thread sends a message only when the state has changed since the last
            	// tick, so each distinct state is reported about once within 100 ms.
            	if (prevState != getState()) {
            		handler.sendEmptyMessage(0);
            		prevState = curState;
            	}
            }
        };
	    timer.schedule(tt , 0, 100);
	}
    
    /**
     * Finds the document corners on a copy scaled so that its longer side is at most 640 px, for
     * example 1280x960 becomes 640x480. If scaling returns null, the full bitmap is used, and w
     * and h then stay at full size, so the units below still match.
     */
    private void DocumentSelection(ImageSDK PS, Bitmap bm, Point []corners) {
    	int w = bm.getWidth();
    	int h = bm.getHeight();
 
    	float scale = 640.0f / (float)Math.max(w, h);
    	
    	Bitmap bmIn;
    	
    	if (scale >= 1.0f) {
    		bmIn = bm;
    	} else {
    		bmIn = Bitmap.createScaledBitmap(bm, (int)(w*scale), (int)(h*scale), false);
    		if (bmIn == null) {
    			bmIn = bm;
    		} else {
	        	w = bmIn.getWidth();
	        	h = bmIn.getHeight();
    		}
    	}
    	
        
        // Fills corn with four x,y pairs in the pixel space of bmIn.
        int []corn = new int[8];
        PS.DocumentSelection(bmIn, corn, 0);
        if (bmIn != bm) // release resized bitmap
        	bmIn.recycle();
        
        // corners are stored in 1/10000 units of the image size
        corners[0] = new Point((corn[0]*10000 + (w/2))/w, (corn[1]*10000 + (h/2))/h);
        corners[1] = new Point((corn[2]*10000 - (w/2))/w, (corn[3]*10000 + (h/2))/h);
        corners[3] = new Point((corn[4]*10000 - (w/2))/w, (corn[5]*10000 - (h/2))/h);
        corners[2] = new Point((corn[6]*10000 + (w/2))/w, (corn[7]*10000 - (h/2))/h);

    }
    
    /**
     * Every Throwable becomes STATE_ERROR, so callers only ever see PROCESSED or ERROR as the
     * final state. CALCBOUNDS alone stores only the corners, CROP stops after the cropped save,
     * and the other presets filter the bitmap in place and then save it as the page image.
     */
    private void processPage(Page page, int maxSize, int quality, PROCESS process, boolean withCrop, boolean withCalcBounds)
    {
        try{
            Bitmap bmIn = page.getShotBitmap(false);
            // Grey is reset first, and only the final preset save below sets it again.
            page.setGrey(false);
            int w = bmIn.getWidth();
            int h = bmIn.getHeight();
        	ImageSDK PS = new ImageSDK(w, h);

                    
            if ((process == PROCESS.PROCESS_CALCBOUNDS) || (withCalcBounds)) {
	            Point []corners = new Point[4];
	            DocumentSelection(PS, bmIn, corners);
	            page.setCorners(corners);
	            
	            setState(STATE.STATE_CALCBOUNDS);
            }
            
        	if ((process == PROCESS.PROCESS_CROP) || (withCrop)) {
        		// The crop uses the corners just detected when withCalcBounds is set, and the
        		// page's stored corners otherwise.
        		PerspectiveCorrector croper = new PerspectiveCorrector(maxSize, bmIn, page.getCorners());
	            Bitmap bmCrop = croper.getBitmap();
	            
	            // The source is recycled only when the corrector returned a different bitmap, so
	            // the bitmap that is kept is never recycled.
	            if (bmCrop != bmIn){
	            	bmIn.recycle();
	            }
	            
	            bmIn = bmCrop;
	            if (bmIn.isRecycled()) {
	            	w = w;
	            }
	            
	            
	            page.savePageBitmap(bmIn, quality, process == PROCESS.PROCESS_CROP, process == PROCESS.PROCESS_CROP);
	            if (bmIn.isRecycled()) {
	            	w = w;
	            }
	            
	            if (process == PROCESS.PROCESS_CROP)
	            	page.save();
	            
	            setState(STATE.STATE_CROP);
	        }
        	
        	// image procesissing 
            if (bmIn.isRecycled()) {
            	w = w;
            }
            
            // The size is re-read because cropping may have changed it.
            w = bmIn.getWidth();
            h = bmIn.getHeight();
        	
            // CROP and CALCBOUNDS have no case here and leave the bitmap unchanged.
            switch(process)
            {
            case PROCESS_BW:
                PS.BlackWhiteDocument(bmIn);
                break;
            case PROCESS_BW_SW:
                PS.BlackWhiteDocument(bmIn);
                PS.CleanBackground(bmIn, 125);
                break;
            case PROCESS_MAG_PAGE:
                PS.Denoise(bmIn, 20, 0);
                PS.BrightnessContrast(bmIn, 5, 50);
            	break;
            case PROCESS_WHITE_BOARD_COL:
                PS.BrightnessContrast(bmIn, 5, 50);
                PS.AutoEnhanceColor(bmIn, 20, 50, 0);
                PS.CleanBackground(bmIn, 200);
                break;
            case PROCESS_WHITE_BOARD_BLACK:
                PS.LightTextsOnBlackBoard(bmIn);
                break;
            case PROCESS_SPY:
                PS.SpyShot(bmIn);
                break;
            case PROCESS_BUSINES_CARD:
                PS.BrightnessContrast(bmIn, 10, 100);
                break;
            case PROCESS_RECEIPT:
                PS.Receipt(bmIn);
                break;
            case PROCESS_ID:
                PS.BrightnessContrast(bmIn, 10, 5);
                PS.CleanBackground(bmIn, 125);
                break;
            case PROCESS_STREET_SHOT:
                PS.BrightnessContrast(bmIn, 10, 30);
                break;
            }

            
            // A saved crop-only result is not saved a second time here.
            if ((process != PROCESS.PROCESS_CROP) && (process != PROCESS.PROCESS_CALCBOUNDS)) {
	            if (Processor.isGrey(process))
	            	page.setGrey(true);
	            else
	            	page.setGrey(false);
	            page.savePageBitmap(bmIn, quality, true, true);

	            page.save();
			}
 
            bmIn.recycle();                    
            
            System.gc();
            System.runFinalization();
            System.gc();
            
        	setState(STATE.STATE_PROCESSED);   	
            
        } catch(Throwable ex){
        	setState(STATE.STATE_ERROR);
        }        	
    }

	/**
	 * Processes the current page of the document on one new thread. Preferences are read here, on
	 * the caller's thread, because the worker has no Context.
	 */
	public void startProcess(Context context, final PROCESS process, final boolean withCrop, final boolean withCalcBounds) {
    	onBatch = false;
    	
    	curState = STATE.STATE_NO;
    	prevState = STATE.STATE_NO;
   	
    	final int maxSize = Prefs.getMaxImageSize(context);
    	final int quality = Prefs.getQuality(context);
    	
    	Thread thread = new Thread() {
            public void run(){
            	// A Throwable that escapes processPage still ends in STATE_ERROR, so the polling
            	// UI can finish.
            	setUncaughtExceptionHandler(
            			new Thread.UncaughtExceptionHandler() {
							@Override
							public void uncaughtException(Thread thread, Throwable ex) {
								setState(STATE.STATE_ERROR);	
							}
            			});
            	
            	Page page = Document.getDoc().getPage(Document.getCurPage());
            	
            	processPage(page, maxSize, quality, process, withCrop, withCalcBounds);
            }
    	};
    	thread.start();
    }
	
	private Timer timer = null;
	
	/**
	 * Setting noMoreWillBeAdded makes workers exit once the queue is empty. A wholeNumToProcess of
	 * -1 means the target is every page in the document. If the target is already met, the result
	 * is reported and no dialog is shown.
	 */
	private void setBatchActivity(final Activity activity) {
		noMoreWillBeAdded = true;
    	
		final int numToProcess = (wholeNumToProcess == -1) ? Document.getDoc().numPages() : wholeNumToProcess;
	
    	if (numPagesProcessed >= numToProcess) {
    		callBackBatch();
    		return;
    	}

    	
		Utils.lockScreenOrientation(activity);	
		progress = new ProgressDialog(activity) {
				public void onStop() {
					progress = null;
					super.onStop();
				}
		};
		progress.setMax(numToProcess);
		progress.setMessage(activity.getString(R.string.processing));
	    progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setProgress(0);
		progress.setCancelable(false);
		final String strCancel = activity.getString(android.R.string.cancel); 
		// Cancel only raises cancelThreads, so each worker finishes its current page before it
		// leaves its loop.
		progress.setButton(ProgressDialog.BUTTON_NEGATIVE, strCancel, 
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					cancelThreads = true;	
				}
			});
		
		progress.show();
		
        synchronized(syncObject) {
    		curNumPagesProcessed = numPagesProcessed;
        }


	    handler = new Handler() {
	    	public void handleMessage(Message msg) {
				// Completion also sets cancelThreads, which stops any workers still waiting in
				// their sleep loop.
				if (numPagesProcessed >= numToProcess) {
					try {
						if (progress != null)
							progress.dismiss();
					} catch (Throwable e) {
						//you never know
					}
					Utils.unLockScreenOrientation(activity);

					timer.cancel();
	    			progress = null;
					handler = null;
					cancelThreads = true;
					callBackBatch();
				}
				
				try {
					if (progress != null)
							progress.setProgress(curNumPagesProcessed);
				} catch (Throwable e) {
					//you never know
				}
	    	}
	    };


	    if (timer != null)
	    	timer.cancel();
	    timer = new Timer();
        TimerTask tt = new TimerTask() {
            public void run() {
            	// The handler is copied to a local because the UI thread may set the field to null
            	// between the check and the send.
            	final Handler handler = Processor.this.handler;
            	
            	// An empty queue forces a handler tick even when the count has not changed, so the
            	// completion check still runs.
            	if (numPageToProcess() == 0)
	            	if (handler != null)
	            		handler.sendEmptyMessage(0);
            	
            	boolean sendMessage = false;
        		synchronized(syncObject) {
        			if (curNumPagesProcessed != numPagesProcessed) {
        				sendMessage = true;
        				curNumPagesProcessed = numPagesProcessed;
        			}
        		}
        		
        		if (sendMessage)
	            	if (handler != null)
						handler.sendEmptyMessage(0);
            }
        };
	    timer.schedule(tt , 0, 100);
	}

	private  int numPagesProcessed;
	private  int curNumPagesProcessed;

	private boolean cancelThreads;
	private boolean noMoreWillBeAdded;
	private int wholeNumToProcess = -1;
    
    /**
     * alreadyWillBeAdded becomes the batch total, with -1 meaning all pages. The worker count is
     * one less than the core count and at least 1, so 4 cores give 3 workers and 1 core gives 1.
     */
    public void startBatchProcess(Context context, boolean noMore, int alreadyWillBeAdded) {
    	
    	onBatch = true;

    	wholeNumToProcess = alreadyWillBeAdded;
    	
    	noMoreWillBeAdded = noMore;
    	
    	
    	int numThreads = Math.max(1, Globals.numProcessors() - 1);
    	
    	curState = STATE.STATE_NO;
    	prevState = STATE.STATE_NO;
   	
    	final int maxSize = Prefs.getMaxImageSize(context);
    	final int quality = Prefs.getQuality(context);

    	cancelThreads = false;
    	for(int i = 0; i < numThreads; i ++)
    	{
	    	Thread thread = new Thread() {
	    		Object wo = new Object();
	    		
	            public void run(){
	            	setUncaughtExceptionHandler(
	            			new Thread.UncaughtExceptionHandler() {
								@Override
								public void uncaughtException(Thread thread, Throwable ex) {
									setState(STATE.STATE_ERROR);	
								}
	            			});
	            	
	            	// Each worker claims pages until cancelled. When none is ready, it stops if no
	            	// more will be added and otherwise polls every 500 ms. An interrupt also ends
	            	// the worker.
	            	while(!cancelThreads) {
		            	Page page = findPageToProcess();
		            	
		            	if (page != null) {
		            		// The page's delayed auto-crop flag drives both the crop and the
		            		// corner detection.
		            		processPage(page, maxSize, quality, Processor.presetIndexToProcess(page.getDelayedPreset()), 
		            					page.getDelayedAutoCrop(), page.getDelayedAutoCrop());
		            		
			        		synchronized(syncObject) {
		            			numPagesProcessed ++;
			        		}
		            	} else {
		            		if (noMoreWillBeAdded)
		            			break;
		            		try {
		            			sleep(500); 
		            		} catch (InterruptedException ex) {
		            			break;
		            		}
		            	}
	            	}
	            }
	    	};
	    	thread.start();
    	}
    }
    
    /**
     * The page is found and its delayed flag cleared under one lock, so two workers can never
     * claim the same page.
     */
    private Page findPageToProcess() {
    	Page p;
    	synchronized(syncObject) {
    		p = Document.getDoc().findPageToProcess();
    		if (p != null)
    			p.setDelayedProcessing(false);
    	}
    	
    	return p;
    }
    
    private int numPageToProcess() {
    	int n;
    	synchronized(syncObject) {
    		n = Document.getDoc().numPageToProcess();
    	}
    	
    	return n;
    }
}
