/*
 * Describes one photo effect: optional tone adjustments, a vignette, curve data and a lookup table
 * reference. Each adjustment is a boxed Float, so any of them can stay null. The nested Builder
 * creates one EffectEntry when it is constructed. Each setter changes that same instance and
 * returns the builder, so calls can be chained. build() hands the instance back without copying
 * it.
 */
package com.ss.android.cherrycamera.model;

import java.util.ArrayList;
import java.util.List;

public class EffectEntry {
    public String id;
    public String name;

    /**
     * Boxed Float rather than float, so an adjustment that is never assigned stays null instead of
     * 0.
     */
    public Float sharpness;                   //锐化
    public Float hue; //色调
    public Float contrast; //对比度
    public Float saturation; //饱和度
    public Float brightness; //亮度
    public Float shadows; //阴影
    public Float highlights; //高光
    public Float white_balance; //白平衡
    public Float exposure; //曝光
    public Float fake_hdr; //HDR
    public Float face_auto_beauty; //美颜

    public Vignette vignette; //暗角

    public List<ACV> acvs;
    public LookupTable lookup_table; //lookup
    public static class LookupTable {
        public String name;
        public String md5;
        public String url;
        public String bulit_in;
        public String content;
    }
    public static class ACV {
        public String content;
    }

    public static class Vignette{
        public float px;
        public float py;
        public float start;
        public float end;
        public String color; //#RRGGBB
    }

    public static Builder builder(){
        return new Builder();
    }

    public static class Builder{
        private EffectEntry effect;
        public Builder(){
            effect = new EffectEntry();
        }

        public Builder id(String id){
            effect.id = id;
            return this;
        }

        public Builder name(String name){
            effect.name = name;
            return this;
        }

        /**
         * Replaces any list set earlier with one ACV per string, in array order. A null array
         * throws NullPointerException in the for-each.
         */
        public Builder acv(String[] rawData){
            effect.acvs = new ArrayList<>();
            for (String raw:rawData){
                ACV acv = new ACV();
                acv.content = raw;
                effect.acvs.add(acv);
            }
            return this;
        }

        /**
         * Creates a fresh lookup table with only bulit_in set. name, md5, url and content are left
         * null.
         */
        public Builder lookupAsset(String name){
            effect.lookup_table = new LookupTable();
            effect.lookup_table.bulit_in = name;
            return this;
        }

        /**
         * Black vignette with px and py at 0.5, start at 0.3 and end at 0.7. Any vignette set
         * earlier is replaced.
         */
        public Builder defaultVignette(){
            effect.vignette = new Vignette();
            effect.vignette.color="#000000";
            effect.vignette.px = 0.5f;
            effect.vignette.py = 0.5f;
            effect.vignette.start = 0.3f;
            effect.vignette.end = 0.7f;
            return this;
        }

        /**
         * Returns the builder's own instance, so setters called on this builder after build()
         * still change the returned entry.
         */
        public EffectEntry build(){
            return effect;
        }
    }
}
