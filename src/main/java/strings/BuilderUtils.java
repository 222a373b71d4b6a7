package strings;

import android.database.DatabaseUtils;

/**
 * Ends a piece of SQL with a value, quoted and escaped as an SQL string literal.
 */
public final class BuilderUtils {
    private BuilderUtils() {
    }

    /** The builder's SQL followed by the value as a literal: "name = " and O'Brien give name = 'O''Brien'. */
    public static String appendValue(String value, StringBuilder sql) {
        return sql.append(DatabaseUtils.sqlEscapeString(value)).toString();
    }
}
