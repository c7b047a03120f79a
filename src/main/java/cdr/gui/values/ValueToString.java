package cdr.gui.values;

/**
 * Shows a value as text.
 */
public interface ValueToString {
	public String toString(float value);
}
