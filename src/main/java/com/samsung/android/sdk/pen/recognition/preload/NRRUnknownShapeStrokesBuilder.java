/*
 * Turns a recognized shape with no known type into a single smoothed stroke. The recognized
 * polyline is smoothed into one or more shapes, and each is sampled into vectors of points. A
 * first pass counts every sampled point so the point, pressure and timestamp arrays can be sized
 * exactly. A second pass copies the points in the same order into those arrays, and the stroke,
 * styled from the pen settings, is returned alone inside a container.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import android.graphics.PointF;
import android.os.SystemClock;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.android.sdk.pen.document.SpenObjectStroke;
import com.samsung.recognitionengine.PointFVector;
import com.samsung.recognitionengine.PolylineSmoother;
import com.samsung.recognitionengine.ShapeInfo;
import com.samsung.recognitionengine.ShapeInfoVector;
import com.samsung.recognitionengine.VectorPointFVectors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class NRRUnknownShapeStrokesBuilder extends NRRShapeStrokesBuilderBase
{
  public NRRUnknownShapeStrokesBuilder(NRRPenSettings penSettings, ShapeInfo shapeInfo)
  {
    super(penSettings, shapeInfo);
  }

  public SpenObjectBase buildLayoutObject() {
    PointFVector polyline = mShapeInfo.getRecognizedPoints();
    PolylineSmoother smootherImpl = new PolylineSmoother();
    ShapeInfoVector smoothedPolylines = smootherImpl.smoothPolyline(polyline);
    int numberOfPolylines = (int)smoothedPolylines.size();
    // Returns null when smoothing produces no shapes.
    if (numberOfPolylines == 0) {
      return null;
    }
    SpenObjectContainer layoutObject = new SpenObjectContainer();
    SpenObjectStroke spenObjectStroke = new SpenObjectStroke();
    PointF[] points = null;
    float[] pressures = null;
    int[] timeStamps = null;
    int totalNumberOfPoints = 0;

    List<VectorPointFVectors> pointsPerInput = new ArrayList<>(numberOfPolylines);
    for (int i = 0; i < numberOfPolylines; i++) {
      // The sampled points are kept so the fill loop below reuses the same vectors instead of
      // generating them again.
      VectorPointFVectors polylinePoints = smoothedPolylines.get(i).generatePoints(25);
      pointsPerInput.add(polylinePoints);
      int numberOfInputs = (int)polylinePoints.size();
      for (int j = 0; j < numberOfInputs; j++) {
        totalNumberOfPoints = (int)(totalNumberOfPoints + polylinePoints.get(j).size());
      }
    }

    points = new PointF[totalNumberOfPoints];
    pressures = new float[totalNumberOfPoints];
    timeStamps = new int[totalNumberOfPoints];
    // Every point gets full pressure, so the stroke's look depends only on the pen style.
    Arrays.fill(pressures, 1.0F);
    int index = 0;
    for (VectorPointFVectors polylinePoints : pointsPerInput) {
      int numberOfInputs = (int)polylinePoints.size();
      for (int j = 0; j < numberOfInputs; j++) {
        PointFVector pointInInput = polylinePoints.get(j);
        int numberOfPointsInInput = (int)pointInInput.size();
        for (int k = 0; k < numberOfPointsInInput; k++) {
          com.samsung.recognitionengine.PointF p = pointInInput.get(k);
          points[index] = new PointF(p.getX(), p.getY());
          // Timestamps are read from the uptime clock during the copy, so all points get nearly
          // the same value; they are cast to `int` to fit `setPoints`.
          timeStamps[index] = (int)SystemClock.uptimeMillis();
          index++;
        }
      }
    }
    spenObjectStroke.setPoints(points, pressures, timeStamps);
    setStrokeStyle(spenObjectStroke);
    spenObjectStroke.setToolType(0);
    spenObjectStroke.setCurveEnabled(true);
    layoutObject.appendObject(spenObjectStroke);

    return layoutObject;
  }
}
