/*
 * Writes one level of a nearest-sink path model into a DXF document. Boundary, islands and
 * connections go through the shared PermeabilityModelDXFExporter, while sources, sinks,
 * flow-labelled path segments and the permeability graph are drawn here. Each method registers a
 * layer named by a fixed prefix plus the level index and then adds entities to it, so the calls do
 * not depend on one another.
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
import cdr.graph.model.distanceFlow.DistanceFlowModel3D;
import cdr.graph.model.flow.FlowEdge;
import cdr.spatialAnalysis.methods.visibility.permeabilityGraph.PermeabilityGraphLayer;
import cdr.spatialAnalysis.model.pathModel.NearestSinkPathModel;
import cdr.spatialAnalysis.model.pathModel.locations.Sink;
import cdr.spatialAnalysis.model.pathModel.locations.Source;

public class NearestSinkDXFExporter
{
  private final PermeabilityModelDXFExporter pmde;

  public NearestSinkDXFExporter()
  {
    this.pmde = new PermeabilityModelDXFExporter();
  }

  public void addBoundary(DXFDocument2 doc, NearestSinkPathModel pathModel, int layer)
  {
    pmde.addBoundary(doc, pathModel.getPermeabilityLayer(layer));
  }

  public void addIslands(DXFDocument2 doc, NearestSinkPathModel pathModel, int layer)
  {
    pmde.addIslands(doc, pathModel.getPermeabilityLayer(layer));
  }

  public void addConnections(DXFDocument2 doc, NearestSinkPathModel pathModel, int layer)
  {
    pmde.addConnections(doc, pathModel.getPermeabilityGraph(), layer);
  }

  public void addSources(DXFDocument2 doc, NearestSinkPathModel pathModel, int layer)
  {
      // NearestSinkDXFImporter matches the SOURCE and SINK prefixes by substring, so they must
      // stay distinct and neither may contain the other.
      final String layerName = "SOURCE" + layer;
      doc.addLayer(layerName, RGBColour.RED());
      for (Source source : pathModel.iterableSourceLocations(layer))
      {
        doc.addPoint(source.getPoint3D(null), null, layerName);
        // Weight 1 is the default that NearestSinkDXFImporter.importWeights assumes when no label
        // is found, so only other weights are written. A source of weight 4 gets the text "4" at
        // its own position.
        if(source.getWeight() != 1)
        {
          // The label sits exactly on the point so that the importer can pair it back with its
          // source by position.
          Text3D text = new Text3D(source.getPoint3D(null), Integer.toString(source.getWeight()));
          doc.addText(text, 1, 0, null, null, layerName);
        }
      }
  }

  public void addSinks(DXFDocument2 doc, NearestSinkPathModel pathModel, int layer)
  {
    final String layerName = "SINK" + layer;
    doc.addLayer(layerName, RGBColour.GREEN());
    for (Sink sink : pathModel.iterableSinkLocations(layer))
    {
      doc.addPoint(sink.getPoint3D(null), null, layerName);
    }
  }

  public void addPaths(DXFDocument2 doc, NearestSinkPathModel pathModel, int layer)
  {
    final String layerName = "PATHS" + layer;
    // The paths layer shares the green colour with the SINK layer, so only the layer name tells
    // them apart.
    doc.addLayer(layerName, RGBColour.GREEN());
    DistanceFlowModel3D paths = pathModel.getPaths(layer);
    for (FlowEdge edge : paths.iterableFlowEdges())
    {
      LineSegment3D lineSegment = paths.getLineSegment(edge);
      doc.addLineSegment(lineSegment, null, layerName);
      // The flow label is placed at the segment midpoint, as in the all-pairs exporter.
      Text3D text = new Text3D(lineSegment.project(0.5f, null), Float.toString(edge.getFlow()));
      doc.addText(text, 1, 0, null, null, layerName);
    }
  }

  public void addGraph(DXFDocument2 doc, NearestSinkPathModel pathModel, int layer)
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
      // Graph positions are 2D, so the z of each end is taken from the level's plane at that x and
      // y.
      doc.addLineSegment(startPoint.getPoint3D(plane.calculateZ(startPoint.x(), startPoint.y())),
          endPoint.getPoint3D(plane.calculateZ(endPoint.x(), endPoint.y())),
          null, layerName);
    }
  }



}
