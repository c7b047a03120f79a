/*
 * Writes one level of an isovist model into a DXF document. The boundary and islands go through
 * the shared PermeabilityModelDXFExporter, and this class adds the location points, each
 * location's visibility polygon and the isovist edges split into solid and permeable sets. Layer
 * names are a fixed prefix followed by the level index. The isovists hold 2D geometry, so every
 * polygon and segment is lifted onto the plane of the matching permeability layer before it is
 * added.
 */
package cdr.spatialAnalysis.io.dxf;

import cdr.colour.RGBColour;
import cdr.fileIO.dxf2.DXFDocument2;
import cdr.geometry.primitives.LineSegment2D;
import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Polygon2D;
import cdr.spatialAnalysis.methods.visibility.isovist.PointIsovist2D;
import cdr.spatialAnalysis.model.isovistModel.IsovistModel;
import cdr.spatialAnalysis.model.isovistModel.locations.IsovistLocation;

public class IsovistDXFExporter
{
  private final PermeabilityModelDXFExporter pmde;

  public IsovistDXFExporter()
  {
    this.pmde = new PermeabilityModelDXFExporter();
  }

  public void addBoundary(DXFDocument2 doc, IsovistModel isovistModel, int layer)
  {
    pmde.addBoundary(doc, isovistModel.getPermeabilityLayer(layer));
  }

  public void addIslands(DXFDocument2 doc, IsovistModel isovistModel, int layer)
  {
    pmde.addIslands(doc, isovistModel.getPermeabilityLayer(layer));
  }

  public void addLocations(DXFDocument2 doc, IsovistModel isovistModel, int layer)
  {
    // This is the same LOCATION prefix that IsovistDXFImporter matches by substring.
    final String layerName = "LOCATION" + layer;
    doc.addLayer(layerName, RGBColour.RED());
    for (IsovistLocation location : isovistModel.iterableIsovistLocations(layer))
    {
      doc.addPoint(location.getPoint3D(null), null, layerName);
    }
  }

  public void addIsovistPolygons(DXFDocument2 doc, IsovistModel isovistModel, int layer)
  {
    final String layerName = "ISOVIST" + layer;
    doc.addLayer(layerName, RGBColour.GREEN());
    // The plane is looked up once and reused for every isovist on this level.
    Plane3D plane = isovistModel.getPermeabilityLayer(layer).getPlane();
    for (IsovistLocation isovistLocation : isovistModel.iterableIsovistLocations(layer))
    {
      Polygon2D polygon = isovistLocation.getIsovist().getVisibilityPolygon();
      // Each location adds one closed polygon, and the isovists of all locations on the level
      // share this one layer.
      doc.addPolygon(polygon.getPolygon3D(plane), null, layerName);
    }
  }

  public void addIsovistEdges(DXFDocument2 doc, IsovistModel isovistModel, int layer)
  {
    // This writes two layers, ISOVIST_SOLID_EDGES and ISOVIST_PERMEABLE_EDGES, each with the level
    // index appended; calling either half alone writes only that layer.
    addIsovistSolidEdges(doc, isovistModel, layer);
    addIsovistPermeableEdges(doc, isovistModel, layer);
  }

  public void addIsovistSolidEdges(DXFDocument2 doc, IsovistModel isovistModel, int layer)
  {
    final String layerName = "ISOVIST_SOLID_EDGES" + layer;
    // A null colour is passed, so the layer's colour is left to DXFDocument2.
    doc.addLayer(layerName, null);
    Plane3D plane = isovistModel.getPermeabilityLayer(layer).getPlane();
    for (IsovistLocation isovistLocation : isovistModel.iterableIsovistLocations(layer))
    {
      PointIsovist2D isovist = isovistLocation.getIsovist();
      for (LineSegment2D solidEdge : isovist.iterableBoundaryEdges())
      {
        doc.addLineSegment(solidEdge.getLineSegment3D(plane), null, layerName);
      }
    }
  }

  public void addIsovistPermeableEdges(DXFDocument2 doc, IsovistModel isovistModel, int layer)
  {
    final String layerName = "ISOVIST_PERMEABLE_EDGES" + layer;
    doc.addLayer(layerName, null);
    Plane3D plane = isovistModel.getPermeabilityLayer(layer).getPlane();
    for (IsovistLocation isovistLocation : isovistModel.iterableIsovistLocations(layer))
    {
      PointIsovist2D isovist = isovistLocation.getIsovist();
      // Only the permeable edges are written here.
      for (LineSegment2D permeableEdge : isovist.iterablePermeableEdges())
      {
        doc.addLineSegment(permeableEdge.getLineSegment3D(plane), null, layerName);
      }
    }
  }






}
