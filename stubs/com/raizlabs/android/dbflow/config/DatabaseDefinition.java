// Working replacement of DBFlow's DatabaseDefinition: the base of a generated database definition; keeps its
// model adapters and opens its SQLite database, running each table's creation query.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class DatabaseDefinition {

    private final Map<Class<?>, ModelAdapter<?>> modelAdapters = new LinkedHashMap<>();
    private DatabaseWrapper writableDatabase;

    public abstract String getDatabaseName();

    protected <T> void addModelAdapter(ModelAdapter<T> modelAdapter, DatabaseHolder holder) {
        holder.putDatabaseForTable(modelAdapter.getModelClass(), this);
        modelAdapters.put(modelAdapter.getModelClass(), modelAdapter);
    }

    @SuppressWarnings("unchecked")
    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return (ModelAdapter<T>) modelAdapters.get(table);
    }

    public DatabaseWrapper getWritableDatabase() {
        return writableDatabase;
    }

    /**
     * Each creation query runs on every open, with no schema version or migrations, whereas DBFlow
     * creates tables once through its open helper and migrates them by version.
     */
    void open(Context context) {
        writableDatabase = new DatabaseWrapper(context.openOrCreateDatabase(getDatabaseName() + ".db", Context.MODE_PRIVATE, null));
        for (ModelAdapter<?> modelAdapter : modelAdapters.values()) {
            writableDatabase.execSQL(modelAdapter.getCreationQuery());
        }
    }
}
