/*
 * Declares no methods, so implementing it only tags a type.
 */
package filters.selfie.sweet.snap.live.face.mvp.thread.decorator;

public interface DecorateItemMarker {
}
