package hec.flo2d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class GenerateArrivalDepthGridsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * No data is written as -9, matching the NODATA_value in the header.
     */
    private static final float N = -9f;
    // Id 1 crosses 0.4 at hour 1.5; id 3 is wet from its first record, so arrives at 0.
    static final float[] ARRIVAL = {1.5f, N, 0f, N, N, N, N, N, N};
    // Dry cells have a maximum depth of 0.0, written as no data.
    static final float[] DEPTH = {0.6f, 0.3f, 0.9f, N, N, N, N, N, N};
    // Id 1 is wet from hour 1.5 to 2.4; id 3 from hour 0.5, interpolated from 0 at hour 0, to 3.
    static final float[] DURATION = {0.9f, N, 2.5f, N, N, N, N, N, N};

    /**
     * Writes nine elements at x and y in {10, 20, 30}, ids 1-3 on the north row, and three hours of
     * depths: id 1 rises through 0.4 between hours 1 and 2 and falls below it by hour 3, id 2 never
     * reaches 0.4, id 3 is above it on its first record, and the rest stay dry.
     */
    static void writeInputs(File depthFile, File timeDepthFile) throws IOException {
        StringBuilder coordinates = new StringBuilder();
        for (int id = 1; id <= 9; id++) {
            // Id n sits at x = 10 + 10·((n-1) mod 3) and y = 30 − 10·((n-1) div 3); for example id
            // 4 is at (10, 20) and id 9 at (30, 10).
            coordinates.append("  ").append(id).append("  ").append(10 + 10 * ((id - 1) % 3)).append(".00  ")
                    .append(30 - 10 * ((id - 1) / 3)).append(".00  0.50\n");
        }
        Files.writeString(depthFile.toPath(), coordinates);
        // One row per hour and one column per id; id 1 reads 0.2, 0.6, 0.1, so it drops below 0.4
        // at 2 + 0.2/0.5 = 2.4.
        double[][] depths = {{0.2, 0.1, 0.8}, {0.6, 0.2, 0.9}, {0.1, 0.3, 0.5}};
        StringBuilder profiles = new StringBuilder();
        for (int hour = 1; hour <= 3; hour++) {
            profiles.append("      ").append(hour).append(".00\n");
            for (int id = 1; id <= 9; id++) {
                double depth = id <= 3 ? depths[hour - 1][id - 1] : 0.0;
                profiles.append("  ").append(id).append("  ").append(depth).append("  0.0  0.0\n");
            }
        }
        Files.writeString(timeDepthFile.toPath(), profiles);
    }

    static float[] readGrid(File flt) throws IOException {
        // Each cell is a 4-byte float read big-endian by DataInputStream, so the cell count is the
        // length divided by 4.
        float[] values = new float[(int) (flt.length() / 4)];
        try (DataInputStream in = new DataInputStream(new FileInputStream(flt))) {
            for (int i = 0; i < values.length; i++) {
                values[i] = in.readFloat();
            }
        }
        return values;
    }

    @Test
    public void importWritesArrivalDepthAndDurationGrids() throws Exception {
        File depthFile = tmp.newFile("DEPTH.OUT");
        File timeDepthFile = tmp.newFile("TIMDEP.OUT");
        writeInputs(depthFile, timeDepthFile);
        File dir = tmp.getRoot();

        GenerateArrivalDepthGrids generator = new GenerateArrivalDepthGrids(null);
        generator.setDepthFile(depthFile.getPath());
        generator.setTimeDepthFile(timeDepthFile.getPath());
        generator.setDepthThreshold(0.4);
        generator.setOutputArrivalTimeGrid(new File(dir, "arrival.flt").getPath());
        generator.setOutputDepthGrid(new File(dir, "depth.flt").getPath());
        // The out folder does not exist yet, so the run has to create missing parent folders.
        generator.setOutputDurationGrid(new File(dir, "out/duration.flt").getPath());
        generator.run();

        // xllcorner 5.0 is the smallest centre, 10, minus half of the 10.0 cell size, and the same
        // holds for yllcorner.
        assertEquals("ncols 3\nnrows 3\ncellsize 10.0\nxllcorner 5.0\nyllcorner 5.0\nNODATA_value -9\n",
                Files.readString(new File(dir, "arrival.hdr").toPath()));
        assertArrayEquals(ARRIVAL, readGrid(new File(dir, "arrival.flt")), 1e-5f);
        assertArrayEquals(DEPTH, readGrid(new File(dir, "depth.flt")), 1e-5f);
        assertArrayEquals(DURATION, readGrid(new File(dir, "out/duration.flt")), 1e-5f);
        // Each grid gets a .hdr file beside it with the same base name.
        assertTrue(new File(dir, "depth.hdr").isFile() && new File(dir, "out/duration.hdr").isFile());
    }
}
