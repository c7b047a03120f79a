/*
 * Wedge tests for a view from vp bounded by a ray through l on the left and a ray through r on the
 * right; null bounds mean an unrestricted view. VisibilityIteratorNode uses edgeInView, leftMost
 * and rightMost to narrow the wedge across a mesh edge, and pointVisibilityTest to classify
 * points.
 */
package cdr.spatialAnalysis.methods.visibility.visibilityTraversals;

import cdr.geometry.primitives.Point2D;
import cdr.geometry.toolkit.tests.GeometryTester;
import cdr.geometry.toolkit.tests.LeftRightState;

public class VisibilityGeometryTester
{
  private final GeometryTester gt = new GeometryTester();

  public VisibilityGeometryTester()
  {
  }

  public boolean edgeInView(Point2D vp, Point2D r, Point2D l, Point2D eRight, Point2D eLeft)
  {
    if ((l == null) || (r == null))
    {
      return true; // No restrictions in point view
    }

    // An edge is rejected only when it lies wholly past one bound: its right end LEFT of the left
    // ray, or its left end RIGHT of the right ray.
    if ((gt.leftRightTest(vp, l, eRight) == LeftRightState.LEFT)
            || (gt.leftRightTest(vp, r, eLeft) == LeftRightState.RIGHT))
    {
      return false;
    }
    return true;
  }

  public Point2D leftMost(Point2D vp, Point2D r, Point2D eRight)
  {
    // Keeps r unless eRight lies LEFT of the ray through r, so the bound can only move inwards. A
    // null r gives eRight.
    if ((r != null) && (gt.leftRightTest(vp, r, eRight) != LeftRightState.LEFT))
    {
      return r;
    }
    return eRight;
  }

  public Point2D rightMost(Point2D vp, Point2D l, Point2D eLeft)
  {
    // Mirror of leftMost: keeps l unless eLeft lies RIGHT of the ray through l, and a null l gives
    // eLeft.
    if ((l != null) && (gt.leftRightTest(vp, l, eLeft) != LeftRightState.RIGHT))
    {
      return l;
    }
    return eLeft;
  }

  public boolean isOutside(Point2D vp, Point2D r, Point2D l, Point2D test)
  {
    InsideViewTriangle result = pointVisibilityTest(vp, r, l, test);
    return (result == InsideViewTriangle.LEFT) || (result == InsideViewTriangle.RIGHT);
  }

  public InsideViewTriangle pointVisibilityTest(Point2D vp, Point2D r, Point2D l, Point2D test)
  {
    // Test if point is in view
    if (r == null)
    {
      return InsideViewTriangle.INSIDE; // No restrictions in point view
    }

    // Test if point is in edge
    if (test.equals(l))
    {
      return InsideViewTriangle.LEFT_EDGE;
    }
    else if (test.equals(r))
    {
      return InsideViewTriangle.RIGHT_EDGE;
    }

    // Test if point outside left viewtriangle test
    if (gt.leftRightTest(vp, l, test) == LeftRightState.LEFT)
    {
      return InsideViewTriangle.LEFT;
    } // Test if point outside right viewtriangle test
    else if (gt.leftRightTest(vp, r, test) == LeftRightState.RIGHT)
    {
      return InsideViewTriangle.RIGHT;
    }

    // Default return inside triangle
    return InsideViewTriangle.INSIDE;
  }
}
