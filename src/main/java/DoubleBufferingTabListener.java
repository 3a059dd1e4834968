import javax.swing.JTabbedPane;
import javax.swing.RepaintManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * <DT><PRE>Re-enables double buffering when the selected {@link JTabbedPane} tab changes.</PRE>
 */
final class DoubleBufferingTabListener implements ChangeListener {

    /**
     * The RepaintManager is taken for Cpe.instance, so a Cpe must be built first. Buffering is
     * only switched on, never off, and nothing happens with no tabs.
     */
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
}
