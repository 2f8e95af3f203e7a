package hec.flo2d;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each cell id in a whitespace-separated coordinate file to its x/y location, as read by
 * read().
 */
public class DepthLocationReader {

    /**
     * Returns the element count of a token array, treating null as zero.
     */
    private int lengthOf(String[] array) {
        if (array == null) {
            return 0;
        } else {
            return array.length;
        }
    }

    /**
     * Reads whitespace separated "id x y" lines into a map of cell id to location.
     *
     * @param stream the coordinate file contents
     * @return the locations keyed by cell id
     * @throws IOException if a line has fewer than three columns
     */
    public Map<Integer, Point2D> read(InputStream stream) throws IOException {
        Map<Integer, Point2D> returnValue = new HashMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));

        String line = null;
        int lineNum = 0;
        while ((line = reader.readLine()) != null) {
            lineNum++;
            // Trimming first stops leading blanks from giving an empty first token, so "  7 1.5
            // 2.0" splits into three tokens rather than four.
            String[] tokens = line.trim().split("\\s+");
            // An empty or blank line yields one empty token and fails this check, so blank lines
            // are rejected rather than skipped.
            if (lengthOf(tokens) < 3) {
                throw new IOException("An unexpected number of columns was found in the coordinate file at line " + lineNum + ".");
            }
            // Parsing fails with an unchecked NumberFormatException, not an IOException, when a
            // column is not a number; columns past the third are ignored.
            double x = Double.valueOf(tokens[1]);
            double y = Double.valueOf(tokens[2]);
            int id = Integer.valueOf(tokens[0]);

            Point2D point = new Point2D.Double(x, y);
            // A repeated cell id overwrites the earlier location, so the last line for an id wins.
            returnValue.put(id, point);
        }
        return returnValue;
    }
}
