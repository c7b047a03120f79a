/*
 * Pairs a graph vertex with an integer weight.
 */
package cdr.graph.datastructure;

public interface WeightedVertex {
	public GraphVertex getGraphVertex();

	public int getWeight();
}
