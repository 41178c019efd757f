package me.lorlato.sdk.notification;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the formatting options for a {@link android.widget.TextView} instance whose style is
 * defined in the supplied JSON object.
 */
public final class TextStyle {

    int size;
    int style;
    int color;
    int unit;
    TextShadow shadow;

    /**
     * Creates a bold style of the given size, color and shadow.
     */
    public TextStyle(int size, int color, TextShadow shadow) {
        // Sizes are in density-independent pixels.
        this.unit = TypedValue.COMPLEX_UNIT_DIP;
        this.size = size;
        // This constructor always produces bold text.
        this.style = Typeface.BOLD;
        this.color = color;
        this.shadow = shadow;
    }

    /**
     * Reads the style from the "text" and "shadow" members of the given object.
     */
    public TextStyle(JSONObject parent)
            throws JSONException {
        this.unit = TypedValue.COMPLEX_UNIT_DIP;
        JSONObject text = parent.getJSONObject("text");
        // A missing style gives an empty string and falls through to NORMAL. Matching ignores
        // case, so "Bold" also selects BOLD.
        String style = text.optString("style").toLowerCase();

        // A missing size throws JSONException.
        this.size = text.getInt("size");
        if ("bold".equals(style)) {
            this.style = Typeface.BOLD;
        } else if ("italic".equals(style)) {
            this.style = Typeface.ITALIC;
        } else if ("bold_italic".equals(style)) {
            this.style = Typeface.BOLD_ITALIC;
        } else {
            this.style = Typeface.NORMAL;
        }
        // A missing color object gives black.
        this.color = parseColor(text.optJSONObject("color"));

        JSONObject shadow = parent.optJSONObject("shadow");
        // With no shadow object the shadow is null, and applyStyle then leaves the shadow layer
        // unset.
        this.shadow = shadow != null ? new TextShadow(shadow) : null;
    }

    /**
     * Parses an ARGB color object; black when the object is absent.
     */
    public static int parseColor(JSONObject color) throws JSONException {
        // A color object missing any of a, r, g or b throws JSONException.
        return color == null ? Color.BLACK : Color.argb(color.getInt("a"), color.getInt("r"), color
                .getInt("g"), color.getInt("b"));
    }

    /**
     * Applies the given style to the view.
     */
    public static void applyStyle(TextView textView, TextStyle textStyle) {
        textView.setTextSize(textStyle.unit, textStyle.size);
        textView.setTextColor(textStyle.color);
        textView.setTypeface(null, textStyle.style);
        if (textStyle.shadow != null) {
            textView.setShadowLayer(textStyle.shadow.radius, textStyle.shadow.dx,
                    textStyle.shadow.dy, textStyle.shadow.color);
        }
    }

    /**
     * Text shadow settings.
     */
    public static final class TextShadow {

        public float radius;
        public float dx;
        public float dy;
        public int color;

        /**
         * A zero radius is replaced by a tiny one.
         */
        public TextShadow(float radius, float dx, float dy, int color) {
            // A zero radius would remove the shadow layer, so it is replaced with a tiny one to
            // keep the shadow.
            this.radius = radius == 0 ? 0.00001f : radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }

        public TextShadow(JSONObject parent)
                throws JSONException {
            // Values are read as longs and widened to float, so fractions in the JSON are dropped
            // (1.5 becomes 1).
            this(parent.getLong("radius"), parent.getLong("dx"), parent.getLong("dy"),
                    parseColor(parent.optJSONObject("color")));
        }
    }
}
