import java.util.Comparator;

/**
 * Orders sprites by the distance of their centre from a point, nearest first.
 */
public class PointDistanceComparator implements Comparator {
    private final int x;
    private final int y;

    public PointDistanceComparator(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int compare(Object o1, Object o2) {
        double d1 = ((AnimatedShape) o1).getCenter().distanceSq(x, y);
        double d2 = ((AnimatedShape) o2).getCenter().distanceSq(x, y);
        return Double.compare(d1, d2);
    }
}
