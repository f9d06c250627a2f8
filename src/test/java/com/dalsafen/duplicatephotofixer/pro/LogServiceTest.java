/*
 * Checks the log service that the app's start requests. Under test, its log input comes from the
 * file named by the LOGCAT_INPUT environment variable. The service keeps only lines carrying this
 * process's id and writes them to a dated log under external storage, with a timestamp before and
 * the app version after. Lines printed through System.out also go to a separate self log. The
 * input file, the mounted state and the pid are set before the service is created, and the test
 * then waits for its reading thread.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {
    // the host's Process.myPid() is 0, which every line with a 0 in it would match
    private static final int PID = 4321;
    /**
     * A pid that is not this process's, whose line must be dropped.
     */
    private static final int OTHER_PID = 9876;

    @Test
    public void ownLinesGoToTheDatedLogWithTheVersionAndOwnPrintsAlsoToTheSelfLog() throws Exception {
        // the app's start asks for the service
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LogService.class.getName(), started.getComponent().getClassName());
        // The log directory is on external storage, so storage must read as mounted before the
        // service is created.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowProcess.setPid(PID);
        String input = System.getenv("LOGCAT_INPUT");
        assertNotNull("surefire sets LOGCAT_INPUT", input);
        FileOutputStream out = new FileOutputStream(input);
        try {
            out.write(("I/System.out( " + PID + "): hello from the app\n"
                    + "D/Scanner( " + PID + "): plain line\n"
                    + "I/System.out( " + OTHER_PID + "): someone else\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }

        LogService service = Robolectric.buildService(LogService.class).create().get();
        // Waits up to five seconds for the thread to finish reading the input; the next check
        // fails if the wait timed out instead.
        service.logcatThread.join(5000);
        assertFalse(service.logcatThread.isAlive());
        new File(input).delete();

        // File names use the service's own date format, so the expected names are built with it
        // for today.
        String today = service.fileDateFormat.format(new Date());
        File logs = new File(Environment.getExternalStorageDirectory(), ".DPF/Logs");
        assertEquals(new File(logs, "logcat-" + today + ".log"), service.logFile);
        assertEquals(new File(logs, "logcat-" + today + "_self.log"), service.selfLogFile);

        // Each kept line ends with two spaces, the version label and 1.0.
        String suffix = "  " + service.getString(R.string.version) + "1.0";
        List<String> log = Files.readAllLines(service.logFile.toPath(), StandardCharsets.UTF_8);
        assertEquals(2, log.size());
        // Only this pid's two lines are logged, in input order, each starting with a millisecond
        // timestamp and two spaces; the other pid's line is dropped.
        assertTrue(log.get(0), log.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3}  .*"));
        assertTrue(log.get(0), log.get(0).endsWith("I/System.out( " + PID + "): hello from the app" + suffix));
        assertTrue(log.get(1), log.get(1).endsWith("D/Scanner( " + PID + "): plain line" + suffix));

        // Only this pid's System.out line reaches the self log; the Scanner line does not.
        List<String> self = Files.readAllLines(service.selfLogFile.toPath(), StandardCharsets.UTF_8);
        assertEquals(1, self.size());
        assertTrue(self.get(0), self.get(0).endsWith("I/System.out( " + PID + "): hello from the app" + suffix));
    }
}
