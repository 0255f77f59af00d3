package collection;

import java.util.HashMap;

/** Stand-in for the library's array map under its shrunk name: a cache that parcel writers share. */
public class ParcelTable extends HashMap<Object, Object> {
}
