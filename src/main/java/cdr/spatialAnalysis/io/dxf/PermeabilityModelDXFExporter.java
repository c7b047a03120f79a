/*
 * Writes the parts of one permeability layer into a DXF document: the outer contour as a boundary
 * layer, the holes as an islands layer and the permeability graph's connection segments as a
 * connections layer. Each DXF layer name is a configurable prefix with the level index appended,
 * and all three layers are black. The prefixes start as BOUNDARY, ISLANDS and CONNECTIONS, which
 * are the literal strings PermeabilityModelDXFImporter looks for by default. Files written after a
 * prefix is renamed are read back only if the importer is given matching IDs.
 */
package cdr.spatialAnalysis.io.dxf;

import cdr.colour.Colour;
import cdr.colour.RGBColour;
import cdr.fileIO.dxf2.DXFDocument2;
import cdr.geometry.primitives.Polygon3D;
import cdr.geometry.primitives.Polygon3DWithHoles;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraph;
import cdr.spatialAnalysis.model.permeabilityModel.layer.PermeabilityLayer;

public class PermeabilityModelDXFExporter
{
  private String boundaryLayerName, islandsLayerName, connectionsLayerName;
  private Colour boundaryLayerColour, islandsLayerColour, connectionsLayerColour;

  public PermeabilityModelDXFExporter() 
  {
    this.boundaryLayerName = "BOUNDARY";
    this.islandsLayerName = "ISLANDS";
    this.connectionsLayerName = "CONNECTIONS";

    this.boundaryLayerColour = RGBColour.BLACK();
    this.islandsLayerColour = RGBColour.BLACK();
    this.connectionsLayerColour = RGBColour.BLACK();
  }

  public String getBoundaryLayerName()
  {
    return boundaryLayerName;
  }

  /**
   * With the default prefix, level 0 gives "BOUNDARY0".
   */
  public String getBoundaryLayerName(PermeabilityLayer permeabilityLayer)
  {
    return boundaryLayerName + permeabilityLayer.getIndex();
  }

  public String getIslandsLayerName()
  {
    return islandsLayerName;
  }

  public String getIslandsLayerName(PermeabilityLayer permeabilityLayer)
  {
    return islandsLayerName + permeabilityLayer.getIndex();
  }

  public String getConnectionsLayerName()
  {
    return connectionsLayerName;
  }

  /**
   * The level is a plain int here because connections are taken from the graph rather than from a
   * PermeabilityLayer.
   */
  public String getConnectionsLayerName(int layer)
  {
    return connectionsLayerName + layer;
  }

  public void setBoundaryLayerName(String boundaryLayerName)
  {
    this.boundaryLayerName = boundaryLayerName;
  }

  public void setIslandsLayerName(String islandsLayerName)
  {
    this.islandsLayerName = islandsLayerName;
  }

  public void setConnectionsLayerName(String connectionsLayerName)
  {
    this.connectionsLayerName = connectionsLayerName;
  }
  
  public void addBoundary(DXFDocument2 doc, PermeabilityLayer permeabilityLayer)
  {
    String layerName = getBoundaryLayerName(permeabilityLayer);
    doc.addLayer(layerName,  boundaryLayerColour);
    Polygon3DWithHoles polygon = permeabilityLayer.getPolygon3D();
    // Only the outer contour goes here; addIslands writes the holes to their own layer.
    doc.addPolygon(polygon.getOuterContour(), null, layerName);
  }

  public void addIslands(DXFDocument2 doc, PermeabilityLayer permeabilityLayer)
  {
    String layerName = getIslandsLayerName(permeabilityLayer);
    doc.addLayer(layerName,  islandsLayerColour);
    Polygon3DWithHoles polygon = permeabilityLayer.getPolygon3D();
    // Each hole becomes its own closed polygon, and a layer with no holes still gets its DXF
    // layer, left empty.
    for (Polygon3D innerContour : polygon.iterableInnerContours())
    {
      doc.addPolygon(innerContour, null, layerName);
    }
  }

  public void addConnections(DXFDocument2 doc, PermeabilityGraph permeabilityGraph, int layer)
  {
    String layerName = getConnectionsLayerName(layer);
    doc.addLayer(layerName, connectionsLayerColour);
    doc.addLineSegments3D(permeabilityGraph.getConnections(layer, null), null, layerName);
  }

}
