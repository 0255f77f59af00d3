/*
 * Plain holder for one server notice. Callers read id to choose the panel and then set it back to
 * 0 themselves.
 */
package app.game;

/**
 * The notice the server sends with a profile sync (GameClient.connectionState). id 0 means no
 * notice; otherwise it is the kind of panel shown (2: link and OK, 3: link only, others: OK only)
 * and is cleared once the panel opens. title is the notice text and subtitle the link it opens.
 */
public final class ServerNotice {

    public int id;

    public String title;

    public String subtitle;

}
