package cdr.graph.methods.paths.evaluateCost;

/**
 * The cost of a path: Metric, the sum of its edge lengths; Angular, the sum of the turns between
 * consecutive edges in radians; Depth, the number of its edges.
 */
public enum EvaluatorType {
	Metric, Angular, Depth
}
