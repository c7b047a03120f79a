package cdr.graph.renderer;

import cdr.geometry.primitives.Point2D;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.euclidean.Graph2D;

import javax.media.opengl.GL2;

/**
 * Draws graphs with the GL's current colour and line width.
 */
public class GraphRenderer {

	public GraphRenderer() {
	}

	/**
	 * Draws every edge as a line between its vertices' positions at z 0.
	 */
	public void renderEdges(GL2 gl, Graph2D graph) {
		gl.glBegin(GL2.GL_LINES);
		for (GraphEdge edge : graph.iterableEdges()) {
			final Point2D a = graph.getPosition(edge.getStartVertex()), b = graph.getPosition(edge.getEndVertex());
			gl.glVertex3f(a.x(), a.y(), 0);
			gl.glVertex3f(b.x(), b.y(), 0);
		}
		gl.glEnd();
	}
}
