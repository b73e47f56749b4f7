// Stand-in for com.bumptech.glide.RequestManager: starts a load of a model (Uri, path, URL, resource, bitmap).
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {
    private final Context context;

    RequestManager(Context context) { this.context = context; }

    public RequestBuilder load(Object model) { return new RequestBuilder(context, model); }
}
