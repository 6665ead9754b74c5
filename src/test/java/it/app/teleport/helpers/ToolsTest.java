/*
 * Plain JUnit checks, run without Robolectric, for Tools' zip extraction and random-number
 * helpers. unzip gets archives built on the fly in a temporary folder: one with a nested entry and
 * one whose path climbs out of the target. The random helpers are sampled many times, and their
 * ranges, exclusions and distinctness are checked.
 */
package it.app.teleport.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void unzipExtractsNestedEntriesAndRefusesThoseOutsideTheTarget() throws IOException {
        File target = folder.newFolder("out");
        // The entry sits two folders deep, so unzip has to create places and sea first.
        Tools.unzip(zip("good.zip", "places/sea/waves.txt"), target.getPath());
        assertEquals("places/sea/waves.txt", new String(
                Files.readAllBytes(new File(target, "places/sea/waves.txt").toPath()), StandardCharsets.UTF_8));

        try {
            // "../out2/evil.txt" resolves to out2, a sibling of out under the temporary root;
            // unzip must throw IOException and write nothing there.
            Tools.unzip(zip("evil.zip", "../out2/evil.txt"), target.getPath());
            fail("an entry outside the target was extracted");
        } catch (IOException expected) {
            // This is reached only for an IOException; any other exception type fails the test.
            assertFalse(new File(folder.getRoot(), "out2/evil.txt").exists());
        }
    }

    @Test
    public void randIntNoIdxNeverReturnsTheExcludedValue() {
        for (int i = 0; i < 200; i++) {
            // With 2 excluded from 1 to 3, only 1 and 3 can come back.
            int value = Tools.randIntNoIdx(1, 3, 2);
            assertNotEquals(2, value);
            assertTrue(value >= 1 && value <= 3);
        }
    }

    @Test
    public void randIntNoIdxArraySkipsOnlyTheExcludedValues() {
        // The zero-based 10 excludes 11 alone, not the 1 written inside it.
        Set<Integer> seen = new HashSet<>();
        // The chance that one of the ten values never shows up in 500 draws is 0.9^500, about
        // 1e-23, so checking for all ten is reliable.
        for (int i = 0; i < 500; i++) {
            seen.add(Tools.randIntNoIdxArray(1, 11, new int[]{10}));
        }
        assertEquals(10, seen.size());
        assertFalse(seen.contains(11));
    }

    @Test
    public void randIntArrayGivesDistinctValuesBelowMax() {
        // Six values must all fall in 0 to 9 and differ from one another, which the set size of
        // six proves.
        int[] values = Tools.randIntArray(10, 6);
        Set<Integer> seen = new HashSet<>();
        for (int value : values) {
            assertTrue(value >= 0 && value < 10);
            seen.add(value);
        }
        assertEquals(6, seen.size());
    }

    // Each entry holds its own name.
    private String zip(String name, String entry) throws IOException {
        File file = new File(folder.getRoot(), name);
        // Closing the stream writes the zip's central directory, which unzip needs before it can
        // read the entries.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write(entry.getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return file.getPath();
    }
}
