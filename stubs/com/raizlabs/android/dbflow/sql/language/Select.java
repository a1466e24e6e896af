// Working replacement of DBFlow's Select: what a query selects; from names the table.
package com.raizlabs.android.dbflow.sql.language;

public class Select {

    final String selection;

    Select(String selection) {
        this.selection = selection;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(this, table);
    }
}
