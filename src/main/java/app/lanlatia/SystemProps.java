/*
 * Reads a channel string out of an APK file. getChannel resolves the file, either given directly
 * or found through getApkPath by reflection on an Android Context, then runs findApkSigningBlock
 * and parseSigningBlock. If the signing block yields entries, readSigningBlockBytes reopens the
 * file and copies each entry into its own array, and the value under ID 1903789850 becomes the
 * channel. Otherwise the custom trailer read by ZipComment is used, and when that is empty the
 * META-INF/extra.channel entry read by readChannelFromZip. The stream, close, property and shell
 * helpers share no state, and getChannel is the only synchronized method.
 */
package app.lanlatia;

import android.annotation.SuppressLint;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class SystemProps {
    /**
     * Finds the ZIP End of Central Directory record by scanning backwards, follows its central
     * directory offset, and reads the signing block that sits directly before the central
     * directory. It returns the block as a little-endian buffer together with the block's file
     * offset. After the read the buffer's position equals its capacity, so consumers must index it
     * absolutely; structural mismatches throw IOException.
     */
    public static Pair<ByteBuffer, Long> findApkSigningBlock(FileChannel fileChannel) throws IOException {
        long size = fileChannel.size();
        if (size < 22) {
            throw new IOException("APK too small for ZIP End of Central Directory (EOCD) record");
        }
        // The EOCD record is 22 bytes followed by a comment of at most 65535 bytes, so its start
        // lies between size - 22 and size - 22 - 65535; a 1000-byte file with no comment has it at
        // 978.
        long maxEocdStartPos = size - 22;
        long maxCommentLength = Math.min(maxEocdStartPos, 65535);
        int i = 0;
        while (true) {
            long commentLength = i;
            if (commentLength > maxCommentLength) {
                // Running out of candidate comment lengths means the file is not read as a ZIP at
                // all.
                throw new IOException("ZIP End of Central Directory (EOCD) record not found");
            }
            long eocdStartPos = maxEocdStartPos - commentLength;
            ByteBuffer eocdMagic = ByteBuffer.allocate(4);
            fileChannel.position(eocdStartPos);
            fileChannel.read(eocdMagic);
            eocdMagic.order(ByteOrder.LITTLE_ENDIAN);
            // A candidate is accepted only when the signature matches and its own comment length
            // field equals the distance actually left to the end of the file, which rejects
            // signature bytes that merely occur inside a comment; otherwise the scan moves one
            // byte earlier.
            if (eocdMagic.getInt(0) != 0x06054b50) {
                i++;
            } else {
                ByteBuffer commentLengthBuffer = ByteBuffer.allocate(2);
                fileChannel.position(eocdStartPos + 20);
                fileChannel.read(commentLengthBuffer);
                commentLengthBuffer.order(ByteOrder.LITTLE_ENDIAN);
                short storedCommentLength = commentLengthBuffer.getShort(0);
                long zipCommentLength = storedCommentLength & 0xffff;
                if (zipCommentLength != commentLength) {
                    i++;
                } else {
                    ByteBuffer centralDirOffsetBuffer = ByteBuffer.allocate(4);
                    centralDirOffsetBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    // size - comment - 6 equals EOCD start + 16, the field holding the central
                    // directory offset.
                    fileChannel.position((fileChannel.size() - zipCommentLength) - 6);
                    fileChannel.read(centralDirOffsetBuffer);
                    long centralDirOffset = centralDirOffsetBuffer.getInt(0);
                    // The 24-byte footer plus the block's leading 8-byte size field need at least
                    // 32 bytes before the central directory.
                    if (centralDirOffset < 32) {
                        throw new IOException("APK too small for APK Signing Block. ZIP Central Directory offset: " + centralDirOffset);
                    }
                    // The 24 bytes right before the central directory hold the block size followed
                    // by two 8-byte magic values, and both values must match.
                    fileChannel.position(centralDirOffset - 24);
                    ByteBuffer footer = ByteBuffer.allocate(24);
                    fileChannel.read(footer);
                    footer.order(ByteOrder.LITTLE_ENDIAN);
                    if (footer.getLong(8) == 2334950737559900225L && footer.getLong(16) == 3617552046287187010L) {
                        long apkSigBlockSize = footer.getLong(0);
                        // The size field does not count the leading 8-byte size field, so
                        // 2147483639 is the largest size for which 8 + size still fits an int; a
                        // size below the footer length cannot contain a footer.
                        if (apkSigBlockSize < footer.capacity() || apkSigBlockSize > 2147483639) {
                            throw new IOException("APK Signing Block size out of range: " + apkSigBlockSize);
                        }
                        // For a size of 4096 the whole block spans 4104 bytes and starts 4104
                        // bytes before the central directory.
                        int totalSize = (int) (8 + apkSigBlockSize);
                        long apkSigBlockOffset = centralDirOffset - totalSize;
                        if (apkSigBlockOffset < 0) {
                            throw new IOException("APK Signing Block offset out of range: " + apkSigBlockOffset);
                        }
                        fileChannel.position(apkSigBlockOffset);
                        ByteBuffer apkSigBlock = ByteBuffer.allocate(totalSize);
                        fileChannel.read(apkSigBlock);
                        apkSigBlock.order(ByteOrder.LITTLE_ENDIAN);
                        // The block is bounded by two copies of its size, one at the start and one
                        // in the footer, and they must agree.
                        long apkSigBlockSizeInHeader = apkSigBlock.getLong(0);
                        if (apkSigBlockSizeInHeader != apkSigBlockSize) {
                            throw new IOException("APK Signing Block sizes in header and footer do not match: " + apkSigBlockSizeInHeader + " vs " + apkSigBlockSize);
                        }
                        return new Pair<ByteBuffer, Long>(apkSigBlock, apkSigBlockOffset);
                    }
                    // A valid EOCD with no footer magic before its central directory ends the
                    // search at once; earlier candidates are not tried.
                    throw new IOException("No APK Signing Block before ZIP Central Directory");
                }
            }
        }
    }

    /**
     * Splits the block from findApkSigningBlock into ID-to-value entries, skipping the 8-byte
     * leading size and the 24-byte footer. Values are slices that share the input buffer's storage
     * and are kept in file order; a repeated ID keeps the later value. The input's position and
     * limit are restored in the finally block on every exit.
     */
    public static Map<Integer, ByteBuffer> parseSigningBlock(ByteBuffer byteBuffer) throws IOException {
        ByteBuffer pairs;
        if (byteBuffer.order() != ByteOrder.LITTLE_ENDIAN) {
            throw new IllegalArgumentException("ByteBuffer byte order must be little endian");
        }
        // A 32-byte block is the smallest accepted and has no room for entries, so it gives an
        // empty map.
        int pairsEndOffset = byteBuffer.capacity() - 24;
        if (pairsEndOffset < 8) {
            throw new IllegalArgumentException("end < start: " + pairsEndOffset + " < 8");
        }
        int capacity = byteBuffer.capacity();
        if (pairsEndOffset > byteBuffer.capacity()) {
            throw new IllegalArgumentException("end > capacity: " + pairsEndOffset + " > " + capacity);
        }
        int originalLimit = byteBuffer.limit();
        int originalPosition = byteBuffer.position();
        try {
            // Narrowing the view to bytes 8 through capacity - 24 makes index 0 of the slice the
            // first entry's length field.
            byteBuffer.position(0);
            byteBuffer.limit(pairsEndOffset);
            byteBuffer.position(8);
            pairs = byteBuffer.slice();
            pairs.order(byteBuffer.order());
            int index = 0;
            Map<Integer, ByteBuffer> result = new LinkedHashMap<>();
            while (pairs.hasRemaining()) {
                index++;
                if (pairs.remaining() >= 8) {
                    // Each entry starts with an 8-byte length that counts the 4-byte ID plus the
                    // value; a length of 12 means an ID and an 8-byte value, and the next entry
                    // begins 12 bytes after the length field.
                    long pairSize = pairs.getLong();
                    if (pairSize < 4 || pairSize > 2147483647L) {
                        throw new IOException("APK Signing Block entry #" + index + " size out of range: " + pairSize);
                    }
                    int pairSizeInt = (int) pairSize;
                    // The next entry position is taken before the ID is read because the length is
                    // measured from the end of the length field.
                    int nextEntryPos = pairs.position() + pairSizeInt;
                    if (pairSizeInt > pairs.remaining()) {
                        throw new IOException("APK Signing Block entry #" + index + " size out of range: " + pairSizeInt + ", available: " + pairs.remaining());
                    }
                    int entryId = pairs.getInt();
                    int valueSize = pairSizeInt - 4;
                    if (valueSize < 0) {
                        throw new IllegalArgumentException("size: " + valueSize);
                    }
                    int pairsLimit = pairs.limit();
                    int valueStart = pairs.position();
                    int valueEnd = valueSize + valueStart;
                    if (valueEnd < valueStart || valueEnd > pairsLimit) {
                        throw new BufferUnderflowException();
                    }
                    // The limit is narrowed only for the moment so that slice() covers just this
                    // value, then restored in finally so that later entries can still be read.
                    pairs.limit(valueEnd);
                    ByteBuffer value;
                    try {
                        value = pairs.slice();
                        value.order(pairs.order());
                        pairs.position(valueEnd);
                    } finally {
                        pairs.limit(pairsLimit);
                    }
                    result.put(entryId, value);
                    pairs.position(nextEntryPos);
                } else {
                    throw new IOException("Insufficient data to read size of APK Signing Block entry #" + index);
                }
            }
            return result;
        } finally {
            byteBuffer.position(0);
            byteBuffer.limit(originalLimit);
            byteBuffer.position(originalPosition);
        }
    }

    /**
     * Null is ignored and an IOException from close is swallowed.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies input to output in 8 KB chunks, wrapping each side in a buffer unless it already is
     * one, and flushes once at end of stream. The input is closed on every path while the output
     * is left open for the caller. Exceptions are swallowed, so a failed copy ends silently after
     * whatever was already written; other Throwables are rethrown after closing.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) {
        try {
            if (!(inputStream instanceof BufferedInputStream)) {
                inputStream = new BufferedInputStream(inputStream);
            }
            if (!(outputStream instanceof BufferedOutputStream)) {
                outputStream = new BufferedOutputStream(outputStream);
            }
            byte[] buffer = new byte[8192];
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    outputStream.flush();
                    break;
                } else {
                    outputStream.write(buffer, 0, read);
                }
            }
            closeQuietly(inputStream);
        } catch (Exception e) {
            closeQuietly(inputStream);
        } catch (Throwable t) {
            closeQuietly(inputStream);
            throw t;
        }
    }

    /**
     * Because copyStream swallows read errors, an error midway gives the bytes copied before it
     * rather than null.
     */
    public static byte[] readStreamBytes(InputStream inputStream) {
        ByteArrayOutputStream outputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            copyStream(inputStream, outputStream);
            return outputStream.toByteArray();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(outputStream);
        }

    }

    /**
     * Looks for the entry META-INF/extra.channel and returns its bytes. An absent entry, an
     * archive that cannot be opened or a read failure all give an empty array, and each exit
     * branch closes the archive.
     */
    public static byte[] readChannelFromZip(File file) {
        ZipFile zipFile;
        InputStream inputStream;
        byte[] data = null;
        try {
            zipFile = new ZipFile(file.getAbsolutePath());
            try {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (true) {
                    if (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        if (entry.getName() == null || !entry.getName().equals("META-INF/extra.channel")) {
                            continue;
                        } else {
                            inputStream = zipFile.getInputStream(entry);
                            data = readStreamBytes(inputStream);
                            closeQuietly(inputStream);
                            if (zipFile != null) {
                                try {
                                    zipFile.close();
                                } catch (IOException e) {
                                }
                            }
                            break;
                        }
                    } else {
                        if (zipFile != null) {
                            try {
                                zipFile.close();
                            } catch (IOException e) {
                            }
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException ignored) {
                    }
                }
            } catch (Throwable t) {
                if (zipFile != null) {
                    try {
                        zipFile.close();
                    } catch (IOException ignored) {
                    }
                }
                throw t;
            }
        } catch (Exception e) {
            // the file could not be opened as a zip archive
        }
        if (data == null) {
            return new byte[0];
        }
        return data;
    }

    /**
     * Takes either a File or an object resolved through getApkPath; a missing file or any failure
     * gives an empty string instead of an exception.
     */
    public static synchronized String getChannel(Object o) {
        Map<Integer, ByteBuffer> apkSignatureSchemeBlockPairs;
        try {
            File file;
            if (o instanceof File) {
                file = (File) o;
            } else {
                file = new File(getApkPath(o));
            }
            if (!file.exists()) {
                return "";
            }
            boolean isSignatureV2 = false;
            //检测签名
            try (RandomAccessFile apkFile = new RandomAccessFile(file, "r")) {
                apkSignatureSchemeBlockPairs = parseSigningBlock(findApkSigningBlock(apkFile.getChannel()).getFirst());
                // The file counts as signed whenever the block parses to at least one entry; a
                // missing or malformed block falls through to the ZIP comment path.
                isSignatureV2 = apkSignatureSchemeBlockPairs.get(1896449818) != null || !apkSignatureSchemeBlockPairs.isEmpty();
            } catch (Exception e) {
                isSignatureV2 = false;
            }
            byte[] channelBytes = null;
            if (isSignatureV2) {
                // readSigningBlockBytes opens and parses the file again to get array copies; a
                // block without entry 1903789850 yields null and therefore "".
                channelBytes = readSigningBlockBytes(file).get(1903789850);
            } else {
                // The random flag only picks which of ZipComment's two equivalent reading paths is
                // used.
                channelBytes = ZipComment.readZipComment(file, new Random().nextBoolean());
                if (channelBytes.length == 0) {
                    channelBytes = readChannelFromZip(file);
                }
            }
            return (channelBytes == null || channelBytes.length == 0) ? "" : new String(channelBytes, "UTF-8");
        } catch (Exception e) {
            System.err.println("LanlaTia read failed: " + e);
            return "";
        }
    }

    /**
     * Calls the platform's hidden SystemProperties.get(String) through reflection and returns null
     * if the class or method is missing or the call throws.
     */
    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Object value = systemProperties.getMethod("get", String.class).invoke(null, key);
            return value != null ? (String) value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Tries ApplicationInfo.publicSourceDir, then sourceDir, then Context.getPackageCodePath, and
     * takes the first non-null path; reflection failures propagate to the caller.
     */
    public static String getApkPath(Object context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        Class<?> contextClass = Class.forName("android.content.Context");
        Class<?> applicationInfoClass = Class.forName("android.content.pm.ApplicationInfo");
        Object applicationInfo = contextClass.getMethod("getApplicationInfo").invoke(context);
        String sourcePath = (String) applicationInfoClass.getField("publicSourceDir").get(applicationInfo);
        if (sourcePath == null) {
            sourcePath = (String) applicationInfoClass.getField("sourceDir").get(applicationInfo);
        }
        return sourcePath == null ? (String) contextClass.getMethod("getPackageCodePath").invoke(context) : sourcePath;
    }

    /**
     * Writes the command to sh on stdin, reads its output to the end, then waits for the shell to exit.
     * Returns null on failure.
     */
    public static String execShell(String command) {
        // These start as null because the finally block closes them; if exec fails they stay null
        // and the resulting exceptions are swallowed there.
        Process process = null;
        OutputStream out = null;
        InputStream in = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            out = new BufferedOutputStream(process.getOutputStream());
            in = new BufferedInputStream(process.getInputStream());
            out.write(command.getBytes());
            out.write('\n');
            out.flush();
            // Closing stdin ends the shell's input, so the shell exits after the command and the
            // read loop below can reach end of stream.
            out.close();
            StringBuilder sb = new StringBuilder();
            byte[] buffer = new byte[1024];
            try {
                while (true) {
                    // Each chunk is decoded with the platform default charset; a read error ends
                    // collection, but the process is still waited for.
                    int read = in.read(buffer);
                    if (read <= 0) {
                        break;
                    }
                    sb.append(new String(buffer, 0, read));
                }
            } catch (IOException ignored) {
            }
            process.waitFor();
            return sb.toString();
        } catch (Throwable t) {
            return null;
        } finally {
            try {
                out.close();
            } catch (Throwable ignored) {
            }
            try {
                in.close();
            } catch (Throwable ignored) {
            }
            try {
                process.destroy();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Opens the file, finds and parses the signing block, then copies each value into its own byte
     * array keyed by entry ID. A failure to open or parse gives an empty map, never null, and the
     * channel and file are closed in finally.
     */
    public static Map<Integer, byte[]> readSigningBlockBytes(File file) {
        Map<Integer, ByteBuffer> apkSignatureSchemeBlockPairs;
        Map<Integer, byte[]> apkSignatureSchemeBlockBytes = new HashMap<>();
        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
            FileChannel fileChannel = randomAccessFile.getChannel();
            try {
                apkSignatureSchemeBlockPairs = parseSigningBlock(findApkSigningBlock(fileChannel).first);
            } catch (IOException e) {
                apkSignatureSchemeBlockPairs = null;
            } catch (RuntimeException e) {
                apkSignatureSchemeBlockPairs = null;
            } finally {
                if (fileChannel != null) {
                    try {
                        fileChannel.close();
                    } catch (IOException e1) {
                    }
                }
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e1) {
                    }
                }
            }
        } catch (Exception e) {
            apkSignatureSchemeBlockPairs = null;
        }
        if (apkSignatureSchemeBlockPairs != null) {
            for (Map.Entry<Integer, ByteBuffer> entry : apkSignatureSchemeBlockPairs.entrySet()) {
                ByteBuffer value = entry.getValue();
                byte[] bytes;
                if (value == null) {
                    bytes = null;
                } else {
                    // copy only the slice's own bytes out of the shared backing array
                    int arrayOffset = value.arrayOffset();
                    // For a value slice that starts 100 bytes into the block and holds 8 bytes,
                    // arrayOffset is 100, position 0 and limit 8, so bytes 100 through 107 of the
                    // backing array are copied.
                    bytes = Arrays.copyOfRange(value.array(), value.position() + arrayOffset, value.limit() + arrayOffset);
                }
                apkSignatureSchemeBlockBytes.put(entry.getKey(), bytes);
            }
        }
        return apkSignatureSchemeBlockBytes;
    }
}
