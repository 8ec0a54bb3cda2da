/* Stand-in for the licence library's License (see README, "Stand-ins"). */
package beldetia.license;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * One licence: its named fields and its expiration date. The stand-in licence server never issues
 * one.
 */
public final class License {

    public enum ValidationState {
        VALID, ABOUT_TO_EXPIRE, EXPIRED, INVALID
    }

    private static final long WARNING_MILLIS = TimeUnit.DAYS.toMillis(30);

    private final Map<String, String> fields;
    private final Date expirationDate;

    License(Map<String, String> fields, Date expirationDate) {
        this.fields = fields;
        this.expirationDate = expirationDate;
    }

    /**
     * Judged from the expiration date: a licence without one is invalid.
     */
    public ValidationState getValidationState() {
        if (expirationDate == null) {
            return ValidationState.INVALID;
        }
        long left = expirationDate.getTime() - System.currentTimeMillis();
        return left < 0 ? ValidationState.EXPIRED
                : left < WARNING_MILLIS ? ValidationState.ABOUT_TO_EXPIRE : ValidationState.VALID;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public String getFieldValue(String field) {
        return fields.get(field);
    }
}
