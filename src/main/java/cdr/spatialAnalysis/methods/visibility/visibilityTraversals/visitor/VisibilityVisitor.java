/*
 * Callbacks for the visibility traversal: one when a face is entered, with the wedge it is seen
 * through, and one for each visible edge on the mesh boundary.
 */
package cdr.spatialAnalysis.methods.visibility.visibilityTraversals.visitor;

import cdr.geometry.primitives.Point2D;
import cdr.mesh.datastructure.Edge;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;

public interface VisibilityVisitor {
	public void visitFace(Mesh2D m, Face f, Edge eEntry, Point2D vp, Point2D right, Point2D left);

	public void visitBoundaryEdge(Mesh2D m, Face f, Edge e, Point2D vp, Point2D right, Point2D left);

}
