package cdr.spatialAnalysis.methods.visibility.isovist;

import cdr.collections.iterable.SubsetIterable;
import cdr.collections.iterator.UnmodifiableIterator;
import cdr.collections.selection.Selection;
import cdr.geometry.primitives.ArrayPoint2D;
import cdr.geometry.primitives.Line2D;
import cdr.geometry.primitives.LineSegment2D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Polygon2D;
import cdr.geometry.toolkit.intersect.GeometryIntersectionTester;
import cdr.geometry.toolkit.intersect.results.BoundedLinesIntersection;
import cdr.geometry.toolkit.tests.GeometryTester;
import cdr.geometry.toolkit.tests.LeftRightState;
import cdr.mesh.datastructure.Edge;
import cdr.mesh.datastructure.Face;
import cdr.mesh.datastructure.Mesh2D;
import cdr.mesh.datastructure.fvMesh.FVMesh;
import cdr.mesh.datastructure.heMesh.HEMesh;
import cdr.mesh.toolkit.MeshPrimitives;
import cdr.spatialAnalysis.methods.visibility.visibilityTraversals.visitor.VisibilityPolygonTraversal;
import cdr.spatialAnalysis.methods.visibility.visibilityTraversals.visitor.VisibilityVisitor;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;
import cdr.spatialAnalysis.model.permeabilityModel.location.FreePermeabilityLocation;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
* Class for doing the computation of isovists
*
*/
public class Isovist2DBuilder
{
	/**
	 * Visitor that builds an isovist while the visibility traversal runs.
	 *
	 */
	private static class IsovistVisitor implements VisibilityVisitor
	{
		/**
		 * Class for object holding an isovist that is not completed.
		 *
		 */
		private static class BuildablePointIsovist2D implements PointIsovist2D
		{
			/**
			 * Class for a iterable on the permeable edges (lines) of an isovist.
			 *
			 */
			private class IterablePermeableEdges extends SubsetIterable<LineSegment2D>
			{
				/**
				 * Permeable edges are the polygon edges whose start vertex was recorded as
				 * permeable.
				 */
				public IterablePermeableEdges()
				{
					super(iterableEdges(), new Selection<LineSegment2D>()
					{
						@Override
						public boolean contains(LineSegment2D object)
						{
							return isPermeable(object);
						}
					});
				}
			}

			/**
			 * Class for a iterable on the boundary edges (lines) of an isovist.
			 *
			 */
			private class IterableBoundaryEdges extends SubsetIterable<LineSegment2D>
			{
				public IterableBoundaryEdges()
				{
					super(iterableEdges(), new Selection<LineSegment2D>()
					{
						@Override
						public boolean contains(LineSegment2D object)
						{
							return isBoundary(object);
						}
					});
				}
			}

			/**
			 * Class for a iterable on the corners of an isovist that correspond to a wall opening ('way out').
			 *
			 */
			private class IterablePermeableCorners implements Iterable<Point2D>
			{
				/**
				 * Class for the iterator on the iterable permeable corners
				 *
				 */
				private class PermeableCornersIterator extends UnmodifiableIterator<Point2D>
				{
					private final Iterator<LineSegment2D> it;

					public PermeableCornersIterator(Iterator<LineSegment2D> it)
					{
						this.it = it;
					}

					@Override
					public boolean hasNext()
					{
						return it.hasNext();
					}

					@Override
					public Point2D next()
					{
						LineSegment2D next = it.next();
						// A null edge from the wrapped iterator is passed on as a null corner.
						if(next == null)
						{
							return null;
						}

						Point2D start = next.getStartPoint();
						Point2D end = next.getEndPoint();

						// The corner is the edge end nearer the viewpoint, compared by squared
						// distance, and a tie returns the end point. E.g. a start at squared
						// distance 4 and an end at 9 gives the start.
						return (getViewpoint().getSquareDistance(start) < getViewpoint().getSquareDistance(end)) ? start : end;
					}
				}

				@Override
				public Iterator<Point2D> iterator()
				{
					return new PermeableCornersIterator(iterablePermeableEdges().iterator());
				}
			}

			private final Point2D vp;
			private final Polygon2D visibilityPolygon;
			/**
			 * Holds the start vertex of each permeable edge. Lookup relies on Point2D equality, so
			 * any edge starting at an equal point counts as permeable.
			 */
			private final Set<Point2D> permeable;
			/**
			 * Built on the first getPolygonAsMesh call and kept, so vertices added later are not
			 * reflected.
			 */
			private Mesh2D mesh;

			/**
			 * Construct a BuildablePointIsovist2D that has no isovist data. The isovist can be built by adding
			 * polygon data to it.
			 *
			 * @param vp the viewpoint of the isovist
			 */
			public BuildablePointIsovist2D(Point2D vp)
			{
				this.vp = vp;
				this.visibilityPolygon = new Polygon2D();
				this.permeable = new HashSet<Point2D>();
			}

			@Override
			public boolean isEmpty()
			{
				// check if there are no points
				if(visibilityPolygon.vertexCount() == 0)
				{
					return true;
				}

				return false;
			}

			@Override
			public Point2D getViewpoint()
			{

				return vp;
			}

			@Override
			public Polygon2D getVisibilityPolygon()
			{
				return this.visibilityPolygon;
			}

			@Override
			public Point2D getCentroid(Point2D result)
			{
				return visibilityPolygon.getCentroid(result);
			}

			@Override
			public Mesh2D getPolygonAsMesh()
			{
				if(mesh == null)
				{
					if(isEmpty())
					{
						// An empty isovist still yields a mesh, never null.
						mesh = new FVMesh.D2(1, 1);
					}
					else
					{
						MeshPrimitives mp = new MeshPrimitives();
						mesh = mp.createPolygon(visibilityPolygon, true, new HEMesh.D2());
					}
				}
				return mesh;
			}

			@Override
			public Iterable<LineSegment2D> iterableEdges()
			{
				return visibilityPolygon.iterableEdges();
			}

			@Override
			public boolean isPermeable(LineSegment2D edge)
			{
				return permeable.contains(edge.getStartPoint());
			}

			@Override
			public boolean isBoundary(LineSegment2D edge)
			{
				return !isPermeable(edge);
			}

			@Override
			public Iterable<LineSegment2D> iterableBoundaryEdges()
			{
				return new IterableBoundaryEdges();
			}

			@Override
			public Iterable<LineSegment2D> iterablePermeableEdges()
			{
				return new IterablePermeableEdges();
			}

			@Override
			public Iterable<Point2D> iterablePermeableCorners()
			{
				return new IterablePermeableCorners();
			}

			@Override
			public int getNumberOfPermeableEdges()
			{
				return permeable.size();
			}

			/**
			 * Only the first edge appends its start. After that, vStart must equal the last
			 * appended vertex, which visitBoundaryEdge ensures by bridging any gap with a
			 * permeable edge first.
			 */
			public void addBoundaryEdge( Point2D vStart, Point2D vEnd)
			{
				if(isEmpty())
				{
					visibilityPolygon.appendVertex(vStart);
				}
				visibilityPolygon.appendVertex(vEnd);
				// boundary point from endpoint of a boundary is never permeable
			}

			/**
			 * vStart must already be the last polygon vertex; recording it makes the edge from
			 * vStart to vEnd permeable.
			 */
			public void addPermeableEdge(Point2D vStart, Point2D vEnd)
			{
				visibilityPolygon.appendVertex(vEnd);
				permeable.add(vStart);
			}

			public void removeLastVertex()
			{
				visibilityPolygon.removeLastVertex();
			}

			public void setAsPermeable(Point2D vertex)
			{
				permeable.add(vertex);
			}
		}

		private static final GeometryTester gt = new GeometryTester();
		private static final GeometryIntersectionTester git = new GeometryIntersectionTester();

		/**
		 * The previous intersection is handed back to intersect on each call; it is null before
		 * the first.
		 */
		private BoundedLinesIntersection result;
		/**
		 * lineA and lineB are scratch lines overwritten by every projection call.
		 */
		private Line2D lineA = new Line2D(); // viewpoint-extension intersection algorithm
		private Line2D lineB = new Line2D();
		private BuildablePointIsovist2D isovist;
		/**
		 * first is the projected start of the first boundary edge, kept to test closure. current
		 * is the last appended vertex and stays null until an edge is visited.
		 */
		private Point2D first, current;

		/**
		 * Constructor for an isovist visitor
		 * @param vp the viewpoint that points towards the visible spaces
		 */
		public IsovistVisitor(Point2D vp)
		{
			this.isovist = new BuildablePointIsovist2D(vp);
		}

		@Override
		public void visitFace(Mesh2D m, Face f, Edge eParent, Point2D vp, Point2D r, Point2D l)
		{
			// nothing to do for faces
		}

		@Override
		public void visitBoundaryEdge(Mesh2D m, Face f, Edge e, Point2D vp, Point2D r, Point2D l)
		{
			// project start of the edge to the line vp -> r
			Point2D veStart = projectStart(m, e, vp, r);
			// project end of the edge to the line vp -> l
			Point2D veEnd = projectEnd(m, e, vp, l);
			// On the first boundary edge, its start is recorded so getIsovist can tell whether the
			// chain closes.
			if(current == null)
			{
				first = veStart;
			}
			else if(!veStart.equals(current))
			{
				// A gap between the previous end and this start is bridged by a permeable edge.
				// E.g. a previous end (2,0) and a start (3,1) add the edge (2,0)-(3,1), keyed by
				// (2,0).
				isovist.addPermeableEdge(current, veStart);
			}

			// add the line to the visibility polygon
			isovist.addBoundaryEdge( veStart, veEnd);
			// keep trace of the last added point
			current = veEnd;
		}

		/**
		 * Returns the built isovist, closing its visibility polygon.
		 * @return the isovist
		 */
		public PointIsovist2D getIsovist()
		{
			// If the last end meets the first start, the polygon already repeats its first vertex,
			// so that copy is dropped. Otherwise the closing edge from current back to the first
			// vertex is marked permeable; an isovist with no edge has none.
			if(first != null && first.equals(current))
			{
				// remove repeated vertex at the end
				isovist.removeLastVertex();
			}
			else if(current != null)
			{
				// voids should be created so that the whole isovist is one connected region.
				isovist.setAsPermeable(current);
			}
			return isovist;
		}


		/**
		 * Projects the start point of an edge being visited onto the line vp -> r when it lies to the right of it.
		 */
		private Point2D projectStart(Mesh2D m, Edge e, Point2D vp, Point2D r)
		{
			// A start lying right of the ray vp->r is clipped to where the edge's line crosses
			// that line. A null r means no limit on that side.
			Point2D eStart = m.getPosition(e.getStartVertex());
			// check if the viewpoint, the right, and the start point are in clockwise order
			if( r != null && gt.leftRightTest(vp, r, eStart) == LeftRightState.RIGHT)
			{
				// store lines to be intersected
				lineA.set2Points(vp, r);
				// lineB is the edge's whole line, so the crossing can lie off the edge itself. A
				// parallel edge has no crossing, and the raw start point is kept.
				lineB.set2Points(eStart, m.getPosition(e.getEndVertex()));
				// intersect the lines to determine where the start of the edge intersects
				this.result = git.intersect(lineA, lineB, result);
				// check if the lineB (the extension) is parallel to the lineA (nothing to project)
				if(result.isParallel())
				{
					// fall back to the unprojected point
					return eStart;
				}
				else
				{
					// get the point of intersection between the lines
					return result.getPointIntersection(new ArrayPoint2D());
				}
			}
			return eStart;
		}

		/**
		 * Projects the end point of an edge being visited onto the line vp -> l when it lies to the left of it.
		 */
		private Point2D projectEnd(Mesh2D m, Edge e, Point2D vp, Point2D l)
		{
			// Mirror of projectStart on the left limit l. Here the crossing point is read from the
			// edge line's own parameter.
			Point2D eEnd = m.getPosition(e.getEndVertex());
			// check if the viewpoint, the left, and the end point are in counter-clockwise order
			if( l != null && gt.leftRightTest(vp, l, eEnd) == LeftRightState.LEFT)
			{
				// store lines to be intersected
				lineA.set2Points(vp, l);
				lineB.set2Points(m.getPosition(e.getStartVertex()), eEnd);
				// intersect the lines to determine where the end of the edge intersects
				this.result = git.intersect(lineA, lineB, result);
				// check if the lineB (the extension) is parallel to the lineA (nothing to project)
				if(result.isParallel())
				{
					// fall back to the unprojected point
					return eEnd;
				}
				else
				{
					// project the parameter of its own line
					return lineB.project(result.getUB(), null);
				}
			}
			return eEnd;
		}
	}

	/**
	 * One traversal is reused by every build, and each build gets a new visitor.
	 */
	private final VisibilityPolygonTraversal traversal;

	public Isovist2DBuilder()
	{
		this.traversal = new VisibilityPolygonTraversal();
	}

	public PointIsovist2D buildIsovistInside(FreePermeabilityLocation location)
	{
		PermeabilityLayer layer = location.getLayer();
		return buildIsovistInside(layer.getMesh2D(), location.getFace(), location.getPoint());
	}

	public PointIsovist2D buildIsovistInside(Mesh2D m, Face f, Point2D vp)
	{
		IsovistVisitor visitor = new IsovistVisitor(vp);

		// A null face skips the traversal, which returns an isovist with an empty polygon.
		if (f!= null)
		{
			traversal.vptInside(m, f, vp, visitor);
		}
		return visitor.getIsovist();
	}
}
