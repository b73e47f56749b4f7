// Stand-in for androidx.cardview.widget.CardView: a FrameLayout with a rounded card background.
package androidx.cardview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {
    private final GradientDrawable card = new GradientDrawable();

    public CardView(Context context) { this(context, null); }

    public CardView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public CardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Without attributes the card here is white with square corners, while CardView takes its
        // defaults from its style and theme.
        float radius = 0;
        int color = Color.WHITE;
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("cardCornerRadius".equals(name)) {
                    int res = attrs.getAttributeResourceValue(i, 0);
                    radius = res != 0 ? getResources().getDimension(res) : parseDimension(attrs.getAttributeValue(i));
                } else if ("cardBackgroundColor".equals(name)) {
                    int res = attrs.getAttributeResourceValue(i, 0);
                    color = res != 0 ? context.getColor(res) : Color.parseColor(attrs.getAttributeValue(i));
                }
            }
        }
        card.setCornerRadius(radius);
        card.setColor(color);
        // A background set in the layout is kept here and the card drawable goes unused, while
        // CardView always installs its own background.
        if (getBackground() == null) setBackground(card);
    }

    private float parseDimension(String value) {
        if (value == null) return 0;
        float density = getResources().getDisplayMetrics().density;
        String number = value.replaceAll("[^0-9.]", "");
        return number.isEmpty() ? 0 : Float.parseFloat(number) * (value.endsWith("px") ? 1 : density);
    }

    public void setCardBackgroundColor(int color) {
        card.setColor(color);
        setBackground(card);
    }

    public void setRadius(float radius) { card.setCornerRadius(radius); }

    public float getRadius() { return card.getCornerRadius(); }

    public void setCardElevation(float elevation) { setElevation(elevation); }
}
