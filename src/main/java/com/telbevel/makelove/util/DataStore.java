package com.telbevel.makelove.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps objects across runs as files in the app's files directory, one file per key, written with
 * Java serialization. Values must therefore be Serializable.
 */
public class DataStore {
    private File dir;

    private DataStore(Context context) {
        dir = context.getApplicationContext().getFilesDir();
    }

    /**
     * The store holds no state beyond the folder, so each call may hand out its own.
     */
    public static DataStore getInstance(Context context) {
        return new DataStore(context);
    }

    /**
     * Keys such as "ArrayList<ContactModel>" hold characters that are awkward in file names, so
     * the file is named after the key's digest.
     */
    private File fileFor(String key) {
        return new File(dir, "store_" + Digest.getInstance().digest(key));
    }

    /**
     * Stores the value under the key, replacing any earlier one. A value that can't be written is
     * reported in the log.
     */
    public synchronized void put(String key, Object value) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(fileFor(key)));
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the value stored under the key, or null when there is none or it can't be read.
     */
    public synchronized Object getObject(String key) {
        File file = fileFor(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized void delete(String key) {
        fileFor(key).delete();
    }
}
