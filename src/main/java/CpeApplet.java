import java.applet.Applet;
import java.awt.BorderLayout;

/**
 * <DT><PRE>Runs the editor as an applet. The applet must sit inside a Frame before init.</PRE>
 */
public class CpeApplet extends Applet {

    public void init() {
        setLayout(new BorderLayout());
        Cpe cpe = new Cpe(this);
        add(cpe, BorderLayout.CENTER);
        //laid out before the logon adds the menu bar, as the standalone frame is
        validate();
        cpe.showLogon();
    }
}
