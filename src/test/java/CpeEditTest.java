/*
 * Drives the editor through its buttons and dialogs: building an action tree, opening processes in
 * tabs, adding nodes and edges, copying and pasting between tabs, and renaming and closing a tab.
 * The helpers find a tab's panel, select a tree node and fill the four picks of an edge dialog.
 * The second test runs Check Process after the last tab is closed.
 */
import org.junit.Test;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import java.awt.Choice;
import java.awt.Dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class CpeEditTest {

    static CpeMainPanel panel(Cpe cpe, int tab) {
        // Finds the tab's panel by its place among the CpeMainPanels in the tabbed pane.
        return (CpeMainPanel) Gui.all(cpe.tabbedPane, CpeMainPanel.class).elementAt(tab);
    }

    static void select(Cpe cpe, DefaultMutableTreeNode node) {
        cpe.domainPane.tree.setSelectionPath(new TreePath(node.getPath()));
    }

    /* Add Before... or Add Equal...: from node and point, to node and point */
    static void edge(CpeMainPanel p, java.lang.String text, int from, int fromPoint, int to, int toPoint) throws Exception {
        Thread t = Gui.press(Gui.button(p, text + "..."));
        Dialog d = Gui.dialog(text);
        // The picks follow the order of the dialog's combo boxes: from node, from point, to node,
        // to point. Point 0 is begin and 1 is end.
        int[] picks = {from, fromPoint, to, toPoint};
        for (int i = 0; i < 4; i++) {
            ((JComboBox) Gui.all(d, JComboBox.class).elementAt(i)).setSelectedIndex(picks[i]);
        }
        Gui.click(d, "OK");
        t.join(20000);
    }

    @Test
    public void editsProcessesInTabs() throws Exception {
        Cpe cpe = Gui.start("Ann", 0);
        Gui.menu("File>New Domain").doClick();
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) cpe.domainPane.tree.getModel().getRoot();

        Gui.input(Gui.button(cpe.domainPane, "New Action..."), "Input", "Load Cart");
        DefaultMutableTreeNode load = (DefaultMutableTreeNode) root.getChildAt(0);
        select(cpe, load);
        // Load Cart is selected, so Check Cart goes under it. The empty name that follows adds
        // nothing.
        Gui.input(Gui.button(cpe.domainPane, "New Action..."), "Input", "Check Cart");
        Gui.input(Gui.button(cpe.domainPane, "New Action..."), "Input", "");
        assertEquals(1, root.getChildCount());
        assertEquals(1, load.getChildCount());
        DefaultMutableTreeNode check = (DefaultMutableTreeNode) load.getChildAt(0);
        assertEquals("Check Cart", check.toString());

        // Load Cart is still selected, so its process opens first, in tab Process_1_1.
        Gui.click(cpe.domainPane, "Open Process");
        assertEquals("Process_1_1", cpe.tabbedPane.getTitleAt(0));
        assertEquals(1, cpe.processPanelList.size());

        CpeMainPanel first = panel(cpe, 0);
        Gui.input(Gui.button(first, "Add Node..."), "Input", "Fetch Cart");
        Gui.input(Gui.button(first, "Add Node..."), "Input", "Fill Cart");
        Gui.input(Gui.button(first, "Add Node..."), "Input", "");
        // End of Fetch Cart before begin of Fill Cart, which the fromPosition false and toPosition
        // true checks below expect.
        edge(first, "Add Before", 0, 1, 1, 0);
        // An equal edge between the begin points of both nodes.
        edge(first, "Add Equal", 0, 0, 1, 0);
        CpeProcess p1 = first.process;
        assertEquals(2, p1.m_nodes.size());
        CpeEdge before = (CpeEdge) p1.m_edges.elementAt(0);
        assertEquals("CpeEdge", before.getClass().getName());
        assertSame(p1.m_nodes.elementAt(0), before.m_from);
        assertEquals(false, before.fromPosition);
        assertEquals(true, before.toPosition);
        assertEquals("CpeEqEdge", p1.m_edges.elementAt(1).getClass().getName());

        Gui.click(first, "Copy");
        select(cpe, check);
        // Check Cart's process opens in a second tab, which is selected.
        Gui.click(cpe.domainPane, "Open Process");
        assertEquals(2, cpe.tabbedPane.getTabCount());
        assertEquals("Process_2_1", cpe.tabbedPane.getTitleAt(1));
        assertEquals(1, cpe.tabbedPane.getSelectedIndex());

        CpeMainPanel second = panel(cpe, 1);
        Gui.click(second, "Paste");
        CpeProcess p2 = second.process;
        assertEquals(2, p2.m_nodes.size());
        assertEquals(2, p2.m_edges.size());
        CpeEdge copied = (CpeEdge) p2.m_edges.elementAt(1);
        assertEquals("CpeEqEdge", copied.getClass().getName());
        // The pasted equal edge joins the new nodes, not the ones in the first tab.
        assertSame(p2.m_nodes.elementAt(0), copied.m_from);
        assertSame(p2.m_nodes.elementAt(1), copied.m_to);

        //open again brings the tab forward, no new one
        select(cpe, load);
        Gui.click(cpe.domainPane, "Open Process");
        assertEquals(2, cpe.tabbedPane.getTabCount());
        assertEquals(0, cpe.tabbedPane.getSelectedIndex());

        Gui.input(Gui.button(second, "Rename..."), "Input", "Check Flow");
        assertEquals("Check Flow", cpe.tabbedPane.getTitleAt(1));
        assertEquals("Check Flow", p2.label);

        Thread t = Gui.press(Gui.button(second, "Close..."));
        Dialog d = Gui.dialog("Close Process...");
        ((Choice) Gui.all(d, Choice.class).elementAt(0)).select("Check Flow");
        Gui.click(d, "OK");
        t.join(20000);
        assertEquals(1, cpe.tabbedPane.getTabCount());
        assertEquals("Process_1_1", cpe.tabbedPane.getTitleAt(0));
        assertEquals(1, cpe.processPanelList.size());
        assertSame(p1, ((CpeProcessPanel) cpe.processPanelList.elementAt(0)).process);
        assertNull(cpe.closeDlg);
    }

    @Test
    public void checkProcessAfterTheLastCloseSaysThereAreNone() throws Exception {
        Cpe cpe = Gui.openProcess();
        // Removes the only open process, so the check has none to send.
        cpe.closeProcess("Process_1_1");

        Thread t = Gui.press(Gui.menu("Tools>Assistant>Check Process"));
        Dialog d = Gui.dialog("CDE Message");
        assertEquals("There are no processes.", ((JOptionPane) Gui.all(d, JOptionPane.class).elementAt(0)).getMessage());
        Gui.click(d, "OK");
        t.join(20000);
    }
}
