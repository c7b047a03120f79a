/*
 * Holds one step of a visibility traversal: a mesh face, the viewpoint, the current wedge bounds l
 * and r, and the edge the face was entered through. appendChildren extends the traversal into each
 * neighbouring face whose shared edge is still in view, giving each child a wedge narrowed to that
 * edge. Point tests delegate to one static VisibilityGeometryTester shared by all nodes.
 */
package cdr.spatialAnalysis.methods.visibility.visibilityTraversals.iterator;

import cdr.geometry.primitives.Point2D;
import cdr.mesh.datastructure.Edge;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;
import cdr.spatialAnalysis.methods.visibility.visibilityTraversals.InsideViewTriangle;
import cdr.spatialAnalysis.methods.visibility.visibilityTraversals.VisibilityGeometryTester;

import java.util.List;

public class VisibilityIteratorNode implements VisibilityNode
{
  private static final VisibilityGeometryTester vt = new VisibilityGeometryTester();
  private final Mesh2D m;
  private final Face f;
  private final Edge eParent;
  private final Point2D vp;
  private final Point2D r;
  private final Point2D l;

  public VisibilityIteratorNode(Mesh2D mesh, Face face, Point2D viewpoint)
  {
    // A root has null bounds and no parent edge, so it sees in every direction and every edge with
    // an adjacent face yields a child.
    this(mesh, face, viewpoint, null, null, null);
  }

  public VisibilityIteratorNode(Mesh2D mesh, Face face, Point2D viewpoint, Point2D leftPoint, Point2D rightPoint)
  {
    this(mesh, face, viewpoint, leftPoint, rightPoint, null);
  }

  /**
   * Only appendChildren passes a parent edge, which lets a child skip the edge it came through.
   */
  private VisibilityIteratorNode(Mesh2D mesh, Face face, Point2D viewpoint, Point2D leftPoint, Point2D rightPoint, Edge parentEdge)
  {
    this.m = mesh;
    this.f = face;
    this.vp = viewpoint;
    this.l = leftPoint;
    this.r = rightPoint;
    this.eParent = parentEdge;
  }

  @Override
  public Point2D getViewpoint()
  {
    return vp;
  }

  @Override
  public Point2D getLeftPoint()
  {
    return l;
  }

  @Override
  public Point2D getRightPoint()
  {
    return r;
  }

  @Override
  public Mesh2D getMesh()
  {
    return m;
  }

  @Override
  public Face getFace()
  {
    return f;
  }

  @Override
  public Edge getParentEdge()
  {
    return eParent;
  }

  @Override
  public InsideViewTriangle insideTest(Point2D testPoint)
  {
    return vt.pointVisibilityTest(vp, r, l, testPoint);
  }

  @Override
  public boolean isOutside(Point2D testPoint)
  {
    return vt.isOutside(vp, r, l, testPoint);
  }

  public void appendChildren(List<VisibilityIteratorNode> children)
  {
    // Skipping eParent keeps the traversal from stepping straight back into the face it came from.
    for (Edge e : f.iterableEdges(eParent))
    {
      if (e.equals(eParent)) // Skip parent edge
      {
        continue;
      }

      Face fAdj = e.getOtherFace(f);
      if (fAdj == null) // Ignore border faces
      {
        continue;
      }

      // The start vertex is taken as the edge's right end and the end vertex as its left end,
      // matching the r and l order the wedge tests use.
      Point2D eRight = m.getPosition(e.getStartVertex());
      Point2D eLeft = m.getPosition(e.getEndVertex());
      if (!vt.edgeInView(vp, r, l, eRight, eLeft)) // Test if edge in view
      {
        continue;
      }

      // Update the left and right points
      Point2D nLeft = vt.rightMost(vp, l, eLeft);
      Point2D nRight = vt.leftMost(vp, r, eRight);

      // Create and store child node
      VisibilityIteratorNode node = new VisibilityIteratorNode(m, fAdj, vp, nLeft, nRight, e);
      // Children go onto the caller's list. VisibilityPolygonIterator passes its stack, so the
      // last child added is visited first.
      children.add(node);
    }
  }
}
