/*
 * AdvLoaderManager calls this once per ad key, on that key's first load.
 */
package cn.norrovia.base.adv;

import android.app.Activity;

public interface AdvLoaderCreator {

    AdvLoader create(Activity activity, String advKey, String advId, AdvLoaderListener listener);
}
