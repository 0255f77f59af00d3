package parcel;

import android.os.Parcel;
import android.util.SparseIntArray;

import collection.ParcelTable;

/**
 * Writes size-and-key prefixed entries into a Parcel between start and end, and can seek forward
 * through entries already present there.
 */
public final class PositionalParcelWriter extends ParcelWriter {
  public final Parcel parcel;
  public final String indent;
  public final int start;
  public final int end;
  public final SparseIntArray offsets = new SparseIntArray();
  public int position, currentKey = -1, nextKey = -1;

  /**
   * Covers the parcel from its current data position to its data size, with fresh caches.
   */
  public PositionalParcelWriter(Parcel parcel) {
    this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ParcelTable(), new ParcelTable(),
         new ParcelTable());
  }

  public PositionalParcelWriter(Parcel parcel, int start, int end, String indent, ParcelTable firstCache,
                                ParcelTable secondCache, ParcelTable thirdCache) {
    super(firstCache, secondCache, thirdCache);
    this.parcel = parcel;
    this.start = start;
    this.end = end;
    this.position = start;
    this.indent = indent;
  }

  // Each entry starts with its size and key; stops once the keys have passed the requested one.
  @Override public final boolean seekTo(int key) {
    while (position < end) {
      if (nextKey == key) return true;
      // Keys are compared as decimal strings, so 10 sorts before 9 because "10" < "9".
      if (Integer.toString(nextKey).compareTo(Integer.toString(key)) > 0) return false;

      parcel.setDataPosition(position);

      final int entrySize = parcel.readInt();
      nextKey = parcel.readInt();
      // The stored size counts from the entry's own size slot, so this lands on the next entry's
      // size.
      position += entrySize;
    }
    return nextKey == key;
  }

  @Override public final PositionalParcelWriter beginNested() {
    final int position = parcel.dataPosition();
    // A nested writer starts at the current data position and ends at this writer's end if nothing
    // has been consumed yet, else at its position. It shares the caches and indents two more
    // spaces.
    return new PositionalParcelWriter(parcel, position, (this.position == start ? end : this.position), indent + "  ", firstCache, secondCache, thirdCache);
  }

  // Back-fills the size of the open entry.
  @Override public final void closeEntry() {
    // A currentKey of -1 means no entry is open yet, so the first call back-fills nothing.
    if (currentKey >= 0) {
      final int offset = offsets.get(currentKey);
      final int position = parcel.dataPosition();
      parcel.setDataPosition(offset);
      // The size includes the 8 bytes of size and key. For example, an entry at offset 100 with
      // the data position at 120 stores 20.
      parcel.writeInt(position - offset);
      parcel.setDataPosition(position);
    }
  }

  // Back-fills the size of the previous entry, then writes a placeholder size and the new key.
  @Override public final void startEntry(int key) {
    closeEntry();
    currentKey = key;
    // A repeated key overwrites the earlier offset.
    offsets.put(currentKey, parcel.dataPosition());
    // The placeholder is filled in when the entry is closed.
    parcel.writeInt(0);
    parcel.writeInt(currentKey);
  }
}
