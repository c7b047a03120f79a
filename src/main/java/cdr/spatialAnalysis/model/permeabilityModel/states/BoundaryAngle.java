/*
 * Three-way classification of a boundary angle, returned by boundary permeability locations.
 */
package cdr.spatialAnalysis.model.permeabilityModel.states;

public enum BoundaryAngle {

    REFLEX,
    STRAIGHT,
    CONVEX
}
