package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.yc.framework.core.J2meTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(J2meTestRunner.class)
public class RecordStoreTest {

    @Test
    public void recordsAreReadBackAfterReopening() throws Exception {
        RecordStore.initRecordStore(Robolectric.buildActivity(Activity.class).get());
        // Opening without create returns null for a store that has not been made yet.
        assertNull(RecordStore.openRecordStore("save", false));

        RecordStore store = RecordStore.openRecordStore("save", true);
        // Record ids start at 1. Offset 1 and length 2 store only {1, 2}.
        assertEquals(1, store.addRecord(new byte[] { 9, 1, 2, 9 }, 1, 2));
        assertEquals(2, store.addRecord(new byte[1], 0, 1));
        // setRecord replaces the whole record, growing it from 1 to 3 bytes.
        store.setRecord(2, new byte[] { 3, 4, 5 }, 0, 3);
        store.closeRecordStore();

        // Reopening reads back what was written before the close.
        store = RecordStore.openRecordStore("save", false);
        assertEquals(2, store.getNumRecords());
        assertArrayEquals(new byte[] { 1, 2 }, store.getRecord(1));
        assertArrayEquals(new byte[] { 3, 4, 5 }, store.getRecord(2));
        store.closeRecordStore();
    }
}
