/*
 * Writes fields of several types under numeric IDs, including a null byte array and a nested
 * sub-parcel, into one Parcel, then reads them back through a new ParcelImpl. Each value must
 * return under its ID, any ID never written must give the supplied default, and reads from a
 * sub-parcel must stay within its own fields.
 */
package parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import androidx.versionedparcelable.VersionedParcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelImplTest {

    @Test
    public void fieldsReadBackByIdAndAbsentOnesGiveTheDefault() {
        Parcel parcel = Parcel.obtain();
        ParcelImpl out = new ParcelImpl(parcel);
        out.writeInt(7, 1);
        out.writeString("seven", 2);
        out.writeLong(1L << 40, 3);
        out.writeDouble(2.5, 4);
        out.writeByteArray(new byte[]{1, 2}, 5);
        out.writeByteArray(null, 6);
        out.setOutputField(8);
        ParcelImpl nested = (ParcelImpl) out.createSubParcel();
        nested.writeFloat(1.5f, 1);
        nested.closeField();
        out.closeField();

        // The reader shares the parcel that the writer left at its end, so it must be rewound
        // first.
        parcel.setDataPosition(0);
        ParcelImpl in = new ParcelImpl(parcel);
        assertEquals(7, in.readInt(0, 1));
        assertEquals("seven", in.readString(null, 2));
        assertEquals(1L << 40, in.readLong(0, 3));
        assertEquals(2.5, in.readDouble(0, 4), 0);
        assertArrayEquals(new byte[]{1, 2}, in.readByteArray(null, 5));
        assertNull(in.readByteArray(new byte[0], 6));
        // ID 7 was never written, so the default -1 comes back.
        assertEquals(-1, in.readInt(-1, 7));
        in.readField(8);
        VersionedParcel nestedIn = in.createSubParcel();
        assertEquals(1.5f, nestedIn.readFloat(0, 1), 0);
        assertEquals(3, nestedIn.readInt(3, 2));
        assertEquals(9, in.readInt(9, 9));
        parcel.recycle();
    }
}
