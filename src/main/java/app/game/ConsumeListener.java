package app.game;

/**
 * Listener of the consumption ConsumeTask starts. The consume results are not passed to it:
 * ResultRunnable clears Settings.purchase once the consumption has run, whatever its result.
 */
public final class ConsumeListener {
}
