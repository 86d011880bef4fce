/*
 * A DrawTool built on the Samsung Pen SDK. init() checks the user preference and the device, then
 * initializes the SDK. createView() builds pen, eraser and optional text setting panels, a
 * SpenSurfaceView and a one-page note document, applies saved settings and registers listener
 * objects that read and write this tool's package-visible fields. Menu ids reach processCommand,
 * which switches the active input type's action or toggles a settings panel. updateMenu reflects
 * the current action and the undo and redo flags. Everything after init dereferences surfaceView,
 * the layouts or pageDoc, so createView must have run first.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenNoteDoc;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.SpenColorPickerListener;
import com.samsung.android.sdk.pen.engine.SpenSurfaceView;
import com.samsung.android.sdk.pen.engine.SpenTextChangeListener;
import com.samsung.android.sdk.pen.engine.SpenTouchListener;
import com.samsung.android.sdk.pen.settingui.SpenSettingEraserLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingPenLayout;
import com.samsung.android.sdk.pen.settingui.SpenSettingTextLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

public class SpenDrawTool extends DrawTool {
	protected SpenNoteDoc noteDoc;
	protected SpenPageDoc pageDoc;
	protected SpenSurfaceView surfaceView;
	protected SpenSettingPenLayout penLayout;
	protected SpenSettingEraserLayout eraserLayout;
	/**
	 * Set by init from the SDK's feature check. When false, finger is the only input type and the
	 * pen/finger menu item is removed.
	 */
	protected boolean spenEnabled;
	SpenSettingTextLayout textLayout;
	/**
	 * The downscaled path of the current page's image, or null when no background was loaded.
	 * CanvasLayoutListener reads it too.
	 */
	String backgroundImagePath;
	/**
	 * Taken from createView's withTextTool argument. textLayout is created only when this is true.
	 */
	boolean textEnabled;
	/**
	 * The input type, pen or finger, whose action the menu commands change.
	 */
	protected int toolType = SpenSurfaceView.TOOL_SPEN;
	/**
	 * Mirrored from the page history by HistoryChangeListener and read by updateMenu to set the
	 * undo and redo icons.
	 */
	boolean undoable = false;
	boolean redoable = false;
	SpenTextChangeListener textChangeListener = new TextChangeListener(this);

	/*
	 * Samsung models on which the Spen SDK is not used.
	 */
	static String[] unsupportedModels = new String[] { "GT-S5310", };

	/**
	 * Converts a screen point to a page-space rectangle
	 * of the given size, centred on that point.
	 *
	 * @param x screen space
	 * @param y screen space
	 * @param w page space
	 * @param h page space
	 * @return page space
	 */
	final
	RectF toPageRect(float x, float y, float w, float h) {
		float scrollX = surfaceView.getPan().x;
		float scrollY = surfaceView.getPan().y;
		float zoom = surfaceView.getZoomRatio();

		// Multiplying by zoom here and dividing by zoom below keeps the rectangle w by h in page
		// space. For example, pan (100, 50), zoom 2, point (200, 100) and w 10 give left 100 +
		// 190/2 = 195 and right 100 + 210/2 = 205.
		w *= zoom;
		h *= zoom;
		RectF rect = new RectF();

		rect.set(scrollX + (x - w / 2) / zoom, scrollY + (y - h / 2) / zoom,
				scrollX + (x + w / 2) / zoom, scrollY + (y + h / 2) / zoom);
		return rect;
	}

	static
	boolean isSpenSupported(Context context) {
		// Support needs API level 14 or later, a manufacturer string containing "samsung", a model
		// not in unsupportedModels, and a CPU architecture whose first three letters are "arm" or
		// "aar", e.g. "armv7l" or "aarch64".
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			String model = Build.MODEL;
			String manufacturer = Build.MANUFACTURER;

			if (manufacturer.toLowerCase().contains("samsung") == false) {
				return false;
			}
			for (String m : unsupportedModels) {
				if (model.equalsIgnoreCase(m)) {
					return false;
				}
			}
			/*
			 * Model is supported, now check the architecture.
			 */
			String arch = System.getProperty("os.arch").substring(0, 3).toLowerCase();
			if (arch.equals("arm") || arch.equals("aar")) {
				return true;
			}
		}
		return false;
	}

	final void refreshMenu() {
		// mContext is null until init has run, so an early listener callback does nothing here.
		if (mContext != null) {
			mContext.refreshMenu();
		}
	}

	private
	void hideSettingLayouts() {
		eraserLayout.setVisibility(View.GONE);
		penLayout.setVisibility(View.GONE);
		if (textEnabled) {
			textLayout.setVisibility(View.GONE);
		}
	}

	void applySettings() {
        // Apply saved settings to engine and setting view
		SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
		penInfo.color = Preferences.getSpenColor(mContext, prefSuffics);
		penInfo.size = Preferences.getSpenSize(mContext, prefSuffics);
		String spenName = Preferences.getSpenName(mContext, prefSuffics);
		// An empty saved name leaves the default pen of a new SpenSettingPenInfo.
		if (spenName.length() > 0) {
			penInfo.name = spenName;
		}
		surfaceView.setPenSettingInfo(penInfo
				);
		penLayout.setInfo(penInfo);
		SpenSettingEraserInfo eraserInfo = new SpenSettingEraserInfo();
		eraserInfo.size = Preferences.getEraserSize(mContext, prefSuffics);
		surfaceView.setEraserSettingInfo(eraserInfo);
		eraserLayout.setInfo(eraserInfo);
		if (textEnabled) {
			SpenSettingTextInfo textInfo = new SpenSettingTextInfo();
			textInfo.size = Preferences.getTextSize(mContext, prefSuffics);
			surfaceView.setTextSettingInfo(textInfo);
			textLayout.setInfo(textInfo);
		}
	}

	void setToolType(int type) {
		// Reads the action of the type that is active now, before switching, so the chosen stroke,
		// eraser or text action carries over to the new type.
		int action = surfaceView.getToolTypeAction(toolType);

		if (type == SpenSurfaceView.TOOL_SPEN) {
			toolType = SpenSurfaceView.TOOL_SPEN;
			surfaceView.setToolTypeAction(toolType, action);
			// In pen mode the finger is set to gestures, so it pans and zooms instead of drawing.
			// Switching to finger leaves the pen's action untouched.
			surfaceView.setToolTypeAction(SpenSurfaceView.TOOL_FINGER,
					SpenSurfaceView.ACTION_GESTURE);
		} else {
			toolType = SpenSurfaceView.TOOL_FINGER;
			surfaceView.setToolTypeAction(toolType, action);
		}
		refreshMenu();
	}

	void updateSpenItem(Menu menu) {
		if (menu == null) {
			return;
		}

		MenuItem item = menu.findItem(R.id.menu_spen);
		if (item == null) {
			return;
		}
		// Without pen support the toggle is removed. Otherwise its icon and title show the current
		// mode.
		if ( !spenEnabled) {
			menu.removeItem(R.id.menu_spen);
		} else {
			if (toolType == SpenSurfaceView.TOOL_FINGER) {
				item.setIcon(R.drawable.finger);
				item.setTitle(R.string.spen_finger);
			} else {
				item.setIcon(R.drawable.finger_no);
				item.setTitle(R.string.only_spen);
			}
		}
	}

	void updateToolIcons(Menu menu, int sel) {
		if (menu == null) {
			return;
		}

		MenuItem eraserItem = menu.findItem(R.id.menu_eraser);
		MenuItem penStyleItem = menu.findItem(R.id.menu_pen_style);
		if ((eraserItem == null) || (penStyleItem == null)) {
			return;
		}

		MenuItem textItem = null;

		if (textEnabled) {
			textItem = menu.findItem(R.id.menu_text);
		}
		// The selected tool gets its highlighted icon and the others their plain one. Any other id
		// leaves the icons unchanged, but the panels are still hidden.
		switch (sel) {
		case R.id.menu_eraser:
			eraserItem.setIcon(R.drawable.eraser_sel);
			penStyleItem.setIcon(R.drawable.pen_style);
			if (textItem != null) {
				textItem.setIcon(R.drawable.text_d);
			}
			break;
		case R.id.menu_text:
			eraserItem.setIcon(R.drawable.eraser);
			penStyleItem.setIcon(R.drawable.pen_style);
			if (textItem != null) {
				textItem.setIcon(R.drawable.text_d_sel);
			}
			break;
		case R.id.menu_pen_style:
			eraserItem.setIcon(R.drawable.eraser);
			penStyleItem.setIcon(R.drawable.pen_style_sel);
			if (textItem != null) {
				textItem.setIcon(R.drawable.text_d);
			}
			break;
		default:
			break;
		}
		// Every call that finds both items closes all setting panels, so a menu update always
		// closes any open panel.
		hideSettingLayouts();
	}

	void updateUndoIcon(Menu menu, boolean enabled) {
		if (menu == null) {
			return;
		}
		MenuItem item = menu.findItem(R.id.menu_undo);
		if (item == null) {
			return;
		}
		// A disabled state swaps in an empty icon rather than removing the item.
		item.setIcon(enabled ? R.drawable.undo : R.drawable.empty);
	}

	void undoOrRedo(boolean undo) {
		// pageDoc stays null until createView succeeds.
		if (pageDoc == null)
			return;

		if (undo) {
			if (pageDoc.isUndoable()) {
				SpenPageDoc.HistoryUpdateInfo[] undoInfoList = pageDoc.undo();
				// The engine returns the areas it changed, and the surface view needs them to
				// redraw.
				surfaceView.updateUndo(undoInfoList);
			}
		} else {
			if (pageDoc.isRedoable()) {
				SpenPageDoc.HistoryUpdateInfo[] redoInfoList = pageDoc.redo();
				surfaceView.updateRedo(redoInfoList);
			}
		}
	}

	void togglePenSettings() {
		// The first tap selects the stroke action. Once stroke is active, later taps show or hide
		// the pen panel.
		if (surfaceView.getToolTypeAction(toolType) == SpenSurfaceView.ACTION_STROKE) {
			if (penLayout.isShown()) {
				penLayout.setVisibility(View.GONE);
			} else {
				penLayout.setViewMode(2);
				penLayout.setVisibility(View.VISIBLE);
			}
		} else {
			surfaceView.setToolTypeAction(toolType,
					SpenSurfaceView.ACTION_STROKE);
			refreshMenu();
			// In finger mode with pen support, the pen is given the same action so both inputs
			// draw.
			if ((toolType == SpenSurfaceView.TOOL_FINGER) && spenEnabled) {
				surfaceView.setToolTypeAction(SpenSurfaceView.TOOL_SPEN,
					SpenSurfaceView.ACTION_STROKE);
			}
		}
	}

	void updateRedoIcon(Menu menu, boolean enabled) {
		if (menu == null) {
			return;
		}
		MenuItem item = menu.findItem(R.id.menu_redo);
		if (item == null) {
			return;
		}
		item.setIcon(enabled ? R.drawable.redo : R.drawable.empty);
	}

	void toggleEraserSettings() {
		// Same pattern as togglePenSettings: the first tap selects the eraser action, and later
		// taps show or hide the eraser panel.
		if (surfaceView.getToolTypeAction(toolType) == SpenSurfaceView.ACTION_ERASER) {
			if (eraserLayout.isShown()) {
				eraserLayout.setVisibility(View.GONE);
			} else {
				eraserLayout.setViewMode(0);
				eraserLayout.setVisibility(View.VISIBLE);
			}
		} else {
			surfaceView.setToolTypeAction(toolType,
					SpenSurfaceView.ACTION_ERASER);
			refreshMenu();
			if ((toolType == SpenSurfaceView.TOOL_FINGER) && spenEnabled) {
				surfaceView.setToolTypeAction(SpenSurfaceView.TOOL_SPEN,
					SpenSurfaceView.ACTION_ERASER);
			}
		}
	}

	/**
	 * These listeners hold this tool and are registered on the SDK objects in createView.
	 */
	private SpenTouchListener touchListener = new TextBoxTouchListener(this);

	private SpenPageDoc.HistoryListener historyListener = new HistoryChangeListener(this);

	private SpenColorPickerListener colorPickerListener = new ColorPickerChangeListener(this);
	private SpenSettingEraserLayout.EventListener eraserListener = new EraserClearListener(this);

	@Override
	@SuppressLint("NewApi")
	public
	boolean createView(FrameLayout settingsLayout,
			RelativeLayout canvasLayout, boolean loadBackground,
			boolean withTextTool, float ratio) {
		// Must be set before the layouts are built, because the text panel's creation and
		// attachment depend on it.
		textEnabled = withTextTool;

		// The panels are created before the surface view exists and are linked to it later through
		// setCanvasView.
		penLayout = new SpenSettingPenLayout(mContext, new String(),
				canvasLayout);
		if (penLayout == null) {
			Toast.makeText(mContext, "Cannot create new PenSettingView.",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		eraserLayout = new SpenSettingEraserLayout(mContext, new String(),
				canvasLayout);
		if (eraserLayout == null) {
			Toast.makeText(mContext, "Cannot create new EraserSettingView.",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (textEnabled) {
			textLayout = new SpenSettingTextLayout(mContext, new String(),
					new HashMap<String, String>(), canvasLayout);
			if (textLayout == null) {
				Toast.makeText(mContext, "Cannot create new TextSettingView.",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		settingsLayout.addView(penLayout);
		settingsLayout.addView(eraserLayout);
		if (textEnabled) {
			settingsLayout.addView(textLayout);
		}

		/* Create SpenSurfaceView instance. */
		surfaceView = new SpenSurfaceView(mContext);
		if (surfaceView == null) {
			Toast.makeText(mContext, "Cannot create new SpenSurfaceView.",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		canvasLayout.addView(surfaceView);
		penLayout.setCanvasView(surfaceView);
		eraserLayout.setCanvasView(surfaceView);
		if (textEnabled) {
			textLayout.setCanvasView(surfaceView);
		}

		// The screen size decides the document size or zoom below. If getRectSize throws, the
		// display's width and height getters fill the rectangle instead.
		Display display = mContext.getWindowManager().getDefaultDisplay();
		Rect rect = new Rect();

		try {
			display.getRectSize(rect);
		} catch (Exception ex) {
			rect = new Rect(0, 0, display.getWidth(), display.getHeight());
		}

		try {
			if (loadBackground) {
				// When a page is current, the document takes the downscaled image's pixel size,
				// and the zoom makes the document width fill ratio of the screen width. For
				// example, screen 1080, ratio 0.9 and document 1944 give zoom 0.5.
				int currentPage = AppSession.getCurrentPage();
				if (currentPage != -1) {
					backgroundImagePath = AppSession.getInstance().getPage(currentPage).getPageImagePath();
					backgroundImagePath = 
						AppUtils.downscaleImage(mContext, backgroundImagePath);
					Point imageSize = AppUtils.getImageSize(backgroundImagePath);

					noteDoc = new SpenNoteDoc(mContext, 
						imageSize.x, imageSize.y);
					int docWidth = noteDoc.getWidth();

					surfaceView.setZoom(0, 0, rect.width() * ratio / docWidth);
				} else {
					// Without a background, the document is a square with the screen's shorter
					// side, e.g. 1080 by 1080 on a 1080 by 1920 screen.
					int sz = Math.min(rect.width(), rect.height());
					noteDoc = new SpenNoteDoc(mContext, sz, sz);
				}
			} else {
				int sz = Math.min(rect.width(), rect.height());
				noteDoc = new SpenNoteDoc(mContext, sz, sz);
			}
		} catch (IOException e) {
			Toast.makeText(mContext, "Cannot create new NoteDoc",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		pageDoc = noteDoc.appendPage();
		pageDoc.setBackgroundColor(Color.WHITE);
		surfaceView.setPageDoc(pageDoc, true);

		// applySettings uses surfaceView and the panels, so it must come after both exist.
		applySettings();

		// Set listener that will receive touch event fired from Spen.
		surfaceView.setTouchListener(touchListener);
		surfaceView.setColorPickerListener(colorPickerListener);
		pageDoc.setHistoryListener(historyListener);
		eraserLayout.setEraserListener(eraserListener);
		surfaceView.setTextChangeListener(textChangeListener);

		// The background is set only when createView was asked to load one and an image path was
		// found.
		if (loadBackground && (backgroundImagePath != null)
				&& (backgroundImagePath.length() != 0)) {
			pageDoc.setBackgroundImageMode(2);
			pageDoc.setBackgroundImage(backgroundImagePath);
			surfaceView.update();
		}

		surfaceView.addOnLayoutChangeListener(new CanvasLayoutListener(this));

		// Clearing after setup keeps the background and initial changes out of the undo history.
		pageDoc.clearHistory();

		// With pen support, the saved input type is restored. Without it, the finger draws
		// strokes.
		if (spenEnabled) {
			setToolType(Preferences.getSpenType(mContext, prefSuffics));
		} else {
			toolType = SpenSurfaceView.TOOL_FINGER;
			surfaceView.setToolTypeAction(toolType,
					SpenSurfaceView.ACTION_STROKE);
		}
		refreshMenu();

		return false;
	}

	public
	void toggleTextSettings() {
		// Any open control on the canvas is closed before the text action or panel changes.
		surfaceView.closeControl();
		if (surfaceView.getToolTypeAction(toolType) == SpenSurfaceView.ACTION_TEXT) {
			if (textLayout.isShown()) {
				textLayout.setVisibility(View.GONE);
			} else {
				textLayout
						.setViewMode(0);
				textLayout.setVisibility(View.VISIBLE);
			}
		} else {
			surfaceView.setToolTypeAction(toolType,
					SpenSurfaceView.ACTION_TEXT);
			refreshMenu();
			if ((toolType == SpenSurfaceView.TOOL_FINGER) && spenEnabled) {
				surfaceView.setToolTypeAction(SpenSurfaceView.TOOL_SPEN,
					SpenSurfaceView.ACTION_TEXT);
			}
		}
	}

/*
 * All public methods follow
 */

	@Override
	public
	void free() {
		// Closes the surface view before the document and nulls each reference, so calling free
		// twice does nothing the second time. An error while closing the document is printed and
		// ignored.
		if (surfaceView != null) {
			surfaceView.close();
			surfaceView = null;
		}
		if (noteDoc != null) {
			try {
				noteDoc.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			noteDoc = null;
		}
	}

	@Override
	public
	int getABarMenuID() {
		return R.menu.draw_abar;
	}

	@Override
	public
	int getMenuID() {
		return R.menu.draw;
	}

	@Override
	public
	int getTBarMenuID() {
		return R.menu.draw_tbar;
	}

	@Override
	public
	InitResult init(DrawActivity context) {
		// The checks run cheapest first: the user preference, then the device, and only then the
		// SDK initialization.
		if ( !Preferences.getTryUseSpen(context)) {
			return InitResult.RET_NOTAVAILABLE;
		}

		if ( !isSpenSupported(context)) {
			return InitResult.RET_NOTAVAILABLE;
		}

		super.init(context);
	
		spenEnabled = false;

		Spen spen = new Spen();

		try {
			spen.initialize(mContext);
			spenEnabled = spen.isFeatureEnabled(0);
		} catch (SsdkUnsupportedException e) {
			if (InstallHelper.handleUnsupportedSdk(context, e, BuildInfo.store)) {
				return InitResult.RET_NEEDINSTALL;
			} else {
				return InitResult.RET_NOTAVAILABLE;
			}
		} catch (Exception e) {
			Toast.makeText(mContext, "Cannot initialize Spen.",
				Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return InitResult.RET_NOTAVAILABLE;
		}
		return InitResult.RET_OK;
	}

	@Override
	public
	boolean processCommand(int id) {
		// Returns true for the six ids handled here and false for any other, so the caller can
		// handle those ids itself.
		switch (id) {
		case R.id.menu_undo:
			undoOrRedo(true);
			break;
		case R.id.menu_redo:
			undoOrRedo(false);
			break;
		case R.id.menu_pen_style:
			togglePenSettings();
			break;
		case R.id.menu_eraser:
			toggleEraserSettings();
			break;
		case R.id.menu_text:
			toggleTextSettings();
			break;
		case R.id.menu_spen:
			if (toolType == SpenSurfaceView.TOOL_FINGER) {
				setToolType(SpenSurfaceView.TOOL_SPEN);
			} else {
				setToolType(SpenSurfaceView.TOOL_FINGER);
			}
			// The new input type is saved so createView restores it next time.
			Preferences.setSpenType(mContext, prefSuffics, toolType);
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public
	boolean saveAs(String path) {

		boolean ret = false;
		// The view is updated before capturing so the bitmap includes the latest changes.
		surfaceView.update();
		try {
			Bitmap bmp = surfaceView.capturePage(1);
			if (bmp != null) {
				File f = new File(path);
				// Any failure, including write errors, yields false; the stream is closed in every
				// case.
				final OutputStream os = new FileOutputStream(f);
				try {
					bmp.compress(Bitmap.CompressFormat.JPEG,
						Preferences.getJpegQuality(mContext), os);
					os.flush();
				} finally {
					os.close();
				}
				// ret becomes true only after the JPEG has been written and the stream closed.
				bmp.recycle();
				ret = true;
			}
		} catch (Exception e) {
		}

		return ret;
	}

/**
 * Store the drawn objects as PNG.
 */

	@Override
	public
	boolean saveDrawing(FileOutputStream os) {

		boolean ret = false;
		try {
			// Only the page's drawn objects are rendered, without the background image. The caller
			// owns the stream, and it is not closed here.
			Bitmap bmp = surfaceView.drawObjectList(pageDoc.getObjectList());
			if (bmp != null) {
				// PNG is lossless, so the quality argument has no effect on the output.
				bmp.compress(Bitmap.CompressFormat.PNG,
					Preferences.getJpegQuality(mContext), os);
				bmp.recycle();
				ret = true;
			}
		} catch (Exception e) {
		}

		return ret;
	}

	@Override
	public
	void saveSettingInfo() {
		SpenSettingPenInfo penInfo = penLayout.getInfo();
		Preferences.setSpenColor(mContext, prefSuffics, penInfo.color);
		// Pen and text sizes are rounded to the nearest integer (12.6 becomes 13), while the
		// eraser size is truncated (12.6 becomes 12).
		Preferences.setSpenSize(mContext, prefSuffics, (int) (penInfo.size + 0.5));
		Preferences.setSpenName(mContext, prefSuffics, penInfo.name);
		SpenSettingEraserInfo eraserInfo = eraserLayout.getInfo();
		Preferences.setEraserSize(mContext, prefSuffics, (int) eraserInfo.size);
		if (textEnabled) {
			SpenSettingTextInfo textInfo = textLayout.getInfo();
			Preferences.setTextSize(mContext, prefSuffics, (int) (textInfo.size + 0.5));
		}
	}

	@Override
	public
	void updateMenu(Menu menu) {

		// Each check compares against the same current action, so at most one tool icon is
		// highlighted.
		if (surfaceView.getToolTypeAction(toolType) == SpenSurfaceView.ACTION_STROKE) {
			updateToolIcons(menu, R.id.menu_pen_style);
		}
		if (surfaceView.getToolTypeAction(toolType) == SpenSurfaceView.ACTION_ERASER) {
			updateToolIcons(menu, R.id.menu_eraser);
		}
		if (surfaceView.getToolTypeAction(toolType) == SpenSurfaceView.ACTION_TEXT) {
			updateToolIcons(menu, R.id.menu_text);
		}
		// The text item is removed when the text tool was not enabled in createView.
		if ( !textEnabled) {
			menu.removeItem(R.id.menu_text);
		}

		updateUndoIcon(menu, undoable);
		updateRedoIcon(menu, redoable);
		updateSpenItem(menu);
	}

}
