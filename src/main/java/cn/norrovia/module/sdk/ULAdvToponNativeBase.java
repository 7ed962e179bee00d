/*
 * Turns natively loaded ads into the SDK's ad-object contract for the embed, interstitial and
 * splash subclasses. initAdv waits until a game activity exists and the SDK has reported success,
 * then registers a loader creator under this object's ad key in the shared native loader manager.
 * showAdv asks that manager for an ad and flattens the loaded CustomNativeAd into a JSON record
 * with the keys title, desc, url, targetTitle and adSource. It reports show, data and completion
 * callbacks in one pass, because the caller receives data rather than a view. Click and close
 * messages look the loaded ad up again by advId, and tagsByAdId carries the caller's tag from
 * showAdv to the click report.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.SdkLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.AdvCallbackHelper;
import cn.norrovia.base.adv.AdvEventRecorder;
import cn.norrovia.base.adv.AdvLoader;
import cn.norrovia.base.adv.AdvLoaderCreator;
import cn.norrovia.base.adv.AdvLoaderListener;
import cn.norrovia.base.adv.AdvLoaderManager;
import cn.norrovia.base.adv.LoadedAdv;
import cn.norrovia.base.adv.ULAdvNativeObjectBase;
import cn.norrovia.utils.ULTool;

import com.akkkkkkk.nativead.unitgroup.api.CustomNativeAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.HashMap;
import java.util.List;

public class ULAdvToponNativeBase extends ULAdvNativeObjectBase {

    /**
     * Fallback texts used by the getters below when the ad supplies a null or empty value, so
     * every field sent to the caller is non-empty.
     */
    private static final String defaultTitle = "广告";
    private static final String defaultDescription = "哇!这个实在太棒啦!";
    private static final String defaultCallToAction = "查看广告";


    private AdvLoaderManager loaderManager;
    /**
     * Holds the tag that showAdv received for each advId, so that onAdvClicked can add it to a
     * click request that lacks one; a later show with the same advId overwrites the entry.
     */
    private HashMap<String, String> tagsByAdId = new HashMap<>();

    public ULAdvToponNativeBase(String advId, String advType, String advKey) {
        super(advId, advType, advKey);
        setLogTag("ULToponNativeAdv");
    }

    /**
     * Null becomes an empty string, so the adSource field is always set to a string value.
     */
    public static String getAdFrom(CustomNativeAd customNativeAd) {
        String adFrom = customNativeAd.getAdFrom();
        return adFrom == null ? "" : adFrom;
    }

    public static String getDescription(CustomNativeAd customNativeAd) {
        String description = customNativeAd.getDescriptionText();
        return description == null || "".equals(description) ? defaultDescription : description;
    }

    public static String getCallToActionText(CustomNativeAd customNativeAd) {
        String callToActionText = customNativeAd.getCallToActionText();
        return callToActionText == null || "".equals(callToActionText) ? defaultCallToAction : callToActionText;
    }

    public static String getTitle(CustomNativeAd customNativeAd) {
        String title = customNativeAd.getTitle();
        return title == null || "".equals(title) ? defaultTitle : title;
    }


    /**
     * Fallback chain: main image URL, then the first entry of the image list, then the icon URL,
     * then an empty string. For example, a main URL of "" with the list ["a", "b"] gives "a", and
     * an empty list with a null icon gives "".
     */
    public static String getMainImageUrl(CustomNativeAd customNativeAd) {
        String mainImageUrl = customNativeAd.getMainImageUrl();
        if (mainImageUrl == null || "".equals(mainImageUrl)) {
            List<String> imageUrlList = customNativeAd.getImageUrlList();
            if (imageUrlList != null && imageUrlList.size() > 0) {
                mainImageUrl = imageUrlList.get(0);
            }
        }
        if (mainImageUrl == null || "".equals(mainImageUrl)) {
            mainImageUrl = customNativeAd.getIconImageUrl();
        }
        return mainImageUrl != null ? mainImageUrl : "";
    }

    @Override
    protected void initAdv() {
        // Each guard returns silently, so onSdkInitResult and retryInitAdv can call this
        // repeatedly. Only the first call after the activity exists and the SDK succeeded does the
        // work, because advInitialized is set before registration.
        if (NorroViaManager.getGameActivity() == null) {
            return;
        }
        if (!sdkInitSuccess) {
            return;
        }
        if (advInitialized) {
            return;
        }
        advInitialized = true;
        AdvEventRecorder.getInstance().record(AdvEventRecorder.getInstance().buildMessage(getLogTag(), "initAdv",
            getAdvType(), getAdvId()));
        setAdvState(1);
        loaderManager = ULAdvTopon.getNativeLoaderManager();
        // A creator is registered only when none exists for this key yet, so a second object with
        // the same key reuses the first registration.
        AdvLoader registeredLoader = loaderManager.getRegisteredLoader(getAdvKey());
        if (registeredLoader == null) {
            loaderManager.registerLoaderCreator(getAdvKey(), new AdvLoaderCreator() {
                @Override
                public AdvLoader create(Activity activity, String advKey, String advId, AdvLoaderListener listener) {
                    return new ToponNativeAdvLoader(activity, advKey, advId, listener);
                }
            });
        }
    }

    @Override
    protected void preloadAdv() {

    }

    @Override
    protected void reloadAdv() {

    }

    @Override
    public void showAdv(JsonObject jsonObject) {
        // Before initialization the caller gets three failure signals: a module event, the
        // show-failed callback and the local onShowFailed handling.
        if (!advInitialized) {
            SdkLog.error(getLogTag(), "初始化还未完成,无法展示广告");
            sendEvent("eventShowToponAdvCallBack", "初始化还未完成,无法展示广告");
            onShowFailed(jsonObject, "初始化还未完成,无法展示广告");
            return;
        }

        String tag = ULTool.getString(jsonObject, "tag", "");
        String advId = ULTool.getString(jsonObject, "advId", "");
        // Remembered so that a later click message for this advId can be tagged even if it arrives
        // without a tag.
        tagsByAdId.put(advId, tag);
        setShowParams(jsonObject);
        AdvEventRecorder.getInstance().record(AdvEventRecorder.getInstance().buildMessage(getLogTag(), "showAdv",
            getAdvType(), getAdvId()));
        Activity activity = NorroViaManager.getGameActivity();
        // The manager invokes exactly one of the two callbacks below with the request object, the
        // key and the placement id.
        loaderManager.loadAd(activity, getAdvKey(), getAdvId(), jsonObject, new AdvLoaderManager.LoadListener() {
            @Override
            public void onLoadFailed(JsonObject jsonObject, String key, String placementId, String errMsg) {
                SdkLog.error(getLogTag(), "onLoadFailed: placementId = " + placementId + "; errMsg = " + errMsg);
                AdvEventRecorder.getInstance().record(AdvEventRecorder.getInstance().buildMessage(getLogTag(),
                    "showAdv", "onLoadFailed", getAdvType(), placementId, errMsg));
                // Reports through the static helper with the request from the callback rather than
                // the local onShowFailed path.
                AdvCallbackHelper.reportShowFailed(getAdvKey(), errMsg, jsonObject);
            }

            @Override
            public void onLoadSuccess(JsonObject jsonObject, String key, String placementId, LoadedAdv adResult) {
                SdkLog.info(getLogTag(), "onLoadSuccess:" + placementId);
                AdvEventRecorder.getInstance().record(AdvEventRecorder.getInstance().buildMessage(getLogTag(),
                    "showAdv", "onLoadSuccess", getAdvType(), placementId));
                // The showing flag is raised and then dropped within this callback, because
                // nothing is drawn here. The data alone counts as the show, so success and
                // completion are reported immediately after it.
                setShowing(true);
                setAdvShown(true);
                CustomNativeAd nativeAd = (CustomNativeAd) adResult.getAd();
                JsonObject advData = new JsonObject();
                advData.set("title", getTitle(nativeAd));
                advData.set("desc", getDescription(nativeAd));
                advData.set("url", getMainImageUrl(nativeAd));
                advData.set("targetTitle", getCallToActionText(nativeAd));
                advData.set("adSource", getAdFrom(nativeAd));
                setAdvData(advData);
                AdvCallbackHelper.reportShowSuccess(getAdvKey(), "展示广告成功", jsonObject);
                AdvCallbackHelper.reportShowSuccessData(getAdvKey(), "展示广告成功", advData, jsonObject);
                setShowing(false);
                AdvCallbackHelper.reportAdvComplete(getAdvKey(), advData, jsonObject);
                // A module check receives the ad data as an event string; a normal request gets
                // the native result with status 1 and the data.
                boolean isModuleCheck = ULTool.getBoolean(jsonObject, "isModuleCheck", false);
                if (isModuleCheck) {
                    sendEvent("eventShowToponAdvCallBack", advData.toString());
                } else {
                    AdvCallbackHelper.sendNativeAdvResult(jsonObject, getAdvType(),
                        1, "加载原生广告数据成功", advData);
                }
            }
        });
    }

    @Override
    public void hideAdv() {

    }

    @Override
    protected void retryInitAdv() {
        // Re-runs the guarded initAdv, which does nothing once advInitialized is set.
        initAdv();
    }

    @Override
    public JsonObject queryAdvInfo(JsonObject jsonObject) {
        return null;
    }

    @Override
    public String getAdvParam(String key) {
        return null;
    }

    @Override
    public String getAdvExtra(String key) {
        return null;
    }

    @Override
    public void onSdkInitResult(boolean success) {
        // The flag is stored before initAdv runs because initAdv returns early while it is false.
        sdkInitSuccess = success;
        if (success) {
            initAdv();
        }
    }

    @Override
    public void destroyAdv() {
        // loaderManager is only assigned in initAdv, so destroying before initialization does
        // nothing.
        if (loaderManager != null) {
            AdvLoader loader = loaderManager.getLoader(getAdvKey());
            if (loader != null) {
                loader.destroy();
            }
        }
    }

    @Override
    protected void onAdvClicked(JsonValue jsonValue) {
        JsonObject request = jsonValue.asObject();
        String advId = ULTool.getString(request, "advId", "");

        // A tag is filled in only when the request has none and advId is non-empty; an advId never
        // seen by showAdv gets "".
        if ("".equals(ULTool.getString(request, "tag", ""))) {
            if (ULTool.isNotEmpty(advId)) {
                String tag = tagsByAdId.get(advId);
                request.add("tag", tag != null ? tag : "");
            }
        }

        // Uses loaderManager, which only initAdv assigns, so a click is expected only after
        // initialization.
        LoadedAdv loadedAdv = loaderManager.getLoadedAd(advId);
        if (loadedAdv != null) {
            loadedAdv.onClicked();
            CustomNativeAd nativeAd = (CustomNativeAd) loadedAdv.getAd();
            AdvCallbackHelper.reportAdvClick(getAdvKey(), "点击", new JsonObject().set("title", nativeAd.getTitle()),
                request);
            // After one click the ad is released and dropped from the manager, so a repeated click
            // for the same advId finds nothing and is not reported again.
            loaderManager.releaseAd(loadedAdv);
            loaderManager.removeLoadedAd(advId);
        }
    }

    @Override
    public void handleAdvMessage(JsonValue jsonValue) {

    }

    @Override
    protected void onAdvClosed(JsonValue jsonValue) {
        setShowing(false);
        JsonObject request = jsonValue.asObject();
        String advId = ULTool.getString(request, "advId", "");
        LoadedAdv loadedAdv = loaderManager.getLoadedAd(advId);
        JsonObject jsonObject = new JsonObject();
        // Once the ad has been removed, for example after a click, the close report carries an
        // empty title.
        if (loadedAdv == null) {
            jsonObject.set("title", "");
        } else {
            CustomNativeAd nativeAd = (CustomNativeAd) loadedAdv.getAd();
            jsonObject.set("title", getTitle(nativeAd));
        }
        // isAdvShown is reset here, so a close reports completion at most once per successful
        // show.
        if (isAdvShown()) {
            setAdvShown(false);
            AdvCallbackHelper.reportAdvComplete(getAdvKey(), jsonObject, getShowParams());
        }
    }

    @Override
    public String getSdkName() {
        return ULAdvTopon.class.getSimpleName();
    }
}
