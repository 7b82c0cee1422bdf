package com.obrilio.baby.draw.bezier;

/**
 * Smooths touch nodes with quadratic Bezier segments running between the midpoints of successive
 * nodes, each node being the control point. Every segment starts where the previous one ended.
 * getPoint(t), t in [0, 1], samples the newest segment; x, y and width are interpolated.
 */
public class Bezier {
    // segment start, control and end, and the last node added
    private ControllerPoint mStart = new ControllerPoint();
    private ControllerPoint mControl = new ControllerPoint();
    private ControllerPoint mEnd = new ControllerPoint();
    private ControllerPoint mNode = new ControllerPoint();

    public void down(ControllerPoint point) {
        set(mStart, point);
        set(mControl, point);
        set(mEnd, point);
        set(mNode, point);
    }

    public void addNode(ControllerPoint point) {
        set(mStart, mEnd);
        set(mControl, mNode);
        mid(mEnd, mNode, point);
        set(mNode, point);
    }

    /**
     * The last segment runs straight on to the last node.
     */
    public void end() {
        set(mStart, mEnd);
        mid(mControl, mEnd, mNode);
        set(mEnd, mNode);
    }

    public ControllerPoint getPoint(double t) {
        ControllerPoint point = new ControllerPoint();
        point.x = (float) quad(mStart.x, mControl.x, mEnd.x, t);
        point.y = (float) quad(mStart.y, mControl.y, mEnd.y, t);
        point.width = (float) quad(mStart.width, mControl.width, mEnd.width, t);
        return point;
    }

    private static double quad(double p0, double p1, double p2, double t) {
        double u = 1 - t;
        return u * u * p0 + 2 * t * u * p1 + t * t * p2;
    }

    private static void set(ControllerPoint dst, ControllerPoint src) {
        dst.x = src.x;
        dst.y = src.y;
        dst.width = src.width;
    }

    private static void mid(ControllerPoint dst, ControllerPoint a, ControllerPoint b) {
        dst.x = (a.x + b.x) / 2;
        dst.y = (a.y + b.y) / 2;
        dst.width = (a.width + b.width) / 2;
    }
}
