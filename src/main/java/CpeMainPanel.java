/*
 * Builds the tab for one action's process: a seven-button tool bar over a CpeProcessPanel that
 * draws the process, plus the editing actions those buttons run. The constructor makes the
 * action's process when it has none, gives it a label, and hands the drawing panel to Cpe before
 * laying out. Adding nodes and edges changes the process's vectors in place and repaints. Copy and
 * Paste go through node and edge vectors held on the shared Cpe, so a process copied in one tab
 * can be pasted into another. Rename and Close leave the tab work to Cpe.
 */
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <DT><PRE>The panel of one process tab: a tool bar over the drawn process.</PRE>
 */
public class CpeMainPanel extends JPanel {

    java.lang.String key;

    public CpeProcess process;

    public CpeProcessPanel processPanel;

    public CpeMainPanel(java.lang.String key, CpeActionItem cpa) {
        this.key = key;

        // An action opened before keeps its process object, with its nodes and edges.
        if (cpa.process == null) {
            cpa.process = new CpeProcess();
        }
        //the label must equal the tab title that newProcess gives
        if (cpa.process.label.equals("")) {
            // For key Process_2 the label becomes Process_2_1. A label already set, as after a
            // rename, is kept.
            cpa.process.label = key + "_1";
        }
        process = cpa.process;

        processPanel = new CpeProcessPanel(process);
        // Open Process finds open processes through the panels in Cpe's processPanelList.
        Cpe.sharedInstance().addProcess(processPanel);

        //one listener serves the tool bar and dispatches on the button text
        ActionListener tools = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A button's action command defaults to its text, so each branch must match a
                // label in names exactly.
                java.lang.String text = e.getActionCommand();
                if (text.equals("Add Node...")) {
                    addNode();
                } else if (text.equals("Add Before...")) {
                    addEdge(false);
                } else if (text.equals("Add Equal...")) {
                    addEdge(true);
                } else if (text.equals("Copy")) {
                    copy();
                } else if (text.equals("Paste")) {
                    paste();
                } else if (text.equals("Rename...")) {
                    rename();
                } else if (text.equals("Close...")) {
                    Cpe.sharedInstance().closeProcess();
                }
            }
        };

        //two rows, so that all the tools show in a narrow tab
        JPanel toolBar = new JPanel(new GridLayout(0, 4));
        // Seven buttons over four columns give a row of four and a row of three.
        java.lang.String[] names = {"Add Node...", "Add Before...", "Add Equal...", "Copy", "Paste", "Rename...", "Close..."};
        for (int i = 0; i < names.length; i++) {
            JButton button = new JButton(names[i]);
            button.setMargin(new Insets(0, 0, 0, 0));
            button.addActionListener(tools);
            toolBar.add(button);
        }

        this.setLayout(new BorderLayout());
        this.add(toolBar, BorderLayout.NORTH);
        this.add(processPanel, BorderLayout.CENTER);
    }


    public java.lang.String getKey() {
        return key;
    }


    /* ask a label and add a node */
    public void addNode() {
        java.lang.String label = JOptionPane.showInputDialog(Cpe.sharedInstance().getFrame(), "Label of the new node:");
        // Cancel gives null and an empty label is refused, so in both cases no node is added.
        if (label == null || label.equals("")) {
            return;
        }
        process.m_nodes.addElement(new CpeNode(label));
        processPanel.repaint();
    }


    /* ask two points and add a before edge, or an equal edge */
    public void addEdge(boolean equal) {
        // With no nodes there is nothing to pick, so the user is told and nothing changes.
        if (process.m_nodes.size() == 0) {
            JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(),
                    "There are no nodes.",
                    "CDE Message",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        JComboBox fromNode = new JComboBox();
        JComboBox toNode = new JComboBox();
        Enumeration e = process.m_nodes.elements();
        // Both combo boxes list the labels in m_nodes order, so a selected index is also the
        // node's place in m_nodes, even when two labels are equal.
        while (e.hasMoreElements()) {
            java.lang.String label = ((CpeNode) e.nextElement()).m_lbl;
            fromNode.addItem(label);
            toNode.addItem(label);
        }
        java.lang.String[] points = {"begin", "end"};
        JComboBox fromPoint = new JComboBox(points);
        JComboBox toPoint = new JComboBox(points);

        Object[] message = {"From node and point:", fromNode, fromPoint, "To node and point:", toNode, toPoint};
        Object[] options = {"OK", "Cancel"};
        int result = JOptionPane.showOptionDialog(Cpe.sharedInstance().getFrame(),
                message,
                equal ? "Add Equal" : "Add Before",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);
        // Only OK returns 0. Cancel gives 1 and closing the window gives -1.
        if (result != 0) {
            return;
        }

        CpeNode from = (CpeNode) process.m_nodes.elementAt(fromNode.getSelectedIndex());
        CpeNode to = (CpeNode) process.m_nodes.elementAt(toNode.getSelectedIndex());
        if (equal) {
            // Index 0 is "begin", so picking begin gives true. End of node 1 to begin of node 2
            // gives fromPosition false and toPosition true.
            process.m_edges.addElement(new CpeEqEdge(from, fromPoint.getSelectedIndex() == 0, to, toPoint.getSelectedIndex() == 0));
        } else {
            process.m_edges.addElement(new CpeEdge(from, fromPoint.getSelectedIndex() == 0, to, toPoint.getSelectedIndex() == 0));
        }
        processPanel.repaint();
    }


    /* this process's nodes and edges into the copy space */
    public void copy() {
        Cpe cpe = Cpe.sharedInstance();
        cpe.clearCopySpace();
        // The copy space holds the same node and edge objects, not copies, so at paste time each
        // edge's ends can be found in cpNodes by identity.
        cpe.cpNodes.addAll(process.m_nodes);
        cpe.cpEdges.addAll(process.m_edges);
    }


    /* add copies of the copy space, the copied edges joined to the copied nodes */
    public void paste() {
        Cpe cpe = Cpe.sharedInstance();
        Vector copies = new Vector();

        Enumeration e = cpe.cpNodes.elements();
        while (e.hasMoreElements()) {
            // New nodes with the same labels, so the pasted process shares no node with the
            // source, and each further paste adds another set.
            CpeNode node = new CpeNode(((CpeNode) e.nextElement()).m_lbl);
            copies.addElement(node);
            process.m_nodes.addElement(node);
        }

        e = cpe.cpEdges.elements();
        while (e.hasMoreElements()) {
            CpeEdge edge = (CpeEdge) e.nextElement();
            // Each end of an edge maps by its place in cpNodes to the new node at the same place.
            // An edge from cpNodes 0 to cpNodes 1 joins copies 0 and 1.
            CpeNode from = (CpeNode) copies.elementAt(cpe.cpNodes.indexOf(edge.m_from));
            CpeNode to = (CpeNode) copies.elementAt(cpe.cpNodes.indexOf(edge.m_to));
            if (edge instanceof CpeEqEdge) {
                process.m_edges.addElement(new CpeEqEdge(from, edge.fromPosition, to, edge.toPosition));
            } else {
                process.m_edges.addElement(new CpeEdge(from, edge.fromPosition, to, edge.toPosition));
            }
        }
        processPanel.repaint();
    }


    /* rename the tab, and the label follows */
    public void rename() {
        java.lang.String name = JOptionPane.showInputDialog(Cpe.sharedInstance().getFrame(), "New name of the process:", process.label);
        if (name == null || name.equals("")) {
            return;
        }
        // renameTab gets the old label while process.label still holds it; only then does the
        // label change, so label and tab title stay equal.
        Cpe.sharedInstance().renameTab(process.label, name);
        process.label = name;
    }
}
