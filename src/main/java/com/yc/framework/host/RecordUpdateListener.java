/*
 * Extends the record store listener with open and close notifications.
 */
package com.yc.framework.host;

import javax.microedition.rms.RecordListener;

public interface RecordUpdateListener extends RecordListener{
    void onOpen();
    void onClose();
}
