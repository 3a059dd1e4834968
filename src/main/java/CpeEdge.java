/**
 * <DT><PRE>A "before" ordering from a point of one node to a point of another.</PRE>
 */
public class CpeEdge {

    public CpeNode m_from;

    public CpeNode m_to;

    public boolean fromPosition;     //true = begin point, false = end point

    public boolean toPosition;

    public CpeEdge(CpeNode from, boolean fromPos, CpeNode to, boolean toPos) {
        m_from = from;
        fromPosition = fromPos;
        m_to = to;
        toPosition = toPos;
    }
}
