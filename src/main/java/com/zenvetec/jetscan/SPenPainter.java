/*
 * Provides a drawing surface built on the Samsung Pen SDK for a DrawActivity. init gates on the
 * user preference, the device checks and SDK initialization, and createView must follow it.
 * createView builds the pen, eraser and optional text setting panels and the surface view, sizes a
 * one-page note document, and wires listeners. Menu ids go through processCommand, which switches
 * the action of the active tool type (mToolType), toggles between S Pen only and finger drawing,
 * and steps undo/redo. The menu helpers do nothing until onCreateOptionsMenu stores mainMenu, and
 * the save methods export the page as JPEG or only its objects as PNG.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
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
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;
import com.samsung.android.sdk.pen.document.SpenPageDoc;
import com.samsung.android.sdk.pen.engine.SpenColorPickerListener;
import com.samsung.android.sdk.pen.engine.SpenControlBase;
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

public class SPenPainter extends Painter {
	/**
	 * True only when the Spen package initialized and reported the DEVICE_PEN feature; it decides
	 * whether the S Pen menu item stays and whether the finger is made to draw.
	 */
	protected boolean isSpenFeatureEnabled;

	protected SpenSurfaceView mSpenSurfaceView;
	protected SpenNoteDoc mSpenNoteDoc;
	protected SpenPageDoc mSpenPageDoc;
	protected SpenSettingPenLayout mPenSettingView;
	protected SpenSettingEraserLayout mEraserSettingView;
	private SpenSettingTextLayout mTextSettingView;
	private boolean useText;
	/**
	 * Tool type whose action the pen, eraser and text commands change; setToolType switches it, or
	 * createView forces TOOL_FINGER.
	 */
	protected int mToolType = SpenSurfaceView.TOOL_SPEN;
	/**
	 * Stored by onCreateOptionsMenu; each menu helper returns without effect while it is null.
	 */
	Menu mainMenu = null;
	/**
	 * Background image path, replaced by the resized copy when one is made; stays null unless the
	 * current page image is used.
	 */
	private String imagePath;

	/**
	 * Device models refused even when every other check in canSupported passes.
	 */
	static String blackList[] = {"GT-S5310"};

	/**
	 * Requires API 14 or later, a manufacturer containing "samsung" in any case, a model not in
	 * blackList and an os.arch starting with "arm". For example "armv7l" gives "arm" and true,
	 * while "aarch64" gives "aar" and false.
	 */
	static boolean canSupported(Context context) {
		int sdkVer = android.os.Build.VERSION.SDK_INT;

		if (sdkVer >= 14) {
			String model = android.os.Build.MODEL;
			String deviceMan = android.os.Build.MANUFACTURER;
			if (deviceMan.toLowerCase().contains("samsung")) {
				for (String black : blackList) {
					if (model.equalsIgnoreCase (black))
						return false;
				}
				// it is a Samsung, now check for ARM arch.
				if (System.getProperty("os.arch").substring(0, 3).toLowerCase().equals("arm"))
					return true;
				else
					return false;
			}
		}
		return false;
	}

	@Override
	public INIT_RETURN init(DrawActivity context)
	{
		// These checks return before super.init, so the base painter stays uninitialized when the
		// S Pen path is refused.
		if (!Prefs.getUseSPen(context))
			return INIT_RETURN.RET_NOTAVAILABLE;

		if (!canSupported(context)) {
			return INIT_RETURN.RET_NOTAVAILABLE;
		}
		super.init(context);

		// Reset before the try so that any failure below leaves the finger-only mode.
		isSpenFeatureEnabled = false;

		Spen mSpenPackage = new Spen();

		try {
			mSpenPackage.initialize(mContext);
			isSpenFeatureEnabled = mSpenPackage
					.isFeatureEnabled(Spen.DEVICE_PEN);
		} catch (SsdkUnsupportedException e) {
			// InstallHelper decides whether the user can install the missing SDK; if so the caller
			// gets RET_NEEDINSTALL instead of RET_NOTAVAILABLE.
			if (InstallHelper.handleUnsupportedSdk(context, e,
					BuildInfo.store)) {
				return INIT_RETURN.RET_NEEDINSTALL;
			}
			return INIT_RETURN.RET_NOTAVAILABLE;
		} catch (Exception e1) {
			Toast.makeText(mContext, "Cannot initialize Spen.",
					Toast.LENGTH_SHORT).show();
			e1.printStackTrace();
			return INIT_RETURN.RET_NOTAVAILABLE;
		}
		return INIT_RETURN.RET_OK;
	}

	@Override
	@SuppressLint("NewApi")
	public boolean createView(FrameLayout viewContainer, RelativeLayout viewLayout, boolean useCurImage, boolean useText, float canvasZoomRatio)
	{
		// Kept because initSettingInfo, saveSettingInfo, selectButton, closeSettingView and the
		// color picker touch the text panel only when this is true.
		this.useText = useText;

		// Pen setting view
		mPenSettingView = new SpenSettingPenLayout(mContext,
				new String(), viewLayout);
		if (mPenSettingView == null) {
			Toast.makeText(mContext, "Cannot create new PenSettingView.",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// Eraser setting view
		mEraserSettingView = new SpenSettingEraserLayout(mContext,
				new String(), viewLayout);
		if (mEraserSettingView == null) {
			Toast.makeText(mContext, "Cannot create new EraserSettingView.",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		if (useText) {
			// Text setting view
			mTextSettingView = new SpenSettingTextLayout(mContext, new String(),
					new HashMap<String,String>(), viewLayout);
			if (mTextSettingView == null) {
				Toast.makeText(mContext, "Cannot create new TextSettingView.",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		// Set to view group
		viewContainer.addView(mPenSettingView);
		viewContainer.addView(mEraserSettingView);
		if (useText) {
			viewContainer.addView(mTextSettingView);
		}

		mSpenSurfaceView = new SpenSurfaceView(mContext);
		if (mSpenSurfaceView == null) {
			Toast.makeText(mContext, "Cannot create new SpenSurfaceView.",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		viewLayout.addView(mSpenSurfaceView);

		// The panels are bound to the surface only after it has been created and added, so their
		// changes apply to this surface.
		mPenSettingView.setCanvasView(mSpenSurfaceView);
		mEraserSettingView.setCanvasView(mSpenSurfaceView);
		if (useText) {
			mTextSettingView.setCanvasView(mSpenSurfaceView);
		}

		Display display = mContext.getWindowManager().getDefaultDisplay();

		Rect rect = new Rect();
		try {
			display.getRectSize(rect);
		} catch (Exception e1) {
			// Fallback size from the older Display getters when getRectSize throws.
			rect = new Rect(0, 0, display.getWidth(), display.getHeight());
		}

		try {
			if (useCurImage) {
				int curPage =  Document.getCurPage();
				// A page index of -1 means there is no current page, which gets the same square
				// document as when no image is requested.
				if (curPage != -1) {
					Page page = Document.getDoc().getPage(curPage);

					imagePath = page.getPageFileName();

					// Check if we need to resize the image
					imagePath = Utils.resizeBitmapForGL(mContext, imagePath);

					Point s = Utils.getBitmapSize(imagePath);
					int wDoc = s.x;
					int hDoc = s.y;

					mSpenNoteDoc = new SpenNoteDoc(mContext, wDoc, hDoc);
					// Calculate the zoom ratio.
					int w = mSpenNoteDoc.getWidth();
					// Zoom that makes the document width fill the screen width times
					// canvasZoomRatio; a 1080 wide screen, ratio 1.0 and a 2160 wide document give
					// 0.5.
					mSpenSurfaceView.setZoom(0, 0, rect.width()*canvasZoomRatio / w);
				} else {
					// Square document on the shorter screen side; a 1080x1920 screen gives
					// 1080x1080.
					int x = Math.min(rect.width(), rect.height());
					int y = x;

					mSpenNoteDoc = new SpenNoteDoc(mContext, x, y);
				}
			} else {
				int x = Math.min(rect.width(), rect.height());
				int y = x;

				mSpenNoteDoc = new SpenNoteDoc(mContext, x, y);
			}
		}

		catch (IOException e) {
			Toast.makeText(mContext, "Cannot create new NoteDoc",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// Only one page is appended, and drawing, history and saving all use it.
		mSpenPageDoc = mSpenNoteDoc.appendPage();
		mSpenPageDoc.setBackgroundColor(useCurImage? Color.WHITE:Color.WHITE);
		mSpenSurfaceView.setPageDoc(mSpenPageDoc, true);

		initSettingInfo();

		// Registered after setPageDoc; the history listener on the page is what drives the undo
		// and redo icons.
		mSpenSurfaceView.setTouchListener(mPenTouchListener);
		mSpenSurfaceView.setColorPickerListener(mColorPickerListener);
		mSpenPageDoc.setHistoryListener(mHistoryListener);
		mEraserSettingView.setEraserListener(mEraserListener);
		mSpenSurfaceView.setTextChangeListener(mTextChangeListener);

		// The background image is applied only when a non-empty path was found above.
		if (useCurImage && imagePath != null && imagePath.length() != 0) {
			mSpenPageDoc.setBackgroundImageMode(2);
			mSpenPageDoc.setBackgroundImage(imagePath);
			mSpenSurfaceView.update();
		}

		mSpenSurfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// After a layout change (ex: keyboard), compute if we need to change the imgZoom.
				if (imagePath != null && imagePath.length() > 0) {
					float w = mSpenSurfaceView.getWidth();
					float h = mSpenSurfaceView.getHeight();
					Point s = Utils.getBitmapSize(imagePath);
					float wImg = s.x;
					float hImg = s.y;
					// Scale at which the image fits the surface, the smaller axis ratio; a
					// 1080x1500 surface and a 540x1000 image give min(2.0, 1.5) = 1.5.
					float imgZoom = Math.min(w / wImg, h / hImg);

					if (imgZoom > 1.0f) {
					}
				}
			}
		});

		// Clearing here makes undo start from the freshly prepared page.
		mSpenPageDoc.clearHistory();

		if (isSpenFeatureEnabled) {
			// With pen support, the tool type saved under prefSuffics is restored, which also
			// updates the menu item.
			setToolType(Prefs.getSpenType(mContext, prefSuffics));
		} else {
			// Without S Pen support the finger draws strokes
			mToolType = SpenSurfaceView.TOOL_FINGER;
			mSpenSurfaceView.setToolTypeAction(mToolType,
					SpenSurfaceView.ACTION_STROKE);
		}
		UpdateSpenButton();
		return false;
	}

	/**
	 * Loads pen color, size and name, eraser size and, with text, text size from Prefs under
	 * prefSuffics, and gives each to both the surface and its panel so they agree. An empty saved
	 * name keeps the default name of the new SpenSettingPenInfo.
	 */
	void initSettingInfo() {
		SpenSettingPenInfo penInfo = new SpenSettingPenInfo();
		penInfo.color = Prefs.getSpenColor(mContext, prefSuffics);
		penInfo.size = Prefs.getSpenSize(mContext, prefSuffics);
		String name = Prefs.getSpenName(mContext, prefSuffics);
		if (name.length() > 0)
			penInfo.name = name;
		mSpenSurfaceView.setPenSettingInfo(penInfo);
		mPenSettingView.setInfo(penInfo);

		SpenSettingEraserInfo eraserInfo = new SpenSettingEraserInfo();
		eraserInfo.size = Prefs.getEraserSize(mContext, prefSuffics);
		mSpenSurfaceView.setEraserSettingInfo(eraserInfo);
		mEraserSettingView.setInfo(eraserInfo);

		if (useText) {
			SpenSettingTextInfo textInfo = new SpenSettingTextInfo();
			textInfo.size = Prefs.getTextSize(mContext, prefSuffics);
			mSpenSurfaceView.setTextSettingInfo(textInfo);
			mTextSettingView.setInfo(textInfo);
		}
	}

	@Override
	public void saveSettingInfo() {
		// Values are read from the panels, which hold the user's edits. The pen and text sizes are
		// rounded by adding 0.5 (4.6 gives 5, 4.4 gives 4), while the eraser size is truncated
		// (4.9 gives 4).
		SpenSettingPenInfo penInfo = mPenSettingView.getInfo();
		Prefs.setSpenColor(mContext, prefSuffics, penInfo.color);
		Prefs.setSpenSize(mContext, prefSuffics, (int)(penInfo.size+0.5));
		Prefs.setSpenName(mContext, prefSuffics, penInfo.name);

		SpenSettingEraserInfo eraserInfo = mEraserSettingView.getInfo();
		Prefs.setEraserSize(mContext, prefSuffics, (int)(eraserInfo.size));

		if (useText) {
			SpenSettingTextInfo textInfo = mTextSettingView.getInfo();
			Prefs.setTextSize(mContext, prefSuffics, (int)(textInfo.size+0.5));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mContext.getMenuInflater().inflate(R.menu.draw, menu);
		mainMenu = menu;
		// Starts with the pen icon selected and blank undo/redo icons until the history listener
		// reports otherwise.
		selectButton(R.id.menu_pen_style);
		EnabledUndo(false);
		EnabledRedo(false);
		UpdateSpenButton();
		return true;
	}


	/**
	 * Maps a screen point to document coordinates by dividing by the zoom and adding the pan, with
	 * offsets giving a box in document units centered on it. At zoom 2 and pan.x 50, x = 300 with
	 * offset 20 becomes offset 40, left (300-20)/2+50 = 190 and right 210.
	 */
	private RectF getRealPoint(float x, float y, float offsetX,
			float offsetY) {
		PointF pan = mSpenSurfaceView.getPan();
		float zoom = mSpenSurfaceView.getZoomRatio();

		offsetX = offsetX * zoom;
		offsetY = offsetY * zoom;

		RectF realPoint = new RectF();

		realPoint.set((x - offsetX / 2) / zoom + pan.x,
				(y - offsetY / 2) / zoom + pan.y,
				(x + offsetX / 2) / zoom + pan.x,
				(y + offsetY / 2) / zoom + pan.y);

		return realPoint;
	}

	void setToolType(int type) {

		// Read before mToolType changes, so the new tool inherits the action of the previous one.
		int oldAction = mSpenSurfaceView.getToolTypeAction(mToolType);
		if (type == SpenSurfaceView.TOOL_SPEN) {
			mToolType = SpenSurfaceView.TOOL_SPEN;
			mSpenSurfaceView.setToolTypeAction(mToolType, oldAction);
			// On switching to S Pen, the finger gets action 1; on switching to finger, the S Pen
			// action is left as it was.
			mSpenSurfaceView.setToolTypeAction(SpenSurfaceView.TOOL_FINGER,
					1);
		} else {
			mToolType = SpenSurfaceView.TOOL_FINGER;
			mSpenSurfaceView.setToolTypeAction(mToolType, oldAction);
		}
		UpdateSpenButton();
	}

	void UpdateSpenButton() {
		if (mainMenu != null) {
			MenuItem item =  mainMenu.findItem(R.id.menu_spen);
			if (item == null)
				return;
			// Without pen support the item is removed, and later calls return early because
			// findItem then gives null.
			if (!isSpenFeatureEnabled) {
				mainMenu.removeItem(R.id.menu_spen);
			} else if (mToolType == SpenSurfaceView.TOOL_FINGER) {
				item.setIcon(R.drawable.finger);
				item.setTitle(R.string.spen_finger);
			} else {
				item.setIcon(R.drawable.finger_no);
				item.setTitle(R.string.only_spen);
			}
		}
	}

	void EnabledUndo(boolean enabled) {
		if (mainMenu != null) {
			MenuItem item =  mainMenu.findItem(R.id.menu_undo);
			// The icon is swapped for an empty drawable rather than disabling the item;
			// onUndoRedoClick still checks isUndoable and isRedoable.
			if (item != null)
				item.setIcon(enabled? R.drawable.undo:R.drawable.empty);
		}
	}

	void EnabledRedo(boolean enabled) {
		if (mainMenu != null) {
			MenuItem item =  mainMenu.findItem(R.id.menu_redo);
			if (item != null)
				item.setIcon(enabled? R.drawable.redo:R.drawable.empty);
		}
	}

	/**
	 * Highlights one of the pen, eraser and text icons and then hides every setting panel. It does
	 * nothing if the menu lacks the pen or eraser item.
	 */
	void selectButton(int id) {
		if (mainMenu != null) {
			MenuItem itemEraser =  mainMenu.findItem(R.id.menu_eraser);
			MenuItem itemPen =  mainMenu.findItem(R.id.menu_pen_style);
			if (itemEraser == null || itemPen == null)
				return;
			MenuItem itemText =  useText?mainMenu.findItem(R.id.menu_text):null;
			switch (id) {
			case R.id.menu_pen_style:
				itemEraser.setIcon(R.drawable.eraser);
				itemPen.setIcon(R.drawable.pen_style_sel);
				if (itemText != null)
					itemText.setIcon(R.drawable.text_d);
				break;

			case R.id.menu_eraser:
				itemEraser.setIcon(R.drawable.eraser_sel);
				itemPen.setIcon(R.drawable.pen_style);
				if (itemText != null)
					itemText.setIcon(R.drawable.text_d);
				break;
			case R.id.menu_text:
				itemEraser.setIcon(R.drawable.eraser);
				itemPen.setIcon(R.drawable.pen_style);
				if (itemText != null)
					itemText.setIcon(R.drawable.text_d_sel);
				break;
			}

			closeSettingView();
		}
	}

	private void closeSettingView() {
		mEraserSettingView.setVisibility(View.GONE);
		mPenSettingView.setVisibility(View.GONE);
		if (useText)
			mTextSettingView.setVisibility(View.GONE);
	}


	@Override
	public boolean processCommand(int id) {

		// Returns true for each id handled here and false otherwise, so the caller can handle the
		// rest.
		switch(id) {
		case R.id.menu_pen_style:
			onPenClick();
			return true;
		case R.id.menu_eraser:
			onEraserClick();
			return true;
		case R.id.menu_text:
			onTextClick();
			return true;
		case R.id.menu_spen:
			if (mToolType == SpenSurfaceView.TOOL_FINGER)
				setToolType(SpenSurfaceView.TOOL_SPEN);
			else
				setToolType(SpenSurfaceView.TOOL_FINGER);
			// Saved after the toggle so createView restores this mode next time.
			Prefs.setSpenType(mContext, prefSuffics, mToolType);
			return true;
		case R.id.menu_undo:
			onUndoRedoClick(true);
			return true;
		case R.id.menu_redo:
			onUndoRedoClick(false);
			return true;
		default:
			return false;
		}
	}

	/**
	 * A tap while the tool already has the stroke action toggles the pen panel; otherwise the
	 * stroke action is selected. In finger mode with pen support the S Pen gets the same action,
	 * so both draw with it. onEraserClick and onTextClick follow this pattern.
	 */
	void onPenClick() {
		if(mSpenSurfaceView.getToolTypeAction(mToolType) ==
				SpenSurfaceView.ACTION_STROKE) {
			if (mPenSettingView.isShown()) {
				mPenSettingView.setVisibility(View.GONE);
			} else {
				mPenSettingView.setViewMode(2);
				mPenSettingView.setVisibility(View.VISIBLE);
			}
		} else {
			selectButton(R.id.menu_pen_style);
			mSpenSurfaceView.setToolTypeAction(mToolType,
					SpenSurfaceView.ACTION_STROKE);
			if (mToolType == SpenSurfaceView.TOOL_FINGER &&
					isSpenFeatureEnabled) {
				mSpenSurfaceView.setToolTypeAction(SpenSurfaceView.TOOL_SPEN,
						SpenSurfaceView.ACTION_STROKE);
			}
		}
	}

	/**
	 * Same as onPenClick for the eraser action and its panel.
	 */
	void onEraserClick() {
		if(mSpenSurfaceView.getToolTypeAction(mToolType) ==
				SpenSurfaceView.ACTION_ERASER) {
			if (mEraserSettingView.isShown()) {
				mEraserSettingView.setVisibility(View.GONE);
			} else {
				mEraserSettingView.setViewMode(0);
				mEraserSettingView.setVisibility(View.VISIBLE);
			}
		} else {
			selectButton(R.id.menu_eraser);
			mSpenSurfaceView.setToolTypeAction(mToolType,
					SpenSurfaceView.ACTION_ERASER);
			if (mToolType == SpenSurfaceView.TOOL_FINGER &&
					isSpenFeatureEnabled) {
				mSpenSurfaceView.setToolTypeAction(SpenSurfaceView.TOOL_SPEN,
						SpenSurfaceView.ACTION_ERASER);
			}
		}
	}

	/**
	 * Needs a createView with useText true, since mTextSettingView is created only then. The
	 * surface's current control is closed first, before the action changes.
	 */
	public void onTextClick() {
		mSpenSurfaceView.closeControl();
		if(mSpenSurfaceView.getToolTypeAction(mToolType) ==
				SpenSurfaceView.ACTION_TEXT) {
			if (mTextSettingView.isShown()) {
				mTextSettingView.setVisibility(View.GONE);
			} else {
				mTextSettingView.setViewMode(0);
				mTextSettingView.setVisibility(View.VISIBLE);
			}
		} else {
			selectButton(R.id.menu_text);
			mSpenSurfaceView.setToolTypeAction(mToolType,
					SpenSurfaceView.ACTION_TEXT);
			if (mToolType == SpenSurfaceView.TOOL_FINGER &&
					isSpenFeatureEnabled) {
				mSpenSurfaceView.setToolTypeAction(SpenSurfaceView.TOOL_SPEN,
						SpenSurfaceView.ACTION_TEXT);
			}
		}
	}

	/**
	 * No-op before createView creates the page; the history info from undo or redo tells the
	 * surface what to redraw.
	 */
	void onUndoRedoClick(boolean isUndo) {
		if (mSpenPageDoc == null)
			return;

		if (isUndo) {
			if (mSpenPageDoc.isUndoable()) {
				SpenPageDoc.HistoryUpdateInfo[] userData = mSpenPageDoc.undo();
				mSpenSurfaceView.updateUndo(userData);
			}
		} else {
			if (mSpenPageDoc.isRedoable()) {
				SpenPageDoc.HistoryUpdateInfo[] userData = mSpenPageDoc.redo();
				mSpenSurfaceView.updateRedo(userData);
			}
		}
	}

	/**
	 * @param filename is the full filename to save the bitmap to
	 */
	@Override
	public boolean saveAs(String filename) {
		// Captures the whole page at ratio 1.0 after an update. The stream is closed in finally,
		// and any exception makes the method return false.
		mSpenSurfaceView.update();
		try {
			Bitmap bitmap = mSpenSurfaceView.capturePage(1.0f);
			if (bitmap != null) {		
				File file = new File(filename);
				OutputStream fOut = new FileOutputStream(file);
				try {
					bitmap.compress(Bitmap.CompressFormat.JPEG, Prefs.getQuality(mContext), fOut);
					fOut.flush();
				} finally {
					fOut.close();
				}
				bitmap.recycle();
				return true;
			}
		} catch (Exception e) {
			// Don't care
		}
		return false;
	}

	// Writes the drawn objects as a PNG to the given stream
	@Override
	public boolean saveDrawing(FileOutputStream fileout) {
		try {
			// Renders only the page's objects, not the background image; the caller owns and
			// closes the stream, and PNG output ignores the quality value.
			Bitmap bitmap = mSpenSurfaceView.drawObjectList(mSpenPageDoc.getObjectList());

			if (bitmap != null) {		
				bitmap.compress(Bitmap.CompressFormat.PNG, Prefs.getQuality(mContext), fileout);
				bitmap.recycle();
				return true;
			}
		} catch (Exception e) {
			// Don't care
		}
		return false;
	}

	@Override
	public void free()
	{
	}

	SpenTextChangeListener mTextChangeListener = new SpenTextChangeListener() {

		@Override
		public void onChanged(SpenSettingTextInfo info, int arg1) {
			if (mTextSettingView != null) {
				// Text settings reach the panel only when the second argument is 0; other values
				// are ignored.
				if (arg1 == 0) {
					mTextSettingView.setInfo(info);
				}
			}
		}

		@Override
		public void onFocusChanged(boolean arg0) {
		}

		@Override
		public boolean onSelectionChanged(int arg0, int arg1) {
			return false;
		}

		@Override
		public void onMoreButtonDown(SpenObjectTextBox textbox) {
		}
	};

	private SpenTouchListener mPenTouchListener = new SpenTouchListener() {

		@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On lift of a touch whose first pointer has the active tool type, with no control
			// open and the text action set, a text box is added at the touch point. At zoom 2 and
			// pan (50,0), a touch at (300,400) gives the rect 200,200 to 400,250. Returning false
			// leaves the event to the surface.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (event.getToolType(0) == mToolType) {
					SpenControlBase control = mSpenSurfaceView.getControl();

					if ((control == null)
							&& (mSpenSurfaceView.getToolTypeAction(mToolType) == SpenSurfaceView.ACTION_TEXT)) {
						SpenObjectTextBox textBox = new SpenObjectTextBox();
						RectF rect = getRealPoint(event.getX(), event.getY(),
								0, 0);
						rect.right += 200;
						rect.bottom += 50;
						textBox.setRect(rect, true);
						mSpenPageDoc.appendObject(textBox);
						mSpenPageDoc.selectObject(textBox);
						mSpenSurfaceView.update();
					}
				}
			}
			return false;
		}
	};

	private SpenPageDoc.HistoryListener mHistoryListener = new SpenPageDoc.HistoryListener() {
		@Override
		public void onCommit(SpenPageDoc page) {
		}

		@Override
		public void onUndoable(SpenPageDoc page, boolean isUndo) {
			// Forwards the page's undo and redo availability to the menu icons; commits need no
			// action.
			EnabledUndo(isUndo);
		}

		@Override
		public void onRedoable(SpenPageDoc page, boolean isRedo) {
			EnabledRedo(isRedo);
		}
	};

	private SpenColorPickerListener mColorPickerListener = new SpenColorPickerListener() {

		@Override
		public void onChanged(int color, int x, int y) {
			// A picked color is copied into the pen panel and, when text is used, into the text
			// panel.
			if (mPenSettingView != null) {
				SpenSettingPenInfo penInfo = mPenSettingView.getInfo();
				penInfo.color = color;
				mPenSettingView.setInfo(penInfo);

				if (useText) {
					SpenSettingTextInfo textInfo = mTextSettingView.getInfo();
					textInfo.color = color;
					mTextSettingView.setInfo(textInfo);
				}
			}
		}

	};

	private SpenSettingEraserLayout.EventListener mEraserListener = new SpenSettingEraserLayout.EventListener() {

		@Override
		public void onClearAll() {
			// Removes every object from the page and redraws the surface.
			mSpenPageDoc.removeAllObject();
			mSpenSurfaceView.update();
		}

	};
	

}
