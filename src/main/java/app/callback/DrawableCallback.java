/*
 * Receives a drawable load's outcome: the loaded drawable, an error drawable on failure, or a
 * placeholder when cleared.
 */
package app.callback;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{
    void onDrawableLoaded(Drawable drawable);

    void onDrawableFailed(final Drawable errorDrawable);

    void onDrawableCleared(final Drawable placeHolderDrawable);
}
