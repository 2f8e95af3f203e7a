/*
 * Checks RegExpFileFilter in both modes. Normally it accepts names that match a pattern, and
 * directories. With reverse set it accepts only names that do not match.
 */
package hec.flo2d;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RegExpFileFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void acceptsMatchingNamesAndDirectories() throws Exception {
        // The pattern matches names ending in .flt.
        RegExpFileFilter filter = new RegExpFileFilter("Grid", List.of("^.+\\.(flt)"), false);
        assertTrue(filter.accept(new File(tmp.getRoot(), "arrival.flt")));
        assertFalse(filter.accept(new File(tmp.getRoot(), "arrival.hdr")));
        // grids does not match the pattern but is accepted because it is a directory.
        assertTrue(filter.accept(tmp.newFolder("grids")));
    }

    @Test
    public void reverseAcceptsOnlyNamesThatDoNotMatch() {
        RegExpFileFilter filter = new RegExpFileFilter(List.of("DEPTH.OUT"), true);
        // These files are never created, so their names alone decide.
        assertFalse(filter.accept(new File(tmp.getRoot(), "DEPTH.OUT")));
        assertTrue(filter.accept(new File(tmp.getRoot(), "TIMDEP.OUT")));
    }
}
