/*
 * Implements the pen signature verification plugin. `register` adds stroke lists to a user model
 * held in a static field, and `request` checks its input and queues a `SignatureRecognitionTask`
 * on a single-thread executor. That task converts the strokes to an engine `Signature`, checks it
 * with the model's `Verifier` at the chosen strictness, and posts a `ResultNotifier` to the main
 * thread, which passes the strokes and the verdict to the listener. `onLoad` must run before
 * `register` or `request`, or they throw `IllegalStateException`. `onUnload` stops the executor
 * but keeps the shared model.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.sdk.pen.plugin.interfaces.SpenSignatureVerificationInterface;
import com.samsung.recognitionengine.Signature;
import com.samsung.recognitionengine.Verifier;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NRRSignatureRecognitionPlugin implements SpenSignatureVerificationInterface {
    static final String LOG_TAG = NRRSignatureRecognitionPlugin.class.getSimpleName();

    /**
     * Bundle key read by `setProperty` and written by `getProperty`; its value is one of the three
     * strictness constants below.
     */
    public static final String VERIFICATION_LEVEL_KEY = "VerificationLevel";
    public static final int VERIFICATION_STRICTNESS_LOW = 1;
    public static final int VERIFICATION_STRICTNESS_MEDIUM = 2;
    public static final int VERIFICATION_STRICTNESS_HIGH = 3;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread ran
     * the verification.
     */
    final Handler mUiHandler = new Handler(Looper.getMainLooper());

    SpenSignatureVerificationInterface.ResultListener mListener;
    /**
     * Created in `onLoad` and nulled in `onUnload`; with one worker thread, queued requests are
     * verified one at a time in submission order.
     */
    private ExecutorService mExecutor;
    /**
     * Copied into each task when `request` runs, so a later `setProperty` call only affects
     * requests made after it.
     */
    private int mStrictLevel = VERIFICATION_STRICTNESS_MEDIUM;
    /**
     * Static, so every plugin instance shares one model; only the first `onLoad` that finds it
     * null creates it.
     */
    static volatile NRRUserModel mModel = null;

    /**
     * Carries a task's strokes and verdict from the worker thread to the main thread.
     */
    class ResultNotifier implements Runnable  {
        private final List spenObjectStrokes;
        private final boolean isAuthentic;

        ResultNotifier(List spenObjectStrokes, boolean isAuthentic) {
            this.spenObjectStrokes = spenObjectStrokes;
            this.isAuthentic = isAuthentic;
        }

        @Override
        public void run() {
            mListener.onResponse(spenObjectStrokes, isAuthentic);

        }
    }

    class SignatureRecognitionTask implements Runnable {
        private final List mSpenObjectStrokes;

        private final Verifier.StrictnessLevel mStrictLevel;

        /**
         * Plugin constants map to engine levels; any value other than 1 or 3 falls through to
         * medium.
         */
        SignatureRecognitionTask(List coordinates, int strictLevel) {
            mSpenObjectStrokes = coordinates;
            switch (strictLevel){
                case NRRSignatureRecognitionPlugin.VERIFICATION_STRICTNESS_LOW:
                    mStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_Low;
                    break;
                case NRRSignatureRecognitionPlugin.VERIFICATION_STRICTNESS_HIGH:
                    mStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_High;
                    break;
                case NRRSignatureRecognitionPlugin.VERIFICATION_STRICTNESS_MEDIUM:
                default:
                    mStrictLevel = Verifier.StrictnessLevel.StrictnessLevel_Medium;
                    break;
            }
        }

        @Override
        public void run() {
            boolean result;
            Signature signature = NRRUserModel.convertSpenObjectStrokesToSignature(mSpenObjectStrokes);
            Verifier v = mModel.getVerifier();
            // With no verifier from the model, the signature is reported as not authentic rather
            // than failing.
            if(v == null) {
                result = false;
            } else {
                // Setting the level and verifying are two calls on a shared verifier, so both run
                // under its lock to keep another thread from changing the level between them.
                synchronized (v) {
                    v.setStrictnessLevel(mStrictLevel);
                    result = v.isAuthentic(signature);
                }
            }
            Log.d(LOG_TAG, "result: " + result);
            mUiHandler.post(new ResultNotifier(mSpenObjectStrokes, result));
        }
    }

    @Override public String getPrivateKeyHint() {
        return null;
    }

    @Override public int getMinimumRequiredCount() {
        return NRRUserModel.getMinimumRequiredCount();
    }

    /**
     * The initialization check runs first, so an unloaded plugin throws `IllegalStateException`
     * even for null input; an empty list is not rejected here, unlike in `request`.
     */
    @Override public void register(List spenObjectStrokes) {
        Log.d(LOG_TAG, "register");
        checkInitialization();
        if(spenObjectStrokes == null) {
            throw new NullPointerException("stroke is null");
        }

        mModel.addSignature(spenObjectStrokes);

    }

    /**
     * Returns at once; the verdict arrives later through the listener on the main thread.
     */
    @Override public void request(List spenObjectStrokes) {
        Log.d(LOG_TAG, "request");
        checkInitialization();
        if(spenObjectStrokes == null) {
            throw new NullPointerException("stroke is null");
        }
        if(spenObjectStrokes.isEmpty()){
            throw new IllegalArgumentException("stroke is empty");
        }
        Runnable r = new SignatureRecognitionTask(spenObjectStrokes, mStrictLevel);
        mExecutor.execute(r);
    }

    @Override public int getRegisteredCount() {
        return mModel.getSignaturesNumber();
    }

    @Override public void unregisterAll() {
        Log.d(LOG_TAG, "unregisterAll()");
        mModel.drop();
    }

    @Override public void onLoad(Context context) {
        Log.d(LOG_TAG, "onLoad");
        NRRNativeInit.initialize();
        // Each call creates a fresh executor, while an existing model is reused.
        mExecutor = Executors.newSingleThreadExecutor();
        if (mModel == null) {
            mModel = new NRRUserModel(context.getFilesDir().getAbsolutePath());
        }

    }

    @Override public void onUnload() {
        Log.d(LOG_TAG, "onUnload");
        // Interrupts a running verification and drops queued ones; `register` and `request` throw
        // until `onLoad` runs again.
        mExecutor.shutdownNow();
        mExecutor = null;
    }

    @Override public boolean unlock(String hint) {
        return true;
    }

    @Override public long getNativeHandle() {
        return 0;
    }

    @Override public void setProperty(Bundle bundle) {
        // A null bundle or a missing key leaves the level unchanged; an out-of-range value such as
        // 5 is logged and replaced by medium (2).
        if (bundle != null && bundle.containsKey(VERIFICATION_LEVEL_KEY)) {
            int strictness = bundle.getInt(VERIFICATION_LEVEL_KEY);
            if(strictness < VERIFICATION_STRICTNESS_LOW || strictness > VERIFICATION_STRICTNESS_HIGH) {
                Log.w(LOG_TAG, "Illegal parameter for verification strictness level: " + strictness + ". Verification strictness will be set to medium");
                strictness = VERIFICATION_STRICTNESS_MEDIUM;
            }
            mStrictLevel = strictness;
            Log.d(LOG_TAG, "Strictness level set to " + mStrictLevel);
        }
    }

    @Override public void getProperty(Bundle bundle) {
        if (bundle != null)	{
            bundle.putInt(VERIFICATION_LEVEL_KEY, mStrictLevel);
        }
    }

    @Override public void setResultListener(SpenSignatureVerificationInterface.ResultListener listener) {
        mListener = listener;
    }

    private void checkInitialization() {
        if (mModel == null || mExecutor == null) {
            throw new IllegalStateException("Signature Engine is not Opened!");
        }
    }
}
