/*
 * Reads back what NearestSinkDXFExporter writes: permeability polygons, connections, sink and
 * source points, and source weights recovered from text labels. Every reader collects from all
 * layers whose name contains the relevant prefix, so data from all levels is merged.
 */
package cdr.spatialAnalysis.io.dxf;

import cdr.fileIO.dxf2.DXFDocument2;
import cdr.geometry.primitives.LineSegment3D;
import cdr.geometry.primitives.Point3D;
import cdr.geometry.primitives.Polygon3DWithHoles;
import cdr.geometry.primitives.Text3D;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class NearestSinkDXFImporter
{
  private final PermeabilityModelDXFImporter pmdi;

  public NearestSinkDXFImporter()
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

  public Collection<Point3D> importSinks(DXFDocument2 doc)
  {
    return pmdi.importLocations3D(doc, Arrays.asList("SINK"));
  }

  public Collection<Point3D> importSources(DXFDocument2 doc)
  {
    return pmdi.importLocations3D(doc, Arrays.asList("SOURCE"));
  }

  public List<Integer> importWeights(DXFDocument2 doc, List<Point3D> sources)
  {
    List<Text3D> texts = new ArrayList<>();
    // Texts from every SOURCE layer are pooled, so any of them can match any source point.
    for (String layerName : doc.getLayerNames())
    {
      if(layerName.contains("SOURCE"))
      {
        doc.getText3D(layerName, texts);
      }
    }

    // Only the initial capacity is at least one. The returned list has exactly one entry per
    // source, in the caller's order, and is empty when there are no sources.
    List<Integer> weights = new ArrayList<>(Math.max(1, sources.size()));
    for (Point3D source : sources)
    {
      int weight = 1;
      for (Text3D text : texts)
      {
        // A text counts as this source's label when its squared distance is below 0.001, which
        // means closer than about 0.032 units. The exporter places labels at distance 0.
        if(text.getPosition().getSquareDistance(source) < 0.001f)
        {
          try
          {
            // A label such as "2.5" fails to parse, so its stack trace is printed and the weight
            // stays 1. The loop still stops at this first match.
            weight = Integer.parseInt(text.getString());
          } catch (Exception e)
          {
            e.printStackTrace();
          }
          break;
        }
      }
      weights.add(weight);
    }
    return weights;
  }

}
