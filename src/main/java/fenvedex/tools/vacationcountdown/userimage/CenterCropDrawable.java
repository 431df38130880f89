/*
 * Wraps another drawable so that it fills this drawable's bounds the way a center crop does.
 * setBounds scales the wrapped drawable's intrinsic size until it covers the bounds, centered on
 * them. draw then clips the result back to those bounds. Alpha, color filter and opacity are
 * passed through to the wrapped drawable.
 */
package fenvedex.tools.vacationcountdown.userimage;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class CenterCropDrawable extends Drawable {
    private final Drawable target;

    public CenterCropDrawable(Drawable target) {
        this.target = target;
    }

    @Override
    public void setBounds(Rect bounds) {
        // Calls the base class directly, so only this drawable's own bounds change here; the
        // wrapped drawable's bounds are set only by the four-int overload below.
        super.setBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        RectF source = new RectF(0, 0, target.getIntrinsicWidth(), target.getIntrinsicHeight());
        RectF dest = new RectF(left, top, right, bottom);
        Matrix matrix = new Matrix();
        // Fitting dest inside source and then inverting gives source scaled so that it covers
        // dest, centered. Example: intrinsic 200x100 into bounds 0,0,100,100 maps dest to
        // 50,0,150,100, and the inverse maps source to -50,0,150,100.
        matrix.setRectToRect(dest, source, Matrix.ScaleToFit.CENTER);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapRect(source);
        target.setBounds(
                Math.round(source.left),
                Math.round(source.top),
                Math.round(source.right),
                Math.round(source.bottom));
        super.setBounds(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The wrapped drawable can reach past these bounds, so this clip is what does the
        // cropping; restore removes the clip again.
        canvas.clipRect(getBounds());
        target.draw(canvas);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        target.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        target.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return target.getOpacity();
    }
}
