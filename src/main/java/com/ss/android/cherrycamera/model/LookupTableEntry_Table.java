/*
 * Maps LookupTableEntry to the SQLite table of the same name for DBFlow. It provides column
 * properties for building queries, the SQL strings for each operation, and binders that copy model
 * fields into statements or ContentValues and read them back from cursors. id is an
 * autoincrementing primary key. The plain insert therefore leaves id out, and updateAutoIncrement
 * writes the generated key back onto the model. The compiled insert and the update include id.
 * Each binder's positions must match the column order of the SQL string it serves.
 */
package com.ss.android.cherrycamera.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.data.Blob;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.WrapperProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

/**
 * This is generated code. Please do not modify
 */

public final class LookupTableEntry_Table extends ModelAdapter<LookupTableEntry> {

	public static final Property<Long> id = new Property<Long>(LookupTableEntry.class, "id");
	public static final Property<String> name = new Property<String>(LookupTableEntry.class, "name");
	public static final Property<String> md5 = new Property<String>(LookupTableEntry.class, "md5");
	public static final Property<String> url = new Property<String>(LookupTableEntry.class, "url");
	/**
	 * The column holds byte[] while the model field is a DBFlow Blob; this property bridges the
	 * two types.
	 */
	public static final WrapperProperty<byte[], Blob> content = new WrapperProperty<byte[], Blob>(LookupTableEntry.class, "content");

	/**
	 * Order id, name, md5, url, content matches the column order in the creation query.
	 */
	public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[] { id, name, md5, url, content };

	public LookupTableEntry_Table(DatabaseDefinition databaseDefinition) {
		super(databaseDefinition);
	}

	@Override
	public final void bindToInsertStatement(DatabaseStatement statement, LookupTableEntry model, int start) {
		statement.bindStringOrNull(start + 1, model.name);
		statement.bindStringOrNull(start + 2, model.md5);
		statement.bindStringOrNull(start + 3, model.url);
		// A null Blob is bound as SQL NULL instead of calling getBlob on null.
		statement.bindBlobOrNull(start + 4, model.content != null ? model.content.getBlob() : null);
	}

	@Override
	public final void bindToUpdateStatement(DatabaseStatement statement, LookupTableEntry model) {
		// Six placeholders: 1 to 5 fill the SET list and 6 fills WHERE `id`=?. id is bound twice,
		// so the row keeps its own key.
		statement.bindNumberOrNull(1, model.id);
		statement.bindStringOrNull(2, model.name);
		statement.bindStringOrNull(3, model.md5);
		statement.bindStringOrNull(4, model.url);
		statement.bindBlobOrNull(5, model.content != null ? model.content.getBlob() : null);
		statement.bindNumberOrNull(6, model.id);
	}

	@Override
	public final void bindToContentValues(ContentValues values, LookupTableEntry model) {
		// Adds id first, then delegates the remaining columns. bindToInsertValues alone omits id,
		// so the database assigns the key.
		values.put("`id`", model.id != null ? model.id : null);
		bindToInsertValues(values, model);
	}

	@Override
	public final void bindToInsertValues(ContentValues values, LookupTableEntry model) {
		values.put("`name`", model.name != null ? model.name : null);
		values.put("`md5`", model.md5 != null ? model.md5 : null);
		values.put("`url`", model.url != null ? model.url : null);

		byte[] content = model.content != null ? model.content.getBlob() : null;
		values.put("`content`", content == null ? null : content);
	}

	@Override
	public final void bindToStatement(DatabaseStatement statement, LookupTableEntry model) {
		statement.bindNumberOrNull(1, model.id);
		bindToInsertStatement(statement, model, 1);
	}

	@Override
	public final boolean exists(LookupTableEntry model, DatabaseWrapper wrapper) {
		// With id 0 or -5 the left side is false, and the method returns false without querying.
		// With a positive or null id, it runs a count filtered by getPrimaryConditionClause and
		// returns whether any row matched.
		return (model.id != null && model.id > 0L || model.id == null) && SQLite.selectCountOf()
				.from(LookupTableEntry.class)
				.where(getPrimaryConditionClause(model)).hasData(wrapper);
	}

	@Override
	public final Class<LookupTableEntry> getModelClass() {
		return LookupTableEntry.class;
	}

	@Override
	public final OperatorGroup getPrimaryConditionClause(LookupTableEntry model) {
		// The condition is id equal to model.id; exists uses it to find the row.
		OperatorGroup clause = OperatorGroup.clause();
		clause.and(id.eq(model.id));
		return clause;
	}

	@Override
	public final Property getProperty(String propertyName) {
		// quoteIfNeeded brings the name to its backticked form before matching. Any name outside
		// the five columns throws IllegalArgumentException.
		switch (QueryBuilder.quoteIfNeeded(propertyName)) {
			case "`id`": {
				return id;
			}
			case "`name`": {
				return name;
			}
			case "`md5`": {
				return md5;
			}
			case "`url`": {
				return url;
			}
			case "`content`": {
				return content;
			}
			default: {
				throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
			}
		}
	}

	@Override
	public final IProperty[] getAllColumnProperties() {
		return ALL_COLUMN_PROPERTIES;
	}

	@Override
	public final String getInsertStatementQuery() {
		return "INSERT INTO `LookupTableEntry`(`name`,`md5`,`url`,`content`) VALUES (?,?,?,?)";
	}

	@Override
	public final String getUpdateStatementQuery() {
		return "UPDATE `LookupTableEntry` SET `id`=?,`name`=?,`md5`=?,`url`=?,`content`=? WHERE `id`=?";
	}

	@Override
	public final String getDeleteStatementQuery() {
		return "DELETE FROM `LookupTableEntry` WHERE `id`=?";
	}

	@Override
	public final String getTableName() {
		return "`LookupTableEntry`";
	}

	@Override
	public final LookupTableEntry newInstance() {
		return new LookupTableEntry();
	}

	@Override
	public final void updateAutoIncrement(LookupTableEntry model, Number id) {
		// Stores the key generated by the insert as a Long on the model.
		model.id = id.longValue();
	}

	@Override
	public final Number getAutoIncrementingId(LookupTableEntry model) {
		return model.id;
	}

	@Override
	public final String getAutoIncrementingColumnName() {
		return "id";
	}

	@Override
	public final String getCompiledStatementQuery() {
		// Includes id, unlike getInsertStatementQuery. It pairs with bindToStatement, which binds
		// id at position 1.
		return "INSERT INTO `LookupTableEntry`(`id`,`name`,`md5`,`url`,`content`) VALUES (?,?,?,?,?)";
	}

	@Override
	public final void bindToDeleteStatement(DatabaseStatement statement, LookupTableEntry model) {
		statement.bindNumberOrNull(1, model.id);
	}

	@Override
	public final String getCreationQuery() {
		// AUTOINCREMENT lets SQLite generate id when an insert leaves it out. The other columns
		// may hold NULL.
		return "CREATE TABLE IF NOT EXISTS `LookupTableEntry`(`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT, `md5` TEXT, `url` TEXT, `content` BLOB)";
	}

	@Override
	public final void loadFromCursor(FlowCursor cursor, LookupTableEntry model) {
		// getLongOrDefault with a null default leaves id null when the column is absent or NULL.
		model.id = cursor.getLongOrDefault("id", null);
		model.name = cursor.getStringOrDefault("name");
		model.md5 = cursor.getStringOrDefault("md5");
		model.url = cursor.getStringOrDefault("url");
		int index_content = cursor.getColumnIndex("content");
		// Index -1 means the cursor lacks the column. Both that case and SQL NULL set content to
		// null rather than to an empty Blob.
		if (index_content != -1 && !cursor.isNull(index_content)) {
			model.content = new Blob(cursor.getBlob(index_content));
		} else {
			model.content = null;
		}
	}
}
