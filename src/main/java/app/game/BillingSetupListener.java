package app.game;

/**
 * Listener of the billing set-up started in GameRenderer.onSurfaceCreated. ResponseHandler
 * reports the set-up result for it by setting Settings.stateFlag; without a listener the
 * result is dropped.
 */
public final class BillingSetupListener {
}
