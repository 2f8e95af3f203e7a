// Stand-in for the host program's library: only what this plug-in calls.
package rma.util;

import java.awt.Component;

import javax.swing.JOptionPane;

public class RMAIO {

    /**
     * Shows the message in an error dialog over the parent.
     */
    public static void postError(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
