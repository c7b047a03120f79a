package cdr.collections.iterator;

import java.util.Iterator;

/**
 * An iterator whose remove always throws.
 */
public abstract class UnmodifiableIterator<T> implements Iterator<T> {

	@Override
	public void remove() {
		throw new UnsupportedOperationException("This iterator cannot remove");
	}
}
