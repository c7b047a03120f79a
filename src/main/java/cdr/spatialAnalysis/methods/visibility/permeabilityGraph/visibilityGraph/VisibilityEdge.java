/*
 * Kinds of edge a visibility graph layer can label its connections with.
 */
package cdr.spatialAnalysis.methods.visibility.permeabilityGraph.visibilityGraph;

public enum VisibilityEdge {
	CONTOUR, NONCONTOUR, INTERIOR
}
