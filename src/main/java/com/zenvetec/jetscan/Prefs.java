/*
 * Static helpers that read and write the app's settings in the default SharedPreferences of the
 * given Context, mostly as a getter and matching setter per key. Each getter and setter fetches
 * the shared preferences anew and holds no state of its own, so the preference store is the only
 * shared state, and a value written by a setter is seen by the matching getter on its next call.
 * Setters save with commit(), which writes synchronously on the calling thread. Several getters
 * derive a value from what is stored (theme, quality, image width, paper size), and the
 * drawing-tool settings are kept per caller-supplied suffix.
 */
package com.zenvetec.jetscan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import java.io.File;

public class Prefs {
	/**
	 * Returns the stored path only if it is empty or names a file or folder that exists on disk; a
	 * path saved earlier whose folder was later deleted comes back as the empty string, as does a
	 * key that was never written.
	 */
	public static String getMDScanDir(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String deffile = "";
		String i = sharedPref.getString("mdscandir", deffile);
		if (i.length() == 0 || (new File(i)).exists())
			return i;
		return deffile;
	}

	/**
	 * Stores the path as given without checking it; getMDScanDir drops it on read if it no longer
	 * exists.
	 */
	public static void setMDScanDir(Context context, String dir) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPref.edit();
	    ed.putString("mdscandir", dir);
	    // commit() blocks until the value is written, so the next read on any thread sees it.
	    ed.commit();		
	}

	/**
	 * Same rule as getMDScanDir for the pdfsdir key: an empty or existing path is returned,
	 * anything else becomes the empty string.
	 */
	public static String getPDFsDir(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String deffile = "";
		String i = sharedPref.getString("pdfsdir", deffile);
		if (i.length() == 0 || (new File(i)).exists())
			return i;
		return deffile;
	}

	public static void setPDFsDir(Context context, String dir) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPref.edit();
	    ed.putString("pdfsdir", dir);
	    ed.commit();		
	}

	/**
	 * Same existence check as getMDScanDir, for the pagesdir key.
	 */
	public static String getPagesDir(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String deffile = "";
		String i = sharedPref.getString("pagesdir", deffile);
		if (i.length() == 0 || (new File(i)).exists())
			return i;
		return deffile;
	}

	public static void setPagesDir(Context context, String dir) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPref.edit();
	    ed.putString("pagesdir", dir);
	    ed.commit();		
	}
	
	public static boolean getAutoSelect(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getBoolean("autoselect", true);			
	}
		
	/**
	 * True until setSwipeToDel stores false.
	 */
	public static boolean getSwipeToDel(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getBoolean("swipe_to_del", true);			
	}
		
	public static void setSwipeToDel(Context context, boolean b) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor ed = sharedPref.edit();
	    ed.putBoolean("swipe_to_del", b);
	    ed.commit();
	}
		
	/**
	 * The theme is kept as a decimal string and parsed here; with nothing stored the result is 0,
	 * and a stored string that is not an integer makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static int getTheme(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    String v = sharedPref.getString("ui_theme", "0");
	    return Integer.parseInt(v);		
	}

	/**
	 * Maps the theme index to light or dark: 1 and 3 are light, while 0, 2 and any other value are
	 * dark; for example a stored "3" parses to 3 and gives true.
	 */
	static boolean isThemeLight(Context context){
		switch (Prefs.getTheme(context)) {
		case 0:
			return false;
		case 1:
			return true;
		case 2:
			return false;
		case 3:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Returns -1 when no layout has been saved, because the default string "-1" parses to -1.
	 */
	public static int getLayout(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    String v = sharedPref.getString("ui_layout", "-1");
	    return Integer.parseInt(v);		
	}	

	public static void setLayout(Context context, int layout) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor ed = sharedPref.edit();
	    // The layout is stored as text so that getLayout's parseInt reads back the same number.
	    ed.putString("ui_layout", Integer.toString(layout));
	    ed.commit();
	}
	
	public static boolean useFolders(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getBoolean("use_folders", true);			
	}

	/**
	 * False until setOldProjectChecked runs; that setter can only write true, so this class offers
	 * no way to clear the flag again.
	 */
	public static boolean oldProjectChecked(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getBoolean("old_projects_checked", false);			
	}

	public static void setOldProjectChecked(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    SharedPreferences.Editor ed = sharedPref.edit();
	    ed.putBoolean("old_projects_checked", true);
	    ed.commit();			
	}
	
	/**
	 * The stored value is either "0" or a size string of the form width x height, and only the
	 * part before the first "x" is parsed, so "1600x1200" gives 1600 and the default "0" gives 0
	 * without any parsing.
	 */
	public static int getMaxImageSize(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    String v = sharedPref.getString("imagesize", "0");
	    int mbsize = 0;
	    if (!v.equals("0")) {
	    	String w[] = v.split("x");
	    	if (w.length > 0)
	    		mbsize = Integer.parseInt(w[0]);
	    }
	    	
	    return mbsize;
	}

	/**
	 * Chooses an entry of the imagesizes string array by its leading width and stores that whole
	 * entry, so getMaxImageSize later returns the entry's width rather than the width passed in.
	 */
	public static void setMaxImageSize(Context context, int width) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();
    	    	
	    String[] sizes = context.getResources().getStringArray(R.array.imagesizes);
	    // The array needs at least one entry, because sizes[0] is read before any branch.
	    int edge1 = Integer.parseInt(sizes[0].split("x")[0]);
	    // Widths above the first entry's width skip the search and store the first entry, e.g.
	    // 4000 against a first entry of 3000x2250.
	    if (width <= edge1) {
	    	int n = sizes.length;
	    	int i = 0;
	    	// Stops at n-2 because each step also reads sizes[i+1]; the first pair with sizes[i]
	    	// >= width > sizes[i+1] wins. With entries 3000x…, 2000x…, 1000x… and width 1500, i=0
	    	// fails since 1500 > 2000 is false, and i=1 matches since 1500 <= 2000 and 1500 >
	    	// 1000, storing the 2000 entry.
	    	for (; i < n-1; i++) {
	    		int edge2 = Integer.parseInt(sizes[i].split("x")[0]);
	    		int edge3 = Integer.parseInt(sizes[i+1].split("x")[0]);
	    		if (width <= edge2 && width > edge3) {
	    			ed.putString("imagesize", sizes[i]);
	    		    // This branch commits and returns at once, so the commit at the end runs only
	    		    // when no pair matched or the width was above the first entry.
	    		    ed.commit();		
	    			return;
	    		}
	    	}
	    	// Reached when no pair matched, e.g. width 800 with the entries above is not greater
	    	// than 1000, so the last entry is stored.
	    	ed.putString("imagesize", sizes[n-1]);
	    } else {
	    	ed.putString("imagesize", sizes[0]);
	    }
	    ed.commit();		
	}
	
	/**
	 * Returns the mode string exactly as setFlashMode stored it, or the empty string if none was
	 * stored; no value is checked either way.
	 */
	public static String getFlashMode(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    String v = sharedPref.getString("flashmode", "");
	    return v;
	}

	public static void setFlashMode(Context context, String mode) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();
	    ed.putString("flashmode", mode);
	    ed.commit();		
	}

	/**
	 * The stored value is an index string, not the number returned: index 0 gives 85, 1 gives 50,
	 * 2 gives 30, and any other integer also gives 85. With nothing stored the default "0" gives
	 * 85, and a non-numeric string makes parseInt throw.
	 */
	public static int getQuality(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    String v = sharedPref.getString("quality", "0");
	    switch(Integer.parseInt(v)) {
	    case 0:
	    	return 85;	    	
	    case 1:
	    	return 50;
	    case 2:
	    	return 30;
	    default:
	    	return 85;
	    }
	}
	
	/**
	 * Returns the folder name "Common" until another name is stored under defaultdocfolder.
	 */
	public static String getDefaultDocFolder(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getString("defaultdocfolder", "Common");
	}

	/**
	 * A stored value always wins; only when the key was never written does the default depend on
	 * AppConfig.market, true for the market constant tested below and false for every other
	 * market.
	 */
	public static boolean useSystemCamera(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    boolean deff;
	    if (AppConfig.market == Market.AMAZON)
	    	deff = true;
	    else
	    	deff = false;
	    return sharedPref.getBoolean("systemcamera", deff);			
	}

	public static void setUseSystemCamera(Context context, boolean mode) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();
	    ed.putBoolean("systemcamera", mode);
	    ed.commit();		
	}
	
	/**
	 * Defaults to preset 1 when nothing has been stored.
	 */
	public static int getPreset(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getInt("preset",1);			
	}

	public static void setPreset(Context context, int preset) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
	    ed.putInt("preset", preset);
	    ed.commit();		
	}

	/**
	 * Without a stored value the default is 0 when Globals.numProcessors() returns 1 or less and 1
	 * otherwise; a stored preset overrides that.
	 */
	public static int getBatchPreset(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int deff;
        if (Globals.numProcessors() <= 1)
        	deff = 0;
        else
        	deff = 1;
	    return sharedPref.getInt("batchpreset", deff);			
	}

	public static void setBatchPreset(Context context, int preset) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
	    ed.putInt("batchpreset", preset);
	    ed.commit();		
	}

	/**
	 * Defaults to true until setBatchAutoCrop stores a value.
	 */
	public static boolean getBatchAutoCrop(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
       	boolean deff = true;
	    return sharedPref.getBoolean("batchautocrop", deff);			
	}

	public static void setBatchAutoCrop(Context context, boolean autocrop) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
	    ed.putBoolean("batchautocrop", autocrop);
	    ed.commit();		
	}
	
	/**
	 * Defaults to false until setBatchSpyMode stores a value.
	 */
	public static boolean getBatchSpyMode(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
       	boolean deff = false;
	    return sharedPref.getBoolean("batchspymode", deff);			
	}

	public static void setBatchSpyMode(Context context, boolean autocrop) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
	    ed.putBoolean("batchspymode", autocrop);
	    ed.commit();		
	}

	
	/**
	 * Same processor-based default as getBatchPreset, but under its own key so the batch and
	 * re-edit presets are kept apart.
	 */
	public static int getReeditPreset(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        int deff;
        if (Globals.numProcessors() <= 1)
        	deff = 0;
        else
        	deff = 1;
	    return sharedPref.getInt("reeditpreset", deff);			
	}

	public static void setReeditPreset(Context context, int preset) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
	    ed.putInt("reeditpreset", preset);
	    ed.commit();		
	}

	/**
	 * Defaults to true until setReeditAutoCrop stores a value.
	 */
	public static boolean getReeditAutoCrop(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
       	boolean deff = true;
	    return sharedPref.getBoolean("reeditautocrop", deff);			
	}

	public static void setReeditAutoCrop(Context context, boolean autocrop) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
	    ed.putBoolean("reeditautocrop", autocrop);
	    ed.commit();		
	}

	/**
	 * Returns 0 until setFolder stores another position.
	 */
	public static int getFolder(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getInt("folder",0);			
	}

	public static void setFolder(Context context, int pos) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
	    ed.putInt("folder", pos);
	    ed.commit();		
	}

	/**
	 * False until setFoldersCreateted runs.
	 */
	public static boolean getFoldersCreateted(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getBoolean("folderscreated", false);			
	}

	/**
	 * One-way flag like setOldProjectChecked: it can only write true.
	 */
	public static void setFoldersCreateted(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
	    ed.putBoolean("folderscreated", true);
	    ed.commit();		
	}

	/**
	 * Defaults to preset 0, unlike getPreset, which defaults to 1.
	 */
	public static int getMultipleLoadPreset(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getInt("mlpreset",0);			
	}

	public static void setMultipleLoadPreset(Context context, int preset) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
	    ed.putInt("mlpreset", preset);
	    ed.commit();		
	}
	
	/**
	 * Defaults to false, unlike the batch and re-edit auto-crop settings, which default to true.
	 */
	public static boolean getMultipleLoadAutoCrop(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
       	boolean deff = false;
	    return sharedPref.getBoolean("mlautocrop", deff);			
	}

	public static void setMultipleLoadAutoCrop(Context context, boolean autocrop) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
	    ed.putBoolean("mlautocrop", autocrop);
	    ed.commit();		
	}
	
	// Fills p with the chosen paper width and height in inches
	public static void getPaperSize(Context context, float[] p) {
	    // p needs room for at least two elements: p[0] gets the width and p[1] the height. Names
	    // are matched exactly and case-sensitively, so "Letter" gives 8.5 by 11.0, while "letter"
	    // or any unknown name falls through to the A4 values, the same as when nothing is stored.
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		String pp = sharedPref.getString("papersize", "A4");
		if (pp.equals("A4")) {
			p[0] = 8.27f; p[1] = 11.69f;
		} else if (pp.equals("Letter")) {
			p[0] = 8.5f; p[1] = 11.0f;
		} else if (pp.equals("Legal")) {
			p[0] = 8.5f; p[1] = 14.0f;
		} else if (pp.equals("Executive")) {
			p[0] = 7.25f; p[1] = 10.5f;
		} else if (pp.equals("Tabloid")) {
			p[0] = 11.0f; p[1] = 17.0f;
		} else if (pp.equals("A3")) {
			p[0] = 11.69f; p[1] = 16.54f;
		} else if (pp.equals("B4")) {
			p[0] = 10.12f; p[1] = 14.33f;
		} else if (pp.equals("B5")) {
			p[0] = 7.17f; p[1] = 10.12f;
		} else if (pp.equals("Business card")) {
			p[0] = 2.125f; p[1] = 3.37f;
		} else if (pp.equals("US Business card")) {
			p[0] = 2.0f; p[1] = 3.5f;
		} else if (pp.equals("Envelope #10")) {
			p[0] = 4.125f; p[1] = 9.5f;
		} else if (pp.equals("Envelope Monarch")) {
			p[0] = 3.875f; p[1] = 7.5f;
		} else {
			p[0] = 8.27f; p[1] = 11.69f;
		}
	}

	/**
	 * Unlike the directory getters above, this one returns the stored path without checking that
	 * it still exists; the default is the empty string.
	 */
	public static String getPDFInitialDir(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getString("pdfinitialdir", "");
	}

	public static void setPDFInitialDir(Context context, String dir) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putString("pdfinitialdir", dir);
        ed.commit();
	}
	
	/**
	 * False until setBackAsUp stores true.
	 */
	public static boolean getBackAsUp(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getBoolean("backasup", false);			
	}

	public static void setBackAsUp(Context context, boolean useBackAsUp) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
	    ed.putBoolean("backasup", useBackAsUp);
	    ed.commit();		
	}
	
	/**
	 * Returns "eng" until setOcrLanguage stores another language string.
	 */
	public static String getOcrLanguage(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getString("ocrlanguage", "eng");
	}

	public static void setOcrLanguage(Context context, String language) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putString("ocrlanguage", language);
        ed.commit();
	}
	
	/**
	 * Returns false whenever Utils.canTextInPDF() is false, whatever is stored; only otherwise is
	 * the stored flag read, and it defaults to false.
	 */
	public static boolean getAddTextToPdf(Context context) {
	    if (!Utils.canTextInPDF())
	    	return false;
	    
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getBoolean("add_text_to_pdf", false);			
	}

	/**
	 * Each pen setting is keyed by a fixed prefix plus the caller's suffics, so every suffix keeps
	 * its own values; suffics "_a" writes the key "spentype_a", and a null suffix is appended as
	 * the text "null".
	 */
	public static void setSpenType(Context context, String suffics, int type) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putInt("spentype" + suffics, type);
        ed.commit();
	}
	
	/**
	 * Reads the same prefixed key setSpenType writes; the suffix must match exactly, or the
	 * default 2 is returned.
	 */
	public static int getSpenType(Context context, String suffics) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getInt("spentype" + suffics, 2);			
	}
	
	public static void setSpenSize(Context context, String suffics, int size) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putInt("spensize" + suffics, size);
        ed.commit();
	}
	
	/**
	 * Per-suffix pen size, 10 when none has been stored for that suffix.
	 */
	public static int getSpenSize(Context context, String suffics) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getInt("spensize" + suffics, 10);			
	}

	public static void setSpenColor(Context context, String suffics, int color) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putInt("spencolor" + suffics, color);
        ed.commit();
	}
	
	/**
	 * Per-suffix pen color as an int, Color.BLACK when none has been stored.
	 */
	public static int getSpenColor(Context context, String suffics) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getInt("spencolor" + suffics, Color.BLACK);			 
	}
	
	public static void setSpenName(Context context, String suffics, String name) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putString("spenname" + suffics, name);
        ed.commit();
	}
	
	/**
	 * Per-suffix pen name, the empty string when none has been stored.
	 */
	public static String getSpenName(Context context, String suffics) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getString("spenname" + suffics, "");			 
	}

	public static void setEraserSize(Context context, String suffics, int size) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putInt("erasersize" + suffics, size);
        ed.commit();
	}
	
	/**
	 * Per-suffix eraser size, 30 when none has been stored.
	 */
	public static int getEraserSize(Context context, String suffics) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getInt("erasersize" + suffics, 30);			
	}

	/**
	 * Stores the value passed as erasesize under the textsize key plus suffix, which getTextSize
	 * reads back.
	 */
	public static void setTextSize(Context context, String suffics, int erasesize) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putInt("textsize" + suffics, erasesize);
        ed.commit();
	}
	
	/**
	 * Per-suffix text size, 30 when none has been stored.
	 */
	public static int getTextSize(Context context, String suffics) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getInt("textsize" + suffics, 30);			
	}

	public static void setCurSignature(Context context, String name) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putString("cursignature", name);
        ed.commit();
	}
	
	/**
	 * Returns null, not an empty string, when no signature name has been stored, so callers must
	 * check for null.
	 */
	public static String getCurSignature(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getString("cursignature", null);			
	}

	public static void setGeneralBrushType(Context context, String suffics, int brushType) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putInt("genbrushtype" + suffics, brushType);
        ed.commit();
	}

	/**
	 * Per-suffix brush type under the genbrushtype prefix, 0 when none has been stored.
	 */
	public static int getGeneralBrushType(Context context, String suffics) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getInt("genbrushtype" + suffics, 0);			
	}

	public static void setGeneralBrushSize(Context context, String suffics, int brushsize) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putInt("genbrushsize" + suffics, brushsize);
        ed.commit();
	}

	/**
	 * Per-suffix brush size, 10 when none has been stored.
	 */
	public static int getGeneralBrushSize(Context context, String suffics) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getInt("genbrushsize" + suffics, 10);			
	}

	public static void setGeneralMarkerSize(Context context, String suffics, int markersize) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putInt("genmarkersize" + suffics, markersize);
        ed.commit();
	}
	
	/**
	 * Per-suffix marker size, 15 when none has been stored, so brush and marker sizes differ by
	 * default.
	 */
	public static int getGeneralMarkerSize(Context context, String suffics) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getInt("genmarkersize" + suffics, 15);			
	}

	public static void setGeneralBrushColor(Context context, String suffics, int brushcolor) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putInt("genbrushcolor" + suffics, brushcolor);
        ed.commit();
	}

	/**
	 * Per-suffix brush color, Color.BLUE when none has been stored.
	 */
	public static int getGeneralBrushColor(Context context, String suffics) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getInt("genbrushcolor" + suffics, Color.BLUE);			
	}

	public static void setGeneralMarkerColor(Context context, String suffics, int markercolor) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putInt("genmarkercolor" + suffics, markercolor);
        ed.commit();
	}
	
	/**
	 * Per-suffix marker color, Color.YELLOW when none has been stored.
	 */
	public static int getGeneralMarkerColor(Context context, String suffics) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getInt("genmarkercolor" + suffics, Color.YELLOW);			
	}
	
	public static void setUseSPen(Context context, boolean use) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putBoolean("try_usespen", use);
        ed.commit();
	}
	
	/**
	 * Backed by the try_usespen key and true until setUseSPen stores false.
	 */
	public static boolean getUseSPen(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getBoolean("try_usespen", true);			
	}

	public static void setUseNewPDF(Context context, boolean use) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putBoolean("use_new_pdf_converter", use);
        ed.commit();
	}

	/**
	 * True until setUseNewPDF stores false.
	 */
	public static boolean getUseNewPDF(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getBoolean("use_new_pdf_converter", true);			
	}
	
	/**
	 * False until setDoNotUseDefaultFolder stores true.
	 */
	public static boolean getDoNotUseDefaultFolder(Context context) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
	    return sharedPref.getBoolean("not_use_default_folder", false);			
	}

	public static void setDoNotUseDefaultFolder(Context context, boolean dont) {
	    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
    	SharedPreferences.Editor ed = sharedPref.edit();		    	
        ed.putBoolean("not_use_default_folder", dont);
        ed.commit();
	}

};
