/*
 * Wraps a native image-processing library that is loaded in the static initializer; each public
 * filter method forwards its arguments to a matching native method and returns that method's int
 * result unchanged. Most filters come in two overloads, one taking an Android Bitmap and one
 * taking a raw int[] pixel array. The array overloads also pass the width and height stored by the
 * constructor, so one instance describes arrays of a single size. DocumentSizeEstimation is the
 * only wrapper that changes an argument before forwarding it.
 */
package com.galdatec.ImageSDK;

import android.graphics.Bitmap;

public class ImageSDK {
    /**
     * Width and height are set by the constructor and read by GetW, GetH, DocumentSizeEstimation
     * and every int[] overload; nothing else in this class changes them.
     */
    int mW;
    int mH;

    /**
     * Ignores both arguments and always returns 0; nothing in this class calls it.
     */
    public int ProgressCallback(int val, int step) {
    	return 0;
    }
    
    public int GetW() {return mW;}
    public int GetH() {return mH;}

    /**
     * Stores the dimensions without checks, so zero or negative values reach the native calls as
     * given.
     */
    public ImageSDK(int w, int h) {
    	mW = w;
    	mH = h;	
    }
    
    /**
     * Bitmap overloads pass only the bitmap and extra arguments, so they never use mW or mH.
     */
    public int Invert(Bitmap bitmap) {
    	return nativeInvertBm(bitmap);
    }
    
    public int Invert(int[] data) {
    	return nativeInvert(data, mW, mH);
    }
    
    /**
     * LightTextsOnBlackBoard, SpyShot, Receipt, AutoEnhanceColor and BlackWhiteDocument exist only
     * as Bitmap overloads.
     */
    public int LightTextsOnBlackBoard(Bitmap bitmap) {
    	return nativeLightTextsOnBlackBoardBm(bitmap);
    }
    
    public int SpyShot(Bitmap bitmap) {
    	return nativeSpyShotBm(bitmap);
    }
    
    public int Receipt(Bitmap bitmap) {
    	return nativeReceiptBm(bitmap);
    }
    
    /**
     * The sharp argument is forwarded into the native parameter named boost.
     */
    public int Whitepaper(Bitmap bitmap, int level, int sens, int sharp) {
    	return nativeWhitepaperBm(bitmap, level, sens, sharp);    	
    }

    public int Whitepaper(int[] data, int level, int sens, int sharp) {
    	return nativeWhitepaper(data, mW, mH, level, sens, sharp);    	
    }

    /**
     * The caller-supplied blur array is passed along with the image and val, in both overloads.
     */
    public int Sharpen(Bitmap bitmap, int[] blur, int val) {
    	return nativeSharpenBm(bitmap, blur, val);
    }

    public int Sharpen(int[] data, int[] blur, int val) {
    	return nativeSharpen(data, mW, mH, blur, val);
    }
    
    public int AutoEnhance(Bitmap bitmap, int max_mult, int fam, int mage) {
    	return nativeAutoEnhanceBm(bitmap, max_mult, fam, mage);
    }

    public int AutoEnhance(int[] data, int max_mult, int fam, int mage) {
    	return nativeAutoEnhance(data, mW, mH, max_mult, fam, mage);
    }

    public int AutoEnhanceColor(Bitmap bitmap, int max_mult, int clip, int hsv) {
    	return nativeAutoEnhanceColorBm(bitmap, max_mult, clip, hsv);
    }
    
    public int BlackWhiteDocument(Bitmap bitmap) {
    	return nativeBlackWhiteDocumentBm(bitmap);
    }

    public int CleanBackground(Bitmap input, int threshold) {
    	return nativeCleanBackgroundBm(input, threshold);	
    }

    public int CleanBackground(int[] data, int threshold) {
    	return nativeCleanBackground(data, mW, mH, threshold);
    }

    public int Denoise(Bitmap bitmap, int sample, int filter_length) {
    	return nativeDenoiseBm(bitmap, sample, filter_length);
    }

    public int Denoise(int[] data, int sample, int filter_length) {
    	return nativeDenoise(data, mW, mH, sample, filter_length);
    }
    
    public int BrightnessContrast(Bitmap bitmap, int brightness, int contrast) {
    	return nativeBrightnessContrastBm(bitmap, brightness, contrast);    	
    }

    public int BrightnessContrast(int[] data, int brightness, int contrast) {
    	return nativeBrightnessContrast(data, mW, mH, brightness, contrast);    	
    }

    public int BrightnessEqualization(Bitmap bitmap, int strength) {
    	return nativeBrightnessEqualizationBm(bitmap, strength); 
    }
 
    public int BrightnessEqualization(int[] data, int strength) {
    	return nativeBrightnessEqualization(data, mW, mH, strength);
    } 
   
    public int BinaryDespeckle(Bitmap bitmap, int size) {
    	return nativeBinaryDespeckleBm(bitmap, size);
    }
    
    public int BinaryDespeckle(int[] data, int size) {
    	return nativeBinaryDespeckle(data, mW, mH, size);
    }
    
    public int HeavyCleanup(Bitmap bitmap, int sample, int rep) {
    	return nativeHeavyCleanupBm(bitmap, sample, rep);    	
    }

    public int HeavyCleanup(int[] data, int sample, int rep) {
    	return nativeHeavyCleanup(data, mW, mH, sample, rep);
    }

    public int RemoveLines(Bitmap bitmap, int thick, int blackX, int whiteX) {
    	return nativeRemoveLinesBm(bitmap, thick, blackX, whiteX);
    }

    public int RemoveLines(int[] data, int thick, int blackX, int whiteX) {
    	return nativeRemoveLines(data, mW, mH, thick, blackX, whiteX);
    }

    /**
     * The pass, block and shift values are forwarded as given in both overloads.
     */
    public int ApplyThreshold(Bitmap bitmap, int pass, int block, int shift) {
    	return nativeApplyThresholdBm(bitmap, pass, block, shift);    	
    }

    public int ApplyThreshold(int[] data, int pass, int block, int shift) {
    	return nativeApplyThreshold(data, mW, mH, pass, block, shift);
    }
    
    public int ToGreyscale(Bitmap bitmap, int ratio) {
    	return nativeToGreyscaleBm(bitmap, ratio);
    }

    public int ToGreyscale(int[] data, int ratio) {
    	return nativeToGreyscale(data, mW, mH, ratio);
    }

    public int ThicknessControl(Bitmap bitmap, int thickness) {
    	return nativeThicknessControlBm(bitmap, thickness);
    }

    public int ThicknessControl(int[] data, int thickness) {
    	return nativeThicknessControl(data, mW, mH, thickness);
    }
    
    /**
     * The in array and the liveFeed value go to native code as given; whatever the native side
     * does with in is visible to the caller afterwards, since arrays are passed by reference.
     */
    public int DocumentSelection(Bitmap bitmap, int[] in, int liveFeed) {  
    	return nativeDocumentSelectionBm(bitmap, in, liveFeed);
    }

    public int DocumentSelection(int[] data, int[] in, int liveFeed) {
    	return nativeDocumentSelection(data, mW, mH, in, liveFeed);
    }
    
    /**
     * The Bitmap version takes a second bitmap as a separate argument; the array version sends the
     * source size from mW and mH and, in addition, a separate width, height and dataCorrected
     * array.
     */
    public int DocumentCorrection(Bitmap bitmap, Bitmap bitmapCorrected, int[] in) {
    	return nativeDocumentCorrectionBm(bitmap, bitmapCorrected, in);
    }
    
    public int DocumentCorrection(int[] data, int[] in, int width, int height, int[] dataCorrected) {
    	return nativeDocumentCorrection(data, mW, mH, in, width, height, dataCorrected);
    }

    /**
     * Overwrites in[0] and in[1] with the stored dimensions before the native call, so any values
     * the caller put there are lost. The in array must have at least two elements; otherwise an
     * ArrayIndexOutOfBoundsException is thrown before native code runs. For example, an instance
     * built as 640 by 480 sends in = {640, 480, ...}.
     */
    public int DocumentSizeEstimation(int[] data, int[] in) {
    	in[0] = mW;
    	in[1] = mH;
    	return nativeDocumentSizeEstimation(data, in);
    }
    
    static {
    	// Runs once, when the class is initialized; if the library cannot be found, an
    	// UnsatisfiedLinkError is thrown on first use of the class, and no native method below can
    	// be called.
    	System.loadLibrary("MixaImageSDK");
    }    

    // JNI routines
    native int nativeInvertBm(Bitmap bitmap);
    /**
     * Each array variant takes w and h right after the data array, matching the order the wrappers
     * use.
     */
    native int nativeInvert(int[] data, int w, int h);
    
    native int nativeSpyShotBm(Bitmap bitmap);
    native int nativeReceiptBm(Bitmap bitmap);
    
    native int nativeWhitepaperBm(Bitmap bitmap, int level, int sens, int boost);
    native int nativeWhitepaper(int[] data, int w, int h, int level, int sens, int boost);

    native int nativeSharpenBm(Bitmap bitmap, int[] blur, int val);
    native int nativeSharpen(int[] data, int w, int h, int[] blur, int val);
    
    native int nativeAutoEnhanceBm(Bitmap bitmap, int max_mult, int fam, int mage);
    native int nativeAutoEnhance(int[] data, int w, int h, int max_mult, int fam, int mage);
    native int nativeAutoEnhanceColorBm(Bitmap bitmap, int max_mult, int clip, int hsv);

    native int nativeBlackWhiteDocumentBm(Bitmap bitmap);

    native int nativeCleanBackgroundBm(Bitmap input, int threshold);
    native int nativeCleanBackground(int[] data, int w, int h, int threshold);
    
    native int nativeDenoiseBm(Bitmap bitmap, int sample, int filter_length);
    native int nativeDenoise(int[] data, int w, int h, int sample, int filter_length);
    
    native int nativeBrightnessContrastBm(Bitmap bitmap, int brightness, int contrast);
    native int nativeBrightnessContrast(int[] data, int w, int h, int brightness, int contrast);

    native int nativeBrightnessEqualizationBm(Bitmap bitmap, int strength);
    native int nativeBrightnessEqualization(int[] data, int w, int h, int strength);
    
    native int nativeBinaryDespeckleBm(Bitmap bitmap, int size);
    native int nativeBinaryDespeckle(int[] data, int w, int h, int size);
    
    native int nativeHeavyCleanupBm(Bitmap bitmap, int sample, int rep);
    native int nativeHeavyCleanup(int[] data, int w, int h, int sample, int rep);
    
    native int nativeRemoveLinesBm(Bitmap bitmap, int thick, int blackX, int whiteX);
    native int nativeRemoveLines(int[] data, int w, int h, int thick, int blackX, int whiteX);
    
    native int nativeApplyThresholdBm(Bitmap bitmap, int pass, int block, int shift);
    native int nativeApplyThreshold(int[] data, int w, int h, int pass, int block, int shift);
    
    native int nativeToGreyscaleBm(Bitmap bitmap, int ratio);  
    native int nativeToGreyscale(int[] data, int w, int h, int ratio);
    
    native int nativeThicknessControlBm(Bitmap bitmap, int thickness);   
    native int nativeThicknessControl(int[] data, int w, int h, int thickness);
    native int nativeDocumentSelectionBm(Bitmap bitmap, int[] in, int liveFeed);
    native int nativeDocumentSelection(int[] data, int w, int h, int[] in, int liveFeed);
    native int nativeDocumentCorrectionBm(Bitmap bitmap, Bitmap bitmapCorrected, int[] in);
    native int nativeDocumentCorrection(int[] data, int w, int h, int[] in, int width, int height, int[] dataCorrected);    
    native int nativeDocumentSizeEstimation(int[] data, int[] in); // in = {w, h, ...}
    native int nativeLightTextsOnBlackBoardBm(Bitmap bitmap);
}
