package cdr.mesh.datastructure;

import cdr.geometry.primitives.ArrayPoint2D;
import cdr.geometry.primitives.Entities;
import cdr.geometry.primitives.PlanarRegion;
import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Polygon2D;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Meshes {

	private Meshes() {
	}

	/**
	 * The region covered by the faces of the mesh, on the xy plane at z 0. A point is inside where
	 * its x and y lie in a face or on a face's edge. The region reads the mesh when asked, so it
	 * follows later changes of the mesh. Its anchor is the position of the first vertex (the origin
	 * for a mesh with no vertices).
	 */
	public static PlanarRegion getPlanarRegion(final Mesh2D mesh) {
		return new PlanarRegion() {
			private final Plane3D plane = Entities.xyPlane(0);

			@Override
			public Point getAnchor() {
				final Iterator<Vertex> vertices = mesh.iterableVertices().iterator();
				return vertices.hasNext() ? mesh.getPosition(vertices.next()) : new ArrayPoint2D(0, 0);
			}

			@Override
			public boolean isInside(Point point) {
				final float x = point.get(0), y = point.get(1);
				for (Face face : mesh.iterableFaces()) {
					final List<Point2D> positions = new ArrayList<>();
					final Vertex first = face.getFirstVertex();
					Vertex v = first;
					do {
						positions.add(mesh.getPosition(v));
						v = face.getNextVertex(v);
					} while (v != first);
					if (new Polygon2D(positions).isInside(x, y))
						return true;
				}
				return false;
			}

			@Override
			public Plane3D getPlane3D() {
				return plane;
			}
		};
	}
}
