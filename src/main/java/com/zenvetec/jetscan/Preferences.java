/*
 * Holds the app's settings as static helpers over the default SharedPreferences of the given
 * Context. Each getter reads one key and supplies a default when it is unset. Each setter opens an
 * editor, stores the value under the same key and calls commit, which writes synchronously. A few
 * values are stored as strings and turned into numbers here: layout, theme, image size, JPEG
 * quality and name style. The drawing-tool settings add a caller-supplied type suffix to the key,
 * so each type keeps its own values.
 */
package com.zenvetec.jetscan;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Preferences {

	/**
	 * Stores the int as a string. getUiLayout parses it back, and its -1 default means no layout
	 * has been stored yet.
	 */
	public static void setUiLayout(Context context, int i) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("ui_layout", Integer.toString(i));
		editor.commit();
	}

	/**
	 * The stored flag counts only on API 21 or later and when CameraActivity2.supportsCamera2() is
	 * true. Because && short-circuits, supportsCamera2 is never called on older versions. In every
	 * other case this returns false, whatever was stored.
	 */
	public static boolean getUseCamera2Api(Context context) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && CameraActivity2.supportsCamera2()) {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(context);
			return settings.getBoolean("usecamera2api", false);
		} else
			return false;
	}

	/**
	 * Returns 0 until setCamera2Resolution stores a value.
	 */
	public static int getCamera2Resolution(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getInt("camera2resolution", 0);
	}

	public static void setCamera2Resolution(Context context, int val) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("camera2resolution", val);
		editor.commit();
	}

	/**
	 * Returns 2 when no flash mode has been stored. This int key is separate from the string
	 * "flashmode" key used by getFlashMode.
	 */
	public static int getCamera2FlashMode(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getInt("camera2flashmode", 2);
	}

	public static void setCamera2FlashMode(Context context, int val) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("camera2flashmode", val);
		editor.commit();
	}

    /**
     * Defaults to true, so the attempt is made until setTryUseSpen(false) is stored.
     */
    public static boolean getTryUseSpen(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getBoolean("try_usespen", true);
    }

    public static void setTryUseSpen(Context context, boolean val) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("try_usespen", val);
        editor.commit();
    }

	/**
	 * Unlike most defaults here, this one is not a constant. It is the result of comparing
	 * AppConfig.market with Market.AMAZON.
	 */
	public static boolean getSystemCamera(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("systemcamera", AppConfig.market == Market.AMAZON);
	}

	public static void setSystemCamera(Context context, boolean val) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("systemcamera", val);
		editor.commit();
	}

	public static boolean getBatchSpyMode(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("batchspymode", false);
	}

	public static void setBatchSpyMode(Context context, boolean val) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("batchspymode", val);
		editor.commit();
	}

	/**
	 * Returns -1 until setTranslateTo stores a choice.
	 */
	public static int getTranslateTo(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getInt("translate_to", -1);
	}

	public static void setTranslateTo(Context context, int val) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("translate_to", val);
		editor.commit();
	}

	/**
	 * Defaults to false when unset.
	 */
	public static boolean getUseExportFolders(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("use_export_folders", false);
	}

	/**
	 * Theme values 1 and 3 count as light, and 0 and 2 count as dark. Any other parsed value also
	 * falls through to false.
	 */
	static boolean isLightTheme(Context context) {
		switch (getUiTheme(context)) {
		case 0:
		case 2:
			return false;
		case 1:
		case 3:
			return true;
		}
		return false;
	}

	public static void setMlAutoCrop(Context context, boolean val) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("mlautocrop", val);
		editor.commit();
	}

	public static void setMlPreset(Context context, int val) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("mlpreset", val);
		editor.commit();
	}

	/**
	 * Returns an empty string when no address has been stored.
	 */
	public static String getHomeMail(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("home_mail", "");
	}

	public static void setHomeMail(Context context, String str) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("home_mail", str);
		editor.commit();
	}

	/**
	 * The default is rebuilt from the created_with and app_name resources on each call, joined by
	 * a space. It is used only while no custom text is stored.
	 */
	public static String getHomeMailText(Context context) {
		String defText = context.getText(R.string.created_with) + " " + context.getText(R.string.app_name);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("home_mail_text", defText);
	}

	public static void setHomeMailText(Context context, String str) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("home_mail_text", str);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public static boolean getHomeMailDate(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("home_mail_date", true);
	}

	public static void setHomeMailDate(Context context, boolean val) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("home_mail_date", val);
		editor.commit();
	}

	/**
	 * Defaults to false when unset.
	 */
	public static boolean getBackAsUp(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("backasup", false);
	}

	/**
	 * A stored path that no longer exists on disk is reported as an empty string, the same as
	 * never set. The stored value itself is left in place.
	 */
	public static String getPdfsDir(Context context) {
	    SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
	    String defDir = settings.getString("pdfsdir", "");
	    if (defDir.length() != 0 && !new File(defDir).exists())
	        defDir = "";
        return defDir;
    }

	public static void setPdfsDir(Context context, String  val) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("pdfsdir", val);
		editor.commit();
	}

    /**
     * Uses the same rule as getPdfsDir: a stored but missing directory comes back as an empty
     * string.
     */
    public static String getPagesDir(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        String defDir = settings.getString("pagesdir", "");
        if (defDir.length() != 0 && !new File(defDir).exists())
            defDir = "";
        return defDir;
    }

    /**
     * Writes the "pdfinitialdir" key, committing synchronously like the other setters.
     */
    public static void setPdfInitialDir(Context context, String val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("pdfinitialdir", val);
        editor.commit();
    }

    /**
     * Outside Latin-script locales, as judged by AppUtils.isLatinScriptLocale(), this returns
     * false without reading the stored flag.
     */
    public static boolean getAddTextToPdf(Context context) {
        if (AppUtils.isLatinScriptLocale()) {
            SharedPreferences settings = PreferenceManager
                    .getDefaultSharedPreferences(context);
            return settings.getBoolean("add_text_to_pdf", false);
        } else
            return false;
    }

    /**
     * getCurSignature reads this key back with a null default, so callers can tell "never set"
     * from an empty string.
     */
    public static void setCurSignature(Context context, String val) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("cursignature", val);
        editor.commit();
    }

    /**
     * Pairs with getPagesDir; a path stored here is returned only while it exists.
     */
    public static void setPagesDir(Context context, String val) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("pagesdir", val);
        editor.commit();
    }

	/**
	 * Uses the same existence check as the other directory getters: an empty string means unset or
	 * gone.
	 */
	public static String getMdScanDir(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String defDir = settings.getString("mdscandir", "");
        if (defDir.length() != 0 && !new File(defDir).exists())
            defDir = "";
		return defDir;
	}

	public static void setMdScanDir(Context context, String val) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("mdscandir", val);
		editor.commit();
	}

	/**
	 * The stored string has the form WIDTHxHEIGHT, and only the part before the first "x" is
	 * returned. For example "1600x1200" gives 1600. The default "0" gives 0. Integer.parseInt
	 * throws NumberFormatException if that first part is not a number.
	 */
	public static int getImageSize(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String is = settings.getString("imagesize", "0");

		if (is.equals("0"))
			return 0;

		String[] s = is.split("x");

		if (s.length > 0)
			return Integer.parseInt(s[0]);
		else
			return 0;
	}

	/**
	 * Snaps the requested size to an entry of R.array.imagesizes, assuming the entries are in
	 * descending order of their first number. Take a list "2048x..", "1600x..", "1024x..". Size
	 * 3000 exceeds 2048 and stores the first entry. Size 1200 lies in (1024, 1600] and stores
	 * "1600x..". Size 500 matches no range and stores the last entry. So in-range sizes round up
	 * to the next listed width.
	 */
	public static void setImageSize(Context context, int size) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		String lst[] = context.getResources().getStringArray(R.array.imagesizes);
		int i, temp;
		if (size > Integer.parseInt(lst[0].split("x")[0])) {
			editor.putString("imagesize", lst[0]);
			editor.commit();
			return;
		}
		// The loop stops one short of the end because each pass compares entry i with entry i + 1.
		for (i = 0; i < lst.length - 1; i++) {
			temp = Integer.parseInt(lst[i].split("x")[0]);
			if (size <= temp && size > Integer.parseInt(lst[i + 1].split("x")[0])) {
				editor.putString("imagesize", lst[i]);
				editor.commit();
				return;
			}
		}
		editor.putString("imagesize", lst[lst.length - 1]);
		editor.commit();
	}

	/**
	 * Maps the stored choice to a JPEG quality: "1" gives 50, "2" gives 30, and "0" or any other
	 * integer gives 85.
	 */
	public static int getJpegQuality(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String is = settings.getString("quality", "0");

		switch (Integer.parseInt(is)) {
		case 1:
			return 50;
		case 2:
			return 30;
		default:
			return 85;
		}
	}

	/**
	 * Defaults to true when unset.
	 */
	public static boolean getMagnifier(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("magnifier", true);
	}

	public static void setMagnifier(Context context, boolean b) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("magnifier", b);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public static boolean getUseNewPdfConverter(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("use_new_pdf_converter", true);
	}

	/**
	 * Defaults to false when unset.
	 */
	public static boolean getNotUseDefaultFolder(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("not_use_default_folder", false);
	}

	/**
	 * Defaults to true when unset.
	 */
	public static boolean getMidCorners(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("midcorners", true);
	}

	public static void setMidCorners(Context context, boolean b) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("midcorners", b);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public static boolean getSwipeToDel(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("swipe_to_del", true);
	}

    /**
     * Shares the "mlautocrop" key with setMlAutoCrop and defaults to false.
     */
    public static boolean getMlAutoCrop(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getBoolean("mlautocrop", false);
    }

	/**
	 * Defaults to true when unset.
	 */
	public static boolean getBatchAutoCrop(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("batchautocrop", true);
	}

	public static void setBatchAutoCrop(Context context, boolean val) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("batchautocrop", val);
		editor.commit();
	}

	/**
	 * The default depends on the device: 1 when DeviceInfo.getCpuCount() reports more than one
	 * CPU, otherwise 0. A stored value always takes priority.
	 */
	public static int getBatchPreset(Context context) {
		int defVal;
		if (DeviceInfo.getCpuCount() > 1)
			defVal = 1;
		else
			defVal = 0;

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getInt("batchpreset", defVal);
	}

	public static void setBatchPreset(Context context, int preset) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("batchpreset", preset);
		editor.commit();
	}

	/**
	 * Unlike the batch and re-edit presets, the default here is fixed at 1 whatever the CPU count.
	 */
	public static int getPreset(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getInt("preset", 1);
	}

	public static void setPreset(Context context, int preset) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("preset", preset);
        editor.commit();
	}

    /**
     * Only ever becomes true: the setter below takes no value and always stores true.
     */
    public static boolean getOldProjectsChecked(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getBoolean("old_projects_checked", false);
    }

    public static void setOldProjectsChecked(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("old_projects_checked", true);
        editor.commit();
    }

    /**
     * Shares the "mlpreset" key with setMlPreset and defaults to 0.
     */
    public static int getMlPreset(Context context) {
        int defVal = 0;

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getInt("mlpreset", defVal);
    }

	/**
	 * Uses the same CPU-count default as getBatchPreset, but reads its own "reeditpreset" key.
	 */
	public static int getReeditPreset(Context context) {
		int defVal;
		if (DeviceInfo.getCpuCount() > 1)
			defVal = 1;
		else
			defVal = 0;

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getInt("reeditpreset", defVal);
	}

	public static void setReeditPreset(Context context, int preset) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("reeditpreset", preset);
		editor.commit();
	}

	/**
	 * Defaults to true when unset.
	 */
	public static boolean getReeditAutoCrop(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("reeditautocrop", true);
	}

	public static void setReeditAutoCrop(Context context, boolean val) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("reeditautocrop", val);
		editor.commit();
	}

	/**
	 * Defaults to "eng" when no OCR language has been stored.
	 */
	public static String getOcrLanguage(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("ocrlanguage", "eng");
	}

	public static void setOcrLanguage(Context context, String lang) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("ocrlanguage", lang);
		editor.commit();
	}

    /**
     * Builds the key by appending type to the prefix, so with type "A" the key is
     * "genmarkersizeA". The getter and setter must be given the same type string. Each type falls
     * back to 15 until it is set.
     */
    public static int getGenMarkerSize(Context context, String type) {
        int defVal = 15;

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getInt("genmarkersize" + type, defVal);
    }

	public static void setGenMarkerSize(Context context, String type, int size) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("genmarkersize" + type, size);
		editor.commit();
	}

    /**
     * The default colour is a constant int used by every type until that type's key is written.
     */
    public static int getGenMarkerColor(Context context, String type) {
        int defVal = 0xFFFFFF00;

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getInt("genmarkercolor" + type, defVal);
    }

    public static void setGenMarkerColor(Context context, String type, int color) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("genmarkercolor" + type, color);
        editor.commit();
    }

    /**
     * Per-type brush style with a default of 0. The key follows the prefix-plus-type pattern.
     */
    public static int getGenBrushType(Context context, String type) {
        int defVal = 0;

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getInt("genbrushtype" + type, defVal);
    }

    public static void setGenBrushType(Context context, String type, int val) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("genbrushtype" + type, val);
        editor.commit();
    }

    /**
     * Per-type brush size with a default of 10.
     */
    public static int getGenBrushSize(Context context, String type) {
        int defVal = 10;

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getInt("genbrushsize" + type, defVal);
    }

    public static void setGenBrushSize(Context context, String type, int size) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("genbrushsize" + type, size);
        editor.commit();
    }

    /**
     * Per-type brush colour. The default is a fixed int shared by all types until each one is set.
     */
    public static int getGenBrushColor(Context context, String type) {
        int defVal = 0xFF0000FF;

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getInt("genbrushcolor" + type, defVal);
    }

    public static void setGenBrushColor(Context context, String type, int color) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("genbrushcolor" + type, color);
        editor.commit();
    }

	/**
	 * Per-type text size with a default of 30.
	 */
	public static int getTextSize(Context context, String type) {
		int defVal = 30;

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getInt("textsize" + type, defVal);
	}

	public static void setTextSize(Context context, String type, int size) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("textsize" + type, size);
		editor.commit();
	}

    /**
     * Per-type pen type with a default of 2.
     */
    public static int getSpenType(Context context, String type) {
        int defVal = 2;

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getInt("spentype" + type, defVal);
    }

    public static void setSpenType(Context context, String type, int spenType) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("spentype" + type, spenType);
        editor.commit();
    }

    /**
     * Returns an empty string for a type whose name has not been stored.
     */
    public static String getSpenName(Context context, String type) {
        String defVal = "";

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getString("spenname" + type, defVal);
    }

    public static void setSpenName(Context context, String type, String spenName) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("spenname" + type, spenName);
        editor.commit();
    }

    /**
     * Per-type pen size with a default of 10.
     */
    public static int getSpenSize(Context context, String type) {
        int defVal = 10;

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getInt("spensize" + type, defVal);
    }

    public static void setSpenSize(Context context, String type, int size) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("spensize" + type, size);
        editor.commit();
    }

    /**
     * Per-type pen colour. The default is a fixed int used until a colour is stored for that type.
     */
    public static int getSpenColor(Context context, String type) {
        int defVal = 0xFF000000;

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getInt("spencolor" + type, defVal);
    }

    public static void setSpenColor(Context context, String type, int color) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("spencolor" + type, color);
        editor.commit();
    }

    /**
     * Per-type eraser size with a default of 30.
     */
    public static int getEraserSize(Context context, String type) {
        int defVal = 30;

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getInt("erasersize" + type, defVal);
    }

    public static void setEraserSize(Context context, String type, int size) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("erasersize" + type, size);
        editor.commit();
    }

	/**
	 * getFolder reads this index back and returns 0 when none is stored.
	 */
	public static void setFolder(Context context, int folder) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("folder", folder);
		editor.commit();
	}

	/**
	 * A one-way flag: setFoldersCreated only ever stores true, and nothing here clears it.
	 */
	public static boolean getFoldersCreated(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("folderscreated", false);
	}

	public static void setFoldersCreated(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("folderscreated", true);
		editor.commit();
	}

	public static int getFolder(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getInt("folder", 0);
	}

	/**
	 * Defaults to true when unset.
	 */
	public static boolean getUseFolders(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("use_folders", true);
	}

	/**
	 * The theme is stored as a string and parsed here, with "0" as the default. isLightTheme
	 * depends on this number.
	 */
	public static int getUiTheme(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return Integer.parseInt(settings.getString("ui_theme", "0"));
	}

	/**
	 * Returns the folder name "Common" when none is stored.
	 */
	public static String getDefaultDocFolder(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("defaultdocfolder", "Common");
	}

	/**
	 * Defaults to true when unset.
	 */
	public static boolean getAutoSelect(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getBoolean("autoselect", true);
	}

	/**
	 * A string-valued flash mode, defaulting to empty. It is independent of the int
	 * "camera2flashmode" setting.
	 */
	public static String getFlashMode(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString("flashmode", "");
	}

	public static void setFlashMode(Context context, String mode) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("flashmode", mode);
		editor.commit();
	}

	/**
	 * Builds a document name from the "default_name" style and the number. Locale.US keeps the
	 * date digits ASCII on every device locale. For example, number 7 with style 1 gives "Scan 7("
	 * plus a two-digit year, month and day joined by dots, plus ")".
	 */
	public static String buildDefaultName(Context context, int number) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SimpleDateFormat fmt1 = new SimpleDateFormat("yy.MM.dd", Locale.US);
		Date d = new Date();
		String s = fmt1.format(d);
		String ds = Integer.toString(number);

		switch (Integer.parseInt(settings.getString("default_name", "0"))) {
		// The default label sits directly above case 0, so any unrecognised style falls through to
		// the plain "Scan N" name.
		default:
		case 0:
			return "Scan " + ds;

		case 1:
			return "Scan " + ds + "(" + s + ")";

		// Styles 2, 3 and 5 return only a timestamp and ignore number, so two calls within the
		// same second give the same name.
		case 2:
			fmt1 = new SimpleDateFormat("yyMMddHHmmss", Locale.US);
			d = new Date();
			return fmt1.format(d);

		case 3:
			fmt1 = new SimpleDateFormat("yy.MM.dd HH:mm:ss", Locale.US);
			d = new Date();
			return fmt1.format(d);

		// Same shape as style 1, but with the day first in the date.
		case 4:
			fmt1 = new SimpleDateFormat("dd.MM.yy", Locale.US);
			d = new Date();
			s = fmt1.format(d);
			return "Scan " + ds + "(" + s + ")";

		case 5:
			fmt1 = new SimpleDateFormat("dd.MM.yy HH:mm:ss", Locale.US);
			d = new Date();
			return fmt1.format(d);
		}

	}

	/**
	 * Writes the portrait width into size[0] and the height into size[1], in inches, for the
	 * stored paper name. The caller must pass an array of at least two elements.
	 */
	public static void fillPaperSize(Context context, float[] size) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		String ps = settings.getString("papersize", "A4");

		if (ps.equals("A4")) {
			size[0] = 8.27f;
			size[1] = 11.69f;
		} else if (ps.equals("Letter")) {
			size[0] = 8.5f;
			size[1] = 11.0f;
		} else if (ps.equals("Legal")) {
			size[0] = 8.5f;
			size[1] = 14.0f;
		} else if (ps.equals("Executive")) {
			size[0] = 7.25f;
			size[1] = 10.5f;
		} else if (ps.equals("Tabloid")) { // Ledger
			size[0] = 11.0f;
			size[1] = 17.0f;
		} else if (ps.equals("A3")) {
			size[0] = 11.69f;
			size[1] = 16.54f;
		} else if (ps.equals("B4")) {
			size[0] = 10.12f;
			size[1] = 14.33f;
		} else if (ps.equals("B5")) {
			size[0] = 7.17f;
			size[1] = 10.12f;
		} else if (ps.equals("Business card")) {
			size[0] = 2.125f;
			size[1] = 3.37f;
		} else if (ps.equals("US Business card")) {
			size[0] = 2.0f;
			size[1] = 3.5f;
		} else if (ps.equals("Envelope #10")) {
			size[0] = 4.125f;
			size[1] = 9.5f;
		} else if (ps.equals("Envelope Monarch")) {
			size[0] = 3.875f;
			size[1] = 7.5f;
		} else {
			size[0] = 8.27f;
			size[1] = 11.69f;
		}
	}

    /**
     * Returns null, not an empty string, when no signature has been stored.
     */
    public static String getCurSignature(Context context) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        return settings.getString("cursignature", null);
    }

	/**
	 * The stored string must be a decimal integer, because Integer.parseInt throws
	 * NumberFormatException otherwise. -1 means unset.
	 */
	public static int getUiLayout(Context context) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return Integer.parseInt(settings.getString("ui_layout", "-1"));
	}
}
