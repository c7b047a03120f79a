/*
 * Where pointVisibilityTest places a point relative to a view wedge.
 */
package cdr.spatialAnalysis.methods.visibility.visibilityTraversals;

public enum InsideViewTriangle
{
  LEFT,
  LEFT_EDGE,
  INSIDE,
  RIGHT_EDGE,
  RIGHT;
}
