/*
 * Request holding a list of lookup table references in lts.
 */
package com.ss.android.cherrycamera.model;

import java.util.List;

public class GetLookupTableRequestBody {
    public List<EffectEntry.LookupTable> lts;
}
