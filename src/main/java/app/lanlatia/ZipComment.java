/*
 * Reads a custom trailer at the end of a file, made of comment bytes, then a 2-byte little-endian
 * length, then the five MAGIC bytes. readZipComment checks the last five bytes with hasMagic,
 * reads the length just before them, and returns that many bytes preceding the length. It does
 * this either by seeking in a RandomAccessFile or through a read-only memory map of the file's
 * tail, and both give the same result. A missing marker or a zero length gives an empty array.
 */
package app.lanlatia;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Random;

public final class ZipComment {
    public static final byte[] MAGIC = new byte[]{'#', 'Z', 'I', 'P', '#'};
    public static final int MAGIC_LENGTH = MAGIC.length;

    /**
     * Consumes two bytes at the buffer's position in the buffer's byte order and masks off the
     * sign, giving 0 to 65535.
     */
    public static int readUnsignedShort(ByteBuffer buffer) {
        return buffer.getShort() & 0xffff;
    }

    /**
     * Requires exactly MAGIC_LENGTH bytes; null or any other length gives false.
     */
    public static boolean hasMagic(byte[] body) {
        if (body == null || body.length != MAGIC_LENGTH) {
            return false;
        }
        for (int i = 0; i < MAGIC_LENGTH; i++) {
            if (body[i] != MAGIC[i]) return false;
        }
        return true;
    }

    public static byte[] readZipComment(File file, boolean isRandomAccessFile) throws IOException {
        if (isRandomAccessFile) {
            RandomAccessFile f = null;
            try {
                f = new RandomAccessFile(file, "r");
                long fileLength = f.length();
                byte[] magicBytes = new byte[MAGIC_LENGTH];
                f.seek(fileLength - magicBytes.length);
                f.readFully(magicBytes);
                if (hasMagic(magicBytes)) {
                    // For a 1000-byte file the marker occupies bytes 995 to 999, the length bytes
                    // 993 and 994, and a length of 10 puts the comment at bytes 983 to 992.
                    long pos = fileLength - magicBytes.length - 2;
                    f.seek(pos);
                    boolean useByteBuffer = new Random().nextBoolean();
                    byte[] lengthRaw = new byte[2];
                    f.readFully(lengthRaw);
                    // Both branches decode the same little-endian length, so bytes 0x10 then 0x02
                    // give 0x0210 = 528; the value is unsigned and never negative, so only zero is
                    // rejected below.
                    int commentLen = useByteBuffer ?
                            readUnsignedShort(ByteBuffer.wrap(lengthRaw).order(ByteOrder.LITTLE_ENDIAN)) :
                            ((lengthRaw[1] << 8) & 0xff00 | (lengthRaw[0]) & 0xff);
                    if (commentLen > 0) {
                        f.seek(pos - commentLen);
                        byte[] comment = new byte[commentLen];
                        f.readFully(comment);
                        return comment;
                    } else {
                        System.err.println("Custom zip comment length is invalid : " + commentLen);
                        return new byte[0];
                    }
                } else {
                    System.err.println("Custom zip comment not found");
                    return new byte[0];
                }

            } finally {
                if (f != null) {
                    f.close();
                }
            }
        } else {
            MappedByteBuffer buffer = null;
            RandomAccessFile f = null;
            try {
                long fileLength = file.length();
                // At most the last 65535 bytes of payload plus its 7 trailing bytes are mapped.
                int mappedLength = fileLength > 0xffff + 2 + MAGIC_LENGTH ? 0xffff + 2 + MAGIC_LENGTH : (int) fileLength;
                f = new RandomAccessFile(file, "r");

                FileChannel fc = f.getChannel();
                buffer = fc.map(FileChannel.MapMode.READ_ONLY, fileLength - mappedLength, mappedLength);
                buffer.order(ByteOrder.LITTLE_ENDIAN);

                byte[] magicBytes = new byte[MAGIC_LENGTH];
                buffer.position(buffer.capacity() - magicBytes.length);
                buffer.get(magicBytes);

                if (hasMagic(magicBytes)) {
                    int commentLen;
                    // Positions are relative to the mapped window, which ends at the file's end,
                    // so the offsets match those of the seek path.
                    int pos = buffer.capacity() - magicBytes.length - 2;
                    buffer.position(pos);
                    commentLen = readUnsignedShort(buffer);

                    if (commentLen > 0) {
                        buffer.position(pos - commentLen);
                        byte[] comment = new byte[commentLen];
                        buffer.get(comment);
                        return comment;
                    } else {
                        System.err.println("Custom zip comment length is invalid : " + commentLen);
                        return new byte[0];
                    }

                } else {
                    System.err.println("Custom zip comment not found");
                    return new byte[0];
                }
            } finally {
                if (buffer != null) {
                    // clear() resets only position and limit; under FileChannel.map a mapping
                    // stays valid after its channel is closed.
                    buffer.clear();
                }
                if (f != null) {
                    f.close();
                }
            }
        }
    }
}
