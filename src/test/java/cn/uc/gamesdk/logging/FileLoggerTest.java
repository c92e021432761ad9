/*
 * Robolectric tests of FileLogger's file output. Each record is one line ending in \r\n, made of
 * backtick-separated fields after a millisecond timestamp, with newlines in messages written as
 * <br> and the app version last. Each kind of log goes to its own folder under ucgamesdk/0/logs on
 * external storage. Error logs fall back to the app's files folder when storage is not mounted.
 */
package cn.uc.gamesdk.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {

    /**
     * Matches a yyyy-MM-dd HH:mm:ss.SSS timestamp followed by the field separator.
     */
    private static final String TIME = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}`";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Made with version "2.0" and product "p7", which appear as the last field and in the file
     * names.
     */
    private final FileLogger logger = FileLogger.create(app, "2.0", "p7");

    /** The content of the one file in a folder. */
    private static String onlyFile(File dir) throws Exception {
        File[] files = dir.listFiles();
        // Requiring exactly one file also checks that repeated writes append to the same file.
        assertEquals(1, files.length);
        return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }

    private static File sdLogs(String kind) {
        return new File(Environment.getExternalStorageDirectory(), "ucgamesdk/0/logs/" + kind);
    }

    @Test
    public void debugAndWarnAppendOneLineEachToTheirFiles() throws Exception {
        logger.debug("s1", "e1", "first\nsecond");
        logger.debug("s1", "e2", "third");
        String debug = onlyFile(sdLogs("debuglog"));
        assertTrue(debug, debug.matches(TIME + "s1`e1`first<br>second`2.0\r\n" + TIME + "s1`e2`third`2.0\r\n"));
        // Debug file names are debug_, then ten digits, then the product and .log.
        assertTrue(sdLogs("debuglog").listFiles()[0].getName().matches("debug_\\d{10}\\.p7\\.log"));

        logger.warn("s2", "e3", "careful", new IllegalStateException("boom"));
        String warn = onlyFile(sdLogs("warnlog"));
        // The exception's trace follows the message, with its line breaks also written as <br>.
        assertTrue(warn, warn.matches(TIME + "s2`e3`careful<br>java.lang.IllegalStateException: boom<br>.*`2.0\r\n"));
    }

    @Test
    public void errorGoesToTheSdCardOrTheFilesFolderWithoutOne() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        logger.error("s1", "e1", "bad", null, 5);
        assertTrue(onlyFile(sdLogs("errlog")).matches(TIME + "s1`e1`0`5````bad`2.0\r\n"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        logger.error("s2", "e2", "worse", null, 6);
        // With storage unmounted the record goes to the files folder, and the SD folder still
        // holds only the first file.
        assertTrue(onlyFile(new File(app.getFilesDir(), "errlog")).matches(TIME + "s2`e2`0`6````worse`2.0\r\n"));
        assertEquals(1, sdLogs("errlog").listFiles().length);
    }

    @Test
    public void statWithCostWritesTheParamsAsOneLineWithoutATime() throws Exception {
        logger.statWithCost(1, 250);
        String stat = onlyFile(sdLogs("analog"));
        // Stat lines carry no timestamp; keys appear sorted as formatStatParams writes them, and
        // the cost of 250 is written as 250ns.
        assertTrue(stat, stat.matches("[^\r\n]*`cost=250ns`[^\r\n]*`prd=p7`status=1`tm=[^`]*`ver=2.0\r\n"));
        assertTrue(stat.startsWith("androidId="));
    }
}
