/*
 * Loads and shows full-screen interstitial ads for one placement through ATInterstitial and
 * reports their events to ULAdvManager. initAdv creates the single ATInterstitial for this object
 * once, attaches a listener and calls reload(). loadAd only asks that object to load, so initAdv
 * must run first. showAdv rejects calls made before initialization or in states 2 and 3, then
 * shows only if isAdReady(); show tracking, the shown and closed notifications and the reload
 * after a close all come back through the listener. Load failures and video errors record
 * errorMessage and state 3, which the next showAdv reports before calling reload().
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvEventLogger;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;

import com.akkkkkkk.core.api.ATAdInfo;
import com.akkkkkkk.core.api.AdError;
import com.akkkkkkk.interstitial.api.ATInterstitial;
import com.akkkkkkk.interstitial.api.ATInterstitialListener;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

@SuppressWarnings("unused")
public class ULAdvToponInter extends ULAdvObjectBase {
    private static final String TAG = "ULAdvToponInter";

    /**
     * Created once in initAdv and kept for the life of this object; loadAd and showAdv use it
     * without a null check.
     */
    private ATInterstitial interstitialAd;
    /**
     * Reset in showAdv, so only the first click of each show is tracked.
     */
    private boolean adClicked = false;

    /**
     * The key is the class name, an underscore and the placement id, e.g. "ULAdvToponInter_p1";
     * the advType is also set to interstitial.
     */
    public ULAdvToponInter(String placementId) {
        super(placementId, ULAdvManager.AdvCategory.inter.name(), String.format("%s%s%s",ULAdvToponInter.class.getSimpleName(),"_",placementId));
        setPlatform("ULToponAdv");
        setAdvType(ULAdvManager.AdvType.interstitial.name());
    }

    @Override
    protected void onPrepare() {
    }

    /**
     * Returns early without an activity, while disabled, or once initialized; initialized is set
     * before the ATInterstitial is built, so the object and its listener are made at most once.
     */
    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getActivity();
        if (null == activity) return;
        if (!enabled) return;
        if (initialized) return;
        initialized = true;
        ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv",getPlacementId()));
        // The ad object is bound to whichever activity is current at initialization.
        interstitialAd = new ATInterstitial(activity, getPlacementId());
        interstitialAd.setAdListener(new ATInterstitialListener() {
            @Override
            public void onInterstitialAdLoaded() {
                ULLog.info(TAG,"onInterstitialAdLoaded");
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onInterstitialAdLoaded",getPlacementId()));
                // State 1 marks a finished load, but showAdv still asks isAdReady before showing.
                setState(1);
                ULAdvManager.trackLoadSuccess(getAdvKey());
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                String err = ULAdvTopon.formatError(adError);
                ULLog.error(TAG,"onInterstitialAdLoadFail:"+err);
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onInterstitialAdLoadFail",getPlacementId(),err));
                errorMessage = err;
                // State 3 makes the next showAdv fail with this errorMessage and call reload().
                setState(3);
                ULAdvManager.onLoadFail(getAdvKey());
                ULAdvManager.trackLoadFail(getAdvKey(),err);
                finishAdv();
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
                ULLog.info(TAG,"onInterstitialAdClicked");
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onInterstitialAdClicked",getPlacementId()));
                if (!adClicked) {
                    adClicked = true;
                    ULAdvManager.trackClick(getAdvKey(),"点击广告",null, getParams());
                }
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
                ULLog.info(TAG,"onInterstitialAdShow");
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onInterstitialAdShow",getPlacementId()));
                // Show success is tracked when the SDK reports the ad on screen, not when showAdv
                // calls show.
                ULAdvManager.trackShowSuccess(getAdvKey(),"展示广告成功", getParams());
                ULAdvManager.reportShow(getAdvKey(),"展示广告成功",null, getParams());
                // Paired with onInterstitialClosed in the close callback, so ULAdvManager gets one
                // call when the ad is shown and one when it is closed.
                ULAdvManager.onInterstitialShown();
            }

            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                ULLog.info(TAG,"onInterstitialAdClose");
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onInterstitialAdClose",getPlacementId()));
                setShowing(false);
                ULAdvManager.onInterstitialClosed();
                ULAdvManager.trackClose(getAdvKey(), getParams());
                // Each close starts loading the next ad, so a later showAdv may find one ready.
                reload();
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                ULLog.info(TAG,"onInterstitialAdVideoStart");
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onInterstitialAdVideoStart",getPlacementId()));
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
                ULLog.info(TAG,"onInterstitialAdVideoEnd");
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onInterstitialAdVideoEnd",getPlacementId()));
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                String err = ULAdvTopon.formatError(adError);
                ULLog.error(TAG,"onInterstitialAdVideoError:"+err);
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onInterstitialAdVideoError",getPlacementId(),err));
                errorMessage = err;
                // A playback error ends the show: it fails the stored callback through
                // getParams(), sets state 3 and calls finishAdv without reloading here; the next
                // showAdv calls reload().
                setShowing(false);
                sendCallBack("eventShowToponAdvCallBack",err);
                callbackFail(getParams(),err);
                setState(3);
                finishAdv();
            }
        });
        reload();
    }

    @Override
    protected void loadAd() {
        // Throws NullPointerException if called before initAdv has created interstitialAd.
        interstitialAd.load();
    }

    @Override
    public void showAdv(JsonObject options) {
        // The guards run in order: not initialized, state 2, state 3. Each fails options and
        // returns, and only the state 3 branch calls reload().
        if (!initialized) {
            ULLog.error(TAG,"广告对象还未创建，初始化还未完成,无法展示广告");
            sendCallBack("eventShowToponAdvCallBack","广告对象还未创建，初始化还未完成,无法展示广告");
            callbackFail(options, "adv not init");
            return;
        }
        if (state == 2) {
            ULLog.error(TAG,"广告未加载就绪,直接跳过当前广告展示");
            sendCallBack("eventShowToponAdvCallBack","adv is loading");
            callbackFail(options, "adv is loading");
            return;
        }
        if (state == 3) {
            ULLog.error(TAG,"广告未加载就绪,直接跳过当前广告展示");
            sendCallBack("eventShowToponAdvCallBack",errorMessage);
            callbackFail(options, errorMessage);
            reload();
            return;
        }
        // The showing flag and callback object are set before show(), so the listener callbacks
        // that follow see this show's values.
        ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"showAdv",getPlacementId()));
        setShowing(true);
        setCallbackObject(options);
        adClicked = false;
        // Readiness is checked with the SDK even after state 1; when it is not ready, showing is
        // cleared again, the caller gets "adv not ready" and a new load starts.
        if (interstitialAd.isAdReady()) {
            interstitialAd.show(NorroViaManager.getActivity());
        } else {
            ULLog.error(TAG,"广告未加载就绪,直接跳过当前广告展示");
            setShowing(false);
            sendCallBack("eventShowToponAdvCallBack","广告未加载就绪");
            callbackFail(options, "adv not ready");
            reload();
        }
    }

    @Override
    public void closeAdv(JsonValue options) {

    }

    @Override
    public JsonObject getAdvInfo(JsonObject options) {
        return null;
    }

    @Override
    protected void init() {
        initAdv();
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) initAdv();
    }

    @Override
    public void onPause() {

    }

    @Override
    public String getValue(String key) {
        return null;
    }

    @Override
    public String getString(String key) {
        return null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public String getPlatformName() {
        return ULAdvTopon.class.getSimpleName();
    }

}
