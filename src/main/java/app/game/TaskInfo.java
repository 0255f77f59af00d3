/*
 * Groups a label, a Layout style, a type id and a count.
 */
package app.game;

public final class TaskInfo {
	public String label;
	public Layout style;
	public int typeId;
	public int count;
}
