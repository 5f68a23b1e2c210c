/*
 * Opens a resource stream through the NativeInput plugin; if an IOException occurs it is printed
 * and null is returned.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;

import com.yc.framework.core.NativeInput;

public final class ResourceLoader {
    public static InputStream openResource(String path) {
        InputStream stream = null;
        try {
            stream = NativeInput.plugin.openStream(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream;
    }
}
