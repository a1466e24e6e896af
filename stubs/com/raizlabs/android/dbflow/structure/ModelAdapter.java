// Working replacement of DBFlow's ModelAdapter: the base of the generated _Table classes. save inserts or
// updates through the adapter's own statements and sets the autoincrement id; delete removes the row.
package com.raizlabs.android.dbflow.structure;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public abstract class ModelAdapter<T> {

    private final DatabaseDefinition databaseDefinition;

    public ModelAdapter(DatabaseDefinition databaseDefinition) {
        this.databaseDefinition = databaseDefinition;
    }

    public boolean save(T model) {
        DatabaseWrapper wrapper = databaseDefinition.getWritableDatabase();
        if (exists(model, wrapper)) {
            try (DatabaseStatement statement = wrapper.compileStatement(getUpdateStatementQuery())) {
                bindToUpdateStatement(statement, model);
                // An update that changes no row returns false here, whereas DBFlow's save then
                // falls back to an insert.
                return statement.executeUpdateDelete() > 0;
            }
        }
        try (DatabaseStatement statement = wrapper.compileStatement(getInsertStatementQuery())) {
            bindToInsertStatement(statement, model, 0);
            long id = statement.executeInsert();
            if (id != -1) {
                updateAutoIncrement(model, id);
            }
            return id != -1;
        }
    }

    public boolean delete(T model) {
        try (DatabaseStatement statement = databaseDefinition.getWritableDatabase().compileStatement(getDeleteStatementQuery())) {
            bindToDeleteStatement(statement, model);
            // The model keeps its autoincrement id after a delete, whereas DBFlow resets it to 0
            // once the row is removed.
            return statement.executeUpdateDelete() > 0;
        }
    }

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    public abstract T newInstance();

    public abstract IProperty[] getAllColumnProperties();

    public abstract Property getProperty(String columnName);

    public abstract void bindToContentValues(ContentValues contentValues, T model);

    public abstract void bindToInsertValues(ContentValues values, T model);

    public abstract void bindToStatement(DatabaseStatement statement, T model);

    public abstract void bindToInsertStatement(DatabaseStatement statement, T model, int start);

    public abstract void bindToUpdateStatement(DatabaseStatement statement, T model);

    public abstract void bindToDeleteStatement(DatabaseStatement statement, T model);

    public abstract boolean exists(T model, DatabaseWrapper wrapper);

    public abstract OperatorGroup getPrimaryConditionClause(T model);

    public abstract String getInsertStatementQuery();

    public abstract String getCompiledStatementQuery();

    public abstract String getUpdateStatementQuery();

    public abstract String getDeleteStatementQuery();

    public abstract String getCreationQuery();

    public abstract void loadFromCursor(FlowCursor cursor, T model);

    public abstract void updateAutoIncrement(T model, Number id);

    public abstract Number getAutoIncrementingId(T model);

    public abstract String getAutoIncrementingColumnName();
}
