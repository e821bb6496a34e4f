/*
 * Each test calls one utility class directly, with no activity launched. Robolectric supplies the
 * Android classes, the log shadow and a Build.VERSION.SDK_INT that can be overwritten. Results are
 * checked for exact strings, sizes and identity.
 */
package elronex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;

import com.bumptech.glide.load.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.decode.FileResourceDecoder;
import app.util.Base64Utils;
import app.util.CollectionFactory;
import app.util.DropBoxUtils;
import app.util.SdkVersions;

/** The first commit's library pieces that the app itself doesn't call. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    @Test
    public void base64EncodesPlainUrlSafeAndUnpadded() {
        byte[] bytes = {(byte) 0xfb, (byte) 0xff};
        // For these bytes the expected strings differ only where the variants do: plain uses '+'
        // and '/' with '=' padding and a trailing newline, url-safe uses '-' and '_', and the
        // unpadded form also drops the '='.
        assertEquals("+/8=\n", Base64Utils.encodeBase64(bytes));
        assertEquals("-_8=", Base64Utils.encodeBase64UrlSafe(bytes));
        assertEquals("-_8", Base64Utils.encodeBase64UrlSafeNoPadding(bytes));
        // A null input returns null rather than throwing.
        assertNull(Base64Utils.encodeBase64UrlSafe(null));
    }

    @Test
    public void collectionsAreImmutableAndKeepTheLastDuplicate() {
        List<String> list = CollectionFactory.listOf("a", "b");
        assertEquals(Arrays.asList("a", "b"), list);
        assertUnmodifiable(() -> list.add("c"));

        // Key "a" appears twice, so the map keeps two entries and the later value 3 wins.
        Map<String, Integer> map = CollectionFactory.mapOf("a", 1, "b", 2, "a", 3);
        assertEquals(2, map.size());
        assertEquals(Integer.valueOf(3), map.get("a"));
        assertUnmodifiable(() -> map.put("c", 4));

        Set<Integer> set = CollectionFactory.setOf(1, 2, 2, 3, 1);
        assertEquals(3, set.size());
        // A 300-element array checks that setOf keeps every distinct element and that
        // mapFromArrays pairs each key with the value at the same index, at a size well above the
        // short varargs calls.
        Integer[] many = new Integer[300];
        for (int i = 0; i < many.length; i++) {
            many[i] = i;
        }
        assertEquals(300, CollectionFactory.setOf(many).size());
        assertEquals(300, CollectionFactory.mapFromArrays(many, many).size());
        // Arrays of unequal length throw, with both lengths in the message, here 1 and 0.
        try {
            CollectionFactory.mapFromArrays(new String[] {"a"}, new String[0]);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals("Key and values array lengths not equal: 1 != 0", expected.getMessage());
        }
    }

    /**
     * Passes only when the change throws UnsupportedOperationException; fail() throws
     * AssertionError, which this catch does not take, so a change that succeeds fails the test.
     */
    private static void assertUnmodifiable(Runnable change) {
        try {
            change.run();
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void dropBoxChecksItsArgumentsAndLogsAMissingOne() {
        // A non-null exception returns false and logs nothing under CrashUtils; a null one also
        // returns false, and its error is the first CrashUtils entry.
        assertFalse(DropBoxUtils.addToDropBox(RuntimeEnvironment.getApplication(), new Exception()));
        assertTrue(ShadowLog.getLogsForTag("CrashUtils").isEmpty());
        assertFalse(DropBoxUtils.addToDropBox(RuntimeEnvironment.getApplication(), null));
        assertEquals("Error adding exception to DropBox!", ShadowLog.getLogsForTag("CrashUtils").get(0).msg);
    }

    @Test
    public void sdkChecksHoldFromTheirLevelOn() {
        assertTrue(SdkVersions.isAtLeastR());
        // At level 19 each check should hold for its own level and every lower one, and fail for
        // KitKat watch, which is level 20; finally puts back 35 so later tests never see 19.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        try {
            assertTrue(SdkVersions.isAtLeastKitKat());
            assertFalse(SdkVersions.isAtLeastKitKatWatch());
            assertTrue(SdkVersions.isAtLeastJellyBeanMr2());
            assertTrue(SdkVersions.isAtLeastDonut());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void fileDecoderPassesEveryFileThrough() {
        // Any existing File works, because the decoder accepts it and hands back the same object
        // inside the resource.
        File file = new File("pom.xml");
        FileResourceDecoder decoder = new FileResourceDecoder();
        assertTrue(decoder.handles(file, new Options()));
        assertSame(file, decoder.decode(file, 10, 10, new Options()).get());
    }
}
