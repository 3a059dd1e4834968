/**
 * <DT><PRE>A node of a process, with a begin and an end point.</PRE>
 */
public class CpeNode {

    public java.lang.String m_lbl;

    public CpeNode(java.lang.String lbl) {
        m_lbl = lbl;
    }
}
