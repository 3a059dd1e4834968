import javax.swing.JTextArea;

/**
 * <DT><PRE>Text area of the General and CPA Output tabs.</PRE>
 */
public class CpeMessageArea extends JTextArea {
}
