/*
 * Shows a zoomable page image with a signature bitmap drawn over it, and lets the user move or
 * resize that signature by touch. The Signature's bounds rectangle is kept in image coordinates.
 * For drawing it is mapped to screen pixels through getImageMatrix, and during a touch gesture the
 * screen rectangle is mapped back through the inverse matrix. onDraw lets the superclass draw
 * first, then adds the stretched signature bitmap, a dashed outline and four round corner handles.
 * Every touch goes to handleSignTouch, which acts only while the inherited touch state is NONE:
 * ACTION_DOWN picks drag or resize mode, ACTION_MOVE rewrites the bounds and ACTION_UP clears the
 * mode.
 */
package com.zenvetec.jetscan;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

public class SignImageView extends ZoomImageView {


    public SignImageView(Context context) {
        super(context);
    }

    public SignImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SignImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    Signature signature = null;
    /**
     * Decodes the bitmap once here rather than on every frame. A null signature clears signBitmap,
     * and that turns off both drawing and touch handling for the signature.
     */
    public void setSignature(Signature _signature) {
        signature = _signature;

        if (null != signature) {
            signBitmap = signature.decodeBitmap();
        } else {
            signBitmap = null;
        }
        invalidate();
    }


    /**
     * Decoded image of the current signature; while null, drawSignature draws nothing and
     * handleSignTouch returns false at once.
     */
    Bitmap signBitmap = null;



    @Override
    protected void init(Context context) {
        // After the superclass setup, converts the handle radius from dp to pixels and sends every
        // touch on the view to handleSignTouch; its return value tells the view whether the event
        // was consumed.
        super.init(context);

        // Needs a ContextWrapper such as an Activity; any other Context type throws
        // ClassCastException at this cast.
        Resources resources = ((ContextWrapper) context).getBaseContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        final  float scale = metrics.density;
        // For example, 6 dp at density 2.0 gives a 12 px handle radius.
        CornerLengthDP = CornerLength*scale;

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleSignTouch(event);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSignature(canvas);
    }


	/**
	 * Does nothing while signBitmap is null; otherwise the whole bitmap is stretched into the
	 * mapped rectangle, and the corner handles are drawn on top.
	 */
	private void drawSignature(Canvas canvas) {
        if (null != signBitmap) {
            Rect rcSrc = new  Rect(0,0,signBitmap.getWidth(), signBitmap.getHeight());

            Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);


            Matrix m = getImageMatrix();
            RectF rcDst = new RectF();
            // signature.bounds is in image coordinates; the image matrix maps it to screen pixels,
            // so the signature follows zoom and pan. This needs signature.bounds to be non-null.
            m.mapRect(rcDst, signature.bounds);


            // rcSrc covers the full bitmap, so the signature is scaled to whatever shape the
            // bounds have; handleSignTouch keeps that shape equal to the bitmap's aspect ratio
            // during resizing.
            canvas.drawBitmap(signBitmap, rcSrc, rcDst, pt);
            drawCorners(canvas);
        }
	}


    /**
     * Blue for the outline and idle handles, red for the corner being dragged; the lighter tints
     * are the gradient centre colours.
     */
    private final int	cornerColor =		Color.rgb(  0,   0, 255);
    private final int	cornerSelColor =	Color.rgb(255,   0,   0);
    private final int	cornerColorCenter =		Color.rgb(  192,   192, 255);
    private final int	cornerSelColorCenter =	Color.rgb(255,   192,   192);



    /**
     * Handle radius in dp; CornerLengthDP holds the pixel value once init has run.
     */
    final float CornerLength = 6;
    float CornerLengthDP = CornerLength;
    final float CornerWidth = 16;
    /**
     * Corners go in the order top-left, top-right, bottom-right, bottom-left (indices 0 to 3), the
     * same numbering that selCorner and the resize switch use. They are mapped to screen pixels
     * before drawing.
     */
    protected void drawCorners(Canvas canvas) {
        RectF rcSignature = signature.bounds;
        if (null != rcSignature) {
            float[] pts = new float[8];
            pts[0] = rcSignature.left;
            pts[1] = rcSignature.top;
            pts[2] = rcSignature.right;
            pts[3] = rcSignature.top;
            pts[4] = rcSignature.right;
            pts[5] = rcSignature.bottom;
            pts[6] = rcSignature.left;
            pts[7] = rcSignature.bottom;

            Matrix m = getImageMatrix();
            m.mapPoints(pts);


            Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
            Paint ptGrad = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Dashes 3 px long with 3 px gaps, starting 1 px into the pattern.
            final float[] pattern = {3.0f, 3.0f};
            DashPathEffect dashPath = new DashPathEffect(pattern, 1);
            for (int i = 0; i < 4; i++) {
                pt.setColor(cornerColor);

                pt.setPathEffect(dashPath);
                pt.setStrokeWidth(2);
                float x1 = pts[i*2 +0];
                float y1 = pts[i*2 +1];
                float x2,y2;

                // The last edge joins corner 3 back to corner 0, which closes the outline.
                if (i == 3) {
                    x2 = pts[0];
                    y2 = pts[1];
                } else {
                    x2 = pts[(i + 1) * 2];
                    y2 = pts[(i + 1) * 2 + 1];
                }
                canvas.drawLine(x1, y1, x2, y2, pt);

                float startAngle=0;
                float sweepAngle=0;
                // Angles run clockwise from the positive x axis because screen y points down. A
                // 270° sweep from these start angles leaves out the quarter that points into the
                // rectangle. For corner 0 (top-left), the sweep runs from 90° through 360°, so the
                // missing quarter is 0° to 90°, which is right and down.
                switch (i) {
                    case 0:
                        startAngle = 90;
                        sweepAngle = 270;
                        break;
                    case 1:
                        startAngle = 180;
                        sweepAngle = 270;
                        break;
                    case 2:
                        startAngle = 270;
                        sweepAngle = 270;
                        break;
                    case 3:
                        startAngle = 0;
                        sweepAngle = 270;
                        break;
                }
                pt.setPathEffect(null);
                pt.setStrokeWidth(CornerWidth);


                RadialGradient radGrad;
                // Each handle gets a radial gradient centred on its corner, running from a pale
                // centre to the full colour at radius CornerLengthDP.
                if (i==selCorner) {
                    pt.setColor(cornerSelColor);
                    radGrad = new RadialGradient(x1, y1, CornerLengthDP, cornerSelColorCenter, cornerSelColor, Shader.TileMode.MIRROR);
                } else {
                    radGrad = new RadialGradient(x1, y1, CornerLengthDP, cornerColorCenter, cornerColor, Shader.TileMode.MIRROR);
                }
                ptGrad.setShader(radGrad);
                // A square of side 2×CornerLengthDP around the corner; useCenter true makes
                // drawArc draw a pie wedge filled by the gradient.
                RectF rc = new RectF(x1-CornerLengthDP, y1-CornerLengthDP, x1+CornerLengthDP, y1+CornerLengthDP);
                canvas.drawArc(rc, startAngle, sweepAngle, true, ptGrad);
            }
        }

    }





    //////////
    // Touch
    // Sign Corner
    final float dragWidth=20;
    /**
     * -1 means no corner is selected; 0 to 3 follow the corner order used in drawCorners.
     */
    private int selCorner = -1;
    /**
     * Finger position and screen rectangle saved at ACTION_DOWN. Each move is measured from these
     * rather than from the previous event, so the offsets don't pile up.
     */
    private float initialDragX, initialDragY;
    private RectF initialRect;
    /**
     * Values of mode; 0 means no signature gesture is in progress.
     */
    static final int DRAG_SIGN = 4;
    static final int SIZE_SIGN = 5;
    int mode = 0;
    /**
     * Returns true only for events it uses to move or resize the signature. It does nothing
     * without a signature, bitmap or bounds, or while the inherited state is not NONE.
     */
    private boolean handleSignTouch(MotionEvent event) {
        boolean ret = false;
        if (null == signature) return ret;
        if (null == signBitmap) return ret;

        if (state != TouchState.NONE) return ret;

        RectF rcSignature = signature.bounds;
        if (null == rcSignature) return ret;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            {
                Matrix m = getImageMatrix();
                RectF rcScreen = new RectF();
                m.mapRect(rcScreen, rcSignature);

                // The hit area is the on-screen rectangle grown by dragWidth (20 px) on each side,
                // so a touch just outside an edge still grabs it.
                RectF rc = new RectF(rcScreen);
                rc.top -= dragWidth;
                rc.left -= dragWidth;
                rc.right += dragWidth;
                rc.bottom += dragWidth;



                selCorner = -1;
                float X = event.getX();
                float Y = event.getY();
                if (!rc.contains(X,Y)) {
                    return ret;
                }


                initialDragX = X;
                initialDragY = Y;
                initialRect = new RectF(rcScreen);


                // Shrinking the rectangle by dragWidth gives the drag zone. For a screen rect with
                // x from 100 to 300, a touch at x=150 drags, while x=90 or x=290 resizes. If the
                // rect is 40 px or less across, rc2 is empty, contains returns false, and every
                // hit resizes.
                RectF rc2 = new RectF(rcScreen);
                rc2.top += dragWidth;
                rc2.left += dragWidth;
                rc2.right -= dragWidth;
                rc2.bottom -= dragWidth;
                if (rc2.contains(X,Y)) {
                    mode = DRAG_SIGN;
                    ret = true;
                } else {


                    mode = SIZE_SIGN;

                    // Squared distances to corners 0 to 3. Only their order matters, so no square
                    // root is taken; the nearest corner becomes selCorner.
                    float[] d = new float[4];
                    d[0] = (X - rcScreen.left) * (X - rcScreen.left) + (Y - rcScreen.top) * (Y - rcScreen.top);
                    d[1] = (X - rcScreen.right) * (X - rcScreen.right) + (Y - rcScreen.top) * (Y - rcScreen.top);
                    d[2] = (X - rcScreen.right) * (X - rcScreen.right) + (Y - rcScreen.bottom) * (Y - rcScreen.bottom);
                    d[3] = (X - rcScreen.left) * (X - rcScreen.left) + (Y - rcScreen.bottom) * (Y - rcScreen.bottom);
                    float md = 100000000;
                    for (int i = 0; i < 4; i++) {
                        if (d[i] < md) {
                            md = d[i];
                            selCorner = i;
                        }
                    }
                    ret = true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // Drag: the down-time screen rect is shifted by the finger's total offset and
                // mapped back into signature.bounds in place, so the signature keeps its size in
                // image coordinates.
                if (mode == DRAG_SIGN) {
                    Matrix m = getImageMatrix();


                    Matrix inverse = new Matrix();
                    m.invert(inverse);
                    // initialRect is rect on screen
                    RectF rcScreen = new RectF(initialRect);
                    rcScreen.offset(event.getX() - initialDragX, event.getY() - initialDragY);
                    inverse.mapRect(rcSignature, rcScreen);

                    invalidate();
                    ret = true;
                } else if (mode == SIZE_SIGN) {
                    Matrix m = getImageMatrix();


                    Matrix inverse = new Matrix();
                    m.invert(inverse);
                    // initialRect is rect on screen
                    RectF rcScreen = new RectF(initialRect);
                    float dx = event.getX() - initialDragX;
                    float dy = event.getY() - initialDragY;
                    float w = 0;
                    float h = 0;
                    // The corner opposite the selected one stays fixed. For example, dragging
                    // corner 2 (bottom-right) by dx=30, dy=10 on a 200×100 rect asks for 230×110.
                    switch (selCorner) {
                        case 0:
                            w = rcScreen.width() - dx; h = rcScreen.height() - dy;
                            break;
                        case 1:
                            w = rcScreen.width() + dx; h = rcScreen.height() - dy;
                            break;
                        case 2:
                            w = rcScreen.width() + dx; h = rcScreen.height() + dy;
                            break;
                        case 3:
                            w = rcScreen.width() - dx; h = rcScreen.height() + dy;
                            break;
                    }

                    // preserve aspect
                    if (signBitmap.getHeight()*w > signBitmap.getWidth()*h) {
                        // Reached when the requested box is relatively wider than the bitmap, so
                        // the width is cut to match the height. With a 400×200 bitmap and w=230,
                        // h=110: 200×230=46000 is greater than 400×110=44000, so w becomes
                        // 400×110/200=220.
                        w = signBitmap.getWidth() * h / signBitmap.getHeight();
                    } else {
                        // Otherwise the height is cut to match the width. Either way the box only
                        // shrinks on one axis and never grows past the requested size.
                        h = signBitmap.getHeight() * w / signBitmap.getWidth();
                    }

                    // Rebuilds the rectangle from the fixed opposite corner using the adjusted w
                    // and h.
                    switch (selCorner) {
                        case 0:
                            rcScreen.left = rcScreen.right - w;  rcScreen.top = rcScreen.bottom - h;
                            break;
                        case 1:
                            rcScreen.right = rcScreen.left + w;  rcScreen.top = rcScreen.bottom - h;
                            break;
                        case 2:
                            rcScreen.right = rcScreen.left + w;  rcScreen.bottom = rcScreen.top + h;
                            break;
                        case 3:
                            rcScreen.left = rcScreen.right - w;  rcScreen.bottom = rcScreen.top + h;
                            break;
                    }

                    // Writes straight into signature.bounds, in image coordinates, so later draws
                    // and callers see the new place.
                    inverse.mapRect(rcSignature, rcScreen);

                    // Redraws after writing into signature.bounds; those image-coordinate bounds
                    // are what later draws use.
                    invalidate();
                    ret = true;
                }
                break;
            }


            case MotionEvent.ACTION_UP:
            {
                // Consumes the up event only if a drag or resize was in progress, then clears the
                // corner highlight.
                if (mode == SIZE_SIGN || mode == DRAG_SIGN) {
                    selCorner = -1;
                    mode = 0;
                    invalidate(); // redraw image

                    ret = true;
                }
                break;
            }
        }
        return  ret;
    }

}
