// Working replacement of DBFlow's IProperty: a column that a query can name.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {

    /** The column name quoted for SQL. */
    String getQuery();
}
