/*
 * Pairs a byte array with its owner and a separately stored size.
 */
package com.yc.framework.plugin.data;

final class DataChunk {
    final ChunkOwner owner;

    int size;

    byte[] data;

    DataChunk(ChunkOwner owner, int size, byte[] data) {
        this.owner = owner;
        this.size = size;
        this.data = data;
    }

}
