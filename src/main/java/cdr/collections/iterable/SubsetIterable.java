/*
 * Filters a source iterable through a selection: the returned iterator skips objects the selection
 * does not contain and keeps one match ahead, which next hands out and then clears.
 */
package cdr.collections.iterable;

import cdr.collections.iterator.UnmodifiableIterator;
import cdr.collections.selection.Selection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The objects of an iterable that a selection contains, read live on each iteration.
 */
public class SubsetIterable<T> implements Iterable<T> {
	private final Iterable<T> iterable;
	private final Selection<T> selection;

	public SubsetIterable(Iterable<T> iterable, Selection<T> selection) {
		this.iterable = iterable;
		this.selection = selection;
	}

	@Override
	public Iterator<T> iterator() {
		final Iterator<T> it = iterable.iterator();
		return new UnmodifiableIterator<T>() {
			private T next;
			private boolean ready;

			@Override
			public boolean hasNext() {
				// Pulls from the source only until one match is cached, so repeated hasNext calls
				// skip nothing extra.
				while (!ready && it.hasNext()) {
					final T candidate = it.next();
					if (selection.contains(candidate)) {
						next = candidate;
						ready = true;
					}
				}
				return ready;
			}

			@Override
			public T next() {
				if (!hasNext())
					throw new NoSuchElementException();
				// Clearing ready makes the following hasNext pull a fresh match; the old value
				// stays in next but is never returned again.
				ready = false;
				return next;
			}
		};
	}
}
