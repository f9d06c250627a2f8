/*
 * When the service is created it starts one LogcatThread. The thread gets this service, the
 * process id as text and the .DPF/Logs folder path. Binding is refused, so the service runs only
 * when it is started.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Writes this process's log lines to dated files under .DPF/Logs on external storage, through
 * a LogcatThread.
 */
public class LogService extends Service {
    /**
     * Both formats fix Locale.US, so file names and line stamps don't change with the chosen
     * language.
     */
    SimpleDateFormat fileDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    SimpleDateFormat lineFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS  ", Locale.US);
    File logFile;
    File selfLogFile;
    LogcatThread logcatThread;

    @Override
    public void onCreate() {
        super.onCreate();
        String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".DPF/Logs";
        logcatThread = new LogcatThread(this, String.valueOf(Process.myPid()), logDir);
        logcatThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
