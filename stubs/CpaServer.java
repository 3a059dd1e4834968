/*
 * Stand-in for the process assistant (CPA) server, which cannot be had here.
 * Run from the project root: java stubs/CpaServer.java [port]   (6792 by default)
 * It listens on loopback and serves one connection after another. Each fact,
 * add_node(x). add_before(P,Q). add_equal(P,Q). with P and Q begin_point(x) or
 * end_point(x), is answered by "end"; check_process. by its findings, then
 * "end"; bye. closes the connection.
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CpaServer {

    Vector m_nodes = new Vector();        //node names

    Vector m_constraints = new Vector();  //{"before" or "equal", P, Q}

    Hashtable parent = new Hashtable();   //point -> point, joins the points an equal makes one

    Hashtable next = new Hashtable();     //class -> Vector of classes that must come after it

    Hashtable state = new Hashtable();    //class -> "open" or "done" while searching for a cycle

    Vector path = new Vector();

    public static void main(java.lang.String[] args) throws IOException {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 6792;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("CpaServer listening on localhost:" + port);

        while (true) {
            Socket s = server.accept();
            try {
                new CpaServer().serve(s);
            } catch (IOException e) {
                System.err.println("CpaServer: " + e);
            }
            s.close();
        }
    }


    /* one connection: one process */
    void serve(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
        PrintWriter out = new PrintWriter(s.getOutputStream(), true);
        java.lang.String line;

        while ((line = in.readLine()) != null && !line.trim().equals("bye.")) {
            line = line.trim();
            if (line.equals("check_process.")) {
                Enumeration e = check().elements();
                while (e.hasMoreElements()) {
                    out.println(e.nextElement());
                }
            } else if (!fact(line)) {
                out.println("not understood: " + line);
            }
            out.println("end");
        }
    }


    /* record a fact; false if the line is none */
    boolean fact(java.lang.String line) {
        if (!line.endsWith(").")) {
            return false;
        }
        if (line.startsWith("add_node(")) {
            m_nodes.addElement(line.substring(9, line.length() - 2));
            return true;
        }

        java.lang.String kind = line.startsWith("add_before(") ? "before" : line.startsWith("add_equal(") ? "equal" : null;
        java.lang.String args = line.substring(line.indexOf('(') + 1, line.length() - 2);
        int comma = args.indexOf("),");
        if (kind == null || comma < 0) {
            return false;
        }
        java.lang.String p = args.substring(0, comma + 1);
        java.lang.String q = args.substring(comma + 2);
        if (!isPoint(p) || !isPoint(q)) {
            return false;
        }
        m_constraints.addElement(new java.lang.String[]{kind, p, q});
        return true;
    }


    static boolean isPoint(java.lang.String p) {
        return (p.startsWith("begin_point(") || p.startsWith("end_point(")) && p.endsWith(")");
    }


    static java.lang.String nodeOf(java.lang.String p) {
        return p.substring(p.indexOf('(') + 1, p.length() - 1);
    }


    /* the class of a point: the points that equals make one */
    java.lang.String find(java.lang.String p) {
        java.lang.String q = (java.lang.String) parent.get(p);
        return (q == null || q.equals(p)) ? p : find(q);
    }


    /* p must come strictly before q */
    void order(java.lang.String p, java.lang.String q) {
        java.lang.String from = find(p);
        if (next.get(from) == null) {
            next.put(from, new Vector());
        }
        ((Vector) next.get(from)).addElement(find(q));
    }


    /* the findings of the check, one line each */
    Vector check() {
        Vector findings = new Vector();
        Vector points = new Vector();
        Vector touched = new Vector();

        //points that name no added node
        Enumeration e = m_constraints.elements();
        while (e.hasMoreElements()) {
            java.lang.String[] c = (java.lang.String[]) e.nextElement();
            for (int i = 1; i < 3; i++) {
                if (!m_nodes.contains(nodeOf(c[i]))) {
                    findings.addElement("unknown node: " + c[i]);
                }
                points.addElement(c[i]);
                touched.addElement(nodeOf(c[i]));
            }
            if (c[0].equals("equal")) {
                parent.put(find(c[1]), find(c[2]));
            }
        }

        //each node begins before it ends, and before edges are strict
        e = m_nodes.elements();
        while (e.hasMoreElements()) {
            java.lang.String n = (java.lang.String) e.nextElement();
            points.addElement("begin_point(" + n + ")");
            points.addElement("end_point(" + n + ")");
            order("begin_point(" + n + ")", "end_point(" + n + ")");
        }
        e = m_constraints.elements();
        while (e.hasMoreElements()) {
            java.lang.String[] c = (java.lang.String[]) e.nextElement();
            if (c[0].equals("before")) {
                order(c[1], c[2]);
            }
        }

        //a cycle makes the process inconsistent
        Vector cycle = null;
        e = points.elements();
        while (cycle == null && e.hasMoreElements()) {
            java.lang.String p = find((java.lang.String) e.nextElement());
            if (state.get(p) == null) {
                cycle = cycle(p);
            }
        }
        if (cycle != null) {
            java.lang.String text = "";
            for (int i = 0; i <= cycle.size(); i++) {
                text += ((i > 0) ? " < " : "") + name((java.lang.String) cycle.elementAt(i % cycle.size()), points);
            }
            findings.addElement("inconsistent, the points form a cycle: " + text);
        }

        //nodes that no ordering touches
        e = m_nodes.elements();
        while (e.hasMoreElements()) {
            java.lang.String n = (java.lang.String) e.nextElement();
            if (!touched.contains(n)) {
                findings.addElement("unordered node: " + n);
            }
        }

        if (findings.size() == 0) {
            findings.addElement("process is consistent: " + m_nodes.size() + " nodes, " + m_constraints.size() + " constraints");
        }
        return findings;
    }


    /* depth first from a class; the classes on a cycle met, or null */
    Vector cycle(java.lang.String p) {
        state.put(p, "open");
        path.addElement(p);

        Vector after = (Vector) next.get(p);
        for (int i = 0; after != null && i < after.size(); i++) {
            java.lang.String q = (java.lang.String) after.elementAt(i);
            if ("open".equals(state.get(q))) {
                return new Vector(path.subList(path.indexOf(q), path.size()));
            }
            if (state.get(q) == null) {
                Vector found = cycle(q);
                if (found != null) {
                    return found;
                }
            }
        }

        path.removeElementAt(path.size() - 1);
        state.put(p, "done");
        return null;
    }


    /* the points of a class, joined by " = " */
    java.lang.String name(java.lang.String rep, Vector points) {
        Vector names = new Vector();
        Enumeration e = points.elements();
        while (e.hasMoreElements()) {
            java.lang.String p = (java.lang.String) e.nextElement();
            if (find(p).equals(rep) && !names.contains(p)) {
                names.addElement(p);
            }
        }
        return java.lang.String.join(" = ", names);
    }
}
