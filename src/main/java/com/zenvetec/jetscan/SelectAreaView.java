/*
 * An ImageView that draws a bitmap through its own matrix and overlays an editable quadrilateral.
 * The corners are eight Points in a 0..10000 space relative to the bitmap's width and height: the
 * four corners (top-left, top-right, bottom-right, bottom-left), then the four edge midpoints
 * derived by computeMidpoints. Drawing and hit-testing scale these points to bitmap pixels and map
 * them through the image matrix, while dragging inverts the matrix to go back. rotateImage turns
 * only the bitmap and rotateCorners turns only the corners, so callers run both, then
 * fitImageToView.
 */
package com.zenvetec.jetscan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class SelectAreaView extends ImageView 
{
    /**
     * A shared no-op listener lets drag handling call onAction without a null check when the
     * context is not an ActionListener.
     */
    private static ActionListener NO_LISTENER = new NoOpActionListener();
	
	/**
	 * Base matrix captured on the first touch down and used for both the zoom on touch down and
	 * the zoom on release.
	 */
	Matrix savedMatrix;

	/**
	 * Finger position at touch down; moves are measured from here, so each move sets the handle
	 * from its start point instead of adding small steps.
	 */
	private float downX;
    private float downY;
    /**
     * Normalised position of the grabbed handle at touch down.
     */
    private Point dragStart;
    
    /**
     * Pixel size of the current bitmap, used to turn 0..10000 coordinates into pixels; it changes
     * when a 90-degree rotation swaps the sides.
     */
    int imageWidth;
    int imageHeight;
    
    private ActionListener listener = NO_LISTENER;
    
    private final int lineColor   = Color.rgb(0, 0, 255);
    private final int activeColor = Color.rgb(255, 0, 0);
    private final int idleFillColor = Color.rgb(192,192,255);
    private final int activeFillColor = Color.rgb(255, 192, 192);
    
    /**
     * -1 means no handle, 0..3 a corner and 4..7 an edge midpoint.
     */
    int selectedCorner = -1;
    /**
     * Screen pivot of the touch-down zoom, kept so release scales around the same point.
     */
    private float[] touchPoint = new float[2];
    final float zoomFactor = 1.5f;
    /**
     * Handle radius in dp; the constructors multiply it by the display density, so density 2 gives
     * 24 px.
     */
    private final float handleRadiusDp = 12;
    private final float strokeWidth = 8;
    
    /**
     * Eight slots: four corners, then the top, right, bottom and left midpoints.
     */
    Point [] corners = new Point[8];
    /**
     * Accumulated rotation kept modulo 360; setImageBitmap resets it to 0.
     */
    private int angle = 0;
    
    private float handleRadius;
    
    Bitmap sourceBitmap = null;
    private boolean magnifierEnabled = true;
    SelectAreaOverlay magnifier  = null;
    boolean midCorners = true;
    
	
   
	/////////////////////////////////////////////////////////////////////////
	
    private void findNearestCorner(float x, float y)
    {
    	// The starting minimum of 1<<24 squared pixels is about 4096 px of distance, so nearly any
    	// touch selects the closest handle; with handles 30 and 50 px away, 900 beats 2500. Any
    	// exception leaves nothing selected.
    	try
    	{
	    	float currentMinSquaredDistance = 1<<24;
	    	int  currentMinIndex = -1;
	    			
	    	int inCount;
	    	float [] screenCorners = new float [16];
	    	for (int i = 0; i < 8; i++)
	    	{
	    	    // Normalised to bitmap pixels: x = 5000 on a 2000-px-wide image gives 1000 px,
	    	    // which mapPoints then moves to screen coordinates.
	    	    screenCorners[i * 2] = (float) corners[i].x * imageWidth /  10000.f;
	    	    screenCorners[i * 2 + 1] = (float) corners[i].y * imageHeight /  10000.f;
	    	}
	    	getImageMatrix().mapPoints(screenCorners);
	    // The order of corners is: top-left, top-right, botom-right, botom-left,
	    //                          top, right, botom, left	
	    	if (midCorners) inCount = 8; else inCount = 4; 	
	    	
	    	// Only the four corners can be hit unless midpoints are shown.
	    	for (int i = 0; i < inCount; i++)
	    	{
	    		float dX = screenCorners[i*2];
	    		float dY = screenCorners[i*2+1];
	    		float squaredDistance = (dX-x)*(dX-x) + (dY-y)*(dY-y);
	    		if (squaredDistance < currentMinSquaredDistance)
	    		{
    			   currentMinSquaredDistance = squaredDistance;
    			   currentMinIndex = i;
	    		}
    		}
    		selectedCorner = currentMinIndex;
    	}
    	catch (Exception ex)
    	{
    		selectedCorner = -1;
    	}
    }
    
    
    private void computeMidpoints()
    {
        // The order of corners is: top-left, top-right, botom-right, botom-left,
    	//                          top, right, botom, left
    	
        // compute midpoints of the edges
	    for (int i = 0; i < 3; i++)
	    {
	        corners[4 + i].x = (corners[i].x + corners[i + 1].x) / 2;
	        corners[4 + i].y = (corners[i].y + corners[i + 1].y) / 2;
	    }
	    corners[7].x = (corners[3].x + corners[0].x) / 2;
	    corners[7].y = (corners[3].y + corners[0].y) / 2;
    }

    
    private void rotateCornersClockwise()
    {
    	// The order of corners is: top-left, top-right, botom-right, botom-left,
    	//                          top, right, botom, left

    	if (corners == null || corners[0] == null)
    	{
	    	// With no corners yet, the full frame 0..10000 is used instead of a rotation.
	    	if (corners == null)
	    	{
	    	    corners = new Point[4];
	    	}
	    	corners[0] = new Point(0, 0);
	    	corners[1] = new Point(10000, 0);
	    	corners[2] = new Point(10000, 10000);
	    	corners[3] = new Point(0, 10000);
    	}
    	else
    	{
	    	// A backup is needed because each slot reads from a different source slot and writing
	    	// in place would overwrite inputs still to be read.
	    	Point [] cBackup = new Point[4];
	    	for (int i = 0; i < 4; i++) cBackup[i] = new Point(corners[i]);
	    	// A clockwise turn maps (x, y) to (10000 - y, x) and shifts each index by one; old
	    	// top-left (1000, 2000) becomes new top-right (8000, 1000).
	    	corners[0].x = 10000 - cBackup[3].y;
	    	corners[0].y = cBackup[3].x;
	    	corners[1].x = 10000 - cBackup[0].y;
	    	corners[1].y = cBackup[0].x;
	    	corners[2].x = 10000 - cBackup[1].y;
	    	corners[2].y = cBackup[1].x;
	    	corners[3].x = 10000 - cBackup[2].y;
	    	corners[3].y = cBackup[2].x;
	    	    
	    	computeMidpoints();
    	}
    }
	   
    private void rotateCornersCounterClockwise()
    {
    	// The order of corners is: top-left, top-right, botom-right, botom-left,
    	//                          top, right, botom, left
    	if (corners == null || corners[0] == null)
    	{
	    	if (corners == null)
	    	{
	    	    corners = new Point[4];
	    	}
	    	corners[0] = new Point(0, 0);
	    	corners[1] = new Point(10000, 0);
	    	corners[2] = new Point(10000, 10000);
	    	corners[3] = new Point(0, 10000);
    	}
    	else
    	{
	    	Point [] cBackup = new Point[4];
	    	for (int i = 0; i < 4; i++) cBackup[i] = new Point(corners[i]);
	    	// A counterclockwise turn maps (x, y) to (y, 10000 - x); old top-right (9000, 1000)
	    	// becomes new top-left (1000, 1000).
	    	corners[0].x = cBackup[1].y;
	    	corners[0].y = 10000 - cBackup[1].x;
	    	corners[1].x = cBackup[2].y;
	    	corners[1].y = 10000 - cBackup[2].x;
	    	corners[2].x = cBackup[3].y;
	    	corners[2].y = 10000 - cBackup[3].x;
	    	corners[3].x = cBackup[0].y;
	    	corners[3].y = 10000 - cBackup[0].x;
	    	    
	    	computeMidpoints();
    	}
    }
    
    
    /////////////////////////////////////////////////////////////////////////

    public void fitImageToView() 
	{
        // Fits the bitmap into 90% of the view and centres it. For a 1000x800 view the box is
        // 900x720; a 2000x1000 image gives 1000*900 = 900000, which is not above 2000*720 =
        // 1440000, so the scale is 900/2000 = 0.45 and the offset is (50, 175).
        int myWidth = this.getWidth();
        int myHeight = this.getHeight();
        Matrix matrix = new Matrix();
        // Determine the scale factor
        myWidth -= myWidth / 10;
        myHeight -= myHeight / 10;
        float scale;
        // Cross-multiplying compares the aspect ratios without division; a relatively taller image
        // is scaled by height.
        if (imageHeight * myWidth > imageWidth * myHeight) 
        {
            scale = (float) myHeight / (float) imageHeight;
        } 
        else {
                scale = (float) myWidth / (float) imageWidth;
        }
        matrix.postScale(scale, scale);
        // The centring offset uses the full view size, not the reduced box.
        matrix.postTranslate((this.getWidth() - ((float) imageWidth * scale)) / 2, (this.getHeight() - ((float) imageHeight * scale)) / 2);
        this.setImageMatrix(matrix);
    }

    public void rotateImage(int angle)
    {
    	// Nothing happens without a bitmap. The angle wraps with Java's signed %: 270 + 180 gives
    	// 90 and -90 stays -90. The old bitmap is recycled and replaced by the rotated copy; the
    	// corners and the matrix are left unchanged.
    	if (this.sourceBitmap != null)
    	{
	    	this.angle += angle;
	    	this.angle %= 360;
	    	Matrix matrix = new Matrix();
	    	matrix.postRotate(angle);
	    	Bitmap bitmapToFlip;
	    	bitmapToFlip = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix, true);
	    	super.setImageBitmap(bitmapToFlip);
	    	// The overlay is dropped before the old bitmap is recycled, then recreated for the new
	    	// bitmap if the magnifier is enabled.
	    	magnifier = null;
	    	sourceBitmap.recycle();
            sourceBitmap = null;
            System.gc();
            System.runFinalization();
            System.gc();
            sourceBitmap = bitmapToFlip;
            if (magnifierEnabled)
            	magnifier = new SelectAreaOverlay(this);
	    	imageWidth = bitmapToFlip.getWidth();
	    	imageHeight = bitmapToFlip.getHeight();
    	}
    }

    protected void drawOverlay(Canvas canvas)
    {
    	// Draws nothing until corners exist and a bitmap is loaded.
    	if (corners[0] != null && sourceBitmap != null)
    	{
	    	float [] screenCorners = new float [16];
	    	for (int i = 0; i < 8; i++)
	    	{
	    	    screenCorners[i * 2] = (float) corners[i].x * imageWidth /  10000.f;
	    	    screenCorners[i * 2 + 1] = (float) corners[i].y * imageHeight /  10000.f;
	    	}
	    	getImageMatrix().mapPoints(screenCorners);
	    	
	    // The order of corners is: top-left, top-right, botom-right, botom-left,
	    //                          top, right, botom, left	
	    	float startAngle = 0;
	    	float arcSweep = 0;
	    	
	    	float x, y;
	    	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    	Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    	
	    	// Dashes 3 px on and 3 px off, with a phase of 1.
	    	DashPathEffect dashPath = new DashPathEffect(new float[] { 3, 3 }, 1);
	    	for (int i = 0; i < 4; i++)
	    	{
	    		paint.setColor(lineColor);
	    		paint.setPathEffect(dashPath);
	    		paint.setStrokeWidth(2);
	    		x = screenCorners[i * 2];
	    		y = screenCorners[i * 2 + 1];
	    		float dx, dy;
	    		// The last edge wraps from bottom-left back to top-left to close the outline.
	    		if (i == 3)
	    		{
	    			dx = screenCorners[0];
	    			dy = screenCorners[1];
	    		}
	    		else
	    		{
	    			dx = screenCorners[(i+1) * 2];
	    			dy = screenCorners[(i+1) * 2 + 1];
	    		}
	    		canvas.drawLine(x, y, dx, dy, paint);
	    		
	    		// Corner handles are 270-degree wedges; drawArc measures angles clockwise from 3
	    		// o'clock, so top-left's 90..360 leaves out the quarter that points into the area.
	    		switch (i)
	    		{
	    		case 0:
	    			startAngle = 90;
	    			arcSweep = 270;
	    			break;
	    		case 1:
	    			startAngle = 180;
	    			arcSweep = 270;
	    			break;
	    		case 2:
	    			startAngle = 270;
	    			arcSweep = 270;
	    			break;
	    		case 3:
	    			startAngle = 0;
	    			arcSweep = 270;
	    			break;
	    		}
	    		
	    		paint.setPathEffect(null);
	    		paint.setStrokeWidth(strokeWidth);
	    		
	    		Shader shader;
	    		// The selected handle is filled with the red gradient and the others with the blue
	    		// one.
	    		if (i == selectedCorner)
	    		{
	    			paint.setColor(activeColor);
	    			shader = new RadialGradient(x, y, handleRadius, activeFillColor, activeColor,	android.graphics.Shader.TileMode.MIRROR);
	    		}
	    		else
	    		{
	    	    	shader = new RadialGradient(x, y, handleRadius, idleFillColor, lineColor, android.graphics.Shader.TileMode.MIRROR);
	    		}
	    		fillPaint.setShader(shader);
	    		
	    	    RectF arc = new RectF(x - handleRadius, y - handleRadius, x + handleRadius, y + handleRadius);
	    	    canvas.drawArc(arc, startAngle, arcSweep, true, fillPaint);
	    	}
	    	
	    	// Midpoint handles are half discs; top's 180..360 is its upper half, with the flat
	    	// side facing the area.
	    	if (midCorners)
	    	{
		    	for (int i = 4; i < 8; i++)
		    	{
		    		x = screenCorners[i * 2];
		    		y = screenCorners[i * 2 + 1];
		    		
		    		{
			    		paint.setPathEffect(null);
			    		paint.setStrokeWidth(strokeWidth);
			    		
			    		Shader shader;
			    		if (i == selectedCorner)
			    		{
			    			paint.setColor(activeColor);
			    			shader = new RadialGradient(x, y, handleRadius, activeFillColor, activeColor,	android.graphics.Shader.TileMode.MIRROR);
			    		}
			    		else
			    		{
			    	    	shader = new RadialGradient(x, y, handleRadius, idleFillColor, lineColor, android.graphics.Shader.TileMode.MIRROR);
			    		}
			    		fillPaint.setShader(shader);
			    		
			    	    RectF arc = new RectF(x - handleRadius, y - handleRadius, x + handleRadius, y + handleRadius);
			    	    
			    		switch (i)
			    		{
			    		case 4:
			    			startAngle = 180;
			    			arcSweep = 180;
			    			break;
			    		case 5:
			    			startAngle = 270;
			    			arcSweep = 180;
			    			break;
			    		case 6:
			    			startAngle = 0;
			    			arcSweep = 180;
			    			break;
			    		case 7:
			    			startAngle = 90;
			    			arcSweep = 180;
			    			break;
			    		}
	
			    		canvas.drawArc(arc, startAngle, arcSweep, true, fillPaint);
		    		}
		    	}
	    	}
    	}
    }
    
    /////////////////////////////////////////////////////////////////////////

    @SuppressLint("NewApi")
	public SelectAreaView(Context context)
	{
	    super(context);
	    // The hosting context becomes the listener when it implements ActionListener.
	    if (context instanceof ActionListener) 
	    	listener = (ActionListener) context;
	    // MATRIX scale type is needed because the view sets its image matrix itself.
	    this.setScaleType(ScaleType.MATRIX);
	    setFocusable(true);
	    setFocusableInTouchMode(true);
	    try
	    {
	    	// NoSuchMethodError is caught for platforms that lack setLayerType.
	    	this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    }
	    catch (NoSuchMethodError e) 
	    {}
    	// Assumes the context is a ContextWrapper and scales the dp radius by its display density.
    	handleRadius = handleRadiusDp * ((ContextWrapper) context).getBaseContext().getResources().getDisplayMetrics().density;
    	// All eight Points are created up front because setCorners and computeMidpoints only write
    	// their fields.
    	for (int i = 0; i < corners.length; i++)
    		corners[i] = new Point();
	}

    @SuppressLint("NewApi")
	public SelectAreaView(Context context, AttributeSet attrs)
	{
	    // Runs the same setup as the one-argument constructor, for inflation from a layout.
	    super(context, attrs);
	    if (context instanceof ActionListener) 
	    	listener = (ActionListener) context;
	    this.setScaleType(ScaleType.MATRIX);
	    setFocusable(true);
	    setFocusableInTouchMode(true);
	    try
	    {
	    	this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    }
	    catch (NoSuchMethodError e) 
	    {}
    	handleRadius = handleRadiusDp * ((ContextWrapper) context).getBaseContext().getResources().getDisplayMetrics().density;
    	for (int i = 0; i < corners.length; i++)
    		corners[i] = new Point();
	}
	
	///////////////////////////////////////////////////////////////////////////////

    public void setMagnifierEnabled(boolean enabled)
    {
    	magnifierEnabled = enabled;
    	// An overlay is built only while a bitmap is loaded.
    	if (magnifierEnabled && sourceBitmap != null)
    		magnifier = new SelectAreaOverlay(this);
    	else
    		magnifier = null;
    }
    
	public void copyCornersTo(Point [] cornersCopy)
	{
		try
		{
	    	// Copies only the four real corners into the caller's existing Points; any exception
	    	// stops the copy quietly, so it may be partial.
	    	for (int i = 0; i < 4; i++)
	    	{
	    		cornersCopy[i].x = corners[i].x;
	    		cornersCopy[i].y = corners[i].y;
	    	}
		}
		catch (Exception e)
		{}
	}	
	
	public void rotateCorners(int angle)
	{
    	// Only 90, -90, 270 and 180 have an effect; 0 or -180 leave the corners unchanged, which
    	// is why the activity normalises negative angles first.
    	if (angle == 90)
    		rotateCornersClockwise();
    	if (angle == -90 || angle == 270)
    		rotateCornersCounterClockwise();
        if (angle == 180)
        {
        	rotateCornersClockwise();
        	rotateCornersClockwise();
        }
	}
	
	public void setMidCorners(boolean midCorners)
	{
		// Redraws so the midpoint handles appear or disappear at once.
		this.midCorners = midCorners;
		invalidate();
	}
	
	public int getAngle()
	{
		return this.angle;
	}

	public Bitmap getBitmap()
	{
		// Returns the view's current, possibly rotated bitmap; the next rotateImage or
		// setImageBitmap(null) recycles it.
		return sourceBitmap;
	}
	
	/////////////////////////////////////////////////////////////////////////

	@Override
	protected void onDraw(Canvas canvas)
	{
		// The order is image, then outline, then magnifier, so the magnifier stays on top.
		super.onDraw(canvas);
	    // Perform any redrawing on top of the image here
		drawOverlay(canvas);
    	if (magnifier != null)
    		magnifier.draw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
    	// Refits with the same 90% rule as fitImageToView, using the new size.
    	super.onSizeChanged(w, h, oldw, oldh);
        Matrix matrix = new Matrix();
        // Determine the scale factor
        h -= h / 10;
        w -= w / 10;
        float scale;
        if (imageHeight * w > imageWidth * h) 
        {
                scale = (float) h / (float) imageHeight;
        } 
        else {
                scale = (float) w / (float) imageWidth;
        }
        matrix.postScale(scale, scale);
        matrix.postTranslate((this.getWidth() - ((float) imageWidth * scale)) / 2, (this.getHeight() - ((float) imageHeight * scale)) / 2);
        this.setImageMatrix(matrix);
	}
	
	///////////////////////////////////////////////////////////////////////////////

	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
		// Touch down grabs the nearest handle and zooms around it, move drags it, and up or cancel
		// zooms back out and releases it.
		switch (event.getAction()) 
        {
        	case MotionEvent.ACTION_DOWN:
        	{
        		float factor = 1.f;
        		if (savedMatrix == null)
        			savedMatrix = getImageMatrix();
        		
        		if (savedMatrix != null)
        		{
	        		Matrix currMatrix = new Matrix(savedMatrix);
		    		// zoom in when there is no magnifier
		            if (magnifier == null)    
		        		factor = zoomFactor;
	                downX = event.getX();
	                downY = event.getY();
                    setScaleType(ScaleType.MATRIX);
                    findNearestCorner(event.getX(), event.getY());
                    touchPoint[0] = event.getX();
                    touchPoint[1] = event.getY();
                    // The zoom pivots on the handle rather than the finger: corner (5000, 5000) on
                    // a 2000x1000 image is bitmap pixel (1000, 500), computed in integer math,
                    // then mapped to the screen.
                    if (selectedCorner >= 0) 
                    {
                    	dragStart = new Point(corners[selectedCorner].x, corners[selectedCorner].y);
                    	touchPoint[0] = corners[selectedCorner].x * imageWidth / 10000;
                    	touchPoint[1] = corners[selectedCorner].y * imageHeight / 10000;
                    	savedMatrix.mapPoints(touchPoint);
                    }
                    currMatrix.postScale(factor, factor, touchPoint[0], touchPoint[1]);
                    setImageMatrix(currMatrix);
                    // The magnifier is shown only for the four real corners and not for midpoints.
                    if (magnifier != null && selectedCorner >= 0 && selectedCorner < 4)
                    	magnifier.show(event.getX(), event.getY());
                    invalidate();
		            // Consuming the down event keeps the move and up events coming to this view.
		            return true;
        		}
        	}
            break;
                        
            case MotionEvent.ACTION_MOVE:
                if (selectedCorner != -1)
                {
	                Matrix invertMatrix = new Matrix();
                    // The handle's start is mapped to the screen, the finger offset is added, and
                    // the inverse matrix maps the sum back; at a matrix scale of 0.5, 20 px right
                    // becomes 40 bitmap px, which is 200 units on a 2000-px image.
                    if (this.getImageMatrix().invert(invertMatrix)) 
                    {
		        	    float[] touchPoint = new float[2];
	                    touchPoint[0] = (float) dragStart.x  *  imageWidth / 10000.f;
	                    touchPoint[1] = (float) dragStart.y  *  imageHeight / 10000.f;
	                    this.getImageMatrix().mapPoints(touchPoint);
	                    touchPoint[0] += event.getX() - downX;
	                    touchPoint[1] += event.getY() - downY;
	                    invertMatrix.mapPoints(touchPoint);
	                    
	            	    if (selectedCorner < 4)
	            	    {
		                    corners[selectedCorner].x = (int)(touchPoint[0] * 10000 / imageWidth);
		            	    corners[selectedCorner].y = (int)(touchPoint[1] * 10000 / imageHeight);
	            	    }
	            	    else
	            	    {
	            	    	// A midpoint drag shifts both corners of its edge by the midpoint's
	            	    	// change; midpoint 4 moves corners 0 and 1, and midpoint 7 moves
	            	    	// corners 3 and 0.
	            	    	int dX = (int)(touchPoint[0] * 10000 / imageWidth) - corners[selectedCorner].x;
	            	    	int dY = (int)(touchPoint[1] * 10000 / imageHeight) - corners[selectedCorner].y;
	            	    	if (selectedCorner == 7)
	            	    	{
	            	    		corners[0].x += dX;
	            	    		corners[3].x += dX;
	            	    		corners[0].y += dY;
	            	    		corners[3].y += dY;	            	    		
	            	    	}
	            	    	else
	            	    	{
	            	    		corners[selectedCorner - 4].x += dX;
	            	    		corners[selectedCorner - 3].x += dX;
	            	    		corners[selectedCorner - 4].y += dY;
	            	    		corners[selectedCorner - 3].y += dY;
	            	    	}
	            	    }
	            	    // Midpoints are recomputed after every change so they stay on the edges.
	            	    computeMidpoints();
	            	    if (magnifier != null && selectedCorner >= 0 && selectedCorner < 4)
	            	    	magnifier.updateMatrix();
	                    invalidate();
	                    // Every drag step sends RESET, so the host's calculate item turns into
	                    // reset.
	                    listener.onAction(ActionType.RESET);
                    }
                }
                break;
        
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
        		float factor = 1.f;
        		if (savedMatrix != null)
        		{
	        		Matrix currMatrix = new Matrix(savedMatrix);
		    		// undo the zoom applied on touch down
		            if (magnifier == null)    
		        		factor = 1.f / zoomFactor;
		        	// Scales the saved matrix by 1/1.5 around the touch-down pivot, or by 1 when a
		        	// magnifier is present.
		        	currMatrix.postScale(factor, factor, touchPoint[0], touchPoint[1]);
		        	setScaleType(ScaleType.MATRIX);
		        	setImageMatrix(currMatrix);
	            	if (magnifier != null && selectedCorner >= 0 && selectedCorner < 4)
	            		magnifier.hide();
                    // Clearing the selection makes later move events do nothing until the next
                    // touch down.
                    selectedCorner = -1;
	        	    invalidate();
		            return true;
        		}
                break;
            
            default:
         	break;
        }
        return super.onTouchEvent(event);
    }
    
	///////////////////////////////////////////////////////////////////////////////
	
    public void setCorners(Point[] docCorners)
    {
    	try
    	{
	        // Copy the document corners
	    	for (int i = 0; i < 4; i++)
	        {
	    	   	// Copies four corners and rebuilds the midpoints; any exception, such as a null
	    	   	// array, ends the copy quietly and may leave it partial.
	    	   	corners[i].x = docCorners[i].x;
	    	   	corners[i].y = docCorners[i].y;
	        }
	        computeMidpoints();	
    	}
    	catch (Exception e)
    	{}
    }
        
    @Override
    public void setImageBitmap(Bitmap bm)
    {
    	super.setImageBitmap(bm);
    	// The angle resets on every call, because a new bitmap counts as unrotated.
    	angle = 0;
    	if (bm != null)
    	{
    	    // Stores the caller's bitmap itself as the base for rotation and the magnifier.
    	    sourceBitmap = bm;
	        imageWidth = bm.getWidth();
	    	imageHeight = bm.getHeight();
	    	if (magnifierEnabled)
	    		magnifier = new SelectAreaOverlay(this);
    	}
    	else if (sourceBitmap != null)
    	{
    		// Passing null releases the current bitmap: the overlay is dropped and the bitmap
    		// recycled, as the activity's onPause relies on.
    		magnifier = null;
    		sourceBitmap.recycle();
            sourceBitmap = null;
            System.gc();
            System.runFinalization();
            System.gc();
    	}
    		
    }
}
