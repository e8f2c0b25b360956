/*
 * Reads one Android system property by loading android.os.SystemProperties through the context's
 * class loader and calling its static get(String) by reflection. Any failure other than an
 * IllegalArgumentException is logged and turned into an empty string.
 */
package analytics.device;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

public class SystemPropertyReader {
    public static String getSystemProperty(Context context, String key) {
        String ret = "";
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class systemProperties = cl.loadClass("android.os.SystemProperties");

            // Parameters Types
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = new Class[1];
            paramTypes[0] = String.class;

            Method get = systemProperties.getMethod("get", paramTypes);

            // Parameters
            Object[] params = new Object[1];
            params[0] = key;
            // The Class object is passed as the receiver, and reflection ignores the receiver for
            // a static method.
            ret = (String) get.invoke(systemProperties, params);

        } catch (IllegalArgumentException iAE) {
            // IllegalArgumentException is rethrown to the caller, unlike every other failure,
            // which falls through to the empty result.
            throw iAE;

        } catch (Exception e) {
            Log.e("SystemPropertiesProxy", "get()  Exception e=" + e);
            ret = "";
        }

        return ret;
    }

}
