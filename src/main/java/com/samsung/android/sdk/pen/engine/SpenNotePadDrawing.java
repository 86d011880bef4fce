/*
 * Shows an enlarged drawing pad as an Android View and turns touches on it into pen strokes. A
 * floating layer holds the current pen's live preview of the stroke being drawn. A pad layer holds
 * the matching region of the main canvas layers, rebuilt by updateFrameBuffer. onTouchInput
 * rescales each touch from view pixels into pad box units (dividing by mHeight / mBoxHeight *
 * mRatio) and passes the result both to the pen and to an ActionListener together with the stroke
 * being built. onDraw scales the layers back up below a bar strip and overlays cursor circles, the
 * bar image, the moving rectangle, a border and a handle. setRect, setBitmap, setHeightAndRate,
 * updateRect and createBitmap must all have been called before onDraw, because it reads their
 * values without null or zero checks.
 */
package com.samsung.android.sdk.pen.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.sdk.pen.SpenSettingEraserInfo;
import com.samsung.android.sdk.pen.SpenSettingPenInfo;
import com.samsung.android.sdk.pen.SpenSettingRemoverInfo;
import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.pen.SpenPen;
import com.samsung.android.sdk.pen.pen.SpenPenManager;

import java.util.ArrayList;

/**
 * Single view with no inflation constructor; it is built in code with a point-to-pixel scale.
 */
@SuppressLint("ViewConstructor")
class SpenNotePadDrawing extends View {
    private RectF mPadBarRect;
    /**
     * Raw list whose elements are read back as Bitmaps by updateFrameBuffer; the first element is
     * copied in SRC mode and later ones are blended on top.
     */
    private ArrayList mCanvasLayer;
    /**
     * Index 0 is the bar image drawn in the strip above the pad; index 1 is an optional handle
     * image, skipped when null.
     */
    private Bitmap[] mBitmap ;
    /**
     * Owned by this view: it is recycled when replaced and in close.
     */
    private Bitmap mReferenceBitmap;
    private Context mContext;
    private ActionListener mActionListener;
    private SpenObjectStroke mStroke;
    private String mPenName;
    private int PAD_HANDLE_WIDTH = 31;
    private int PAD_HANDLE_HEIGHT = 34;
    /**
     * Pad height in box units, set by setHeightAndRate; it is used as a divisor and multiplier in
     * every scale between view and box coordinates.
     */
    private float mBoxHeight;
    /**
     * Target bitmap of the current pen, holding the unfinished stroke; it is cleared whenever a
     * stroke ends or is dropped.
     */
    private Bitmap mFloatingLayer;
    /**
     * Snapshot of the canvas layers for the visible region, rebuilt by updateFrameBuffer and
     * returned by getBitmap.
     */
    private Bitmap mPadLayer;
    private RectF mAutoMovingRect;
    private Paint mPadPaint;
    private Paint mPadLinePaint;
    private Paint mSrcPaint;
    private Paint mAntiAliasPaint;
    private int mWidth;
    private int mHeight;
    private SpenPenManager mPenManager = null;
    private SpenPen mCurrentPen = null;
    private SpenSettingEraserInfo mEraserSettingInfo = null;
    private SpenSettingRemoverInfo mRemoverSettingInfo = null;

    private Paint mCirclePaint = null;
    /**
     * Starts off-view so no cursor shows before the first eraser or remover touch.
     */
    private PointF mCirclePoint = new PointF(-100, -100);
    private float mCircleRadius = 0;
    private float mRemoverRadius = 0;
    private boolean isEraserCursor = false;

    private boolean mIsPenUp = false;
    private boolean mIsMultiTouch = false;
    /**
     * Set when a stroke was cut off by leaving the pad; the next single-pointer move inside then
     * starts a fresh stroke.
     */
    private boolean mIsOOV = false;

    private int mScreenStartX = 0;
    private int mScreenStartY = 0;
    private float mDeltaX = 0;
    private float mDeltaY = 0;
    private float mRatio = 1;
    /**
     * x, y and first are scratch values reused by onTouchInput while it searches a move's history.
     */
    private float x = 0;
    private float y = 0;

    private final float mOnePT;

    private int first = 0;

    /**
     * Last event handled inside the pad, or null when no stroke is under way; onTouchInput checks
     * it to decide whether a move starts a stroke and whether an up has anything to finish.
     */
    private MotionEvent preEvent = null;

    private static final int PAD_MOVING_RECT_COLOR = 0x4779CAF2;
    private static final int PAD_BAR_COLOR = 0x9662646B;
    private static final int STROKE_PAD_WIDTH = 4;
    private static final int TRANSPARENCY_DEGREE = 150;

    /**
     * Reused by onDraw on every frame, so no Rect objects are allocated while drawing.
     */
    Rect srcRect = new Rect();
    RectF dstRect = new RectF();

    /**
     * Builds paints only; the bar border stroke is STROKE_PAD_WIDTH points wide, for example 4 *
     * 2.0 = 8 px when onePT is 2.0.
     */
    public SpenNotePadDrawing(Context context, float onePT) {
        super(context);
        mContext = context;
        mPadPaint = new Paint();
        mPadLinePaint = new Paint();
        mPadLinePaint.setColor(PAD_BAR_COLOR);
        mPadLinePaint.setStyle(Paint.Style.STROKE);
        mPadLinePaint.setStrokeWidth(STROKE_PAD_WIDTH * onePT);
        mSrcPaint = new Paint();
        mSrcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mSrcPaint.setAntiAlias(true);
        mAntiAliasPaint = new Paint();
        mAntiAliasPaint.setAntiAlias(true);
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setColor(Color.BLACK);
        mOnePT = onePT;
    }

    /**
     * Rounds outward (floor for left/top, ceil for right/bottom) so the integer rect covers the
     * float rect, e.g. (1.2, 3.7, 5.1, 6.0) becomes (1, 3, 6, 6).
     */
    private void ExtendRectFromRectF(Rect rect, RectF rectF) {
        rect.left = (int) Math.floor(rectF.left);
        rect.top = (int) Math.floor(rectF.top);
        rect.right = (int) Math.ceil(rectF.right);
        rect.bottom = (int) Math.ceil(rectF.bottom);
    }

    /**
     * Same outward rounding as ExtendRectFromRectF, but returns a new Rect.
     */
    private Rect MakeNewExtendRect(RectF RectF) {
        Rect rect = new Rect((int)(Math.floor(RectF.left)), (int)(Math.floor(RectF.top)),
                (int)(Math.ceil(RectF.right)), (int)(Math.ceil(RectF.bottom)));
        return rect;
    }

    /**
     * Maps a screen rect to canvas coordinates by removing the screen origin, undoing the zoom and
     * adding the pan, e.g. left 300 with mScreenStartX 100, mRatio 2 and mDeltaX 50 gives (300 -
     * 100) / 2 + 50 = 150.
     */
    private void absoluteCoordinate(RectF absoluteRect, RectF rect) {
        absoluteRect.left = ((rect.left - (mScreenStartX)) / mRatio + mDeltaX);
        absoluteRect.right = ((rect.right - (mScreenStartX)) / mRatio + mDeltaX);
        absoluteRect.top = ((rect.top - mScreenStartY) / mRatio + mDeltaY);
        absoluteRect.bottom = ((rect.bottom - mScreenStartY) / mRatio + mDeltaY);
    }

    /**
     * The current pen is destroyed before its manager is closed. The layer list and the bar images
     * are only dropped, not recycled.
     */
    public void close() {
        mCanvasLayer = null;
        mBitmap = null;
        mStroke = null;
        if (mReferenceBitmap != null) {
            mReferenceBitmap.recycle();
            mReferenceBitmap = null;
        }
        if (mPenManager != null) {
            if (mCurrentPen != null) {
                mPenManager.destroyPen(mCurrentPen);
                mCurrentPen = null;
            }
            mPenManager.close();
            mPenManager = null;
        }
        if (mFloatingLayer != null && !mFloatingLayer.isRecycled()) {
            mFloatingLayer.recycle();
            mFloatingLayer = null;
        }

        if (mPadLayer != null && !mPadLayer.isRecycled()) {
            mPadLayer.recycle();
            mPadLayer = null;
        }
        mPadBarRect = null;
        mAutoMovingRect = null;
        mPadPaint = null;
        mPadLinePaint = null;
        mSrcPaint = null;
        mAntiAliasPaint = null;
        mCirclePaint = null;
        mCirclePoint = null;
        mEraserSettingInfo = null;
        mRemoverSettingInfo = null;
        preEvent = null;
        mActionListener = null;
        mContext = null;
    }

    /**
     * Replaces both layers with width x height ARGB bitmaps and points the current pen at the new
     * floating layer, so later pen output lands in a live bitmap. Any stroke in progress and both
     * cursor radii are reset. width and height become mWidth and mHeight, which bound touch hit
     * tests and the scale factors.
     */
    public void createBitmap(int width, int height) {
        if (mFloatingLayer != null) {
            mFloatingLayer.recycle();
        }
        mFloatingLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (mPadLayer != null) {
            mPadLayer.recycle();
        }
        mPadLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        if (mCurrentPen != null) {
            mCurrentPen.setBitmap(mFloatingLayer);
        }
        mWidth = width;
        mHeight = height;
        mCircleRadius = 0;
        mRemoverRadius = 0;
        mStroke = null;
    }

    public Bitmap getBitmap() {
        return mPadLayer;
    }

    /**
     * Draws in this order: pad snapshot, live stroke scaled up, cursor circles, translucent bar,
     * moving rect, border, handle. Each later item paints over the earlier ones.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mPadLayer != null && !mPadLayer.isRecycled()) {
            // Writes the corner pixel back unchanged; the only effect is that the bitmap counts as
            // modified before it is drawn.
            mPadLayer.setPixel(0, 0, mPadLayer.getPixel(0, 0));
            // Trims 4 points from the left, right and bottom of the snapshot and places the rest
            // below the bar strip.
            srcRect.set((int)(4 * mOnePT), 0, (int)(mPadLayer.getWidth() - 4 * mOnePT),
                    (int)(mPadLayer.getHeight() - 4 * mOnePT));
            dstRect.set(4 * mOnePT, mPadBarRect.height(), mPadLayer.getWidth() - 4 * mOnePT,
                    mPadBarRect.height() + mPadLayer.getHeight() - 4 * mOnePT);

            canvas.drawBitmap(mPadLayer, srcRect, MakeNewExtendRect(dstRect), mAntiAliasPaint);
        }

        if (mFloatingLayer != null && !mFloatingLayer.isRecycled()) {
            mFloatingLayer.setPixel(0, 0, mFloatingLayer.getPixel(0, 0));
            srcRect.set(0, 0, mFloatingLayer.getWidth(), mFloatingLayer.getHeight());
            // The floating layer holds box units, so it is enlarged by mHeight / mBoxHeight *
            // mRatio, e.g. 400 / 100 * 1 = 4, making a 100 px wide layer 400 px wide on screen.
            float zoomRatio = mHeight / mBoxHeight * mRatio;
            dstRect.set(0, mPadBarRect.height(),
                    mFloatingLayer.getWidth() * zoomRatio,
                    mPadBarRect.height() + mFloatingLayer.getHeight() * zoomRatio);
            canvas.drawBitmap(mFloatingLayer, srcRect,
                    MakeNewExtendRect(dstRect), mAntiAliasPaint);

            // Radii are set to -100 when a cursor is hidden, so these > 0 checks skip drawing.
            if (mCircleRadius > 0) {
                canvas.drawCircle(mCirclePoint.x, mCirclePoint.y, mCircleRadius, mCirclePaint);
            }
            if (mRemoverRadius > 0) {
                canvas.drawCircle(mCirclePoint.x, mCirclePoint.y, mRemoverRadius, mCirclePaint);
            }

            mPadPaint.setColor(PAD_BAR_COLOR);
            srcRect.set(0, 0, mWidth, (int) mPadBarRect.bottom);
            // The bar image is drawn semi-transparent with alpha 150 of 255 into the strip above
            // the pad, inset by 4 points.
            mAntiAliasPaint.setAlpha(TRANSPARENCY_DEGREE);
            dstRect.set(mPadBarRect.left + 4 * mOnePT, mPadBarRect.top + 4 * mOnePT,
                    mWidth - 4 * mOnePT, mPadBarRect.bottom);
            canvas.drawBitmap(mBitmap[0], null, dstRect, mAntiAliasPaint);

            // Alpha is restored because mAntiAliasPaint is also used for the layer draws on the
            // next frame.
            mAntiAliasPaint.setAlpha(255);
            mPadPaint.setColor(PAD_MOVING_RECT_COLOR);
            // The moving rect is drawn with its right and bottom pulled in by 4 points.
            dstRect.set(mAutoMovingRect.left, mAutoMovingRect.top,
                    mAutoMovingRect.right - 4 * mOnePT, mAutoMovingRect.bottom - 4 * mOnePT);
            canvas.drawRect(dstRect, mPadPaint);
            // The border is inset by 2 points and spans the pad plus the bar strip.
            dstRect.set(2 * mOnePT, 2 * mOnePT, mWidth - 2 * mOnePT,
                    mHeight + mPadBarRect.height() - 2 * mOnePT);
            canvas.drawRect(MakeNewExtendRect(dstRect), mPadLinePaint);

            if (mBitmap[1] != null) {
                srcRect.set(0, 0, mBitmap[1].getWidth(), mBitmap[1].getHeight());
                // The handle is centred on the moving rect's left edge and sits 2 points above its
                // bottom. With width 31 and onePT 2 it extends 31 px on each side of that edge.
                dstRect.set(mAutoMovingRect.left - PAD_HANDLE_WIDTH / 2.0f * mOnePT,
                        mAutoMovingRect.bottom - PAD_HANDLE_HEIGHT * mOnePT - 2 * mOnePT,
                        mAutoMovingRect.left + PAD_HANDLE_WIDTH / 2.0f * mOnePT,
                        mAutoMovingRect.bottom - 2 * mOnePT);
                canvas.drawBitmap(mBitmap[1], srcRect, dstRect, mAntiAliasPaint);
            }
        }

        super.onDraw(canvas);
    }

    /**
     * Only moves the eraser cursor; it adds no stroke and never informs the listener. It always
     * returns true.
     */
    boolean onTouchEraser(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // A second pointer going down or up marks multi-touch, so the next single-pointer move
        // restarts the cursor as if it were a fresh down.
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            mIsMultiTouch = true;
        }
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            if (mIsMultiTouch) {
                mIsMultiTouch  = false;
                action = MotionEvent.ACTION_DOWN;
            }
        }
        // Reads the position shifted down by the bar height, because the pad is drawn below the
        // bar, then shifts back so the caller's event is left unchanged.
        event.offsetLocation(0, mPadBarRect.height());
        float eventX = event.getX();
        float eventY = event.getY();
        event.offsetLocation(0, -mPadBarRect.height());

        // Inverse of the touch scale; an eraser size of 40 with adjustRatio 4 gives a 40 * 4 / 2 =
        // 80 px radius.
        float adjustRatio = mRatio * mHeight / mBoxHeight;
        // Falls back to default eraser settings when none were given.
        if (mEraserSettingInfo == null) {
            mEraserSettingInfo = new SpenSettingEraserInfo();
        }

        if (action == MotionEvent.ACTION_DOWN) {
            isEraserCursor = true;
            mCircleRadius = (mEraserSettingInfo.size * adjustRatio) / 2;
            mCirclePoint.x = eventX;
            mCirclePoint.y = eventY;
            mCirclePaint.setStrokeWidth(2 * adjustRatio);
        } else if (isEraserCursor) {
            // Any action other than a move, including up, cancel and pointer changes, hides the
            // cursor by moving it off-view with negative radii, and also clears preEvent.
            if (action != MotionEvent.ACTION_MOVE) {
                preEvent = null;
                isEraserCursor = false;
                mCircleRadius = -100;
                mRemoverRadius = -100;
                mCirclePoint.x = -100;
                mCirclePoint.y = -100;
            } else {
                mCircleRadius = (mEraserSettingInfo.size * adjustRatio) / 2;
                mCirclePoint.x = eventX;
                mCirclePoint.y = eventY;
                mCirclePaint.setStrokeWidth(2 * adjustRatio);
            }
        }
        invalidate();
        return true;
    }

    /**
     * Returns false only when no pen is set; otherwise it consumes the event. adjustedEvent is
     * recycled before every return, so listeners must not keep the event they receive.
     */
    boolean onTouchInput(MotionEvent event) {
        MotionEvent adjustedEvent = null;
        if (mCurrentPen == null) {
            return false;
        }
        // Reset on every call; only an up, cancel or out-of-view end sets it back to true.
        mIsPenUp = false;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        RectF rect = new RectF();

        long downTime = event.getDownTime();
        long eventTime = event.getEventTime();
        int metaState = event.getMetaState();

        int buttonState = event.getButtonState();
        float xPrecision = event.getXPrecision();
        float yPrecision = event.getYPrecision();
        int deviceId = event.getDeviceId();
        int edgeFlags = event.getEdgeFlags();
        int source = event.getSource();
        int flags = event.getFlags();

        // The rebuilt event always carries a single pointer, with the first pointer's tool type.
        MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[1];
        pp[0] = new MotionEvent.PointerProperties();
        pp[0].toolType = event.getToolType(0);

        MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[1];
        pc[0] = new MotionEvent.PointerCoords();
        if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
            pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
            pc[0].pressure = 0.5f;
        }
        event.getPointerCoords(0, pc[0]);
        // Copies every sample, historical first and current last, into a new event, dividing
        // positions by mHeight / mBoxHeight * mRatio. For example, x 200 with mHeight 400,
        // mBoxHeight 100 and mRatio 1 becomes 50. Finger input gets a fixed pressure of 0.5 and
        // tilt of 0.8.
        if (event.getHistorySize() > 0) {
            pc[0].x = event.getHistoricalX(0) * mBoxHeight / mHeight / mRatio;
            pc[0].y = event.getHistoricalY(0) * mBoxHeight / mHeight / mRatio;
            pc[0].pressure = event.getHistoricalPressure(0);

            if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                pc[0].pressure = 0.5f;
            }
            // The first historical sample seeds the event; the loop below appends the rest in
            // order.
            adjustedEvent = MotionEvent.obtain(downTime, eventTime,
                    action, 1, pp, pc, metaState, buttonState,
                    xPrecision, yPrecision, deviceId, edgeFlags,
                    source, flags);

            for (int i = 1; i < event.getHistorySize(); i++) {
                pc[0].pressure = event.getHistoricalPressure(i);
                pc[0].x = event.getHistoricalX(i) * mBoxHeight / mHeight / mRatio;
                pc[0].y = event.getHistoricalY(i) * mBoxHeight / mHeight / mRatio;
                if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                    pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                    pc[0].pressure = 0.5f;
                }
                adjustedEvent.addBatch(event.getHistoricalEventTime(i), pc, metaState);
            }

            // The current sample is appended last, so the batch ends at the newest point.
            pc[0].x = event.getX() * mBoxHeight / mHeight / mRatio;
            pc[0].y = event.getY() * mBoxHeight / mHeight / mRatio;
            pc[0].pressure = event.getPressure();
            if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                pc[0].pressure = 0.5f;
            }
            adjustedEvent.addBatch(event.getEventTime(), pc, metaState);
        } else {
            // Without history the event holds only the current sample.
            pc[0].x = event.getX(0) * mBoxHeight / mHeight / mRatio;
            pc[0].y = event.getY(0) * mBoxHeight / mHeight / mRatio;
            pc[0].pressure = event.getPressure(0);

            if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                pc[0].pressure = 0.5f;
            }
            adjustedEvent = MotionEvent.obtain(downTime, eventTime,
                    action, 1, pp, pc, metaState, buttonState,
                    xPrecision, yPrecision, deviceId, edgeFlags,
                    source, flags);
        }
        // The hit test uses the raw view position, before any scaling.
        RectF checkRect = new RectF(0, 0, mWidth, mHeight);

        if (checkRect.contains(event.getX(), event.getY())) {
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // The stored reference bitmap is re-attached to the MagicPen at every stroke
                    // start.
                    if (mPenName != null && mPenName.equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")
                            && mReferenceBitmap != null) {
                        mCurrentPen.setReferenceBitmap(mReferenceBitmap);
                    }
                    mIsOOV = false;
                    // A new stroke copies the pen's current color, size, curve and advanced
                    // settings, so later setting changes do not alter it.
                    mStroke = new SpenObjectStroke();
                    mStroke.setPenName(mPenName);
                    mStroke.setColor(mCurrentPen.getColor());
                    mStroke.setPenSize(mCurrentPen.getSize());
                    mStroke.setCurveEnabled(mCurrentPen.isCurveEnabled());
                    mStroke.setAdvancedPenSetting(mCurrentPen.getAdvancedSetting());
                    mStroke.setToolType(event.getToolType(0));
                    // The listener sees the down before the pen draws it.
                    if (mActionListener != null) {
                        mActionListener.onUpdate(mStroke, adjustedEvent);
                    }
                    mCurrentPen.draw(adjustedEvent, rect);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // Up and cancel inside the pad end the stroke; when preEvent is null there is
                    // no stroke to end, so the event is only recycled.
                    mIsPenUp = true;
                    if (preEvent == null) {
                        adjustedEvent.recycle();
                        return true;
                    }
                    // The listener gets the final sample before mStroke is dropped.
                    if (mActionListener != null && mStroke != null)  {
                        mActionListener.onUpdate(mStroke, adjustedEvent);
                    }
                    mStroke = null;
                    mCurrentPen.draw(adjustedEvent, rect);
                    // Clears the live preview once the pen has drawn the final sample.
                    mFloatingLayer.eraseColor(Color.TRANSPARENT);
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // After an out-of-view end, multi-pointer moves are ignored; a single-pointer
                    // move clears the state so the branch below starts a new stroke.
                    if (mIsOOV) {
                        if (event.getPointerCount() > 1) {
                            break;
                        } else {
                            mIsOOV = false;
                            preEvent = null;
                        }
                    }

                    // A move with no stroke under way is turned into a start; both the caller's
                    // event and the rebuilt event are switched to a down.
                    if (preEvent == null) {
                        event.setAction(MotionEvent.ACTION_DOWN);
                        adjustedEvent.setAction(MotionEvent.ACTION_DOWN);
                        mStroke = new SpenObjectStroke();
                        mStroke.setPenName(mPenName);
                        mStroke.setColor(mCurrentPen.getColor());
                        mStroke.setPenSize(mCurrentPen.getSize());
                        mStroke.setCurveEnabled(mCurrentPen.isCurveEnabled());
                        mStroke.setAdvancedPenSetting(mCurrentPen.getAdvancedSetting());
                        mStroke.setToolType(event.getToolType(0));

                        first = 0;
                        int recordSize = adjustedEvent.getHistorySize();
                        // Scans history from newest to oldest, scaled back to view pixels, for the
                        // latest sample outside the pad and keeps only the samples after it.
                        // Example: with 5 samples and only sample 2 outside, i runs 4, 3 and then
                        // 2, giving first = 3. A sample outside at the newest index is passed over
                        // and the scan continues.
                        for (int i = recordSize-1; i >= 0; i--) {
                            x = adjustedEvent.getHistoricalX(i) / mBoxHeight
                                    * mHeight * mRatio;
                            y = adjustedEvent.getHistoricalY(i) / mBoxHeight
                                    * mHeight * mRatio;
                            if (!checkRect.contains(x, y)) {
                                if ((i + 1) < recordSize) {
                                    first = i + 1;
                                    break;
                                }
                            }
                        }
                        // first stays 0 when no earlier sample was outside, so the whole batch is
                        // kept.
                        if (first != 0) {
                            pc[0].x = adjustedEvent.getHistoricalX(first);
                            pc[0].y = adjustedEvent.getHistoricalY(first);
                            pc[0].pressure = event.getHistoricalPressure(first);
                            if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                                pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                                pc[0].pressure = 0.5f;
                            }
                            // Rebuilds the batch from sample first onward, plus the current
                            // sample; these positions are already in box units and are not scaled
                            // again.
                            MotionEvent ev = MotionEvent.obtain(downTime,
                                    adjustedEvent.getEventTime(), adjustedEvent.getAction(),
                                    1, pp, pc, metaState, buttonState, xPrecision,
                                    yPrecision, deviceId, edgeFlags, source, flags);
                            for (int i = first; i < adjustedEvent.getHistorySize(); i++) {
                                pc[0].x = adjustedEvent.getHistoricalX(i);
                                pc[0].y = adjustedEvent.getHistoricalY(i);
                                pc[0].pressure = event.getHistoricalPressure(i);
                                if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                                    pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                                    pc[0].pressure = 0.5f;
                                }
                                ev.addBatch(adjustedEvent.getHistoricalEventTime(i), pc, metaState);
                            }
                            pc[0].x = adjustedEvent.getX();
                            pc[0].y = adjustedEvent.getY();
                            pc[0].pressure = event.getPressure();
                            if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                                pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                                pc[0].pressure = 0.5f;
                            }
                            ev.addBatch(adjustedEvent.getEventTime(), pc, metaState);
                            adjustedEvent.recycle();
                            adjustedEvent = ev;
                        }
                        // The stroke starts at the oldest sample that remains, or at the current
                        // one when there is no history.
                        if (adjustedEvent.getHistorySize() == 0) {
                            pc[0].x = adjustedEvent.getX();
                            pc[0].y = adjustedEvent.getY();
                            pc[0].pressure = event.getPressure();
                        } else {
                            pc[0].x = adjustedEvent.getHistoricalX(0);
                            pc[0].y = adjustedEvent.getHistoricalY(0);
                            pc[0].pressure = event.getHistoricalPressure(0);
                        }
                        if(event.getToolType(0) == MotionEvent.TOOL_TYPE_FINGER) {
                            pc[0].setAxisValue(MotionEvent.AXIS_TILT, 0.8f);
                            pc[0].pressure = 0.5f;
                        }
                        // The pen gets a separate one-sample down, and then the whole batch as a
                        // move.
                        MotionEvent ev = MotionEvent.obtain(downTime, adjustedEvent.getEventTime(),
                                MotionEvent.ACTION_DOWN, 1, pp, pc, metaState, buttonState, xPrecision,
                                yPrecision, deviceId, edgeFlags, source, flags);
                        mCurrentPen.draw(ev, rect);
                        ev.recycle();
                        // Empties the rect so the move draw below starts from a clear area.
                        rect.setEmpty();
                    }
                    // On a synthesized start the listener receives the batch still marked as a
                    // down; later moves reach it as moves.
                    if (mActionListener != null && mStroke != null)  {
                        mActionListener.onUpdate(mStroke, adjustedEvent);
                    }
                    // The action is set to move before drawing, so the pen continues the stroke it
                    // just began.
                    adjustedEvent.setAction(MotionEvent.ACTION_MOVE);
                    mCurrentPen.draw(adjustedEvent, rect);
                    invalidate();
                    break;
                }
                default:
                    break;
            }
            // Stores the caller's event object itself, not a copy.
            preEvent = event;
        } else {
            // OOV
            if (preEvent != null && preEvent.getAction() == MotionEvent.ACTION_MOVE) {
                // Leaving the pad during a move ends the stroke for the listener with an up and
                // clears the preview. The pen is not given this up, and mIsOOV makes the next
                // in-pad move begin a new stroke.
                mIsOOV = true;
                adjustedEvent.setAction(MotionEvent.ACTION_UP);
                mIsPenUp = true;
                if (mActionListener != null && mStroke != null)  {
                    mActionListener.onUpdate(mStroke, adjustedEvent);
                }
                mStroke = null;
                preEvent = null;
                mFloatingLayer.eraseColor(Color.TRANSPARENT);
            }
        }
        // Handles a cancel that arrives outside the pad while a stroke is still open; a cancel
        // inside the pad has already set mIsPenUp.
        if (action == MotionEvent.ACTION_CANCEL && !mIsPenUp) {
            if (mActionListener != null && mStroke != null) {
                mActionListener.onUpdate(mStroke, adjustedEvent);
            }

            mStroke = null;
            preEvent = null;
            mFloatingLayer.eraseColor(Color.TRANSPARENT);
            mIsPenUp = true;
        }
        // The rebuilt event is released here after the pen and listener have used it.
        if (adjustedEvent != null) {
            adjustedEvent.recycle();
        }
        return true;
    }

    /**
     * Like the eraser cursor, but its radius comes from the remover type and pointer down/up keep
     * it visible. Type 0 gives 10 * adjustRatio and type 1 gives 20 * adjustRatio, e.g. 80 px for
     * type 1 at adjustRatio 4. Any other type keeps the previous radius.
     */
    boolean onTouchRemover(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        event.offsetLocation(0, mPadBarRect.height());
        float eventX = event.getX();
        float eventY = event.getY();
        event.offsetLocation(0, -mPadBarRect.height());

        float adjustRatio = mRatio * mHeight / mBoxHeight;

        if (mRemoverSettingInfo == null) {
            mRemoverSettingInfo = new SpenSettingRemoverInfo();
        }

        if (action == MotionEvent.ACTION_DOWN) {
            isEraserCursor = true;
            if (mRemoverSettingInfo.type == 0) {
                mRemoverRadius = (20 * adjustRatio) / 2;
            } else if (mRemoverSettingInfo.type == 1) {
                mRemoverRadius = (40 * adjustRatio) / 2;
            }
            mCirclePoint.x = eventX;
            mCirclePoint.y = eventY;
            mCirclePaint.setStrokeWidth(2 * adjustRatio);
        } else if (isEraserCursor) {
            // Only up, cancel and other actions outside a move or pointer change hide the cursor.
            if (action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_POINTER_DOWN
                    && action != MotionEvent.ACTION_POINTER_UP) {
                preEvent = null;
                isEraserCursor = false;
                mRemoverRadius = -100;
                mCirclePoint.x = -100;
                mCirclePoint.y = -100;
            } else {
                if (mRemoverSettingInfo.type == 0) {
                    mRemoverRadius = (20 * adjustRatio) / 2;
                } else if (mRemoverSettingInfo.type == 1) {
                    mRemoverRadius = (40 * adjustRatio) / 2;
                }
                mCirclePoint.x = eventX;
                mCirclePoint.y = eventY;
                mCirclePaint.setStrokeWidth(2 * adjustRatio);
            }
        }
        invalidate();
        return true;

    }

    public void setActionListener(ActionListener listener) {
        mActionListener = listener;
    }

    /**
     * Expects index 0 to hold the bar image; index 1 may be null.
     */
    public void setBitmap(Bitmap[] bitmap) {
        mBitmap = bitmap;
    }

    public void setEraserSettingInfo(SpenSettingEraserInfo info) {
        mEraserSettingInfo = info;
    }

    /**
     * Values are in points; onDraw multiplies them by mOnePT.
     */
    void setHandleSize(int width, int height) {
        PAD_HANDLE_WIDTH = width;
        PAD_HANDLE_HEIGHT = height;
    }

    /**
     * mBoxHeight must be non-zero before any draw or touch, since both divide by it.
     */
    public void setHeightAndRate(float height, float rate) {
        mBoxHeight = height;
    }

    public void setLayer(ArrayList layer) {
        mCanvasLayer = layer;
    }

    /**
     * ratio is the zoom factor used by absoluteCoordinate, onDraw and the touch scaling.
     */
    public void setPanAndZoom(float deltaX, float deltaY, float ratio) {
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        mRatio = ratio;
    }

    /**
     * Creates the pen manager lazily and replaces the current pen with one made from info.name; a
     * stroke in progress is dropped and its preview cleared. If creation fails, the exception is
     * printed and mCurrentPen stays null, so onTouchInput returns false until a pen is set. Curve
     * and advanced settings are applied only when getPenAttribute(3) and getPenAttribute(4) allow
     * them.
     */
    public void setPenSettingInfo(SpenSettingPenInfo info) {
        if (mPenManager == null) {
            mPenManager = new SpenPenManager(mContext);
        }
        try {
            mPenName = info.name;
            if (mCurrentPen != null) {
                mPenManager.destroyPen(mCurrentPen);
                mCurrentPen = null;
                if (mStroke != null) {
                    mStroke = null;
                    mFloatingLayer.eraseColor(Color.TRANSPARENT);
                    invalidate();
                }
            }
            mCurrentPen = mPenManager.createPen(info.name);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mCurrentPen == null) {
            return;
        }
        // The new pen draws into the floating layer; createBitmap repeats this when the layer is
        // replaced.
        mCurrentPen.setBitmap(mFloatingLayer);
        mCurrentPen.setColor(info.color);
        mCurrentPen.setSize(info.size);
        if (mCurrentPen.getPenAttribute(3)) {
            mCurrentPen.setCurveEnabled(info.isCurvable);
        }
        if (mCurrentPen.getPenAttribute(4)) {
            mCurrentPen.setAdvancedSetting(info.advancedSetting);
        }
        if (mPenName != null && mPenName.equals("com.samsung.android.sdk.pen.pen.preload.MagicPen")
                && mReferenceBitmap != null) {
            mCurrentPen.setReferenceBitmap(mReferenceBitmap);
        }
    }

    public void setRect(RectF rect) {
        mPadBarRect = rect;
    }

    /**
     * null is ignored; otherwise the previous bitmap is recycled and this view takes over the new
     * one.
     */
    public void setReferenceBitmap(Bitmap bm) {
        if (bm != null) {
            if (mReferenceBitmap != null) {
                mReferenceBitmap.recycle();
            }
            mReferenceBitmap = bm;
        }
    }

    public void setRemoverSettingInfo(SpenSettingRemoverInfo info) {
        mRemoverSettingInfo = info;
    }

    public void setScreenStart(int screenX, int screenY) {
        mScreenStartX = screenX;
        mScreenStartY = screenY;
    }

    /**
     * postInvalidate, unlike invalidate, may be called off the UI thread.
     */
    public void update() {
        postInvalidate();
    }
    /**
     * Clears the pad layer, converts updateR from screen to canvas coordinates and rounds it
     * outward. It then stretches that region of each layer bitmap over the full mWidth x mHeight
     * pad. Null or recycled layers are skipped.
     */
    public void updateFrameBuffer(boolean isInvalidate, RectF updateR) {
        if (mPadLayer == null || mPadLayer.isRecycled() || mCanvasLayer == null) {
            return;
        }
        Canvas canvas = new Canvas(mPadLayer);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        RectF absoluteRect = new RectF();
        absoluteCoordinate(absoluteRect, updateR);
        Rect rect = new Rect();
        ExtendRectFromRectF(rect, absoluteRect);
        RectF checkRect = new RectF();
        checkRect.set(0, 0, mWidth, mHeight);
        for (int i = 0; i < mCanvasLayer.size(); i++) {
            Bitmap bm = (Bitmap) mCanvasLayer.get(i);
            if (bm == null || bm.isRecycled()) {
                continue;
            }

            bm.setPixel(0, 0, bm.getPixel(0, 0));
            // The first layer replaces pixels in SRC mode; later layers blend over it.
            if (i == 0) {
                canvas.drawBitmap(bm, rect, MakeNewExtendRect(checkRect), mSrcPaint);
            } else {
                canvas.drawBitmap(bm, rect, MakeNewExtendRect(checkRect), mAntiAliasPaint);
            }
        }
        if (isInvalidate) {
            postInvalidate();
        }
    }

    /**
     * Keeps the given rect by reference, so changes the caller makes later show on the next draw.
     */
    public void updateRect(RectF rect) {
        mAutoMovingRect = rect;
        invalidate();
    }

    /**
     * onUpdate receives the stroke being built and a single-pointer event in box units; that event
     * is recycled right after the call returns.
     */
    public interface ActionListener {
        public void onUpdate(SpenObjectBase objectBase, MotionEvent event);
    }
}
