/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package apps.r.barometer;

public final class Marker {
}
