package widget;

import androidx.appcompat.widget.Toolbar;

/**
 * Stand-in for the androidx toolbar's menu-item listener under its shrunk name.
 */
public class ToolbarMenuListener {
    public Toolbar toolbar;
}
