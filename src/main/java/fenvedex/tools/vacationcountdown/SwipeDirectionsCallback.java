package fenvedex.tools.vacationcountdown;

/**
 * Told by SwipeHelper which way a fling went.
 */
public interface SwipeDirectionsCallback {
    void onSwipeLeft();
    void onSwipeRight();
    void onSwipeTop();
    void onSwipeBottom();
}
