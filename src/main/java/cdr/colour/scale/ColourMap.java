package cdr.colour.scale;

import cdr.colour.Colour;

/**
 * Maps a value onto a colour.
 */
public interface ColourMap<T> {
	public Colour get(T value);
}
