// Stand-in for the host program's Swing library: only what this plug-in calls.
package rma.swing;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A row of command buttons chosen by bit flags: 8 shows OK and 4 shows Cancel. A press tells each
 * listener with an ActionEvent whose id is the button's flag.
 */
public class ButtonCmdPanel extends JPanel {
    private final List<ButtonCmdPanelListener> listeners = new ArrayList<>();

    public ButtonCmdPanel(int buttons) {
        super(new FlowLayout(FlowLayout.RIGHT));
        addButton(buttons, 8, "OK");
        addButton(buttons, 4, "Cancel");
    }

    private void addButton(int buttons, int flag, String name) {
        if ((buttons & flag) == 0) {
            return;
        }
        JButton button = new JButton(name);
        button.addActionListener(e -> {
            ActionEvent event = new ActionEvent(this, flag, name);
            for (ButtonCmdPanelListener listener : listeners) {
                listener.buttonCmdActionPerformed(event);
            }
        });
        add(button);
    }

    public void addCmdPanelListener(ButtonCmdPanelListener listener) {
        listeners.add(listener);
    }
}
