/*
 * Maps PhotoEntry objects to a SQLite table named PhotoEntry through DBFlow's ModelAdapter
 * contract. The static Property fields name each column for building queries, and the fixed SQL
 * strings define the table and the statements for insert, update and delete. The bind methods fill
 * those statements' placeholders, so each method's index order must match the column order in the
 * SQL string it serves. loadFromCursor goes the other way and copies a result row back into a
 * model. The id column is the auto-incremented primary key, and every row lookup, update and
 * delete is keyed on it.
 */
package com.ss.android.cherrycamera.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class PhotoEntry_Table extends ModelAdapter<PhotoEntry> {
    /**
     * Primary key column, declared INTEGER PRIMARY KEY AUTOINCREMENT in the creation query, and
     * the only column used by getPrimaryConditionClause.
     */
    public static final Property<Long> id = new Property<>(PhotoEntry.class, "id");
    public static final Property<String> path = new Property<>(PhotoEntry.class, "path");
    public static final Property<String> thumbnail = new Property<>(PhotoEntry.class, "thumbnail");
    public static final Property<Long> taken_time = new Property<>(PhotoEntry.class, "taken_time");
    public static final Property<String> effect_data = new Property<>(PhotoEntry.class, "effect_data");
    public static final Property<Integer> effect_index = new Property<>(PhotoEntry.class, "effect_index");
    public static final Property<String> scene = new Property<>(PhotoEntry.class, "scene");
    public static final Property<String> export_path = new Property<>(PhotoEntry.class, "export_path");
    public static final Property<String> export_uri = new Property<>(PhotoEntry.class, "export_uri");
    public static final Property<Integer> src_rotation = new Property<>(PhotoEntry.class, "src_rotation");
    public static final Property<Boolean> is_front = new Property<>(PhotoEntry.class, "is_front");
    public static final Property<Boolean> server_scanned = new Property<>(PhotoEntry.class, "server_scanned");
    public static final Property<String> label = new Property<>(PhotoEntry.class, "label");
    public static final Property<Integer> src_raw_rotation = new Property<>(PhotoEntry.class, "src_raw_rotation");
    public static final Property<String> debug_msg = new Property<>(PhotoEntry.class, "debug_msg");
    /**
     * Array order matches the column order of the creation and compiled insert queries.
     * getAllColumnProperties returns this same shared array to every caller.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,path,thumbnail,taken_time,effect_data,effect_index,scene,export_path,export_uri,src_rotation,is_front,server_scanned,label,src_raw_rotation,debug_msg};
    public PhotoEntry_Table(com.raizlabs.android.dbflow.config.DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<PhotoEntry> getModelClass() {
        return PhotoEntry.class;
    }

    @Override
    public final String getTableName() {
        return "`PhotoEntry`";
    }

    @Override
    public final PhotoEntry newInstance() {
        return new PhotoEntry();
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final Property getProperty(String columnName) {
        // quoteIfNeeded wraps an unquoted name in backticks, so both "path" and "`path`" reach the
        // "`path`" case. Any name not listed here throws IllegalArgumentException.
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
        case "`id`": {
            return id;
        }
        case "`path`": {
            return path;
        }
        case "`thumbnail`": {
            return thumbnail;
        }
        case "`taken_time`": {
            return taken_time;
        }
        case "`effect_data`": {
            return effect_data;
        }
        case "`effect_index`": {
            return effect_index;
        }
        case "`scene`": {
            return scene;
        }
        case "`export_path`": {
            return export_path;
        }
        case "`export_uri`": {
            return export_uri;
        }
        case "`src_rotation`": {
            return src_rotation;
        }
        case "`is_front`": {
            return is_front;
        }
        case "`server_scanned`": {
            return server_scanned;
        }
        case "`label`": {
            return label;
        }
        case "`src_raw_rotation`": {
            return src_raw_rotation;
        }
        case "`debug_msg`": {
            return debug_msg;
        }
        default:{
            throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
        }
    }

    @Override
    public final void bindToContentValues(ContentValues contentValues,
                                          PhotoEntry model) {
        // Only this method writes id. bindToInsertValues leaves it out, so values built by that
        // method alone let SQLite assign the key.
        contentValues.put("`id`", model.id != null ? model.id : null);
        bindToInsertValues(contentValues, model);
    }

    @Override
    public final void bindToInsertValues(ContentValues values, PhotoEntry model) {
        values.put("`path`", model.path != null ? model.path : null);
        values.put("`thumbnail`", model.thumbnail != null ? model.thumbnail : null);
        values.put("`taken_time`", model.taken_time != null ? model.taken_time : null);
        values.put("`effect_data`", model.effect_data != null ? model.effect_data : null);
        values.put("`effect_index`", model.effect_index);
        values.put("`scene`", model.scene != null ? model.scene : null);
        values.put("`export_path`", model.export_path != null ? model.export_path : null);
        values.put("`export_uri`", model.export_uri != null ? model.export_uri : null);
        values.put("`src_rotation`", model.src_rotation);
        // The boolean flags are stored as 1 or 0 in INTEGER columns, and loadFromCursor turns them
        // back into booleans.
        values.put("`is_front`", model.is_front ? 1 : 0);
        values.put("`server_scanned`", model.server_scanned ? 1 : 0);
        values.put("`label`", model.label != null ? model.label : null);
        values.put("`src_raw_rotation`", model.src_raw_rotation);
        values.put("`debug_msg`", model.debug_msg != null ? model.debug_msg : null);
    }

    @Override
    public final void bindToStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, PhotoEntry model) {
        // Index 1 is id, the first column of the compiled insert query. Passing start 1 shifts the
        // remaining fields to indexes 2 through 15.
        statement.bindNumberOrNull(1, model.id);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToInsertStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement,
                                            PhotoEntry model, int start) {
        // Indexes are offset by start. With start 0, used with getInsertStatementQuery, path binds
        // at 1 and debug_msg at 14. With start 1, used with the compiled query, path binds at 2
        // and debug_msg at 15.
        statement.bindStringOrNull(1 + start, model.path);
        statement.bindStringOrNull(2 + start, model.thumbnail);
        statement.bindNumberOrNull(3 + start, model.taken_time);
        statement.bindStringOrNull(4 + start, model.effect_data);
        statement.bindNumberOrNull(5 + start, model.effect_index);
        statement.bindStringOrNull(6 + start, model.scene);
        statement.bindStringOrNull(7 + start, model.export_path);
        statement.bindStringOrNull(8 + start, model.export_uri);
        statement.bindNumberOrNull(9 + start, model.src_rotation);
        statement.bindNumberOrNull(10 + start, model.is_front ? 1L : 0L);
        statement.bindNumberOrNull(11 + start, model.server_scanned ? 1L : 0L);
        statement.bindStringOrNull(12 + start, model.label);
        statement.bindNumberOrNull(13 + start, model.src_raw_rotation);
        statement.bindStringOrNull(14 + start, model.debug_msg);
    }

    @Override
    public final void bindToUpdateStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, PhotoEntry model) {
        // Indexes 1 to 15 fill the SET list of getUpdateStatementQuery and index 16 fills its
        // WHERE clause. Binding id to both the first and last placeholder keeps the row's key
        // unchanged.
        statement.bindNumberOrNull(1, model.id);
        statement.bindStringOrNull(2, model.path);
        statement.bindStringOrNull(3, model.thumbnail);
        statement.bindNumberOrNull(4, model.taken_time);
        statement.bindStringOrNull(5, model.effect_data);
        statement.bindNumberOrNull(6, model.effect_index);
        statement.bindStringOrNull(7, model.scene);
        statement.bindStringOrNull(8, model.export_path);
        statement.bindStringOrNull(9, model.export_uri);
        statement.bindNumberOrNull(10, model.src_rotation);
        statement.bindNumberOrNull(11, model.is_front ? 1L : 0L);
        statement.bindNumberOrNull(12, model.server_scanned ? 1L : 0L);
        statement.bindStringOrNull(13, model.label);
        statement.bindNumberOrNull(14, model.src_raw_rotation);
        statement.bindStringOrNull(15, model.debug_msg);
        statement.bindNumberOrNull(16, model.id);
    }

    @Override
    public final void bindToDeleteStatement(com.raizlabs.android.dbflow.structure.database.DatabaseStatement statement, PhotoEntry model) {
        // Fills the single id placeholder of getDeleteStatementQuery.
        statement.bindNumberOrNull(1, model.id);
    }

    @Override
    public final boolean exists(PhotoEntry model, DatabaseWrapper wrapper) {
        // The count query runs only when id is null or positive. For example, an id of 0 or -5
        // returns false at once, while an id of 7 counts the rows whose id equals 7.
        return (model.id != null && model.id > 0
            || model.id == null)
            && SQLite.selectCountOf().from(PhotoEntry.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(
        PhotoEntry model) {
        OperatorGroup clause = OperatorGroup.clause();
        // Rows are matched on id alone, so two models with the same id refer to the same row.
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final String getInsertStatementQuery() {
        // Leaves id out so AUTOINCREMENT assigns it. The 14 placeholders are filled by
        // bindToInsertStatement with start 0.
        return "INSERT INTO `PhotoEntry`(`path`,`thumbnail`,`taken_time`,`effect_data`,`effect_index`,`scene`,`export_path`,`export_uri`,`src_rotation`,`is_front`,`server_scanned`,`label`,`src_raw_rotation`,`debug_msg`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        // Includes id as the first of 15 placeholders, filled by bindToStatement.
        return "INSERT INTO `PhotoEntry`(`id`,`path`,`thumbnail`,`taken_time`,`effect_data`,`effect_index`,`scene`,`export_path`,`export_uri`,`src_rotation`,`is_front`,`server_scanned`,`label`,`src_raw_rotation`,`debug_msg`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor,
                                     PhotoEntry model) {
        // A null default leaves id and taken_time null when the column is absent or holds SQL
        // NULL, rather than turning them into 0.
        model.id = cursor.getLongOrDefault("id", null);
        model.path = cursor.getStringOrDefault("path");
        model.thumbnail = cursor.getStringOrDefault("thumbnail");
        model.taken_time = cursor.getLongOrDefault("taken_time", null);
        model.effect_data = cursor.getStringOrDefault("effect_data");
        model.effect_index = cursor.getIntOrDefault("effect_index");
        model.scene = cursor.getStringOrDefault("scene");
        model.export_path = cursor.getStringOrDefault("export_path");
        model.export_uri = cursor.getStringOrDefault("export_uri");
        model.src_rotation = cursor.getIntOrDefault("src_rotation");
        // getColumnIndex returns -1 when the column is not in the result set. Both that case and a
        // SQL NULL leave is_front false.
        int index_is_front = cursor.getColumnIndex("is_front");
        if (index_is_front != -1 && !cursor.isNull(index_is_front)) {
            model.is_front = cursor.getBoolean(index_is_front);
        } else {
            model.is_front = false;
        }
        // Uses the same absent-or-NULL rule as is_front, so server_scanned falls back to false.
        int index_server_scanned = cursor.getColumnIndex("server_scanned");
        if (index_server_scanned != -1 && !cursor.isNull(index_server_scanned)) {
            model.server_scanned = cursor.getBoolean(index_server_scanned);
        } else {
            model.server_scanned = false;
        }
        model.label = cursor.getStringOrDefault("label");
        model.src_raw_rotation = cursor.getIntOrDefault("src_raw_rotation");
        model.debug_msg = cursor.getStringOrDefault("debug_msg");
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `PhotoEntry` WHERE `id`=?";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `PhotoEntry` SET `id`=?,`path`=?,`thumbnail`=?,`taken_time`=?,`effect_data`=?,`effect_index`=?,`scene`=?,`export_path`=?,`export_uri`=?,`src_rotation`=?,`is_front`=?,`server_scanned`=?,`label`=?,`src_raw_rotation`=?,`debug_msg`=? WHERE `id`=?";
    }

    @Override
    public final void updateAutoIncrement(PhotoEntry model, Number id) {
        // Stores the key SQLite assigned after an insert back into the model, so later updates and
        // deletes can find the row.
        model.id =  id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(
        PhotoEntry model) {
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        // Returned without backticks, unlike the column keys used in the ContentValues methods.
        return "id";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS makes repeated creation calls leave an existing table and its rows
        // untouched.
        return "CREATE TABLE IF NOT EXISTS `PhotoEntry`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `path` TEXT, `thumbnail` TEXT, `taken_time` INTEGER, `effect_data` TEXT, `effect_index` INTEGER, `scene` TEXT, `export_path` TEXT, `export_uri` TEXT, `src_rotation` INTEGER, `is_front` INTEGER, `server_scanned` INTEGER, `label` TEXT, `src_raw_rotation` INTEGER, `debug_msg` TEXT)";
    }
}
