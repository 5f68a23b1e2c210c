package com.yc.framework.plugin.data;

/**
 * Owner of a DataChunk.
 */
interface ChunkOwner {
}
