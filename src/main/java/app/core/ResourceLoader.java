package app.core;

import java.io.IOException;
import java.io.InputStream;

import com.yc.framework.core.PluginHolder;

public final class ResourceLoader {
    public static InputStream openResource(String path) {
        InputStream stream = null;
        try {
            stream = PluginHolder.plugin.openStream(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream;
    }
}
