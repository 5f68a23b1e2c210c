package javax.microedition.rms;

import android.app.Activity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * MIDP record store kept as one file per store in the app's private storage; record ids start at 1.
 * Every change is written through, so records survive a restart.
 */
public class RecordStore {
    /**
     * Set by initRecordStore, which must run first. With a null parent, new File resolves the name
     * relative to the working directory.
     */
    private static File dir;

    private final File file;
    /**
     * Index i holds record id i + 1. Nothing here removes a record, so ids stay dense.
     */
    private final Vector records = new Vector();

    private RecordStore(File file) {
        this.file = file;
    }

    /** Non-MIDP: stores go to the activity's files directory. */
    public static void initRecordStore(Activity activity) {
        dir = activity.getFilesDir();
    }

    /** Returns null when the store does not exist and may not be created. */
    public static RecordStore openRecordStore(String name, boolean createIfNecessary) throws IOException {
        RecordStore store = new RecordStore(new File(dir, name + ".rms"));
        if (store.file.exists()) {
            DataInputStream in = new DataInputStream(new FileInputStream(store.file));
            try {
                // The file layout is a count, then each record's length and bytes, as big-endian
                // ints. One 3-byte record takes 4 + 4 + 3 = 11 bytes.
                for (int n = in.readInt(); n > 0; n--) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    store.records.addElement(data);
                }
            } finally {
                in.close();
            }
        } else if (createIfNecessary) {
            // An empty store is written at once (just a count of 0), so a later open finds it.
            store.save();
        } else {
            return null;
        }
        return store;
    }

    public int getNumRecords() {
        return records.size();
    }

    public byte[] getRecord(int recordId) {
        // The caller gets a copy, so stored bytes cannot be altered from outside. An id outside
        // 1..getNumRecords throws ArrayIndexOutOfBoundsException.
        return ((byte[]) records.elementAt(recordId - 1)).clone();
    }

    public int addRecord(byte[] data, int offset, int numBytes) throws IOException {
        records.addElement(copy(data, offset, numBytes));
        save();
        // The new id equals the new count, because ids start at 1 and none are removed.
        return records.size();
    }

    public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws IOException {
        records.setElementAt(copy(newData, offset, numBytes), recordId - 1);
        save();
    }

    public void closeRecordStore() {
    }

    private static byte[] copy(byte[] data, int offset, int numBytes) {
        byte[] result = new byte[numBytes];
        System.arraycopy(data, offset, result, 0, numBytes);
        return result;
    }

    private void save() throws IOException {
        // Every change rewrites the whole file, so each write costs time in proportion to the
        // store's total size.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        try {
            out.writeInt(records.size());
            for (int i = 0; i < records.size(); i++) {
                byte[] data = (byte[]) records.elementAt(i);
                out.writeInt(data.length);
                out.write(data);
            }
        } finally {
            out.close();
        }
    }
}
