/*
 * Draws the current signature bitmap over the zoomable page image and lets the user move or resize
 * it by touch. Signature bounds are kept in image coordinates. Drawing maps them to the screen
 * with the image matrix, and touch handling maps finger movement back through its inverse, writing
 * into those same bounds. A touch near an edge grabs the nearest corner and resizes at the
 * bitmap's aspect ratio, while a touch inside moves the frame. Nothing is drawn or edited until
 * setSignature supplies a signature whose bitmap decodes.
 */
package com.zenvetec.jetscan;

import android.content.Context;
import android.content.ContextWrapper;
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
import android.view.MotionEvent;

public class SignatureView extends ZoomImageView {
  Signature signature = null;
  Bitmap bitmap = null;

  private final int blueColor = Color.rgb(0, 0, 255);
  private final int redColor = Color.rgb(255, 0, 0);
  private final int lightBlueColor = Color.rgb(192, 192, 255);
  private final int lightRedColor = Color.rgb(255, 192, 192);

  /**
   * Handle radius in dp; init scales it to pixels.
   */
  final float baseRadius = 6.0f;
  float handleRadius = baseRadius; // Radius of the corner handles.
  final float handleStrokeWidth = 16; // Width of the handles.
  final float touchSlop = 20f; // Touch margin around the frame edges: inside it moves,
                               // near the edges it resizes.

  int dragMode = 0; // 0: none, 4: moving, 5: resizing.
  private float downX; // Mouse / Touch down coordinates.
  private float downY;
  /**
   * Held in screen pixels as mapped at touch down, so every move is measured against the frame as
   * it was then.
   */
  private RectF initialRect; // Crop Rectangle coordinates before a resize or move
  private int activeHandle = -1; // Active handle when resizing (top-left, top-right, ...).

  public SignatureView(Context context) {
    super(context);
  }

  @Override
  protected void init(Context context) {
    super.init(context);

    // The view's context must be a ContextWrapper or the cast fails; density 3, for example, gives
    // an 18 px radius.
    handleRadius = baseRadius * ((ContextWrapper)context).getBaseContext().getResources().getDisplayMetrics().density;

    setOnTouchListener(new SignatureTouchListener(this));
  }

  /**
   * Displays the frame lines and the 4-corner crop handles.
   */
  protected void drawCropHandles(Canvas canvas) {
    RectF crop = signature.bounds;
    if (crop != null) {
      // Corners run top-left, top-right, bottom-right, bottom-left, the same indexes handleTouch
      // uses for activeHandle, and are mapped to screen pixels before drawing.
      float[] pts = new float[]{
        crop.left, crop.top,
        crop.right, crop.top,
        crop.right, crop.bottom,
        crop.left, crop.bottom
      };

      this.getImageMatrix().mapPoints(pts);

      Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      Paint roundHandle = new Paint(Paint.ANTI_ALIAS_FLAG);
      DashPathEffect effect = new DashPathEffect(new float[]{3.0f, 3.0f}, 1.0f);

      // Each pass draws the dashed edge from corner i to the next one, wrapping from corner 3 back
      // to 0, then the handle at corner i.
      for (int i = 0; i < 4; ++i) {
        float x1 = pts[i * 2];
        float y1 = pts[i * 2 + 1];
        float x2, y2;
        if (i == 3) {
          x2 = pts[0];
          y2 = pts[1];
        } else {
          x2 = pts[(i + 1) * 2];
          y2 = pts[(i + 1) * 2 + 1];
        }

        linePaint.setColor(blueColor);
        linePaint.setPathEffect(effect);
        linePaint.setStrokeWidth(2.0f);

        canvas.drawLine(x1, y1, x2, y2, linePaint);

        RectF arc = null;
        float startAngle = 0.0f;
        float endAngle = 0.0f;

        // drawArc takes a sweep rather than an end angle, so each handle is a 270-degree wedge
        // beginning at startAngle.
        switch (i) {
          case 0:
            startAngle = 90.0f;
            endAngle = 270.0f;
            break;
          case 1:
            startAngle = 180.0f;
            endAngle = 270.0f;
            break;
          case 2:
            startAngle = 270.0f;
            endAngle = 270.0f;
            break;
          case 3:
            startAngle = 0.0f;
            endAngle = 270.0f;
            break;
        }

        linePaint.setPathEffect(null);
        linePaint.setStrokeWidth(handleStrokeWidth);

        RadialGradient radialGradient;

        // The grabbed handle gets a red radial gradient and the others blue, centered on the
        // corner with radius handleRadius.
        if (i == activeHandle) {
          linePaint.setColor(redColor);
          radialGradient = new RadialGradient(x1, y1, handleRadius, lightRedColor, redColor, Shader.TileMode.MIRROR);
        } else {
          radialGradient = new RadialGradient(x1, y1, handleRadius, lightBlueColor, blueColor, Shader.TileMode.MIRROR);
        }

        roundHandle.setShader(radialGradient);

        arc = new RectF(x1 - handleRadius, y1 - handleRadius, x1 + handleRadius, y1 + handleRadius);

        canvas.drawArc(arc, startAngle, endAngle, true, roundHandle);

      }
    }
  }

  /**
   * The 4-corner drag multiplexer.
   */
  boolean handleTouch(MotionEvent event) {
    boolean result = false;

    // Touches are taken only while the inherited zoom state is NONE and a bitmap with bounds is
    // shown; returning false leaves the event to the view's own handling.
    if (signature != null && bitmap != null && state == TouchState.NONE) {
      RectF bounds = signature.bounds;
      float x, y;
      if (bounds!=null) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
          case MotionEvent.ACTION_DOWN:

            // The hit test runs in screen pixels. bounds is mapped through the image matrix and
            // grown by touchSlop on each side, so a touch up to 20 px outside the frame still
            // counts.
            Matrix matrix = getImageMatrix();
            RectF tempRect = new RectF();
            matrix.mapRect(tempRect, bounds);
            RectF outerRect = new RectF(tempRect);
            outerRect.top -= touchSlop;
            outerRect.left -= touchSlop;
            outerRect.right += touchSlop;
            outerRect.bottom += touchSlop;

            activeHandle = -1;

            x = event.getX(); // Where user tapped.
            y = event.getY();

            if (outerRect.contains(x, y)) {
              this.downX = x;
              this.downY = y;
              this.initialRect = new RectF(tempRect);
              // Shrinking by touchSlop splits the hit area: the inner part moves the frame, and a
              // 40 px band around the edges resizes it. A frame under 40 px wide or high has an
              // empty inner rectangle, so every hit resizes.
              RectF innerRect = new RectF(tempRect);
              innerRect.top += touchSlop;
              innerRect.left += touchSlop;
              innerRect.right -= touchSlop;
              innerRect.bottom -= touchSlop;
              if (innerRect.contains(x, y)) {
                this.dragMode = 4; // Moving.
              } else {
                this.dragMode = 5; // Sizing (1 of the 4 corners).
                // Squared distances to each corner, in drawCropHandles' order; the smallest picks
                // activeHandle, and on a tie the first wins.
                float[] distances = new float[4];
                distances[0] = (x - tempRect.left) * (x - tempRect.left) + (y - tempRect.top) * (y - tempRect.top);
                distances[1] = (x - tempRect.right) * (x - tempRect.right) + (y - tempRect.top) * (y - tempRect.top);
                distances[2] = (x - tempRect.right) * (x - tempRect.right) + (y - tempRect.bottom) * (y - tempRect.bottom);
                distances[3] = (x - tempRect.left) * (x - tempRect.left) + (y - tempRect.bottom) * (y - tempRect.bottom);

                float minDist = 100000000;
                for (int i = 0; i < 4; ++i) {
                  if (distances[i] < minDist) {
                    minDist = distances[i];
                    this.activeHandle = i;
                  }
                }

              }
              result = true;
            }
            break;
          // Releasing ends either drag and repaints so the handle loses its red highlight.
          case MotionEvent.ACTION_UP:
            if (this.dragMode == 4 || this.dragMode == 5) {
              this.activeHandle = -1;
              this.dragMode = 0;
              invalidate();

              result = true;
            }
            break;
          case MotionEvent.ACTION_MOVE:
            // Movement is measured from the down point rather than the previous event. The shifted
            // screen rectangle is mapped back to image coordinates and written into
            // signature.bounds.
            if (this.dragMode == 4) {
              // Dragging the Crop frame.

              // Translate the Crop frame according to the user's movement.
              Matrix invMatrix = getImageMatrix();
              Matrix matrix2 = new Matrix();
              invMatrix.invert(matrix2);

              RectF oA = new RectF(this.initialRect);
              oA.offset((event.getX() - this.downX), (event.getY() - this.downY));

              matrix2.mapRect(bounds, oA);

              invalidate();

              result = true;
            } else if (this.dragMode == 5) {
              // Resizing the Crop frame.

              // Resize the rect according to the user's movement.
              // The - or + depends on the corner he grabbed.
              Matrix invMatrix = getImageMatrix();
              Matrix matrix2 = new Matrix();
              invMatrix.invert(matrix2);

              RectF oA = new RectF(this.initialRect);
              float movementX = (event.getX() - this.downX);
              float movementY = (event.getY() - this.downY);
              float newWidth = 0;
              float newHeight = 0;

              // The grabbed corner moves and the opposite one stays fixed, e.g. handle 0 shrinks
              // the frame when the finger moves right or down.
              switch (this.activeHandle) {
                case 0:
                  newWidth = oA.width() - movementX;
                  newHeight = oA.height() - movementY;
                  break;
                case 1:
                  newWidth = oA.width() + movementX;
                  newHeight = oA.height() - movementY;
                  break;
                case 2:
                  newWidth = oA.width() + movementX;
                  newHeight = oA.height() + movementY;
                  break;
                case 3:
                  newWidth = oA.width() - movementX;
                  newHeight = oA.height() + movementY;
                  break;
                default:
                  break;
              }

              // Keeps the bitmap's aspect ratio by taking the smaller fit. Example: bitmap 400 x
              // 100, start 200 x 50, handle 2 moved by (40, 40) gives 240 x 90; 100 * 240 < 400 *
              // 90, so height becomes 240 * 100 / 400 = 60.
              if (bitmap.getHeight() * newWidth > bitmap.getWidth() * newHeight)
                newWidth = newHeight * bitmap.getWidth() / bitmap.getHeight();
              else
                newHeight = newWidth * bitmap.getHeight() / bitmap.getWidth();

              // Rebuilds the rectangle from the fixed corner, e.g. handle 2 keeps left and top and
              // sets right and bottom.
              switch (this.activeHandle) {
                case 0:
                  oA.left = oA.right - newWidth;
                  oA.top = oA.bottom - newHeight;
                  break;
                case 1:
                  oA.right = oA.left + newWidth;
                  oA.top = oA.bottom - newHeight;
                  break;
                case 2:
                  oA.right = oA.left + newWidth;
                  oA.bottom = oA.top + newHeight;
                  break;
                case 3:
                  oA.left = oA.right - newWidth;
                  oA.bottom = oA.top + newHeight;
                  break;
                default:
                  break;
              }

              matrix2.mapRect(bounds, oA);

              invalidate();

              result = true;
            }
            break;
        }
      }
    }
    return result;
  }

  /**
   * Draws the signature bitmap and its handles.
   */
  private void drawSignature(Canvas canvas) {
    // Stretches the whole bitmap into bounds mapped to screen pixels, then draws the frame and
    // handles over it.
    if (bitmap != null) {
      Rect rect = new Rect(0, 0, this.bitmap.getWidth(), this.bitmap.getHeight());
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

      Matrix matrix = getImageMatrix();
      RectF rectC = new RectF();

      matrix.mapRect(rectC, signature.bounds);

      canvas.drawBitmap(bitmap, rect, rectC, paint);

      drawCropHandles(canvas);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Drawing after the inherited drawing puts the signature on top.
    super.onDraw(canvas);

    drawSignature(canvas);
  }

  /**
   * Decodes the bitmap once here, and onDraw and handleTouch use this cached copy. A null
   * signature or a failed decode turns both off.
   */
  public void setSignature(Signature signature) {
    this.signature = signature;
    if (signature != null) {
      this.bitmap = signature.decodeBitmap();
    } else {
      this.bitmap = null;
    }
    this.invalidate();
  }
}
