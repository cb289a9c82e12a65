/*
 * Stores downloaded bodies as files in the app's private files directory under their resource
 * names and parses them back into Screens. saveFile and getScreen pair by that name; saving the
 * same name again replaces the file. Errors show up only as log entries and, when reading, a null
 * result.
 */
package com.quamelia.storage;

import android.content.Context;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.quamelia.entity.Screen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import retrofit.mime.TypedInput;

/**
 * Keeps the downloaded menu pages in the app's files, under their resource names.
 */
public class FileHandler {
    private static final String TAG = "FileHandler";
    private final Context context;

    public FileHandler(Context context) {
        this.context = context;
    }

    public void saveFile(TypedInput body, String name) {
        // FileOutputStream truncates an existing file, and both streams close even on error.
        try (InputStream in = body.in(); OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (Exception e) {
            // A failed copy is only logged, so callers find out only when getScreen can't parse
            // the file.
            Log.e(TAG, "Could not save " + name, e);
        }
    }

    /** The saved page, or null when it isn't saved or can't be read. */
    public Screen getScreen(String name) {
        File file = new File(context.getFilesDir(), name);
        if (!file.exists()) {
            // A missing file returns null without logging.
            return null;
        }
        try {
            // A root that isn't a dictionary, or an error inside Screen's constructor, is caught
            // below and gives null.
            return new Screen((NSDictionary) PropertyListParser.parse(file));
        } catch (Exception e) {
            Log.e(TAG, "Could not read " + name, e);
            return null;
        }
    }
}
