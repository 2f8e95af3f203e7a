/*
 * Drives the plug-in through its Swing UI from start to finish. startHost launches host.Host once
 * and keeps the menu item in a static field that every test shares. Each test clicks that item
 * from a helper thread, waits for a dialog by its title, and fills the panel's private fields by
 * reflection. It then presses a button by its label. Output grids are compared with the expected
 * arrays in GenerateArrivalDepthGridsTest, and the tests poll for them because the import finishes
 * on its own thread.
 */
package hec.flo2d;

import static hec.flo2d.GenerateArrivalDepthGridsTest.readGrid;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the host stand-in and fires the plug-in's menu item, then works the dialog as a user would.
 */
public class GenerateArrivalDepthGridActionTest {
    /**
     * Matched exactly against a dialog's title in waitForDialog to find the plug-in's dialog.
     */
    private static final String TITLE = "Import Arrival and Depth Grids from Flo2D";
    /**
     * Set on the event thread in startHost and read by every test. fillFields also casts its
     * action to GenerateArrivalDepthGridAction to reach the panel.
     */
    private static JMenuItem item;

    /**
     * A fresh folder for each test holds the generated inputs and the written grids, so outputs
     * from one test never satisfy another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void startHost() throws Exception {
        // main only queues the frame's creation with invokeLater. The invokeAndWait below is
        // queued after it, so the frame exists and is showing when the search runs.
        host.Host.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> {
            // If several JFrames were showing, the last one would win. host.Host shows one, whose
            // first menu's first item is the plug-in's action.
            for (Frame frame : Frame.getFrames()) {
                if (frame.isShowing() && frame instanceof JFrame) {
                    item = ((JFrame) frame).getJMenuBar().getMenu(0).getItem(0);
                }
            }
        });
    }

    @Test
    public void okImportsTheChosenFiles() throws Exception {
        fillAndPress("OK");
        // The import runs on its own thread and writes the duration grid last.
        File duration = new File(tmp.getRoot(), "duration.flt");
        // Polls up to 100 times 100 ms, about 10 s, until the file reaches 36 bytes: nine 4-byte
        // floats for the 3 by 3 grid.
        for (int i = 0; i < 100 && duration.length() < 36; i++) {
            Thread.sleep(100);
        }
        assertArrayEquals(GenerateArrivalDepthGridsTest.ARRIVAL, readGrid(new File(tmp.getRoot(), "arrival.flt")), 1e-5f);
        assertArrayEquals(GenerateArrivalDepthGridsTest.DEPTH, readGrid(new File(tmp.getRoot(), "depth.flt")), 1e-5f);
        assertArrayEquals(GenerateArrivalDepthGridsTest.DURATION, readGrid(duration), 1e-5f);
    }

    @Test
    public void importFailureIsShown() throws Exception {
        // A folder where the arrival time header goes makes the import fail.
        tmp.newFolder("arrival.hdr");
        fillAndPress("OK");
        // The title is exactly "Error", which is the title RMAIO.postError gives its dialog.
        JOptionPane error = findAll(waitForDialog("Error"), JOptionPane.class).get(0);
        assertTrue(error.getMessage().toString().contains("arrival.hdr"));
        // Setting the option pane's value closes its dialog, so no stale window is left for later
        // tests.
        SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
    }

    @Test
    public void cancelStartsNothing() throws Exception {
        fillAndPress("Cancel");
        // Half a second is allowed for any import to start. A started import would write
        // arrival.hdr.
        Thread.sleep(500);
        assertFalse(new File(tmp.getRoot(), "arrival.hdr").exists());
    }

    @Test
    public void okWithBlankFieldsKeepsTheDialogOpen() throws Exception {
        Thread click = clickMenuItem();
        JDialog dialog = waitForDialog(TITLE);
        press(dialog, "OK");
        // This title ends in a period, so it is a different dialog from the "Error" one that
        // import failures use.
        JOptionPane error = findAll(waitForDialog("Error."), JOptionPane.class).get(0);
        assertTrue(error.getMessage().toString().startsWith("The Depth Profile file does not exist."));
        SwingUtilities.invokeAndWait(() -> error.setValue(JOptionPane.OK_OPTION));
        // An empty task flushes the events queued before it, so the dialog has reacted to the
        // closed message before isShowing is checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(dialog.isShowing());
        press(dialog, "Cancel");
        click.join(5000);
    }

    /** Opens the dialog from the menu, fills it with the test's files and presses the button. */
    private void fillAndPress(String button) throws Exception {
        Thread click = clickMenuItem();
        JDialog dialog = waitForDialog(TITLE);
        fillFields(tmp.getRoot());
        press(dialog, button);
        click.join(5000);
        // Shows the press closed the dialog and let the action return within 5 s.
        assertFalse(click.isAlive());
    }

    /** Clicks the menu item on the event thread; the thread returned ends when the action returns. */
    private static Thread clickMenuItem() {
        // invokeAndWait may not be called from the event thread itself, and doClick may block
        // until the dialog closes, so it runs on a separate thread while the test keeps polling.
        // An exception ends only that thread.
        Thread click = new Thread(() -> {
            try {
                SwingUtilities.invokeAndWait(item::doClick);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        click.start();
        return click;
    }

    private void fillFields(File dir) throws Exception {
        File depthFile = new File(dir, "DEPTH.OUT");
        File timeDepthFile = new File(dir, "TIMDEP.OUT");
        // DEPTH.OUT holds the coordinates and goes in the coordinate field; TIMDEP.OUT holds the
        // profiles.
        GenerateArrivalDepthGridsTest.writeInputs(depthFile, timeDepthFile);
        GenerateArrivalDepthGridPanel panel = ((GenerateArrivalDepthGridAction) item.getAction()).panel;
        // Swing components are changed on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            setText(panel, "mCoordinateFileText", depthFile.getPath());
            setText(panel, "mDepthProfileText", timeDepthFile.getPath());
            // 0.4 is the threshold the expected ARRIVAL and DURATION arrays were worked out for.
            setText(panel, "mDepthThresholdText", "0.4");
            setText(panel, "mArrivalTimeGridText", new File(dir, "arrival.flt").getPath());
            setText(panel, "mDepthGridText", new File(dir, "depth.flt").getPath());
            setText(panel, "mDurationGridText", new File(dir, "duration.flt").getPath());
        });
    }

    private static void setText(GenerateArrivalDepthGridPanel panel, String fieldName, String text) {
        try {
            // getDeclaredField finds only fields declared on the panel class itself. A misspelt
            // name becomes an IllegalStateException.
            Field field = GenerateArrivalDepthGridPanel.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            Component component = (Component) field.get(panel);
            // A field may be a JTextField or a container, such as RmaFileChooserField, that wraps
            // one. In the second case the first text field found depth-first is used.
            JTextField textField = component instanceof JTextField ? (JTextField) component : findAll((Container) component, JTextField.class).get(0);
            textField.setText(text);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Presses a dialog button later on the event thread, since the press may open a modal message. */
    private static void press(JDialog dialog, String text) {
        SwingUtilities.invokeLater(() -> {
            for (AbstractButton button : findAll(dialog, AbstractButton.class)) {
                // Only the first button whose label matches is clicked.
                if (text.equals(button.getText())) {
                    button.doClick();
                    return;
                }
            }
            fail("no button " + text);
        });
    }

    private static JDialog waitForDialog(String title) throws InterruptedException {
        // Waits up to about 10 s, then fails with AssertionError.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog " + title);
    }

    /**
     * Depth-first, each parent before its children and siblings in component order. A matching
     * container is still searched for matches inside it.
     */
    private static <T> List<T> findAll(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(findAll((Container) child, type));
            }
        }
        return found;
    }
}
