package cdr.mesh.datastructure;

/**
 * An edge as reached from one of its faces, oriented along it. Both sides of an edge are equal
 * and hash alike.
 */
public interface Edge {
	public int faceCount();

	public Iterable<Face> iterableFaces();

	public Vertex getStartVertex();

	public Vertex getEndVertex();

	/**
	 * The start of the edge oriented along the given face.
	 */
	public Vertex getStartVertex(Face face);

	public Vertex getEndVertex(Face face);

	/**
	 * The face on the other side, null across a boundary edge.
	 */
	public Face getOtherFace(Face face);
}
