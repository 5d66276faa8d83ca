/*
 * Exercises the com.belribex/AppEnv method channel the way Dart would, by invoking methods on the
 * Dart executor of a fully set-up MainActivity. It also calls SystemProps and ZipComment directly
 * to test shell output and APK parsing. Tests change shared state before each call: the
 * application's dataDir and publicSourceDir, the shadow uid, shadow packages and the cached
 * LaunchInfo.starter. The zip, trailer and withSigningBlock helpers build small APK layouts byte
 * by byte.
 */
package app.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.belribex.pretty_flutter.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.lanlatia.SystemProps;
import app.lanlatia.ZipComment;
import app.launch.LaunchInfo;
import io.flutter.plugin.common.BinaryMessenger;

@RunWith(RobolectricTestRunner.class)
public class AppEnvChannelTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Application app;
    private BinaryMessenger dart;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    /**
     * Any reply other than notImplemented must be a success, so callers read value, or kind when
     * expecting an unimplemented method.
     */
    private BinaryMessenger.Reply call(String method) {
        BinaryMessenger.Reply reply = dart.invokeMethod("com.belribex/AppEnv", method, null);
        if (!"notImplemented".equals(reply.kind)) {
            assertEquals("success", reply.kind);
        }
        return reply;
    }

    @Test
    public void checkDualAppTellsSandboxFromSecondUser() {
        ApplicationInfo info = app.getApplicationInfo();
        info.dataDir = "/data/data/" + app.getPackageName();
        // Expected codes: uid 10123 is user 0 with the normal data dir, giving 0. Uid 1010123 is
        // user 10, giving 1 with either standard dir. A path outside both patterns gives 2, even
        // for user 10.
        ShadowProcess.setUid(10123);
        assertEquals(0, call("checkDualApp").value);
        ShadowProcess.setUid(10 * 100000 + 10123);
        assertEquals(1, call("checkDualApp").value);
        info.dataDir = "/data/user/10/" + app.getPackageName();
        assertEquals(1, call("checkDualApp").value);
        info.dataDir = "/data/data/com.cloner/virtual/data/user/0/" + app.getPackageName();
        assertEquals(2, call("checkDualApp").value);
    }

    @Test
    public void detectionsAnswerThroughTheChannel() {
        assertTrue(((List<?>) call("checkEmulator").value).contains("no_light_sensor"));
        assertEquals(List.of(), call("checkHook").value);
        PackageInfo xposed = new PackageInfo();
        xposed.packageName = "de.robv.android.xposed.installer";
        // Installing a package with the installer's name in the shadow package manager is enough
        // for checkHook to report Xposed once.
        shadowOf(app.getPackageManager()).installPackage(xposed);
        assertEquals(List.of("Xposed"), call("checkHook").value);
        assertTrue(call("checkRoot").value instanceof String);
        assertEquals(Build.SUPPORTED_ABIS[0], call("getAbi").value);
        assertEquals("notImplemented", call("getChannels").kind);
    }

    /**
     * 200000 bytes is more than a typical Linux pipe buffer holds, so output must be drained while
     * the shell still runs; the timeout turns a blocked read into a failure.
     */
    @Test(timeout = 30000)
    public void execShellReadsOutputLongerThanThePipe() {
        assertEquals(200000, SystemProps.execShell("head -c 200000 /dev/zero | tr '\\0' y").length());
    }

    @Test
    public void getChannelReadsEachApkLayout() throws IOException {
        // starter is cached per process, so it is cleared before each read. The first read finds
        // no launched flag and reports true; the second finds the flag that the first read stored.
        LaunchInfo.starter = null;
        assertEquals(Map.of("channel", "signed", "is_starter", true),
                channelOf(withSigningBlock(zip("classes.dex", null), 0x7179871a, "signed", 0)));
        LaunchInfo.starter = null;
        assertEquals(Map.of("channel", "comment", "is_starter", false),
                channelOf(zip("classes.dex", "comment" + trailer("comment".length()))));
        // With no signing block and no comment, the META-INF/extra.channel entry's content is the
        // channel; a zip without that entry gives "".
        assertEquals("entry", channelOf(zip("META-INF/extra.channel", null)).get("channel"));
        assertEquals("", channelOf(zip("classes.dex", null)).get("channel"));
        // A signing block whose only pair has another id still yields "", even though the zip
        // holds the channel entry.
        assertEquals("", channelOf(withSigningBlock(zip("META-INF/extra.channel", null), 0x7109871a, "v2", 0)).get("channel"));
    }

    @Test
    public void channelReadingRejectsBrokenFiles() throws IOException {
        // Sixty-four zero bytes contain no end-of-central-directory record.
        expectIOException(new byte[64], "EOCD");
        expectIOException(withSigningBlock(zip("classes.dex", null), 0x7179871a, "signed", 1), "do not match");
        File empty = write(zip("classes.dex", trailer(0)));
        assertEquals(0, ZipComment.readZipComment(empty, true).length);
        assertEquals(0, ZipComment.readZipComment(empty, false).length);
    }

    /**
     * fail() throws an AssertionError, which this catch does not take, so a missing IOException
     * fails the test instead of being swallowed.
     */
    private void expectIOException(byte[] apk, String message) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(write(apk), "r")) {
            SystemProps.findApkSigningBlock(file.getChannel());
            fail();
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }

    private Map<?, ?> channelOf(byte[] apk) throws IOException {
        app.getApplicationInfo().publicSourceDir = write(apk).getPath();
        return (Map<?, ?>) call("getChannel").value;
    }

    private File write(byte[] bytes) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Builds the comment footer: the payload length as two little-endian chars, then #ZIP#. For
     * "comment" those chars are 7 and 0.
     */
    private static String trailer(int length) {
        return new String(new char[]{(char) (length & 0xff), (char) (length >> 8)}) + "#ZIP#";
    }

    /** A zip of one entry whose content is "entry". */
    private static byte[] zip(String entry, String comment) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write("entry".getBytes("UTF-8"));
            zip.closeEntry();
            zip.setComment(comment);
        }
        return out.toByteArray();
    }

    /** Inserts an APK Signing Block with one pair before the central directory; skew spoils its header size. */
    private static byte[] withSigningBlock(byte[] zip, int id, String value, int skew) {
        byte[] bytes = value.getBytes();
        // The central directory offset sits 6 bytes before the end only when the zip has no
        // comment, so callers must pass a null comment.
        int cdOffset = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(zip.length - 6);
        // The size counts everything after the leading size field: pair length (8), id (4), the
        // value, and the 24-byte footer of size plus two magic longs. For "signed" this is 42, so
        // the block is 50 bytes.
        long size = 8 + 4 + bytes.length + 24;
        ByteBuffer block = ByteBuffer.allocate((int) size + 8).order(ByteOrder.LITTLE_ENDIAN)
                .putLong(size + skew).putLong(4 + bytes.length).putInt(id).put(bytes)
                .putLong(size).putLong(2334950737559900225L).putLong(3617552046287187010L);
        ByteBuffer apk = ByteBuffer.allocate(zip.length + block.capacity()).order(ByteOrder.LITTLE_ENDIAN)
                .put(zip, 0, cdOffset).put(block.array()).put(zip, cdOffset, zip.length - cdOffset);
        // The end record must point past the inserted block, so its central directory offset grows
        // by the block length, 50 for "signed".
        apk.putInt(apk.capacity() - 6, cdOffset + block.capacity());
        return apk.array();
    }
}
