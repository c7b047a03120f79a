package cdr.mesh.datastructure.fvMesh;

import cdr.geometry.primitives.Point2D;
import cdr.mesh.datastructure.Edge;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;
import cdr.mesh.datastructure.Vertex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A face-vertex mesh: its vertices with their positions, and its faces. Edges are not stored; they
 * are read from the faces when asked for.
 */
public final class FVMesh {

	private FVMesh() {
	}

	/**
	 * A face-vertex mesh on the plane. Its only caller builds an empty one, for an isovist that sees
	 * nothing.
	 */
	public static class D2 implements Mesh2D {
		private final List<Vertex> vertices;
		private final List<Face> faces;
		private final Map<Vertex, Point2D> positions;

		/**
		 * An empty mesh with room for the given numbers of vertices and faces.
		 */
		public D2(int vertexCapacity, int faceCapacity) {
			vertices = new ArrayList<>(vertexCapacity);
			faces = new ArrayList<>(faceCapacity);
			positions = new HashMap<>(vertexCapacity);
		}

		@Override
		public int vertexCount() {
			return vertices.size();
		}

		@Override
		public int faceCount() {
			return faces.size();
		}

		@Override
		public Iterable<Vertex> iterableVertices() {
			return Collections.unmodifiableList(vertices);
		}

		/**
		 * Each edge once, as reached from the first face that holds it.
		 */
		@Override
		public Iterable<Edge> iterableEdges() {
			final Set<Edge> edges = new LinkedHashSet<>();
			for (Face face : faces)
				for (Edge edge : face.iterableEdges())
					edges.add(edge);
			return edges;
		}

		@Override
		public Iterable<Face> iterableFaces() {
			return Collections.unmodifiableList(faces);
		}

		@Override
		public Point2D getPosition(Vertex vertex) {
			return positions.get(vertex);
		}

		@Override
		public Collection<Point2D> getVertexPositions(Collection<Point2D> result) {
			if (result == null)
				result = new ArrayList<>(vertices.size());
			for (Vertex vertex : vertices)
				result.add(positions.get(vertex));
			return result;
		}
	}
}
