// Stand-in for the ad, billing and rating SDK, which cannot be had here (see README.md).
package oa;

/**
 * Stand-in for the rating SDK's settings, which cannot be had here.
 */
public final class b_2 {
    /** The kind of rating dialog. */
    public enum f_2 { STARS }
}
