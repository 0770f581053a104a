/*
 * Declares an empty final class with no members.
 */
package apps.barometer.util;

public final class Constants {

}
