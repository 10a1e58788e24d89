/*
 * Declares an empty interface that inherits BaseMarker and adds no members.
 */
package app.markers;

import base.BaseMarker;

public interface SdkMarker extends BaseMarker {
}
