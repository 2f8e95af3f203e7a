/*
 * Builds the import form: six labeled rows for the coordinate and depth-profile input files, the
 * depth threshold, and the arrival-time, maximum-depth and duration output grids. The constructor
 * lays out the controls, then restricts the first four file choosers to matching name patterns.
 * The getters hand the raw field text to the caller. isValidPanel checks that the inputs exist and
 * the outputs are named, and asks before any existing output is overwritten, so it should run
 * before the getters' values are used.
 */
package hec.flo2d;

import com.rma.swing.RmaFileChooserField;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileFilter;

import rma.swing.text.DecimalNumberDocument;

public class GenerateArrivalDepthGridPanel extends JPanel {

    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private RmaFileChooserField mArrivalTimeGridText;
    private RmaFileChooserField mCoordinateFileText;
    private RmaFileChooserField mDepthGridText;
    private RmaFileChooserField mDepthProfileText;
    private JTextField mDepthThresholdText;
    private RmaFileChooserField mDurationGridText;

    /**
     * Creates new form GenerateArrivalDepthGrid
     */
    public GenerateArrivalDepthGridPanel() {
        initComponents();
        // Must follow initComponents, since the threshold field is null until it is created there.
        mDepthThresholdText.setDocument(new DecimalNumberDocument());

        // Each of the two input choosers gets one filter whose pattern is the fixed Flo2D output
        // file name.
        String filterName = "DEPTH.OUT";
        String filterDesc = "Flo2D Depth File (DEPTH.OUT)";
        List regExpressions = new ArrayList(1);
        regExpressions.add(filterName);
        FileFilter filter = new RegExpFileFilter(filterDesc, regExpressions, false);
        List filters = new ArrayList(1);
        filters.add(filter);
        mCoordinateFileText.setFilters(filters);

        filterName = "TIMDEP.OUT";
        filterDesc = "Flo2D Depth Velocity File(timdep.out)";
        regExpressions = new ArrayList(1);
        regExpressions.add(filterName);
        filter = new RegExpFileFilter(filterDesc, regExpressions, false);
        filters = new ArrayList(1);
        filters.add(filter);
        mDepthProfileText.setFilters(filters);

        // The arrival and depth outputs share a pattern that accepts any name with at least one
        // character before .flt. The duration chooser gets no filter at all.
        filterName = "^.+\\.(flt)";
        filterDesc = "Arrival Time Grid(*.flt)";
        regExpressions = new ArrayList(1);
        regExpressions.add(filterName);
        filter = new RegExpFileFilter(filterDesc, regExpressions, false);
        filters = new ArrayList(1);
        filters.add(filter);
        mArrivalTimeGridText.setFilters(filters);

        filterName = "^.+\\.(flt)";
        filterDesc = "Depth Grid(*.flt)";
        regExpressions = new ArrayList(1);
        regExpressions.add(filterName);
        filter = new RegExpFileFilter(filterDesc, regExpressions, false);
        filters = new ArrayList(1);
        filters.add(filter);
        mDepthGridText.setFilters(filters);
    }

    /**
     * Creates every control and arranges them with GroupLayout in two columns: labels on the left
     * and fields on the right.
     */
    private void initComponents() {

        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        mCoordinateFileText = new RmaFileChooserField();
        mDepthProfileText = new RmaFileChooserField();
        mArrivalTimeGridText = new RmaFileChooserField();
        mDepthGridText = new RmaFileChooserField();
        mDepthThresholdText = new JTextField();
        jLabel6 = new JLabel();
        mDurationGridText = new RmaFileChooserField();

        jLabel1.setText("Coordinate File (depth.out):");

        jLabel2.setText("Depth Profiles File (timdep.out):");

        jLabel3.setText("Depth Threshold:");

        jLabel4.setText("Arrival Time Grid:");

        jLabel5.setText("Maximum Depth Grid:");

        jLabel6.setText("Duration Grid:");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Each field has a preferred width of 223 and a maximum of Short.MAX_VALUE, so widening
        // the panel stretches the fields while the label column keeps its width.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jLabel5)
                .addComponent(jLabel4)
                .addComponent(jLabel3)
                .addComponent(jLabel2)
                .addComponent(jLabel1)
                .addComponent(jLabel6))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(mDepthThresholdText, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)
                .addComponent(mArrivalTimeGridText, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)
                .addComponent(mDepthGridText, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)
                .addComponent(mDepthProfileText, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)
                .addComponent(mCoordinateFileText, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE)
                .addComponent(mDurationGridText, GroupLayout.DEFAULT_SIZE, 223, Short.MAX_VALUE))
                .addContainerGap()));
        // Rows stack in the order coordinate, depth profile, threshold, arrival, depth, duration.
        // The threshold row aligns trailing edges instead of baselines, and the final flexible gap
        // takes any extra height below the last row.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel1)
                .addComponent(mCoordinateFileText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel2)
                .addComponent(mDepthProfileText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                .addComponent(jLabel3)
                .addComponent(mDepthThresholdText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel4)
                .addComponent(mArrivalTimeGridText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel5)
                .addComponent(mDepthGridText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(jLabel6)
                .addComponent(mDurationGridText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Shows the form alone in a frame, with no OK/Cancel bar and no validation, for checking
        // the layout by itself.
        JFrame frame = new JFrame();
        frame.setLocation(100, 100);
        frame.getContentPane().add(new GenerateArrivalDepthGridPanel());
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * The path getters return the field text unchanged, without trimming or checking, so callers
     * that need usable paths should call isValidPanel first.
     */
    public String getArrivalTimeGridPath() {
        return mArrivalTimeGridText.getText();
    }

    public String getDepthGridPath() {
        return mDepthGridText.getText();
    }

    public String getCoordinateFilePath() {
        return mCoordinateFileText.getText();
    }

    public String getDurationGridPath() {
        return mDurationGridText.getText();
    }

    public String getDepthProfileFilePath() {
        return mDepthProfileText.getText();
    }

    /**
     * Empty or non-numeric text yields 0.0 rather than an error; for example, a blank field and
     * "abc" both return 0.0. isValidPanel does not check this value.
     */
    public double getDepthThreshold() {
        try {
            return Double.valueOf(mDepthThresholdText.getText());
        } catch (NumberFormatException e) {
            return 0.0d;
        }
    }

    /**
     * Error dialogs are parented to this panel so they appear over the form.
     */
    private void showErrorMessage(String msg) {
        JOptionPane.showMessageDialog(this, msg, "Error.", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns the JOptionPane result. Closing the prompt gives CLOSED_OPTION, which the checks
     * below treat the same as No.
     */
    private int postYesNoMessage(String msg) {
        return JOptionPane.showConfirmDialog(this, msg, "Message.", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Stops at the first failure and shows one message, so problems surface one at a time in this
     * order: depth profile, coordinate, then the arrival, depth and duration grids.
     */
    public boolean isValidPanel() {
        File f = new File(getDepthProfileFilePath());
        if (!f.exists()) {
            showErrorMessage("The Depth Profile file does not exist.\nPlease enter a new file.");
            return false;
        }
        f = new File(getCoordinateFilePath());
        if (!f.exists()) {
            showErrorMessage("The Coordinate file does not exist.\nPlease enter a new file.");
            return false;
        }
        // An output path only needs to be non-empty; the file does not have to exist, and its
        // parent folder is not checked.
        String path = getArrivalTimeGridPath();
        if ((path == null) || (path.length() == 0)) {
            showErrorMessage("The Arrival Time Grid file is not defined.\nPlease enter a new file.");
            return false;
        }
        f = new File(path);
        if (f.exists()) {
            // Declining the overwrite returns false, so the dialog stays open for a different
            // path. The existing file is not touched here.
            int option = postYesNoMessage("The selected Arrival Time Grid file already exists.\nWould you like to overwrite?");
            if (option != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        path = getDepthGridPath();
        if ((path == null) || (path.length() == 0)) {
            showErrorMessage("The Depth Grid file is not defined.\nPlease enter a new file.");
            return false;
        }

        f = new File(path);
        if (f.exists()) {
            int option = postYesNoMessage("The selected Depth Grid file already exists.\nWould you like to overwrite?");
            if (option != JOptionPane.YES_OPTION) {
                return false;
            }
        }
        path = getDurationGridPath();
        if ((path == null) || (path.length() == 0)) {
            showErrorMessage("The Duration Grid file is not defined.\nPlease enter a new file.");
            return false;
        }

        f = new File(path);
        if (f.exists()) {
            int option = postYesNoMessage("The selected Duration Grid file already exists.\nWould you like to overwrite?");
            if (option != JOptionPane.YES_OPTION) {
                return false;
            }
        }

        // Reached only when both inputs exist and all three outputs are named and are either new
        // or approved for overwrite.
        return true;
    }
}
