package parcel;

import collection.ParcelTable;

/**
 * Stand-in for the library's versioned-parcel base class under its shrunk name: it holds the three
 * caches that nested writers share and declares the entry operations a writer implements.
 */
public abstract class ParcelWriter {
  public final ParcelTable firstCache;
  public final ParcelTable secondCache;
  public final ParcelTable thirdCache;

  public ParcelWriter(ParcelTable firstCache, ParcelTable secondCache, ParcelTable thirdCache) {
    this.firstCache = firstCache;
    this.secondCache = secondCache;
    this.thirdCache = thirdCache;
  }

  /** Moves to the entry with this key; false when the parcel holds none. */
  public abstract boolean seekTo(int key);

  /** A writer for a nested block that shares this writer's caches. */
  public abstract ParcelWriter beginNested();

  /** Opens a new entry under this key. */
  public abstract void startEntry(int key);

  /** Closes the open entry, filling in its size. */
  public abstract void closeEntry();
}
