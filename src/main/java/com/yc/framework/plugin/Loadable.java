/*
 * Contract for objects that can be unloaded, and loaded with possible IOException.
 */
package com.yc.framework.plugin;

import java.io.IOException;

/**
 * Класс, поддерживающий загрузку/выгрузку
 */
public interface Loadable {

    void load() throws IOException;

    void unload();
}
