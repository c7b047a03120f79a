package cdr.graph.renderer;

import cdr.geometry.primitives.LineSegment2D;
import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.graph.model.distanceFlow.DistanceFlowEdge;
import cdr.graph.model.distanceFlow.DistanceFlowModel3D;
import cdr.graph.model.flow.FlowEdge;
import cdr.graph.model.flow.euclidean.FlowModel2D;
import cdr.graph.model.flow.euclidean.FlowModel3D;

import javax.media.opengl.GL2;

/**
 * Draws the edges of flow models as lines whose width, and optionally hue, show their flow.
 * <p>
 * A flow is read as its fraction between minFlow and maxFlow, clamped to 0..1 (where minFlow is
 * not below maxFlow, a flow of at least maxFlow counts as 1 and any other as 0). The line width
 * runs from the minimum width at fraction 0 to the maximum width at 1, and the hue from blue at 0
 * through cyan, green and yellow to red at 1. Each edge is drawn in its own glBegin/glEnd, as
 * the line width cannot change inside one.
 */
public class PathRenderer {

	private float minWidth = 1;
	private float maxWidth = 4;
	private final float[] rgb = new float[3];

	public PathRenderer() {
	}

	/**
	 * The width of lines with the lowest flow; 1 by default.
	 */
	public void setMinWidth(float minWidth) {
		this.minWidth = minWidth;
	}

	/**
	 * The width of lines with the highest flow; 4 by default.
	 */
	public void setMaxWidth(float maxWidth) {
		this.maxWidth = maxWidth;
	}

	public void renderFlowWidthsAndHues(GL2 gl, FlowModel3D model, Iterable<FlowEdge> edges, float minFlow, float maxFlow) {
		for (FlowEdge edge : edges) {
			final float t = fraction(edge.getFlow(), minFlow, maxFlow);
			gl.glLineWidth(width(t));
			setHue(gl, t);
			renderLine(gl, model.getLineSegment(edge));
		}
	}

	/**
	 * As for a 3D model, with the lines at z 0.
	 */
	public void renderFlowWidthsAndHues(GL2 gl, FlowModel2D model, Iterable<FlowEdge> edges, float minFlow, float maxFlow) {
		for (FlowEdge edge : edges) {
			final float t = fraction(edge.getFlow(), minFlow, maxFlow);
			gl.glLineWidth(width(t));
			setHue(gl, t);
			final LineSegment2D segment = model.getLineSegment(edge);
			final Point2D a = segment.getStartPoint(), b = segment.getEndPoint();
			gl.glBegin(GL2.GL_LINES);
			gl.glVertex3f(a.x(), a.y(), 0);
			gl.glVertex3f(b.x(), b.y(), 0);
			gl.glEnd();
		}
	}

	/**
	 * Widths by flow, in the GL's current colour.
	 */
	public void renderFlowWidths(GL2 gl, FlowModel3D model, Iterable<FlowEdge> edges, float minFlow, float maxFlow) {
		for (FlowEdge edge : edges) {
			gl.glLineWidth(width(fraction(edge.getFlow(), minFlow, maxFlow)));
			renderLine(gl, model.getLineSegment(edge));
		}
	}

	/**
	 * Widths by flow; each line is shaded from the hue of its start distance to the hue of its end
	 * distance, distances read as fractions between minDistance and maxDistance like flows.
	 */
	public void renderFlowWidthsAndGradientDistanceHues(GL2 gl, DistanceFlowModel3D model, Iterable<DistanceFlowEdge> edges,
			float minFlow, float maxFlow, float minDistance, float maxDistance) {
		for (DistanceFlowEdge edge : edges) {
			gl.glLineWidth(width(fraction(edge.getFlow(), minFlow, maxFlow)));
			final LineSegment3D segment = model.getLineSegment(edge);
			final Point3D a = segment.getStartPoint(), b = segment.getEndPoint();
			gl.glBegin(GL2.GL_LINES);
			setHue(gl, fraction(edge.getStartDistance(), minDistance, maxDistance));
			gl.glVertex3f(a.x(), a.y(), a.z());
			setHue(gl, fraction(edge.getEndDistance(), minDistance, maxDistance));
			gl.glVertex3f(b.x(), b.y(), b.z());
			gl.glEnd();
		}
	}

	private static void renderLine(GL2 gl, LineSegment3D segment) {
		final Point3D a = segment.getStartPoint(), b = segment.getEndPoint();
		gl.glBegin(GL2.GL_LINES);
		gl.glVertex3f(a.x(), a.y(), a.z());
		gl.glVertex3f(b.x(), b.y(), b.z());
		gl.glEnd();
	}

	private float width(float fraction) {
		return minWidth + fraction * (maxWidth - minWidth);
	}

	private void setHue(GL2 gl, float fraction) {
		hueToRGB((1 - fraction) * 240, rgb);
		gl.glColor4f(rgb[0], rgb[1], rgb[2], 1);
	}

	/**
	 * The value's fraction between min and max, clamped to 0..1.
	 */
	static float fraction(float value, float min, float max) {
		if (!(max > min))
			return value >= max ? 1 : 0;
		final float t = (value - min) / (max - min);
		return t <= 0 ? 0 : t >= 1 ? 1 : t;
	}

	/**
	 * The fully saturated, fully bright colour of a hue in degrees (0 red, 120 green, 240 blue).
	 */
	static float[] hueToRGB(float hue, float[] result) {
		if (result == null)
			result = new float[3];
		float h = (hue % 360 + 360) % 360 / 60;
		final int sector = Math.min(5, (int) h);
		final float x = 1 - Math.abs(h % 2 - 1);
		float r, g, b;
		switch (sector) {
		case 0: r = 1; g = x; b = 0; break;
		case 1: r = x; g = 1; b = 0; break;
		case 2: r = 0; g = 1; b = x; break;
		case 3: r = 0; g = x; b = 1; break;
		case 4: r = x; g = 0; b = 1; break;
		default: r = 1; g = 0; b = x; break;
		}
		result[0] = r;
		result[1] = g;
		result[2] = b;
		return result;
	}
}
