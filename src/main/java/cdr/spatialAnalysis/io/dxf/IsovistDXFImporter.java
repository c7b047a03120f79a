/*
 * Reads back the permeability polygons and location points written by IsovistDXFExporter,
 * gathering them from every layer whose name contains BOUNDARY, ISLANDS or LOCATION. Isovist
 * polygons and edges are not read.
 */
package cdr.spatialAnalysis.io.dxf;

import cdr.fileIO.dxf2.DXFDocument2;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon3DWithHoles;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class IsovistDXFImporter
{
  private final PermeabilityModelDXFImporter pmdi;

  public IsovistDXFImporter()
  {
    this.pmdi = new PermeabilityModelDXFImporter();
  }

  public List<Polygon3DWithHoles> importPermeabilityPolygons(DXFDocument2 doc)
  {
    return pmdi.importPermeabilityPolygons3D(doc);
  }

  public Collection<Point3D> importLocations(DXFDocument2 doc)
  {
    return pmdi.importLocations3D(doc, Arrays.asList("LOCATION"));
  }

}
