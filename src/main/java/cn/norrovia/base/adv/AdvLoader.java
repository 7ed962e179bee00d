/*
 * AdvLoaderManager reuses one loader per key for every later request, so load must accept repeated
 * calls.
 */
package cn.norrovia.base.adv;

import android.app.Activity;

import com.eclipsesource.json.JsonObject;

/**
 * Loads ads for one ad key and answers its {@link AdvLoaderListener} with the request.
 */
public interface AdvLoader {

    void load(Activity activity, JsonObject request);

    void destroy();
}
