/*
 * Tests the main window through its real logon dialog and menus. The program is started both as an
 * application and as an applet inside a Frame. The tests cover logging off and on again, tab
 * placement, the look-and-feel items, the About and Help dialogs, the Alt+L timer-logging key, and
 * Exit. Calls that show a modal dialog run on their own thread, which is joined with a 20-second
 * limit.
 */
import org.junit.Test;

import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class CpeTest {

    @Test
    public void startsWithLogonAndMenus() throws Exception {
        // The role is the index chosen in the logon combo box. Index 1 comes back as sessionType
        // 1.
        Cpe cpe = Gui.start("Ann", 1);
        assertEquals("Ann", cpe.userName);
        assertEquals(1, cpe.sessionType);
        assertEquals("Common Domain Editor", Cpe.frame.getTitle());
        assertEquals(4, cpe.menuBar.getMenuCount());
        java.lang.String[] names = {"File", "Options", "Tools", "Help"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], cpe.menuBar.getMenu(i).getText());
        }
    }

    @Test
    public void startsAsApplet() throws Exception {
        // The frame is shown before init, and the test later expects getFrame to return this frame
        // and to carry the program's title.
        final Frame frame = new Frame();
        final CpeApplet applet = new CpeApplet();
        frame.add(applet);
        frame.setSize(Cpe.WIDTH, Cpe.HEIGHT);
        frame.setVisible(true);
        // init blocks on the logon dialog, so it runs on a separate thread while Gui.logon answers
        // that dialog.
        Thread t = Gui.later(new Runnable() {
            public void run() {
                applet.init();
            }
        });
        Gui.logon("Bob", 0);
        t.join(20000);
        Cpe cpe = Cpe.sharedInstance();
        assertSame(applet, cpe.getParent());
        assertSame(frame, cpe.getFrame());
        assertEquals("Common Domain Editor", frame.getTitle());
        assertEquals("Bob", cpe.userName);
        frame.dispose();
    }

    @Test
    public void logoffShowsLogonAgainAndClearsTheDomain() throws Exception {
        Cpe cpe = Gui.start("Ann", 0);
        Gui.menu("File>New Domain").doClick();
        JMenuBar old = cpe.menuBar;
        // Logoff blocks until the new logon dialog is answered.
        Thread t = Gui.press(Gui.menu("File>Logoff"));
        Gui.logon("Carl", 1);
        t.join(20000);
        // After the new logon the domain is gone and the menu bar is a new object. The window
        // holds two components.
        assertNull(cpe.domainPane);
        assertEquals("Carl", cpe.userName);
        assertNotSame(old, cpe.menuBar);
        assertEquals(2, cpe.getComponentCount());
    }

    @Test
    public void tabPlacementMovesTheProcessTabs() throws Exception {
        Cpe cpe = Gui.start("Ann", 0);
        Gui.menu("Options>Tab Placement>Left").doClick();
        assertEquals(SwingConstants.LEFT, cpe.tabbedPane.getTabPlacement());
    }

    @Test
    public void metalAfterKhakiGivesMetalColours() throws Exception {
        Gui.start("Ann", 0);
        Gui.menu("Options>Java Look and Feel (Khaki)").doClick();
        // Khaki sets the control colour to (231, 215, 183). Choosing Metal afterwards must put
        // back (204, 204, 204) rather than keep the khaki values.
        assertEquals(new Color(231, 215, 183), UIManager.getColor("control"));
        Gui.menu("Options>Java Look and Feel (Metal)").doClick();
        assertEquals(new Color(204, 204, 204), UIManager.getColor("control"));

        //a look that is not on this system disables its item
        Gui.menu("Options>Windows Style Look and Feel").doClick();
        assertFalse(Gui.menu("Options>Windows Style Look and Feel").isEnabled());
    }

    @Test
    public void aboutShowsTheImageAndHelpSaysUnavailable() throws Exception {
        Gui.start("Ann", 0);
        Gui.menu("Help>About").doClick();
        Dialog about = Gui.dialog("About CPE");
        // The About dialog's first label carries the 320-pixel-wide image.
        assertEquals(320, ((JLabel) Gui.all(about, JLabel.class).elementAt(0)).getIcon().getIconWidth());
        Gui.click(about, "OK");

        Thread t = Gui.press(Gui.menu("Help>Contents"));
        Dialog help = Gui.dialog("CDE Message");
        assertEquals("Help is currently unavailable.", ((JOptionPane) Gui.all(help, JOptionPane.class).elementAt(0)).getMessage());
        Gui.click(help, "OK");
        t.join(20000);
    }

    @Test
    public void altKeyTogglesTimerLogging() throws Exception {
        Cpe cpe = Gui.start("Ann", 0);
        boolean before = Timer.getLogTimers();
        // The key binding on the tabbed pane is called directly with a null event. This flips the
        // global Timer logging flag.
        cpe.tabbedPane.getActionForKeyStroke(KeyStroke.getKeyStroke('l', ActionEvent.ALT_MASK)).actionPerformed(null);
        assertEquals(!before, Timer.getLogTimers());
        // Timer logging is a process-wide flag, so the earlier value is put back for later tests.
        Timer.setLogTimers(before);
    }

    @Test
    public void exitEndsTheProgram() throws Exception {
        Gui.start("Ann", 0);
        // This security manager allows every permission but turns System.exit into an exception
        // carrying the status. That way the test JVM survives Exit.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Gui.menu("File>Exit").doClick();
            // Reaching this line would mean Exit returned without asking to end the program.
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The manager is removed so later tests run without it.
            System.setSecurityManager(null);
        }
    }
}
