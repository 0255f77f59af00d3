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
  public void writesKeyedEntriesAndSeeksBackToOne() {
    Parcel parcel = Parcel.obtain();
    PositionalParcelWriter writer = new PositionalParcelWriter(parcel);
    writer.startEntry(1);
    parcel.writeInt(111);
    writer.startEntry(2);
    parcel.writeString("two");
    writer.startEntry(3);
    parcel.writeInt(333);
    writer.startEntry(4);

    parcel.setDataPosition(0);
    PositionalParcelWriter reader = new PositionalParcelWriter(parcel);
    assertTrue(reader.seekTo(2));
    assertEquals("two", parcel.readString());
    assertTrue(reader.seekTo(3));
    assertEquals(333, parcel.readInt());
    parcel.recycle();
  }

  @Test
  public void missesAKeyThatIsNotThere() {
    Parcel parcel = Parcel.obtain();
    PositionalParcelWriter writer = new PositionalParcelWriter(parcel);
    writer.startEntry(1);
    parcel.writeInt(1);
    writer.startEntry(3);
    parcel.writeInt(3);
    writer.startEntry(4);

    parcel.setDataPosition(0);
    assertFalse(new PositionalParcelWriter(parcel).seekTo(2));
    parcel.recycle();
  }
}
