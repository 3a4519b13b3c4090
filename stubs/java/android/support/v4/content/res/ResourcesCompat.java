// Stand-in for the support library's v4 ResourcesCompat: getColor through the platform Resources.
package android.support.v4.content.res;

import android.content.res.Resources;

public class ResourcesCompat {

    public static int getColor(Resources res, int id, Resources.Theme theme) {
        // This Resources.getColor overload exists only from API 23; the library falls back below
        // that.
        return res.getColor(id, theme);
    }
}
