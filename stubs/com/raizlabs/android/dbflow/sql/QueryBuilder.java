// Working replacement of DBFlow's QueryBuilder: only quoteIfNeeded, which puts a column name in backticks.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    public static String quoteIfNeeded(String name) {
        // A null name throws here, whereas DBFlow returns it unchanged.
        return name.startsWith("`") && name.endsWith("`") ? name : "`" + name + "`";
    }
}
