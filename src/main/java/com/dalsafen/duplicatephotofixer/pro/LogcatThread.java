/*
 * Runs logcat as a child process and appends matching lines to two timestamp-named files whose
 * File objects are kept on the LogService. The constructor derives the names from
 * service.fileDateFormat, also storing the plain name in StorageHelper.logFileName, then creates
 * the directory and files and opens append streams. run() reads the output line by line; before
 * each write it recomputes both names and, if a file is missing, creates it and reopens its
 * stream, so output moves to a new file whenever the name changes or the file is removed. The
 * finally block destroys the process and closes the reader and streams.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import com.dalsafen.duplicatephotofixer.util.StorageHelper;

public class LogcatThread extends Thread {
    private BufferedReader reader = null;
    /**
     * Starts true and is tested both before and after each blocking readLine; once it is false the
     * loop ends and cleanup runs.
     */
    private boolean running = true;
    String command = null;
    private FileOutputStream logStream = null;
    private FileOutputStream selfLogStream = null;
    /**
     * Substring a logged line must contain to be written at all.
     */
    private String filter;
    private Process process;
    private String logDir;

    final LogService service;

    public LogcatThread(final LogService service, final String filter,final String logDir) {
        this.service = service;
        this.filter = filter;
        this.logDir = logDir;

        try {
            StorageHelper.logFileName =
                    "logcat-" + service.fileDateFormat.format(new Date()) + ".log";
            this.service.logFile =
                    new File(logDir,
                            "logcat-" + service.fileDateFormat.format(new Date()) + ".log");
            this.service.selfLogFile = new File(logDir,
                    "logcat-" + service.fileDateFormat.format(new Date())
                            + "_self.log");
            if (!new File(logDir).exists()) {
                new File(logDir).mkdirs();

            }
            try {
                if (!this.service.logFile.exists()) {
                    this.service.logFile.createNewFile();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                if (!this.service.selfLogFile.exists()) {
                    this.service.selfLogFile.createNewFile();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // Append mode, so reopening a name that already exists keeps its earlier content.
            this.logStream = new FileOutputStream(this.service.logFile, true);
            this.selfLogStream =
                    new FileOutputStream(this.service.selfLogFile, true);
        } catch (final FileNotFoundException e) {
            // Only a failure to open a stream is caught here; a logStream left null makes run
            // write nothing.
            e.printStackTrace();
        }
        // exec runs no shell, so no pipe can filter here: run() checks each line for the filter
        // text, and only lines that contain it are written.
        this.command = "logcat *:e *:i";
    }

    @Override
    public void run() {
        String line;
        try {
            this.process = Runtime.getRuntime().exec(this.command);
            this.reader =
                    new BufferedReader(new InputStreamReader(
                            this.process.getInputStream()), 1024);
            // Ends when running is false or the process output reaches end of stream.
            while (this.running && (line = this.reader.readLine()) != null) {
                if (!this.running) {
                    break;
                }
                if (line.length() == 0) {
                    continue;
                }
                String path = null;
                try{
                if (!new File(logDir).exists()) {
                    new File(logDir).mkdirs();

                }
                    // The directory is chosen on every line: .DPF/Logs on external storage when it
                    // is mounted, otherwise Logs under the service's private files directory,
                    // which can differ from the constructor's logDir.
                    if( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        path = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator +".DPF"+"/Logs";
                    }else {
                        path = this.service.getFilesDir().getAbsolutePath()+ File.separator + "Logs";
                    }
                    // Names use the current time on every line; while fileDateFormat yields the
                    // same text, the file exists and the open stream is kept.
                    this.service.logFile =
                            new File(path,
                                    "logcat-" + service.fileDateFormat.format(new Date()) + ".log");
                    this.service.selfLogFile = new File(path,
                            "logcat-" + service.fileDateFormat.format(new Date())
                                    + "_self.log");
                    // For a new or removed file, its parent directories and the file are created,
                    // the old stream closed and a new append stream opened.
                    if (!this.service.logFile.exists()) {
                        this.service.logFile.getParentFile().mkdirs();
                        this.service.logFile.createNewFile();

                        if (this.logStream != null) {
                            this.logStream.close();
                            this.logStream.flush();
                            this.logStream = null;
                        }
                        this.logStream =
                                new FileOutputStream(this.service.logFile, true);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // Kept in its own try, so a failure with the main log file does not skip this
                // check.
                try {
                    if (!this.service.selfLogFile.exists()) {
                        this.service.selfLogFile.getParentFile().mkdirs();
                        this.service.selfLogFile.createNewFile();
                        if (this.selfLogStream != null) {
                            this.selfLogStream.close();
                            this.selfLogStream.flush();
                            this.selfLogStream = null;
                        }
                        this.selfLogStream =
                                new FileOutputStream(this.service.selfLogFile,
                                        true);
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }


                if (this.logStream != null) {
                    if (line.contains(this.filter)) {
                        // Each kept line is written as the lineFormat timestamp, the raw line, two
                        // spaces, the version resource text and the package versionName, then a
                        // newline, encoded with the default charset.
                        this.logStream.write((this.service.lineFormat.format(new Date()) + line+"  "+this.service.getResources().getString(R.string.version)+this.service.getPackageManager().getPackageInfo(this.service.getPackageName(), 0).versionName+"\n")
                                .getBytes());
                        // Lines matching any of the three listed markers, the System.out and
                        // System.err tags among them, are also copied to the self log, making it a
                        // subset of the main log.
                        if (line.contains("System.out")
                                || line.contains("System.err")||line.contains("Amazon")) {
                            this.selfLogStream.write(
                                    (this.service.lineFormat.format(new Date()) + line+"  "+this.service.getResources().getString(R.string.version)+this.service.getPackageManager().getPackageInfo(this.service.getPackageName(), 0).versionName+"\n")
                                            .getBytes());
                        }


                    }
                }
            }
        } catch (final Resources.NotFoundException e) {
            // A missing resource, a package lookup failure or an I/O error ends the loop for good;
            // the finally block still releases everything.
            e.printStackTrace();
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // Cleanup runs process, reader, then both streams, nulling each reference after
            // release.
            if (this.process != null) {
                this.process.destroy();
                this.process = null;
            }
            if (this.reader != null) {
                try {
                    this.reader.close();
                    this.reader = null;
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
            if (this.logStream != null) {
                try {
                    this.logStream.close();
                    // The self stream is closed only inside the logStream check, since the two are
                    // opened together.
                    this.selfLogStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
                this.logStream = null;
                this.selfLogStream = null;
            }
        }
    }
}
