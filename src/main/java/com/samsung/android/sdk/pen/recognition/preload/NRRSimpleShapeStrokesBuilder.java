/*
 * Turns a recognized shape's point list into a container of straight line strokes, one per pair of
 * neighbouring points, plus a segment from the last point back to the first when the shape is
 * closed. For example, four points in a closed shape give four segments, and three points in an
 * open shape give two. An empty point list returns null, while a single point gives an empty
 * container unless the shape is closed.
 */
package com.samsung.android.sdk.pen.recognition.preload;

import com.samsung.android.sdk.pen.document.SpenObjectBase;
import com.samsung.android.sdk.pen.document.SpenObjectContainer;
import com.samsung.recognitionengine.PointFVector;
import com.samsung.recognitionengine.ShapeInfo;

class NRRSimpleShapeStrokesBuilder extends NRRShapeStrokesBuilderBase {
  public NRRSimpleShapeStrokesBuilder(NRRPenSettings penSettings, ShapeInfo shapeInfo) {
    super(penSettings, shapeInfo);
  }

  public SpenObjectBase buildLayoutObject() {
    PointFVector polyline = mShapeInfo.getRecognizedPoints();
    int numberOfPoints = (int)polyline.size();
    if (numberOfPoints == 0) {
      return null;
    }
    SpenObjectContainer layoutObject = new SpenObjectContainer();

    for (int i = 0; i < numberOfPoints - 1; i++) {
      layoutObject.appendObject(createLineStroke(polyline.get(i), polyline.get(i + 1)));
    }

    if (mShapeInfo.isClosedShape()) {
      layoutObject.appendObject(createLineStroke(polyline.get(numberOfPoints - 1), polyline.get(0)));
    }

    return layoutObject;
  }
}
