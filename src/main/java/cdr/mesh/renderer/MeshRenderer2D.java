package cdr.mesh.renderer;

import cdr.geometry.primitives.Point2D;
import cdr.mesh.datastructure.Edge;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;

import java.util.ArrayList;
import java.util.List;

import javax.media.opengl.GL2;

/**
 * Draws a 2D mesh at z 0 with the GL's current colour.
 */
public class MeshRenderer2D {

	private final List<Point2D> corners = new ArrayList<>();

	public MeshRenderer2D() {
	}

	/**
	 * Fills every face; faces are convex, so each is drawn as a fan of triangles from its first
	 * corner.
	 */
	public void renderFill(GL2 gl, Mesh2D mesh) {
		gl.glBegin(GL2.GL_TRIANGLES);
		for (Face face : mesh.iterableFaces()) {
			corners.clear();
			// edges of a face are oriented along it, so their starts are its corners in order
			for (Edge edge : face.iterableEdges())
				corners.add(mesh.getPosition(edge.getStartVertex()));
			final Point2D first = corners.isEmpty() ? null : corners.get(0);
			for (int i = 1; i + 1 < corners.size(); i++) {
				vertex(gl, first);
				vertex(gl, corners.get(i));
				vertex(gl, corners.get(i + 1));
			}
		}
		gl.glEnd();
		corners.clear();
	}

	protected static void vertex(GL2 gl, Point2D p) {
		gl.glVertex3f(p.x(), p.y(), 0);
	}
}
