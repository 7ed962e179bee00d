/*
 * Holds what every native ad unit shares: its fixed id, type and key, the show state that
 * subclasses set, and the hooks that ULAdvManager and ULAdvTopon call. Subclasses supply init,
 * preload, show, hide, click and close handling, and react to onSdkInitResult. ULAdvManager
 * reaches them only through showAdv, onAdvClicked, onAdvClosed, retryInitAdv and destroyAdv. Show
 * failures reach the game through AdvCallbackHelper with this unit's advKey.
 */
package cn.norrovia.base.adv;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import event.bus.core.Event;
import event.bus.core.EventManager;

/**
 * Superclass of the native ad units: their identity, state and the reports they share.
 */
public abstract class ULAdvNativeObjectBase {

    private final String advId;
    private final String advType;
    /**
     * ULAdvManager registers the unit under this key, and its reports carry it.
     */
    private final String advKey;
    /**
     * Defaults to the runtime subclass's simple name, so each unit logs under its own class.
     */
    private String logTag;
    private String advStyle;
    private int advState;
    private boolean showing;
    private boolean advShown;
    private JsonObject advData;
    private JsonObject showParams;

    protected boolean sdkInitSuccess;
    protected boolean advInitialized;

    public ULAdvNativeObjectBase(String advId, String advType, String advKey) {
        this.advId = advId;
        this.advType = advType;
        this.advKey = advKey;
        this.logTag = getClass().getSimpleName();
    }

    public String getAdvId() {
        return advId;
    }

    public String getAdvType() {
        return advType;
    }

    public String getAdvKey() {
        return advKey;
    }

    public String getLogTag() {
        return logTag;
    }

    protected void setLogTag(String logTag) {
        this.logTag = logTag;
    }

    protected void setAdvStyle(String advStyle) {
        this.advStyle = advStyle;
    }

    protected void setAdvState(int advState) {
        this.advState = advState;
    }

    protected void setShowing(boolean showing) {
        this.showing = showing;
    }

    protected boolean isAdvShown() {
        return advShown;
    }

    protected void setAdvShown(boolean advShown) {
        this.advShown = advShown;
    }

    protected void setAdvData(JsonObject advData) {
        this.advData = advData;
    }

    protected JsonObject getShowParams() {
        return showParams;
    }

    protected void setShowParams(JsonObject showParams) {
        this.showParams = showParams;
    }

    /**
     * Sends an event with this message to the game.
     */
    protected void sendEvent(String event, String msg) {
        // Unlike AdvCallbackHelper's reports, the event data here is the bare message string, not
        // a JSON object.
        EventManager.getInstance().dispatch(new Event(event, msg));
    }

    protected void onShowFailed(JsonObject jsonObject, String msg) {
        // The report carries code 0 and this unit's advKey, which is how ULSplashActivity
        // recognises its own splash failing.
        AdvCallbackHelper.reportShowFailed(advKey, msg, jsonObject);
    }

    protected abstract void initAdv();

    protected abstract void preloadAdv();

    protected abstract void reloadAdv();

    /**
     * Called on every unit when the game activity is created.
     */
    protected abstract void retryInitAdv();

    protected abstract void onAdvClicked(JsonValue jsonValue);

    protected abstract void onAdvClosed(JsonValue jsonValue);

    public abstract void showAdv(JsonObject jsonObject);

    public abstract void hideAdv();

    public abstract JsonObject queryAdvInfo(JsonObject jsonObject);

    public abstract String getAdvParam(String key);

    public abstract String getAdvExtra(String key);

    /**
     * ULAdvTopon.start calls this once on each unit it created, with the same result for all of
     * them.
     */
    public abstract void onSdkInitResult(boolean success);

    public abstract void destroyAdv();

    public abstract void handleAdvMessage(JsonValue jsonValue);

    public abstract String getSdkName();
}
