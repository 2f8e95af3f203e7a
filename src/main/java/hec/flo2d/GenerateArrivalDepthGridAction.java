/*
 * Opens a modal dialog that holds the import form. Once the user confirms valid input, it copies
 * the form's six values into a GenerateArrivalDepthGrids job and runs that job on a new thread
 * with a progress monitor. The nested dialog records whether it was dismissed through Cancel or
 * the window close box. Its OK handler asks the form to validate before hiding, so setVisible
 * returns only after one of those paths ends.
 */
package hec.flo2d;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;

import rma.swing.ButtonCmdPanel;
import rma.swing.ButtonCmdPanelListener;
import rma.util.RMAIO;

public class GenerateArrivalDepthGridAction extends AbstractAction {
    /**
     * Set on each action before the dialog is shown, because the dialog's OK handler reads it to
     * validate the form.
     */
    GenerateArrivalDepthGridPanel panel;

    public GenerateArrivalDepthGridAction() {
        putValue(Action.NAME, "Import Arrival Time/Depth Grids from Flo2D");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The owner is taken from the event source: a Frame is used directly, otherwise the window
        // holding the component. It is null when that window is not a Frame, and then the dialog
        // has no owner and is not centered.
        Object src = e.getSource();
        Frame parent = null;
        if (src instanceof Frame) {
            parent = (Frame) src;
        } else {
            Window w = SwingUtilities.windowForComponent((Component) src);
            parent = (w instanceof Frame) ? (Frame) w : null;
        }

        TempFrame tf = new TempFrame(parent, "Import Arrival and Depth Grids from Flo2D", true);
        panel = new GenerateArrivalDepthGridPanel();
        tf.add(panel, BorderLayout.CENTER);
        tf.pack();
        if (parent != null) {
            tf.setLocationRelativeTo(parent);
        }
        // Blocks here because the dialog is modal, until the button handler or the close box hides
        // it.
        tf.setVisible(true);
        if (tf.isCanceled()) {
            return;
        }

        //We now have all of our data
        String coordinateFile = panel.getCoordinateFilePath();
        String depthProfileFile = panel.getDepthProfileFilePath();
        String arrivalTimeGridFile = panel.getArrivalTimeGridPath();
        String depthGridFile = panel.getDepthGridPath();
        String durationGridFile = panel.getDurationGridPath();
        double depthThreshold = panel.getDepthThreshold();

        // The monitor's range is 0 to 100, and it is handed to the generator along with the paths
        // and threshold set below.
        GenerateArrivalDepthGrids generator = new GenerateArrivalDepthGrids(new ProgressMonitor(parent, "Importing Arrival and Depth Grids from Flo2D", "", 0, 100));
        generator.setDepthFile(coordinateFile);
        generator.setOutputDepthGrid(depthGridFile);
        generator.setOutputArrivalTimeGrid(arrivalTimeGridFile);
        generator.setOutputDurationGrid(durationGridFile);
        generator.setTimeDepthFile(depthProfileFile);
        generator.setDepthThreshold(depthThreshold);
        // Only a failure to start the thread reaches this catch; errors raised while the generator
        // runs happen on the new thread and are not posted here.
        try {
            //Run the import in the background
            Thread theThread = new Thread(generator);
            theThread.start();
        } catch (Exception ex) {
            RMAIO.postError(parent, ex.getMessage());
        }
    }
    /**
     * A modal dialog that adds the OK/Cancel bar below whatever the caller places in its center,
     * and keeps the outcome in canceled for the caller to read after setVisible returns.
     */
    private class TempFrame extends JDialog {
        boolean canceled = false;
        // OK and Cancel buttons
        ButtonCmdPanel buttonCmdPanel = new ButtonCmdPanel(12);

        public TempFrame(Frame parent, String title, boolean modal) {
            super(parent, modal);
            this.setTitle(title);
            JPanel tempPanel = new JPanel(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.weightx = 1.0d;
            gbc.weighty = 0.0d;
            gbc.anchor = GridBagConstraints.CENTER;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(5, 5, 5, 5);
            tempPanel.add(buttonCmdPanel, gbc);
            this.add(tempPanel, BorderLayout.SOUTH);

            buttonCmdPanel.addCmdPanelListener(new ButtonCmdPanelListener() {

                @Override
                public void buttonCmdActionPerformed(ActionEvent ae) {
                    // On OK with an invalid form the handler returns early and leaves the dialog
                    // open. Any other id matches neither case and just hides the dialog with
                    // canceled unchanged.
                    int id = ae.getID();
                    switch (id) {
                        case 4: // Cancel
                            canceled = true;
                            break;
                        case 8: // OK
                            if (!panel.isValidPanel()) {
                                return;
                            }
                            canceled = false;
                            break;
                    }
                    setVisible(false);

                }
            });
            this.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    super.windowClosing(e);
                    // Closing the window counts as a cancel; the JDialog default close operation
                    // then hides it, which releases the blocked setVisible call.
                    canceled = true;
                }
            });
        }

        public boolean isCanceled() {
            return canceled;
        }
    }
}
