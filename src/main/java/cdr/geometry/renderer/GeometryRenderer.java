/*
 * Sends each primitive to OpenGL as one glBegin/glEnd block, so calls must run while the GL
 * context is current and outside any other begin/end pair. The colour, width and size setters only
 * change GL state, which every later draw call uses until it is changed again.
 */
package cdr.geometry.renderer;

import cdr.colour.Colour;
import cdr.geometry.primitives.Circle2D;
import cdr.geometry.primitives.LineSegment2D;
import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon2D;
import cdr.geometry.primitives.Rectangle2D;

import java.util.Collection;

import javax.media.opengl.GL2;

/**
 * Draws geometry primitives in immediate mode with the GL's current colour, line width and point
 * size. 2D primitives are drawn at z 0.
 */
public class GeometryRenderer {

	public GeometryRenderer() {
	}

	/**
	 * Sets the current colour, alpha included.
	 */
	public void setColour(GL2 gl, Colour colour) {
		// Components are in 0 to 1, and alpha only shows when GL blending is enabled.
		gl.glColor4f(colour.getRed(), colour.getGreen(), colour.getBlue(), colour.getAlpha());
	}

	public void setLineWidth(GL2 gl, float width) {
		gl.glLineWidth(width);
	}

	public void setPointSize(GL2 gl, float size) {
		gl.glPointSize(size);
	}

	public void renderPoint3D(GL2 gl, Point3D point) {
		gl.glBegin(GL2.GL_POINTS);
		gl.glVertex3f(point.x(), point.y(), point.z());
		gl.glEnd();
	}

	/**
	 * Draws the circle as a closed loop of the given number of segments (at least 3).
	 */
	public void renderCircleLines(GL2 gl, Circle2D circle, int segments) {
		// Counts below 3, zero and negatives included, are raised to 3, so a triangle is still
		// drawn.
		final int n = Math.max(3, segments);
		final Point2D center = circle.getCenter();
		final float cx = center.x(), cy = center.y(), r = circle.getRadius();
		gl.glBegin(GL2.GL_LINE_LOOP);
		for (int i = 0; i < n; i++) {
			// Angles step by 2π/n from the +x axis; for n 4 the vertices fall at about (cx+r, cy),
			// (cx, cy+r), (cx−r, cy), (cx, cy−r), and the loop closes the last one back to the
			// first.
			final double a = 2 * Math.PI * i / n;
			gl.glVertex3f(cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), 0);
		}
		gl.glEnd();
	}

	public void renderLineSegments2D(GL2 gl, Iterable<LineSegment2D> segments) {
		// GL_LINES pairs vertices two by two, so each segment adds exactly its two ends.
		gl.glBegin(GL2.GL_LINES);
		for (LineSegment2D segment : segments) {
			vertex(gl, segment.getStartPoint());
			vertex(gl, segment.getEndPoint());
		}
		gl.glEnd();
	}

	public void renderLineSegments3D(GL2 gl, Collection<LineSegment3D> segments) {
		gl.glBegin(GL2.GL_LINES);
		for (LineSegment3D segment : segments) {
			final Point3D a = segment.getStartPoint(), b = segment.getEndPoint();
			gl.glVertex3f(a.x(), a.y(), a.z());
			gl.glVertex3f(b.x(), b.y(), b.z());
		}
		gl.glEnd();
	}

	/**
	 * Draws the polygon's contour as a closed loop.
	 */
	public void renderPolygon2DLines(GL2 gl, Polygon2D polygon) {
		// GL_LINE_LOOP joins the last vertex back to the first, matching the polygon's closed
		// ring.
		gl.glBegin(GL2.GL_LINE_LOOP);
		for (Point2D p : polygon.iterableVertices())
			vertex(gl, p);
		gl.glEnd();
	}

	public void renderPolygons2DLines(GL2 gl, Iterable<Polygon2D> polygons) {
		for (Polygon2D polygon : polygons)
			renderPolygon2DLines(gl, polygon);
	}

	public void renderRectangleFill(GL2 gl, Rectangle2D rectangle) {
		// The four corners arrive counter-clockwise and form one filled quad.
		gl.glBegin(GL2.GL_QUADS);
		for (Point2D p : rectangle.iterableVertices())
			vertex(gl, p);
		gl.glEnd();
	}

	private static void vertex(GL2 gl, Point2D p) {
		gl.glVertex3f(p.x(), p.y(), 0);
	}
}
