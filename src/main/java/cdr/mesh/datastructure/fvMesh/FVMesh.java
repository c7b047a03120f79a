package cdr.mesh.datastructure.fvMesh;

import cdr.geometry.primitives.Point2D;
import cdr.mesh.datastructure.Edge;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;
import cdr.mesh.datastructure.Vertex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A face-vertex mesh: vertex positions, and faces held as counter-clockwise lists of vertices.
 * Edges are not stored; they are found from the faces when asked for.
 */
public final class FVMesh {

	private FVMesh() {
	}

	/**
	 * A face-vertex mesh on the plane.
	 */
	public static class D2 implements Mesh2D {
		private final List<FVVertex> vertices;
		private final List<FVFace> faces;

		/**
		 * An empty mesh with room for the given numbers of vertices and faces.
		 */
		public D2(int vertexCapacity, int faceCapacity) {
			vertices = new ArrayList<>(vertexCapacity);
			faces = new ArrayList<>(faceCapacity);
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
		 * Each edge once, oriented along the first face that holds it.
		 */
		@Override
		public Iterable<Edge> iterableEdges() {
			final Set<Edge> result = new LinkedHashSet<>();
			for (FVFace face : faces)
				for (int k = 0; k < face.vertices.size(); k++)
					result.add(new FVEdge(face, k));
			return result;
		}

		@Override
		public Iterable<Face> iterableFaces() {
			return Collections.unmodifiableList(faces);
		}

		@Override
		public Point2D getPosition(Vertex vertex) {
			return ((FVVertex) vertex).position;
		}

		@Override
		public Collection<Point2D> getVertexPositions(Collection<Point2D> result) {
			if (result == null)
				result = new ArrayList<>(vertices.size());
			for (FVVertex v : vertices)
				result.add(v.position);
			return result;
		}

		private final class FVVertex implements Vertex {
			private final Point2D position;

			private FVVertex(Point2D position) {
				this.position = position;
			}

			/**
			 * The edges of the faces at this vertex that meet it, each once.
			 */
			@Override
			public Iterable<Edge> iterableEdges() {
				final Set<Edge> result = new LinkedHashSet<>();
				for (FVFace face : faces) {
					final int k = face.vertices.indexOf(this);
					if (k >= 0) {
						result.add(new FVEdge(face, k));
						result.add(new FVEdge(face, (k + face.vertices.size() - 1) % face.vertices.size()));
					}
				}
				return result;
			}

			@Override
			public Iterable<Face> iterableFaces() {
				final List<Face> result = new ArrayList<>();
				for (FVFace face : faces)
					if (face.vertices.contains(this))
						result.add(face);
				return result;
			}
		}

		private final class FVFace implements Face {
			private final List<FVVertex> vertices;

			private FVFace(List<FVVertex> vertices) {
				this.vertices = vertices;
			}

			@Override
			public Vertex getFirstVertex() {
				return vertices.get(0);
			}

			@Override
			public Vertex getNextVertex(Vertex vertex) {
				return vertices.get((indexOf(vertex) + 1) % vertices.size());
			}

			@Override
			public Vertex getPreviousVertex(Vertex vertex) {
				return vertices.get((indexOf(vertex) + vertices.size() - 1) % vertices.size());
			}

			private int indexOf(Vertex vertex) {
				final int k = vertices.indexOf(vertex);
				if (k < 0)
					throw new IllegalArgumentException("The vertex is not on this face: " + vertex);
				return k;
			}

			/**
			 * The index of the edge from vertex a to vertex b, either way round, or -1.
			 */
			private int edgeIndex(FVVertex a, FVVertex b) {
				final int n = vertices.size();
				for (int k = 0; k < n; k++) {
					final FVVertex s = vertices.get(k), e = vertices.get((k + 1) % n);
					if ((s == a && e == b) || (s == b && e == a))
						return k;
				}
				return -1;
			}

			@Override
			public Iterable<Edge> iterableEdges() {
				return iterableEdges(null);
			}

			@Override
			public Iterable<Edge> iterableEdges(Edge start) {
				int begin = 0;
				if (start instanceof FVEdge) {
					final FVEdge s = (FVEdge) start;
					begin = Math.max(0, edgeIndex(s.start(), s.end()));
				}
				final int n = vertices.size();
				final List<Edge> result = new ArrayList<>(n);
				for (int k = 0; k < n; k++)
					result.add(new FVEdge(this, (begin + k) % n));
				return result;
			}
		}

		/**
		 * The edge of a face from its vertex k to the next one.
		 */
		private final class FVEdge implements Edge {
			private final FVFace face;
			private final int k;

			private FVEdge(FVFace face, int k) {
				this.face = face;
				this.k = k;
			}

			private FVVertex start() {
				return face.vertices.get(k);
			}

			private FVVertex end() {
				return face.vertices.get((k + 1) % face.vertices.size());
			}

			@Override
			public int faceCount() {
				int count = 0;
				for (FVFace f : faces)
					if (f.edgeIndex(start(), end()) >= 0)
						count++;
				return count;
			}

			@Override
			public Iterable<Face> iterableFaces() {
				final List<Face> result = new ArrayList<>(2);
				result.add(face);
				for (FVFace f : faces)
					if (f != face && f.edgeIndex(start(), end()) >= 0)
						result.add(f);
				return result;
			}

			@Override
			public Vertex getStartVertex() {
				return start();
			}

			@Override
			public Vertex getEndVertex() {
				return end();
			}

			@Override
			public Vertex getStartVertex(Face f) {
				return new FVEdge(on(f), on(f).edgeIndex(start(), end())).start();
			}

			@Override
			public Vertex getEndVertex(Face f) {
				return new FVEdge(on(f), on(f).edgeIndex(start(), end())).end();
			}

			@Override
			public Face getOtherFace(Face f) {
				on(f);
				for (FVFace other : faces)
					if (other != f && other.edgeIndex(start(), end()) >= 0)
						return other;
				return null;
			}

			/**
			 * The face, checked to hold this edge.
			 */
			private FVFace on(Face f) {
				if (f instanceof FVFace && ((FVFace) f).edgeIndex(start(), end()) >= 0)
					return (FVFace) f;
				throw new IllegalArgumentException("The face is not at this edge: " + f);
			}

			/**
			 * Equal to the same pair of vertices, either way round and from any face.
			 */
			@Override
			public boolean equals(Object o) {
				if (!(o instanceof FVEdge))
					return false;
				final FVEdge e = (FVEdge) o;
				return (e.start() == start() && e.end() == end()) || (e.start() == end() && e.end() == start());
			}

			@Override
			public int hashCode() {
				return System.identityHashCode(start()) ^ System.identityHashCode(end());
			}
		}
	}
}
