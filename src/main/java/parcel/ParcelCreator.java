/*
 * Rebuilds a CacheKey from a parcel. It reads the key string, then a pair count, then that many
 * key and value strings, in exactly that order.
 */
package parcel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.LinkedHashMap;
import java.util.Map;

import cache.CacheKey;

/**
 * Parcelable creator shared by kind; 28 reads a CacheKey back in the order writeToParcel wrote it.
 */
public final class ParcelCreator implements Parcelable.Creator {
    public final int kind;

    public ParcelCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        String key = source.readString();
        int count = source.readInt();
        // LinkedHashMap keeps the extras in the order they were written. A count of 2 reads four
        // more strings.
        Map<String, String> extras = new LinkedHashMap<>(count);
        for (int i = 0; i < count; i++) {
            extras.put(source.readString(), source.readString());
        }
        return new CacheKey(key, extras);
    }

    @Override
    public Object[] newArray(int size) {
        // Arrays are always CacheKey[], matching what createFromParcel returns.
        return new CacheKey[size];
    }
}
