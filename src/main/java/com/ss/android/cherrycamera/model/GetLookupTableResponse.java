/*
 * Response holding the returned lookup tables as a list in lookup_tables.
 */
package com.ss.android.cherrycamera.model;

import java.util.List;

public class GetLookupTableResponse {
    public List<EffectEntry.LookupTable> lookup_tables;
}
