package app.util;

import binding.EventBinding;
import binding.ParameterBinding;
import binding.PathNode;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.appevents.codeless.internal.EventBinding$ActionType;
import com.facebook.appevents.codeless.internal.EventBinding$MappingMethod;
import com.google.firebase.database.DatabaseException;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ServiceConfigurationError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import core.Path;

import source.BufferedSource;

import snapshot.BooleanNode;
import snapshot.DeferredValueNode;
import snapshot.DoubleNode;
import snapshot.Node;
import snapshot.NodeIndex;
import snapshot.StringNode;

import utilities.NodeUtilities;

import okhttp3.a_2;

/**
 * AppUtils, Контейнер статических служебных методов.
 * This class is uninstantiable.
 */
public abstract class AppUtils
{
    /**
     * Writes a presence flag first: 1 followed by the parcelable's own data, or only 0 for null.
     * readParcelable reads in this same order.
     */
    public static void writeParcelable(final Parcel parcel, final Parcelable parcelable, final int flags)
    {
        if (parcelable != null)
        {
            parcel.writeInt(1);
            parcelable.writeToParcel(parcel, flags);
            return;
        }
        parcel.writeInt(0);
    }

    public static Object readParcelable(final Parcel parcel, final Parcelable.Creator creator)
    {
        // A 0 flag means null was written; any other value leaves the creator to read the payload
        // that follows the flag.
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    /**
     * Returns a new instance of the given class.
     *
     * <p>Casts <code>cls</code> to a subclass of <code>expectedType</code> and calls its
     * no-argument constructor. Any exception raised on the way is rethrown as a
     * {@link ServiceConfigurationError}.
     *
     * @param cls The class to instantiate.
     * @param expectedType The expected type.
     * @return The newly created instance.
     */
    public static Object instantiateProvider(Class cls, Class expectedType)
    {
        try
        {
            // asSubclass fails when cls is not assignable to expectedType, and getConstructor
            // finds only a public no-argument constructor; both end in the error below.
            Constructor ctor = cls.asSubclass(expectedType).getConstructor();
            return ctor.newInstance();
        }
        catch (Exception e)
        {
            throw new ServiceConfigurationError("Provider " + cls.getName() + " could not be instantiated.", e);
        }
    }

    /**
     * Requests up to byteCount bytes and skips as many of them as are buffered.
     *
     * @param bufferedSource {@link BufferedSource}.
     * @param byteCount Количество байтов для пропуска.
     * @return Количество отброшенных байтов.
     */
    public static final long skipBytes(BufferedSource bufferedSource, long byteCount)
    {
        // The source may hold fewer than byteCount bytes after the request, or more. The skip is
        // capped at the smaller, so asking for 100 with 40 buffered skips and returns 40.
        bufferedSource.request(byteCount);
        long read = Math.min(byteCount, bufferedSource.getBuffer()
                .size);
        bufferedSource.getBuffer()
                .skip(read);
        return read;
    }

    public static final long getBufferSize(BufferedSource bufferedSource)
    {
        return bufferedSource.getBuffer().size;
    }

    public static String joinPath(List<String> pieces)
    {
        // An empty list gives the root "/"; otherwise pieces are joined without a leading slash,
        // so ["a", "b"] gives "a/b".
        if (pieces.isEmpty()) return "/";

        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (String piece : pieces)
        {
            if (!first) builder.append("/");
            builder.append(piece);
            first = false;
        }
        return builder.toString();
    }

    public static ArrayList<String> splitPath(String path)
    {
        ArrayList<String> parts = new ArrayList<>();
        // Limit -1 keeps trailing empty strings, and all empty segments are then dropped, so
        // "/a//b/" gives [a, b] and "" gives an empty list.
        String[] segments = path.split("/", -1);
        for (int i = 0; i < segments.length; i++)
        {
            if (!segments[i].isEmpty()) parts.add(segments[i]);
        }
        return parts;
    }

    // Node
    public static boolean isValidPriority(Node node)
    {
        // Accepted only when the node carries no priority of its own and is empty, a double, a
        // string or a boolean.
        return node.getPriority().isEmpty() && (node.isEmpty()
                || node instanceof DoubleNode || node instanceof StringNode
                || node instanceof BooleanNode);
    }

    public static Node buildNode(Path path, Object value)
    {
        Node node = NodeUtilities.parse(value, NodeIndex.INSTANCE);
        // A deferred value is turned into a double node first, so it is checked as a double.
        if (node instanceof DeferredValueNode)
        {
            node = new DoubleNode((double) ((DeferredValueNode) node).value, NodeIndex.INSTANCE);
        }
        if (!isValidPriority(node))
        {
            // The message names the path when one is given, otherwise just "Node".
            throw new DatabaseException((path != null ? "Path '" + path + "'" : "Node")
                    .concat(" contains invalid priority: Must be a string, double, ServerValue, or null"));
        }
        return node;
    }

    public static String interleave(String a, String b)
    {
        // a must be as long as b or one character longer; otherwise a_2.y is called and null
        // returned. Characters alternate starting with a, so "ace" and "bd" give "abcde".
        int diff = a.length() - b.length();
        if (diff < 0 || diff > 1)
        {
            a_2.y("Invalid input received");
            return null;
        }

        final StringBuilder sb = new StringBuilder(a.length() + b.length());
        for (int i = 0; i < a.length(); ++i)
        {
            sb.append(a.charAt(i));
            if (b.length() > i)
            {
                sb.append(b.charAt(i));
            }
        }
        return sb.toString();
    }

    /** Reports a hard assertion failure if the provided value is false. */
    public static void assertHard(boolean value, String message, Object... args)
    {
        // The message goes through String.format only when the check fails.
        if (!value)
        {
            String finalMsg = "hardAssert failed: " + String.format(message, args);
            a_2.q(finalMsg);
        }
    }

    // Image
    /**
     * Returns the size of a bitmap in bytes.
     *
     * <p>Uses the bitmap's allocation byte count; if that fails, the size is estimated as
     * width * height * bytes per pixel of the bitmap's config.
     *
     * @param bitmap A bitmap to obtain size.
     * @return The size of the bitmap.
     */
    public static final int getBitmapByteSize(Bitmap bitmap)
    {
        if (bitmap.isRecycled())
        {
            throw new IllegalStateException(
                    "Cannot obtain size for recycled bitmap: "
                            + bitmap
                            + " ["
                            + bitmap.getWidth()
                            + " x "
                            + bitmap.getHeight()
                            + "] + "
                            + bitmap.getConfig());
        }

        try
        {
            return bitmap.getAllocationByteCount();
        }
        catch (Exception e)
        {
            // Do nothing and fall through.
        }

        // Fall back to width * height * bytes per pixel.
        int bytesPerPixel;
        // For example, a 100 x 50 RGB_565 bitmap is estimated at 100 * 50 * 2 = 10000 bytes.
        if (bitmap.getConfig() == Bitmap.Config.ALPHA_8)
        {
            bytesPerPixel = 1;
        }
        else if (bitmap.getConfig() == Bitmap.Config.RGB_565 || bitmap.getConfig() == Bitmap.Config.ARGB_4444)
        {
            bytesPerPixel = 2;
        }
        else if (bitmap.getConfig() == Bitmap.Config.RGBA_F16)
        {
            bytesPerPixel = 8;
        }
        else
        {
            // Any other config counts as 4 bytes per pixel.
            bytesPerPixel = 4;
        }
        return bitmap.getWidth() * bitmap.getHeight() * bytesPerPixel;
    }

    public static EventBinding parseEventBinding(final JSONObject eventJSON) throws JSONException
    {
        // event_name, method, event_type, app_version and path are required; a missing key throws
        // JSONException.
        final String eventName = eventJSON.getString("event_name");
        // Upper-casing with Locale.ENGLISH keeps the enum lookup independent of the default
        // locale; an unknown name makes valueOf throw IllegalArgumentException.
        final EventBinding$MappingMethod method = EventBinding$MappingMethod.valueOf(
                eventJSON.getString("method").toUpperCase(Locale.ENGLISH));
        final EventBinding$ActionType type = EventBinding$ActionType.valueOf(
                eventJSON.getString("event_type").toUpperCase(Locale.ENGLISH));
        final String appVersion = eventJSON.getString("app_version");
        final JSONArray pathArray = eventJSON.getJSONArray("path");
        final List<PathNode> path = new ArrayList<>();
        for (int i = 0; i < pathArray.length(); i++)
        {
            JSONObject pathNodeJSON = pathArray.getJSONObject(i);
            path.add(new PathNode(pathNodeJSON));
        }
        // Optional keys: path_type defaults to "absolute", absent parameters give an empty list,
        // and component_id and activity_name default to an empty string.
        final String pathType = eventJSON.optString("path_type", "absolute");
        final JSONArray parameterJSON = eventJSON.optJSONArray("parameters");
        final List<ParameterBinding> variableMatchingNodes = new ArrayList<>();
        if (parameterJSON != null)
        {
            for (int i = 0; i < parameterJSON.length(); i++)
            {
                JSONObject pathNodeJSON = parameterJSON.getJSONObject(i);
                variableMatchingNodes.add(new ParameterBinding(pathNodeJSON));
            }
        }
        final String componentId = eventJSON.optString("component_id");
        final String activityName = eventJSON.optString("activity_name");
        return new EventBinding(eventName, method, type, appVersion, path, variableMatchingNodes, componentId, pathType, activityName);
    }

}
