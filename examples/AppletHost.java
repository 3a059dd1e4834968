import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * <DT><PRE>Does a browser's part for CpeApplet: a Frame holding the applet, a stub
 * whose code base is the folder it runs in, then init() and start().
 * Run from the project root: java -cp target/classes examples/AppletHost.java</PRE>
 */
public class AppletHost {

    public static void main(java.lang.String[] args) throws MalformedURLException {
        final URL base = new File(".").getAbsoluteFile().toURI().toURL();
        final Applet applet = new CpeApplet();

        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return base;
            }

            public URL getCodeBase() {
                return base;
            }

            public java.lang.String getParameter(java.lang.String name) {
                return null;
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
                applet.setSize(width, height);
            }
        });

        Frame frame = new Frame();
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        frame.add(applet);
        frame.setSize(Cpe.WIDTH, Cpe.HEIGHT);
        frame.setVisible(true);

        applet.init();
        applet.start();
        frame.validate();
    }
}
