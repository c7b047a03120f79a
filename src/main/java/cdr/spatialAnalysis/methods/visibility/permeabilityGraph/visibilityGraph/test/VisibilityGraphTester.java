/*
 * Classifies visibility edges between permeability locations as CONTOUR or NONCONTOUR. It does
 * this with left-right tests of a viewing line against the boundary points on either side of the
 * target location. The getVisibilityEdge overloads run the two-point isContour, from both ends for
 * a boundary pair and towards the boundary end for a free location. The three-point isContour
 * instead judges a location met between a previous and a next position.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.test;

import cdr.geometry.primitives.Point2D;
import cdr.geometry.toolkit.tests.GeometryTester;
import cdr.geometry.toolkit.tests.LeftRightState;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph.VisibilityEdge;
import cdr.spatialAnalysis.model.permeabilityModel.location.BoundaryPermeabilityLocation;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

public class VisibilityGraphTester
{
  private final GeometryTester gt = new GeometryTester();

  public VisibilityGraphTester()
  {
    // Void Constructor
  }

  public VisibilityEdge getVisibilityEdge(final BoundaryPermeabilityLocation location,
          final BoundaryPermeabilityLocation otherLocation)
  {
    // Determine if contour edge connecting viewfrom and viewtowards has to be created
    boolean cAB = isContour(location.getPoint(), otherLocation);
    // The pair is CONTOUR only when the test passes from both ends, and the second call is skipped
    // once cAB is false.
    return (cAB && isContour(otherLocation.getPoint(), location)) ? VisibilityEdge.CONTOUR : VisibilityEdge.NONCONTOUR;
  }

  public VisibilityEdge getVisibilityEdge(final FreePermeabilityLocation location,
          final BoundaryPermeabilityLocation otherLocation)
  {
    boolean cAB = isContour(location.getPoint(), otherLocation);
    // Only the view from the free location towards the boundary location is tested.
    return (cAB) ? VisibilityEdge.CONTOUR : VisibilityEdge.NONCONTOUR;
  }

  public boolean isContour(Point2D viewPoint, BoundaryPermeabilityLocation location)
  {
    Point2D otherPoint = location.getPoint();
    // A location with permeability links always counts as contour. Otherwise it counts only when
    // its previous boundary point lies LEFT of the view line or its next boundary point lies RIGHT
    // of it.
    if (!location.hasPermeabilityLinks())
    {
      if ((gt.leftRightTest(viewPoint, otherPoint, location.getPreviousBoundaryPoint()) != LeftRightState.LEFT)
              && (gt.leftRightTest(viewPoint, otherPoint, location.getNextBoundaryPoint()) != LeftRightState.RIGHT))
      {
        return false;
      }
    }
    return true;
  }

  public boolean isContour(Point2D prevPos, BoundaryPermeabilityLocation location, Point2D nextPos)
  {
    Point2D currentPos = location.getPoint();
    // The previous-boundary side is checked first, and the next-boundary side only if that fails.
    // When neither matches, the result is false.
    if (gt.leftRightTest(prevPos, currentPos, location.getPreviousBoundaryPoint()) == LeftRightState.LEFT)
    {
      // When nextPos is that boundary point itself, the turn tests are skipped and true is
      // returned.
      if (!location.getPreviousBoundaryPoint().equals(nextPos))
      {
        if ((gt.leftRightTest(prevPos, currentPos, nextPos) == LeftRightState.RIGHT)
                || (gt.leftRightTest(currentPos, location.getPreviousBoundaryPoint(), nextPos) == LeftRightState.LEFT))
        {
          return false;
        }
      }
      return true;
    }
    else if (gt.leftRightTest(prevPos, currentPos, location.getNextBoundaryPoint()) == LeftRightState.RIGHT)
    {
      if (!location.getNextBoundaryPoint().equals(nextPos))
      {
        if ((gt.leftRightTest(prevPos, currentPos, nextPos) == LeftRightState.LEFT)
                || (gt.leftRightTest(currentPos, location.getNextBoundaryPoint(), nextPos) == LeftRightState.RIGHT))
        {
          return false;
        }
      }
      return true;
    }
    return false;
  }
}
