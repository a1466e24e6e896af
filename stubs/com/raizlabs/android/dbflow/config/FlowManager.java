// Working replacement of DBFlow's FlowManager over android.database.sqlite: init loads the app's
// generated GeneratedDatabaseHolder and opens its databases; the lookups serve the other replacement classes.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.HashSet;

public final class FlowManager {

    private static DatabaseHolder holder;

    public static void init(Context context) {
        try {
            holder = (DatabaseHolder) Class.forName("com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("GeneratedDatabaseHolder not found", e);
        }
        for (DatabaseDefinition definition : new HashSet<>(holder.databaseForTable.values())) {
            definition.open(context);
        }
    }

    /**
     * Before init, or for a class with no table, this fails with a NullPointerException, whereas
     * DBFlow throws an exception that names the problem.
     */
    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return holder.databaseForTable.get(table).getModelAdapterForTable(table);
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return holder.databaseForTable.get(table).getWritableDatabase();
    }
}
