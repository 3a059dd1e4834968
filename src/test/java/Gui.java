import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.MenuElement;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.Vector;

/**
 * Drives the real dialogs: a call that blocks on a modal dialog runs on its own thread, and the
 * dialog that shows is found over Window.getWindows().
 */
public class Gui {

    /* start as the program does, answering the logon dialog */
    static Cpe start(java.lang.String name, int role) throws Exception {
        if (Cpe.frame != null) {
            Cpe.frame.dispose();
        }
        Thread t = later(new Runnable() {
            public void run() {
                Cpe.main(new java.lang.String[0]);
            }
        });
        logon(name, role);
        t.join(20000);
        return Cpe.sharedInstance();
    }

    /* start, then a new domain with the action Load Cart and its process open */
    static Cpe openProcess() throws Exception {
        Cpe cpe = start("Ann", 0);
        menu("File>New Domain").doClick();
        input(button(cpe.domainPane, "New Action..."), "Input", "Load Cart");
        cpe.domainPane.tree.setSelectionRow(1);
        click(cpe.domainPane, "Open Process");
        return cpe;
    }

    static void logon(java.lang.String name, int role) throws Exception {
        Dialog d = dialog("CDE Logon");
        ((JTextField) all(d, JTextField.class).elementAt(0)).setText(name);
        ((JComboBox) all(d, JComboBox.class).elementAt(0)).setSelectedIndex(role);
        click(d, "OK");
    }

    static Thread later(Runnable r) {
        Thread t = new Thread(r);
        t.start();
        return t;
    }

    /* click a button that may block on a dialog */
    static Thread press(final AbstractButton b) {
        return later(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /* press b, type text into the dialog titled title and click OK */
    static void input(AbstractButton b, java.lang.String title, java.lang.String text) throws Exception {
        Thread t = press(b);
        Dialog d = dialog(title);
        ((JTextField) all(d, JTextField.class).elementAt(0)).setText(text);
        click(d, "OK");
        t.join(20000);
    }

    /* the showing dialog with this title */
    static Dialog dialog(java.lang.String title) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Window[] windows = Window.getWindows();
            for (int j = 0; j < windows.length; j++) {
                if (windows[j] instanceof Dialog && windows[j].isShowing() && title.equals(((Dialog) windows[j]).getTitle())) {
                    return (Dialog) windows[j];
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /* the components of a type inside c, depth first */
    static Vector all(Container c, Class type) {
        Vector found = new Vector();
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.addElement(children[i]);
            }
            if (children[i] instanceof Container) {
                found.addAll(all((Container) children[i], type));
            }
        }
        return found;
    }

    static AbstractButton button(Container c, java.lang.String text) {
        Vector buttons = all(c, AbstractButton.class);
        for (int i = 0; i < buttons.size(); i++) {
            if (text.equals(((AbstractButton) buttons.elementAt(i)).getText())) {
                return (AbstractButton) buttons.elementAt(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    static void click(Container c, java.lang.String text) {
        button(c, text).doClick();
    }

    /* a menu item by its path, as "File>Export to...>TF v2.3" */
    static JMenuItem menu(java.lang.String path) {
        MenuElement m = Cpe.sharedInstance().menuBar;
        java.lang.String[] names = path.split(">");
        for (int i = 0; i < names.length; i++) {
            MenuElement[] subs = m.getSubElements();
            if (subs.length == 1 && subs[0] instanceof JPopupMenu) {
                subs = subs[0].getSubElements();
            }
            for (int j = 0; j < subs.length; j++) {
                if (names[i].equals(((JMenuItem) subs[j]).getText())) {
                    m = subs[j];
                }
            }
        }
        return (JMenuItem) m;
    }
}
