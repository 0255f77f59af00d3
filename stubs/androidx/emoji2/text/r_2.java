package androidx.emoji2.text;

/**
 * Stand-in for a shrinker-shared androidx lambda class: a Runnable that holds a selector and a
 * target. The only selector used (3, posted by a font refresh) reports a failed font load, which
 * the target ignores, so running it changes nothing.
 */
public final class r_2 implements Runnable {
    public final int kind;
    public final Object target;

    public r_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
    }
}
