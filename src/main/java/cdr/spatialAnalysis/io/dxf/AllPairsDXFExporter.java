/*
 * Writes one level of an all-pairs path model into a DXF document, with one DXF layer per kind of
 * geometry, each named by a fixed prefix followed by the level index. Boundary, islands and
 * connections are handed to a shared PermeabilityModelDXFExporter. Locations, flow-labelled path
 * segments and the raw permeability graph are drawn here. Each add method first registers its
 * layer on the document and then adds entities to it, so the methods can be called in any order
 * and in any subset.
 */
package cdr.spatialAnalysis.io.dxf;

import cdr.colour.RGBColour;
import cdr.fileIO.dxf2.DXFDocument2;
import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Plane3D;
import cdr.geometry.primitives.Point2D;
import cdr.geometry.primitives.Text3D;
import cdr.graph.datastructure.GraphEdge;
import cdr.graph.datastructure.euclidean.Graph2D;
import cdr.graph.model.flow.FlowEdge;
import cdr.graph.model.flow.euclidean.FlowModel3D;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraphLayer;
import cdr.spatialAnalysis.model.pathModel.AllPairsPathModel;
import cdr.spatialAnalysis.model.pathModel.locations.PathLocation;

public class AllPairsDXFExporter
{
  /**
   * Delegate that owns the names and colours of the BOUNDARY, ISLANDS and CONNECTIONS layers.
   */
  private final PermeabilityModelDXFExporter pmde;

  public AllPairsDXFExporter()
  {
    this.pmde = new PermeabilityModelDXFExporter();
  }

  public void addBoundary(DXFDocument2 doc, AllPairsPathModel pathModel, int layer)
  {
    pmde.addBoundary(doc, pathModel.getPermeabilityLayer(layer));
  }

  public void addIslands(DXFDocument2 doc, AllPairsPathModel pathModel, int layer)
  {
    pmde.addIslands(doc, pathModel.getPermeabilityLayer(layer));
  }


  public void addConnections(DXFDocument2 doc, AllPairsPathModel pathModel, int layer)
  {
    pmde.addConnections(doc, pathModel.getPermeabilityGraph(), layer);
  }

  public void addLocations(DXFDocument2 doc, AllPairsPathModel pathModel, int layer)
  {
      // AllPairsDXFImporter searches for the LOCATION prefix by substring, so level 2 gives
      // "LOCATION2" and is still found.
      final String layerName = "LOCATION" + layer;
      doc.addLayer(layerName, RGBColour.RED());
      for (PathLocation location : pathModel.iterablePathLocations(layer))
      {
        doc.addPoint(location.getPoint3D(null), null, layerName);
      }
  }

  public void addPaths(DXFDocument2 doc, AllPairsPathModel pathModel, int layer)
  {
    final String layerName = "PATHS" + layer;
    doc.addLayer(layerName, RGBColour.GREEN());
    FlowModel3D paths = pathModel.getPaths(layer);
    for (FlowEdge edge : paths.iterableFlowEdges())
    {
      LineSegment3D lineSegment = paths.getLineSegment(edge);
      doc.addLineSegment(lineSegment, null, layerName);
      // Each segment gets a text label at its midpoint holding its flow, so a flow of 3 is written
      // as "3.0".
      Text3D text = new Text3D(lineSegment.project(0.5f, null), Float.toString(edge.getFlow()));
      doc.addText(text, 1, 0, null, null, layerName);
    }
  }

  public void addGraph(DXFDocument2 doc, AllPairsPathModel pathModel, int layer)
  {
    final String layerName = "GRAPH" + layer;
    doc.addLayer(layerName, new RGBColour(0.5f, 0.5f, 0.5f));
    PermeabilityGraphLayer graphLayer = pathModel.getPermeabilityGraph().getLayer(layer);
    Graph2D graph = graphLayer.getEuclideanGraph();
    Plane3D plane = graphLayer.getPlane();
    for (GraphEdge edge : graph.iterableEdges())
    {
      Point2D startPoint = graph.getPosition(edge.getStartVertex());
      Point2D endPoint = graph.getPosition(edge.getEndVertex());
      // Graph vertices carry only 2D positions, so each end is lifted onto the level's plane by
      // computing z from its x and y.
      doc.addLineSegment(startPoint.getPoint3D(plane.calculateZ(startPoint.x(), startPoint.y())),
          endPoint.getPoint3D(plane.calculateZ(endPoint.x(), endPoint.y())),
          null, layerName);
    }
  }






}
