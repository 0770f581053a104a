// Stand-in for the ad, billing and rating SDK, which cannot be had here (see README.md).
package ya;

/**
 * Stand-in for the SDK's rate and support configuration, which cannot be had here. Nothing in the
 * stand-in rates or mails, so the builders keep none of the values they are given.
 */
public final class i_2 {

    public static final class a_2 {
        public a_2 d(oa.b_2.f_2 rateDialogType) {
            return this;
        }

        public a_2 b(l_2.b_2 supportMode) {
            return this;
        }

        public a_2 c(b_2 style) {
            return this;
        }

        public a_2 e(int rateSessionStart) {
            return this;
        }

        public a_2 f(String supportEmail) {
            return this;
        }

        public a_2 g(String supportEmailVip) {
            return this;
        }

        public i_2 a() {
            return new i_2();
        }
    }

    /** The rating dialog's style. */
    public static final class b_2 {

        public static final class a_2 {
            public a_2 b(int buttonColorRes) {
                return this;
            }

            public b_2 a() {
                return new b_2();
            }
        }
    }
}
