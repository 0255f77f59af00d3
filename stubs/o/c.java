package o;

import java.io.File;
import java.util.HashMap;

/**
 * Stand-in for the androidx FileProvider path strategy (shrunk name o.c): the provider's authority
 * (a) and its roots by name (b), each a canonical directory.
 */
public final class c {
    public final String a;
    public final HashMap b = new HashMap();

    public c(String authority) {
        this.a = authority;
    }

    /** Whether path lies in rootPath (or is rootPath itself). */
    public static boolean a(String path, String rootPath) {
        String prefix = rootPath.endsWith("/") ? rootPath : rootPath + "/";
        return path.equals(rootPath) || path.startsWith(prefix);
    }
}
