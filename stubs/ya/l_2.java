// Stand-in for the ad, billing and rating SDK, which cannot be had here (see README.md).
package ya;

/**
 * Stand-in for the SDK's support settings, which cannot be had here.
 */
public final class l_2 {
    /** How the support e-mail intent is checked. */
    public enum b_2 { VALIDATE_INTENT }
}
