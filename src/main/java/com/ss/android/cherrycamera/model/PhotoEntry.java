/*
 * Stored photo record: original and exported file paths, capture details, server scan results and
 * a JSON list of effects with the selected index. Effects live as JSON text in effect_data and are
 * decoded afresh on every getEffects call. Changes to a returned list or entry therefore persist
 * only if effect_data is rewritten. Path helpers prefer the export for display and the original
 * for editing, each falling back to the other.
 */
package com.ss.android.cherrycamera.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PhotoEntry extends BaseModel {

    public Long id;
    public String path;
    public String export_path;
    public String export_uri;
    public Long taken_time;
    public boolean is_front;
    public int src_rotation;
    public int src_raw_rotation;

    public String thumbnail;

    public String effect_data;
    public int effect_index;

    public boolean server_scanned;
    public String scene;
    public String label;

    public String debug_msg;

    @Override
    public boolean delete() {
        // Removes the original and exported files before the database row. File.delete results are
        // ignored, so the row is deleted even if a file remains.
        if (!TextUtils.isEmpty(path)){
            new File(path).delete();
        }
        if (!TextUtils.isEmpty(export_path)){
            new File(export_path).delete();
        }
        return super.delete();
    }

    /**
     * Returns the export when it exists, otherwise path as stored, even if that file is missing or
     * path is null.
     */
    public String getDisplayImagePath() {
        if (!TextUtils.isEmpty(export_path)) {
            File path = new File(export_path);
            if (path.exists()) {
                return path.getAbsolutePath();
            }
        }
        return path;
    }

    public String getOriginImagePath() {
        // path must be non-null here, since new File(null) throws NullPointerException.
        File path = new File(this.path);
        if (path.exists()) {
            return path.getAbsolutePath();
        }
        if (!TextUtils.isEmpty(export_path)){
            File export = new File(export_path);
            if (export.exists()){
                return export.getAbsolutePath();
            }
        }
        return null;
    }

    public boolean hasOrigin(){
        return new File(path).exists();
    }


    /**
     * Null or empty effect_data, or JSON that decodes to null, yields a new empty list. Malformed
     * JSON propagates Gson's exception.
     */
    public List<EffectEntry> getEffects() {
        Type listType = new TypeToken<List<EffectEntry>>() {
        }.getType();
        List<EffectEntry> effects =null;
        if (!TextUtils.isEmpty(effect_data)) {
            effects = new Gson().fromJson(effect_data, listType);
        }
        if (effects == null) {
            return new ArrayList<>();
        }
        return effects;
    }

    public EffectEntry getCurrentEffect() {
        EffectEntry e = null;
        try {
            // Any failure gives null instead of throwing. For example, effect_index 3 with two
            // stored effects throws IndexOutOfBoundsException, which is swallowed, and the method
            // returns null.
            e = getEffects().get(effect_index);
        } catch (Exception ignored) {
        }
        return e;
    }


    public boolean hasExported() {
        return export_path != null && new File(export_path).exists();
    }


    public boolean isDifferentWithOriginal(){
        // Requires both files on disk and an index above 0, so a photo at effect_index 0 always
        // counts as unchanged.
        return hasOrigin()
                && hasExported()
                && effect_index > 0;
    }
}
