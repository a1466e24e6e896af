/*
 * Stores effect lookup tables in the local DBFlow database and treats a table as saved when a row
 * with the same name and md5 exists. getOrSaveLookupTable returns that row, or decodes the Base64
 * content and inserts a new one. findUnsavedLookupTables returns the tables from a list of effects
 * that have no such row yet.
 */
package com.ss.android.cherrycamera.photo;

import android.util.Base64;

import com.bytedance.common.logging.Logger;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.ss.android.cherrycamera.model.EffectEntry;
import com.ss.android.cherrycamera.model.LookupTableEntry;
import com.ss.android.cherrycamera.model.LookupTableEntry_Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LookupTableHelper {
    public static LookupTableEntry getOrSaveLookupTable(EffectEntry.LookupTable lookupTable) {
        LookupTableEntry existing = SQLite.select().from(LookupTableEntry.class)
                .where(LookupTableEntry_Table.name.eq(lookupTable.name))
                .and(LookupTableEntry_Table.md5.eq(lookupTable.md5))
                .querySingle();
        // Content is decoded only when no row matches, so an existing row is returned even if the
        // incoming content differs.
        if (existing == null) {
            existing = new LookupTableEntry();
            existing.name = lookupTable.name;
            existing.md5 = lookupTable.md5;
            existing.content = new com.raizlabs.android.dbflow.data.Blob(Base64.decode(lookupTable.content, Base64.DEFAULT));
            existing.save();
            Logger.info("LookupTableHelper", "lookup table " + lookupTable.name + " saved");
        }
        return existing;
    }

    public static List<EffectEntry.LookupTable> findUnsavedLookupTables(List<EffectEntry> entries) {
        List<String> names = new ArrayList<>();
        List<String> md5s = new ArrayList<>();
        List<EffectEntry.LookupTable> unsavedLookupTables = new ArrayList<>();
        for (EffectEntry effectEntry : entries) {
            // Effects without a lookup table are skipped; a table listed by several effects
            // appears several times in the result.
            if (effectEntry.lookup_table != null) {
                names.add(effectEntry.lookup_table.name);
                md5s.add(effectEntry.lookup_table.md5);
                unsavedLookupTables.add(effectEntry.lookup_table);
            }
        }

        // 查询到对应的数据
        List allDbEntries = SQLite.select().from(LookupTableEntry.class)
                .where(LookupTableEntry_Table.name.in(names))
                .and(LookupTableEntry_Table.md5.in(md5s))
                .queryList();
        // The two IN filters match name and md5 separately, so a row may pair one table's name
        // with another table's md5; the name+md5 key checks the exact pair. Example: tables (A,m1)
        // and (B,m2) with only (A,m1) stored return [(B,m2)].
        Set<String> set = new HashSet<>();
        for (LookupTableEntry entry : (List<LookupTableEntry>) allDbEntries) {
            set.add(entry.name + entry.md5);
        }
        Iterator<EffectEntry.LookupTable> iterator = unsavedLookupTables.iterator();
        while (iterator.hasNext()) {
            EffectEntry.LookupTable table = iterator.next();
            if (set.contains(table.name + table.md5)) {
                iterator.remove();
            }
        }
        return unsavedLookupTables;
    }
}
