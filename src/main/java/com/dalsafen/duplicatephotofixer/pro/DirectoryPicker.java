/*
 * Lists the entries of one directory, filtered by the showHidden and onlyDirs extras and sorted.
 * The entries are kept in two parallel lists: names feed the ListView and files hold the File
 * objects. Choosing a folder ends with RESULT_OK and the path under CHOSEN_DIRECTORY. A result
 * from a nested picker is passed on as it is.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the folders of a directory. Tapping one opens a picker on it; the button returns the
 * directory shown, as CHOSEN_DIRECTORY, to the picker or screen that opened this one.
 */
public class DirectoryPicker extends BaseActivity {
    static final String CHOSEN_DIRECTORY = "chosenDir";

    /**
     * Raw list of File objects kept parallel to names, so list position i is files.get(i).
     */
    ArrayList files = new ArrayList();
    boolean showHidden;
    boolean onlyDirs;
    File currentDir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.directory_picker);
        Intent intent = getIntent();
        String startDir = intent.getStringExtra("startDir");
        showHidden = intent.getBooleanExtra("showHidden", false);
        // By default hidden entries are left out and only folders are listed. With no startDir the
        // external storage root is shown.
        onlyDirs = intent.getBooleanExtra("onlyDirs", true);
        currentDir = startDir != null ? new File(startDir) : Environment.getExternalStorageDirectory();
        setTitle(intent.getBooleanExtra("first", false) ? getString(R.string.choose_folder) : currentDir.getName());
        ((TextView) findViewById(R.id.current_path)).setText(currentDir.getAbsolutePath());

        ArrayList<String> names = new ArrayList<String>();
        // listFiles returns null when the folder cannot be read or is not a folder, and the list
        // then stays empty.
        File[] children = currentDir.listFiles();
        if (children != null) {
            // All entries share one parent, and File sorting compares path names, so the order is
            // by name and case-sensitive on the usual Unix file systems.
            Arrays.sort(children);
            for (File child : children) {
                // For example, ".thumbnails" is kept only with showHidden, and a plain photo file
                // is kept only when onlyDirs is false.
                if ((showHidden || !child.getName().startsWith(".")) && (!onlyDirs || child.isDirectory())) {
                    files.add(child);
                    names.add(child.getName());
                }
            }
        }
        ListView list = (ListView) findViewById(R.id.folder_list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new DirectoryItemClickListener(this));
        ((Button) findViewById(R.id.choose)).setOnClickListener(new PickerPathClickListener(this));
    }

    /**
     * Ends this picker with RESULT_OK and the path under CHOSEN_DIRECTORY.
     */
    void AcceptDirectory(String path) {
        Intent result = new Intent();
        result.putExtra(CHOSEN_DIRECTORY, path);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A folder chosen in a nested picker is handed up.
        if (requestCode == 47521 && resultCode == Activity.RESULT_OK) {
            // data goes on untouched, so each picker in a chain finishes in turn and the first
            // opener gets the path. A cancelled nested picker leaves this one open.
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }
}
