/*
 * Shows a native ad inside the splash activity's layout rather than only returning its data.
 * showAdv starts a 3-second load timeout and then asks the loader manager for an ad. Under the
 * object's lock, whichever comes first of the timeout, the failure callback or the success
 * callback acts. On success showNativeAd fills the splash views, reports the data, and starts a
 * 5-second countdown that finishes the splash unless the ad was clicked. Tapping skip finishes it
 * after 200 ms instead. Clicks arrive as an event-bus message whose listener initAdv registers,
 * and they are reported with the stored ad data and load request.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norrovia.base.SdkLog;
import cn.norrovia.base.adv.AdvCallbackHelper;
import cn.norrovia.base.adv.AdvEventRecorder;
import cn.norrovia.base.adv.AdvLoader;
import cn.norrovia.base.adv.AdvLoaderCreator;
import cn.norrovia.base.adv.AdvLoaderListener;
import cn.norrovia.base.adv.AdvLoaderManager;
import cn.norrovia.base.adv.LoadedAdv;
import cn.norrovia.launch.ULSplashActivity;
import cn.norrovia.utils.ResourceUtil;
import cn.norrovia.utils.ULTool;
import cn.norrovia.utils.scheduler.core.TaskCallback;
import cn.norrovia.utils.scheduler.core.TaskScheduler;
import cn.norrovia.utils.scheduler.task.ScheduledTask;
import cn.norrovia.utils.scheduler.task.TaskInfo;

import com.akkkkkkk.nativead.unitgroup.api.CustomNativeAd;
import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;

import event.bus.core.Event;
import event.bus.core.EventManager;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ULAdvToponNativeSplash extends ULAdvToponNativeBase {

    private static final String TAG = "ULAdvToponNativeSplash";

    /**
     * Seconds left on screen. The countdown decrements it each tick and resets it to 5 when it
     * reaches 0, so the next show starts from 5 again.
     */
    private int countdownSeconds = 5;
    private Timer requestTimer;
    private TimerTask requestTimerTask;
    /**
     * The request object from the last successful load. The click listener reports with it, so it
     * stays null until a load succeeds.
     */
    private JsonObject loadCallbackObject;
    private TextView countdownText;
    /**
     * Built in showNativeAd and reused by the click listener, so a click report carries the same
     * fields as the show report.
     */
    private JsonObject adData;
    private String title = "";
    private String description = "";
    private String mainImageUrl = "";
    private String callToActionText = "";
    /**
     * This class's own manager reference. The base class's loaderManager is never set here because
     * initAdv is overridden.
     */
    private AdvLoaderManager loaderManager;

    public ULAdvToponNativeSplash(String advId) {
        super(advId, AdvCallbackHelper.AdvType.splash.name(),
            String.format("%s%s%s", ULAdvToponNativeSplash.class.getSimpleName(), "_", advId));
    }

    /**
     * 延迟关闭splash的倒计时
     */
    private void scheduleDismissDelay() {
        // Showing ends at once, while the splash closes 200 ms later. Cancelling the task of the
        // same name first means repeated skip taps leave only one pending dismissal.
        setShowing(false);
        TaskScheduler.getInstance().cancel("onNativeSplashAdDismissedDelay");
        ScheduledTask task = new ScheduledTask("onNativeSplashAdDismissedDelay", new Date(System.currentTimeMillis() + 200), new TaskCallback() {
            public void onExecute(TaskInfo info) {
                // Posting to the main looper keeps the activity finish on the UI thread, whatever
                // thread the scheduler runs callbacks on.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        dismissSplash();
                    }
                });
            }
        });
        TaskScheduler.getInstance().schedule(task);
    }

    /**
     * 开始信息流广告倒计时
     */
    private void startCountdown() {
        // Each tick is a one-shot task that schedules the next one. From 5 the ticks show 4, 3, 2,
        // 1 and 0, about five seconds in all, and the tick that reaches 0 dismisses unless
        // ULSplashActivity reports a click.
        TaskScheduler.getInstance().cancel("setTimeName");
        ScheduledTask task = new ScheduledTask("setTimeName", new Date(System.currentTimeMillis() + 1000), new TaskCallback() {
            public void onExecute(TaskInfo info) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        // The counter and the text view are touched only on the main thread,
                        // inside this posted runnable.
                        countdownSeconds--;
                        countdownText.setText(countdownSeconds + "s");
                        if (countdownSeconds > 0) {
                            startCountdown();
                        } else {
                            countdownSeconds = 5;
                            if (!ULSplashActivity.isAdvClicked()) {
                                dismissSplash();
                            }
                        }
                    }
                });
            }
        });
        TaskScheduler.getInstance().schedule(task);
    }

    /**
     * 显示信息流广告原生数据
     */
    private void showNativeAd(final Activity activity, final LoadedAdv adResult, final JsonObject jsonObject) {
        final CustomNativeAd nativeAd = (CustomNativeAd) adResult.getAd();
        SdkLog.info(TAG, "title:" + getTitle(nativeAd));
        SdkLog.info(TAG, "desc:" + getDescription(nativeAd));
        SdkLog.info(TAG, "iconImageUrl:" + nativeAd.getIconImageUrl());
        SdkLog.info(TAG, "mainImageUrl:" + nativeAd.getMainImageUrl());
        SdkLog.info(TAG, "adType:" + nativeAd.getAdType());
        SdkLog.info(TAG, "callToActionText:" + nativeAd.getCallToActionText());
        SdkLog.info(TAG, "adFrom:" + getAdFrom(nativeAd));
        // The countdown, skip, content, image, title and description views are all looked up in
        // the loaded ad's view by resource name.
        ViewGroup adView = adResult.getAdView();
        //倒计时
        countdownText = adView.findViewById(ResourceUtil.getId(activity, "ul_native_time_text"));
        countdownText.setText("5s");
        startCountdown();
        //跳过
        TextView skipText = adView.findViewById(ResourceUtil.getId(activity, "ul_native_skip_text"));
        skipText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                //移除倒计时
                TaskScheduler.getInstance().cancel("setTimeName");
                scheduleDismissDelay();
            }
        });
        //内容布局
        RelativeLayout contentLayout = adView.findViewById(ResourceUtil.getId(activity, "ul_native_content_layout"));
        contentLayout.setVisibility(View.VISIBLE);
        //logo
        ImageView imageView = adView.findViewById(ResourceUtil.getId(activity, "ul_native_logo_image"));
        mainImageUrl = getMainImageUrl(nativeAd);
        // The image is the same fallback URL cached above, so it may be the first list image or
        // the icon when no main image exists.
        Glide.with(activity).load(getMainImageUrl(nativeAd)).into(imageView);
        //标题
        TextView titleText = adView.findViewById(ResourceUtil.getId(activity, "ul_native_title"));
        title = getTitle(nativeAd);
        titleText.setText(title);
        TextView descText = adView.findViewById(ResourceUtil.getId(activity, "ul_native_desc"));
        description = getDescription(nativeAd);
        descText.setText(description);

        callToActionText = getCallToActionText(nativeAd);
        String adFrom = getAdFrom(nativeAd);
        TextView adSourceText = activity.findViewById(ResourceUtil.getId(activity, "ul_native_ad_source"));
        // The source label is only made visible when text exists; otherwise the layout's own
        // visibility is kept.
        if (adFrom != null && !"".equals(adFrom)) {
            adSourceText.setText(adFrom);
            adSourceText.setVisibility(View.VISIBLE);
        }
        ULSplashActivity.setAdvShowing(true);
        //用于回传数据
        adData = new JsonObject();
        adData.set("title", title);
        adData.set("desc", description);
        adData.set("url", mainImageUrl);
        adData.set("targetTitle", callToActionText);
        adData.set("adSource", getAdFrom(nativeAd));
        SdkLog.info(TAG, adData.toString());

        // 给广告区域设置空点击事件
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // A module check gets only the event. A normal request gets the native result plus both
        // show-success reports, and no completion report is sent at this point.
        boolean isModuleCheck = ULTool.getBoolean(jsonObject, "isModuleCheck", false);
        if (isModuleCheck) {
            sendEvent("eventShowToponAdvCallBack", adData.toString());
        } else {
            AdvCallbackHelper.sendNativeAdvResult(jsonObject, getAdvType(), 1, "加载原生广告数据成功", adData);
            AdvCallbackHelper.reportShowSuccess(getAdvKey(), "展示广告成功", jsonObject);
            AdvCallbackHelper.reportShowSuccessData(getAdvKey(), "展示广告成功", adData, jsonObject);
        }
    }


    //异步请求计时
    private void startRequestTimer(final JsonObject callbackData) {
        // Load timeout: if no load result arrives within 3000 ms, show-failed is reported. The
        // load callbacks act only while requestTimer is non-null, and each side checks and clears
        // it under one lock, so whichever comes first, timeout or result, wins and the other is
        // dropped.
        SdkLog.info(TAG, "startSplashRequestTimer: 启动一个定时");
        requestTimer = new Timer();
        requestTimerTask = new TimerTask() {
            @Override
            public void run() {
                SdkLog.info(TAG, "startSplashRequestTimer: 定时时间到了还未取消");
                // Clearing the timer first makes a late load result see requestTimer as null and
                // skip; a result that cleared it first makes the timeout skip.
                synchronized (ULAdvToponNativeSplash.this) {
                    if (requestTimer == null) {
                        return;
                    }
                    cancelRequestTimer();
                }
                // TimerTask runs on the Timer's background thread, so the report is moved to the
                // UI thread, also when the splash activity is already released.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        AdvCallbackHelper.reportShowFailed(getAdvKey(), "request time is too lang", callbackData);
                    }
                });
            }
        };
        // The first run fires after 3000 ms and cancels the timer under the lock, so the 1 ms
        // period never yields a second report.
        requestTimer.schedule(requestTimerTask, 3000, 1);
    }

    //取消异步请求计时
    private void cancelRequestTimer() {
        // Every caller holds the object's lock and has checked that requestTimer is non-null. Both
        // fields are cleared so the remaining callbacks see that the race is settled.
        requestTimer.cancel();
        requestTimerTask.cancel();
        requestTimer = null;
        requestTimerTask = null;
    }

    private void registerClickListener() {
        // Each click event is consumed and answered with a click result and a click report, both
        // built from the last load request and ad data.
        EventManager.getInstance().addListener("eventOnToponNativeSplashClick", -1, new Event.Listener() {
            @Override
            public void onEvent(Event event) {
                event.consume();
                SdkLog.info(TAG, "点击");
                AdvCallbackHelper.sendClickResult(loadCallbackObject, 1, "点击成功");
                AdvCallbackHelper.reportAdvClick(getAdvKey(), "点击", adData, loadCallbackObject);
            }
        });
    }

    public void dismissSplash() {
        // Finishes the splash activity through its static helper, passing true.
        ULSplashActivity.finishSplash(true);
    }

    @Override
    protected void initAdv() {
        // Unlike the base version this has no guards and does not set advInitialized;
        // onSdkInitResult calls it on each successful init.
        setAdvState(1);
        loaderManager = ULAdvTopon.getNativeLoaderManager();
        AdvLoader registeredLoader = loaderManager.getRegisteredLoader(getAdvKey());
        if (registeredLoader == null) {
            loaderManager.registerLoaderCreator(getAdvKey(), new AdvLoaderCreator() {
                @Override
                public AdvLoader create(Activity activity, String advKey, String advId, AdvLoaderListener listener) {
                    return new ToponNativeAdvLoader(activity, advKey, advId, listener);
                }
            });
        }

        registerClickListener();
    }

    @Override
    protected void reloadAdv() {

    }

    @Override
    public void showAdv(JsonObject jsonObject) {
        // Without a splash activity the call returns with no callback, since there is no layout to
        // draw into.
        if (ULSplashActivity.currentActivity == null) {
            SdkLog.error(TAG, "开屏activity载体已被释放，无法展示开屏广告");
            return;
        }
        if (sdkInitSuccess == false) {
            SdkLog.error(TAG, "sdk未初始化，或初始化失败");
            AdvCallbackHelper.reportShowFailed(getAdvKey(), "sdk未初始化，或初始化失败", jsonObject);
            return;
        }

        // The timer starts before loadAd so that even a result delivered synchronously finds it
        // running and can cancel it.
        startRequestTimer(jsonObject);

        AdvEventRecorder.getInstance().record(AdvEventRecorder.getInstance().buildMessage(TAG, "showAdv", getAdvId()));
        loaderManager.loadAd(ULSplashActivity.currentActivity, getAdvKey(), getAdvId(), jsonObject, new AdvLoaderManager.LoadListener() {
            @Override
            public void onLoadFailed(final JsonObject jsonObject, String key, String placementId, final String errMsg) {
                SdkLog.error(TAG, "onLoadFailed:" + errMsg);
                AdvEventRecorder.getInstance().record(AdvEventRecorder.getInstance().buildMessage(TAG, "showAdv",
                    "onLoadFailed", getAdvId(), errMsg));
                // A result arriving after the splash activity is gone is ignored and leaves the
                // timer running, so the timeout still reports show-failed.
                if (ULSplashActivity.currentActivity != null) {
                    synchronized (ULAdvToponNativeSplash.this) {
                        if (requestTimer != null) {
                            SdkLog.debug(TAG, "定时任务内有回调，取消定时");
                            cancelRequestTimer();
                            AdvCallbackHelper.reportShowFailed(getAdvKey(), errMsg, jsonObject);
                        }
                    }
                }
            }

            @Override
            public void onLoadSuccess(JsonObject jsonObject, String key, final String placementId, final LoadedAdv adResult) {
                SdkLog.info(TAG, "onLoadSuccess:" + placementId);
                // Stored before the activity and timer checks, so even a result the timeout has
                // already beaten replaces the click context.
                loadCallbackObject = jsonObject;
                AdvEventRecorder.getInstance().record(AdvEventRecorder.getInstance().buildMessage(TAG, "showAdv",
                    "onLoadSuccess", getAdvId()));
                if (ULSplashActivity.currentActivity != null) {
                    synchronized (ULAdvToponNativeSplash.this) {
                        if (requestTimer != null) {
                            SdkLog.debug(TAG, "定时任务内有回调，取消定时");
                            cancelRequestTimer();
                            // Runs while the lock is held, so the timeout cannot fire its report
                            // between cancelling the timer and building the views.
                            setShowing(true);
                            showNativeAd(ULSplashActivity.currentActivity, adResult, jsonObject);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void retryInitAdv() {

    }

    @Override
    public void onSdkInitResult(boolean success) {
        sdkInitSuccess = success;
        if (success) {
            initAdv();
        }
    }

    @Override
    public void destroyAdv() {

    }
}
