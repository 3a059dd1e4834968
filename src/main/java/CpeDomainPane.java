/*
 * Shows the domain as a tree and lets the user grow it and open processes from it. New Action asks
 * for a name and appends a node under the selected action, or under the root, whose user object is
 * a plain string rather than a CpeActionItem. Open Process looks for the selected action's process
 * among the panels Cpe keeps in processPanelList. When none matches it asks Cpe for a new tab,
 * then brings that process forward. Both buttons depend on selectedItem, which gives null when
 * nothing is selected and when the root is selected.
 */
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

/**
 * <DT><PRE>The domain tree: the root names the domain, every other node holds a
 * CpeActionItem.</PRE>
 */
public class CpeDomainPane extends JPanel {

    Cpe cpe;

    public JTree tree;

    public CpeDomainPane(Cpe cpe) {
        this.cpe = cpe;
        this.setLayout(new BorderLayout());

        tree = new JTree(new DefaultMutableTreeNode("Domain"));
        this.add(new JScrollPane(tree), BorderLayout.CENTER);

        JPanel buttonPane = new JPanel();

        JButton button = new JButton("New Action...");
        buttonPane.add(button);
        button.addActionListener
                (
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                newAction();
                            }
                        }
                );

        button = new JButton("Open Process");
        buttonPane.add(button);
        button.addActionListener
                (
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                openProcess();
                            }
                        }
                );

        this.add(buttonPane, BorderLayout.SOUTH);
    }


    /* the selected action, or null */
    CpeActionItem selectedItem() {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        // The instanceof test filters out the root, whose user object is the String "Domain", so
        // selecting the root counts as no action.
        if (node != null && node.getUserObject() instanceof CpeActionItem) {
            return (CpeActionItem) node.getUserObject();
        }
        return null;
    }


    /* add an action under the selected one, or under the root */
    public void newAction() {
        java.lang.String name = JOptionPane.showInputDialog(cpe.getFrame(), "Name of the new action:");
        // Cancel gives null and an empty name is refused, so this path never adds a blank action.
        if (name == null || name.equals("")) {
            return;
        }

        DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) model.getRoot();
        // With the root or nothing selected, selectedItem is null and the root stays the parent.
        if (selectedItem() != null) {
            parent = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
        }

        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new CpeActionItem(name));
        // Inserting at an index equal to the child count appends the node last and notifies the
        // model, so the tree shows it without a reload.
        model.insertNodeInto(node, parent, parent.getChildCount());
        tree.scrollPathToVisible(new TreePath(node.getPath()));
    }


    /* open the process of the selected action in a tab, or bring its tab forward */
    public void openProcess() {
        CpeActionItem item = selectedItem();
        if (item == null) {
            JOptionPane.showMessageDialog(cpe.getFrame(),
                    "Select an action first.",
                    "CDE Message",
                    JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        boolean open = false;
        Enumeration e = cpe.processPanelList.elements();
        // The scan matches by identity and is skipped while the action has no process yet, so a
        // first open of an action leaves open false and goes to newProcess.
        while (item.process != null && e.hasMoreElements()) {
            if (((CpeProcessPanel) e.nextElement()).process == item.process) {
                open = true;
                break;
            }
        }

        if (!open) {
            cpe.newProcess(item);
        }
        // Runs whether the tab was found or just made, so opening the same action again only
        // switches tabs.
        cpe.bringProcToFront(item.process);
    }
}
