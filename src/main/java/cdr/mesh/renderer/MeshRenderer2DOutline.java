package cdr.mesh.renderer;

import cdr.mesh.datastructure.Edge;
import cdr.mesh.datastructure.Mesh2D;

import javax.media.opengl.GL2;

/**
 * Fills a 2D mesh like MeshRenderer2D and then draws its boundary edges (edges with one face) as
 * lines in the same colour and the current line width, closing the filled region's rim.
 */
public class MeshRenderer2DOutline extends MeshRenderer2D {

	public MeshRenderer2DOutline() {
	}

	@Override
	public void renderFill(GL2 gl, Mesh2D mesh) {
		super.renderFill(gl, mesh);
		gl.glBegin(GL2.GL_LINES);
		for (Edge edge : mesh.iterableEdges()) {
			if (edge.faceCount() != 1)
				continue;
			vertex(gl, mesh.getPosition(edge.getStartVertex()));
			vertex(gl, mesh.getPosition(edge.getEndVertex()));
		}
		gl.glEnd();
	}
}
