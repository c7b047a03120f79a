package cdr.spatialAnalysis.methods.visibility.isovist;

import cdr.geometry.primitives.LineSegment2D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Polygon2D;
import cdr.mesh.datastructure.Mesh2D;

/**
 * Visibility region seen from one viewpoint. Its polygon's edges are split into boundary edges and
 * permeable edges, and in the builder isBoundary is the negation of isPermeable. Permeable corners
 * are the ends of permeable edges nearer the viewpoint. An empty isovist has no polygon vertices,
 * and getCentroid receives a result argument.
 */
public interface PointIsovist2D
{

	/**
	 * Determine whether the PointIsovist2D corresponds to invalid spaces (is empty).
	 * @return true if PointIsovist2D is empty
	 */
	boolean isEmpty();

	/**
	 * Get the point where the visibility polygon is computed from.
	 * @return The viewpoint where the isovist is computed from.
	 */
	Point2D getViewpoint();

	/**
	 * The polygon containing the isovist.
	 * @return A polygon that defines the isovist
	 */
	Polygon2D getVisibilityPolygon();

	/**
	 * Get the point that corresponds to the centroid of the
	 * polygon that defines the isovist.
	 *
	 * @return The point that correspond to the centroid of the isovist
	 */
	Point2D getCentroid(Point2D result);

	/**
	 * Get a representation of the isovist as a 2D mesh.
	 * @return A mesh that defines the isovist visibility polygon
	 */
	Mesh2D getPolygonAsMesh();

	/**
	 * Get the iterable of the edges that define this PointIsovist2D.
	 */
	Iterable<LineSegment2D> iterableEdges();

	/**
	 * Determine whether a edge in the PointIsovist2D corresponds to a permeable space (a 'way out')
	 * @return true if edge is permeable
	 */
	boolean isPermeable(LineSegment2D edge);

	/**
	 * Determine whether a edge in the PointIsovist2D corresponds to an impermeable
	 * surface (wall, window, door).
	 * @return true if edge is not permeable
	 */
	boolean isBoundary(LineSegment2D edge);

	/**
	 * Iterate through all the boundary edges in the PointIsovist2D
	 * @return edges that correspond to impermeable surfaces
	 */
	Iterable<LineSegment2D> iterableBoundaryEdges();

	/**
	 * Iterate through all the permeable edges in the PointIsovist2D
	 * @return edges in the isovist that go through opening ('way out')
	 */
	Iterable<LineSegment2D> iterablePermeableEdges();

	/**
	 * Iterates through all the corners that form opening ('way out') to other spaces.
	 * @return corners of the isovist that are openings ('way out')
	 */
	Iterable<Point2D> iterablePermeableCorners();

	/**
	 * Retrieves the number of permeable edges that exists in the isovist.
	 * @return number of permeable edges
	 */
	int getNumberOfPermeableEdges();
}
