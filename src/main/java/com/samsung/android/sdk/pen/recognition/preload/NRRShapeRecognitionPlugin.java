/*
 * Turns handwritten pen strokes into recognized shape objects. onLoad initializes the native
 * library, builds a recognizer limited to the allowed shape list and starts a single-thread
 * executor. request checks its input and queues a RecognitionTask, which copies stroke points when
 * it is constructed on the caller's thread. On the worker thread the task runs recognition under
 * mMutex and turns the first shape of each result group into a new object through a beautifier and
 * a stroke builder chosen by shape type. It then posts the original input and the result list, or
 * null when nothing was produced, to the main-thread listener.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.android.sdk.pen.plugin.interfaces.SpenRecognitionInterface;
import com.samsung.recognitionengine.PointFVector;
import com.samsung.recognitionengine.ShapeInfo;
import com.samsung.recognitionengine.ShapeInfoVector;
import com.samsung.recognitionengine.ShapeRecognizer;
import com.samsung.recognitionengine.ShapeType;
import com.samsung.recognitionengine.ShapeTypeVector;
import com.samsung.recognitionengine.SizeTVector;
import com.samsung.recognitionengine.VectorPointFVectors;
import com.samsung.recognitionengine.VectorShapeInfoVectors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NRRShapeRecognitionPlugin implements SpenRecognitionInterface {
	static final String LOG_TAG = NRRShapeRecognitionPlugin.class.getSimpleName();
	final Handler mUiHandler = new Handler(Looper.getMainLooper());
	volatile SpenRecognitionInterface.ResultListener mListener;
	ShapeRecognizer mRecognizer;

	final Object mMutex = new Object();

	private ExecutorService mExecutor;

	/**
	 * onLoad builds the recognizer from this list; the reserved capacity of 50 is more than the 38
	 * entries added.
	 */
	static private ShapeTypeVector getAllowedShapes() {
		final ShapeTypeVector allowedShapes = new ShapeTypeVector();
		allowedShapes.reserve(50);
		// Allowed shapes
		allowedShapes.add(ShapeType.ShapeType_Square);
		allowedShapes.add(ShapeType.ShapeType_Rect);
		allowedShapes.add(ShapeType.ShapeType_Circle);
		allowedShapes.add(ShapeType.ShapeType_Ellipse);
		allowedShapes.add(ShapeType.ShapeType_Triangle);
		allowedShapes.add(ShapeType.ShapeType_Triangle_Equilateral);
		allowedShapes.add(ShapeType.ShapeType_Triangle_Isosceles);
		allowedShapes.add(ShapeType.ShapeType_Triangle_RightAngled);
		allowedShapes.add(ShapeType.ShapeType_Triangle_RightAngled_Isosceles);
		allowedShapes.add(ShapeType.ShapeType_Parallelogram);
		allowedShapes.add(ShapeType.ShapeType_Trapezium);
		allowedShapes.add(ShapeType.ShapeType_Isosceles_Trapezium);
		allowedShapes.add(ShapeType.ShapeType_RightAngled_Trapezium);
		allowedShapes.add(ShapeType.ShapeType_Pentagon);
		allowedShapes.add(ShapeType.ShapeType_Hexagon);
		allowedShapes.add(ShapeType.ShapeType_Elongated_Hexagon);
		allowedShapes.add(ShapeType.ShapeType_Cross);
		allowedShapes.add(ShapeType.ShapeType_Heart);
		allowedShapes.add(ShapeType.ShapeType_Diamond);
		allowedShapes.add(ShapeType.ShapeType_LeftArrow);
		allowedShapes.add(ShapeType.ShapeType_LeftRightArrow);
		allowedShapes.add(ShapeType.ShapeType_Moon);
		allowedShapes.add(ShapeType.ShapeType_Chevron);
		allowedShapes.add(ShapeType.ShapeType_Pentagon_Equilateral);
		allowedShapes.add(ShapeType.ShapeType_LShape);
		allowedShapes.add(ShapeType.ShapeType_ConcaveArrow);
		allowedShapes.add(ShapeType.ShapeType_Pie);
		allowedShapes.add(ShapeType.ShapeType_SandGlass);
		allowedShapes.add(ShapeType.ShapeType_ConcaveFlag);
		allowedShapes.add(ShapeType.ShapeType_Star4);
		allowedShapes.add(ShapeType.ShapeType_Star5);
		allowedShapes.add(ShapeType.ShapeType_Star6);
		allowedShapes.add(ShapeType.ShapeType_Hexagram);
		allowedShapes.add(ShapeType.ShapeType_Pentagram);
		allowedShapes.add(ShapeType.ShapeType_FlowchartTerminator);
		allowedShapes.add(ShapeType.ShapeType_Angle);
		allowedShapes.add(ShapeType.ShapeType_Arc);
		allowedShapes.add(ShapeType.ShapeType_Line);
		return allowedShapes;
	}

	@Override
	public boolean unlock(String privateKey) { return true; }

	@Override
	public String getPrivateKeyHint() {
		return null;
	}

	@Override
	public void onLoad(Context context) {
		Log.e(LOG_TAG, "onLoad");
		synchronized (mMutex) {
			NRRNativeInit.initialize();
			mRecognizer = new ShapeRecognizer(getAllowedShapes());
		}
		mExecutor = Executors.newSingleThreadExecutor();
	}

	@Override
	public void onUnload() {
		Log.e(LOG_TAG, "onUnload");
		mExecutor.shutdownNow();
		synchronized (mMutex) {
			mRecognizer = null;
		}
	}

	@Override
	public void setProperty(Bundle bundle) {

	}

	@Override
	public void getProperty(Bundle bundle) {

	}

	@Override
	public void request(List objects) {
		if (mRecognizer == null || mExecutor == null) {
			throw new IllegalStateException("Plugin should be loaded first");
		}
		if (objects == null) {
			throw new NullPointerException();
		}
		if (objects.isEmpty()) {
			throw new IllegalArgumentException();
		}
		mExecutor.execute(new RecognitionTask(objects));
	}

	@Override
	public long getNativeHandle() {
		return 0;
	}

	@Override
	public void setResultListener(SpenRecognitionInterface.ResultListener listener) {
		mListener = listener;
	}

	/**
	 * Handles one request. mGestures and mStrokes are filled in the same order, so a gesture index
	 * returned by the recognizer is also an index into mStrokes.
	 */
	class RecognitionTask implements Runnable {
		final List mInput;
		private final VectorPointFVectors mGestures;
		private final List<SpenObjectStroke> mStrokes = new ArrayList<>();

		/**
		 * Each element is cast to SpenObjectBase, so an element of another class throws
		 * ClassCastException here. Example: for input [stroke A, non-stroke, stroke B], gesture 0
		 * is A and gesture 1 is B, and mStrokes is [A, B].
		 */
		RecognitionTask(List objects) {
			mInput = objects;
			mGestures = new VectorPointFVectors();
			mGestures.reserve(objects.size());
			for(SpenObjectBase object: (List<SpenObjectBase>) objects) {
				// only stroke objects are passed to the recognizer
				if (object.getType() == 1) {
					SpenObjectStroke stroke = (SpenObjectStroke)object;
					mStrokes.add(stroke);
					PointFVector points = new PointFVector();
					PointF[] objectPoints = stroke.getPoints();
					points.reserve(objectPoints.length);
					for (PointF point: objectPoints) {
						points.add(new com.samsung.recognitionengine.PointF(point.x, point.y));
					}
					mGestures.add(points);
				}
			}
		}

		/**
		 * Picks a builder by shape type. Hexagram and Unknown have their own builders,
		 * polygon-like types use the simple builder, and curved types use the default builder.
		 * Line also uses the default builder but passes explicit arguments. Types not listed fall
		 * back to the default builder. The caller skips a null result.
		 */
		private SpenObjectBase convertLayoutObject(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
			Log.d(LOG_TAG, "convertLayoutObject: " + shapeInfo.shapeTypeToString());

			NRRDefaultShapeStrokesBuilder strokesBuilder;

			ShapeType shapeType = shapeInfo.getShapeType();
			switch (shapeType) {
				case ShapeType_Hexagram:
				    strokesBuilder = new NRRHexagramShapeStrokesBuilder(penSettings, shapeInfo);
				    return strokesBuilder.buildLayoutObject();
				case ShapeType_Circle:
				case ShapeType_Ellipse:
				case ShapeType_Pie:
				case ShapeType_Moon:
				case ShapeType_FlowchartTerminator:
					strokesBuilder = new NRRDefaultShapeStrokesBuilder(penSettings, shapeInfo);
					return strokesBuilder.buildLayoutObject();
				case ShapeType_Line:
					strokesBuilder = new NRRDefaultShapeStrokesBuilder(penSettings, shapeInfo);
					return strokesBuilder.buildLayoutObject(3, false);
				case ShapeType_Unknown:
					strokesBuilder = new NRRUnknownShapeStrokesBuilder(penSettings, shapeInfo);
					return strokesBuilder.buildLayoutObject();
				case ShapeType_Rect:
				case ShapeType_Star4:
				case ShapeType_Star5:
				case ShapeType_Star6:
				case ShapeType_Cross:
				case ShapeType_LShape:
				case ShapeType_Chevron:
				case ShapeType_Hexagon:
				case ShapeType_Elongated_Hexagon:
				case ShapeType_Triangle:
				case ShapeType_Parallelogram:
				case ShapeType_Angle:
				case ShapeType_LeftArrow:
				case ShapeType_LeftRightArrow:
				case ShapeType_ConcaveArrow:
				case ShapeType_Diamond:
				case ShapeType_Square:
				case ShapeType_Trapezium:
				case ShapeType_Isosceles_Trapezium:
				case ShapeType_RightAngled_Trapezium:
				case ShapeType_Pentagon:
				case ShapeType_Pentagon_Equilateral:
				case ShapeType_ConcaveFlag:
				case ShapeType_Heptagon:
				case ShapeType_SandGlass:
				case ShapeType_Triangle_Equilateral:
				case ShapeType_Triangle_Isosceles:
				case ShapeType_Triangle_RightAngled:
				case ShapeType_Triangle_RightAngled_Isosceles:
				case ShapeType_Pentagram:
				case ShapeType_LeftSquareBracket:
				case ShapeType_RightSquareBracket:
					strokesBuilder = new NRRSimpleShapeStrokesBuilder(penSettings, shapeInfo);
					return strokesBuilder.buildLayoutObject();
				default:
					strokesBuilder = new NRRDefaultShapeStrokesBuilder(penSettings, shapeInfo);
					return strokesBuilder.buildLayoutObject();
			}
		}

		/**
		 * Reads one group of candidate shapes per outer vector. The j < 1 bound limits each group
		 * to its first shape, so at most one object comes from each group.
		 */
		private List convertLayoutObjects(VectorShapeInfoVectors vectors) {
			final long vectorsSize = vectors.size();
			final List objects = new ArrayList<>((int) vectorsSize);
			// only the first shape of each vector is converted
			for (int i = 0; i < vectorsSize; ++i) {
				ShapeInfoVector vector = vectors.get(i);
				for (int j = 0, vecSize = (int) vector.size(); j < vecSize && j < 1; ++j) {
					SizeTVector gestureIdxs = mRecognizer.getIndexesOfGesturesForShapeInfo(vector.get(j));
					// The first gesture index is used to look up mStrokes, which holds the
					// strokes in the same order as the gestures.
					SpenObjectStroke stroke = mStrokes.get((int) gestureIdxs.get(0));
					final NRRPenSettings settings = new NRRPenSettings(stroke.getPenName(), stroke.getPenSize(), stroke.getColor());
					final ShapeInfo shapeInfo = NRRShapeBeautifier.beautifyShape(vector.get(j));
					// The beautified shape is snapped toward the axes using an angle of 15
					// degrees, given in radians (about 0.262).
					shapeInfo.adjustToAxis((float) Math.toRadians(15.0));
					final SpenObjectBase object = convertLayoutObject(settings, shapeInfo);
					if (object != null) {
						// Each generated object is tagged with the recognized shape's name under
						// the "ShapeType" extra-data key.
						object.setExtraDataString("ShapeType", shapeInfo.shapeTypeToString());
						objects.add(object);
					}
				}
			}
			// An empty result becomes null, and the listener receives that null.
			return objects.isEmpty() ? null : objects;
		}

		@Override
		public void run() {
			synchronized (mMutex) {
				if (mRecognizer == null) {
					return;
				}
				final List input = mInput;
				final List objects = convertLayoutObjects(mRecognizer.recognize(mGestures));
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						final SpenRecognitionInterface.ResultListener listener = NRRShapeRecognitionPlugin.this.mListener;
						if (listener != null) {
							listener.onResult(input, objects);
						}
					}
				});
			}
		}
	}
}
