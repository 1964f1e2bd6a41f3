/*
 * Carries one vertical flag; setVertical changes it in place and returns the same object so calls
 * can be chained.
 */
package tai.mengzhu.circle.entity;

public class OrientationEvent {
    private boolean isVertical;

    public OrientationEvent(boolean isVertical) {
        this.isVertical = isVertical;
    }

    public boolean isVertical() {
        return isVertical;
    }

    public OrientationEvent setVertical(boolean vertical) {
        isVertical = vertical;
        return this;
    }
}
