/*
 * Source-retained int constants name four modes, and Parser passes 0 through 3 back unchanged.
 */
package auto.move.to.sd.card.quick.transfer.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AutoResetInterface {

    int UNDER = 0;

    int OVER = 1;

    int ALWAYS = 2;

    int NEVER = 3;

    class Parser {
        public static int fromInt(int tag) {
            switch (tag) {
                case UNDER:
                    return UNDER;
                case OVER:
                    return OVER;
                case ALWAYS:
                    return ALWAYS;
                case NEVER:
                    return NEVER;
            }
            // Out-of-range tags fall back to UNDER, so fromInt(7) returns 0.
            return UNDER;
        }
    }
}
