package cdr.geometry.toolkit.tests;

/**
 * Where a point lies seen along a directed line: on its left, on its right, or on the line.
 */
public enum LeftRightState {
	LEFT, RIGHT, ON
}
