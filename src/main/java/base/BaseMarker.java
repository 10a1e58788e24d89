/*
 * Declares no methods, so implementing it adds no behaviour.
 */
package base;

public interface BaseMarker {
}
