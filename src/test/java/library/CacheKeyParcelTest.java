/*
 * Writes a CacheKey with ordered extras to a Parcel and reads it back through CREATOR, expecting
 * an equal key.
 */
package library;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cache.CacheKey;

@RunWith(RobolectricTestRunner.class)
public class CacheKeyParcelTest {
    @Test
    public void cacheKeyRoundTripsThroughParcel() {
        Map<String, String> extras = new LinkedHashMap<>();
        extras.put("w", "100");
        extras.put("h", "50");
        CacheKey key = new CacheKey("img", extras);
        Parcel parcel = Parcel.obtain();
        key.writeToParcel(parcel, 0);
        // Rewinding to 0 is needed because writing leaves the position at the end, where reading
        // would start.
        parcel.setDataPosition(0);
        assertEquals(key, CacheKey.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}
