// Working replacement of the app's server (part of CherryCamServer, which cannot be had): reads a
// picture's pixels into scene, label, effects and Vision-style label annotations, and makes each
// effect's lookup-table PNG (512x512, 8x8 tiles of 64x64, as GPUImageLookupFilter reads it).
package cherrycam.server;

import com.ss.android.cherrycamera.model.EffectEntry;
import com.ss.android.cherrycamera.model.GetEffectResponse;
import com.ss.android.cherrycamera.model.GoogleVision;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class PixelEffects {

    /** A kind of pixel: its label, the scene it stands for, and the effect (lookup-table colour transform) for it. */
    private static final class Kind {
        final String label;
        final String scene;
        final String effect;
        final float saturation;
        final float[] gain;
        final float[] offset;

        Kind(String label, String scene, String effect, float saturation, float[] gain, float[] offset) {
            this.label = label;
            this.scene = scene;
            this.effect = effect;
            this.saturation = saturation;
            this.gain = gain;
            this.offset = offset;
        }

        /** The lookup table's colour for r, g, b in 0..1: saturation about the grey, then gain and offset. */
        int map(float r, float g, float b) {
            float grey = 0.299f * r + 0.587f * g + 0.114f * b;
            float[] in = {r, g, b};
            int rgb = 0;
            for (int i = 0; i < 3; i++) {
                float c = (grey + (in[i] - grey) * saturation) * gain[i] + offset[i];
                rgb = (rgb << 8) | Math.round(clamp(c, 0f, 1f) * 255f);
            }
            return rgb;
        }
    }

    private static final Kind[] KINDS = {
            new Kind("Night", "night", "Midnight", 1.1f, new float[]{1f, 1f, 1.12f}, new float[]{0.06f, 0.05f, 0.08f}),
            new Kind("Snow", "snow", "Frost", 0.9f, new float[]{0.96f, 1f, 1.06f}, new float[]{0f, 0.01f, 0.03f}),
            new Kind("Building", "city", "Concrete", 0.35f, new float[]{1.08f, 1.08f, 1.08f}, new float[]{-0.04f, -0.04f, -0.04f}),
            new Kind("Skin", "portrait", "Peach", 0.95f, new float[]{1.06f, 1f, 0.94f}, new float[]{0.03f, 0.02f, 0.02f}),
            new Kind("Sunset", "sunset", "Amber", 1.2f, new float[]{1.1f, 1f, 0.85f}, new float[]{0.02f, 0f, 0f}),
            new Kind("Plant", "nature", "Verdant", 1.25f, new float[]{0.95f, 1.08f, 0.95f}, new float[]{0f, 0.01f, 0f}),
            new Kind("Sky", "sky", "Azure", 1.2f, new float[]{0.92f, 1f, 1.1f}, new float[]{0f, 0.01f, 0.03f}),
            new Kind("Flower", "flower", "Bloom", 1.3f, new float[]{1.06f, 0.94f, 1.06f}, new float[]{0.02f, 0f, 0.02f}),
    };

    private static final Map<String, byte[]> TABLES = new ConcurrentHashMap<>();

    private PixelEffects() {
    }

    /** Index into KINDS for one pixel, by lightness, saturation and hue. */
    private static int kindOf(float r, float g, float b) {
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float lum = 0.299f * r + 0.587f * g + 0.114f * b;
        float sat = max == 0f ? 0f : (max - min) / max;
        if (lum < 0.18f) {
            return 0;
        }
        if (sat < 0.18f) {
            return lum > 0.75f ? 1 : 2;
        }
        float d = max - min;
        float hue = max == r ? 60f * ((g - b) / d) : max == g ? 60f * ((b - r) / d + 2f) : 60f * ((r - g) / d + 4f);
        if (hue < 0f) {
            hue += 360f;
        }
        if (hue < 50f || hue >= 345f) {
            return sat < 0.6f && lum > 0.35f ? 3 : 4;
        }
        return hue < 70f ? 4 : hue < 170f ? 5 : hue < 260f ? 6 : 7;
    }

    static Analysis analyse(BufferedImage image) {
        Analysis a = new Analysis();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getRGB(x, y);
                float r = ((p >> 16) & 0xff) / 255f, g = ((p >> 8) & 0xff) / 255f, b = (p & 0xff) / 255f;
                float lum = 0.299f * r + 0.587f * g + 0.114f * b;
                float max = Math.max(r, Math.max(g, b));
                a.counts[kindOf(r, g, b)]++;
                a.lum += lum;
                a.lum2 += lum * lum;
                a.sat += max == 0f ? 0f : (max - Math.min(r, Math.min(g, b))) / max;
                a.cast += b - r;
                a.dark += lum < 0.25f ? 1 : 0;
                a.bright += lum > 0.85f ? 1 : 0;
                a.n++;
            }
        }
        for (int k = 0; k < KINDS.length; k++) {
            if (a.counts[k] > a.counts[a.top]) {
                a.top = k;
            }
        }
        return a;
    }

    /** Pixel counts per kind and sums over all pixels of one picture. */
    static final class Analysis {
        final int[] counts = new int[KINDS.length];
        double lum, lum2, sat, cast, dark, bright;
        int n, top;

        /** scene and label of the largest kind; one effect per kind holding at least 5% of the pixels. */
        GetEffectResponse effects() {
            double meanLum = lum / n;
            double stdLum = Math.sqrt(Math.max(0, lum2 / n - meanLum * meanLum));
            GetEffectResponse response = new GetEffectResponse();
            response.scene = KINDS[top].scene;
            response.label = KINDS[top].label;
            response.effects = new ArrayList<>();
            for (int k = 0; k < KINDS.length; k++) {
                if (k != top && counts[k] * 20 < n) {
                    continue;
                }
                if (k == top) {
                    response.effect_index = response.effects.size();
                }
                EffectEntry.Builder builder = EffectEntry.builder().id(String.valueOf(k + 1)).name(KINDS[k].effect);
                if (KINDS[k].scene.equals("portrait")) {
                    builder.defaultVignette();
                }
                EffectEntry effect = builder.build();
                effect.brightness = round(clamp((float) (0.5 - meanLum) * 0.3f, -0.15f, 0.15f));
                effect.contrast = round(clamp((float) (1.22 - stdLum), 0.8f, 1.3f));
                effect.saturation = round(clamp((float) (1 + (0.35 - sat / n) * 0.8), 0.7f, 1.4f));
                effect.white_balance = (float) Math.round(clamp((float) (5000 + cast / n * 3000), 4000f, 7000f));
                effect.shadows = round((float) (dark / n * 0.5));
                effect.highlights = round((float) (1 - bright / n * 0.5));
                effect.lookup_table = new EffectEntry.LookupTable();
                effect.lookup_table.name = KINDS[k].effect;
                effect.lookup_table.md5 = md5(lookupTablePng(KINDS[k].effect));
                response.effects.add(effect);
            }
            return response;
        }

        /** A Cloud Vision style reply: one label per kind present, score = its share of the pixels. */
        GoogleVision.GVResponses labelAnnotations() {
            List<Integer> order = new ArrayList<>();
            for (int k = 0; k < KINDS.length; k++) {
                if (counts[k] > 0) {
                    order.add(k);
                }
            }
            Collections.sort(order, (x, y) -> counts[y] - counts[x]);
            GoogleVision.GVResponse labels = new GoogleVision.GVResponse();
            labels.labelAnnotations = new ArrayList<>();
            for (int k : order) {
                GoogleVision.LabelAnnotation label = new GoogleVision.LabelAnnotation();
                label.description = KINDS[k].label;
                label.score = String.format(Locale.ROOT, "%.3f", counts[k] / (double) n);
                // Cloud Vision fills mid with an opaque Knowledge Graph entity id, but this stub
                // builds it from the kind's label, so it is the same for every picture with that
                // kind and is not an id Cloud Vision would return.
                label.mid = "/cherrycam/" + KINDS[k].label.toLowerCase(Locale.ROOT);
                labels.labelAnnotations.add(label);
            }
            GoogleVision.GVResponses result = new GoogleVision.GVResponses();
            result.responses = Collections.singletonList(labels);
            return result;
        }
    }

    /** The PNG of the named effect's lookup table, the same bytes each time; null for a name no effect has. */
    static byte[] lookupTablePng(String name) {
        for (Kind kind : KINDS) {
            if (kind.effect.equals(name)) {
                return TABLES.computeIfAbsent(name, n -> png(kind));
            }
        }
        return null;
    }

    private static byte[] png(Kind kind) {
        BufferedImage lut = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        for (int b = 0; b < 64; b++) {
            for (int g = 0; g < 64; g++) {
                for (int r = 0; r < 64; r++) {
                    lut.setRGB((b % 8) * 64 + r, (b / 8) * 64 + g, kind.map(r / 63f, g / 63f, b / 63f));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(lut, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static float clamp(float v, float lo, float hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    private static Float round(float v) {
        return Math.round(v * 1000f) / 1000f;
    }
}
