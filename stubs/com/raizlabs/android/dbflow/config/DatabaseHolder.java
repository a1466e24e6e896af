// Working replacement of DBFlow's DatabaseHolder: the base of the app's generated GeneratedDatabaseHolder,
// mapping each table class to its database definition.
package com.raizlabs.android.dbflow.config;

import java.util.HashMap;
import java.util.Map;

public abstract class DatabaseHolder {

    final Map<Class<?>, DatabaseDefinition> databaseForTable = new HashMap<>();

    void putDatabaseForTable(Class<?> table, DatabaseDefinition databaseDefinition) {
        databaseForTable.put(table, databaseDefinition);
    }
}
