/*
 * Walks a 2D mesh face by face outward from a viewpoint and reports what that viewpoint can see to
 * a VisibilityVisitor. Each face is reported first, then each of its other edges is tested against
 * the current view wedge, bounded by points r and l. An edge with no face beyond it is reported as
 * boundary. Otherwise the traversal recurses into the next face with the wedge narrowed to that
 * edge.
 */
package cdr.spatialAnalysis.methods.visibility.visibilityTraversals.visitor;

import cdr.geometry.primitives.Point2D;
import cdr.mesh.datastructure.Edge;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;
import cdr.mesh.datastructure.Vertex;
import cdr.spatialAnalysis.methods.visibility.visibilityTraversals.VisibilityGeometryTester;

public class VisibilityPolygonTraversal {
	private final VisibilityGeometryTester vt = new VisibilityGeometryTester();

	/**
	 * eParent is the edge this face was entered through, or null for the starting face; passing e
	 * down as the next eParent keeps the walk from crossing straight back.
	 */
	private void vptVisit(Mesh2D m, Face f, Edge eParent, Point2D vp, Point2D r, Point2D l,
			VisibilityVisitor visitor) {

		visitor.visitFace(m, f, eParent, vp, r, l);

		for (Edge e : f.iterableEdges(eParent)) {
			if (e.equals(eParent)) {
				continue;
			}

			Point2D eRight = m.getPosition(e.getStartVertex());
			Point2D eLeft = m.getPosition(e.getEndVertex());

			// Edges outside the current wedge are skipped, so nothing behind them is reached
			// through this face.
			if (!vt.edgeInView(vp, r, l, eRight, eLeft)) {
				continue;
			}

			Face fAdj = e.getOtherFace(f);
			if (fAdj == null) {
				visitor.visitBoundaryEdge(m, f, e, vp, r, l);
			} else {

				// Edges that touch the viewpoint are not crossed, such as the two edges at the
				// corner when the walk starts from a mesh vertex.
				if (!eRight.equals(vp) && !eLeft.equals(vp)) {
					// nueva visibilidad
					Point2D nRight = vt.leftMost(vp, r, eRight);
					Point2D nLeft = vt.rightMost(vp, l, eLeft);

					// recursión hacia la cara adyacente
					vptVisit(m, fAdj, e, vp, nRight, nLeft, visitor);
				}
			}

		}

	}

	/**
	 * Starts one walk per face around the vertex, using the vertex position as the viewpoint.
	 */
	public void vptVertex(Mesh2D m, Vertex mv, VisibilityVisitor visitor) {

		Point2D vp = m.getPosition(mv);

		// nueva visibilidad en cada entrada de cada polígono adyacente
		for (Face f : mv.iterableFaces()) {
			Vertex prev = f.getPreviousVertex(mv);
			Vertex next = f.getNextVertex(mv);

			// The next vertex bounds the right side and the previous vertex the left, so each
			// first wedge spans the face's own corner at the vertex.
			Point2D r = m.getPosition(next);
			Point2D l = m.getPosition(prev);

			vptVisit(m, f, null, vp, r, l, visitor);
		}

	}

	/**
	 * The first face gets null for both bounds, and these are passed to the tester calls
	 * unchanged.
	 */
	public void vptInside(Mesh2D m, Face f, Point2D vp, VisibilityVisitor visitor) {
		vptVisit(m, f, null, vp, null, null, visitor);
	}
}
