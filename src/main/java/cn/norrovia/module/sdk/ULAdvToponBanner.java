/*
 * Shows a banner ad from the ATBannerView SDK in a container pinned to the bottom centre of the
 * current activity, and passes its events on to ULAdvManager. initAdv does a one-time setup: it
 * creates a static RelativeLayout over the activity content that every instance of this class
 * shares, adds this instance's own FrameLayout to it, builds the listener and calls reload().
 * loadAd reuses one ATBannerView per instance, sizes it and puts it in the container. A loaded
 * banner stays hidden until showAdv passes its state checks and showBanner makes the container
 * visible. closeAdv only hides the container, while a close from the banner itself clears the
 * views and calls reload().
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvEventLogger;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.utils.ULTool;

import com.akkkkkkk.banner.api.ATBannerListener;
import com.akkkkkkk.banner.api.ATBannerView;
import com.akkkkkkk.core.api.ATAdInfo;
import com.akkkkkkk.core.api.AdError;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * Banner ad object for one placement id; enabled, initialized, state and errorMessage are
 * inherited fields that this class reads and writes.
 */
public class ULAdvToponBanner extends ULAdvObjectBase {
    private static final String TAG = "ULAdvToponBanner";

    /**
     * Created on the first loadAd and reused for later loads, which is why loadAd detaches it from
     * any old parent first.
     */
    private ATBannerView bannerView;
    /**
     * Static, so only the first instance whose initAdv finds it null creates it and adds it to the
     * activity content; later instances add their containers to the same layout.
     */
    private static RelativeLayout rootLayout;
    /**
     * This instance's own holder for bannerView, created once in addContainer; onBannerLoaded sets
     * it to GONE and showBanner sets it to VISIBLE.
     */
    private FrameLayout adContainer;
    private ATBannerListener bannerListener;
    /**
     * Reset by each showAdv, so at most one click is tracked per show, however many
     * onBannerClicked calls arrive.
     */
    private boolean adClicked = false;

    /**
     * The third argument joins the class name and placement id with an underscore, so placement
     * "p1" gives "ULAdvToponBanner_p1".
     */
    public ULAdvToponBanner(String placementId) {
        super(placementId, ULAdvManager.AdvCategory.banner.name(), String.format("%s%s%s",ULAdvToponBanner.class.getSimpleName(),"_",placementId));
        setPlatform("ULToponAdv");
    }

    /**
     * Only marks the ad as not showing and hides the container; bannerView stays attached and
     * loaded.
     */
    private void hideBanner() {
        setShowing(false);
        if (null != adContainer) adContainer.setVisibility(View.GONE);
    }

    /**
     * Goes through runOnUiThread because view changes belong on the UI thread; when called from
     * another thread, the removal is posted and runs later, not before this method returns.
     */
    private void clearBannerViews(){
        NorroViaManager.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != adContainer) {
                    adContainer.removeAllViews();
                    adContainer.removeAllViewsInLayout();
                }
            }
        });
    }

    private void showBanner() {
        // Bringing the shared root layout to the front draws it above views the activity added
        // after it, so the banner is not covered by them.
        rootLayout.bringToFront();
        if (null != adContainer) {
            adContainer.setVisibility(View.VISIBLE);
        }
        setShowing(true);
        // Show success is reported here as soon as the container is made visible; onBannerShow
        // only logs.
        ULAdvManager.trackShowSuccess(getAdvKey(),"展示广告成功", getParams());
        ULAdvManager.reportShow(getAdvKey(),"展示广告成功",null,getParams());
    }

    /**
     * 在根布局底部居中添加广告容器
     * @param context 上下文
     */
    private void addContainer(Context context) {
        adContainer = new FrameLayout(context);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // These two rules pin the container to the bottom edge, centred horizontally; WRAP_CONTENT
        // lets the banner's own params decide its size.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        adContainer.setVisibility(View.VISIBLE);
        rootLayout.addView(adContainer, layoutParams);
    }

    @Override
    protected void onPrepare() {
    }

    /**
     * Returns early without an activity, while disabled, or after an earlier run, so calling it
     * from both init() and setEnabled(true) does the setup once.
     */
    @Override
    protected void initAdv() {
        Activity activity = NorroViaManager.getActivity();
        if (null == activity) return;
        if (!enabled) return;
        if (initialized) return;
        // Set before the setup below, so the container and listener are made at most once per
        // instance.
        initialized = true;
        ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv",getPlacementId()));
        // Only the first instance to initialise creates the root layout; addContentView lays it
        // over the existing content at full size.
        if (null == rootLayout) {
            rootLayout = new RelativeLayout(activity);
            RelativeLayout.LayoutParams rootLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            activity.addContentView(rootLayout, rootLayoutParams);
        }
        // Each instance gets its own container in the shared root layout, so the containers of
        // several placements sit at the same bottom-centre spot.
        addContainer(NorroViaManager.getActivity());

        // loadAd hands bannerListener to the view, so it must exist before any load that starts
        // from reload() below.
        bannerListener = new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
                ULLog.info(TAG,"onBannerLoaded");
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onBannerLoaded",getPlacementId()));
                ULAdvManager.trackLoadSuccess(getAdvKey());
                // showAdv rejects only states 2 and 3, so after this it goes on to show.
                setState(1);
                // Hidden on every load, so a banner that finishes loading without a show request
                // does not appear until showBanner.
                if (null != adContainer) {
                    adContainer.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBannerFailed(AdError adError) {
                String err = ULAdvTopon.formatError(adError);
                ULLog.error(TAG,"onBannerFailed:"+err);
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onBannerFailed",getPlacementId(),err));
                // showAdv passes errorMessage to its callbacks when state is 3.
                errorMessage = err;
                setShowing(false);
                ULAdvManager.trackLoadFail(getAdvKey(),err);
                ULAdvManager.onLoadFail(getAdvKey());
                finishAdv();
            }

            @Override
            public void onBannerClicked(ATAdInfo atAdInfo) {
                ULLog.info(TAG,"onBannerClicked");
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onBannerClicked",getPlacementId()));
                if (!adClicked) {
                    adClicked = true;
                    ULAdvManager.trackClick(getAdvKey(),"点击广告",null, getParams());
                }
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                ULLog.info(TAG,"onBannerShow");
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onBannerShow",getPlacementId()));

            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                ULLog.info(TAG,"onBannerClose");
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onBannerClose",getPlacementId()));
                // A close from the banner itself clears the container and calls reload(); any
                // later loadAd puts bannerView back into the emptied container.
                setShowing(false);
                ULAdvManager.trackClose(getAdvKey(), getParams());
                clearBannerViews();
                reload();
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
                ULLog.info(TAG,"onBannerAutoRefreshed");
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onBannerAutoRefreshed",getPlacementId()));

            }

            // An auto-refresh failure only records and reports the error; the current banner, the
            // state and the showing flag are left unchanged.
            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                String err = ULAdvTopon.formatError(adError);
                ULLog.error(TAG,"onBannerAutoRefreshFail:"+err);
                ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"initAdv","onBannerAutoRefreshFail",getPlacementId(),err));
                errorMessage = err;
                sendCallBack("eventShowToponAdvCallBack","onBannerAutoRefreshFail:"+ err);
            }
        };
        reload();
    }

    /**
     * 加载广告
     */
    @Override
    protected void loadAd() {
        // Created with the current activity on the first call only, then reused.
        if (null == bannerView) bannerView = new ATBannerView(NorroViaManager.getActivity());
        bannerView.setPlacementId(getPlacementId());
        bannerView.setBannerAdListener(bannerListener);
        // 按屏幕密度把 dp 换算为像素
        float density = NorroViaManager.getActivity().getResources().getDisplayMetrics().density;
        int width = FrameLayout.LayoutParams.WRAP_CONTENT;
        // Height is a fixed 60 dp: a density of 3.0 gives (int) 180.0 = 180 px, and 1.5 gives 90
        // px.
        int height = (int) (60 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        // In landscape the width becomes getScreenHeightDp times density, e.g. 360 × 2.0 = 720 px,
        // while the height stays 60 dp; in portrait it stays WRAP_CONTENT.
        if (ULTool.isLandscape(NorroViaManager.getActivity())) {
            width = (int) (density * ULTool.getScreenHeightDp(NorroViaManager.getActivity()));
            params = new FrameLayout.LayoutParams(width, height);
        }
        // The reused bannerView is first taken out of its old container, since addView throws
        // IllegalStateException while it still has a parent.
        if (null != bannerView.getParent()) ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        // adContainer is created in initAdv, so loadAd needs initAdv to have run first.
        adContainer.addView(bannerView, params);
        // Starts the SDK load; the result arrives in bannerListener.
        bannerView.loadAd();
    }

    @Override
    public void showAdv(JsonObject options) {
        // The checks run in order: not initialized, state 2, state 3. Each one fails the caller's
        // options and returns without showing, and only the state 3 branch also calls reload().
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
        // The options are stored and adClicked is reset before showing, so the first click of this
        // show is tracked.
        setCallbackObject(options);
        adClicked = false;
        setShowing(true);
        ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"showAdv",getPlacementId()));
        showBanner();
    }

    @Override
    public void closeAdv(JsonValue options) {
        ULAdvEventLogger.getInstance().logEvent(ULAdvEventLogger.getInstance().createEvent(TAG,"closeAdv",getPlacementId()));
        // Hides rather than destroys, so bannerView stays loaded and a later showAdv can make it
        // visible again without a new load.
        hideBanner();
        ULAdvManager.trackClose(getAdvKey(), getParams());
        ULAdvManager.callbackResult(options, 1, "关闭广告");
    }

    /**
     * Returns null; this banner gives no ad info.
     */
    @Override
    public JsonObject getAdvInfo(JsonObject options) {
        return null;
    }

    @Override
    protected void init() {
        initAdv();
    }

    /**
     * Disabling only clears the flag and leaves a banner that is already set up or showing as it
     * is; enabling calls initAdv, which does nothing once initialized.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled) initAdv();
    }

    @Override
    public void onPause() {}

    @Override
    public String getValue(String key) {
        return null;
    }

    @Override
    public String getString(String key) {
        return null;
    }

    /**
     * Clears the container, possibly later through the UI thread, and destroys bannerView; the
     * shared root layout and the container stay in the activity.
     */
    @Override
    public void destroy() {
        clearBannerViews();
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    /**
     * Returns the ULAdvTopon class name, which differs from the "ULToponAdv" string given to
     * setPlatform in the constructor.
     */
    @Override
    public String getPlatformName() {
        return ULAdvTopon.class.getSimpleName();
    }
}
