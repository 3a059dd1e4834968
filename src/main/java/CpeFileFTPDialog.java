/*
 * A modal dialog that reads a domain into a tree or writes it out, chosen by mode 'O', 'S' or 'E',
 * through either a local file or an ftp URL. Its fields start from the host, user, password and
 * file name kept on the shared Cpe, and ok stores the entries back there, so the next dialog shows
 * them again. Opening runs the shared parser over the stream and swaps the tree's root. Saving
 * writes the text from domainText and actionText, and exporting writes the TF schemas from tfText.
 * Once a file name is given, ok ends in close, which clears Cpe's reference to the dialog.
 */
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;

/**
 * <DT><PRE>Opens ('O'), saves ('S') or exports to TF ('E') the domain of a tree,
 * from or to a local file or over FTP.</PRE>
 */
public class CpeFileFTPDialog extends Dialog {

    char mode;

    JTree tree;

    public Choice source;

    public TextField host;

    public TextField user;

    public TextField password;

    public TextField file;

    public CpeFileFTPDialog(java.lang.String title, char mode, JTree tree) {
        // The dialog is modal over the shared frame, so the frame takes no input while it is
        // shown.
        super(Cpe.sharedInstance().getFrame(), title, true);
        this.mode = mode;
        this.tree = tree;
        Cpe cpe = Cpe.sharedInstance();

        setLayout(new BorderLayout(15, 15));
        Panel panel = new Panel();
        // Five label and field rows, in the order they are added below.
        panel.setLayout(new GridLayout(5, 2));

        source = new Choice();
        source.addItem("File");
        source.addItem("FTP");
        host = new TextField(cpe.hostName);
        user = new TextField(cpe.userName);
        password = new TextField(cpe.password);
        password.setEchoChar('*');
        file = new TextField(cpe.fileName, 20);

        panel.add(new JLabel("File or FTP:"));
        panel.add(source);
        panel.add(new JLabel("Host:"));
        panel.add(host);
        panel.add(new JLabel("User:"));
        panel.add(user);
        panel.add(new JLabel("Password:"));
        panel.add(password);
        panel.add(new JLabel("File name:"));
        panel.add(file);
        add("Center", panel);

        Panel buttonPane = new Panel();

        JButton button = new JButton("OK");
        buttonPane.add(button);
        button.addActionListener
                (
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                ok();
                            }
                        }
                );

        button = new JButton("Cancel");
        buttonPane.add(button);
        button.addActionListener
                (
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                close();
                            }
                        }
                );

        add("South", buttonPane);
        pack();
    }


    /* dispose, so that Cpe builds a new dialog next time */
    void close() {
        dispose();
        Cpe.sharedInstance().ftpDlg = null;
    }


    /* store the values on Cpe, then read or write the domain */
    public void ok() {
        Cpe cpe = Cpe.sharedInstance();
        // An empty file name returns before close, so the dialog stays open for another try.
        if (file.getText().equals("")) {
            cpe.displayMessage("No file name given.");
            return;
        }

        // The entries are stored before the attempt, so they are kept even when the transfer
        // fails.
        cpe.hostName = host.getText();
        cpe.userName = user.getText();
        cpe.password = password.getText();
        cpe.fileName = file.getText();

        // The choice holds exactly the two items "File" and "FTP".
        boolean ftp = source.getSelectedItem().equals("FTP");
        //the password is not shown in messages
        java.lang.String where = ftp ? "ftp://" + cpe.userName + "@" + cpe.hostName + "/" + cpe.fileName : cpe.fileName;

        try {
            // The URL exists only for FTP, with user and password in its user info part. The file
            // branches below use cpe.fileName and never touch url.
            URL url = ftp ? new URL("ftp://" + cpe.userName + ":" + cpe.password + "@" + cpe.hostName + "/" + cpe.fileName) : null;
            if (mode == 'O') {
                InputStream in = ftp ? url.openStream() : new FileInputStream(cpe.fileName);
                try {
                    // ReInit points the shared parser at the new stream with UTF-8 decoding.
                    // Domain then returns the root of a tree built from it.
                    cpe.cpdParse.ReInit(in, "UTF-8");
                    DefaultMutableTreeNode root = cpe.cpdParse.Domain();
                    ((DefaultTreeModel) tree.getModel()).setRoot(root);

                    Enumeration e = root.preorderEnumeration();
                    // The first node of the preorder walk is the root, whose user object names the
                    // domain rather than holding an action, so it is skipped before the casts.
                    e.nextElement();
                    while (e.hasMoreElements()) {
                        debug("Read", (CpeActionItem) ((DefaultMutableTreeNode) e.nextElement()).getUserObject());
                    }
                } finally {
                    // The stream is closed in finally, so a parse failure does not leave the file
                    // or connection open.
                    in.close();
                }
                cpe.displayMessage("Domain opened from " + where + ".");
            } else {
                // The whole text is built before any stream opens, so nothing is written if
                // building it fails.
                java.lang.String text = (mode == 'S') ? domainText() : tfText();
                OutputStream out;
                if (ftp) {
                    URLConnection connection = url.openConnection();
                    // Setting doOutput makes the connection send, so getOutputStream writes to the
                    // ftp path.
                    connection.setDoOutput(true);
                    out = connection.getOutputStream();
                } else {
                    out = new FileOutputStream(cpe.fileName);
                }
                Writer writer = new OutputStreamWriter(out, "UTF-8");
                writer.write(text);
                // Closing the writer flushes its buffer and closes the stream under it, which
                // completes the write.
                writer.close();
                cpe.displayMessage(((mode == 'S') ? "Domain saved to " : "Domain exported to ") + where + ".");
            }
        } catch (IOException e) {
            // Shows where the transfer failed, a value that leaves the password out.
            cpe.displayMessage("Could not use " + where + ": " + e);
        } catch (Exception e) {
            // Any other exception is reported as a parse failure, with its message.
            cpe.displayMessage("Could not parse " + where + ": " + e.getMessage());
        } catch (TokenMgrError e) {
            cpe.displayMessage("Could not parse " + where + ": " + e.getMessage());
        }
        // Reached after success and after each caught failure, so the dialog closes either way.
        close();
    }


    /* one line for each action item while debugging */
    void debug(java.lang.String verb, CpeActionItem item) {
        // Debug lines go to the message area only while the flag is set.
        if (Cpe.sharedInstance().debugFlag) {
            Cpe.sharedInstance().displayMessage(verb + " action " + item.name);
        }
    }


    /* a string in double quotes, with \" and \\ as escapes */
    static java.lang.String quote(java.lang.String s) {
        // Backslashes are doubled first, so the backslash added before each quote is not doubled
        // again. For example a"b\c becomes "a\"b\\c".
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }


    /* the domain file text */
    java.lang.String domainText() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
        // The root's user object gives the domain name, so a root holding Domain starts the text
        // with domain "Domain" {.
        StringBuffer b = new StringBuffer("domain " + quote(root.getUserObject().toString()) + " {\n");
        actionText(root, "    ", b);
        return b.append("}\n").toString();
    }


    /* the actions under parent, each with its process, then its sub-actions */
    void actionText(DefaultMutableTreeNode parent, java.lang.String indent, StringBuffer b) {
        Enumeration e = parent.children();
        // Depth first: each action's process block comes before its sub-actions, which the
        // recursive call writes with four more spaces of indent.
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            CpeActionItem item = (CpeActionItem) node.getUserObject();
            debug("Wrote", item);

            b.append(indent + "action " + quote(item.name) + " {\n");
            CpeProcess p = item.process;
            // An action never opened has no process, so its body holds only its sub-actions.
            if (p != null) {
                b.append(indent + "    process " + quote(p.label) + " {\n");
                // Nodes are listed in m_nodes order, which fixes the 1-based numbers the edges use
                // below.
                for (int i = 0; i < p.m_nodes.size(); i++) {
                    b.append(indent + "        node " + quote(((CpeNode) p.m_nodes.elementAt(i)).m_lbl) + ";\n");
                }
                for (int i = 0; i < p.m_edges.size(); i++) {
                    CpeEdge edge = (CpeEdge) p.m_edges.elementAt(i);
                    // Points are named by node number, which is indexOf plus one. An edge from the
                    // end of the first node to the begin of the second is written as before end 1
                    // begin 2;.
                    b.append(indent + "        " + ((edge instanceof CpeEqEdge) ? "equal " : "before ") +
                            (edge.fromPosition ? "begin " : "end ") + (p.m_nodes.indexOf(edge.m_from) + 1) + " " +
                            (edge.toPosition ? "begin " : "end ") + (p.m_nodes.indexOf(edge.m_to) + 1) + ";\n");
                }
                b.append(indent + "    }\n");
            }
            actionText(node, indent + "    ", b);
            b.append(indent + "}\n");
        }
    }


    /* the TF text: one schema for each action item, in tree order */
    java.lang.String tfText() {
        Cpe cpe = Cpe.sharedInstance();
        StringBuffer b = new StringBuffer();

        Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).preorderEnumeration();
        //the root names the domain
        e.nextElement();
        while (e.hasMoreElements()) {
            CpeActionItem item = (CpeActionItem) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
            debug("Exported", item);

            // A blank line separates schemas, with none before the first.
            if (b.length() > 0) {
                b.append("\n");
            }
            java.lang.String name = cpe.prologPrepStr(item.name);
            b.append("schema " + name + ";\n  expands {" + name + "};\n");

            CpeProcess p = item.process;
            // Nodes are numbered from 1 in m_nodes order, one per line after the first, as 1
            // action {…}, 2 action {…}. The section is left out when the action has no process or
            // no nodes.
            if (p != null && p.m_nodes.size() > 0) {
                b.append("  nodes ");
                for (int i = 0; i < p.m_nodes.size(); i++) {
                    b.append(((i > 0) ? ",\n        " : "") + (i + 1) + " action {" +
                            cpe.prologPrepStr(((CpeNode) p.m_nodes.elementAt(i)).m_lbl) + "}");
                }
                b.append(";\n");
            }
            if (p != null && p.m_edges.size() > 0) {
                // The keyword prefixes the first ordering and a comma each later one, so all edges
                // form one list ended by a semicolon. A before edge from the end of node 1 to the
                // begin of node 2 gives orderings end_of 1 ---> begin_of 2;.
                java.lang.String separator = "  orderings ";
                for (int i = 0; i < p.m_edges.size(); i++) {
                    CpeEdge edge = (CpeEdge) p.m_edges.elementAt(i);
                    java.lang.String from = (edge.fromPosition ? "begin_of " : "end_of ") + (p.m_nodes.indexOf(edge.m_from) + 1);
                    java.lang.String to = (edge.toPosition ? "begin_of " : "end_of ") + (p.m_nodes.indexOf(edge.m_to) + 1);
                    //an equal edge is the two orderings both ways
                    b.append(separator + from + " ---> " + to);
                    if (edge instanceof CpeEqEdge) {
                        b.append(", " + to + " ---> " + from);
                    }
                    separator = ", ";
                }
                b.append(";\n");
            }
            // Every schema is closed, even one with no nodes or orderings.
            b.append("end_schema;\n");
        }
        return b.toString();
    }
}
