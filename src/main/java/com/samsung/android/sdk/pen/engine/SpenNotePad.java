/*
 * Runs a zoom writing pad over a page view: a stroke box marks a region of the screen, everything
 * else is dimmed, and a pad panel with a button bar shows that region enlarged for writing. Pen,
 * eraser and remover input on the pad goes to the SpenNotePadDrawing child and to the
 * ActionListener, scaled by box height over drawing-area height; the listener also fills the pad
 * bitmap and pans the page. Box state (mBoxStartX/Y, mBoxHeight, mBoxRate), pad rectangles and
 * pan/zoom fields are shared by every method. After any box change the code runs checkBox, then
 * updateBox, then updatePad, so the box is clamped before the page pans and the pad moves off it.
 * start must run before touches draw anything, stop ends a session, and close frees everything for
 * good.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.samsung.android.sdk.pen.Spen;
import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.util.SpenScreenCodecDecoder;
import com.samsung.audio.SmpsManager;
import com.samsung.hapticfeedback.HapticEffect;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A full-screen overlay View. It draws the dimmed backdrop and the stroke box, owns the pad layout
 * with its buttons, and sends pad input to the drawing child and the listener.
 */
class SpenNotePad extends View {
	public static final String TAG = "ZoomPad";

	/**
	 * Tolerance for the float comparisons in the left-button wrap test of setButtonState.
	 */
	private static final float SIGMA = 0.0001f;
	/**
	 * Touch states from STATE_NONE to STATE_DRAW are stored in mState by onTouchSelection on
	 * ACTION_DOWN and read on later events. The STATE_BTN_ values are only passed to
	 * setButtonState by button clicks and are never stored.
	 */
	private static final int STATE_NONE = 0;
	private static final int STATE_BOX_MOVE = 1;
	private static final int STATE_BOX_RESIZE = 2;
	private static final int STATE_PAD_MOVE = 3;
	private static final int STATE_PAD_NONE = 4;
	private static final int STATE_PAD_MOVING_RECT = 5;
	private static final int STATE_BTN_LEFT = 6;
	private static final int STATE_BTN_RIGHT = 7;
	private static final int STATE_BTN_ENTER = 8;
	private static final int STATE_DRAW = 9;
	private static final int STATE_BTN_UP = 10;
	private static final int STATE_BTN_DOWN = 11;

	/**
	 * Translucent black used by onDraw to dim the four bands around the stroke box.
	 */
	private static final int PAD_BG_COLOR = 0x33000000;
	/**
	 * Outline colour and width of the stroke box; the width is in dp and is multiplied by mOnePT
	 * in the constructor.
	 */
	private static final int STROKE_BOX_LINE_COLOR = 0xff0b8bd6;
	private static final int STROKE_BOX_WIDTH = 2;

	/**
	 * Preloaded pen class names, matched against SpenSettingPenInfo.name to pick a pen-sound index
	 * and a maximum thickness.
	 */
	private static final String penNameInkPen = "com.samsung.android.sdk.pen.pen.preload.InkPen";
	private static final String penNameObliquePen = "com.samsung.android.sdk.pen.pen.preload.ObliquePen";
	private static final String penNamePencil = "com.samsung.android.sdk.pen.pen.preload.Pencil";
	private static final String penNameFountainPen = "com.samsung.android.sdk.pen.pen.preload.FountainPen";
	private static final String penNameBrush = "com.samsung.android.sdk.pen.pen.preload.Brush";
	private static final String penNameChineseBrush = "com.samsung.android.sdk.pen.pen.preload.ChineseBrush";
	private static final String penNameMarker = "com.samsung.android.sdk.pen.pen.preload.Marker";
	private static final String penNameMagicPen = "com.samsung.android.sdk.pen.pen.preload.MagicPen";

	// Pad background, pad handle, and the box resize handle in normal and pressed state.
	private Bitmap[] mBitmap;
	/**
	 * Child view inside mRelative that renders the pad contents and takes the pen, eraser and
	 * remover events.
	 */
	SpenNotePadDrawing mDrawing;
	private Paint mBoxPaint = null;
	private Paint mPadPaint = null;
	private Paint mAntiAliasPaint = null;
	/**
	 * Pixels per dp, from the display density; every dp constant is multiplied by it before use as
	 * pixels.
	 */
	private final float mOnePT;
	/**
	 * Resize-handle size in dp. reinitBitmap shrinks it for boxes narrower than the handle and
	 * restores it later. The gap below is in pixels once initialize or reinitBitmap has run.
	 */
	private int STROKE_BOX_RESIZE = 17;
	private int STROKE_BOX_RESIZE_GAP = 7;
	/**
	 * Minimum box height in pixels, set by initialize to the drawing-area height divided by 3.5.
	 * The float copy times 3.5 gives the upper bound that setBoxHeight accepts.
	 */
	private int STROKE_BOX_HEIGHT_LIMIT = 30;
	private float STROKE_BOX_HEIGHT_LIMIT_FLOAT = 30.0f;
	/**
	 * Pad handle size in dp. initialize rescales it to the pad height and keeps its aspect ratio.
	 */
	private int PAD_HANDLE_WIDTH = 31;
	private int PAD_HANDLE_HEIGHT = 34;
	private int BUTTON_WIDTH = 113;
	private int BUTTON_HEIGHT = 49;
	private int BUTTON_LINE_WIDTH = 1;
	private int BUTTON_LINE_HEIGHT = 26;
	private int mState = STATE_NONE;
	private Context mContext;
	/**
	 * Resources of the Spen package, the fallback source for strings and drawables. It stays null
	 * if that package is not installed.
	 */
	private Resources mSdkResources = null;

	/**
	 * Pad rectangle in view pixels, including the top button bar; mPadBarRect is that bar strip.
	 */
	RectF mPadRect = null;
	RectF mPadBarRect = null;
	/**
	 * Drawing-area strip from the pad handle to the right edge of the pad, below the bar. Its left
	 * edge is where the handle sits.
	 */
	RectF mAutoMovingRect = null;
	/**
	 * Reused by onDraw for the resize-handle bitmap. close sets it to null, and onDraw then stops
	 * drawing.
	 */
	RectF dstRect = new RectF();

	ActionListener mActionListener;
	/**
	 * Auto-move handler. setButtonState turns its moving off and drops pending message 1 before it
	 * moves the box.
	 */
	MoveHandler mMoveHandler = null;
	/**
	 * Page content size passed to start, used by relativeCoordinate to decide whether the page
	 * overflows the screen.
	 */
	private int mBitmapWidth = 0;
	private int mBitmapHeight = 0;
	/**
	 * Maps MotionEvent tool types to action codes: 2 draws a stroke, 3 erases and 4 removes. By
	 * default finger maps to 1, stylus to 2, mouse to 2 and eraser to 3. An unmapped tool type
	 * reads as 0, and onTouchEvent ignores it.
	 */
	private SparseIntArray mToolAndActionMap = new SparseIntArray(10);
	private boolean mIsTablet = true;
	/**
	 * True while stylus-stroke events reach mDrawing; isStroking reads it together with
	 * STATE_DRAW.
	 */
	private boolean mIsStrokeDrawing = false;
	private boolean mIsMultiTouch = false;

	/**
	 * True between start and stop. onTouchEvent consumes but ignores touches while it is false.
	 */
	boolean mEnable;

	/**
	 * View size from onLayout or setScreenSize. While either is 0, checkBox and updateBox only
	 * floor the box position and skip clamping.
	 */
	int mScreenWidth;
	int mScreenHeight;
	/**
	 * Whether the box may be resized: it gates the resize drag, the handle drawing and
	 * setBoxHeight.
	 */
	private boolean mBoxHeightChange = true;
	/**
	 * Button enable flags read only by makeLayout. They choose ripple or dim artwork and do not
	 * block clicks.
	 */
	boolean mLeftButton = true;
	boolean mRightButton = true;
	boolean mEnterButton = true;
	boolean mUpButton = true;
	boolean mDownButton = true;
	/**
	 * Box top-left in pixels relative to the screen start; add mScreenStartX/Y to get view
	 * coordinates.
	 */
	float mBoxStartX = 0;
	float mBoxStartY = 0;
	/**
	 * Smallest top edge updateLayout allows for the pad, 40 dp.
	 */
	private float mPadMargin = 0;
	/**
	 * Box height in pixels. The box width is always mBoxHeight * mBoxRate.
	 */
	float mBoxHeight = 0;
	/**
	 * Width-to-height ratio of the pad drawing area, copied by the box so its content maps onto
	 * the pad with one scale in both axes.
	 */
	float mBoxRate = 0;
	/**
	 * Layout holding mDrawing and the bar buttons; start adds it to the parent and stop removes
	 * it.
	 */
	private RelativeLayout mRelative;
	/**
	 * Handle offset from the bar's left edge, kept between 1/2 and 4/5 of the bar width.
	 */
	private float mAutoMoveArea;
	private ViewGroup mParent;

	/**
	 * Box position stored by updateBox(true, …); the enter button returns to this X on the next
	 * row.
	 */
	private float mBoxSaveStartX = 0;
	private float mBoxSaveStartY = 0;
	/**
	 * Offset of the page area inside the view; the box coordinates are relative to it.
	 */
	int mScreenStartX = 0;
	private int mScreenStartY = 0;

	/**
	 * Page pan (content offset) and zoom ratio from setPanAndZoom; the pan values are floored. The
	 * max deltas are the largest pans and mark the page's right and bottom limits.
	 */
	float mDeltaX = 0;
	float mDeltaY = 0;
	float mRatio = 1;
	float mMaxDeltaX = 0;
	private float mMaxDeltaY = 0;
	/**
	 * Optional page image cropped to the box by updateBox when zoom is at most 1. stop recycles
	 * it.
	 */
	private Bitmap mReferenceBackground;
	/**
	 * Action code of the previous STATE_DRAW event, used to finish a stroke when the tool changes
	 * mid-gesture.
	 */
	private int preToolType;

	/**
	 * Last zoom ratio seen by setPanAndZoom.
	 */
	float mSaveRatio = 1;

	/**
	 * Last touch point; each drag step moves things by the difference to it.
	 */
	private PointF mPrePoint = null;
	private HapticEffect mHapticEffect = null;
	/**
	 * Last unclamped pen position, the start point for distance-based haptic playback.
	 */
	private float mOldX = 0;
	private float mOldY = 0;
	/**
	 * Whether pen sound is available; set by registerPensoundSolution.
	 */
	private boolean bIsSupport = false;
	/**
	 * Cleared when a pen point lies outside the drawing area and reset to true after each event.
	 */
	private boolean isSoundEnabled = true;
	private SmpsManager mSmps = null;
	/**
	 * Sound pen indices from SmpsManager for pencil, marker, brush and eraser. They stay -1 until
	 * sound is registered.
	 */
	private int mIndexPencil = -1;
	private int mIndexMarker = -1;
	private int mIndexBrush = -1;
	private int mIndexEraser = -1;
	/**
	 * Sound pen chosen by setPenSettingInfo; restored after an eraser or remover touch ends.
	 */
	private int activePen = -1;

	/**
	 * Pan X saved with the box position, restored by the enter button.
	 */
	private float mDeltaSaveX = 0;
	/**
	 * Private copy of the last tool event that drew, erased or removed. A later event uses it to
	 * tell whether a gesture is still under way.
	 */
	private MotionEvent preEvent=null;

	/**
	 * Builds paints and rectangles, loads Spen resources, installs the default tool map and
	 * creates the drawing child. Sizes are left at zero; initialize fills them in on first use.
	 */
	public SpenNotePad(Context context) {
		super(context);
		mContext = context;
		mOnePT = context.getResources().getDisplayMetrics().density;
		mBitmap = new Bitmap[4];
		mPadPaint = new Paint();
		mPadPaint.setColor(PAD_BG_COLOR);
		mAntiAliasPaint = new Paint();
		mAntiAliasPaint.setAntiAlias(true);
		mBoxPaint = new Paint();
		mBoxPaint.setStyle(Paint.Style.STROKE);
		mBoxPaint.setStrokeWidth(STROKE_BOX_WIDTH * mOnePT);
		mBoxPaint.setColor(STROKE_BOX_LINE_COLOR);
		mPrePoint = new PointF(0, 0);
		mPadRect = new RectF();
		mPadBarRect = new RectF();
		mAutoMovingRect = new RectF();
		mMoveHandler = new MoveHandler(this);
		try {
			// If the Spen package is missing, mSdkResources stays null, and the resource helpers
			// then return null.
			mSdkResources = context.getPackageManager().getResourcesForApplication(Spen.getSpenPackageName());
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Finger 1→1, stylus 2→2, eraser 4→3, mouse 3→2.
		mToolAndActionMap.put(1, 1);
		mToolAndActionMap.put(2, 2);
		mToolAndActionMap.put(4, 3);
		mToolAndActionMap.put(3, 2);
		mDrawing = new SpenNotePadDrawing(mContext, mOnePT);
		// When the drawing reports a new bounding box, the box and pad are recomputed and the new
		// height is pushed back, in that order. Refresh requests go to the listener.
		mDrawing.setActionListener(new SpenNotePadDrawingActionListener() {
			@Override
			public void onChangeBoundingBox() {
				updateBox(false, 0);
				updatePad();
				mDrawing.setHeightAndRate(mBoxHeight, mBoxRate);
				mDrawing.update();
			}

			@Override
			public void onRefresh() {
				if (mActionListener != null) {
					mActionListener.onRefresh();
				}
			}
		});
	}

	/**
	 * Converts a view rectangle to page coordinates: subtract the screen start, divide by zoom,
	 * add pan. Example: left 110, start 10, ratio 2, pan 50 gives 100 / 2 + 50 = 100.
	 */
	final void absoluteCoordinate(RectF dst, RectF src) {
		dst.left = ((src.left - mScreenStartX) / mRatio) + mDeltaX;
		dst.right = ((src.right - mScreenStartX) / mRatio) + mDeltaX;
		dst.top = ((src.top - mScreenStartY) / mRatio) + mDeltaY;
		dst.bottom = ((src.bottom - mScreenStartY) / mRatio) + mDeltaY;
	}

	/**
	 * Maximum thickness for a pen class name, used to turn a pen size into a 0..1 sound thickness.
	 * Any other name returns 0.
	 */
	private int convertPenNameToMaxThicknessValue(String penName) {
		int toolNum = 0;
		if (penName.equals(penNameInkPen) || penName.equals(penNameObliquePen)) {
			toolNum = 64;
		} else if (penName.equals(penNamePencil) || penName.equals(penNameFountainPen)) {
			toolNum = 32;
		} else if (penName.equals(penNameBrush) || penName.equals(penNameChineseBrush)) {
			toolNum = 80;
		} else if (penName.equals(penNameMarker)) {
			toolNum = 108;
		} else if (penName.equals(penNameMagicPen) || penName.equals("Eraser")) {
			toolNum = 100;
		}

		return toolNum;
	}

	/**
	 * Creates the haptic player once, sized to the screen in pixels. If its native library or
	 * class is missing it stays null, and every haptic call is then skipped.
	 */
	private void initHapticFeedback() {
		Log.d(TAG, "initHapticFeedback() - Start");

		if (mHapticEffect == null) {
			try {
				DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
				int lcdWidth = dm.widthPixels;
				int lcdHeight = dm.heightPixels;
				mHapticEffect = new HapticEffect(mContext, lcdWidth, lcdHeight);
			} catch (UnsatisfiedLinkError e) {
				mHapticEffect = null;
				Log.d("TAG", "Haptic Effect UnsatisfiedLinkError");
			} catch (NoClassDefFoundError e) {
				mHapticEffect = null;
				Log.d("TAG", "Haptic Effect NoClassDefFoundError");
			}
		}

		Log.d(TAG, "initHapticFeedback() - End");
	}

	/**
	 * Sets pad and box geometry and builds the button layout, but only when the box height is 0 or
	 * the pad is empty. Later calls leave the user's pad and box alone. The pad size depends on
	 * whether the screen diagonal is over 8 inches.
	 */
	private void initialize() {

		if (mBoxHeight == 0 || mPadRect.isEmpty()) {
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int screenSmall = dm.widthPixels;
			int screenLarge = dm.heightPixels;
			if (dm.widthPixels > dm.heightPixels) {
				screenSmall = dm.heightPixels;
				screenLarge = dm.widthPixels;
			}

			// Diagonal in inches. Example: 1080 × 1920 px at 400 dpi gives sqrt(2.7² + 4.8²) ≈
			// 5.5, so the phone sizes apply.
			double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
			double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
			double screenInches = Math.sqrt(x + y);
			int screenDpW = (int) (screenSmall / mOnePT);
			int PAD_WIDTH;
			int PAD_HEIGHT;

			if (screenInches > 8.0) {
				mIsTablet = true;
				PAD_WIDTH = (int) (800 * mOnePT);
				PAD_HEIGHT = (int) (234 * mOnePT);
				BUTTON_HEIGHT = 49;
				BUTTON_WIDTH = 113;
			} else {
				mIsTablet = false;
				PAD_WIDTH = (int) (360 * mOnePT);
				PAD_HEIGHT = (int) (150 * mOnePT);
				BUTTON_HEIGHT = 34;
				BUTTON_WIDTH = 50;
			}
			// Pad starts at the bottom of the long screen side, offset by half the side
			// difference; onLayout later re-centres it in the real view size.
			mPadRect.set((screenLarge - screenSmall) / 2.0f, screenLarge - PAD_HEIGHT, (screenLarge - screenSmall) / 2.0f + PAD_WIDTH, screenLarge);

			BUTTON_LINE_HEIGHT = BUTTON_HEIGHT * BUTTON_LINE_HEIGHT / BUTTON_HEIGHT;
			BUTTON_LINE_WIDTH = 1;

			// Scale the pad handle to the pad height, keeping its aspect ratio.
			int handleWidth = (int) ((PAD_HEIGHT - BUTTON_HEIGHT * mOnePT) / 5.0f / mOnePT * PAD_HANDLE_WIDTH / PAD_HANDLE_HEIGHT);
			// Handle height follows from its width and the old aspect ratio. Example at density 2
			// on a phone: (300 - 68) / 5 / 2 × 31 / 34 ≈ 21 dp wide, and 21 × 34 / 31 ≈ 23 dp
			// high.
			PAD_HANDLE_HEIGHT = (int) ((float) handleWidth * PAD_HANDLE_HEIGHT / PAD_HANDLE_WIDTH);
			PAD_HANDLE_WIDTH = handleWidth;
			if (mDrawing != null) {
				mDrawing.setHandleSize(PAD_HANDLE_WIDTH, PAD_HANDLE_HEIGHT);
			}

			// Bar is the top BUTTON_HEIGHT dp of the pad; the drawing area is the rest.
			mPadBarRect.set(mPadRect.left, mPadRect.top, mPadRect.right, mPadRect.top + BUTTON_HEIGHT * mOnePT);
			Log.d(TAG, "initialize[" + BUTTON_WIDTH + " " + BUTTON_HEIGHT + " " + PAD_HANDLE_WIDTH + " " + PAD_HANDLE_HEIGHT + "]");
			Log.d(TAG, "initialize[" + mPadRect.left + " " + mPadRect.top + " " + mPadRect.right + " " + mPadRect.bottom + "]");

			// Handle starts at 4/5 of the bar width.
			mAutoMoveArea = mPadBarRect.width() * 4.0f / 5.0f;
			mAutoMovingRect.set(mPadBarRect.left + mAutoMoveArea, mPadBarRect.bottom, mPadBarRect.right, mPadRect.bottom);
			// Example: a 300 px pad with a 68 px bar gives (300 - 68) / 3.5 ≈ 66 px as the minimum
			// box height.
			STROKE_BOX_HEIGHT_LIMIT = (int) ((mPadRect.height() - mPadBarRect.height()) / 3.5);
			STROKE_BOX_HEIGHT_LIMIT_FLOAT = (float) ((mPadRect.height() - mPadBarRect.height()) / 3.5);
			// Box starts at the minimum height.
			mBoxHeight = STROKE_BOX_HEIGHT_LIMIT;
			mPadMargin = 40 * mOnePT;

			// Resize handle is 25 dp on tablets and 17 dp on phones, with a 7 or 4 dp gap.
			if (mIsTablet) {
				STROKE_BOX_RESIZE = 25;
				STROKE_BOX_RESIZE_GAP = (int) (7 * mOnePT);
			} else {
				STROKE_BOX_RESIZE = 17;
				STROKE_BOX_RESIZE_GAP = (int) (4 * mOnePT);
			}

			// Example: a 720 px wide pad with a 232 px drawing area gives a rate of about 3.1, so
			// a 66 px high box is about 205 px wide.
			mBoxRate = mPadRect.width() / (mPadRect.height() - mPadBarRect.height());

			if (mDrawing != null) {
				mDrawing.setHeightAndRate(mBoxHeight, mBoxRate);
			}
			// Old layout is unbound first. unbindDrawables removes its children, which frees
			// mDrawing from its parent so makeLayout can add it to the new layout.
			if (mRelative != null) {
				unbindDrawables(mRelative);
			}

			mRelative = makeLayout();
		}
	}

	/**
	 * Builds the pad layout: mDrawing first, then six transparent ImageButtons as click targets
	 * and ImageViews on top carrying the icons. Left, right and enter sit from the left edge; up,
	 * down and close end at the right edge. Below API 16 a state list is used; from API 20 a
	 * ripple; in between a state list. A disabled flag keeps only the focus state and shows dim
	 * artwork.
	 */
	@SuppressWarnings("deprecation")
	@TargetApi(16)
	private RelativeLayout makeLayout() {
		RelativeLayout relative = new RelativeLayout(mContext);
		// Pressed-state tint of about 12% black, shared by every ripple.
		ColorStateList fg = new ColorStateList(new int[][] { new int[] { android.R.attr.state_pressed } }, new int[] { Color.argb(0x1E, 0x00, 0x00, 0x00) });
		if (Build.VERSION.SDK_INT > 19) {
			relative.setBackground(new RippleDrawable(fg, null, null));
		}

		RelativeLayout.LayoutParams relParam;
		ImageButton moveLeft;
		ImageButton moveRight;
		ImageButton moveEnter;
		ImageButton moveUp;
		ImageButton moveDown;
		ImageButton moveClose;
		if (mDrawing != null) {
			relative.addView(mDrawing);
		}
		// Right-hand buttons are placed from the pad width. For example up sits at padWidth - 3
		// button widths, so close ends flush with the pad edge.
		int padWidth = (int) mPadRect.width();
		relParam = new RelativeLayout.LayoutParams((int) (BUTTON_WIDTH * mOnePT), (int) (BUTTON_HEIGHT * mOnePT));
		moveLeft = new ImageButton(mContext);
		relParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relParam.leftMargin = 0;
		moveLeft.setLayoutParams(relParam);
		moveLeft.setFocusable(true);
		moveLeft.setContentDescription(getResourceString("string_move_left"));
		if (Build.VERSION.SDK_INT < 16) {
			moveLeft.setBackgroundDrawable(setDrawableSelectImg(null, "zoompad_menu_press", "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else if (mLeftButton) {
			if (Build.VERSION.SDK_INT > 19) {
				moveLeft.setBackground(new RippleDrawable(fg, null, null));
			} else {
				moveLeft.setBackground(setDrawableSelectImg(null, "zoompad_menu_press", "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
			}
		} else {
			moveLeft.setBackground(setDrawableSelectImg(null, null, "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
		}

		relParam = new RelativeLayout.LayoutParams((int) (BUTTON_WIDTH * mOnePT), (int) (BUTTON_HEIGHT * mOnePT));
		moveRight = new ImageButton(mContext);
		relParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relParam.leftMargin = (int) (BUTTON_WIDTH * mOnePT);
		moveRight.setLayoutParams(relParam);
		moveRight.setFocusable(true);
		moveRight.setContentDescription(getResourceString("string_move_right"));
		if (Build.VERSION.SDK_INT < 16) {
			moveRight.setBackgroundDrawable(setDrawableSelectImg(null, "zoompad_menu_press", "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else if (mRightButton) {
			if (Build.VERSION.SDK_INT > 19) {
				moveRight.setBackground(new RippleDrawable(fg, null, null));
			} else {
				moveRight.setBackground(setDrawableSelectImg(null, "zoompad_menu_press", "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
			}
		} else {
			moveRight.setBackground(setDrawableSelectImg(null, null, "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
		}

		relParam = new RelativeLayout.LayoutParams((int) (BUTTON_WIDTH * mOnePT), (int) (BUTTON_HEIGHT * mOnePT));
		moveEnter = new ImageButton(mContext);
		relParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relParam.leftMargin = (int) (BUTTON_WIDTH * 2 * mOnePT);
		moveEnter.setLayoutParams(relParam);
		moveEnter.setFocusable(true);
		moveEnter.setContentDescription(getResourceString("string_enter"));
		if (Build.VERSION.SDK_INT < 16) {
			moveEnter.setBackgroundDrawable(setDrawableSelectImg(null, "zoompad_menu_press", "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else if (mEnterButton) {
			if (Build.VERSION.SDK_INT > 19) {
				moveEnter.setBackground(new RippleDrawable(fg, null, null));
			} else {
				moveEnter.setBackground(setDrawableSelectImg(null, "zoompad_menu_press", "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
			}
		} else {
			moveEnter.setBackground(setDrawableSelectImg(null, null, "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
		}

		relParam = new RelativeLayout.LayoutParams((int) (BUTTON_WIDTH * mOnePT), (int) (BUTTON_HEIGHT * mOnePT));
		moveUp = new ImageButton(mContext);
		relParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relParam.leftMargin = (int) (padWidth - (BUTTON_WIDTH * 3 * mOnePT));
		moveUp.setLayoutParams(relParam);
		moveUp.setFocusable(true);
		moveUp.setContentDescription(getResourceString("string_move_up"));
		if (Build.VERSION.SDK_INT < 16) {
			moveUp.setBackgroundDrawable(setDrawableSelectImg(null, "zoompad_menu_press", "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else if (mUpButton) {
			if (Build.VERSION.SDK_INT > 19) {
				moveUp.setBackground(new RippleDrawable(fg, null, null));
			} else {
				moveUp.setBackground(setDrawableSelectImg(null, "zoompad_menu_press", "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
			}
		} else {
			moveUp.setBackground(setDrawableSelectImg(null, null, "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
		}

		relParam = new RelativeLayout.LayoutParams((int) (BUTTON_WIDTH * mOnePT), (int) (BUTTON_HEIGHT * mOnePT));
		moveDown = new ImageButton(mContext);
		relParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relParam.leftMargin = (int) (padWidth - (BUTTON_WIDTH * 2 * mOnePT));
		moveDown.setLayoutParams(relParam);
		moveDown.setFocusable(true);
		moveDown.setContentDescription(getResourceString("string_move_down"));
		if (Build.VERSION.SDK_INT < 16) {
			moveDown.setBackgroundDrawable(setDrawableSelectImg(null, "zoompad_menu_press", "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else if (mDownButton) {
			if (Build.VERSION.SDK_INT > 19) {
				moveDown.setBackground(new RippleDrawable(fg, null, null));
			} else {
				moveDown.setBackground(setDrawableSelectImg(null, "zoompad_menu_press", "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
			}
		} else {
			moveDown.setBackground(setDrawableSelectImg(null, null, "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
		}

		relParam = new RelativeLayout.LayoutParams((int) (BUTTON_WIDTH * mOnePT), (int) (BUTTON_HEIGHT * mOnePT));
		moveClose = new ImageButton(mContext);
		relParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		relParam.leftMargin = (int) (padWidth - (BUTTON_WIDTH * mOnePT));
		moveClose.setLayoutParams(relParam);
		moveClose.setFocusable(true);
		moveClose.setContentDescription(getResourceString("string_close"));
		if (Build.VERSION.SDK_INT < 16) {
			moveClose.setBackgroundDrawable(setDrawableSelectImg(null, "zoompad_menu_press", "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else if (Build.VERSION.SDK_INT > 19) {
			moveClose.setBackground(new RippleDrawable(fg, null, null));
		} else {
			moveClose.setBackground(setDrawableSelectImg(null, "zoompad_menu_press", "zoompad_menu_focus", BUTTON_WIDTH, BUTTON_HEIGHT));
		}

		// Divider slots: between left and right, after right, between up and down, and before
		// close.
		RelativeLayout.LayoutParams lineLeftParam;
		lineLeftParam = new RelativeLayout.LayoutParams((int) (BUTTON_LINE_WIDTH * mOnePT), (int) (BUTTON_LINE_HEIGHT * mOnePT));
		lineLeftParam.leftMargin = (int) (BUTTON_WIDTH * mOnePT);
		lineLeftParam.topMargin = BUTTON_HEIGHT - BUTTON_LINE_HEIGHT;
		RelativeLayout.LayoutParams lineRightParam;
		lineRightParam = new RelativeLayout.LayoutParams((int) (BUTTON_LINE_WIDTH * mOnePT), (int) (BUTTON_LINE_HEIGHT * mOnePT));
		lineRightParam.leftMargin = (int) (padWidth - (BUTTON_WIDTH * mOnePT) - BUTTON_LINE_WIDTH);
		lineRightParam.topMargin = BUTTON_HEIGHT - BUTTON_LINE_HEIGHT;
		RelativeLayout.LayoutParams lineLastParam;
		lineLastParam = new RelativeLayout.LayoutParams((int) (BUTTON_LINE_WIDTH * mOnePT), (int) (BUTTON_LINE_HEIGHT * mOnePT));
		lineLastParam.leftMargin = (int) ((BUTTON_WIDTH * 2 * mOnePT) + BUTTON_LINE_WIDTH);
		lineLastParam.topMargin = BUTTON_HEIGHT - BUTTON_LINE_HEIGHT;
		RelativeLayout.LayoutParams lineLast2Param;
		lineLast2Param = new RelativeLayout.LayoutParams((int) (BUTTON_LINE_WIDTH * mOnePT), (int) (BUTTON_LINE_HEIGHT * mOnePT));
		lineLast2Param.leftMargin = (int) (padWidth - (BUTTON_WIDTH * 2 * mOnePT) - (BUTTON_LINE_WIDTH * 2));
		lineLast2Param.topMargin = BUTTON_HEIGHT - BUTTON_LINE_HEIGHT;

		// Buttons are added before their icon views, so the icons are drawn above them. The icon
		// views are not made clickable, so taps fall through to the buttons.
		relative.addView(moveLeft);
		relative.addView(moveRight);
		relative.addView(moveUp);
		relative.addView(moveDown);
		relative.addView(moveEnter);
		relative.addView(moveClose);

		ImageView leftImg = new ImageView(mContext);
		leftImg.setLayoutParams(moveLeft.getLayoutParams());
		if (Build.VERSION.SDK_INT < 16) {
			leftImg.setBackgroundDrawable(setDrawableImg((mIsTablet == true) ? "zoompad_menu_left" : "zoompad_menu_left", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else if (mLeftButton) {
			leftImg.setBackground(setDrawableImg((mIsTablet == true) ? "zoompad_menu_left" : "zoompad_menu_left", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else {
			leftImg.setBackground(setDrawableImg((mIsTablet == true) ? "zoompad_menu_left_dim" : "zoompad_menu_left_dim", BUTTON_WIDTH, BUTTON_HEIGHT));
		}

		ImageView rightImg = new ImageView(mContext);
		rightImg.setLayoutParams(moveRight.getLayoutParams());
		if (Build.VERSION.SDK_INT < 16) {
			rightImg.setBackgroundDrawable(setDrawableImg((mIsTablet == true) ? "zoompad_menu_right" : "zoompad_menu_right", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else if (mRightButton) {
			rightImg.setBackground(setDrawableImg((mIsTablet == true) ? "zoompad_menu_right" : "zoompad_menu_right", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else {
			rightImg.setBackground(setDrawableImg((mIsTablet == true) ? "zoompad_menu_right_dim" : "zoompad_menu_right_dim", BUTTON_WIDTH, BUTTON_HEIGHT));
		}

		ImageView upImg = new ImageView(mContext);
		upImg.setLayoutParams(moveUp.getLayoutParams());
		if (Build.VERSION.SDK_INT < 16) {
			upImg.setBackgroundDrawable(setDrawableImg((mIsTablet == true) ? "zoompad_menu_up" : "zoompad_menu_up", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else if (mUpButton) {
			upImg.setBackground(setDrawableImg((mIsTablet == true) ? "zoompad_menu_up" : "zoompad_menu_up", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else {
			upImg.setBackground(setDrawableImg((mIsTablet == true) ? "zoompad_menu_up_dim" : "zoompad_menu_up_dim", BUTTON_WIDTH, BUTTON_HEIGHT));
		}

		ImageView downImg = new ImageView(mContext);
		downImg.setLayoutParams(moveDown.getLayoutParams());
		if (Build.VERSION.SDK_INT < 16) {
			downImg.setBackgroundDrawable(setDrawableImg((mIsTablet == true) ? "zoompad_menu_down" : "zoompad_menu_down", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else if (mDownButton) {
			downImg.setBackground(setDrawableImg((mIsTablet == true) ? "zoompad_menu_down" : "zoompad_menu_down", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else {
			downImg.setBackground(setDrawableImg((mIsTablet == true) ? "zoompad_menu_down_dim" : "zoompad_menu_down_dim", BUTTON_WIDTH, BUTTON_HEIGHT));
		}

		ImageView enterImg = new ImageView(mContext);
		enterImg.setLayoutParams(moveEnter.getLayoutParams());
		if (Build.VERSION.SDK_INT < 16) {
			enterImg.setBackgroundDrawable(setDrawableImg((mIsTablet == true) ? "zoompad_menu_enter" : "zoompad_menu_enter", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else if (mEnterButton) {
			enterImg.setBackground(setDrawableImg((mIsTablet == true) ? "zoompad_menu_enter" : "zoompad_menu_enter", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else {
			enterImg.setBackground(setDrawableImg((mIsTablet == true) ? "zoompad_menu_enter_dim" : "zoompad_menu_enter_dim", BUTTON_WIDTH, BUTTON_HEIGHT));
		}

		ImageView closeImg = new ImageView(mContext);
		closeImg.setLayoutParams(moveClose.getLayoutParams());
		if (Build.VERSION.SDK_INT < 16) {
			closeImg.setBackgroundDrawable(setDrawableImg((mIsTablet == true) ? "zoompad_menu_close" : "zoompad_menu_close", BUTTON_WIDTH, BUTTON_HEIGHT));
		} else {
			closeImg.setBackground(setDrawableImg((mIsTablet == true) ? "zoompad_menu_close" : "zoompad_menu_close", BUTTON_WIDTH, BUTTON_HEIGHT));
		}

		ImageView ll = new ImageView(mContext);
		ll.setLayoutParams(lineLeftParam);
		if (Build.VERSION.SDK_INT < 16) {
			ll.setBackgroundDrawable(setDrawableImg("zoompad_menu_line", BUTTON_LINE_WIDTH - 20, BUTTON_LINE_HEIGHT));
		} else {
			ll.setBackground(setDrawableImg("zoompad_menu_line", BUTTON_LINE_WIDTH, BUTTON_LINE_HEIGHT));
		}

		ImageView line = new ImageView(mContext);
		line.setLayoutParams(lineLastParam);
		if (Build.VERSION.SDK_INT < 16) {
			line.setBackgroundDrawable(setDrawableImg("zoompad_menu_line", BUTTON_LINE_WIDTH, BUTTON_LINE_HEIGHT));
		} else {
			line.setBackground(setDrawableImg("zoompad_menu_line", BUTTON_LINE_WIDTH, BUTTON_LINE_HEIGHT));
		}

		ImageView rr = new ImageView(mContext);
		rr.setLayoutParams(lineLast2Param);
		if (Build.VERSION.SDK_INT < 16) {
			rr.setBackgroundDrawable(setDrawableImg("zoompad_menu_line", BUTTON_LINE_WIDTH, BUTTON_LINE_HEIGHT));
		} else {
			rr.setBackground(setDrawableImg("zoompad_menu_line", BUTTON_LINE_WIDTH, BUTTON_LINE_HEIGHT));
		}

		ImageView rl = new ImageView(mContext);
		rl.setLayoutParams(lineRightParam);
		if (Build.VERSION.SDK_INT < 16) {
			rl.setBackgroundDrawable(setDrawableImg("zoompad_menu_line", BUTTON_LINE_WIDTH, BUTTON_LINE_HEIGHT));
		} else {
			rl.setBackground(setDrawableImg("zoompad_menu_line", BUTTON_LINE_WIDTH, BUTTON_LINE_HEIGHT));
		}

		relative.addView(leftImg);
		// Dividers are added only on tablets.
		if (mIsTablet) {
			relative.addView(ll);
		}
		relative.addView(rightImg);
		relative.addView(upImg);
		if (mIsTablet) {
			relative.addView(line);
			relative.addView(rr);
		}
		relative.addView(downImg);
		relative.addView(enterImg);
		if (mIsTablet) {
			relative.addView(rl);
		}
		relative.addView(closeImg);

		// Each arrow and enter click goes to setButtonState; close calls stop.
		moveLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setButtonState(STATE_BTN_LEFT);
			}
		});

		moveRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setButtonState(STATE_BTN_RIGHT);
			}
		});

		moveUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setButtonState(STATE_BTN_UP);
			}
		});

		moveDown.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setButtonState(STATE_BTN_DOWN);
			}
		});

		moveEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setButtonState(STATE_BTN_ENTER);
			}
		});

		moveClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				stop();
			}
		});
		return relative;

	}

	/**
	 * Turns pad and box gestures into state. ACTION_DOWN sets mState from where the finger landed,
	 * ACTION_MOVE applies the drag step, and ACTION_UP, a second pointer or a cancel settles the
	 * result. It returns false only when mDrawing is gone; onTouchEvent ignores the result.
	 */
	private boolean onTouchSelection(MotionEvent event) {
		if (mDrawing == null) {
			return false;
		}

		RectF rect = new RectF();
		int action = event.getAction();
		int actionMasked = action & MotionEvent.ACTION_MASK;
		float x = event.getX();
		float y = event.getY();
		// dx and dy are positive when the finger moved left or up, so they are subtracted from
		// positions.
		float dx = mPrePoint.x - x;
		float dy = mPrePoint.y - y;

		switch (actionMasked) {
		case MotionEvent.ACTION_DOWN:
			mPrePoint.x = x;
			mPrePoint.y = y;

			// Inside the pad, a band 70 px either side of the bar centre drags the pad. The right
			// four button widths and the rest of the bar do nothing here; the buttons handle their
			// own clicks. Below the bar the touch draws unless it hits the handle.
			if (mPadRect.contains(x, y)) {
				if (mPadBarRect.contains(x, y)) {
					rect.set(mPadBarRect.left + mPadBarRect.width() / 2 - 70.0f, mPadBarRect.top, mPadBarRect.left + mPadBarRect.width() / 2
							+ 70.0f, mPadBarRect.bottom);
					if (rect.contains(x, y)) {
						mState = STATE_PAD_MOVE;
					} else {

						rect.set(mPadBarRect.right - BUTTON_WIDTH * 4 * mOnePT, mPadBarRect.top, mPadBarRect.right, mPadBarRect.bottom);
						if (rect.contains(x, y)) {
							mState = STATE_PAD_NONE;
						} else {
							mState = STATE_NONE;
						}

					}
				} else {
					mState = STATE_DRAW;
					// Handle hit area: handle width centred on the drawing strip's left edge,
					// handle height up from the pad bottom.
					rect.set(mAutoMovingRect.left - (int) (PAD_HANDLE_WIDTH / 2.0f * mOnePT), mAutoMovingRect.bottom - (int) (PAD_HANDLE_HEIGHT * mOnePT), mAutoMovingRect.left
							+ (int) (PAD_HANDLE_WIDTH / 2.0f * mOnePT), mAutoMovingRect.bottom);

					if (rect.contains(x, y)) {
						mState = STATE_PAD_MOVING_RECT;
					}
				}
			} else {
				// Outside the pad, a touch in the box moves it. Near its bottom-right corner it
				// resizes instead, in a square of twice the handle size around the corner shifted
				// up-left by the gap, the same shift onDraw gives the handle.
				Rect stroke = getStrokeBoxRect();

				if (stroke.contains((int) x, (int) y)) {
					mState = STATE_BOX_MOVE;
					rect.set((int) (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate - STROKE_BOX_RESIZE * mOnePT), (int) (mBoxStartY + mScreenStartY + mBoxHeight - STROKE_BOX_RESIZE
							* mOnePT), (int) (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate + STROKE_BOX_RESIZE * mOnePT), (int) (mBoxStartY + mScreenStartY + mBoxHeight + STROKE_BOX_RESIZE
							* mOnePT));
					rect.offset(-STROKE_BOX_RESIZE_GAP, -STROKE_BOX_RESIZE_GAP);
					if (rect.contains(x, y)) {
						mState = STATE_BOX_RESIZE;
					}

				} else {
					mState = STATE_NONE;
				}
			}
			Log.d(TAG, "State=" + mState);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_BOX_MOVE) {
				mBoxStartX -= dx;
				mBoxStartY -= dy;
				checkBox();
			} else if (mState == STATE_BOX_RESIZE) {
				if (mBoxHeightChange) {
					// New height is the finger's view Y minus the box top. Example: box top at 100
					// and finger at 180 give 80, then checkBox clamps it.
					mBoxHeight = event.getY() - mBoxStartY - mScreenStartY;
					mBoxHeight = (float) Math.floor(mBoxHeight);
					checkBox();
				}
			} else if (mState == STATE_PAD_MOVE) {
				// Pad follows the finger; updateLayout then clamps it into the view.
				mPadRect.offset(-dx, -dy);
				updateLayout();
			} else if (mState == STATE_PAD_MOVING_RECT) {
				// Dragging the handle slides it, clamped to half through four-fifths of the bar
				// width. The strip is sent to mDrawing in pad-local coordinates.
				mAutoMoveArea -= dx;
				if (mAutoMoveArea < mPadBarRect.width() / 2) {
					mAutoMoveArea = mPadBarRect.width() / 2;
				}
				if (mAutoMoveArea > mPadBarRect.width() * 4.0f / 5.0f) {
					mAutoMoveArea = mPadBarRect.width() * 4.0f / 5.0f;
				}
				mAutoMovingRect.left = mPadBarRect.left + mAutoMoveArea;
				rect.set(mAutoMovingRect);
				rect.offset(-mPadRect.left, -mPadRect.top);
				mDrawing.updateRect(rect);
			}
			mPrePoint.x = x;
			mPrePoint.y = y;

			// Box changes also refresh the drawing's frame buffer; pad moves only need a redraw.
			if (mState == STATE_BOX_MOVE || mState == STATE_BOX_RESIZE || mState == STATE_PAD_MOVE || mState == STATE_PAD_MOVING_RECT) {
				invalidate();
				if (mState == STATE_BOX_MOVE || mState == STATE_BOX_RESIZE) {
					updateFrameBuffer();
				}
			}
			break;
		// A second finger ends the drag like a lift does. Only a box move saves its position for
		// the enter button, and updatePad then moves the pad off the new box.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_CANCEL:

			if (mState == STATE_BOX_MOVE || mState == STATE_BOX_RESIZE || mState == STATE_PAD_MOVE || mState == STATE_PAD_MOVING_RECT) {
				if (mState == STATE_BOX_RESIZE) {
					mDrawing.setHeightAndRate(mBoxHeight, mBoxRate);
				}

				mBoxStartX = (float) Math.floor(mBoxStartX);
				mBoxStartY = (float) Math.floor(mBoxStartY);
				updateBox(mState == STATE_BOX_MOVE ? true : false, 0);
				updatePad();
				mState = STATE_NONE;
				invalidate();
			}

		}
		return true;
	}

	/**
	 * Reading SmpsManager.isSupport may throw when the sound library or class is absent, and sound
	 * is then disabled. The manager is created once. It reads the indices for sound types 1 to 4
	 * and reactivates the last chosen pen, or the pencil if none was chosen.
	 */
	private void registerPensoundSolution() {
		Log.d(TAG, "registerPensoundSolution() - Start");

		try {
			bIsSupport = SmpsManager.isSupport;
		} catch (UnsatisfiedLinkError e) {
			Log.d(TAG, "Smps is disabled in this model");
			bIsSupport = false;
			return;
		} catch (NoClassDefFoundError e) {
			Log.d(TAG, "Smps is disabled in this model");
			bIsSupport = false;
			return;
		}

		if (bIsSupport && mSmps == null) {
			mSmps = new SmpsManager(mContext);
			if (mSmps != null) {
				mIndexPencil = mSmps.getPenIndex(1);
				mIndexMarker = mSmps.getPenIndex(2);
				mIndexBrush = mSmps.getPenIndex(3);
				mIndexEraser = mSmps.getPenIndex(4);
				if (activePen != -1) {
					mSmps.setActivePen(activePen);
				} else {
					if (mIndexPencil != -1) {
						mSmps.setActivePen(mIndexPencil);
					}
				}
			}
		}
		Log.d(TAG, "registerPensoundSolution() - End");
	}

	/**
	 * Resizes the resize handle. Below the minimum height it scales with the value: on a tablet at
	 * density 2, 60 px gives 60 / 2 / 39 × 25 ≈ 19 dp and a gap of 60 / 39 × 7 ≈ 10 px. Otherwise
	 * it restores the default size if it had shrunk. Handle bitmaps are reloaded and handed to
	 * mDrawing only when the size changed.
	 */
	private void reinitBitmap(float value) {
		boolean changeBitmap = false;
		if (value < STROKE_BOX_HEIGHT_LIMIT) {
			if (mIsTablet) {
				STROKE_BOX_RESIZE = (int) ((value / mOnePT / 39.0f) * 25);
				STROKE_BOX_RESIZE_GAP = (int) ((value / 39.0f) * 7);
			} else {
				STROKE_BOX_RESIZE = (int) ((value / mOnePT / 25.0f) * 17);
				STROKE_BOX_RESIZE_GAP = (int) ((value / 25.0f) * 4);
			}
			changeBitmap = true;
		} else {
			if (mIsTablet && STROKE_BOX_RESIZE < 25) {
				STROKE_BOX_RESIZE = 25;
				STROKE_BOX_RESIZE_GAP = (int) (7 * mOnePT);
				changeBitmap = true;
			}
			if (!mIsTablet) {
				if (STROKE_BOX_RESIZE < 17) {
					STROKE_BOX_RESIZE = 17;
					STROKE_BOX_RESIZE_GAP = (int) (4 * mOnePT);
					changeBitmap = true;
				}
			}
		}
		if (changeBitmap) {
			if (mIsTablet) {
				mBitmap[2] = setDrawableBitmap("zoompad_selected_handle_normal", STROKE_BOX_RESIZE, STROKE_BOX_RESIZE);
				mBitmap[3] = setDrawableBitmap("zoompad_selected_handle_press", STROKE_BOX_RESIZE, STROKE_BOX_RESIZE);
			} else {
				mBitmap[2] = setDrawableBitmap("zoompad_selected_handle_normal_hd", STROKE_BOX_RESIZE, STROKE_BOX_RESIZE);
				mBitmap[3] = setDrawableBitmap("zoompad_selected_handle_press_hd", STROKE_BOX_RESIZE, STROKE_BOX_RESIZE);
			}

			if (mDrawing != null) {
				mDrawing.setBitmap(mBitmap);
			}
		}

	}

	/**
	 * Maps the whole page into view pixels as (x - pan) × zoom. Example: width 1000, pan 100, zoom
	 * 2 gives left -200 and right 1800, so the page overflows the screen.
	 */
	private RectF relativeCoordinate() {
		RectF r1 = new RectF(0, 0, mBitmapWidth, mBitmapHeight);
		RectF r2 = new RectF();

		r2.left = (r1.left - mDeltaX) * mRatio;
		r2.right = (r1.right - mDeltaX) * mRatio;
		r2.top = (r1.top - mDeltaY) * mRatio;
		r2.bottom = (r1.bottom - mDeltaY) * mRatio;

		return r2;
	}

	private void releaseHapticFeedback() {
		Log.d(TAG, "releaseHapticFeedback() - Start");

		if (mHapticEffect != null) {
			mHapticEffect.closeDevice();
			mHapticEffect = null;
		}

		Log.d(TAG, "releaseHapticFeedback() - End");
	}

	private void unregisterPensoundSolution() {
		Log.d(TAG, "unregisterPensoundSolution() - Start");

		if (bIsSupport && mSmps != null) {
			mSmps.onDestroy();
			mSmps = null;
		}
		Log.d(TAG, "unregisterPensoundSolution() - End");
	}

	/**
	 * Clamps the box in an order where later rules win. First the height: at least the minimum, no
	 * wider than the pad, no wider than the screen minus both margins. Then the position: not
	 * beyond the page edges while the page is panned, and inside the screen area at pan limits.
	 * With no screen size it only floors the position.
	 */
	void checkBox() {
		if (mScreenWidth != 0 && mScreenHeight != 0) {
			if (mBoxHeight < STROKE_BOX_HEIGHT_LIMIT) {
				mBoxHeight = STROKE_BOX_HEIGHT_LIMIT;
			}

			if (mBoxHeight * mBoxRate > mPadRect.width()) {
				mBoxHeight = mPadRect.width() / mBoxRate;
			}
			// Example: screen 1080, start 20, rate 3 gives floor(1040 / 3) = 346. The handle is
			// shrunk only when this height can no longer hold it with its gap.
			if (mBoxHeight * mBoxRate > mScreenWidth - (mScreenStartX * 2)) {
				float fitHeight = (float) Math.floor((mScreenWidth - (mScreenStartX * 2)) / mBoxRate);
				if (fitHeight > 0 && mBoxHeight != fitHeight && fitHeight < STROKE_BOX_RESIZE_GAP * 2 + (STROKE_BOX_RESIZE * mOnePT)) {
					reinitBitmap(fitHeight);
				}
				mBoxHeight = fitHeight;
			}
			// Any box at least the minimum height gets the default handle size back.
			if (mBoxHeight >= STROKE_BOX_HEIGHT_LIMIT) {
				reinitBitmap(mBoxHeight);
			}
			// Example: pan 50 at zoom 2 puts the page's left edge at -100, so a box X of -150
			// becomes -100.
			if (mBoxStartX * -1 > mDeltaX * mRatio && mDeltaX != 0) {
				mBoxStartX = (float) Math.floor(mDeltaX * mRatio) * -1;

			}
			if (mBoxStartY * -1 > (float) Math.floor(mDeltaY * mRatio) && mDeltaY != 0) {
				mBoxStartY = (float) Math.floor(mDeltaY * mRatio) * -1;
			}

			// Right and bottom limits mirror the left and top ones, using the pan still available
			// up to the max delta.
			if (mBoxStartX + (mBoxHeight * mBoxRate) > mScreenWidth + ((mMaxDeltaX - mDeltaX) * mRatio) && mDeltaX != mMaxDeltaX) {
				mBoxStartX = (float) Math.ceil(mScreenWidth + ((mMaxDeltaX - mDeltaX) * mRatio) - (mBoxHeight * mBoxRate));
			}

			if (mBoxStartY + mBoxHeight > mScreenHeight + ((mMaxDeltaY - mDeltaY) * mRatio) && mDeltaY != mMaxDeltaY) {
				mBoxStartY = (float) Math.ceil(mScreenHeight + ((mMaxDeltaY - mDeltaY) * mRatio) - mBoxHeight);
			}
			// At zero pan or full pan the box stays inside the screen area, keeping the same
			// margin on both sides.
			if (mBoxStartX + mScreenStartX < mScreenStartX && mDeltaX == 0) {
				mBoxStartX = 0;
			}

			if (mBoxStartX + mScreenStartX + (mBoxHeight * mBoxRate) > mScreenWidth - mScreenStartX && mDeltaX == mMaxDeltaX) {
				mBoxStartX = (float) Math.floor(mScreenWidth - mScreenStartX - mScreenStartX - (mBoxHeight * mBoxRate));
			}

			if (mBoxStartY + mScreenStartY < mScreenStartY && mDeltaY == 0) {
				mBoxStartY = 0;
			}

			if (mBoxStartY + mScreenStartY + mBoxHeight > mScreenHeight - mScreenStartY && mDeltaY == mMaxDeltaY) {
				mBoxStartY = (float) Math.ceil(mScreenHeight - mScreenStartY - mScreenStartY - mBoxHeight);
			}

		} else {
			mBoxStartX = (float) Math.floor(mBoxStartX);
			mBoxStartY = (float) Math.floor(mBoxStartY);
		}
	}

	/**
	 * Frees everything for good: tool map, drawing child, handle bitmaps, layout and references.
	 * After this onTouchEvent returns false and onDraw draws nothing. Methods that read mPadRect,
	 * mContext or the map assume close has not run.
	 */
	public void close() {
		Log.v(TAG, "close");

		if (mToolAndActionMap != null) {
			mToolAndActionMap.clear();
			mToolAndActionMap = null;
		}

		if (mDrawing != null) {
			mDrawing.close();
			mDrawing = null;
		}

		if (mBitmap != null) {
			for (Bitmap b : mBitmap) {
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			mBitmap = null;
		}

		unbindDrawables(mRelative);
		mRelative = null;
		mPadRect = null;
		mPadBarRect = null;
		mAutoMovingRect = null;
		dstRect = null;
		mActionListener = null;
		mPrePoint = null;
		mParent = null;
		mPadPaint = null;
		mBoxPaint = null;
		mAntiAliasPaint = null;
		mMoveHandler = null;
		mSdkResources = null;
		mContext = null;
	}

	public float getBoxHeight() {
		return mBoxHeight;
	}

	/**
	 * New rectangle for the pad area below the bar, in view pixels.
	 */
	public RectF getDrawingRectF() {
		RectF rect = new RectF(mPadRect.left, mPadBarRect.bottom, mPadRect.right, mPadRect.bottom);
		return rect;
	}

	/**
	 * Converts dp to rounded pixels; 25 dp at density 2 gives 50.
	 */
	int getIntValueAppliedDensity(float density) {
		return (int) Math.round(mOnePT * density);
	}

	/**
	 * Returns the live pad rectangle, so a caller that changes it moves the pad.
	 */
	public RectF getPadRectF() {
		return mPadRect;
	}

	/**
	 * Looks a string up by name in the Spen package. Returns null if those resources are missing
	 * or the name is unknown.
	 */
	String getResourceString(String key) {
		String getString = null;

		if (mSdkResources != null) {
			try {
				int id = mSdkResources.getIdentifier(key, "string", Spen.getSpenPackageName());
				if (id != 0) {
					getString = mSdkResources.getString(id);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		return getString;
	}
	
	/**
	 * Box in view pixels, with the start floored and the end ceiled so the rectangle covers
	 * fractional edges.
	 */
	Rect getStrokeBoxRect() {
		Rect rect = new Rect();
		rect.left = (int) Math.floor(mBoxStartX + mScreenStartX);
		rect.top = (int) Math.floor(mBoxStartY + mScreenStartY);
		rect.right = (int) Math.ceil(mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate);
		rect.bottom = (int) Math.ceil(mBoxStartY + mScreenStartY + mBoxHeight);

		return rect;
	}

	/**
	 * Same rounding as getStrokeBoxRect, as floats.
	 */
	public RectF getStrokeBoxRectF() {
		RectF rect = new RectF();
		rect.left = (float) Math.floor(mBoxStartX + mScreenStartX);
		rect.top = (float) Math.floor(mBoxStartY + mScreenStartY);
		rect.right = (float) Math.ceil(mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate);
		rect.bottom = (float) Math.ceil(mBoxStartY + mScreenStartY + mBoxHeight);

		return rect;
	}

	/**
	 * Reports whether the pad session is running, not the View's own enabled flag.
	 */
	@Override
	@ViewDebug.ExportedProperty
	public boolean isEnabled() {
		return mEnable;
	}

	/**
	 * True only while a stylus stroke is being drawn on the pad.
	 */
	public boolean isStroking() {
		if (mIsStrokeDrawing && mState == STATE_DRAW) {
			return true;
		}
		return false;
	}

	/**
	 * Dims four bands around the box (above, left, right, below), so the box shows through
	 * undimmed. Then it draws the resize handle, using the pressed image while resizing, and the
	 * box outline last so it sits on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (dstRect == null || mBitmap == null) {
			return;
		}

		canvas.drawRect(0, 0, mScreenWidth, mBoxStartY + mScreenStartY, mPadPaint);

		canvas.drawRect(0, mBoxStartY + mScreenStartY, mBoxStartX + mScreenStartX, mBoxStartY + mScreenStartY + mBoxHeight, mPadPaint);

		canvas.drawRect(mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate, mBoxStartY + mScreenStartY, mScreenWidth, mBoxStartY + mScreenStartY + mBoxHeight, mPadPaint);

		canvas.drawRect(0, mBoxStartY + mScreenStartY + mBoxHeight, mScreenWidth, mScreenHeight, mPadPaint);
		// Handle sits inside the box's bottom-right corner, shifted up-left by the gap.
		dstRect.set((int) (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate - STROKE_BOX_RESIZE * mOnePT), (int) (mBoxStartY + mScreenStartY + mBoxHeight - STROKE_BOX_RESIZE
				* mOnePT), (int) (mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate), (int) (mBoxStartY + mScreenStartY + mBoxHeight));
		dstRect.offset(-STROKE_BOX_RESIZE_GAP, -STROKE_BOX_RESIZE_GAP);
		if (mBoxHeightChange) {
			if (mState != STATE_BOX_RESIZE) {
				if (mBitmap[2] != null) {
					canvas.drawBitmap(mBitmap[2], null, dstRect, mAntiAliasPaint);
				}
			} else {
				if (mBitmap[3] != null) {
					canvas.drawBitmap(mBitmap[3], null, dstRect, mAntiAliasPaint);
				}
			}
		}

		canvas.drawRect(getStrokeBoxRect(), mBoxPaint);
		super.onDraw(canvas);
	}

	/**
	 * When the view size changes, the pad keeps its size, is centred horizontally and rests on the
	 * bottom. updateLayout is posted to run after the current layout pass.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		int h = bottom - top;

		if (mScreenWidth != w || mScreenHeight != h) {
			Log.d(TAG, "onLayout w=" + w + " h=" + h);
			mScreenWidth = w;
			mScreenHeight = h;
			float t = mPadRect.width();
			float u = mPadRect.height();
			mPadRect.set((mScreenWidth - t) / 2, mScreenHeight - u, t + (mScreenWidth - t) / 2, mScreenHeight);

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					updateLayout();
				}
			}, 0);
		}
	}

	/**
	 * Main touch path. It returns false after close or without a listener, consumes touches while
	 * stopped, and lets onPreTouch consume first. After onTouchSelection, only STATE_DRAW events
	 * are shifted into drawing-area coordinates and sent to the tool mapped from the first
	 * pointer's tool type. onPostTouch runs last, on the shifted event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mToolAndActionMap == null || mDrawing == null || mActionListener == null) {
			return false;
		}
		
		if (!mEnable) {
			return true;
		}

		if (mActionListener.onPreTouch(event)) {
			return true;
		}
		onTouchSelection(event);
		int action = event.getAction();
		int actionMasked = action & MotionEvent.ACTION_MASK;
		// Drawing area in its own coordinates, with its origin below the bar.
		RectF padImgRect = new RectF(0, 0, mPadRect.width(), mPadRect.height() - mPadBarRect.height());
	
		
		if(mState==STATE_DRAW){
			// Event is changed in place, so everything after this, including onPostTouch, sees
			// pad-local coordinates.
			event.offsetLocation(-mPadRect.left, -(mPadRect.top+mPadBarRect.height()));
			int tool  = mToolAndActionMap.get(event.getToolType(0));

			float x = event.getX();
			float y = event.getY();

			// Sound and haptics apply only to single-pointer pen, eraser and remover input.
			if (event.getPointerCount() < 2 &&(tool == 2 || tool == 3 || tool == 4)) {
				if(bIsSupport && mSmps != null)
				{
					// Eraser and remover switch the sound to the eraser index on down and back to
					// the chosen pen on up.
					if( tool == 3 || tool == 4)
					{
						if(actionMasked == MotionEvent.ACTION_DOWN)
						{
							mSmps.setActivePen(mIndexEraser);
						}
						else if (actionMasked == MotionEvent.ACTION_UP)
						{
							mSmps.setActivePen(activePen);
						}								
					}
				}
				
				x = event.getX();
				y = event.getY();
				float oldX = x;
				float oldY = y;

				oldX = event.getX();
				oldY = event.getY();
				// Clamp the point into the pad; sound and haptics stop outside it.
				if (oldX < padImgRect.left) {
					oldX = padImgRect.left;
					isSoundEnabled = false;
				} else if (oldX > (padImgRect.left + padImgRect.width())) {
					oldX = padImgRect.left + padImgRect.width();
					isSoundEnabled = false;
				}

				if (oldY < padImgRect.top) {
					oldY = padImgRect.top;
					isSoundEnabled = false;
				} else if (oldY > padImgRect.top + padImgRect.height()) {
					oldY = padImgRect.top + padImgRect.height();
					isSoundEnabled = false;
				}
				
				
				// Sound gets the clamped point; the original point is put back at the end of this
				// block.
				event.setLocation(oldX,oldY); 
				if (isSoundEnabled) {
					if(bIsSupport && mSmps != null) {
						mSmps.generateSound(event);	
					}
					if (actionMasked == MotionEvent.ACTION_DOWN) {
						// Haptic distance uses the unclamped points.
						mOldX = x;
						mOldY = y;

					} else if (actionMasked == MotionEvent.ACTION_MOVE) {
						if (mHapticEffect != null) {
							// Haptic generation event
							mHapticEffect.playEffectByDistance(mOldX, mOldY, x, y);
						}

						mOldX = x;
						mOldY = y;

					} else if (actionMasked == MotionEvent.ACTION_UP) {
						if (mHapticEffect != null) {
							// Haptic release event
							mHapticEffect.stopAllEffect();
						}
					}
				} else {
					// Outside the area the sound is sent an ACTION_UP copy of the action, then the
					// real action is restored.
					if(bIsSupport && mSmps != null) {							
 						int backUp = event.getAction();
 						event.setAction(MotionEvent.ACTION_UP);
 						mSmps.generateSound(event);	
 						event.setAction(backUp);
					}
				}
				isSoundEnabled = true;
				event.setLocation(x,y);
			}			
		 
			
			if (event.getPointerCount() >=2) {
				mIsMultiTouch = true;
			} else {
				mIsMultiTouch = false;
			}

			// If the previous event was a move and the tool has changed, the old gesture is ended.
			// A pen stroke is dropped by recreating the drawing bitmap; an eraser or remover gets
			// an ACTION_UP built from the saved event.
			if((preEvent != null &&	preEvent.getAction() == MotionEvent.ACTION_MOVE )){
				if((preToolType == 2 && tool !=2 )){
					mDrawing.createBitmap((int) mPadRect.width(), (int) (mPadRect.height() - mPadBarRect.height()));
					updateFrameBuffer();
					preEvent = null;
				}
				if(preToolType == 3 && tool !=3 ){
					preEvent.setAction(MotionEvent.ACTION_UP);
					mDrawing.onTouchEraser(preEvent);
					preEvent = null;
				}
				if(preToolType == 4 && tool !=4 ){
					preEvent.setAction(MotionEvent.ACTION_UP);
					mDrawing.onTouchRemover(preEvent);
					preEvent = null;
				}
			}
			
			// Stylus strokes go to mDrawing and are copied into preEvent; other tools clear the
			// stroke flag.
			if(tool==2){								
				 mIsStrokeDrawing = true;
				 mDrawing.onTouchInput(event);
				 // preEvent keeps its own copy of the event, not the event object itself.
				 preEvent = MotionEvent.obtain(event);
			}else{
				mIsStrokeDrawing = false;
			}
	
			
			// Eraser, remover and action 5 events inside the area go to the listener with the box
			// origin in view pixels and a scale of box height over drawing height, for example 66
			// / 232 ≈ 0.28. Multi-touch events are not sent to the listener.
			if (tool == 3 || tool == 4 || tool == 5 ) {
				if (padImgRect.contains(event.getX(), event.getY())) {
					// A move with no earlier event in the area is turned into a down, so the tool
					// starts fresh after re-entering.
					if(actionMasked == MotionEvent.ACTION_MOVE && preEvent == null )
					{
						event.setAction(MotionEvent.ACTION_DOWN);
					}

					if (tool == 3) {
						mDrawing.onTouchEraser(event);
					} else if (tool == 4) {
						mDrawing.onTouchRemover(event);
					}
					if (!mIsMultiTouch) {
						mActionListener.onViewTouchEvent(event, mScreenStartX + mBoxStartX, mScreenStartY + mBoxStartY, mBoxHeight / (mPadRect.height() - mPadBarRect.height()), mBoxHeight
								/ (mPadRect.height() - mPadBarRect.height()));
					}

					// A finished gesture re-crops the whole pad; a move only refreshes the frame
					// buffer.
					if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL) {
						updatePad();
					} else {
						updateFrameBuffer();
					}
					preEvent = MotionEvent.obtain(event);
				}else if((preEvent != null && (preEvent.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_CANCEL)) ){
					event.setAction(MotionEvent.ACTION_UP);
					if (tool == 3) {
						mDrawing.onTouchEraser(event);
					} else if (tool == 4) {
						mDrawing.onTouchRemover(event);
					}
					if (!mIsMultiTouch) {
						mActionListener.onViewTouchEvent(event, mScreenStartX + mBoxStartX, mScreenStartY + mBoxStartY, mBoxHeight / (mPadRect.height() - mPadBarRect.height()), mBoxHeight
								/ (mPadRect.height() - mPadBarRect.height()));
					}
					preEvent = null;
					updatePad();
				}
			}
			
			preToolType = tool;
		}
		
		if (mActionListener != null) {
			if (mActionListener.onPostTouch(event)) {
				return true;
			}
		}

		return true;
	}

	/**
	 * Pen sound is held only while the window has focus, and is released when focus goes.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		Log.d(TAG, "onWindowFocusChanged() - Start");
		if (hasWindowFocus) {
			Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : true");

			registerPensoundSolution();
		} else {
			Log.d(TAG, "onWindowFocusChanged() - hasWindowFocus : false");

			unregisterPensoundSolution();
		}
		Log.d(TAG, "onWindowFocusChanged() - End");
	}

	/**
	 * Decodes a raw resource and scales it to the dp size times density. For example a 50 px image
	 * asked for at 25 dp on a density 3 screen is scaled by 1.5. The stream is closed even when
	 * decoding throws; a failed decode returns null.
	 */
	Drawable resizeImage(Resources r, int resourceId, int wdp, int hdp) {
		Drawable redrawImage = null;
		InputStream is = r.openRawResource(resourceId);
		Bitmap bitmapOrg;
		try {
			bitmapOrg = SpenScreenCodecDecoder.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (bitmapOrg == null) {
			return null;
		}

		int width = bitmapOrg.getWidth(), height = bitmapOrg.getHeight();
		// apply density
		int resize_wdp = getIntValueAppliedDensity(wdp), height_dp = getIntValueAppliedDensity(hdp);

		Matrix matrix = new Matrix();
		matrix.postScale(((float) resize_wdp) / width, ((float) height_dp) / height);

		Bitmap imageForReUse = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
		redrawImage = new BitmapDrawable(r, imageForReUse);

		return redrawImage;
	}

	public void setActionListener(ActionListener listenerN) {
		mActionListener = listenerN;
	}

	/**
	 * Ignored when resizing is disabled. initialize runs first so the limits exist. Heights
	 * outside [limit × zoom, limit × 3.5 × zoom] are dropped silently: with limit 66 and zoom 1,
	 * only 66 to about 231 are accepted.
	 */
	public void setBoxHeight(float height) {
		if (mBoxHeightChange) {
			initialize();
			if (height < STROKE_BOX_HEIGHT_LIMIT * mRatio) {
				return;
			}

			if (height > STROKE_BOX_HEIGHT_LIMIT_FLOAT * 3.5 * mRatio) {
				return;
			}

			mIsStrokeDrawing = false;

			mBoxHeight = height;
			checkBox();
			updateBox(false, 0);
			updatePad();

			mDrawing.setHeightAndRate(mBoxHeight, mBoxRate);
			invalidate();
		}
	}

	public void setBoxHeightEnabled(boolean enable) {
		mBoxHeightChange = enable;
	}

	/**
	 * x and y must lie within the display's pixel size, or the call is ignored. The box is then
	 * kept above the bottom margin and run through the usual clamp, pan and pad steps.
	 */
	public void setBoxPosition(float x, float y) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		mIsStrokeDrawing = false;
		int wpixel = dm.widthPixels;
		int hpixel = dm.heightPixels;
		if (x < 0 || x > wpixel) {
			return;
		}

		if (y < 0 || y > hpixel) {
			return;
		}
		mBoxStartX = x;
		mBoxStartY = y;
		if (mBoxStartY < 0) {
			mBoxStartY = 0;
		}
		if (mBoxStartY + mScreenStartY + mBoxHeight > mScreenHeight - mScreenStartY && mScreenHeight != 0) {
			mBoxStartY = mScreenHeight - mScreenStartY - mScreenStartY - mBoxHeight;
		}
		checkBox();
		updateBox(false, 0);
		updatePad();
		invalidate();
	}

	/**
	 * The layout is rebuilt only while the pad is stopped. While running, the new flags are stored
	 * but the visible buttons keep their old look.
	 */
	public void setButtonEnabled(boolean left, boolean right, boolean enter, boolean up, boolean down) {
		mLeftButton = left;
		mRightButton = right;
		mEnterButton = enter;
		mUpButton = up;
		mDownButton = down;
		if (!mEnable) {
			if (mRelative != null) {
				unbindDrawables(mRelative);
			}
			mRelative = makeLayout();
		}
	}

	/**
	 * Moves the box by half its width left or right, or by one row (height plus 2 dp) up or down.
	 * Example: height 66 at rate 3 gives a step of 99 px. At the end of a row, left and right wrap
	 * to the previous or next row and pan the page.
	 */
	void setButtonState(int state) {
		if (mActionListener == null || mMoveHandler == null) {
			return;
		}

		mIsStrokeDrawing = false;
		mMoveHandler.setMovingEnabled(false, 0);
		mMoveHandler.removeMessages(1);
		int dirValue = (int) (mBoxHeight * mBoxRate / 2);
		boolean save = false;
		switch (state) {
		case STATE_BTN_LEFT:
			// Left wraps up a row only at the left edge with zero pan and box Y different from pan
			// Y. It pans to the right limit and puts the box at the rightmost X.
			if (mBoxStartX <= 0 && Math.abs(mDeltaX - 0) < SIGMA && Math.abs(mBoxStartY - mDeltaY) > SIGMA) {
				mActionListener.onChangePan(mMaxDeltaX, mDeltaY);
				mBoxStartY = mBoxStartY - mBoxHeight - 2 * mOnePT;
				mBoxStartX = (float) Math.ceil(mScreenWidth - mScreenStartX - mScreenStartX - (mBoxHeight * mBoxRate));
			} else {
				mBoxStartX -= dirValue;
			}
			break;
		case STATE_BTN_RIGHT:
			// Right wraps to the next row at X 0 with pan X 0, but only at the right limit. On the
			// last row at full bottom pan it does nothing.
			if (mBoxStartX + mScreenStartX + (mBoxHeight * mBoxRate) >= mScreenWidth - mScreenStartX && mDeltaX == mMaxDeltaX) {
				int h = (int) (mBoxStartY + mScreenStartY + mBoxHeight);
				if (h == mScreenHeight - mScreenStartY && mDeltaY == mMaxDeltaY) {

				} else {
					mBoxStartY = mBoxStartY + mBoxHeight + 2 * mOnePT;
					mBoxStartX = 0;
					mActionListener.onChangePan(0, mDeltaY);
				}
			} else {
				mBoxStartX += dirValue;
			}
			break;
		// Enter goes down a row and back to the saved X and saved pan X; the new spot is then
		// saved again.
		case STATE_BTN_ENTER:
			Log.d(TAG, "STATE_BTN_ENTER=[" + mBoxSaveStartX + ", " + mBoxSaveStartY + "]");
			int h = (int) (mBoxStartY + mScreenStartY + mBoxHeight);
			if (h == mScreenHeight - mScreenStartY && mDeltaY == mMaxDeltaY) {

			} else {
				mBoxStartY = mBoxStartY + mBoxHeight + 2 * mOnePT;
				mBoxStartX = mBoxSaveStartX;
				mActionListener.onChangePan(mDeltaSaveX, mDeltaY);
			}
			save = true;
			break;
		case STATE_BTN_UP:
			mBoxStartY = mBoxStartY - mBoxHeight - 2 * mOnePT;
			break;
		case STATE_BTN_DOWN:
			mBoxStartY = mBoxStartY + mBoxHeight + 2 * mOnePT;
			break;
		default:
			return;
		}

		// Every button move is then clamped, panned and the pad moved off the box.
		checkBox();
		updateBox(save, 0);
		updatePad();

		Log.d(TAG, "direction = " + state + " [" + mBoxStartX + ", " + mBoxStartY + "]");

		invalidate();

	}

	/**
	 * Looks for the drawable in the app package first, then in the Spen package. It is scaled by
	 * resizeImage and returned as a bitmap. Returns null without a context or Spen resources, or
	 * if neither package has the name.
	 */
	Bitmap setDrawableBitmap(String path, int d1, int d2) {
		Bitmap getBitmap2 = null;

		if (mContext != null && mSdkResources != null) {
			int settingResId;
			Drawable drawable;
			settingResId = mContext.getResources().getIdentifier(path, "drawable", mContext.getPackageName());

			if (settingResId == 0) {

				int id = mSdkResources.getIdentifier(path, "drawable", Spen.getSpenPackageName());
				if (id != 0) {
					drawable = resizeImage(mSdkResources, id, d1, d2);
					if (drawable != null) {
						if (drawable instanceof BitmapDrawable) {
							BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
							return bitmapDrawable.getBitmap();
						}

						Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
						drawable.draw(canvas);
						return bitmap;
					}
				}
			} else {
				drawable = resizeImage(mContext.getResources(), settingResId, d1, d2);

				if (drawable != null) {
					if (drawable instanceof BitmapDrawable) {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
						return bitmapDrawable.getBitmap();
					}

					Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
					return bitmap;
				}
			}
		}

		return getBitmap2;
	}

	/**
	 * Same lookup order as setDrawableBitmap, returning the scaled drawable or null.
	 */
	Drawable setDrawableImg(String path, int wdp, int hdp) {
		int settingResId;
		Drawable drawable = null;

		if (mContext != null && mSdkResources != null) {
			settingResId = mContext.getResources().getIdentifier(path, "drawable", mContext.getPackageName());

			if (settingResId == 0) {

				int id = mSdkResources.getIdentifier(path, "drawable", Spen.getSpenPackageName());
				if (id != 0) {
					drawable = resizeImage(mSdkResources, id, wdp, hdp);
				}
			} else {

				drawable = resizeImage(mContext.getResources(), settingResId, wdp, hdp);
			}
		}

		return drawable;
	}

	/**
	 * StateListDrawable uses the first state set that matches, so the default entry demands no
	 * pressed, selected or focused state. Null paths skip their states; with a null default the
	 * button is transparent when idle.
	 */
	@SuppressWarnings("deprecation")
	StateListDrawable setDrawableSelectImg(String dfPath, String prPath, String foPath, int wdp, int hdp) {
		StateListDrawable drawable = new StateListDrawable();

		if (dfPath != null) {
			drawable.addState(new int[] { -android.R.attr.state_pressed, -android.R.attr.state_selected,
					-android.R.attr.state_focused }, setDrawableImg(dfPath, wdp, hdp));
		}

		if (prPath != null) {
			drawable.addState(new int[] { android.R.attr.state_pressed }, setDrawableImg(prPath, wdp, hdp));
		}

		if (foPath != null) {
			drawable.addState(new int[] { android.R.attr.state_focused }, setDrawableImg(foPath, wdp, hdp));
		}

		if (prPath != null) {
			drawable.addState(new int[] { android.R.attr.state_selected }, setDrawableImg(prPath, wdp, hdp));
		}
		return drawable;
	}

	/**
	 * Forwarded to the drawing child unless it has been closed.
	 */
	public void setEraserSettingInfo(SpenSettingEraserInfo info) {
		Log.v(TAG, "setEraserSettingInfo");
		if (mDrawing != null) {
			mDrawing.setEraserSettingInfo(info);
		}
	}

	/**
	 * Forwarded to the drawing child unless it has been closed.
	 */
	@SuppressWarnings("rawtypes")
	public void setLayer(ArrayList layerList) {
		if (mDrawing != null) {
			mDrawing.setLayer(layerList);
		}
	}

	/**
	 * Moves the pad's top-left corner to (x, y); updateLayout then pulls it back inside the view
	 * and below the top margin.
	 */
	public void setPadPosition(float x, float y) {
		initialize();
		mIsStrokeDrawing = false;
		float deltaX = x - mPadRect.left;
		float deltaY = y - mPadRect.top;
		mPadRect.offset(deltaX, deltaY);
		updateLayout();
		invalidate();
	}

	/**
	 * Pan values are floored here, while mDrawing gets them unrounded. Example: a pan of 10.7 is
	 * stored as 10.
	 */
	public void setPanAndZoom(float deltaX, float deltaY, float maxDeltaX, float maxDeltaY, float ratio) {
		Log.v(TAG, "setPanAndZoom");
		mDeltaX = (float) Math.floor(deltaX);
		mDeltaY = (float) Math.floor(deltaY);
		mMaxDeltaX = (float) Math.floor(maxDeltaX);
		mMaxDeltaY = (float) Math.floor(maxDeltaY);
		mRatio = ratio;
		if (mDrawing != null) {
			mDrawing.setPanAndZoom(deltaX, deltaY, ratio);
		}

		if (mSaveRatio != mRatio) {
			mSaveRatio = mRatio;
		}
	}

	/**
	 * Besides forwarding, when sound is active it picks the pencil, brush or marker sound by pen
	 * family. Thickness is the size divided by that pen's maximum. Unknown pen names keep the
	 * previous sound pen.
	 */
	public void setPenSettingInfo(SpenSettingPenInfo info) {
		Log.v(TAG, "setPenSettingInfo");
		if (mDrawing != null) {
			mDrawing.setPenSettingInfo(info);
		}
		if(info != null) {
			if(bIsSupport && mSmps != null){
				if (info.name.equals(penNameInkPen) || info.name.equals(penNamePencil) || info.name.equals(penNameFountainPen) || info.name.equals(penNameObliquePen) ) {
					activePen = mIndexPencil ;					
				} else if (info.name.equals(penNameBrush) || info.name.equals(penNameChineseBrush)) {
					activePen = mIndexBrush ;
				}else if (info.name.equals(penNameMarker) || info.name.equals(penNameMagicPen)) {
					activePen = mIndexMarker ;			
				}
				mSmps.setActivePen(activePen);
				mSmps.setThickness(info.size / convertPenNameToMaxThicknessValue(info.name));
			}
		}		
	}

	/**
	 * Null is ignored. The bitmap becomes owned here: stop recycles it.
	 */
	public void setReference(Bitmap bitmap) {
		if (bitmap != null) {
			mReferenceBackground = bitmap;
		}
	}

	public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
		Log.v(TAG, "setRemoverSettingInfo");
		if (mDrawing != null) {
			mDrawing.setRemoverSettingInfo(info);
		}
	}

	/**
	 * Only stores the size; the box is not re-clamped until its next update.
	 */
	public void setScreenSize(int w, int h) {
		Log.v(TAG, "setScreenSize");
		mScreenWidth = w;
		mScreenHeight = h;
	}

	/**
	 * Stored and also given to the drawing child, which needs the same offset.
	 */
	public void setScreenStart(int startX, int startY) {
		Log.v(TAG, "setScreenStart");
		mScreenStartX = startX;
		mScreenStartY = startY;
		if (mDrawing != null) {
			mDrawing.setScreenStart(startX, startY);
		}
	}

	/**
	 * Overrides the action for a tool type; action 0 makes that tool do nothing.
	 */
	public void setToolTypeAction(int toolType, int action) {
		Log.v(TAG, "setToolTypeAction");
		mToolAndActionMap.put(toolType, action);
	}

	/**
	 * Ignored while already running. The order matters: initialize sets sizes and builds the
	 * layout, then the layout is attached and the bar, handle and resize-handle bitmaps are
	 * loaded. Next the box is clamped and saved, and the drawing child is sized. updatePad crops
	 * the first picture, haptics and sound start, and mEnable is set last. width and height are
	 * the page content size.
	 */
	public void start(ViewGroup parent, int width, int height) {
		Log.v(TAG, "start");
		if (mEnable) {
			return;
		}
		mParent = parent;
		initialize();
		mParent.addView(mRelative);

		mBitmap[0] = setDrawableBitmap("zoompad_bg", (int) mPadBarRect.width(), (int) mPadBarRect.height());
		mBitmap[1] = setDrawableBitmap("zoompad_handle_bottom", PAD_HANDLE_WIDTH, PAD_HANDLE_HEIGHT);
		if (mIsTablet) {
			mBitmap[2] = setDrawableBitmap("zoompad_selected_handle_normal", STROKE_BOX_RESIZE, STROKE_BOX_RESIZE);
			mBitmap[3] = setDrawableBitmap("zoompad_selected_handle_press", STROKE_BOX_RESIZE, STROKE_BOX_RESIZE);
		} else {
			mBitmap[2] = setDrawableBitmap("zoompad_selected_handle_normal_hd", STROKE_BOX_RESIZE, STROKE_BOX_RESIZE);
			mBitmap[3] = setDrawableBitmap("zoompad_selected_handle_press_hd", STROKE_BOX_RESIZE, STROKE_BOX_RESIZE);
		}
		mDrawing.setBitmap(mBitmap);

		mBitmapWidth = width;
		mBitmapHeight = height;
		checkBox();
		updateBox(true, 0);
		updateLayout();
		mDrawing.setRect(new RectF(0, 0, mPadBarRect.width(), mPadBarRect.height()));
		RectF rect = new RectF(mAutoMovingRect);
		rect.offset(-mPadRect.left, -mPadRect.top);
		mDrawing.updateRect(rect);
		mDrawing.createBitmap((int) mPadRect.width(), (int) (mPadRect.height() - mPadBarRect.height()));

		updatePad();
		invalidate();

		initHapticFeedback();
		registerPensoundSolution();

		mEnable = true;
	}

	/**
	 * Ends a session only if one is running. The pad is re-cropped, the layout detached, the
	 * listener told and haptics and sound released. Handle bitmaps and geometry are kept for the
	 * next start.
	 */
	public void stop() {
		Log.v(TAG, "stop");
		if (mEnable) {
			mEnable = false;
			mIsStrokeDrawing = false;
			if (mReferenceBackground != null) {
				mReferenceBackground.recycle();
				mReferenceBackground = null;
			}
			updatePad();
			if (mParent != null) {
				mParent.removeView(mRelative);
			}
			if (mActionListener != null) {
				mActionListener.onStop();
			}
			releaseHapticFeedback();

			unregisterPensoundSolution();
		}
	}

	/**
	 * Walks the tree, clearing backgrounds and image drawables. Each child is unbound before its
	 * parent removes all children; an AdapterView gets its adapter cleared instead of having
	 * children removed. Removing mRelative's children here is what frees mDrawing for a new
	 * layout.
	 */
	@SuppressLint("NewApi")
	void unbindDrawables(View view) {
		if (view != null) {
			if (Build.VERSION.SDK_INT < 16) {
				view.setBackgroundDrawable(null);
			} else {
				view.setBackground(null);
			}

			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			View target = view;
			if (view instanceof ViewGroup) {

				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				if (!(view instanceof AdapterView)) {
					((ViewGroup) view).removeAllViews();

				} else {
					((AdapterView<?>) view).setAdapter(null);
					target = null;
				}
			}

			if (target instanceof SeekBar) {
				((SeekBar) target).setProgressDrawable(null);
			}
			if (target instanceof ImageView) {
				((ImageView) target).setImageDrawable(null);
				((ImageView) target).setImageBitmap(null);
			}
			if (target instanceof ImageButton) {
				((ImageButton) target).setImageDrawable(null);
				((ImageButton) target).setImageBitmap(null);
			}

		}

	}

	/**
	 * Keeps the box on screen by panning the page. When the page overflows the screen and the box
	 * crosses an edge, it pans by dir (default half the box width) horizontally or by the box
	 * height vertically, then puts the box back at the edge. With savePosition it first moves the
	 * pad off the box and records the position. It finishes by cropping the reference image to the
	 * box.
	 */
	void updateBox(boolean savePosition, float dir) {
		if (mScreenWidth == 0 || mScreenHeight == 0) {

			mBoxStartX = (float) Math.floor(mBoxStartX);
			mBoxStartY = (float) Math.floor(mBoxStartY);
			return;
		}

		// Box is grown by 1 dp on each side for the overlap test. The pad tries below the box,
		// then above, then left, then right, and finally the side with more room.
		if (savePosition && getPadRectF().intersects(mBoxStartX + mScreenStartX - (2 * mOnePT / 2), mBoxStartY + mScreenStartY - (2 * mOnePT / 2), mBoxStartX + mScreenStartX
				+ mBoxHeight * mBoxRate + (2 * mOnePT / 2), mBoxStartY + mScreenStartY + mBoxHeight + (2 * mOnePT / 2))) {
			float t = mPadRect.height();
			mPadRect.top = mBoxStartY + mScreenStartY + mBoxHeight + (2 * mOnePT / 2);
			mPadRect.bottom = mPadRect.top + t;
			if (mPadRect.bottom > mScreenHeight) {
				mPadRect.bottom = mBoxStartY + mScreenStartY - (2 * mOnePT / 2);
				mPadRect.top = mPadRect.bottom - t;
			}
			updateLayout();
			if (getPadRectF().intersects(mBoxStartX + mScreenStartX - (2 * mOnePT / 2), mBoxStartY + mScreenStartY - (2 * mOnePT / 2), mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate
					+ (2 * mOnePT / 2), mBoxStartY + mScreenStartY + mBoxHeight + (2 * mOnePT / 2))) {

				float m = mPadRect.width();
				mPadRect.right = mScreenStartX + mBoxStartX - (2 * mOnePT / 2);
				mPadRect.left = mPadRect.right - m;
				if (mPadRect.left < 0) {
					mPadRect.left = mScreenStartX + mBoxStartX + mBoxHeight * mBoxRate + (2 * mOnePT / 2);
					mPadRect.right = mPadRect.left + m;
				}
				updateLayout();
				if (getPadRectF().intersects(mBoxStartX + mScreenStartX - (2 * mOnePT / 2), mBoxStartY + mScreenStartY - (2 * mOnePT / 2), mBoxStartX + mScreenStartX + mBoxHeight
						* mBoxRate + (2 * mOnePT / 2), mBoxStartY + mScreenStartY + mBoxHeight + (2 * mOnePT / 2))) {
					float f1 = mBoxStartX + mScreenStartX;
					float f2 = mScreenWidth - f1 - mBoxHeight * mBoxRate;
					if (f1 > f2) {
						mPadRect.left = 0;
						mPadRect.right = m + mPadRect.left;
					} else {
						mPadRect.right = mScreenWidth;
						mPadRect.left = mPadRect.right - m;
					}

				}
				updateLayout();
			}

		}
		RectF rect = relativeCoordinate();
		if (!(new RectF(0, 0, mScreenWidth, mScreenHeight)).contains(rect)) {
			if (dir == 0) {
				// Example: a box 198 px wide gives a default pan step of 99 px.
				dir = (int) (mBoxHeight * mBoxRate / 2);
			}
			if (mBoxStartX + mScreenStartX < mScreenStartX) {
				mActionListener.onChangePan(mDeltaX - dir, mDeltaY);
				mBoxStartX = 0;
			}

			if (mBoxStartX + mScreenStartX + (mBoxHeight * mBoxRate) > mScreenWidth - mScreenStartX) {
				mActionListener.onChangePan(mDeltaX + dir, mDeltaY);
				mBoxStartX = (float) Math.ceil(mScreenWidth - mScreenStartX - mScreenStartX - (mBoxHeight * mBoxRate));
			}

			if (mBoxStartY + mScreenStartY < mScreenStartY) {
				mActionListener.onChangePan(mDeltaX, mDeltaY - mBoxHeight);
				mBoxStartY = 0;
			}
			if (mBoxStartY + mScreenStartY + mBoxHeight > mScreenHeight - mScreenStartY) {
				// h keeps the box's page offset, so after onChangePan the box Y is recomputed from
				// whatever mDeltaY then holds.
				float h = mBoxStartY + mDeltaY;
				mActionListener.onChangePan(mDeltaX, mDeltaY + mBoxHeight + (2 * mOnePT));
				mBoxStartY = h - mDeltaY;
				if (mBoxStartY + mScreenStartY + mBoxHeight > mScreenHeight - mScreenStartY && mDeltaY == mMaxDeltaY) {
					mBoxStartY = (float) Math.ceil(mScreenHeight - mScreenStartY - mScreenStartY - mBoxHeight);
				}
			}

		}

		mBoxStartX = (float) Math.floor(mBoxStartX);
		mBoxStartY = (float) Math.floor(mBoxStartY);

		// These are the values the enter button returns to.
		if (savePosition) {
			mDeltaSaveX = mDeltaX;
			mBoxSaveStartX = mBoxStartX;
			mBoxSaveStartY = mBoxStartY;
		}
		if (mReferenceBackground != null) {
			// Reference crop uses the box position directly as pixel offsets into the image, so it
			// is done only at zoom 1 or less.
			if (mRatio <= 1) {
				Bitmap b = Bitmap.createBitmap(mReferenceBackground, (int) mBoxStartX, (int) mBoxStartY, (int) (mBoxHeight * mBoxRate), (int) mBoxHeight);
				mDrawing.setReferenceBitmap(b);
			}
		}
	}

	/**
	 * Tells the drawing child which screen rectangle the box covers.
	 */
	public void updateFrameBuffer() {
		if (mDrawing != null) {
			mDrawing.updateFrameBuffer(true, getStrokeBoxRectF());
		}
	}

	/**
	 * Clamps the pad into the view keeping its size: left, right, top at 0 and then at the margin,
	 * and bottom last, so the bottom wins on short views. Example: width 720 at left 400 in a 1080
	 * view gives left 360. Bar, handle strip and layout margins are then rebuilt from the pad.
	 */
	void updateLayout() {
		float w = mPadRect.width();
		float h = mPadRect.height();
		if (mPadRect.left < 0) {
			mPadRect.left = 0;
			mPadRect.right = w;
		}
		if (mPadRect.right > mScreenWidth) {
			mPadRect.right = mScreenWidth;
			mPadRect.left = mScreenWidth - w;
		}
		if (mPadRect.top < 0) {
			mPadRect.top = 0;
			mPadRect.bottom = h;
		}

		if (mPadRect.top < mPadMargin) {
			mPadRect.top = mPadMargin;
			mPadRect.bottom = mPadMargin + h;
		}

		if (mPadRect.bottom > mScreenHeight) {
			mPadRect.bottom = mScreenHeight;
			mPadRect.top = mScreenHeight - h;
		}

		mPadBarRect.set(mPadRect.left, mPadRect.top, mPadRect.right, mPadRect.top + BUTTON_HEIGHT * mOnePT);
		mAutoMovingRect.set(mPadBarRect.left + mAutoMoveArea, mPadBarRect.bottom, mPadBarRect.right, mPadRect.bottom);

		if (mDrawing != null) {

			RectF rect = new RectF(mAutoMovingRect);
			rect.offset(-mPadRect.left, -mPadRect.top);
			mDrawing.updateRect(rect);
		}

		if (mRelative != null) {

			RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams((int) Math.ceil(mPadRect.width()), (int) Math.ceil(mPadRect.height()));

			l.leftMargin = (int) Math.ceil(mPadRect.left);
			l.topMargin = (int) Math.ceil(mPadRect.top);
			mRelative.setLayoutParams(l);
		}

	}

	/**
	 * Moves the pad off the box as updateBox does. Then it clears the drawing bitmap and asks the
	 * listener to draw the box region into it. The region is relative to the screen start: box
	 * (120, 80)-(318, 146) with start (20, 30) becomes (100, 50)-(298, 116). The scale is box
	 * height over drawing height.
	 */
	public void updatePad() {
		Log.v(TAG, "updatePad");

		if (getPadRectF().intersects(mBoxStartX + mScreenStartX - (2 * mOnePT / 2), mBoxStartY + mScreenStartY - (2 * mOnePT / 2), mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate
				+ (2 * mOnePT / 2), mBoxStartY + mScreenStartY + mBoxHeight + (2 * mOnePT / 2))) {
			float t = mPadRect.height();
			mPadRect.top = mBoxStartY + mScreenStartY + mBoxHeight + (2 * mOnePT / 2);
			mPadRect.bottom = mPadRect.top + t;
			if (mPadRect.bottom > mScreenHeight) {
				mPadRect.bottom = mBoxStartY + mScreenStartY - (2 * mOnePT / 2);
				mPadRect.top = mPadRect.bottom - t;
			}

			updateLayout();
			if (getPadRectF().intersects(mBoxStartX + mScreenStartX - (2 * mOnePT / 2), mBoxStartY + mScreenStartY - (2 * mOnePT / 2), mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate
					+ (2 * mOnePT / 2), mBoxStartY + mScreenStartY + mBoxHeight + (2 * mOnePT / 2))) {

				float m = mPadRect.width();
				mPadRect.right = mBoxStartX + mScreenStartX - (2 * mOnePT / 2);
				mPadRect.left = mPadRect.right - m;
				if (mPadRect.left < 0) {
					mPadRect.left = mBoxStartX + mScreenStartX + mBoxHeight * mBoxRate + (2 * mOnePT / 2);
					mPadRect.right = mPadRect.left + m;
				}
				updateLayout();
				if (getPadRectF().intersects(mBoxStartX + mScreenStartX - (2 * mOnePT / 2), mBoxStartY + mScreenStartY - (2 * mOnePT / 2), mBoxStartX + mScreenStartX + mBoxHeight
						* mBoxRate + (2 * mOnePT / 2), mBoxStartY + mScreenStartY + mBoxHeight + (2 * mOnePT / 2))) {
					float f1 = mBoxStartX + mScreenStartX;
					float f2 = mScreenWidth - f1 - mBoxHeight * mBoxRate;
					if (f1 > f2) {
						mPadRect.left = 0;
						mPadRect.right = m + mPadRect.left;
					} else {
						mPadRect.right = mScreenWidth;
						mPadRect.left = mPadRect.right - m;
					}

				}
				updateLayout();
			}
		}

		if (mActionListener != null && mDrawing != null) {
			Bitmap bitmap = mDrawing.getBitmap();

			// Without a drawing bitmap there is nothing to crop into, so the pad keeps its old
			// picture.
			if (bitmap == null) {
				Log.v(TAG, "updatePad bitmap is null");
				return;
			}

			bitmap.eraseColor(Color.TRANSPARENT);
			RectF rt = getStrokeBoxRectF();
			rt.offset(-mScreenStartX, -mScreenStartY);

			mActionListener.onCropBitmap(bitmap, rt, mBoxHeight / (mPadRect.height() - mPadBarRect.height()), mBoxHeight / (mPadRect.height() - mPadBarRect.height()));
			mDrawing.setHeightAndRate(mBoxHeight, mBoxRate);
			mDrawing.update();
		}
	}

}
