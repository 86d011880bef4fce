/*
 * A horizontal grayscale picker: the user touches or drags along the strip, and a cursor on a
 * fixed row marks the chosen shade. onTouchEvent samples mSpectrum at the touch x and at row
 * mCurY, stores the result in mCurrentColor and reports it to the listener. On ACTION_UP it also
 * reports the stored color through onActionUp. selectColorForGrayScale positions the cursor from a
 * color's HSV value and shows it only for colors with zero saturation. mIsCursorVisible decides
 * whether onDraw paints the cursor, and close releases the bitmaps.
 */
package com.samsung.android.sdk.pen.settingui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.widget.ImageView;

@SuppressLint("ViewConstructor")
class SpenColorGrayScalseView extends ImageView {
    /**
     * Stays false until a touch reaches a listener, or a gray color is selected, or
     * setGrayCursorVisibility turns it on.
     */
    private boolean mIsCursorVisible = false;
    /**
     * The fixed sampling row, taken from the density-adjusted 6.5 given by mDrawimage; touch
     * clamping can lower it.
     */
    private int mCurY = 0;
    /**
     * The last color sent to onColorChanged, which is reported again on ACTION_UP.
     */
    private int mCurrentColor = -1;
    private String mCustom_imagepath = "";
    SPenImageUtil mDrawimage = null;
    private Bitmap mSpectrum;
    private SpenColorGrayScalseView$onColorGrayScaleChangedListener mColorPickerColorChangeListener;
    private int mHeight;
    private BitmapDrawable mCursorDrawable;
    private Rect mCursorRect;
    private Paint mBorderPaint;
    private int mWidth;
    private BitmapDrawable mSpectrumDrawable;
    private float mRatio = 1.0f;

    public SpenColorGrayScalseView(Context context, String customImagePath, float ratio) {
        super(context);
        this.mCustom_imagepath = customImagePath;
        this.mDrawimage = new SPenImageUtil(context, this.mCustom_imagepath, ratio);
        this.mRatio = ratio;
        this.initView();
        this.mCurY = this.mDrawimage.getIntValueAppliedDensity(6.5f);
    }

    private void initView() {
        if (this.mCursorDrawable == null) {
            this.mCursorDrawable = (BitmapDrawable) this.mDrawimage.setDrawableImg(
                    "snote_color_select_kit", 10, 10, true);
        }

        if (this.mSpectrumDrawable == null) {
            this.mSpectrumDrawable = (BitmapDrawable) this.mDrawimage.setDrawableImg(
                    "snote_color_box_grayscale", 194, 13);
        }

        this.mSpectrum = this.mSpectrumDrawable.getBitmap();
        this.mWidth = this.mCursorDrawable.getIntrinsicWidth();
        this.mHeight = this.mCursorDrawable.getIntrinsicHeight();
        // The cursor starts centered on x = 0 at the same row that mCurY uses.
        this.mCursorRect = new Rect(-this.mWidth / 2, this.mDrawimage.getIntValueAppliedDensity(6.5f)
                - this.mHeight / 2, this.mWidth / 2, this.mDrawimage
                .getIntValueAppliedDensity(6.5f)
                + this.mHeight / 2);
        this.mCursorDrawable.setBounds(this.mCursorRect);
        this.mBorderPaint = new Paint(1);
        this.mBorderPaint.setColor(-7566196);
        this.mBorderPaint.setStrokeWidth(2.0f);
        this.mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    public void close() {
        if (this.mSpectrum != null) {
            this.mSpectrum.recycle();
            this.mSpectrum = null;
        }

        if (this.mSpectrumDrawable != null) {
            if (this.mSpectrumDrawable.getBitmap() != null) {
                this.mSpectrumDrawable.getBitmap().recycle();
            }

            this.mSpectrumDrawable = null;
        }

        if (this.mCursorDrawable != null) {
            if (this.mCursorDrawable.getBitmap() != null) {
                this.mCursorDrawable.getBitmap().recycle();
            }

            this.mCursorDrawable = null;
        }

        this.mColorPickerColorChangeListener = null;
        this.mCursorDrawable = null;
        this.mCursorRect = null;
        this.mBorderPaint = null;
    }

    protected boolean getGrayCursoVisibility() {
        return this.mIsCursorVisible;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.mIsCursorVisible) {
            this.mCursorDrawable.draw(canvas);
        }

        canvas.drawRect(0.0f, 0.0f, (float) this.getWidth(), (float) this.getHeight(),
                this.mBorderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reloads the strip bitmap on a real size change. mSpectrum is the drawable's bitmap, so
        // recycling it also releases the old drawable's pixels.
        if (w != oldw || h != oldh) {
            if (this.mSpectrum != null) {
                this.mSpectrum.recycle();
                this.mSpectrum = null;
            }

            this.mSpectrumDrawable = (BitmapDrawable) this.mDrawimage.setDrawableImg(
                    "snote_color_box_grayscale", 194, 13);
            this.mSpectrum = this.mSpectrumDrawable.getBitmap();
            this.setImageBitmap(this.mSpectrum);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int color = -1;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_MOVE && this.getParent() != null) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }

        // onActionUp runs before this event's pixel is sampled, so it reports the color from the
        // previous down or move event.
        if (action == MotionEvent.ACTION_UP) {
            this.playSoundEffect(SoundEffectConstants.CLICK);
            if (this.mColorPickerColorChangeListener != null) {
                this.mColorPickerColorChangeListener.onActionUp(true, this.mCurrentColor);
            }
        }

        int x = (int) event.getX();
        // Keeps the sample point at least ceil(ratio) pixels inside each edge. For example, with
        // ratio 1.5, ceilRatio is 2: x = 1 becomes 3, and on a 200-pixel-wide bitmap x = 199
        // becomes 197.
        int ceilRatio = (int) Math.ceil(this.mRatio);
        if (x <= ceilRatio) {
            x = ceilRatio + 1;
        }

        if (this.mSpectrum != null) {
            if (this.mSpectrum.getWidth() <= x + ceilRatio) {
                x = this.mSpectrum.getWidth() - (int) Math.ceil(this.mRatio * 2.0f);
            }

            // mCurY is permanently lowered if the bitmap is too short for the stored row.
            if (this.mSpectrum.getHeight() <= ceilRatio + this.mCurY) {
                this.mCurY = this.mSpectrum.getHeight() - (int) Math.ceil(this.mRatio * 2.0f);
            }

            // If mSpectrum is null, color stays -1, which the white rule turns into near-white.
            color = this.mSpectrum.getPixel(x, this.mCurY);
        }

        this.mCursorRect.set(x - this.mWidth / 2, this.mCurY - this.mHeight / 2, x + this.mWidth
                / 2, this.mCurY + this.mHeight / 2);
        this.mCursorDrawable.setBounds(this.mCursorRect);
        if (this.mColorPickerColorChangeListener != null) {
            // Pure white is reported as a near-white value
            if ((color & 16777215) == 16777215) {
                color = 16711422;
            }

            // Keeps the RGB bits, forces alpha to 0xFE and remembers the result for the ACTION_UP
            // report.
            this.mCurrentColor = color = color & 16777215 | 0xfe000000;
            this.mColorPickerColorChangeListener.onColorChanged(color, x, this.mCurY);
            // The cursor becomes visible only when a listener is set.
            this.mIsCursorVisible = true;
        }

        this.invalidate();
        return true;
    }

    public void selectColorForGrayScale(int color, double tolerance) {
        // Requires both bitmaps loaded by initView or onSizeChanged; after close, only the log
        // line runs.
        if (this.mSpectrumDrawable != null && this.mSpectrum != null) {
            if (this.getDrawable() == null) {
                this.setImageBitmap(this.mSpectrum);
            }

            float[] hsv = new float[3];
            Color.colorToHSV(color, hsv);
            // A lower brightness places the cursor further right. For example, white (value 1)
            // gives x = 0, and value 0.25 on a 200-pixel strip gives x = 150.
            int x = (int) ((1.0f - hsv[2]) * this.mSpectrum.getWidth());
            this.mCursorRect.set(x - this.mWidth / 2, this.mCurY - this.mHeight / 2, x
                    + this.mWidth / 2, this.mCurY + this.mHeight / 2);
            this.mCursorDrawable.setBounds(this.mCursorRect);
            // Only exact grays, meaning saturation 0, show the cursor, so a picked hue hides it.
            if (hsv[1] == 0.0f) {
                this.mIsCursorVisible = true;
            } else {
                this.mIsCursorVisible = false;
            }

            this.invalidate();
        } else {
            Log.d("SpenColorGrayScale", "NullPointerExeption! Check resouce again");
        }

    }

    public void setColorGrayScaleColorChangeListener(SpenColorGrayScalseView$onColorGrayScaleChangedListener colorPickerColorChangeListener) {
        this.mColorPickerColorChangeListener = colorPickerColorChangeListener;
    }

    /**
     * Lets the caller show or hide the cursor, and redraws at once.
     */
    protected void setGrayCursorVisibility(boolean visible) {
        this.mIsCursorVisible = visible;
        this.invalidate();
    }
}
