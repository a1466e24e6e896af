/*
 * Defines the database named AppDatabase. On construction it registers the adapters for two tables
 * with the given holder, and getDatabaseName gives the base class that name.
 */
package com.ss.android.cherrycamera.model;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;

/**
 * This is generated code. Please do not modify
 */
public final class AppDatabaseAppDatabase_Database extends DatabaseDefinition {
    public AppDatabaseAppDatabase_Database(DatabaseHolder holder) {
        addModelAdapter(new LookupTableEntry_Table(this), holder);
        addModelAdapter(new PhotoEntry_Table(this), holder);
    }

    @Override
    public final String getDatabaseName() {
        return "AppDatabase";
    }
}
