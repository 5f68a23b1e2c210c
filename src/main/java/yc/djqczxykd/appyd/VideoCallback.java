/*
 * Empty public marker interface in the video package; it declares no methods.
 */
package yc.djqczxykd.appyd;

public interface VideoCallback {
}
