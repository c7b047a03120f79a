/*
 * Reads back the geometry that AllPairsDXFExporter writes: permeability polygons, connection
 * segments and location points. It gathers them through PermeabilityModelDXFImporter from every
 * layer whose name contains the matching prefix. Layers of all levels are merged, so the level
 * index in a layer name is not kept.
 */
package cdr.spatialAnalysis.io.dxf;

import cdr.fileIO.dxf2.DXFDocument2;
import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon3DWithHoles;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class AllPairsDXFImporter
{
  private final PermeabilityModelDXFImporter pmdi;

  public AllPairsDXFImporter()
  {
    this.pmdi = new PermeabilityModelDXFImporter();
  }

  public List<Polygon3DWithHoles> importPermeabilityPolygons(DXFDocument2 doc)
  {
    return pmdi.importPermeabilityPolygons3D(doc);
  }

  public Collection<LineSegment3D> importConnections(DXFDocument2 doc)
  {
    return pmdi.importConnections(doc);
  }

  public Collection<Point3D> importLocations(DXFDocument2 doc)
  {
    return pmdi.importLocations3D(doc, Arrays.asList("LOCATION"));
  }

}
