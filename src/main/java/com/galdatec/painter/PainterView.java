/*
 * An image view that shows a bitmap under a zoomable matrix and lets the user paint freehand
 * strokes over it. Touch events go through drawBegin, draw and drawEnd, which map screen points
 * through matrixInverse into image space and collect Stroke objects in drawing; onDraw redraws
 * them through matrix on top of the image. A two-finger gesture switches mode to ZOOM and rebuilds
 * matrix from savedMatrix, and setImageMatrix clamps the scale and position while keeping
 * matrixInverse in step. Undo and redo move strokes between drawing and drawingBU, and saveAs or
 * saveDrawing render the strokes into a bitmap written to a file or stream.
 */
package com.galdatec.painter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenvetec.jetscan.DeviceInfo;
import com.zenvetec.jetscan.Preferences;

import java.io.FileOutputStream;
import java.util.ArrayList;

public class PainterView extends ImageView {

	  /**
	   * Shared by every view; each new Stroke builds its own BrushParams from this one when it
	   * starts.
	   */
	  static BrushParams brushParams = new BrushParams();

	  final int MAX_BM_SIZE = 4096; // 4096*4096*4 bytes is about 64 megabytes of ram

	  /**
	   * Bitmap as passed to setImageBitmap, before any downscaling; saveAs paints the strokes
	   * straight onto it.
	   */
	  Bitmap              initialBitmap = null;
	  boolean 			  demo;
	  /**
	   * Committed strokes in image coordinates, oldest first; undo takes from the end.
	   */
	  ArrayList<Stroke> drawing   = null;
	  /**
	   * Redo stack filled by undo and cleared whenever a new stroke is committed.
	   */
	  ArrayList<Stroke> drawingBU = null;
	  /**
	   * Stroke being drawn, or null between gestures and once a zoom starts.
	   */
	  Stroke            curStroke;
	  /**
	   * X scale of the current image matrix; compared with fitScale to tell whether the view is
	   * still at the fit-to-view state.
	   */
	  float             curScale ;
	  /**
	   * Factor by which setImageBitmap shrank the bitmap, or 1; saveAs divides by it to map
	   * strokes onto the full-size bitmap.
	   */
	  float bmScale = 1;

	  GeneralPainter painter;
	  
	  Paint             mBrush = new Paint();
	  Matrix            matrix = new Matrix();
	  /**
	   * Maps view coordinates back to image space; every path that changes matrix must invert it
	   * again.
	   */
	  Matrix            matrixInverse = new Matrix();
	  float             fitScale = 1;
	  
	static final int NONE = 0;
	static final int ZOOM = 1;
	int mode;

	// Remember some things for zooming
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	/**
	 * Matrix at the start of a zoom gesture; each move rebuilds from it so scale factors are not
	 * compounded.
	 */
	Matrix savedMatrix = new Matrix();
	float MAX_SCALE = 1.5f;
	/**
	 * True until the first onSizeChanged with a drawable, which forces an initial fit.
	 */
	boolean notScaled = true; 
	
	/**
	 * Example: a 1080x1920 view and a 2000x1000 image give min(0.54, 1.92) = 0.54, so the whole
	 * image fits.
	 */
	private void calcFitScale(int width, int height) {
		if(width==0 || height==0) {
			fitScale = 1;
		} else {
			Drawable d = getDrawable();
			if(d!=null)
				fitScale = Math.min((float)width/d.getIntrinsicWidth(), (float)height/d.getIntrinsicHeight());
			else
				fitScale = 1;
		}
	}

	/**
	 * Invalidates only the stroke bounds padded by the brush size and mapped to view space, and
	 * only from the second point on.
	 */
	private void draw(float x, float y) {
		if(curStroke!=null) {
			float[] c = new float[2];
			c[0] = x;
			c[1] = y;
			matrixInverse.mapPoints(c);
			curStroke.add(new PointF(c[0], c[1]));
			if(curStroke.size()>1) {
				RectF rf = new RectF();
				curStroke.path.computeBounds(rf, true);
				rf.sort();
				rf.left -= curStroke.brushParams.brushSize;
				rf.top -= curStroke.brushParams.brushSize;
				rf.right += curStroke.brushParams.brushSize;
				rf.bottom += curStroke.brushParams.brushSize;
				matrix.mapRect(rf);
				Rect r = new Rect((int)rf.left, (int)rf.top, (int)rf.right, (int)rf.bottom);
				invalidate(r);
			}
		}
	}

	/**
	 * Nothing is invalidated here; a single tap's dot first appears when drawEnd calls invalidate.
	 */
	private void drawBegin(float x, float y) {
		float[] point = new float[2];
	    point[0] = x;
	    point[1] = y;
    	
	    matrixInverse.mapPoints(point);
	    
		curStroke = new Stroke(this, point[0], point[1]);
	}
	
	/**
	 * Strokes are painted in list order, so later strokes cover earlier ones.
	 */
	private void drawDrawing(Canvas canvas, Matrix m) {
		int numStrokes = drawing.size();
		for(int i=0; i<numStrokes; i++) {
			Stroke st2 = drawing.get(i);
			drawStroke(st2, canvas, m);
		}
	}
	
	private void drawEnd() {
		if(curStroke != null) {
			// Committing a new stroke clears the redo stack, since undone strokes no longer follow
			// the current history.
			drawing.add(curStroke);
			resetRedo();
		}
		curStroke = null;
		invalidate();
    }
	
	/**
	 * Strokes whose padded bounds lie off canvas are skipped. Width is multiplied by the scale of m
	 * because points are in image space. A one-point stroke is drawn as a circle of half the brush
	 * size.
	 */
	private void drawStroke(Stroke st, Canvas canvas, Matrix m) {
		RectF rf = getStrokeRect(st);
		m.mapRect(rf);
		if(canvas.quickReject(rf, Canvas.EdgeType.AA))
			return;
		mBrush.setColor(st.brushParams.color);
		float[] mv = new float[9];
		m.getValues(mv);
		// Only the X scale is read; every matrix built in this class scales X and Y by the same
		// factor.
		float scale = mv[Matrix.MSCALE_X];
		mBrush.setStrokeWidth(st.brushParams.brushSize * scale);
		mBrush.setStrokeCap(Paint.Cap.ROUND);
		mBrush.setStyle(Paint.Style.STROKE);
		if(st.size()==1) {
			PointF p = st.firstPoint;
			float[] pp = new float[2];
			pp[0] = p.x;
			pp[1] = p.y;
			m.mapPoints(pp);
			canvas.drawCircle(pp[0], pp[1], st.brushParams.brushSize*0.5f * scale, mBrush);
		} else {
			Path p2 = new Path();
			st.path.transform(m, p2);
			canvas.drawPath(p2, mBrush);
		}
	}

	/**
	 * Example: a 2000x1000 image at 0.54 in a 1080x1920 view is 1080x540, giving dx = 0 and dy =
	 * 690, so it is centred vertically.
	 */
	private void fitToView(int width, int height) {
		Drawable d = getDrawable();
		if(d!=null) {
			curScale = fitScale;
			
			matrix.reset();
			matrix.postScale(curScale, curScale);
			
			int iw = d.getIntrinsicWidth();
			int ih = d.getIntrinsicHeight();
			float scaledIWidth = iw * curScale;
			float scaledIHeight = ih * curScale;
			float dx = (width-scaledIWidth)/2;
			float dy = (height-scaledIHeight)/2;
			matrix.postTranslate(dx, dy);

			matrix.invert(matrixInverse);
			// Calls the superclass directly to skip the clamping in the override, and passes a
			// copy so later edits to matrix do not reach the view.
			super.setImageMatrix(new Matrix(matrix));
		}
		
	}

	/**
	 * Padding by the full brush size on every side keeps round caps inside the rectangle used for
	 * culling and invalidation.
	 */
	private RectF getStrokeRect(Stroke st) {
		RectF rf = new RectF();
		st.path.computeBounds(rf, true);
		rf.sort();
		rf.left -= st.brushParams.brushSize;
		rf.top -= st.brushParams.brushSize;
		rf.right += st.brushParams.brushSize;
		rf.bottom += st.brushParams.brushSize;
		return rf;
	}
	
	// Calculate the mid point of the first two fingers
	  private void midPoint(PointF point, MotionEvent event) {
	      float x = event.getX(0) + event.getX(1);
	      float y = event.getY(0) + event.getY(1);
	      point.set(x / 2, y / 2);
	  }
	  
	  /** Determine the space between the first two fingers */
	 private float spacing(MotionEvent event) {
	      float x = event.getX(0) - event.getX(1);
	      float y = event.getY(0) - event.getY(1);
	      return (float)Math.sqrt(x * x + y * y);
	 }

	  @SuppressLint("NewApi")
	  public PainterView(Context context) {
	    super(context);
	    // Below JELLY_BEAN_MR1 the view draws in a software layer; the catch lets construction go
	    // on where setLayerType does not exist.
	    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1) {
		    try {
		    	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		    } catch(NoSuchMethodError e) {
		    }
	    }
	    this.drawing = new ArrayList<Stroke>();
	    this.drawingBU = new ArrayList<Stroke>();
	    setScaleType(ScaleType.MATRIX);
        setFocusable(true);
        setFocusableInTouchMode(true);

	    this.setBackgroundColor(Color.WHITE);
	  }

	  @SuppressLint("NewApi")
	  public PainterView(Context context, AttributeSet attrs) {
		    super(context, attrs);
		    if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1) {
			    try {
			    	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			    } catch(NoSuchMethodError e) {
			    }
		    }
		    this.drawing = new ArrayList<Stroke>();
		    this.drawingBU = new ArrayList<Stroke>();
		    setScaleType(ScaleType.MATRIX);
	        setFocusable(true);
	        setFocusableInTouchMode(true);

		    this.setBackgroundColor(Color.WHITE);
	  }
	  
	  /**
	   * Unlike drawEnd, this neither clears the redo stack nor invalidates.
	   */
	  public void addStroke(Stroke stroke) {
		  this.drawing.add(stroke);
	  }

	boolean canRedo() {
			return drawingBU.size() > 0;
	}
	
    boolean canUndo() {
		return drawing.size() > 0;
	}
	
    public void createDemo(int width, int height) {
        drawing.clear();
    	// Example: a 600x400 size gives a horizontal stroke from (100,200) to (500,200), using
    	// integer division.
    	Stroke stroke = new Stroke(this, width/6, height/2);
    	stroke.add(new PointF(5*width/6, height/2));
    	drawing.add(stroke);
    }

	/**
	 * After this, drawing and drawingBU are null, so drawing, undo or saving must not run again.
	 */
	void free() {
		drawing = null;
		drawingBU = null;
		  
	}

	RectF getDrawingRect() {
		int numStrokes = drawing.size();
		RectF result = new RectF(0,0,0,0);
		RectF rf = new RectF();
		for(int i=0; i<numStrokes; i++) {
			Stroke st2 = drawing.get(i);
			st2.path.computeBounds(rf, true);
			// Padding is the brush size rounded to a whole pixel, e.g. 7.6 becomes 8.
			int bs = (int)(st2.brushParams.brushSize + 0.5);
			rf.left -= bs;
			rf.top -= bs;
			rf.right += bs;
			rf.bottom += bs;
			// The first stroke seeds the union so the origin is not pulled in; with no strokes the
			// result stays (0,0,0,0), which saveDrawing treats as empty.
			if(i==0)
				result.set(rf);
			
			result.left = Math.min(result.left, rf.left);
			result.top = Math.min(result.top, rf.top);
			result.right = Math.max(result.right, rf.right);
			result.bottom = Math.max(result.bottom, rf.bottom);
		}
		return result;

	}
	
	@Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);

    	drawDrawing(canvas, matrix);
	    if(curStroke!=null) {
			drawStroke(curStroke, canvas, matrix);
	    }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if(w==0||h==0)
        	return;
    	if(getDrawable()!=null) {
    		
	    	// Checked before fitScale is recomputed, so a view fitted at the old size is fitted
	    	// again at the new size while a zoomed view keeps its matrix and is only clamped.
	    	boolean isFit = (curScale == fitScale);
	    	calcFitScale(w, h);
	    	if(notScaled || isFit) {
	    		fitToView(w, h);
	    	} else {
	    		matrix.set(getImageMatrix());
	    		setImageMatrix(matrix);
	    	}

			notScaled = false;
    	} else {
    		fitScale = 1;
			matrix.set(getImageMatrix());
			matrix.invert(matrixInverse);
	    	float[] m = new float[9];
            matrix.getValues(m);
            curScale = m[Matrix.MSCALE_X];
    		if(demo) {
    	    	createDemo(w, h);
    		}
    	}
	  }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// In demo mode touches go to ImageView and nothing is drawn.
		if(demo)
			return super.onTouchEvent(event);
	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	            drawBegin(event.getX(), event.getY());
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	            oldDist = spacing(event);
	            // Fingers closer than 10 px do not start a zoom; otherwise the unfinished stroke
	            // is dropped, not committed.
	            if (oldDist > 10f) {
	                  savedMatrix.set(matrix);
	                  midPoint(mid, event);
	                  curStroke = null;
	                  mode = ZOOM;
	            }
	            break;
	        case MotionEvent.ACTION_POINTER_UP:
	        // Any finger lifting ends the stroke, so a second finger that did not start a zoom
	        // also commits it.
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_CANCEL:
	    	    if(mode != ZOOM)
	    	    	drawEnd(); // add pending stroke to drawing
		    	mode = NONE;
	        	break;
  	        case MotionEvent.ACTION_MOVE:
		        if (mode == ZOOM) {
		            float newDist = spacing(event);
		            if (newDist > 10f) {
		                  matrix.set(savedMatrix);
		                  // Example: fingers moving from 100 px to 150 px apart give a scale of
		                  // 1.5 about the starting midpoint, then the matrix follows the
		                  // midpoint's shift.
		                  float scale = newDist / oldDist;
		                  matrix.postScale(scale, scale, mid.x, mid.y);

			    	      PointF mid2 = new PointF();
			    	  	  midPoint(mid2, event);
		                  float dx = mid2.x - mid.x;
		                  float dy = mid2.y - mid.y;
		                  matrix.postTranslate(dx, dy);
		            }
		            
		            // setImageMatrix clamps matrix in place, so the field holds the corrected
		            // values afterwards.
		            setImageMatrix(matrix);
		            invalidate();
		        } else 
		            draw(event.getX(), event.getY());
            	break;
	        // Other actions are reported as not handled.
	        default:
	        	return false;
	    }
	    return true;
	}

	@Override
	public boolean performClick() {
	    // Calls the super implementation, which generates an AccessibilityEvent
	    // and calls the onClick() listener on the view, if any
	    super.performClick();

	    return true;
	}

	
    void redo() {
		if(drawingBU.size()==0)
			return;
		drawing.add(drawingBU.remove(drawingBU.size()-1));
		// painter, when set, is told through updateMenu after each undo, redo or new stroke.
		if(painter!=null) painter.updateMenu();
		invalidate();
	}
	
    protected void resetRedo() {
		drawingBU.clear();
		if(painter!=null) painter.updateMenu();
	}
	
    boolean saveAs(String psFile) {
		boolean result = false;
		if(this.initialBitmap !=null) {
			Canvas canvas = new Canvas(initialBitmap);

		    android.graphics.Matrix matrix = new android.graphics.Matrix();
		    // Example: an 8000-wide bitmap was shown at 4096/8000 = 0.512, so a stroke at x = 1000
		    // lands at about 1953 on the original.
		    matrix.postScale(1/bmScale, 1/bmScale);
		    drawDrawing(canvas, matrix);

			FileOutputStream out = null;
			try {
				out = new FileOutputStream(new java.io.File(psFile));
				// Any failure while writing leaves result false; the stream is closed in finally
				// either way.
				initialBitmap.compress(Bitmap.CompressFormat.JPEG, Preferences.getJpegQuality(getContext()), out);
				out.close();
				result = true;
			} catch (Throwable e1) {
			} finally {
				if(out!=null) {
					try { out.close(); } catch (java.io.IOException e2) {}
				}
			}
			
		}
		return result;
	}

    boolean saveDrawing(FileOutputStream out) {
		boolean result = false;
		
		// The output is cropped to the union of stroke bounds and shifted so its top-left corner
		// is at the origin, on a transparent background.
		RectF rf = getDrawingRect();
		if(!rf.isEmpty()) {
			Bitmap bitmap = Bitmap.createBitmap(
					(int)(rf.width()+0.5f),
					(int)(rf.height()+0.5f),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.TRANSPARENT);
		    android.graphics.Matrix matrix = new android.graphics.Matrix();
		    matrix.postTranslate(-rf.left, -rf.top);
		    drawDrawing(canvas, matrix);

		    // The caller owns the stream; it is not closed here.
		    bitmap.compress(Bitmap.CompressFormat.PNG, Preferences.getJpegQuality(getContext()), out);
		    result = true;
		}
		return result;
	}
    
    public void setDemo(boolean demo) {
        this.demo = demo;
    }
    
    @Override
    public void setImageBitmap(Bitmap bm) {
    	initialBitmap = bm;
    	int width = bm.getWidth();
    	int height = bm.getHeight();
    	bmScale = 1;
        // Example: 6000x3000 gives min(0.683, 1.365) = 0.683, so the shown bitmap is 4096x2048
        // while initialBitmap keeps the full size.
        if(width > MAX_BM_SIZE || height > MAX_BM_SIZE) {
        	float sw = (float)MAX_BM_SIZE/width;
        	float sh = (float)MAX_BM_SIZE/height;
        	float scale = Math.min(sw, sh);
        	bmScale = scale;
        	Matrix m = new Matrix();
        	m.postScale(scale, scale);
            bm = Bitmap.createBitmap(bm, 0, 0, width, height, m, true);
        }
        setBackgroundColor(DeviceInfo.getBackgroundColor());
    	super.setImageBitmap(bm);
    }
    
    @Override
    public void setImageMatrix(Matrix matrix2) {
    	
        float[] m = new float[9];
        matrix2.getValues(m);
        curScale = m[Matrix.MSCALE_X];
        Drawable d = getDrawable();
        // With no drawable the matrix is reset to identity, so curScale becomes 1.
        if(d==null) {
        	matrix2.reset();
            super.setImageMatrix(matrix2);
            matrix2.getValues(m);
            curScale = m[Matrix.MSCALE_X];
            matrix2.invert(matrixInverse);
            
        } else {
            int w = getWidth();
            int h = getHeight();

    	    // Example: a scale of 3 against MAX_SCALE 1.5 is multiplied by 0.5 about the origin;
    	    // the translation step below then repositions the image.
    	    if(curScale > MAX_SCALE && curScale>fitScale) {
    	    	float s = MAX_SCALE/curScale;
    	    	curScale = MAX_SCALE;
    	    	matrix2.postScale(s, s);
    	    }
    	    if(curScale <= fitScale) {
    	    	// fitToView rebuilds the field matrix; matrix2 reflects it only when it is that
    	    	// same object, as in onTouchEvent and onSizeChanged.
    	    	fitToView(w, h);
    	    	matrix2.getValues(m);
	            curScale = m[Matrix.MSCALE_X];
    	    	matrix2.invert(matrixInverse);
    	    } else {
	            int iw = d.getIntrinsicWidth();
	            int ih = d.getIntrinsicHeight();
	            RectF r = new RectF(0, 0, iw, ih);
			    matrix2.mapRect(r);
			    float hCoord = 0;
			    // Example: an image 800 px wide at left 50 in a 1080-wide view gets hCoord = 140 -
			    // 50 = 90, so it sits centred at left 140.
			    if(r.width()<w) {
			    	hCoord = (w - r.width())/2 - r.left;
			    } else {
				    // When the image is wider than the view, gaps are closed by pulling the right
				    // edge to w or the left edge to 0.
				    if(r.right < w)
					    hCoord = w - r.right;
				    if(r.left > 0)
					    hCoord = -r.left;
			    }
			    float vCoord = 0;
			    if(r.height()<h) {
			    	vCoord = (h - r.height())/2 - r.top;
			    } else {
				    if(r.bottom < h)
					    vCoord = h - r.bottom;
				    if(r.top > 0)
					    vCoord = -r.top;
			    }
			    matrix2.postTranslate(hCoord, vCoord);
			    matrix2.getValues(m);
	            curScale = m[Matrix.MSCALE_X];
			    matrix2.invert(matrixInverse);
	            
            	super.setImageMatrix(new Matrix(matrix2));
    	    }
        }
    }
    
    public void setParent(GeneralPainter activity) {
		painter = activity;
	}
    
    void undo() {
		if(drawing.size()==0)
			return;
		drawingBU.add(drawing.remove(drawing.size()-1));
		if(painter!=null) painter.updateMenu();
		invalidate();
	}


	
}
