import java.util.Vector;

/**
 * <DT><PRE>A process: its nodes and the edges between their points.</PRE>
 */
public class CpeProcess {

    public java.lang.String label = "";

    public Vector m_nodes = new Vector();   //vector of CpeNode

    public Vector m_edges = new Vector();   //vector of CpeEdge
}
