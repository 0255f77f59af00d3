/*
 * Applies a typeface to a text view. state must be a TextViewState and viewRef a WeakReference to
 * a TextView, or the casts throw. Nothing is stored unless state is marked applied, and the view
 * is skipped if it has been collected.
 */
package app.game;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import widget.TextViewState;
import widget.TypefaceHelper;
import widget.TypefaceRunnable;

public final class Slot {
    public Object state;
    public int weight;
    public int style;
    public Object viewRef;

    public void scheduleRefresh() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new androidx.emoji2.text.r_2(3, this));
    }

    public void applyTypeface(Typeface typeface) {
        // On API 28 and up, a weight other than -1 rebuilds the typeface, with bit 2 of style as
        // the boolean argument.
        if (Build.VERSION.SDK_INT >= 28) {
            int w = this.weight;
            if (w != -1) {
                typeface = TypefaceHelper.create(typeface, w, (this.style & 2) != 0);
            }
        }

        TextViewState e = (TextViewState) this.state;
        if (!e.applied)
            return;
        e.typeface = typeface;

        TextView view = ((WeakReference<TextView>) this.viewRef).get();
        if (view != null) {
            // An attached view gets the change posted to its own queue, while a detached one is
            // set directly.
            if (view.isAttachedToWindow()) {
                view.post(new TypefaceRunnable(view, typeface, e.style));
            } else {
                view.setTypeface(typeface, e.style);
            }
        }
    }
}
