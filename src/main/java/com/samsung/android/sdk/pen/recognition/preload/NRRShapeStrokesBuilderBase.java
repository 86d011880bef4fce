/*
 * Base for shape stroke builders. It holds the pen settings and the recognized shape info, and it
 * creates stroke objects styled with those settings.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.os.SystemClock;

import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.recognitionengine.PointF;
import com.samsung.recognitionengine.ShapeInfo;

class NRRShapeStrokesBuilderBase {

	private NRRPenSettings mPenSettings;

	protected ShapeInfo mShapeInfo;

	NRRShapeStrokesBuilderBase(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
		mPenSettings = penSettings;
		mShapeInfo = shapeInfo;
	}

	/**
	 * Stamps each point with the current uptime in milliseconds, cast to int, and a fixed value of
	 * 1.
	 */
	protected void addPointToStroke(SpenObjectStroke stroke, PointF point) {
		stroke.addPoint(new android.graphics.PointF(point.getX(), point.getY()), 1, (int)SystemClock.uptimeMillis());
	}

	/**
	 * Builds a straight, non-curved stroke from three points: start, midpoint and end. For
	 * example, (0,0) to (10,4) gives a midpoint of (5,2).
	 */
	protected SpenObjectStroke createLineStroke(PointF startPoint, PointF endPoint) {
		SpenObjectStroke strokeLine = new SpenObjectStroke();
		strokeLine.setToolType(0);

        addPointToStroke(strokeLine, startPoint);
        addPointToStroke(strokeLine, new PointF((startPoint.getX()+endPoint.getX())/2, (startPoint.getY()+endPoint.getY())/2));
        addPointToStroke(strokeLine, endPoint);

		setStrokeStyle(strokeLine);

		strokeLine.setCurveEnabled(false);

		return strokeLine;
	}

	protected void setStrokeStyle(SpenObjectStroke stroke) {
		stroke.setPenName(mPenSettings.getPenName());
		stroke.setPenSize(mPenSettings.getPenSize());
		stroke.setColor(mPenSettings.getColor());
	}

}
