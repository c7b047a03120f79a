package cdr.collections.selection;

/**
 * Decides which objects belong to a subset.
 */
public interface Selection<T> {
	public boolean contains(T object);
}
