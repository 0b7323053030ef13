/*
 * Builds a window that puts a single-selection list of tray names beside and above panels taken
 * from a JFramePrincipal, and turns list selections into tray switches on that frame. The
 * constructor registers this frame with the Manipulator. crearComponentes then creates the
 * JFramePrincipal, registers it as well, and nests its listing and details scroll panes inside two
 * split panes. valueChanged maps the selected index back into Manipulator.nombresBandejas, so the
 * list order and the array order are the same by construction.
 */
package visual;

import engine.Manipulator;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JFrameMySplitPane extends JFrame implements ListSelectionListener {

    private Manipulator manipulator = null;
    JFramePrincipal framePrincipal = null;
    private JList<String> jList;
    private JSplitPane splitPane3;
    private JSplitPane splitPaneTop2;

    public JFrameMySplitPane(Manipulator manipulator_) {
        manipulator = manipulator_;
        // Registered before crearComponentes runs, so the Manipulator already holds this frame
        // when the JFramePrincipal is built from it.
        manipulator.setFrameSplit(this);
        crearComponentes();
        // Only the outer vertical split is added: it holds the horizontal split, which in turn
        // holds the tray list and the listing panel, with the details panel below.
        getContentPane().add(splitPane3);
    }

    private void crearComponentes() {

        // create list of names of boxes
        jList = new JList<String>(Manipulator.nombresBandejas);
        jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Index 0 is selected before the listener is attached on the next line, so this initial
        // selection does not call valueChanged.
        jList.setSelectedIndex(0);
        jList.addListSelectionListener(this);

        //Create the scroll pane and add the list to it.
        JScrollPane listScroll = new JScrollPane(jList);

        framePrincipal = new JFramePrincipal(manipulator);
        manipulator.setFramePrincipal(framePrincipal);
        JScrollPane listadoPanel = framePrincipal.getjPanel_listado();
        JScrollPane detailsPanel = framePrincipal.getjPanel_details();

        // create the splitPaneTop2

        splitPaneTop2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScroll, listadoPanel);
        splitPaneTop2.setOneTouchExpandable(true);
        // The divider starts 82 pixels from the left, which gives the tray list a narrow column;
        // its 50x50 minimum lets the user drag it narrower still.
        splitPaneTop2.setDividerLocation(82);
        // assign minimum sizes for top-left and top-right.
        Dimension minimumSize = new Dimension(50, 50);
        listScroll.setMinimumSize(minimumSize);
        minimumSize = new Dimension(720, 120);
        listadoPanel.setMinimumSize(minimumSize);
        // sizing for splitPaneTop2, which is a JSplitPane
        Dimension preferredSize = new Dimension(944, 300);
        splitPaneTop2.setPreferredSize(preferredSize);
        jList.addListSelectionListener(this);
        splitPaneTop2.setBorder(null);

        // create splitPane3
        splitPane3 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, splitPaneTop2, detailsPanel);
        splitPane3.setOneTouchExpandable(true);
        splitPane3.setDividerLocation(280);
        preferredSize = new Dimension(954, 790);
        splitPane3.setPreferredSize(preferredSize);
        detailsPanel.setMinimumSize(new Dimension(940, 400));
    }

    /** Listens to the list. */
    @Override
    public void valueChanged(ListSelectionEvent e) {

        //está seleccionado un directorio bandeja
        JList list = (JList) e.getSource();
        int index = list.getSelectedIndex();
        // getSelectedIndex returns -1 when the selection is cleared, and that value would be out
        // of range for the names array.
        if (index < 0) {
            return;
        }

        String nombre_bandeja = Manipulator.nombresBandejas[index];
        framePrincipal.setBandeja(nombre_bandeja);

        // The refresh runs after setBandeja has stored the new tray name, and the status line is
        // blanked afterwards.
        framePrincipal.actualizarBandejaActual();

        framePrincipal.setStatus("");
    }

    public JList getTrayList() {
        return jList;
    }

    /** Returns an ImageIcon, or null if the path was invalid. */
    protected static ImageIcon createImageIcon(String path) {
        // Class.getResource resolves a path without a leading slash relative to this class's
        // package and returns null when no resource matches.
        URL imgURL = JFrameMySplitPane.class.getResource(path);

        if (imgURL != null) {
            return new ImageIcon(imgURL);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    public JSplitPane getSplitPane3() {
        return splitPane3;
    }
}
