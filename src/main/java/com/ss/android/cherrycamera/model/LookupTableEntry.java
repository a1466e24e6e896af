/*
 * Stored lookup table row: id, name, md5, url and binary content, persisted through DBFlow's
 * BaseModel.
 */
package com.ss.android.cherrycamera.model;

import com.raizlabs.android.dbflow.data.Blob;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class LookupTableEntry extends BaseModel {
    public Long id;
    public String name;
    public String md5;
    public String url;
    public Blob content;
}
