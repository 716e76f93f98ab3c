package ad.core.splash.config;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberUtils {

    /**
     * a / b rounded half up to scale decimals, without trailing zeros ("1500" / "100" gives "15").
     * Text that is not a number, or a zero divisor, gives "0".
     */
    public static String divide(String a, String b, int scale) {
        try {
            return new BigDecimal(a).divide(new BigDecimal(b), scale, RoundingMode.HALF_UP)
                    .stripTrailingZeros().toPlainString();
        } catch (RuntimeException e) {
            return "0";
        }
    }
}
