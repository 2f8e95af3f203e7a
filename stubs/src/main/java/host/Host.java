// Stand-in for the host program: a frame whose menu holds the plug-in's action, and nothing more.
package host;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import hec.flo2d.GenerateArrivalDepthGridAction;

public class Host {

    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Host");
            JMenu menu = new JMenu("Tools");
            menu.add(new JMenuItem(new GenerateArrivalDepthGridAction()));
            JMenuBar menuBar = new JMenuBar();
            menuBar.add(menu);
            frame.setJMenuBar(menuBar);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setSize(400, 300);
            frame.setVisible(true);
        });
    }
}
