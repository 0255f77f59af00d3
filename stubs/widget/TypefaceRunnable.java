package widget;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Stand-in for the androidx runnable (shrunk name) that sets a typeface on a text view when it runs
 * on the view's thread.
 */
public final class TypefaceRunnable implements Runnable {
    public final TextView view;
    public final Typeface typeface;
    public final int style;

    public TypefaceRunnable(TextView view, Typeface typeface, int style) {
        this.view = view;
        this.typeface = typeface;
        this.style = style;
    }

    @Override
    public final void run() {
        this.view.setTypeface(this.typeface, this.style);
    }
}
