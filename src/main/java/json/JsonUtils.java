/*
 * Answers whether a JSON value tree holds a raw byte array anywhere inside it. hasBytes hands the
 * value to a recursive walk that descends into JSONArray elements and JSONObject values and stops
 * at the first byte array it finds. Other value types, such as strings or numbers, count as
 * holding no bytes.
 */
package json;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonUtils
{
    private static final Logger logger = Logger.getLogger(JsonUtils.class.getName());

    // Recursively checks whether the value, or any value nested in it, is a byte array.
    private static boolean containsBytes(Object item)
    {
        if (item == null)
            return false;

        if (item instanceof byte[])
            return true;

        if (item instanceof JSONArray)
        {
            JSONArray array = (JSONArray) item;
            int length = array.length();

            for (int n = 0; n < length; ++n)
            {
                Object inner;

                try
                {
                    // isNull is true both for an index past the end and for JSONObject.NULL;
                    // mapping either to null makes the recursive call return false instead of
                    // walking the sentinel.
                    inner = array.isNull(n) ? null : array.get(n);
                }
                catch (JSONException e)
                {
                    logger.log(Level.WARNING, "An error occured while retrieving data from JSONArray", e);
                    // A failed lookup ends the scan of this container, so later elements are never
                    // checked and the array counts as byte-free unless an earlier element matched.
                    break;
                }

                if (containsBytes(inner))
                    return true;
            }

            return false;
        }

        if (item instanceof JSONObject)
        {
            JSONObject object = (JSONObject) item;
            Iterator<String> keys = object.keys();

            while (keys.hasNext())
            {
                String key = keys.next();
                Object value;

                try
                {
                    value = object.get(key);
                }
                catch (JSONException e)
                {
                    logger.log(Level.WARNING, "An error occured while retrieving data from JSONObject", e);
                    break;
                }

                if (containsBytes(value))
                    return true;
            }

            return false;
        }

        return false;
    }

    public static boolean hasBytes(Object json)
    {
        return containsBytes(json);
    }

}
