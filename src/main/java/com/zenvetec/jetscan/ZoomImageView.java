package com.zenvetec.jetscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * Page image view: pinch zoom, pan, double-tap zoom, fling and a two-finger rotation in quarter
 * turns. TouchHandler, ScaleHandler, GestureHandler, FlingAnimation, ZoomAnimation and
 * RotationController do the gesture work on the fields below. At scale 1 the whole image fits
 * the view.
 */
public class ZoomImageView extends ImageView
{
	Context context;

	// The matrix the gestures edit; rotationMatrix shows a rotation while two fingers turn.
	Matrix matrix;
	Matrix rotationMatrix;
	float[] matrixValues;

	TouchState state;

	// Scale relative to the fitted image: 1 shows the whole image.
	float normalizedScale;
	float minScale;
	float maxScale;
	boolean rotationLocked;

	float currentRotation;
	float totalRotation;
	PointF rotationCenter;

	int viewWidth;
	int viewHeight;
	// Size of the image at scale 1.
	float fitWidth;
	float fitHeight;

	Bitmap imageBitmap;

	ScaleGestureDetector scaleDetector;
	GestureDetector gestureDetector;
	RotationGestureDetector rotationDetector;
	FlingAnimation fling;

	View.OnTouchListener touchListener;
	GestureDetector.OnDoubleTapListener doubleTapListener;
	TransformListener transformListener;
	RotationListener rotationListener;

	public ZoomImageView(Context context)
	{
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context)
	{
		this.context = context;
		super.setClickable(true);

		matrix = new Matrix();
		rotationMatrix = new Matrix();
		matrixValues = new float[9];
		rotationCenter = new PointF();

		normalizedScale = 1;
		minScale = 1;
		maxScale = 3;

		scaleDetector = new ScaleGestureDetector(context, new ScaleHandler(this));
		gestureDetector = new GestureDetector(context, new GestureHandler(this));
		rotationDetector = new RotationGestureDetector(this, new RotationController(this));

		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);
		setState(TouchState.NONE);

		super.setOnTouchListener(new TouchHandler(this));
	}

	/**
	 * A listener set from outside sees each touch first (TouchHandler); returning true takes the
	 * touch from the zoom gestures.
	 */
	@Override
	public void setOnTouchListener(View.OnTouchListener l)
	{
		touchListener = l;
	}

	void setState(TouchState state)
	{
		this.state = state;
	}

	public void setRotateCallback(RotationListener listener)
	{
		rotationListener = listener;
	}

	public float getCurrentZoom()
	{
		return normalizedScale;
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		imageBitmap = bm;
		super.setImageBitmap(bm);
		fitImageToView();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		fitImageToView();
	}

	/**
	 * Scale 1: the image fits the view, centred.
	 */
	void fitImageToView()
	{
		if (imageBitmap == null || viewWidth == 0 || viewHeight == 0)
			return;

		int w = imageBitmap.getWidth();
		int h = imageBitmap.getHeight();
		float scale = Math.min((float) viewWidth / w, (float) viewHeight / h);
		fitWidth = w * scale;
		fitHeight = h * scale;

		matrix.setScale(scale, scale);
		matrix.postTranslate((viewWidth - fitWidth) / 2, (viewHeight - fitHeight) / 2);
		normalizedScale = 1;
		setImageMatrix(matrix);
	}

	float getImageWidth()
	{
		return fitWidth * normalizedScale;
	}

	float getImageHeight()
	{
		return fitHeight * normalizedScale;
	}

	/**
	 * Scales by deltaScale around the focus. With stretch the scale may go a quarter past the
	 * limits (a pinch springs back when it ends); otherwise it stops at minScale..maxScale.
	 */
	void zoomTo(double deltaScale, float focusX, float focusY, boolean stretch)
	{
		float lower = stretch ? minScale * 0.75f : minScale;
		float upper = stretch ? maxScale * 1.25f : maxScale;

		float origScale = normalizedScale;
		normalizedScale *= deltaScale;
		if (normalizedScale > upper)
		{
			normalizedScale = upper;
			deltaScale = upper / origScale;
		}
		else if (normalizedScale < lower)
		{
			normalizedScale = lower;
			deltaScale = lower / origScale;
		}

		matrix.postScale((float) deltaScale, (float) deltaScale, focusX, focusY);
		fixScaleTranslation();
	}

	/**
	 * A drag moves an axis only where the image is larger than the view.
	 */
	float fixDragTranslation(float delta, float viewSize, float contentSize)
	{
		return (contentSize <= viewSize) ? 0 : delta;
	}

	/**
	 * Keeps the image inside the view: a smaller image stays within it, a larger one covers it.
	 */
	void fixTranslation()
	{
		matrix.getValues(matrixValues);
		float fixX = fixTrans(matrixValues[Matrix.MTRANS_X], viewWidth, getImageWidth());
		float fixY = fixTrans(matrixValues[Matrix.MTRANS_Y], viewHeight, getImageHeight());

		if (fixX != 0 || fixY != 0)
			matrix.postTranslate(fixX, fixY);
	}

	private float fixTrans(float trans, float viewSize, float contentSize)
	{
		float min, max;
		if (contentSize <= viewSize)
		{
			min = 0;
			max = viewSize - contentSize;
		}
		else
		{
			min = viewSize - contentSize;
			max = 0;
		}

		if (trans < min)
			return min - trans;
		if (trans > max)
			return max - trans;
		return 0;
	}

	/**
	 * After a scale: as fixTranslation, and an axis smaller than the view is centred.
	 */
	void fixScaleTranslation()
	{
		fixTranslation();
		matrix.getValues(matrixValues);
		if (getImageWidth() < viewWidth)
			matrixValues[Matrix.MTRANS_X] = (viewWidth - getImageWidth()) / 2;
		if (getImageHeight() < viewHeight)
			matrixValues[Matrix.MTRANS_Y] = (viewHeight - getImageHeight()) / 2;
		matrix.setValues(matrixValues);
	}

	/**
	 * View point to bitmap pixel; with clipToBitmap the result stays on the bitmap.
	 */
	PointF touchToBitmapPoint(float x, float y, boolean clipToBitmap)
	{
		if (imageBitmap == null || getImageWidth() == 0 || getImageHeight() == 0)
			return new PointF(x, y);

		matrix.getValues(matrixValues);
		float bw = imageBitmap.getWidth();
		float bh = imageBitmap.getHeight();
		float bx = (x - matrixValues[Matrix.MTRANS_X]) * bw / getImageWidth();
		float by = (y - matrixValues[Matrix.MTRANS_Y]) * bh / getImageHeight();

		if (clipToBitmap)
		{
			bx = Math.min(Math.max(bx, 0), bw);
			by = Math.min(Math.max(by, 0), bh);
		}
		return new PointF(bx, by);
	}

	/**
	 * Bitmap pixel to view point.
	 */
	PointF bitmapToTouchPoint(float bx, float by)
	{
		if (imageBitmap == null)
			return new PointF(bx, by);

		matrix.getValues(matrixValues);
		float px = bx / imageBitmap.getWidth();
		float py = by / imageBitmap.getHeight();
		return new PointF(matrixValues[Matrix.MTRANS_X] + getImageWidth() * px,
				matrixValues[Matrix.MTRANS_Y] + getImageHeight() * py);
	}

	/**
	 * Runs the animation step on the next frame.
	 */
	void compatPostOnAnimation(Runnable runnable)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			postOnAnimation(runnable);
		else
			postDelayed(runnable, 1000 / 60);
	}
}
