/*
 * Runs the sample program's main on the example two-floor DXF with a temporary output directory,
 * capturing what it prints. The test then checks a few report lines for a location, a left-out
 * location, a source and a sink, and checks that every export file was written with content.
 */
package cdr.spatialAnalysis.example;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlanAnalysisTest {

	@Test
	void theSamplePlanRunsEveryJobAndWritesTheExports(@TempDir Path out) throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is swapped for a UTF-8 buffer so the report can be searched afterwards.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			PlanAnalysis.main(new String[] { "examples/two-floors.dxf", out.toString() });
		} finally {
			// Restored in finally, so output printed after this test, and after a failing main,
			// goes to the console again.
			System.setOut(stdout);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text.contains("location (2, 2, 0) on layer 0: area 85, 0 permeable edges"), text);
		assertTrue(text.contains("location (8, 8, 0) lies on no layer: left out"), text);
		assertTrue(text.contains("source (1, 9, 0), weight 10: 12.87 to its nearest sink"), text);
		assertTrue(text.contains("sink (11, 1, 0): flow 35"), text);
		// A missing file has length 0, so this check fails both for an absent file and for an
		// empty one.
		for (String name : new String[] { "plan.dxf", "isovists.dxf", "all-pairs.dxf", "nearest-sink.dxf", "plan.svg",
				"isovists.svg" })
			assertTrue(new File(out.toFile(), name).length() > 0, name);
	}
}
