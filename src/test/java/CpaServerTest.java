/*
 * Tests Check Process against a CPA server on a local port. One test starts a stub server as its
 * own Java process; the other uses a fake that sends half a reply and hangs up. The check helper
 * drives the menu item and the CPA Setup dialog. Each test then reads the text Cpe put in
 * cpaMessageArea.
 */
import org.junit.Test;

import javax.swing.JTextField;

import java.awt.Cursor;
import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import static org.junit.Assert.assertEquals;

public class CpaServerTest {

    @Test
    public void checkProcessShowsTheFindingsOfTheServer() throws Exception {
        // Binding port 0 gets a free port from the system, which is closed again so the server can
        // take it.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        // Runs stubs/CpaServer.java as a single-file source program on the same Java as the test,
        // with its output on the test's console.
        Process server = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "stubs/CpaServer.java", java.lang.String.valueOf(port)).inheritIO().start();
        try {
            for (int i = 0; ; i++) {
                try {
                    new Socket("localhost", port).close();
                    break;
                } catch (java.io.IOException e) {
                    // Waits about 30 seconds at most, 301 connection tries 100 ms apart, and then
                    // fails with the last connection error.
                    if (i == 300) {
                        throw e;
                    }
                    Thread.sleep(100);
                }
            }

            Cpe cpe = Gui.openProcess();
            CpeProcess p = ((CpeProcessPanel) cpe.processPanelList.elementAt(0)).process;
            p.m_nodes.addElement(new CpeNode("Fetch Cart"));
            p.m_nodes.addElement(new CpeNode("Fill Cart"));
            // A before edge from the end of Fetch Cart to the begin of Fill Cart: the one
            // constraint the expected message counts.
            p.m_edges.addElement(new CpeEdge((CpeNode) p.m_nodes.elementAt(0), false, (CpeNode) p.m_nodes.elementAt(1), true));
            check(port);
            assertEquals("process is consistent: 2 nodes, 1 constraints\n", cpe.cpaMessageArea.getText());
        } finally {
            server.destroy();
        }
    }

    @Test
    public void checkProcessEndsWhenTheServerClosesBeforeItsEndLine() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        Gui.later(new Runnable() {
            public void run() {
                try {
                    Socket s = server.accept();
                    // The fake reads the request line, sends one line and closes with no end line,
                    // so the client meets the end of the stream.
                    new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                    s.getOutputStream().write("half a reply\n".getBytes());
                    s.close();
                } catch (java.io.IOException e) {
                }
            }
        });
        Cpe cpe = Gui.openProcess();
        check(server.getLocalPort());
        server.close();
        assertEquals("half a reply\n", cpe.cpaMessageArea.getText());
        // The cursor is back to default even though the server hung up early.
        assertEquals(Cursor.DEFAULT_CURSOR, cpe.getRootComponent().getCursor().getType());
    }

    static void check(int port) throws Exception {
        // The press runs on the returned thread, so this thread can fill in the dialog the menu
        // item opens.
        Thread t = Gui.press(Gui.menu("Tools>Assistant>Check Process"));
        Dialog d = Gui.dialog("CPA Setup");
        ((JTextField) Gui.all(d, JTextField.class).elementAt(0)).setText("localhost");
        ((JTextField) Gui.all(d, JTextField.class).elementAt(1)).setText(java.lang.String.valueOf(port));
        Gui.click(d, "OK");
        // Waits at most 20 seconds for the check to finish.
        t.join(20000);
    }
}
