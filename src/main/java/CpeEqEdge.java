/**
 * <DT><PRE>An "equal" constraint: the two points are one.</PRE>
 */
public class CpeEqEdge extends CpeEdge {

    public CpeEqEdge(CpeNode from, boolean fromPos, CpeNode to, boolean toPos) {
        super(from, fromPos, to, toPos);
    }
}
