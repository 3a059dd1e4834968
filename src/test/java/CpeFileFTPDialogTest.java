/*
 * Tests the file dialog through the real menus, for both local files and FTP. domain() builds a
 * domain tree with a nested action, a process with two nodes and two edges, and labels with
 * spaces, quotes and a backslash. use() presses a File menu item on its own thread, fills the
 * dialog's source choice and four text fields, clicks OK, then waits for that thread. text()
 * renders a tree through a dialog's domainText, which gives the exact text a save is expected to
 * write. Each test starts a fresh program, so they share no state beyond the static Cpe instance.
 */
import org.junit.Test;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import java.awt.Choice;
import java.awt.Dialog;
import java.awt.TextField;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CpeFileFTPDialogTest {

    /* a domain with nested actions, a process, and labels with spaces and a double quote */
    static Cpe domain() throws Exception {
        Cpe cpe = Gui.start("ann", 0);
        Gui.menu("File>New Domain").doClick();
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("Ware \"house\"");
        CpeActionItem load = new CpeActionItem("Load Cart");
        load.process = new CpeProcess();
        load.process.label = "Process_1_1";
        CpeNode fetch = new CpeNode("Fetch Cart");
        CpeNode fill = new CpeNode("Fill Cart (A-1)?");
        load.process.m_nodes.addElement(fetch);
        load.process.m_nodes.addElement(fill);
        // The two edges join the same pair of nodes in different ways. The export test shows the
        // booleans picking begin or end points: this CpeEdge(fetch,false,fill,true) becomes
        // "end_of 1 ---> begin_of 2", and the CpeEqEdge below becomes the two-way pair "begin_of 1
        // ---> begin_of 2, begin_of 2 ---> begin_of 1".
        load.process.m_edges.addElement(new CpeEdge(fetch, false, fill, true));
        load.process.m_edges.addElement(new CpeEqEdge(fetch, true, fill, true));
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(load);
        root.add(node);
        // A backslash and a quote in a label. On export, spaces and quotes become underscores
        // while the backslash is kept, giving check_\__cart_.
        node.add(new DefaultMutableTreeNode(new CpeActionItem("Check \\ \"Cart\"")));
        ((DefaultTreeModel) cpe.domainPane.tree.getModel()).setRoot(root);
        return cpe;
    }

    /* run a File menu item and fill its dialog */
    static void use(java.lang.String item, java.lang.String title, java.lang.String source, java.lang.String host, java.lang.String file) throws Exception {
        // The dialog is modal, so doClick blocks until it closes. It therefore runs on a separate
        // thread while this one finds and fills the dialog.
        Thread t = Gui.press(Gui.menu(item));
        Dialog d = Gui.dialog(title);
        ((Choice) Gui.all(d, Choice.class).elementAt(0)).select(source);
        // The field order is host, user, password, file name. The user and password match the
        // account on the fake FTP server.
        java.lang.String[] values = {host, "ann", "secret", file};
        for (int i = 0; i < 4; i++) {
            ((TextField) Gui.all(d, TextField.class).elementAt(i)).setText(values[i]);
        }
        Gui.click(d, "OK");
        t.join(20000);
        // A null ftpDlg after the join shows the program let go of the dialog once OK had
        // finished.
        assertNull(Cpe.sharedInstance().ftpDlg);
    }

    static java.lang.String text(DefaultMutableTreeNode root) {
        // The dialog is built only to reach domainText for this tree. Disposing it first keeps it
        // from lingering as a window.
        CpeFileFTPDialog dialog = new CpeFileFTPDialog("", 'S', new javax.swing.JTree(root));
        dialog.dispose();
        return dialog.domainText();
    }

    static java.lang.String lastMessage(Cpe cpe) {
        // Messages pile up in the area, so the newest one is whatever follows the last newline.
        java.lang.String[] lines = cpe.messageArea.getText().split("\n");
        return lines[lines.length - 1];
    }

    @Test
    public void savesAndOpensAFileTheSame() throws Exception {
        Cpe cpe = domain();
        java.lang.String saved = text((DefaultMutableTreeNode) cpe.domainPane.tree.getModel().getRoot());
        File file = File.createTempFile("domain", ".cpd");

        // Debugging is turned on just for this save, so that each action written is logged. It is
        // turned off again straight after.
        Gui.menu("Options>Debugging").doClick();
        use("File>Save Domain As...", "FTP/File Save...", "File", "", file.getPath());
        Gui.menu("Options>Debugging").doClick();
        // The logged label keeps its backslash and quote unchanged.
        assertTrue(cpe.messageArea.getText().contains("Wrote action Check \\ \"Cart\"\n"));
        assertEquals("Domain saved to " + file.getPath() + ".", lastMessage(cpe));
        // The file's bytes, read as UTF-8, must equal domainText exactly, so saving adds nothing
        // around that text.
        assertEquals(saved, new java.lang.String(Files.readAllBytes(file.toPath()), "UTF-8"));

        use("File>Open Domain...", "FTP/File Open...", "File", "", file.getPath());
        assertEquals("Domain opened from " + file.getPath() + ".", lastMessage(cpe));
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) cpe.domainPane.tree.getModel().getRoot();
        assertEquals(saved, text(root));
        CpeProcess p = ((CpeActionItem) ((DefaultMutableTreeNode) root.getChildAt(0)).getUserObject()).process;
        // Reopening must rebuild the second edge as a CpeEqEdge, not as a plain CpeEdge.
        assertEquals("CpeEqEdge", p.m_edges.elementAt(1).getClass().getName());
        file.delete();
    }

    @Test
    public void exportsSchemas() throws Exception {
        Cpe cpe = domain();
        File file = File.createTempFile("domain", ".tf");
        use("File>Export to...>TF v2.3", "Export to TF...", "File", "", file.getPath());
        assertEquals("schema load_cart;\n"
                + "  expands {load_cart};\n"
                + "  nodes 1 action {fetch_cart},\n"
                + "        2 action {fill_cart__a_1_v};\n"
                + "  orderings end_of 1 ---> begin_of 2, begin_of 1 ---> begin_of 2, begin_of 2 ---> begin_of 1;\n"
                + "end_schema;\n"
                + "\n"
                + "schema check_\\__cart_;\n"
                + "  expands {check_\\__cart_};\n"
                + "end_schema;\n", new java.lang.String(Files.readAllBytes(file.toPath()), "UTF-8"));
        file.delete();
    }

    @Test
    public void badInputEndsInAMessage() throws Exception {
        Cpe cpe = domain();
        File file = File.createTempFile("domain", ".cpd");
        // The process refers to nodes 1 and 2 that it never declares. The parse error names the
        // line and the first missing node.
        Files.write(file.toPath(), "domain \"D\" { action \"A\" { process \"P\" { before end 1 begin 2; } } }".getBytes());
        use("File>Open Domain...", "FTP/File Open...", "File", "", file.getPath());
        assertTrue(lastMessage(cpe), lastMessage(cpe).startsWith("Could not parse " + file.getPath() + ": Line 1: there is no node 1."));

        // Text that stops short still ends in a parse message rather than an exception.
        Files.write(file.toPath(), "domain D".getBytes());
        use("File>Open Domain...", "FTP/File Open...", "File", "", file.getPath());
        assertTrue(lastMessage(cpe), lastMessage(cpe).startsWith("Could not parse " + file.getPath()));

        // Once the file is deleted, opening it fails at the I/O stage, which is reported as "Could
        // not use" instead of "Could not parse".
        file.delete();
        use("File>Open Domain...", "FTP/File Open...", "File", "", file.getPath());
        assertTrue(lastMessage(cpe), lastMessage(cpe).startsWith("Could not use " + file.getPath()));

        //an empty file name is refused and the dialog stays open
        Thread t = Gui.press(Gui.menu("File>Save Domain As..."));
        Dialog d = Gui.dialog("FTP/File Save...");
        ((TextField) Gui.all(d, TextField.class).elementAt(3)).setText("");
        Gui.click(d, "OK");
        assertEquals("No file name given.", lastMessage(cpe));
        assertTrue(d.isShowing());
        Gui.click(d, "Cancel");
        t.join(20000);
        assertNull(cpe.ftpDlg);
    }

    @Test
    public void savesAndOpensOverFtp() throws Exception {
        FakeFtpServer server = new FakeFtpServer();
        // Port 0 lets the server take any free port, which is read back for the host string.
        server.setServerControlPort(0);
        server.addUserAccount(new UserAccount("ann", "secret", "/"));
        UnixFakeFileSystem files = new UnixFakeFileSystem();
        // The fake file system starts empty, so the home directory "/" of the account has to be
        // added before anything can be stored there.
        files.add(new DirectoryEntry("/"));
        server.setFileSystem(files);
        server.start();
        try {
            Cpe cpe = domain();
            java.lang.String host = "localhost:" + server.getServerControlPort();
            java.lang.String saved = text((DefaultMutableTreeNode) cpe.domainPane.tree.getModel().getRoot());

            use("File>Save Domain As...", "FTP/File Save...", "FTP", host, "domain.cpd");
            assertEquals("Domain saved to ftp://ann@" + host + "/domain.cpd.", lastMessage(cpe));
            assertTrue(files.exists("/domain.cpd"));

            // New Domain runs first, so the comparison below rests on the tree that was read back
            // over FTP.
            Gui.menu("File>New Domain").doClick();
            use("File>Open Domain...", "FTP/File Open...", "FTP", host, "domain.cpd");
            assertEquals("Domain opened from ftp://ann@" + host + "/domain.cpd.", lastMessage(cpe));
            assertEquals(saved, text((DefaultMutableTreeNode) cpe.domainPane.tree.getModel().getRoot()));
        } finally {
            // The server is stopped even when an assertion fails, so its port and threads do not
            // outlive the test.
            server.stop();
        }
    }
}
