package com.ss.android.cherrycamera.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.e.a.a.a_2;
import com.raizlabs.android.dbflow.e.a.a.b_2;
import com.raizlabs.android.dbflow.e.a.l;
import com.raizlabs.android.dbflow.e.a.n;
import com.raizlabs.android.dbflow.e.a.o;
import com.raizlabs.android.dbflow.e.c_2;
import com.raizlabs.android.dbflow.f.b.h;
import com.raizlabs.android.dbflow.f.b.i;
import com.raizlabs.android.dbflow.f.g;

/**
 * Each column constant, the binding order, the SQL strings and the cursor reads must list the same
 * fifteen columns, or values bind to the wrong placeholders.
 */
public final class PhotoEntry_Table extends g<PhotoEntry> {
    public static final b_2<Long> id = new b_2<>(PhotoEntry.class, "id");
    public static final b_2<String> path = new b_2<>(PhotoEntry.class, "path");
    public static final b_2<String> thumbnail = new b_2<>(PhotoEntry.class, "thumbnail");
    public static final b_2<Long> taken_time = new b_2<>(PhotoEntry.class, "taken_time");
    public static final b_2<String> effect_data = new b_2<>(PhotoEntry.class, "effect_data");
    public static final b_2<Integer> effect_index = new b_2<>(PhotoEntry.class, "effect_index");
    public static final b_2<String> scene = new b_2<>(PhotoEntry.class, "scene");
    public static final b_2<String> export_path = new b_2<>(PhotoEntry.class, "export_path");
    public static final b_2<String> export_uri = new b_2<>(PhotoEntry.class, "export_uri");
    public static final b_2<Integer> src_rotation = new b_2<>(PhotoEntry.class, "src_rotation");
    public static final b_2<Boolean> is_front = new b_2<>(PhotoEntry.class, "is_front");
    public static final b_2<Boolean> server_scanned = new b_2<>(PhotoEntry.class, "server_scanned");
    public static final b_2<String> label = new b_2<>(PhotoEntry.class, "label");
    public static final b_2<Integer> src_raw_rotation = new b_2<>(PhotoEntry.class, "src_raw_rotation");
    public static final b_2<String> debug_msg = new b_2<>(PhotoEntry.class, "debug_msg");
    /**
     * Same order as the columns in the creation query, with id first.
     */
    public static final a_2[] ALL_COLUMN_PROPERTIES = new a_2[]{id,path,thumbnail,taken_time,effect_data,effect_index,scene,export_path,export_uri,src_rotation,is_front,server_scanned,label,src_raw_rotation,debug_msg};
    public PhotoEntry_Table(com.raizlabs.android.dbflow.config.b_2 databaseDefinition) {
        super(databaseDefinition);
    }

    @Override
    public final Class<PhotoEntry> getModelClass() {
        return PhotoEntry.class;
    }

    @Override
    public final String getTableName() {
        // Backticks are kept in the name so it can be spliced straight into SQL.
        return "`PhotoEntry`";
    }

    @Override
    public final PhotoEntry newInstance() {
        return new PhotoEntry();
    }

    @Override
    public final a_2[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final b_2 getProperty(String columnName) {
        // Case labels are backtick-quoted, so the lookup is against the quoted column name; any
        // unknown name throws IllegalArgumentException.
        switch (c_2.b(columnName)) {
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
        // Only this path writes id; insert values leave it out so the table's autoincrement can
        // assign it.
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
        // Booleans are stored as INTEGER 1 or 0.
        values.put("`is_front`", model.is_front ? 1 : 0);
        values.put("`server_scanned`", model.server_scanned ? 1 : 0);
        values.put("`label`", model.label != null ? model.label : null);
        values.put("`src_raw_rotation`", model.src_raw_rotation);
        values.put("`debug_msg`", model.debug_msg != null ? model.debug_msg : null);
    }

    @Override
    public final void bindToStatement(com.raizlabs.android.dbflow.f.b.g statement, PhotoEntry model) {
        // id takes placeholder 1 of the fifteen in the compiled insert, so the remaining columns
        // are shifted by one.
        statement.a(1, model.id);
        bindToInsertStatement(statement, model, 1);
    }

    @Override
    public final void bindToInsertStatement(com.raizlabs.android.dbflow.f.b.g statement,
                                            PhotoEntry model, int start) {
        // Placeholders are 1-based and offset by start: with start 1, path lands on 2 and
        // debug_msg on 15; with start 0 they fill the fourteen placeholders of the plain insert
        // query.
        statement.b(1 + start, model.path);
        statement.b(2 + start, model.thumbnail);
        statement.a(3 + start, model.taken_time);
        statement.b(4 + start, model.effect_data);
        statement.a(5 + start, model.effect_index);
        statement.b(6 + start, model.scene);
        statement.b(7 + start, model.export_path);
        statement.b(8 + start, model.export_uri);
        statement.a(9 + start, model.src_rotation);
        statement.a(10 + start, model.is_front ? 1L : 0L);
        statement.a(11 + start, model.server_scanned ? 1L : 0L);
        statement.b(12 + start, model.label);
        statement.a(13 + start, model.src_raw_rotation);
        statement.b(14 + start, model.debug_msg);
    }

    @Override
    public final void bindToUpdateStatement(com.raizlabs.android.dbflow.f.b.g statement, PhotoEntry model) {
        // Sixteen placeholders: 1 to 15 are the SET list in column order, and 16 is the WHERE id,
        // so id is bound twice.
        statement.a(1, model.id);
        statement.b(2, model.path);
        statement.b(3, model.thumbnail);
        statement.a(4, model.taken_time);
        statement.b(5, model.effect_data);
        statement.a(6, model.effect_index);
        statement.b(7, model.scene);
        statement.b(8, model.export_path);
        statement.b(9, model.export_uri);
        statement.a(10, model.src_rotation);
        statement.a(11, model.is_front ? 1L : 0L);
        statement.a(12, model.server_scanned ? 1L : 0L);
        statement.b(13, model.label);
        statement.a(14, model.src_raw_rotation);
        statement.b(15, model.debug_msg);
        statement.a(16, model.id);
    }

    @Override
    public final void bindToDeleteStatement(com.raizlabs.android.dbflow.f.b.g statement, PhotoEntry model) {
        // Only the key is bound, matching the single placeholder in the delete query.
        statement.a(1, model.id);
    }

    @Override
    public final boolean exists(PhotoEntry model, h wrapper) {
        // A non-null id of zero or less returns false without a query; a null or positive id goes
        // on to the lookup by primary key.
        return (model.id != null && model.id > 0
            || model.id == null)
            && o.b().a(PhotoEntry.class).a(new n[]{getPrimaryConditionClause(model)}).b(wrapper);
    }

    @Override
    public final l getPrimaryConditionClause(
        PhotoEntry model) {
        // The primary condition is the id column alone.
        l clause = l.i();
        clause.a(id.a(model.id));
        return clause;
    }

    @Override
    public final String getInsertStatementQuery() {
        // id is absent here so the database assigns it.
        return "INSERT INTO `PhotoEntry`(`path`,`thumbnail`,`taken_time`,`effect_data`,`effect_index`,`scene`,`export_path`,`export_uri`,`src_rotation`,`is_front`,`server_scanned`,`label`,`src_raw_rotation`,`debug_msg`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCompiledStatementQuery() {
        return "INSERT INTO `PhotoEntry`(`id`,`path`,`thumbnail`,`taken_time`,`effect_data`,`effect_index`,`scene`,`export_path`,`export_uri`,`src_rotation`,`is_front`,`server_scanned`,`label`,`src_raw_rotation`,`debug_msg`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final void loadFromCursor(i cursor,
                                     PhotoEntry model) {
        // The id column is read with a null default, so a missing or NULL value leaves id null.
        model.id = cursor.a("id", null);
        model.path = cursor.a("path");
        model.thumbnail = cursor.a("thumbnail");
        model.taken_time = cursor.a("taken_time", null);
        model.effect_data = cursor.a("effect_data");
        model.effect_index = cursor.b("effect_index");
        model.scene = cursor.a("scene");
        model.export_path = cursor.a("export_path");
        model.export_uri = cursor.a("export_uri");
        model.src_rotation = cursor.b("src_rotation");
        // A missing column (index -1) or a NULL value both give false rather than throwing.
        int index_is_front = cursor.getColumnIndex("is_front");
        if (index_is_front != -1 && !cursor.isNull(index_is_front)) {
            model.is_front = cursor.c(index_is_front);
        } else {
            model.is_front = false;
        }
        int index_server_scanned = cursor.getColumnIndex("server_scanned");
        if (index_server_scanned != -1 && !cursor.isNull(index_server_scanned)) {
            model.server_scanned = cursor.c(index_server_scanned);
        } else {
            model.server_scanned = false;
        }
        model.label = cursor.a("label");
        model.src_raw_rotation = cursor.b("src_raw_rotation");
        model.debug_msg = cursor.a("debug_msg");
    }

    @Override
    public final String getDeleteStatementQuery() {
        // Deletes by id only; a row whose id is unset is matched through a null binding.
        return "DELETE FROM `PhotoEntry` WHERE `id`=?";
    }

    @Override
    public final String getUpdateStatementQuery() {
        return "UPDATE `PhotoEntry` SET `id`=?,`path`=?,`thumbnail`=?,`taken_time`=?,`effect_data`=?,`effect_index`=?,`scene`=?,`export_path`=?,`export_uri`=?,`src_rotation`=?,`is_front`=?,`server_scanned`=?,`label`=?,`src_raw_rotation`=?,`debug_msg`=? WHERE `id`=?";
    }

    /**
     * Stores the generated key as a long; a null Number throws NullPointerException.
     */
    @Override
    public final void updateAutoIncrement(PhotoEntry model, Number id) {
        model.id =  id.longValue();
    }

    @Override
    public final Number getAutoIncrementingId(
        PhotoEntry model) {
        // Null until an id has been assigned or loaded.
        return model.id;
    }

    @Override
    public final String getAutoIncrementingColumnName() {
        return "id";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS lets this run again on an existing database without failing; AUTOINCREMENT
        // keeps ids from being reused after deletes.
        return "CREATE TABLE IF NOT EXISTS `PhotoEntry`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `path` TEXT, `thumbnail` TEXT, `taken_time` INTEGER, `effect_data` TEXT, `effect_index` INTEGER, `scene` TEXT, `export_path` TEXT, `export_uri` TEXT, `src_rotation` INTEGER, `is_front` INTEGER, `server_scanned` INTEGER, `label` TEXT, `src_raw_rotation` INTEGER, `debug_msg` TEXT)";
    }
}
