import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.RepaintManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <DT><PRE>Main panel of the Common Domain Editor: domain pane, process tabs
 * and message areas.</PRE>
 */
public class Cpe extends JPanel {

    /**
     * Each constructor call overwrites this. sharedInstance(), setWait, setNormal, updateRoot and
     * the tab listeners all go through the last Cpe built.
     */
    static Cpe instance;

    Applet applet;

    public Font defaultFont = new Font("Courier", Font.PLAIN, 12);

    public java.lang.String currentUI = "Metal";

    public java.lang.String hostName = "www.editor-host.example";

    public java.lang.String userName = "";

    public java.lang.String fileName = "";

    public java.lang.String password = "";

    public java.lang.String slot = "00";

    public java.lang.String cpaURL = "???.editor-host.example";

    public int cpaPort = 6792;

    Cpe cpe;          //Cpe reference to this
    public int sessionType = 0;      //Session Type 0=DE 1=DS

    /**
     * Holds CpeProcessPanel entries. Closing and checking look them up by process.label, which is
     * expected to equal the tab title.
     */
    Vector processPanelList = new Vector();

    public static int WIDTH = 690;

    public static int HEIGHT = 520;

    public static int INITIAL_WIDTH = 400;

    public static int INITIAL_HEIGHT = 200;

    public static JFrame frame;

    /**
     * Incremented by newProcess to number default panel names, and reset to 0 by newDomain and
     * newLogon.
     */
    public int processCount = 0;

    public int objectCount = 0;

    public boolean debugFlag = false;       //global var for debugging

    public boolean tfExport = false;

    public JTabbedPane tabbedPane = null;

    public JMenuBar menuBar = null;

    public CpeDomainPane domainPane = null;

    public JSplitPane splitPane = null;

    public CpeFileFTPDialog ftpDlg = null;

    public Dialog closeDlg = null;

    public Choice closeChoice = null;

    public Dialog logonDlg = null;

    public Choice logonChoice = null;

    public TextField logonName = null;

    Dialog aboutBox;
    JDialog helpBox;
    JCheckBoxMenuItem cb;
    JRadioButtonMenuItem rb;
    public TabPlacementChanger tabPlacement;

    public JTabbedPane statusTabbedPane = null;

    public CpeMessageArea messageArea = null;

    public CpeMessageArea cpaMessageArea = null;

    public JSplitPane workSplitPane = null;

    public JPanel workPane = null;

    public cpd cpdParse = new cpd(System.in);

    public Vector cpNodes = new Vector(); //vector of cp nodes

    public Vector cpEdges = new Vector(); //vector of cp edges

    public Vector cpText = new Vector();  //vector of cp textblocks


    public Cpe() {
        this(null);
    }

    /**
     * The order matters. instance is set first because getFrame, updateRoot and setNormal reach
     * the root through sharedInstance(). In standalone mode the static frame must be set before
     * construction. As an applet, the applet must already sit inside a Frame.
     */
    public Cpe(Applet app) {
        // Builds the panel with double buffering off.
        super(false);

        instance = this;

        //set applet
        applet = app;

        cpe = this;
        this.setName("Main Cde Panel");
        this.setFont(defaultFont);

        //set title
        this.getFrame().setTitle("Common Domain Editor");

        //this layout manager
        this.setLayout(new BorderLayout());

        statusTabbedPane = new JTabbedPane();
        workPane = new JPanel();
        workPane.setLayout(new GridLayout(1, 1));

        statusTabbedPane.setPreferredSize(new Dimension(100, 100));
        workPane.setPreferredSize(new Dimension(400, 400));

        JScrollPane scrollPane;
        JPanel textPane;

        textPane = new JPanel();
        textPane.setLayout(new GridLayout(1, 1));
        messageArea = new CpeMessageArea();
        messageArea.setEditable(false);
        messageArea.setFont(defaultFont);

        scrollPane = new JScrollPane(messageArea);
        textPane.add(scrollPane);
        statusTabbedPane.addTab("General", null, textPane);

        textPane = new JPanel();
        textPane.setLayout(new GridLayout(1, 1));
        cpaMessageArea = new CpeMessageArea();
        cpaMessageArea.setEditable(false);
        cpaMessageArea.setFont(defaultFont);

        scrollPane = new JScrollPane(cpaMessageArea);
        textPane.add(scrollPane);
        // The title "CPA Output" is looked up by name in cpaProcessCheck.
        statusTabbedPane.addTab("CPA Output", null, textPane);

        statusTabbedPane.setTabPlacement(SwingConstants.BOTTOM);

        // The work pane sits on top and the message tabs below.
        workSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, workPane, statusTabbedPane);

        workSplitPane.setContinuousLayout(true);
        workSplitPane.setOneTouchExpandable(true);

        // Same preferred size as the domain split pane built in newDomain.
        workSplitPane.setPreferredSize(new Dimension(650, 348));

        this.add(workSplitPane, BorderLayout.CENTER);

        //initialize
        updateRoot();
        setNormal();

        //add the tabbedpane
        tabbedPane = new JTabbedPane();

        //toggle timer logging
        tabbedPane.registerKeyboardAction(
                new ToggleLogging(), KeyStroke.getKeyStroke('l', ActionEvent.ALT_MASK),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        //set default tab placement
        tabbedPane.setTabPlacement(SwingConstants.BOTTOM);
        createTabListener();
    }


    /* standalone start: the frame must exist before the panel */
    public static void main(java.lang.String[] args) {
        frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Cpe cpe = new Cpe();
        frame.getContentPane().add(cpe, BorderLayout.CENTER);
        frame.setSize(WIDTH, HEIGHT);
        frame.show();
        cpe.showLogon();
    }


    /**
     * Only records the panel. The tab is added by newProcess. Duplicate labels are kept, and name
     * lookups act on the first match.
     */
    public void addProcess(CpeProcessPanel newProcess) {
        //add it
        processPanelList.addElement(newProcess);
    }


    /**
     * Selects the first tab whose title equals the process label. With no match nothing changes.
     * The label must not be null.
     */
    public void bringProcToFront(CpeProcess process) {
        //assume process label is matched to tabs all = *name*
        int tabCount = tabbedPane.getTabCount();

        for (int i = 0; i < tabCount; i++) {
            //if name is the same
            if (process.label.equals(tabbedPane.getTitleAt(i))) {
                tabbedPane.setSelectedIndex(i);
                updateRoot();
                break;
            }
        }
    }


    /* clears the copy spaces */
    public void clearCopySpace() {
        // All three copy buffers are always cleared together.
        cpNodes.removeAllElements();
        cpEdges.removeAllElements();
        cpText.removeAllElements();
    }


    /* close a process */
    public void closeProcess() {
        // With no processes, no dialog is shown.
        if (processPanelList.size() == 0) {
            return;
        }

        //set up the dialog
        closeDlg = new Dialog(getFrame(),
                "Close Process...", true);
        closeDlg.setLayout(new BorderLayout(15, 15));
        Panel panel = new Panel();
        panel.setLayout(new GridLayout(1, 2));
        panel.add(new JLabel("Which process:"));

        //populate the working set list
        closeChoice = new Choice();

        CpeProcessPanel t = null;
        Enumeration e = processPanelList.elements();
        while (e.hasMoreElements()) {
            t = (CpeProcessPanel) e.nextElement();
            closeChoice.addItem(t.process.label);
        }
        panel.add(closeChoice);


        closeDlg.add("Center", panel);

        Panel buttonPane = new Panel();

        JButton button = new JButton("OK");
        buttonPane.add(button);
        button.addActionListener
                (
                        new ActionListener() {
                            // The null check makes a second click after disposal do nothing.
                            public void actionPerformed(ActionEvent e) {
                                if (closeDlg != null) {
                                    //send a message to cpe to close that tab
                                    closeProcess(closeChoice.getSelectedItem());
                                    closeDlg.dispose();
                                    closeDlg = null;
                                }
                            }
                        }
                );

        button = new JButton("Cancel");
        buttonPane.add(button);
        button.addActionListener
                (
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                if (closeDlg != null) {
                                    closeDlg.dispose();
                                    closeDlg = null;
                                }
                            }
                        }
                );

        closeDlg.add("South", buttonPane);
        closeDlg.pack();
        closeDlg.setLocation(getCenteringPoint(closeDlg));
        // The dialog is modal, so this call blocks until OK or Cancel disposes it.
        closeDlg.show();
    }


    /* close the process with the given name */
    public void closeProcess(java.lang.String name) {
        //assume process label is matched to tabs all = *name*
        int tabCount = tabbedPane.getTabCount();

        // The tab and the list entry are found separately by name. A name with no tab still
        // removes its list entry, and the reverse also holds.
        for (int i = 0; i < tabCount; i++) {
            //if name is the same
            if (name.equals(tabbedPane.getTitleAt(i))) {
                //this will remove it
                tabbedPane.removeTabAt(i);
                break;
            }
        }

        //now remove the panel from the process list
        CpeProcessPanel t = null;
        Enumeration e = processPanelList.elements();
        while (e.hasMoreElements()) {
            t = (CpeProcessPanel) e.nextElement();
            if (t.process.label.equals(name)) {
                processPanelList.removeElement(t);
                break;
            }
        }
    }


    /**
     * Runs one check over a new connection. Each node, then each edge, goes out as one line ending
     * in a period, and every line is answered by lines up to "end" before the next is sent. After
     * "check_process." the reply lines are copied to the CPA Output tab. Labels are turned into
     * identifiers by prologPrepStr.
     */
    private void cpaProcessCheck(CpeProcessPanel panel) {
        CpeEdge edge = null;
        CpeNode node = null;
        Socket s = null;

        // Brings the CPA Output tab forward so replies are seen as they arrive. The lookup is by
        // title, so it must match the title given in the constructor.
        statusTabbedPane.setSelectedIndex(statusTabbedPane.indexOfTab("CPA Output"));

        //try to do check to CPA
        try {
            s = new Socket(sharedInstance().cpaURL, sharedInstance().cpaPort);

            DataInputStream input = new DataInputStream(s.getInputStream());
            PrintStream output = new PrintStream(s.getOutputStream());

            //first add all the nodes
            Enumeration e = panel.process.m_nodes.elements();
            while (e.hasMoreElements()) {
                node = (CpeNode) e.nextElement();
                output.println("add_node(" + prologPrepStr(node.m_lbl) + ").");

                // Reads and drops the reply to this fact, up to and including its "end" line, so
                // replies to later facts are not mixed into the check output.
                flushInput(input);
            }

            //now do the edges
            e = panel.process.m_edges.elements();
            while (e.hasMoreElements()) {
                edge = (CpeEdge) e.nextElement();

                // The exact runtime class name is compared, so only CpeEqEdge itself becomes
                // add_equal. Any other edge class, subclasses of CpeEqEdge included, is sent as
                // add_before.
                if ("CpeEqEdge".equals(edge.getClass().getName())) {
                    // A true fromPosition or toPosition picks begin_point, otherwise end_point.
                    // For example, add_equal(begin_point(a),end_point(b)).
                    output.println("add_equal(" +
                            (edge.fromPosition ? "begin_point(" : "end_point(") +
                            prologPrepStr(edge.m_from.m_lbl) + ")," +
                            (edge.toPosition ? "begin_point(" : "end_point(") +
                            prologPrepStr(edge.m_to.m_lbl) + ")).");
                } else {
                    output.println("add_before(" +
                            (edge.fromPosition ? "begin_point(" : "end_point(") +
                            prologPrepStr(edge.m_from.m_lbl) + ")," +
                            (edge.toPosition ? "begin_point(" : "end_point(") +
                            prologPrepStr(edge.m_to.m_lbl) + ")).");
                }

                flushInput(input);
            }

            //send check message
            output.println("check_process.");

            //read until we get an end message
            java.lang.String buffer;
            // Every line before "end", or before the server closes, is shown. The "end" line itself
            // is not.
            while ((buffer = input.readLine()) != null && !buffer.equals("end")) {
                //put things in the message area
                displayCPAMessage(buffer);
            }

            //cleanup
            output.println("bye.");
            if (output != null) {
                output.close();
            }
            if (input != null) {
                input.close();
            }
        } catch (IOException ie) {
            displayCPAMessage("Could not check the process: " + ie);
        } finally {
            //closing the socket closes its streams
            if (s != null) {
                try {
                    s.close();
                } catch (IOException ie) {
                }
            }
        }
    }


    /**
     * Rebuilt on every logon by showLogon. newLogon removes the previous bar first.
     */
    JMenuBar createMenuBar() {
        JMenuBar mb = new JMenuBar();
        mb.setFont(defaultFont);

        // Create the File
        JMenu mFile = mb.add(new JMenu("File"));

        JMenuItem mi;

        mi = mFile.add(new JMenuItem("New Domain"));
        mi.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        newDomain();
                    }
                }
        );

        mi = mFile.add(new JMenuItem("Open Domain..."));
        mi.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        openDomain();
                    }
                }
        );

        mi = mFile.add(new JMenuItem("Save Domain As..."));
        mi.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        saveDomainAs();
                    }
                }
        );

        mFile.add(new JSeparator());

        JMenu subMenu = (JMenu) mFile.add(new JMenu("Export to..."));

        mi = subMenu.add(new JMenuItem("TF v2.3"));
        mi.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        exportTF();
                    }
                }
        );

        mi = mFile.add(new JMenuItem("Logoff"));
        mi.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        newLogon();
                    }
                }
        );

        mFile.add(new JSeparator());

        mi = mFile.add(new JMenuItem("Exit"));
        mi.addActionListener
                (new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        System.exit(0);
                    }
                }
                );

        JMenu options = mb.add(new JMenu("Options"));

        // set up the ButtonGroup to contain the radio button items

        ButtonGroup uiGroup = new ButtonGroup();
        // Shared by every look-and-feel item. ToggleUIListener matches on item text, so a label
        // changed here must be changed there too.
        ToggleUIListener lookListener = new ToggleUIListener();

        // set up the windows look and feel

        rb = (JRadioButtonMenuItem) options.add(new JRadioButtonMenuItem("Windows Style Look and Feel"));
        rb.setSelected(UIManager.getLookAndFeel().getName().equals("Windows"));
        uiGroup.add(rb);
        rb.addItemListener(lookListener);

        // set up the motif look and feel

        rb = (JRadioButtonMenuItem) options.add(new JRadioButtonMenuItem("Motif Look and Feel"));
        rb.setSelected(UIManager.getLookAndFeel().getName().equals("CDE/Motif"));
        uiGroup.add(rb);
        rb.addItemListener(lookListener);

        // set up the macintosh look and feel

        rb = (JRadioButtonMenuItem) options.add(new JRadioButtonMenuItem("Macintosh Look and Feel"));
        rb.setSelected(UIManager.getLookAndFeel().getName().equals("Macintosh"));
        uiGroup.add(rb);
        rb.addItemListener(lookListener);


        // set up the java look and feel

        rb = (JRadioButtonMenuItem) options.add(new JRadioButtonMenuItem("Java Look and Feel (Metal)"));
        rb.setSelected(UIManager.getLookAndFeel().getName().equals("Metal"));
        uiGroup.add(rb);
        rb.addItemListener(lookListener);

        // set up the second java look and feel

        rb = (JRadioButtonMenuItem) options.add(new JRadioButtonMenuItem("Java Look and Feel (Khaki)"));
        rb.setSelected(UIManager.getLookAndFeel().getName().equals("Khaki"));
        uiGroup.add(rb);
        rb.addItemListener(lookListener);

        // set up the third java look and feel

        rb = (JRadioButtonMenuItem) options.add(new JRadioButtonMenuItem("Java Look and Feel (Emerald)"));
        rb.setSelected(UIManager.getLookAndFeel().getName().equals("Emerald"));
        uiGroup.add(rb);
        rb.addItemListener(lookListener);

        options.add(new JSeparator());

        // Kept in a field because ToggleUIListener enables and disables it. It must exist before
        // any look change is made.
        tabPlacement = new TabPlacementChanger(this);
        tabPlacement.getAccessibleContext().setAccessibleDescription("Sub-menu containing options for placement of the TabbedPane");
        options.add(tabPlacement);

        options.add(new JSeparator());

        // Kept in a field so the listener below can read its state.
        cb = (JCheckBoxMenuItem) options.add(new JCheckBoxMenuItem("Debugging"));
        cb.setSelected(false);

        ActionListener al =
                new ActionListener() {
                    public void actionPerformed(ActionEvent ae) {
                        if (cb.isSelected()) {
                            //set internal debug flag
                            Cpe.sharedInstance().setDebug(true);
                        } else {
                            Cpe.sharedInstance().setDebug(false);
                        }
                    }
                };
        cb.addActionListener(al);

        JMenu tools = mb.add(new JMenu("Tools"));
        JMenu assistant = (JMenu) tools.add(new JMenu("Assistant"));

        mi = assistant.add(new JMenuItem("Check Process"));
        mi.addActionListener
                (
                        new ActionListener() {
                            public void actionPerformed(ActionEvent ae) {
                                if (Cpe.this.processPanelList.size() == 0) {
                                    JOptionPane.showMessageDialog
                                            (Cpe.sharedInstance().getFrame(),
                                                    "There are no processes.",
                                                    "CDE Message",
                                                    JOptionPane.INFORMATION_MESSAGE);
                                    return;
                                }

                                //popup dialog for information
                                Object[] message = new Object[4];
                                message[0] = "Setup CPA address and port then click OK:";
                                message[1] = new JTextField(Cpe.sharedInstance().cpaURL);
                                message[2] = new JTextField(java.lang.String.valueOf(Cpe.sharedInstance().cpaPort));
                                message[3] = new Choice();

                                ((JTextField) message[1]).setFont(defaultFont);
                                ((JTextField) message[2]).setFont(defaultFont);

                                //populate the working set list

                                CpeProcessPanel t = null;
                                Enumeration e = Cpe.this.processPanelList.elements();
                                while (e.hasMoreElements()) {
                                    t = (CpeProcessPanel) e.nextElement();
                                    ((Choice) message[3]).addItem(t.process.label);
                                }
                                ((Choice) message[3]).select(0);

                                //options
                                Object[] options = {"OK", "Cancel"};
                                int result = JOptionPane.showOptionDialog
                                        (Cpe.sharedInstance().getFrame(),
                                                message,
                                                "CPA Setup",
                                                JOptionPane.DEFAULT_OPTION,
                                                JOptionPane.QUESTION_MESSAGE,
                                                null,
                                                options,
                                                options[0]);

                                // Anything but "OK" (index 0 in options) cancels, closing the dialog too.
                                if (result != 0) {
                                    return;
                                }

                                Cpe.sharedInstance().cpaURL = ((JTextField) message[1]).getText();
                                // The entered host and port are stored on the shared instance, so
                                // the next dialog opens with them.
                                try {
                                    Cpe.sharedInstance().cpaPort = Integer.parseInt(((JTextField) message[2]).getText());
                                } catch (NumberFormatException nfe) {
                                    JOptionPane.showMessageDialog(Cpe.sharedInstance().getFrame(), "The CPA port must be a number.",
                                            "CDE Message", JOptionPane.ERROR_MESSAGE);
                                    return;
                                }

                                // Shows a wait cursor while the socket exchange runs on the event
                                // thread.
                                Cpe.this.setWait();

                                t = null;
                                e = Cpe.this.processPanelList.elements();
                                // Picks the first panel whose label equals the chosen item.
                                while (e.hasMoreElements()) {
                                    t = (CpeProcessPanel) e.nextElement();
                                    if (t.process.label.equals(((Choice) message[3]).getItem(((Choice) message[3]).getSelectedIndex()))) {
                                        break;
                                    }
                                }

                                //call the check process !
                                if (t != null) {
                                    cpaProcessCheck(t);
                                }

                                Cpe.this.setNormal();

                            }
                        }
                );


        // The Help menu
        JMenu mHelp = mb.add(new JMenu("Help"));

        // About
        mi = mHelp.add(new JMenuItem("About"));
        mi.addActionListener
                (
                        new ActionListener() {
                            public void actionPerformed(ActionEvent ae) {
                                // Built lazily. Its OK button disposes it and clears the field, so
                                // the next About builds a new one. The dialog is not modal.
                                if (aboutBox == null) {
                                    aboutBox = new Dialog
                                            (Cpe.sharedInstance().getFrame(), "About CPE", false);

                                    JPanel p = new JPanel(new BorderLayout());
                                    // Resolved against the codebase as an applet, otherwise as a
                                    // local file path.
                                    ImageIcon image = loadImageIcon("images/Copyright.gif", "Common Process Editor (CPE)");
                                    aboutBox.add(p, BorderLayout.CENTER);
                                    p.add(new JLabel(image), BorderLayout.CENTER);
                                    JPanel pp = new JPanel(true);
                                    p.add(pp, BorderLayout.SOUTH);
                                    JButton b = (JButton) pp.add(new JButton("OK"));
                                    b.addActionListener
                                            (
                                                    new ActionListener() {
                                                        public void actionPerformed(ActionEvent ae) {
                                                            if (aboutBox != null) {
                                                                aboutBox.dispose();
                                                                aboutBox = null;
                                                            }
                                                        }
                                                    }
                                            );
                                }

                                aboutBox.pack();
                                aboutBox.setLocation(getCenteringPoint(aboutBox));
                                aboutBox.show();
                            }
                        }
                );

        mi = mHelp.add(new JMenuItem("Contents"));
        mi.addActionListener
                (
                        new ActionListener() {
                            public void actionPerformed(ActionEvent ae) {
                                JOptionPane.showMessageDialog
                                        (Cpe.sharedInstance().getFrame(),
                                                "Help is currently unavailable.",
                                                "CDE Message",
                                                JOptionPane.INFORMATION_MESSAGE);
                            }
                        }
                );


        return mb;

    }


    /**
     * Adds the same logic as DoubleBufferingTabListener. It only ever turns repaint double
     * buffering on, and does nothing while the pane has no tabs.
     */
    void createTabListener() {
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // Re-enable double buffering if it has been switched off
                JTabbedPane pane = (JTabbedPane) e.getSource();

                if (pane.getTabCount() > 0) {
                    RepaintManager manager = RepaintManager.currentManager(Cpe.instance);

                    if (!manager.isDoubleBufferingEnabled()) {
                        manager.setDoubleBufferingEnabled(true);
                    }
                }
            }
        });
    }


    /**
     * Utility method to display a message from CPA
     */
    public void displayCPAMessage(java.lang.String msg) {
        // Each line revalidates and repaints the whole root.
        cpaMessageArea.append(msg + "\n");
        updateRoot();
    }


    /**
     * Utility method to display a message in the message area.
     */
    public void displayMessage(java.lang.String msg) {
        messageArea.append(msg + "\n");
        updateRoot();
    }


    /* export to tf */
    public void exportTF() {
        // Nothing happens until a domain exists.
        if (domainPane != null) {
            if (ftpDlg == null) {
                ftpDlg = new CpeFileFTPDialog("Export to TF...", 'E', domainPane.tree);
            }
            ftpDlg.setLocation(getCenteringPoint(ftpDlg));
            ftpDlg.show();
        }
    }


    /* read and discard lines until an end message */
    private void flushInput(DataInputStream input) {
        java.lang.String buffer = null;

        try {
            while (!(buffer = input.readLine()).equals("end")) {
                ;
            }
        } catch (Exception ioe) {
        }
    }


    /**
     * Return the Applet instance.
     */
    public Applet getApplet() {
        return applet;
    }


    /**
     * Get a centering point a dialog box.
     */
    public Point getCenteringPoint(Dialog dialog) {
        // The dialog must already be sized, since a zero size puts its corner at the frame centre.
        // For example, a frame at (100,50) sized 690x520 and a dialog of 200x100 give (345,260).
        Point result = new Point();
        Component src = getFrame();
        Point srcPoint = src.getLocation();

        Dimension srcSize = src.getSize();
        Dimension dlgSize = dialog.getSize();

        result.x = srcPoint.x + (srcSize.width / 2) - (dlgSize.width / 2);
        result.y = srcPoint.y + (srcSize.height / 2) - (dlgSize.height / 2);

        return result;
    }


    /* Get the frame for this program. */
    public Frame getFrame() {
        // As an applet, walks up the parents to the enclosing Frame and returns null if there is
        // none. Otherwise returns the static frame.
        if (isApplet()) {
            Component parent;
            for (parent = getApplet(); (parent != null) && !(parent instanceof Frame); parent = parent.getParent()) {
                ;
            }
            if (parent != null) {
                return (Frame) parent;
            } else {
                return null;
            }
        } else {
            return frame;
        }
    }


    /* Get the a suitable root component. */
    public Container getRootComponent() {
        if (isApplet()) {
            return applet;
        } else {
            return frame;
        }
    }


    /**
     * Return whether or not we are running as an applet.
     */
    public boolean isApplet() {
        return applet != null;
    }


    /**
     * Utility method to load an image icon.
     */
    public ImageIcon loadImageIcon(java.lang.String filename, java.lang.String description) {
        URL url;

        // Without an applet the name is used as a file path.
        if (applet == null) {
            return new ImageIcon(filename, description);
        }

        try {
            url = new URL(applet.getCodeBase(), filename);
        } catch (MalformedURLException u) {
            // A bad URL yields a null icon.
            return null;
        }

        return new ImageIcon(url, description);
    }


    /* new domain */
    public void newDomain() {
        // Tears down any current domain before building a new one. The same tabbedPane is reused,
        // so its key binding and placement carry over.
        setWait();

        if (domainPane != null) {
            // Removes tabs from last to first so the remaining indices stay valid.
            for (int i = tabbedPane.getTabCount() - 1; i > -1; i--) {
                tabbedPane.removeTabAt(i);
            }

            if (processPanelList.size() > 0) {
                processPanelList.removeAllElements();
                workPane.remove(tabbedPane);
            }

            if (splitPane != null) {
                workPane.remove(splitPane);
                splitPane = null;
                domainPane = null;
            }
            processCount = 0;
        }

        domainPane = new CpeDomainPane(this);

        domainPane.setPreferredSize(new Dimension(216, 116));
        tabbedPane.setPreferredSize(new Dimension(434, 232));
        // The domain tree goes on the left and the process tabs on the right. 216 + 434 matches
        // the 650 width.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, domainPane, tabbedPane);
        splitPane.setContinuousLayout(true);
        splitPane.setOneTouchExpandable(true);

        splitPane.setPreferredSize(new Dimension(650, 348));

        // workPane uses GridLayout(1,1), which ignores the constraint, so this single child fills
        // the pane.
        workPane.add(splitPane, BorderLayout.CENTER);

        updateRoot();

        setNormal();
    }


    /* log off and show the logon dialog again */
    public void newLogon() {
        //clear tabs
        for (int i = tabbedPane.getTabCount() - 1; i > -1; i--) {
            tabbedPane.removeTabAt(i);
        }

        this.remove(menuBar);

        if (processPanelList.size() > 0) {
            processPanelList.removeAllElements();
            workPane.remove(tabbedPane);
        }

        if (splitPane != null) {
            workPane.remove(splitPane);
            splitPane = null;
            domainPane = null;
        }
        processCount = 0;

        updateRoot();
        showLogon();
    }


    /* add and display a new process panel with default label */
    public void newProcess(CpeActionItem cpa) {
        // Creates a domain first if none exists.
        if (domainPane == null) {
            newDomain();
        }

        setWait();
        // Incremented before naming, so the first panel is "Process_1".
        processCount++;

        JPanel pPanel;
        pPanel = new JPanel();
        CpeMainPanel edPanel = new CpeMainPanel("Process_" + processCount, cpa);

        edPanel.setPreferredSize(new Dimension(434, 232));
        pPanel.setDoubleBuffered(false);

        pPanel.setLayout(new BorderLayout());
        pPanel.add(edPanel, BorderLayout.CENTER);

        //label
        if (cpa.process != null && !cpa.process.label.equals("")) {
            tabbedPane.addTab(cpa.process.label, null, pPanel);
        } else {
            tabbedPane.addTab(edPanel.getKey() + "_1", null, pPanel);
        }

        setNormal();
        //repaint to force full paint
        tabbedPane.repaint();
    }


    /* open a domain */
    public void openDomain() {
        // Opening always clears the current domain first.
        newDomain();
        if (domainPane != null) {
            if (ftpDlg == null) {
                ftpDlg = new CpeFileFTPDialog("FTP/File Open...", 'O', domainPane.tree);
            }
            ftpDlg.setLocation(getCenteringPoint(ftpDlg));
            ftpDlg.show();
        }
    }


    public void openProcess() {
    }


    /* change some string to something suitable for prolog */
    java.lang.String prologPrepStr(java.lang.String str) {
        // Lowercases, then maps newline, space, '(', ')', '-', '.', ',' and quotes to '_' and '?' to
        // 'v'. For example, "Load Cart ?" becomes "load_cart__a_1_v". Any other character is
        // passed through unchanged. The input must not be null.
        return str.toLowerCase().replace('\n', '_').replace(' ', '_').replace('?', 'v').replace('(', '_').replace(')', '_').replace('-', '_')
                .replace('.', '_').replace(',', '_').replace('\'', '_').replace('"', '_');
    }


    /* Rename a tab label */
    public void renameTab(java.lang.String original, java.lang.String newName) {

        //assume process label is matched to tabs all = *name*
        int tabCount = tabbedPane.getTabCount();

        for (int i = 0; i < tabCount; i++) {
            //if name is the same
            if (original.equals(tabbedPane.getTitleAt(i))) {
                tabbedPane.setTitleAt(i, newName);
                break;
            }
        }
    }


    public void saveAsProcess() {
    }


    /* save a domain */
    public void saveDomainAs() {
        if (domainPane != null) {
            if (ftpDlg == null) {
                ftpDlg = new CpeFileFTPDialog("FTP/File Save...", 'S', domainPane.tree);
            }
            ftpDlg.setLocation(getCenteringPoint(ftpDlg));
            ftpDlg.show();
        }
    }


    /* sets whether or not we're debugging */
    public void setDebug(boolean flag) {
        debugFlag = flag;
    }


    /* sets things back to default cursor */
    public void setNormal() {
        // Acts on the shared instance's root, not necessarily on this object's.
        sharedInstance().getRootComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }


    /* sets wait cursor */
    public void setWait() {
        sharedInstance().getRootComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }


    /**
     * Return the shared instance of the CPE.
     */
    public static Cpe sharedInstance() {
        return instance;
    }


    /* initial logon before anything starts */
    public void showLogon() {
        // Blocks on a dialog that offers only OK, then reads whatever values are present. The
        // array order decides the layout: prompt, role, name.
        Object[] message = new Object[3];
        JComboBox cb = new JComboBox();
        cb.addItem("Domain Expert");
        cb.addItem("Domain Specialist");

        message[0] = "Select your role for this session and type in your name:";

        try {
            // Reading user.name can be refused by a security manager. The name field then starts
            // empty.
            message[2] = new JTextField(System.getProperty("user.name"));
        } catch (SecurityException e) {
            message[2] = new JTextField();
        }
        ((JTextField) message[2]).setFont(defaultFont);

        cb.setFont(defaultFont);

        message[1] = cb;

        //options
        Object[] options = {"OK"};

        JOptionPane.showOptionDialog(sharedInstance().getFrame(),
                message,
                "CDE Logon",
                JOptionPane.DEFAULT_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);

        userName = ((JTextField) message[2]).getText();
        // 0 is the first item, Domain Expert, and 1 is Domain Specialist.
        sessionType = cb.getSelectedIndex();

        //setup the menu bar
        menuBar = createMenuBar();
        this.add(menuBar, BorderLayout.NORTH);

        updateRoot();
    }


    /**
     * Should be called after a change to the {@link JMenuBar} etc.
     */
    public void updateRoot() {
        // Invalidates and then validates so the whole root is laid out again, then repaints it.
        Component c = sharedInstance().getRootComponent();
        c.invalidate();
        c.validate();
        c.repaint();
    }


    /**
     * The empty processKeyEvent means this bar ignores the menu key events routed to it.
     */
    static class CpeMenuBar extends JMenuBar {
        public void processKeyEvent(KeyEvent e, MenuElement path[], MenuSelectionManager manager) {
        }
    }


    /**
     * Flips Swing Timer's global logging flag. isEnabled always returns true, so the key binding
     * always runs.
     */
    static class ToggleLogging extends AbstractAction {
        public void actionPerformed(ActionEvent e) {
            Timer.setLogTimers(!Timer.getLogTimers());
        }

        public boolean isEnabled() {
            return true;
        }
    }


    /**
     * Change LookAndFeel
     */
    class ToggleUIListener implements ItemListener {
        /**
         * One listener serves all six look-and-feel items and dispatches on their exact text, so
         * these strings must match the labels in createMenuBar.
         */
        public void itemStateChanged(ItemEvent e) {
            setWait();

            JRadioButtonMenuItem rb = (JRadioButtonMenuItem) e.getSource();

            try {
                if (rb.isSelected() &&
                        rb.getText().equals("Windows Style Look and Feel")) {
                    currentUI = "Windows";
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
                    tabPlacement.setEnabled(true);

                    SwingUtilities.updateComponentTreeUI(getRootComponent());


                } else if (rb.isSelected() &&
                        rb.getText().equals("Macintosh Look and Feel")) {
                    currentUI = "Macintosh";
                    UIManager.setLookAndFeel("com.apple.laf.AquaLookAndFeel");
                    // Disabling the placement menu selects its Top item, which moves the process
                    // tabs to the top under this look.
                    tabPlacement.setEnabled(false);

                    SwingUtilities.updateComponentTreeUI(getRootComponent());

                } else if (rb.isSelected() &&
                        rb.getText().equals("Motif Look and Feel")) {
                    currentUI = "Motif";
                    UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                    tabPlacement.setEnabled(true);

                    SwingUtilities.updateComponentTreeUI(getRootComponent());

                } else if (rb.isSelected() &&
                        rb.getText().equals("Java Look and Feel (Metal)")) {
                    currentUI = "Metal";
                    MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                    tabPlacement.setEnabled(true);

                    SwingUtilities.updateComponentTreeUI(getRootComponent());
                } else if (rb.isSelected() &&
                        rb.getText().equals("Java Look and Feel (Khaki)")) {
                    currentUI = "Khaki";
                    // The theme is set before Metal is installed so that the defaults Metal loads
                    // are taken from it.
                    MetalLookAndFeel.setCurrentTheme(new KhakiMetalTheme());
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                    tabPlacement.setEnabled(true);

                    SwingUtilities.updateComponentTreeUI(getRootComponent());
                } else if (rb.isSelected() &&
                        rb.getText().equals("Java Look and Feel (Emerald)")) {
                    currentUI = "Emerald";
                    MetalLookAndFeel.setCurrentTheme(new GreenMetalTheme());
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                    tabPlacement.setEnabled(true);

                    SwingUtilities.updateComponentTreeUI(getRootComponent());
                }
            } catch (Exception exc) {
                rb.setEnabled(false);
                System.err.println("Could not load LookAndFeel: " + rb.getText());
            }

            updateRoot();
            setNormal();
        }

    }


    static class TabPlacementChanger extends JMenu implements ItemListener {
        private final Cpe cpe;
        JRadioButtonMenuItem topRb;
        JRadioButtonMenuItem leftRb;
        JRadioButtonMenuItem rightRb;
        JRadioButtonMenuItem bottomRb;

        public TabPlacementChanger(Cpe cpe) {
            super("Tab Placement");

            this.cpe = cpe;

            ButtonGroup group = new ButtonGroup();

            topRb = (JRadioButtonMenuItem) add(new JRadioButtonMenuItem("Top"));
            topRb.getAccessibleContext().setAccessibleDescription("Position the TabbedPane on the top of the window");
            topRb.addItemListener(this);
            group.add(topRb);

            leftRb = (JRadioButtonMenuItem) add(new JRadioButtonMenuItem("Left"));
            leftRb.getAccessibleContext().setAccessibleDescription("Position the TabbedPane on the left of the window");
            leftRb.addItemListener(this);
            group.add(leftRb);

            bottomRb = (JRadioButtonMenuItem) add(new JRadioButtonMenuItem("Bottom"));
            bottomRb.getAccessibleContext().setAccessibleDescription("Position the TabbedPane on the bottom of the window");
            bottomRb.setSelected(true);
            bottomRb.addItemListener(this);
            group.add(bottomRb);

            rightRb = (JRadioButtonMenuItem) add(new JRadioButtonMenuItem("Right"));
            rightRb.getAccessibleContext().setAccessibleDescription("Position the TabbedPane on the right of the window");
            rightRb.addItemListener(this);
            group.add(rightRb);
        }

        /**
         * Runs for both the deselected and the selected item. Only the selected one acts, and any
         * label other than Top, Left or Bottom is treated as Right.
         */
        public void itemStateChanged(ItemEvent e) {
            JRadioButtonMenuItem rb = (JRadioButtonMenuItem) e.getSource();

            if (rb.isSelected()) {
                java.lang.String text = rb.getText();
                int tabPlacement = 0;

                if (text.equals("Top")) {
                    tabPlacement = SwingConstants.TOP;
                } else if (text.equals("Left")) {
                    tabPlacement = SwingConstants.LEFT;
                } else if (text.equals("Bottom")) {
                    tabPlacement = SwingConstants.BOTTOM;
                } else {
                    tabPlacement = SwingConstants.RIGHT;
                }

                cpe.tabbedPane.setTabPlacement(tabPlacement);
                cpe.tabbedPane.validate();
            }
        }

        /**
         * Disabling selects Top. Because this menu still listens to its own items, that also moves
         * the process tabs to the top. Enabling only makes the buttons match the tabbed pane's
         * current placement.
         */
        public void setEnabled(boolean state) {
            super.setEnabled(state);

            //reset to top when disabled, otherwise reflect the current placement
            if (!state) {
                topRb.setSelected(true);
            } else {
                // Reselecting the button that is already selected in the group fires no item
                // event, so the placement is left as it is.
                switch (cpe.tabbedPane.getTabPlacement()) {
                    case SwingConstants.TOP:
                        topRb.setSelected(true);
                        break;
                    case SwingConstants.LEFT:
                        leftRb.setSelected(true);
                        break;
                    case SwingConstants.BOTTOM:
                        bottomRb.setSelected(true);
                        break;
                    case SwingConstants.RIGHT:
                        rightRb.setSelected(true);
                        break;
                }
            }
        }

    }


    /**
     * Inner class for custom Khaki color theme.
     */
    public static class KhakiMetalTheme extends DefaultMetalTheme {
        private final ColorUIResource primary1;
        private final ColorUIResource primary2;
        private final ColorUIResource primary3;

        private final ColorUIResource secondary1;

        private final ColorUIResource secondary2;

        private final ColorUIResource secondary3;

        /**
         * Components are red, green, blue from 0 to 255. The name returned, "Sandstone", differs
         * from the "Khaki" used in currentUI.
         */
        public KhakiMetalTheme() {
            primary1 = new ColorUIResource(0x57, 0x57, 0x2f);
            primary2 = new ColorUIResource(0x9f, 0x97, 0x6f);
            primary3 = new ColorUIResource(0xc7, 0xb7, 0x8f);

            secondary1 = new ColorUIResource(0x6f, 0x6f, 0x6f);
            secondary2 = new ColorUIResource(0x9f, 0x9f, 0x9f);
            secondary3 = new ColorUIResource(0xe7, 0xd7, 0xb7);
        }

        public java.lang.String getName() {
            return "Sandstone";
        }

        protected ColorUIResource getPrimary1() {
            return primary1;
        }

        protected ColorUIResource getPrimary2() {
            return primary2;
        }

        protected ColorUIResource getPrimary3() {
            return primary3;
        }

        protected ColorUIResource getSecondary1() {
            return secondary1;
        }

        protected ColorUIResource getSecondary2() {
            return secondary2;
        }

        protected ColorUIResource getSecondary3() {
            return secondary3;
        }
    }


    /**
     * Only the primary colours are replaced. Secondary colours come from DefaultMetalTheme.
     */
    public static class GreenMetalTheme extends DefaultMetalTheme {
        private final ColorUIResource primary1;
        private final ColorUIResource primary2;
        private final ColorUIResource primary3;

        public GreenMetalTheme() {
            primary1 = new ColorUIResource(0x33, 0x66, 0x33);
            primary2 = new ColorUIResource(0x66, 0x99, 0x66);
            primary3 = new ColorUIResource(0x99, 0xcc, 0x99);
        }

        public java.lang.String getName() {
            return "Emerald";
        }

        protected ColorUIResource getPrimary1() {
            return primary1;
        }

        protected ColorUIResource getPrimary2() {
            return primary2;
        }

        protected ColorUIResource getPrimary3() {
            return primary3;
        }
    }

}
