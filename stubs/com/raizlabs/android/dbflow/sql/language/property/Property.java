// Working replacement of DBFlow's Property: a typed column of a table; eq and in make conditions whose
// values are bound as parameters.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.SQLOperator;

import java.util.Collection;

public class Property<T> implements IProperty {

    private final String columnName;

    public Property(Class<?> table, String columnName) {
        this.columnName = QueryBuilder.quoteIfNeeded(columnName);
    }

    @Override
    public String getQuery() {
        return columnName;
    }

    public SQLOperator eq(final T value) {
        return (query, args) -> {
            query.append(columnName).append("=?");
            args.add(value);
        };
    }

    public SQLOperator in(final Collection<T> values) {
        return (query, args) -> {
            String separator = "";
            query.append(columnName).append(" IN (");
            for (T value : values) {
                query.append(separator).append("?");
                separator = ",";
                args.add(value);
            }
            query.append(")");
        };
    }
}
