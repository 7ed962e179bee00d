/*
 * Builds the ad units from a JSON config, registers each with ULAdvManager, initialises the SDK
 * with the config's appId and appKey, and hands the result to every unit. The config lists units,
 * each with a className relative to this package and a placementId. A unit class needs a public
 * constructor taking that single String. start() does this once with the bundled config;
 * start(config) always rebuilds the loader manager and the unit list.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.SdkLog;
import cn.norrovia.base.adv.AdvLoaderManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvNativeObjectBase;
import cn.norrovia.utils.ULTool;

import com.akkkkkkk.core.api.AdSdk;
import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The TopOn module: creates the native ad units named in its config (ul_topon_config.json),
 * registers them with ULAdvManager, inits the TopOn SDK and passes the result to each unit.
 */
public class ULAdvTopon {

    private static final String TAG = "ULAdvTopon";

    /**
     * Also serves as the started flag for start().
     */
    private static AdvLoaderManager nativeLoaderManager;
    private static List<ULAdvNativeObjectBase> advs = new ArrayList<>();

    public static AdvLoaderManager getNativeLoaderManager() {
        return nativeLoaderManager;
    }

    /**
     * The units of the last start, in config order.
     */
    public static List<ULAdvNativeObjectBase> getAdvs() {
        return advs;
    }

    /**
     * Starts the module with the shipped config, once.
     */
    public static void start() {
        if (nativeLoaderManager == null) {
            start(readConfig());
        }
    }

    /**
     * The config shipped with the module.
     */
    public static JsonObject readConfig() {
        // Read from the classpath root and decoded as UTF-8; a read failure becomes an unchecked
        // exception.
        try (Reader reader = new InputStreamReader(ULAdvTopon.class.getResourceAsStream("/ul_topon_config.json"),
            StandardCharsets.UTF_8)) {
            return Json.parse(reader).asObject();
        } catch (IOException e) {
            throw new IllegalStateException("ul_topon_config.json unreadable", e);
        }
    }

    public static void start(JsonObject config) {
        nativeLoaderManager = new AdvLoaderManager();
        advs = new ArrayList<>();
        for (JsonValue value : config.get("units").asArray()) {
            JsonObject unit = value.asObject();
            // For example, className "Foo" resolves to cn.norrovia.module.sdk.Foo.
            String className = ULAdvTopon.class.getPackage().getName() + "." + ULTool.getString(unit, "className", "");
            try {
                ULAdvNativeObjectBase adv = (ULAdvNativeObjectBase) Class.forName(className)
                    .getConstructor(String.class).newInstance(ULTool.getString(unit, "placementId", ""));
                ULAdvManager.registerAdv(adv);
                advs.add(adv);
            } catch (ReflectiveOperationException e) {
                SdkLog.error(TAG, "cannot create " + className + ": " + e);
            }
        }
        // Init runs after all units exist, so each one receives the result, success or not.
        boolean success = AdSdk.init(ULTool.getString(config, "appId", ""), ULTool.getString(config, "appKey", ""));
        SdkLog.info(TAG, "sdk init: " + success);
        for (ULAdvNativeObjectBase adv : advs) {
            adv.onSdkInitResult(success);
        }
    }
}
