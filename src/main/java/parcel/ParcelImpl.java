/*
 * Adapts an android.os.Parcel to VersionedParcel by writing each field as a block headed by its
 * total size and field id, so a reader can skip fields it does not ask for. On write,
 * setOutputField reserves the header, and closeField patches the size once the field's data is
 * written. On read, readField walks the headers from readPosition, jumping by each stored size
 * until it finds the requested id or passes endPosition. Value methods delegate to Parcel, with
 * booleans as ints and byte arrays prefixed by a length, -1 for null.
 */
package parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

/**
 * 用于写入/读取 {@link android.os.Parcelable} 格式的实现。
 */
public class ParcelImpl extends VersionedParcel {

    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    public final String prefix;
    /**
     * Maps each written field id to the parcel position of its size slot, so closeField can go
     * back and fill it in.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    /**
     * Id of the field being written; -1 means no field is open, so the first closeField does
     * nothing.
     */
    public int currentFieldId = -1;
    /**
     * Parcel position of the next unread field header; starts at startPosition and advances by
     * each header's stored size.
     */
    public int readPosition = 0;
    /**
     * Id from the last header read by readField; -1 before any header has been read.
     */
    public int currentField = -1;

    public ParcelImpl(Parcel p) {
        // Covers the parcel from its current position to its data size, with fresh method and
        // class caches.
        this(p, p.dataPosition(), p.dataSize(), "", new ArrayMap<>(),
                new ArrayMap<>(), new ArrayMap<>());
    }

    public ParcelImpl(Parcel p, int start, int end, String prefix,
               ArrayMap<String, Method> readCache,
               ArrayMap<String, Method> writeCache,
               ArrayMap<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        parcel = p;
        startPosition = start;
        endPosition = end;
        readPosition = startPosition;
        this.prefix = prefix;
    }

    @Override
    public VersionedParcel createSubParcel() {
        // The child starts at the current parcel position, keeps this parcel's end if nothing has
        // been read yet and otherwise ends at readPosition; it shares this parcel's caches and
        // indents the prefix by two spaces.
        return new ParcelImpl(parcel, parcel.dataPosition(),
                readPosition == startPosition ? endPosition : readPosition,
                prefix + "  ", mReadCache, mWriteCache, mParcelizerCache);
    }

    @Override
    public void closeField() {
        if (currentFieldId >= 0) {
            // Example: a header written at 100 with the data position now at 140 gives size 40,
            // covering the 4-byte size, the 4-byte id and 32 bytes of data; the position is then
            // restored to 140.
            int position = offsets.get(currentFieldId);
            int size = parcel.dataPosition();
            parcel.setDataPosition(position);
            parcel.writeInt(size - position);
            parcel.setDataPosition(size);
        }
    }

    @Override
    public void setOutputField(int fieldId) {
        // Closing first sizes fields one after another; the last field still needs an explicit
        // closeField.
        closeField();
        currentFieldId = fieldId;
        offsets.put(currentFieldId, parcel.dataPosition());
        // Placeholder size, overwritten by closeField.
        writeInt(0);
        writeInt(fieldId);
    }

    @Override
    public void writeString(String text) {
        parcel.writeString(text);
    }

    @Override
    public void writeBoolean(boolean bool) {
        parcel.writeInt(bool ? 1 : 0);
    }

    @Override
    public void writeInt(int i) {
        parcel.writeInt(i);
    }

    @Override
    public void writeByteArray(byte[] value) {
        // A length of -1 marks null, which readByteArray turns back into null; length 0 is an
        // empty array.
        if (value != null) {
            parcel.writeInt(value.length);
            parcel.writeByteArray(value);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeByteArray(byte[] value, int offset, int len) {
        if (value != null) {
            parcel.writeInt(value.length);
            parcel.writeByteArray(value, offset, len);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeLong(long l) {
        parcel.writeLong(l);
    }

    @Override
    public void writeFloat(float f) {
        parcel.writeFloat(f);
    }

    @Override
    public void writeDouble(double d) {
        parcel.writeDouble(d);
    }

    @Override
    public void writeStrongBinder(IBinder binder) {
        parcel.writeStrongBinder(binder);
    }

    @Override
    public void writeStrongInterface(IInterface binder) {
        parcel.writeStrongInterface(binder);
    }

    @Override
    public void writeBundle(Bundle bundle) {
        parcel.writeBundle(bundle);
    }

    @Override
    public void writeCharSequence(CharSequence c) {
        TextUtils.writeToParcel(c, parcel, 0);
    }

    @Override
    public void writeParcelable(Parcelable p) {
        parcel.writeParcelable(p, 0);
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public long readLong() {
        return parcel.readLong();
    }

    @Override
    public float readFloat() {
        return parcel.readFloat();
    }

    @Override
    public double readDouble() {
        return parcel.readDouble();
    }

    @Override
    public IBinder readStrongBinder() {
        return parcel.readStrongBinder();
    }

    @Override
    public Bundle readBundle() {
        // The class loader is used when unmarshalling Parcelable values stored in the bundle.
        return parcel.readBundle(getClass().getClassLoader());
    }

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }

    @Override
    public byte[] readByteArray() {
        int len = parcel.readInt();
        // A negative length is the null marker written by writeByteArray.
        if (len < 0) {
            return null;
        } else {
            byte[] bytes = new byte[len];
            parcel.readByteArray(bytes);
            return bytes;
        }
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        return parcel.readParcelable(ParcelImpl.class.getClassLoader());
    }

    @Override
    public boolean readField(int fieldId) {
        // Each pass jumps to the next header and records its id; because readPosition moves by the
        // stored size, a field's data need not be read before moving on.
        while (readPosition < endPosition) {

            if (currentField == fieldId) {
                return true;
            } else if (String.valueOf(currentField).compareTo(String.valueOf(fieldId)) > 0) {

                // We've passed the point in the parcel where the field would be if it existed.
                return false;
            }

            // Seeking is needed because the caller may have read only part of the previous field.
            parcel.setDataPosition(readPosition);

            // The size of the data. This takes into account the size position and field id.
            int size = parcel.readInt();
            // The field id for the field.
            currentField = parcel.readInt();
            // Increase the current read position of the parcel.
            readPosition += size;
        }

        // Reached when readPosition hits endPosition; the last header read may still be the
        // requested field.
        return currentField == fieldId;
    }

}
