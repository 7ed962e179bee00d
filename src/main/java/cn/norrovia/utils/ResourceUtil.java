/*
 * Looks up view ids by resource name in the context's own package, so callers need no generated R
 * class.
 */
package cn.norrovia.utils;

import android.content.Context;

public class ResourceUtil {

    /**
     * The id of the view resource with this name, or 0 when there is none.
     */
    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
