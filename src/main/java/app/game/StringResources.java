/*
 * Both methods append the activity's string for id to the caller's builder in place; only
 * appendResource returns the text.
 */
package app.game;

import com.galterio.sc.MainActivity;

public abstract class StringResources {
    public static String appendResource(MainActivity activity, int id, StringBuilder sb) {
		sb.append(activity.getString(id));
        return sb.toString();
	}

	public static void appendResourceWithSuffix(MainActivity activity, int id, StringBuilder sb, String tail) {
		sb.append(activity.getString(id));
		sb.append(tail);
	}
}
