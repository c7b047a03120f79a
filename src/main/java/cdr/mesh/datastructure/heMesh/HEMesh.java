package cdr.mesh.datastructure.heMesh;

import cdr.geometry.primitives.AbstractPoint2D;
import cdr.geometry.primitives.ArrayPoint3D;
import cdr.geometry.primitives.ArrayVector3D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Vector3D;
import cdr.mesh.datastructure.Edge;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh;
import cdr.mesh.datastructure.Mesh2D;
import cdr.mesh.datastructure.Mesh3D;
import cdr.mesh.datastructure.Vertex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * A half-edge mesh. Each face is a counter-clockwise cycle of half-edges; each half-edge has a twin
 * running the other way, which belongs to the neighbouring face or, across the boundary, to no
 * face. The two half-edges of an edge are equal and hash alike. The topology is shared here, the
 * positions are held by {@link D2} and {@link D3}.
 *
 * @param <P> the type of the vertex positions
 */
public abstract class HEMesh<P> implements Mesh {
	private final List<HEVertex<P>> vertices = new ArrayList<>();
	private final List<HEFace> faces = new ArrayList<>();
	/** One half-edge per edge, the one made with a face. */
	private final List<HalfEdge> edges = new ArrayList<>();
	/** Directed lookup of half-edges by the indices of their start and end vertices. */
	private final Map<Long, HalfEdge> halfEdges = new HashMap<>();

	protected HEMesh() {
	}

	/**
	 * Adds a vertex holding the given position, which the caller must not change afterwards.
	 */
	protected Vertex addVertexAt(P position) {
		final HEVertex<P> vertex = new HEVertex<>(this, vertices.size(), position);
		vertices.add(vertex);
		return vertex;
	}

	/**
	 * The stored position of a vertex of this mesh.
	 */
	protected P positionOf(Vertex vertex) {
		return own(vertex).position;
	}

	/**
	 * The stored positions of the vertices of a face, in its winding.
	 */
	protected List<P> facePositions(Face face) {
		final HEFace f = own(face);
		final List<P> positions = new ArrayList<>(f.size);
		HalfEdge h = f.first;
		do {
			positions.add(positionOf(h.origin));
			h = h.next;
		} while (h != f.first);
		return positions;
	}

	/**
	 * The indices of the vertices of a face (in the order of {@link #iterableVertices()}), in its
	 * winding.
	 */
	protected int[] faceVertexIndices(Face face) {
		final HEFace f = own(face);
		final int[] indices = new int[f.size];
		HalfEdge h = f.first;
		for (int i = 0; i < f.size; i++, h = h.next)
			indices[i] = h.origin.index;
		return indices;
	}

	/**
	 * Adds a face through the given vertices of this mesh, listed counter-clockwise. A half-edge is
	 * linked to its twin when the neighbouring face has already been added; until then the twin has
	 * no face.
	 *
	 * @throws IllegalArgumentException for fewer than three vertices, a vertex of another mesh or a
	 *         vertex listed twice
	 */
	public Face addFace(List<Vertex> vertices) {
		final int n = vertices.size();
		if (n < 3)
			throw new IllegalArgumentException("A face needs at least three vertices, not " + n);
		final List<HEVertex<P>> vs = new ArrayList<>(n);
		for (Vertex v : vertices) {
			final HEVertex<P> hv = own(v);
			if (vs.contains(hv))
				throw new IllegalArgumentException("A face lists a vertex twice");
			vs.add(hv);
		}
		final HEFace face = new HEFace(this, n);
		final HalfEdge[] hs = new HalfEdge[n];
		for (int i = 0; i < n; i++) {
			final HEVertex<P> a = vs.get(i), b = vs.get((i + 1) % n);
			HalfEdge h = halfEdges.get(key(a, b));
			if (h == null || h.face != null) {
				// A new edge; a directed edge that already has a face (a non-manifold join) is kept
				// apart as an edge of its own.
				h = new HalfEdge(a, edges.size());
				final HalfEdge twin = new HalfEdge(b, h.id);
				h.twin = twin;
				twin.twin = h;
				edges.add(h);
				a.outgoing.add(h);
				b.outgoing.add(twin);
				halfEdges.putIfAbsent(key(a, b), h);
				halfEdges.putIfAbsent(key(b, a), twin);
			}
			h.face = face;
			hs[i] = h;
		}
		for (int i = 0; i < n; i++) {
			hs[i].next = hs[(i + 1) % n];
			hs[i].prev = hs[(i + n - 1) % n];
		}
		face.first = hs[0];
		faces.add(face);
		return face;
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
	 * Each edge once, as the half-edge of the first face it was added with (so a boundary edge is
	 * the half-edge that has the face).
	 */
	@Override
	public Iterable<Edge> iterableEdges() {
		return Collections.unmodifiableList(edges);
	}

	@Override
	public Iterable<Face> iterableFaces() {
		return Collections.unmodifiableList(faces);
	}

	private static long key(HEVertex<?> a, HEVertex<?> b) {
		return ((long) a.index << 32) | (b.index & 0xffffffffL);
	}

	@SuppressWarnings("unchecked")
	private HEVertex<P> own(Vertex vertex) {
		if (!(vertex instanceof HEVertex) || ((HEVertex<?>) vertex).mesh != this)
			throw new IllegalArgumentException("Not a vertex of this mesh: " + vertex);
		return (HEVertex<P>) vertex;
	}

	private HEFace own(Face face) {
		if (!(face instanceof HEFace) || ((HEFace) face).mesh != this)
			throw new IllegalArgumentException("Not a face of this mesh: " + face);
		return (HEFace) face;
	}

	private static final class HEVertex<P> implements Vertex {
		private final HEMesh<P> mesh;
		private final int index;
		private final P position;
		/** The half-edges starting here, with a face or not; each edge at the vertex once. */
		private final List<HalfEdge> outgoing = new ArrayList<>(4);

		private HEVertex(HEMesh<P> mesh, int index, P position) {
			this.mesh = mesh;
			this.index = index;
			this.position = position;
		}

		/**
		 * Every edge at the vertex once, as a half-edge that has a face.
		 */
		@Override
		public Iterable<Edge> iterableEdges() {
			final List<Edge> result = new ArrayList<>(outgoing.size());
			for (HalfEdge h : outgoing)
				result.add(h.face != null ? h : h.twin);
			return result;
		}

		@Override
		public Iterable<Face> iterableFaces() {
			final List<Face> result = new ArrayList<>(outgoing.size());
			for (HalfEdge h : outgoing)
				if (h.face != null)
					result.add(h.face);
			return result;
		}

		@Override
		public String toString() {
			return "Vertex " + index + " " + position;
		}
	}

	private static final class HalfEdge implements Edge {
		private final HEVertex<?> origin;
		/** Shared by the two halves of an edge. */
		private final int id;
		private HalfEdge twin, next, prev;
		private HEFace face;

		private HalfEdge(HEVertex<?> origin, int id) {
			this.origin = origin;
			this.id = id;
		}

		@Override
		public int faceCount() {
			return (face != null ? 1 : 0) + (twin.face != null ? 1 : 0);
		}

		@Override
		public Iterable<Face> iterableFaces() {
			final List<Face> result = new ArrayList<>(2);
			if (face != null)
				result.add(face);
			if (twin.face != null)
				result.add(twin.face);
			return result;
		}

		@Override
		public Vertex getStartVertex() {
			return origin;
		}

		@Override
		public Vertex getEndVertex() {
			return twin.origin;
		}

		@Override
		public Vertex getStartVertex(Face face) {
			return along(face).origin;
		}

		@Override
		public Vertex getEndVertex(Face face) {
			return along(face).twin.origin;
		}

		@Override
		public Face getOtherFace(Face face) {
			return along(face).twin.face;
		}

		/**
		 * The half of this edge that belongs to the given face.
		 */
		private HalfEdge along(Face f) {
			if (f != null && f == face)
				return this;
			if (f != null && f == twin.face)
				return twin;
			throw new IllegalArgumentException("The face is not at this edge: " + f);
		}

		@Override
		public boolean equals(Object o) {
			return o == this || (o != null && o == twin);
		}

		@Override
		public int hashCode() {
			return id;
		}

		@Override
		public String toString() {
			return "Edge " + origin.index + "->" + twin.origin.index;
		}
	}

	private static final class HEFace implements Face {
		private final HEMesh<?> mesh;
		private final int size;
		private HalfEdge first;

		private HEFace(HEMesh<?> mesh, int size) {
			this.mesh = mesh;
			this.size = size;
		}

		@Override
		public Vertex getFirstVertex() {
			return first.origin;
		}

		@Override
		public Vertex getNextVertex(Vertex vertex) {
			return from(vertex).next.origin;
		}

		@Override
		public Vertex getPreviousVertex(Vertex vertex) {
			return from(vertex).prev.origin;
		}

		/**
		 * The half-edge of this face starting at the vertex.
		 */
		private HalfEdge from(Vertex vertex) {
			HalfEdge h = first;
			do {
				if (h.origin == vertex)
					return h;
				h = h.next;
			} while (h != first);
			throw new IllegalArgumentException("The vertex is not on this face: " + vertex);
		}

		@Override
		public Iterable<Edge> iterableEdges() {
			return iterableEdges(null);
		}

		/**
		 * The half-edges of this face counter-clockwise, beginning with the one equal to start (its
		 * twin when start was reached from the neighbour), or with any for null or an edge not on
		 * this face.
		 */
		@Override
		public Iterable<Edge> iterableEdges(Edge start) {
			HalfEdge begin = first;
			if (start instanceof HalfEdge) {
				final HalfEdge s = (HalfEdge) start;
				if (s.face == this)
					begin = s;
				else if (s.twin.face == this)
					begin = s.twin;
			}
			final HalfEdge b = begin;
			return () -> new Iterator<Edge>() {
				private HalfEdge h = b;
				private int count = 0;

				@Override
				public boolean hasNext() {
					return count < size;
				}

				@Override
				public Edge next() {
					if (count >= size)
						throw new NoSuchElementException();
					final HalfEdge result = h;
					h = h.next;
					count++;
					return result;
				}
			};
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("Face [");
			HalfEdge h = first;
			do {
				sb.append(h.origin.index);
				h = h.next;
				if (h != first)
					sb.append(", ");
			} while (h != first);
			return sb.append(']').toString();
		}
	}

	/**
	 * A read-only copy of a position.
	 */
	private static final class FixedPoint2D extends AbstractPoint2D {
		private final float x, y;

		private FixedPoint2D(float x, float y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public float x() {
			return x;
		}

		@Override
		public float y() {
			return y;
		}
	}

	/**
	 * A half-edge mesh on the plane.
	 */
	public static class D2 extends HEMesh<Point2D> implements Mesh2D {

		public D2() {
		}

		/**
		 * Adds a vertex at a copy of the position.
		 */
		public Vertex addVertex(Point2D position) {
			return addVertexAt(new FixedPoint2D(position.x(), position.y()));
		}

		/**
		 * The vertex's position, read-only.
		 */
		@Override
		public Point2D getPosition(Vertex vertex) {
			return positionOf(vertex);
		}

		@Override
		public Collection<Point2D> getVertexPositions(Collection<Point2D> result) {
			if (result == null)
				result = new ArrayList<>(vertexCount());
			for (Vertex v : iterableVertices())
				result.add(positionOf(v));
			return result;
		}
	}

	/**
	 * A half-edge mesh in space.
	 */
	public static class D3 extends HEMesh<Point3D> implements Mesh3D {

		public D3() {
		}

		/**
		 * Adds a vertex at a copy of the position.
		 */
		public Vertex addVertex(Point3D position) {
			return addVertexAt(new ArrayPoint3D(position));
		}

		/**
		 * A copy of the vertex's position.
		 */
		@Override
		public Point3D getPosition(Vertex vertex) {
			return new ArrayPoint3D(positionOf(vertex));
		}

		/**
		 * The unit Newell normal of the face, pointing to the side from which it winds
		 * counter-clockwise (the zero vector for a face of no area).
		 */
		@Override
		public Vector3D getNormal(Face face) {
			final List<Point3D> ps = facePositions(face);
			double nx = 0, ny = 0, nz = 0;
			for (int k = 0; k < ps.size(); k++) {
				final Point3D a = ps.get(k), b = ps.get((k + 1) % ps.size());
				nx += ((double) a.y() - b.y()) * ((double) a.z() + b.z());
				ny += ((double) a.z() - b.z()) * ((double) a.x() + b.x());
				nz += ((double) a.x() - b.x()) * ((double) a.y() + b.y());
			}
			final double m = Math.sqrt(nx * nx + ny * ny + nz * nz);
			if (m == 0)
				return new ArrayVector3D(0, 0, 0);
			return new ArrayVector3D((float) (nx / m), (float) (ny / m), (float) (nz / m));
		}

		/**
		 * A new 2D mesh of the same vertices (in the same order) and faces, at coordinates i and j
		 * of each position. A face whose projection winds clockwise is added reversed, so that
		 * every face of the 2D mesh winds counter-clockwise.
		 */
		@Override
		public HEMesh.D2 getMesh2D(int i, int j) {
			final HEMesh.D2 mesh = new HEMesh.D2();
			final List<Vertex> vs = new ArrayList<>(vertexCount());
			for (Vertex v : iterableVertices())
				vs.add(mesh.addVertex(positionOf(v).getPoint2D(i, j)));
			for (Face face : iterableFaces()) {
				final int[] indices = faceVertexIndices(face);
				final List<Vertex> fvs = new ArrayList<>(indices.length);
				double area2 = 0;
				for (int k = 0; k < indices.length; k++) {
					final Point2D a = mesh.getPosition(vs.get(indices[k]));
					final Point2D b = mesh.getPosition(vs.get(indices[(k + 1) % indices.length]));
					area2 += (double) a.x() * b.y() - (double) b.x() * a.y();
					fvs.add(vs.get(indices[k]));
				}
				if (area2 < 0)
					Collections.reverse(fvs);
				mesh.addFace(fvs);
			}
			return mesh;
		}
	}
}
