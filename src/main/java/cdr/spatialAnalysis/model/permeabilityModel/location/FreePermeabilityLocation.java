/*
 * Declares a permeability location tied to a mesh face, with an inside flag.
 */
package cdr.spatialAnalysis.model.permeabilityModel.location;

import cdr.mesh.datastructure.Face;

public interface FreePermeabilityLocation extends PermeabilityLocation {

    public boolean isInside();

    public Face getFace();
}
