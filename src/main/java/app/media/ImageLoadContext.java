/*
 * Groups a raw list of URIs with a callback, a data source and a content resolver, all held in
 * final fields set once by the constructor.
 */
package app.media;

import android.content.ContentResolver;

import data.DataSource;

import java.util.ArrayList;

public final class ImageLoadContext
{
    /**
     * A raw list stored by reference, not copied, so the caller's later changes show here.
     */
    public final ArrayList uris;

    public final ImageLoadCallback callback;

    public final DataSource dataSource;

    public final ContentResolver resolver;

    public ImageLoadContext(final ArrayList uris, final ImageLoadCallback callback, final DataSource dataSource, final ContentResolver resolver)
    {
        this.callback = callback;
        this.dataSource = dataSource;
        this.resolver = resolver;
        this.uris = uris;
    }
}
