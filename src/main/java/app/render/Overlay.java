package app.render;

/**
 * Type of ActionDispatcher.overlay; it has no members.
 */
public final class Overlay {
}
