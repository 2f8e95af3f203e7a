// Stand-in for the host program's Swing library: only what this plug-in calls.
package rma.swing;

import java.awt.event.ActionEvent;

/**
 * Told of each press in a ButtonCmdPanel; the event's id is the pressed button's flag.
 */
public interface ButtonCmdPanelListener {
    void buttonCmdActionPerformed(ActionEvent e);
}
