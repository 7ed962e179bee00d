/*
 * Wraps a PPSBannerView from the ad library as a banner ad object in the module's ad framework.
 * initAdv builds the views once and hides them, and it must run (through receiveInitState(true) or
 * receiveSetVersion) before showAdv can do anything. showAdv marks a request as pending, shows the
 * container and starts a load, and the listener then reports show, success, skip or fail to
 * ULAdvManager. closeAdv hides and reports close, and onDisposeModule tears the views down so that
 * a later initAdv can rebuild them.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.huawei.openalliance.ad.inter.data.BannerSize;
import com.huawei.openalliance.ad.inter.listeners.BannerAdListener;
import com.huawei.openalliance.ad.views.PPSBannerView;

public class ULAdvHuaweiBanner extends ULAdvObjectBase {
    private static final String TAG = "ULAdvHuaweiBanner";
    /**
     * Static, so every instance shares one full-screen root added to the activity's content once;
     * each instance adds its own container under it, and removeBanner leaves the root attached.
     */
    private static RelativeLayout bannerRoot;
    // 广告容器
    private FrameLayout bannerContainer;
    private PPSBannerView bannerView;

    private boolean clicked = false;

    /**
     * True from showAdv until the first load callback, so only that callback reports the show
     * result; a callback that arrives while it is false reports no show or skip.
     */
    private boolean isRequest = false;

    public ULAdvHuaweiBanner(String adID) {
        super(adID, ULAdvManager.typeExp.banner.name(), ULAdvHuaweiBanner.class.getSimpleName() + "_" + adID);
        setStatisticsAdvertiser("ULHuaweiAdv");
    }

    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getGameActivity();
        if (activity == null) {
            return;
        }
        if (!initState) {
            return;
        }
        if (isInit) {
            return;
        }
        // Set before the views are built, so repeated calls from receiveInitState and
        // receiveSetVersion cannot add a second container.
        isInit = true;
        // Any state other than 2 (loading) or 3 (failed) lets showAdv go on.
        setPreLoadState(1);

        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg()));
        // Config value passed to setBannerRefresh, with 60 used when it is absent.
        int refreshInterval = ULTool.getMergeJsonConfigInt("i_sdk_adv_huawei_banner_refresh_interval", 60);
        if (bannerRoot == null) {
            bannerRoot = new RelativeLayout(activity);
            RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            activity.addContentView(bannerRoot, rootParam);
        }
        bannerContainer = new FrameLayout(activity);
        // In landscape the width is ULTool.getScreenHeight(activity) instead of the full parent
        // width; in portrait the container spans the parent. Both are pinned to the bottom centre.
        RelativeLayout.LayoutParams bannerContainerParam = ULTool.isLandscape(activity) ? new RelativeLayout.LayoutParams(ULTool.getScreenHeight(activity), RelativeLayout.LayoutParams.WRAP_CONTENT) : new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerContainerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerContainerParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerRoot.addView(bannerContainer, bannerContainerParam);
        bannerView = new PPSBannerView(activity);
        bannerContainer.addView(bannerView);
        // Stays hidden until showAdv makes it visible.
        bannerContainer.setVisibility(View.GONE);
        bannerView.setBannerRefresh(refreshInterval);
        bannerView.setBannerSize(BannerSize.BANNER);
        bannerView.setAdId(getArg());
        bannerView.setAdListener(new BannerAdListener() {
            @Override
            public void onAdFailedToLoad(int code) {
                String msg = "code=" + code;
                ULLog.e(TAG, "onAdFailedToLoad:" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdFailedToLoad", getArg(), msg));
                onLoadFailMsg = msg;
                // Only a pending show is turned into a skip; otherwise the failure is just logged
                // and kept in onLoadFailMsg, which showAdv reports when preLoadState is 3.
                if (isRequest) {
                    isRequest = false;
                    setOpened(false);
                    advSkip(getShowData(), msg);
                }
            }

            @Override
            public void onAdLoaded() {
                ULLog.i(TAG, "onAdLoaded");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdLoaded", getArg()));
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
                // If the ad was closed before the load finished, it counts as a failure; if it is
                // opened but no request is pending, nothing is reported.
                if (isOpened()) {
                    if (isRequest) {
                        isRequest = false;
                        bannerContainer.setVisibility(View.VISIBLE);
                        ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
                    }
                } else {
                    ULAdvManager.onAdvObjectLifeCycleFail(getAdvKey(), ULAdvManager.ADV_RESULT_MSG_FAILED, getShowData());
                }
            }

            @Override
            public void onAdClosed() {
                ULLog.i(TAG, "onAdClosed");
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onAdClosed", getArg()));
                // Clears the opened flag and reports the close but leaves the container's
                // visibility unchanged.
                setOpened(false);
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
            }
        });
    }

    private void hideBanner() {
        // Skips the hide when the ad is not opened, which is why closeAdv calls this before
        // setOpened(false).
        if (bannerContainer == null || !isOpened()) {
            return;
        }
        bannerContainer.setVisibility(View.GONE);
    }

    private void showBanner() {
        ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
        ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
    }
    /**
     * Runs on the UI thread and nulls both view fields, so the next initAdv creates a new
     * container under the same static root.
     */
    private void removeBanner() {
        Activity activity = NorroViaManager.getGameActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainer != null) {
                    bannerContainer.removeAllViews();
                    bannerContainer.removeAllViewsInLayout();
                    ViewGroup parent = (ViewGroup) bannerContainer.getParent();
                    if (parent != null) {
                        parent.removeView(bannerContainer);
                    }
                    bannerContainer = null;
                }
                bannerView = null;
                // Lets the next initAdv rebuild the cleared views.
                isInit = false;
            }
        });
    }

    @Override
    protected void loadAdv() {
        // Needs bannerView from initAdv; showAdv only gets here after its isInit check.
        bannerView.loadAd();
    }

    @Override
    protected void receiveSetVersion() {
        initAdv();
    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    @Override
    public void onInitModule() {
    }

    @Override
    public void onDisposeModule() {
        removeBanner();
    }

    @Override
    public String getMainClassName() {
        return ULAdvHuawei.class.getSimpleName();
    }

    @Override
    public String onJsonRpcCall(String msg) {
        return null;
    }

    @Override
    public String onJsonAPI(String msg) {
        return null;
    }

    @Override
    public void showAdv(JsonObject data) {
        // Checks run in order: not initialised, still loading (state 2), then failed (state 3);
        // each one skips the show with its own message.
        if (!isInit) {
            ULLog.e(TAG, "sdk初始化失败或未初始化");
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", "sdk初始化失败或未初始化");
            advSkip(data, "adv not init");
            return;
        }
        if (preLoadState == 2) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", "adv is loading");
            advSkip(data, "adv is loading");
            return;
        }
        if (preLoadState == 3) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowHuaweiAdvCallBack", onLoadFailMsg);
            advSkip(data, onLoadFailMsg);
            // After a failure the views are rebuilt only if removeBanner has cleared them;
            // otherwise the existing view stays and the show is just skipped.
            if (bannerView == null || bannerContainer == null) {
                initAdv();
            }
            return;
        }
        // Stored first because every listener callback reports getShowData().
        setShowData(data);
        ULAdvManager.onAdvObjectLifeCycleRequest(getAdvKey());
        clicked = false;
        isRequest = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg()));
        setOpened(true);
        // Lifts the shared root above other content views. The container becomes visible before
        // loadAd, so the banner area is shown while the ad loads.
        bannerRoot.bringToFront();
        bannerContainer.setVisibility(View.VISIBLE);
        loadAdv();
    }

    @Override
    public void receiveInitState(boolean state) {
        // A false state only blocks later initAdv calls; views that are already built are kept.
        this.initState = state;
        if (this.initState) {
            initAdv();
        }
    }

    @Override
    public void closeAdv(JsonValue key) {
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(TAG, "closeAdv", getArg()));
        // Must come before setOpened(false), or hideBanner would see the ad as closed and leave it
        // visible.
        hideBanner();
        setOpened(false);
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
        ULAdvManager.responseCloseAdvResult(key, 1, "关闭广告");
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject channelConfig) {
        return null;
    }
}
