/*
 * On construction, registers the app's database definition with this holder, and that definition
 * adds its table adapters to the holder.
 */
package com.raizlabs.android.dbflow.config;

import com.ss.android.cherrycamera.model.AppDatabaseAppDatabase_Database;

/**
 * This is generated code. Please do not modify
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
    public GeneratedDatabaseHolder() {
        new AppDatabaseAppDatabase_Database(this);
    }
}
