/*
 * Writes two keyed entries into a Parcel with PositionalParcelWriter, then reads them back with a
 * second writer over the same parcel. It checks that seekTo finds each written key, leaves the
 * parcel at that entry's payload, and answers false for a key that was never written.
 */
package parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionalParcelWriterTest {
  @Test
  public void seeksEachWrittenKeyAndMissesAbsentOnesBeforeAndPastTheLast() {
    Parcel parcel = Parcel.obtain();
    PositionalParcelWriter writer = new PositionalParcelWriter(parcel);
    writer.startEntry(5);
    parcel.writeString("five");
    writer.startEntry(7);
    parcel.writeInt(777);
    // closeEntry ends the last entry, so there is a bound past key 7 when the reader searches for
    // 9.
    writer.closeEntry();

    parcel.setDataPosition(0);
    // The reader is built over the same parcel after rewinding it to 0, where the first entry
    // begins.
    PositionalParcelWriter reader = new PositionalParcelWriter(parcel);
    assertTrue(reader.seekTo(5));
    // After a successful seek the next read returns the entry's own payload.
    assertEquals("five", parcel.readString());
    // Key 6 lies between the written keys; the false answer still leaves key 7 reachable by the
    // next seek.
    assertFalse(reader.seekTo(6));
    assertTrue(reader.seekTo(7));
    assertEquals(777, parcel.readInt());
    assertFalse(reader.seekTo(9));
    parcel.recycle();
  }
}
