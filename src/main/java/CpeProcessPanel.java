import javax.swing.JPanel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;

/**
 * <DT><PRE>Draws one process: each node a labelled box, laid out in rows by its
 * place in m_nodes, each edge a line between the begin (left) or end (right)
 * sides of two boxes.</PRE>
 */
public class CpeProcessPanel extends JPanel {

    public static int BOX_WIDTH = 110;

    public static int BOX_HEIGHT = 30;

    public static int GAP = 40;

    public CpeProcess process;

    public CpeProcessPanel(CpeProcess process) {
        this.process = process;
        this.setBackground(Color.white);
    }


    /* top left corner of the box of the node at place i */
    Point boxAt(int i) {
        int columns = Math.max(1, (getWidth() - GAP) / (BOX_WIDTH + GAP));
        return new Point(GAP + (i % columns) * (BOX_WIDTH + GAP), GAP + (i / columns) * (BOX_HEIGHT + GAP));
    }


    /* the begin (left) or end (right) point of a node */
    Point pointOf(CpeNode node, boolean begin) {
        Point p = boxAt(process.m_nodes.indexOf(node));
        return new Point(begin ? p.x : p.x + BOX_WIDTH, p.y + BOX_HEIGHT / 2);
    }


    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(Color.black);

        for (int i = 0; i < process.m_nodes.size(); i++) {
            Point p = boxAt(i);
            g2.drawRect(p.x, p.y, BOX_WIDTH, BOX_HEIGHT);
            g2.drawString(((CpeNode) process.m_nodes.elementAt(i)).m_lbl, p.x + 5, p.y + BOX_HEIGHT / 2 + 5);
        }

        Stroke plain = g2.getStroke();
        Stroke dashed = new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[]{5, 5}, 0);
        for (int i = 0; i < process.m_edges.size(); i++) {
            CpeEdge edge = (CpeEdge) process.m_edges.elementAt(i);
            Point from = pointOf(edge.m_from, edge.fromPosition);
            Point to = pointOf(edge.m_to, edge.toPosition);

            if (edge instanceof CpeEqEdge) {
                //equal edges dashed
                g2.setStroke(dashed);
                g2.drawLine(from.x, from.y, to.x, to.y);
                g2.setStroke(plain);
            } else {
                //before edges with an arrow head
                g2.drawLine(from.x, from.y, to.x, to.y);
                double a = Math.atan2(from.y - to.y, from.x - to.x);
                g2.drawLine(to.x, to.y, to.x + (int) (10 * Math.cos(a + 0.4)), to.y + (int) (10 * Math.sin(a + 0.4)));
                g2.drawLine(to.x, to.y, to.x + (int) (10 * Math.cos(a - 0.4)), to.y + (int) (10 * Math.sin(a - 0.4)));
            }
        }
    }
}
