/*
 * Collects geometry from a DXF document by layer name for the model-specific importers. Each
 * method walks doc.getLayerNames(), keeps the layers that accept matches and appends their
 * entities into one collection. Entities from all levels, and from any layer whose name merely
 * contains an ID, are therefore merged. The polygon readers hand the gathered contours to
 * DXFPolygonModelImporter to build polygons with holes, and the 3D variant also sorts the result
 * by height.
 */
package cdr.spatialAnalysis.io.dxf;

import cdr.fileIO.dxf2.DXFDocument2;
import cdr.fileIO.dxf2.DXFPolygonModelImporter;
import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon2D;
import cdr.geometry.primitives.Polygon2DWithHoles;
import cdr.geometry.primitives.Polygon3D;
import cdr.geometry.primitives.Polygon3DWithHoles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PermeabilityModelDXFImporter
{

  public PermeabilityModelDXFImporter()
  {
  }

  public Collection<LineSegment3D> importConnections(DXFDocument2 doc)
  {
    Collection<LineSegment3D> connections = new ArrayList<>();
    for (String layerName : doc.getLayerNames())
    {
      // The match is by substring, so "CONNECTIONS0" and "CONNECTIONS1" are both read into the
      // same collection.
      if(layerName.contains("CONNECTIONS"))
      {
        doc.getLineSegments3D(layerName, connections);
      }
    }
    return connections;
  }

  public Collection<Point2D> importLocations2D(DXFDocument2 doc, Collection<String> layerIDs)
  {
    Collection<Point2D> locations = new ArrayList<>();
    for (String layerName : doc.getLayerNames())
    {
      if(accept(layerName, layerIDs))
      {
        doc.getPoints2D(layerName, locations);
      }
    }
    return locations;
  }

  public Collection<Point3D> importLocations3D(DXFDocument2 doc, Collection<String> layerIDs)
  {
    Collection<Point3D> locations = new ArrayList<>();
    for (String layerName : doc.getLayerNames())
    {
      if(accept(layerName, layerIDs))
      {
        doc.getPoints3D(layerName, locations);
      }
    }
    return locations;
  }

  public Collection<Polygon2DWithHoles> importPermeabilityPolygons2D(DXFDocument2 doc) {
    return importPermeabilityPolygons2D(doc, Arrays.asList("BOUNDARY", "ISLANDS"));
  }

  public Collection<Polygon2DWithHoles> importPermeabilityPolygons2D(DXFDocument2 doc, Collection<String> layerIDs) {
    Collection<Polygon2D> contours = new ArrayList<>();
    for (String layerName : doc.getLayerNames()) {
      if(accept(layerName, layerIDs)) {
        doc.getPolygons2D(layerName, contours);
      }
    }
    // Boundary and island contours are passed in one flat collection, and the collection this call
    // returns is handed back directly.
    return new DXFPolygonModelImporter().importPolygons2DWithHoles(contours, null);
  }

  public List<Polygon3DWithHoles> importPermeabilityPolygons3D(DXFDocument2 doc) {
    return importPermeabilityPolygons3D(doc, Arrays.asList("BOUNDARY", "ISLANDS"));
  }

  public List<Polygon3DWithHoles> importPermeabilityPolygons3D(DXFDocument2 doc, Collection<String> layerIDs) {
    Collection<Polygon3D> contours = new ArrayList<>();
    for (String layerName : doc.getLayerNames()) {
      if (accept(layerName, layerIDs)) {
        doc.getPolygons3D(layerName, contours);
      }
    }
    List<Polygon3DWithHoles> polygons = new ArrayList<>();
    // Here the result list is filled in place rather than returned.
    new DXFPolygonModelImporter().importPolygons3DWithHoles(contours, polygons);

    // order the polygons by the height of the first vertex of their outer contour
    Collections.sort(polygons, new Comparator<Polygon3DWithHoles>()
    {
      @Override
      public int compare(Polygon3DWithHoles o1, Polygon3DWithHoles o2) {
        // The sort is ascending by z, so polygons whose first vertices lie at 3.0 and 0.0 come out
        // as 0.0 then 3.0. Equal heights keep their earlier order because Collections.sort is
        // stable, and a sloped contour is ranked by wherever its first vertex lies.
        return Float.compare(o1.getOuterContour().getVertex(0).z(), o2.getOuterContour().getVertex(0).z());
      }
    });
    return polygons;
  }




  /**
   * Returns true as soon as any ID is a substring of the name. An empty ID list accepts nothing,
   * and the match is case-sensitive.
   */
  private boolean accept(String layerName, Collection<String> layerIDs)
  {
    for (String layerID : layerIDs)
    {
      if(layerName.contains(layerID))
      {
        return true;
      }
    }
    return false;
  }

}
