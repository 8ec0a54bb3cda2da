package beldetia.jchem.ws2base.util.database;

import java.sql.Types;

/**
 * Helper class and utilities for {@link Types Sql type ids}.
 */
public final class SqlTypeHelper {

    private SqlTypeHelper() {
    }

    /**
     * Checks if the given values are assignable from one to the other.
     *
     * @param from the one sql type
     * @param to the other sql type
     * @return true if they are assignable to each other, false otherwise
     */
    public static boolean isAssignable(final int from, final int to) {
        // Only the target type is checked here, so the result depends on direction: INTEGER to
        // VARCHAR is true, VARCHAR to INTEGER is false. Long text and CLOB targets count as text
        // too.
        if (isTextType(to)) {
            return true;//every datatype is assignable to the varchars
        }
        // No range or precision check is made, so DOUBLE to TINYINT is also true.
        if (isNumber(from) && isNumber(to)) {
            return true;//all the number types are interchangeable
        }
        if (isDateType(from) && isDateType(to)) {
            return true;//all the date types are interchangeable
        }
        if (isBooleanType(from) && isBooleanType(to)) {
            return true;//all the boolean types are interchangeable
        }
        if (isBinaryType(from) && isBinaryType(to)) {
            return true;//all the binary types are interchangeable
        }
        // Types outside every group, and ints that are no Types constant, match only the identical
        // id.
        return from == to;//otherwise exact datatype match is needed
    }

    public static boolean isNumber(final int type) {
        return isIntegerNumber(type) || isFloatingPointNumber(type);
    }

    public static boolean isIntegerNumber(final int type) {
        return isInt(type) || isBigInt(type) || isTinyInt(type) || isSmallInt(type);
    }

    /**
     * DECIMAL and NUMERIC count as floating point here, so isIntegerNumber is false for them.
     */
    public static boolean isFloatingPointNumber(final int type) {
        return isDouble(type) || isFloat(type) || isDecimal(type) || isNumeric(type) || isReal(type);
    }

    public static boolean isTextType(final int type) {
        return isVarchar(type) || isChar(type) || isNvarchar(type) || isNchar(type) || isLongTextType(type);
    }

    /**
     * LONGVARCHAR, LONGNVARCHAR, CLOB and NCLOB are all text for isAssignable, so every type is
     * assignable to them.
     */
    public static boolean isLongTextType(final int type) {
        return isLongvarchar(type) || isLongnvarchar(type) || isClob(type) || isNclob(type);
    }

    /**
     * TIME is included through isTime. Timezone variants belong to no group and match only
     * themselves.
     */
    public static boolean isDateType(final int type) {
        return isTimeStamp(type) || isDate(type) || isTime(type);
    }

    public static boolean isBinaryType(final int type) {
        return isBinary(type) || isBlob(type) || isVarbinary(type) || isLongvarbinary(type);
    }

    /**
     * BIT is in the boolean group, not a number, so BIT to INTEGER is false.
     */
    public static boolean isBooleanType(final int type) {
        return isBoolean(type) || isBit(type);
    }

    public static boolean isDouble(final int type) {
        return type == Types.DOUBLE;
    }

    public static boolean isReal(final int type) {
        return type == Types.REAL;
    }

    public static boolean isNumeric(final int type) {
        return type == Types.NUMERIC;
    }

    public static boolean isBigInt(final int type) {
        return type == Types.BIGINT;
    }

    public static boolean isTinyInt(final int type) {
        return type == Types.TINYINT;
    }

    public static boolean isSmallInt(final int type) {
        return type == Types.SMALLINT;
    }

    public static boolean isBlob(final int type) {
        return type == Types.BLOB;
    }

    public static boolean isBinary(final int type) {
        return type == Types.BINARY;
    }

    public static boolean isVarbinary(final int type) {
        return type == Types.VARBINARY;
    }

    public static boolean isLongvarbinary(final int type) {
        return type == Types.LONGVARBINARY;
    }

    public static boolean isBoolean(final int type) {
        return type == Types.BOOLEAN;
    }

    public static boolean isBit(final int type) {
        return type == Types.BIT;
    }

    public static boolean isChar(final int type) {
        return type == Types.CHAR;
    }

    public static boolean isClob(final int type) {
        return type == Types.CLOB;
    }

    public static boolean isNclob(final int type) {
        return type == Types.NCLOB;
    }

    /**
     * Matches Types.TIME only. TIMESTAMP is handled by isTimeStamp.
     */
    public static boolean isTime(final int type) {
        return type == Types.TIME;
    }

    public static boolean isDate(final int type) {
        return type == Types.DATE;
    }

    public static boolean isDecimal(final int type) {
        return type == Types.DECIMAL;
    }

    public static boolean isFloat(final int type) {
        return type == Types.FLOAT;
    }

    public static boolean isInt(final int type) {
        return type == Types.INTEGER;
    }

    public static boolean isTimeStamp(final int type) {
        return type == Types.TIMESTAMP;
    }

    public static boolean isVarchar(final int type) {
        return type == Types.VARCHAR;
    }

    public static boolean isLongvarchar(final int type) {
        return type == Types.LONGVARCHAR;
    }

    public static boolean isNchar(final int type) {
        return type == Types.NCHAR;
    }

    public static boolean isNvarchar(final int type) {
        return type == Types.NVARCHAR;
    }

    public static boolean isLongnvarchar(final int type) {
        return type == Types.LONGNVARCHAR;
    }
}
