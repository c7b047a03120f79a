/*
 * Read-only view of one traversal step handed out by VisibilityPolygonIterator: mesh, face,
 * viewpoint, wedge bounds and entry edge, plus classification of points against that wedge.
 */
package cdr.spatialAnalysis.methods.visibility.visibilityTraversals.iterator;

import cdr.geometry.primitives.Point2D;
import cdr.mesh.datastructure.Edge;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;
import cdr.spatialAnalysis.methods.visibility.visibilityTraversals.InsideViewTriangle;

public interface VisibilityNode
{
  public Point2D getViewpoint();

  public Point2D getLeftPoint();

  public Point2D getRightPoint();

  public Mesh2D getMesh();

  public Face getFace();

  public Edge getParentEdge();

  public InsideViewTriangle insideTest(Point2D testPoint);

  public boolean isOutside(Point2D testPoint);
}
