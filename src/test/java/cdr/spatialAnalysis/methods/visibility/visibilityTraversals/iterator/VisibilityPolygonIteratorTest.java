/*
 * Checks that VisibilityPolygonIterator reaches exactly the faces that the visitor-based
 * VisibilityPolygonTraversal visits, in a 10 by 10 room with two square holes. Starts are taken
 * both from points placed as free locations inside a face and from every mesh vertex. The
 * traversal fills the expected set through a collecting visitor, and the iterator is drained into
 * a set of its own, so neither order nor repeats count.
 */
package cdr.spatialAnalysis.methods.visibility.visibilityTraversals.iterator;

import static cdr.spatialAnalysis.Plans.*;
import static org.junit.jupiter.api.Assertions.*;

import cdr.geometry.primitives.Point2D;
import cdr.interaction.data.insert.PointInsertData;
import cdr.mesh.datastructure.Edge;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;
import cdr.mesh.datastructure.Vertex;
import cdr.spatialAnalysis.methods.visibility.visibilityTraversals.visitor.VisibilityPolygonTraversal;
import cdr.spatialAnalysis.methods.visibility.visibilityTraversals.visitor.VisibilityVisitor;
import cdr.spatialAnalysis.model.permeabilityModel.PermeabilityModel;
import cdr.spatialAnalysis.model.permeabilityModel.creator.PermeabilityLayerCreatorPolygons2D;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class VisibilityPolygonIteratorTest {

	/**
	 * Drains the iterator and keeps only each element's face.
	 */
	private static Set<Face> visited(VisibilityPolygonIterator iterator) {
		Set<Face> faces = new HashSet<>();
		while (iterator.hasNext())
			faces.add(iterator.next().getFace());
		return faces;
	}

	/**
	 * Records each visited face and ignores boundary edges, which carry no face to count.
	 */
	private static VisibilityVisitor collect(Set<Face> faces) {
		return new VisibilityVisitor() {
			@Override
			public void visitFace(Mesh2D m, Face f, Edge eEntry, Point2D vp, Point2D right, Point2D left) {
				faces.add(f);
			}

			@Override
			public void visitBoundaryEdge(Mesh2D m, Face f, Edge e, Point2D vp, Point2D right, Point2D left) {
			}
		};
	}

	@Test
	void visitsTheFacesTheTraversalVisitsFromAPointAndFromAVertex() {
		// a 10 by 10 room with two holes: its mesh has 8 faces, some hidden from each start
		PermeabilityModel model = new PermeabilityModel();
		model.setLayers(new PermeabilityLayerCreatorPolygons2D(Arrays.asList(polygon2D(
				new float[] { 0, 0, 10, 0, 10, 10, 0, 10 }, new float[] { 6, 4, 6, 6, 8, 6, 8, 4 },
				new float[] { 2, 4, 2, 6, 4, 6, 4, 4 }))));
		Mesh2D mesh = model.getLayer(0).getMesh2D();
		VisibilityPolygonTraversal traversal = new VisibilityPolygonTraversal();

		// The starts are (0.5,5), (5,9) and (9,9), and they see 5, 7 and 8 of the 8 faces in turn.
		float[] points = { 0.5f, 5, 5, 9, 9, 9 };
		int[] seen = { 5, 7, 8 };
		for (int i = 0; i < seen.length; i++) {
			FreePermeabilityLocation location = model.addFreeLocation(new PointInsertData(p(points[2 * i], points[2 * i + 1], 0)), false);
			Set<Face> expected = new HashSet<>();
			// The traversal's result is taken as the expected one, after its size is checked.
			traversal.vptInside(mesh, location.getFace(), location.getPoint(), collect(expected));
			assertEquals(seen[i], expected.size(), location.getPoint().toString());
			assertEquals(expected, visited(VisibilityPolygonIterator.fromPointInFace(mesh, location.getFace(), location.getPoint())));
		}

		// Every vertex start is compared. The corner (8,4) of the right hole additionally has its
		// count, 6, fixed.
		for (Vertex vertex : mesh.iterableVertices()) {
			Set<Face> expected = new HashSet<>();
			traversal.vptVertex(mesh, vertex, collect(expected));
			assertEquals(expected, visited(VisibilityPolygonIterator.fromVertex(mesh, vertex)), mesh.getPosition(vertex).toString());
			if (mesh.getPosition(vertex).equals(p(8, 4)))
				assertEquals(6, expected.size());
		}
	}
}
