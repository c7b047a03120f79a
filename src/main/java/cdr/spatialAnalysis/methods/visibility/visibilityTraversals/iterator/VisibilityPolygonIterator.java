/*
 * Walks mesh faces visible from a viewpoint depth-first, with nodeStack used as a stack. Each next
 * pops the top node, pushes its in-view neighbours, then returns it. fromPointInFace starts with
 * one unbounded root. fromVertex starts with one root per face around the vertex, each bounded by
 * that face's neighbouring vertices.
 */
package cdr.spatialAnalysis.methods.visibility.visibilityTraversals.iterator;

import cdr.geometry.primitives.Point2D;
import cdr.geometry.toolkit.tests.GeometryTester;
import cdr.geometry.toolkit.tests.LeftRightState;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;
import cdr.mesh.datastructure.Vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class VisibilityPolygonIterator implements Iterator<VisibilityNode>
{
  private final List<VisibilityIteratorNode> nodeStack;

  private VisibilityPolygonIterator()
  {
    // hasNext is false at once, so this immutable list is never modified.
    this.nodeStack = Collections.emptyList();
  }

  private VisibilityPolygonIterator(Mesh2D mesh, Face face, Point2D viewpoint)
  {
    nodeStack = new ArrayList<>();
    nodeStack.add(new VisibilityIteratorNode(mesh, face, viewpoint));
  }

  private VisibilityPolygonIterator(Mesh2D mesh, Vertex vertex)
  {
    nodeStack = new ArrayList<>();
    final Point2D viewpoint = mesh.getPosition(vertex);
    final GeometryTester gt = new GeometryTester();
    for (Face face : vertex.iterableFaces())
    {
      // The previous vertex becomes the left bound and the next vertex the right bound, so each
      // root sees only into its own face's corner.
      Point2D left = mesh.getPosition(face.getPreviousVertex(vertex));
      Point2D right = mesh.getPosition(face.getNextVertex(vertex));
      final LeftRightState state = gt.leftRightTest(viewpoint, left, right);

      // A reversed pair is only reported on standard error, and the node is still added.
      if (state == LeftRightState.LEFT)
      {
        System.err.println("Opposite direction of left and right");
      }

      nodeStack.add(new VisibilityIteratorNode(mesh, face, viewpoint, left, right));
    }
  }

  @Override
  public boolean hasNext()
  {
    return !nodeStack.isEmpty();
  }

  @Override
  public VisibilityNode next()
  {
    if (hasNext())
    {
      // Children are pushed after the pop, so this node's subtree is drained before its siblings
      // lower in the stack.
      VisibilityIteratorNode next = nodeStack.remove(nodeStack.size() - 1);
      next.appendChildren(nodeStack);
      return next;
    }
    // An exhausted iterator returns null instead of throwing.
    return null;
  }

  @Override
  public void remove()
  {
    throw new UnsupportedOperationException("The VisibleRegionIterator doesn't support the remove operation.");
  }

  public static VisibilityPolygonIterator emptyIterator()
  {
    return new VisibilityPolygonIterator();
  }

  public static VisibilityPolygonIterator fromVertex(Mesh2D mesh, Vertex vertex)
  {
    return new VisibilityPolygonIterator(mesh, vertex);
  }

  public static VisibilityPolygonIterator fromPointInFace(Mesh2D mesh, Face face, Point2D point)
  {
    return new VisibilityPolygonIterator(mesh, face, point);
  }
}
