/*
 * Checks the two readers on in-memory text. TimeDepthReader pairs a time line with the following
 * id and depth row. It stops at a blank line and rejects malformed blocks with IOException.
 * DepthLocationReader throws on a row with too few columns.
 */
package hec.flo2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Test;

public class ReadersTest {

    private static TimeDepthReader timeDepthReader(String text) {
        TimeDepthReader reader = new TimeDepthReader();
        reader.setInputStream(new ByteArrayInputStream(text.getBytes()));
        return reader;
    }

    @Test
    public void blankLineEndsTheDepthProfiles() throws IOException {
        TimeDepthReader reader = timeDepthReader("0.5\n1 0.2 0 0\n\n1.0\n1 0.3 0 0\n");
        // The result joins the time 0.5 with the id and depth of the row, dropping the last two
        // columns.
        assertEquals("0.5 1 0.2", reader.readLine());
        assertNull(reader.readLine());
    }

    @Test
    public void malformedDepthProfilesThrow() {
        // Cases: a row with no time line first, a time that is not a number, and a time with no
        // row after it.
        assertThrows(IOException.class, () -> timeDepthReader("1 0.2\n").readLine());
        assertThrows(IOException.class, () -> timeDepthReader("noon\n1 0.2\n").readLine());
        assertThrows(IOException.class, () -> timeDepthReader("0.5\n").readLine());
    }

    @Test
    public void coordinateLineWithTooFewColumnsThrows() {
        DepthLocationReader reader = new DepthLocationReader();
        // The second row has only an id and one coordinate.
        assertThrows(IOException.class, () -> reader.read(new ByteArrayInputStream("1 10.0 20.0\n2 30.0\n".getBytes())));
    }
}
