// Stand-in for the host program's Swing library: only what this plug-in calls.
package com.rma.swing;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * A path text field with a browse button; the button opens a file chooser offering the filters
 * given and puts the chosen file's path in the field.
 */
public class RmaFileChooserField extends JPanel {
    private final JTextField textField = new JTextField();
    private List<FileFilter> filters = List.of();

    public RmaFileChooserField() {
        super(new BorderLayout());
        JButton browse = new JButton("...");
        browse.addActionListener(e -> browse());
        add(textField, BorderLayout.CENTER);
        add(browse, BorderLayout.EAST);
    }

    private void browse() {
        JFileChooser chooser = new JFileChooser(textField.getText());
        for (FileFilter filter : filters) {
            chooser.addChoosableFileFilter(filter);
        }
        if (!filters.isEmpty()) {
            chooser.setFileFilter(filters.get(0));
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            textField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    public void setFilters(List<FileFilter> filters) {
        this.filters = filters;
    }

    public String getText() {
        return textField.getText();
    }
}
