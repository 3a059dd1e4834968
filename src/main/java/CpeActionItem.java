/**
 * <DT><PRE>One action of the domain, shown in the domain tree by its name.</PRE>
 */
public class CpeActionItem {

    public java.lang.String name;

    public CpeProcess process = null;     //null until first opened

    public CpeActionItem(java.lang.String name) {
        this.name = name;
    }

    public java.lang.String toString() {
        return name;
    }
}
