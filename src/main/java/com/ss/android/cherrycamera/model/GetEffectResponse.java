/*
 * Carries a scene, a label, a list of effects and an index into that list.
 */
package com.ss.android.cherrycamera.model;

import java.util.List;

public class GetEffectResponse {

    public String scene;
    public String label;
    public int effect_index;
    public List<EffectEntry> effects;
}
