/*
 * Turns fling gestures into four-way swipe callbacks. A shared helper holds the callback and
 * lazily builds one GestureDetector around an inner listener. That listener picks a direction from
 * the fling's dominant axis. Callers feed touch events to the detector returned by
 * getGestureInstance.
 */
package fenvedex.tools.vacationcountdown;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class SwipeHelper {

    private static SwipeHelper INSTANCE;
    private GestureDetector mDetector;

    SwipeDirectionsCallback callback;
    public SwipeHelper(SwipeDirectionsCallback callback){
        this.callback=callback;
    }

    /**
     * Only the first call creates the instance; later calls return it unchanged, and their
     * callback argument is not used.
     */
    public static SwipeHelper getSwipeInstance(SwipeDirectionsCallback callback){
        if (INSTANCE == null){
            INSTANCE = new SwipeHelper(callback);
        }
        return INSTANCE;
    }

    /**
     * The detector is built once, with the first context passed; contexts given on later calls are
     * ignored.
     */
    public GestureDetector getGestureInstance(Context ctx){
        if(mDetector==null){
            mDetector = new GestureDetector(ctx,new MyGestureListener());
        }
        return mDetector;
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final String DEBUG_TAG = "Gestures";

        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        /**
         * Returning true claims the down event, so a touch listener that returns the detector's
         * result keeps receiving the rest of the gesture.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger axis wins, and both the distance and the speed on that axis must
                // exceed 100. Example: diffX -150, diffY 40 and velocityX -800 call onSwipeLeft,
                // while diffX 80 fires nothing but still returns true.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            callback.onSwipeRight();
                        }else {
                            callback.onSwipeLeft();
                        }
                    }
                    result = true;
                }
                else if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        callback.onSwipeBottom();
                    } else {
                        callback.onSwipeTop();
                    }
                }
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }
}
