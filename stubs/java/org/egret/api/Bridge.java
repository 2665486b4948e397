// Stand-in for the Egret runtime's host bridge (org.egret.api.Bridge), whose native player is not
// available. It keeps the name-to-factory map of the APIs a game may call, builds a handler for each
// call, passes it its parameters and runs it; replies (ApiHandler.sendCommand) come back through
// send(), which hands them to the attached game channel and keeps them for reading.
package org.egret.api;

import android.app.Activity;
import android.widget.FrameLayout;

import org.egret.api.ad2.AdHandler;
import org.egret.api.ad2.Banner2;
import org.egret.api.ad2.Interstitial;
import org.egret.api.ad2.RewardedVideo2;
import org.egret.api.api.Authorize;
import org.egret.api.api.Cancel;
import org.egret.api.api.CardCodeList;
import org.egret.api.api.CardList;
import org.egret.api.api.CustomerService;
import org.egret.api.api.Finish;
import org.egret.api.api.GetUserInfo;
import org.egret.api.api.Login;
import org.egret.api.api.NavigateToMiniProgram;
import org.egret.api.api.OpenSetting;
import org.egret.api.api.PlayTime;
import org.egret.api.api.Probe;
import org.egret.api.api.Ready;
import org.egret.api.api.SetAuthSetting;
import org.egret.api.api.Share;
import org.egret.api.api.UserInfoAlt;
import org.egret.api.location.Location2;
import org.egret.api.location.LocationHandler;
import org.egret.api.ui.NativeUi;
import org.egret.api.update.UpdateHandler;
import org.egret.api.update.UpdateManager;
import org.egret.payment.PaymentListener;
import org.egret.payment.PaymentRequest;
import org.egret.share.ShareAppRequest;
import org.egret.share.ShareHandler;
import org.egret.share.ShareMessage;
import org.egret.share.ShareTicket;
import org.egret.share.ShowShareMenu;
import org.egret.share.UpdatableShareMessage;
import org.egret.ui.ActionSheet;
import org.egret.ui.HideLoading;
import org.egret.ui.HideToast;
import org.egret.ui.NavigationBarStyle;
import org.egret.ui.ShowLoading;
import org.egret.ui.ShowModal;
import org.egret.ui.ShowToast;
import org.egret.ui.UiHandler;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bridge {

    /** The game side: receives every command the host sends to the game. */
    public interface GameChannel {
        void onCommand(JSONObject command);
    }

    protected final Activity activity;
    private final FrameLayout container;
    private final Map<String, ApiHandler.Factory> factories = new HashMap<>();
    private final Map<Integer, ApiHandler> handlers = new HashMap<>();
    private final List<JSONObject> sent = new ArrayList<>();
    private GameChannel channel;

    private org.egret.api.api.ApiHandler apiHandler;
    private AdHandler adHandler;
    private UiHandler uiHandler;
    private ShareHandler shareHandler;
    private PaymentListener paymentListener;
    private LocationHandler locationHandler;
    private UpdateHandler updateHandler;
    private float scale = 1f;

    public Bridge(Activity activity) {
        this.activity = activity;
        this.container = new FrameLayout(activity);
        registerDefaults();
    }

    private void registerDefaults() {
        registerApi("login", new FallbackApi.Factory(Login.class));
        registerApi("getUserInfo", new FallbackApi.Factory(GetUserInfo.class));
        registerApi("userInfoButtonTap", new FallbackApi.Factory(UserInfoAlt.class));
        registerApi("checkSession", new FallbackApi.Factory(Cancel.class));
        registerApi("authorize", new FallbackApi.Factory(Authorize.class));
        registerApi("openSetting", new FallbackApi.Factory(OpenSetting.class));
        registerApi("getSetting", new FallbackApi.Factory(SetAuthSetting.class));
        registerApi("addCard", new FallbackApi.Factory(CardList.class));
        registerApi("openCard", new FallbackApi.Factory(CardCodeList.class));
        registerApi("openCustomerServiceConversation", new FallbackApi.Factory(CustomerService.class));
        registerApi("navigateToMiniProgram", new FallbackApi.Factory(NavigateToMiniProgram.class));
        registerApi("checkIsUserAdvisedToRest", new FallbackApi.Factory(PlayTime.class));
        registerApi("getRunData", new FallbackApi.Factory(Finish.class));
        registerApi("gameClubButtonTap", new FallbackApi.Factory(Ready.class));
        registerApi("feedbackButtonTap", new FallbackApi.Factory(Probe.class));
        registerApi("openSettingButtonTap", new FallbackApi.Factory(Share.class));
        registerApi("createBannerAd", new Banner2.BannerFactory());
        registerApi("createInterstitialAd", new Interstitial.InterstitialFactory());
        registerApi("createRewardedVideoAd", new RewardedVideo2.RewardedVideoFactory());
        registerApi("showToast", new FallbackApi.Factory(ShowToast.class));
        registerApi("hideToast", new FallbackApi.Factory(HideToast.class));
        registerApi("showModal", new FallbackApi.Factory(ShowModal.class));
        registerApi("showActionSheet", new FallbackApi.Factory(ActionSheet.class));
        registerApi("showLoading", new FallbackApi.Factory(ShowLoading.class));
        registerApi("hideLoading", new FallbackApi.Factory(HideLoading.class));
        registerApi("setNavigationBarStyle", new FallbackApi.Factory(NavigationBarStyle.class));
        registerApi("shareAppMessage", new FallbackApi.Factory(ShareMessage.class));
        registerApi("showShareMenu", new FallbackApi.Factory(ShowShareMenu.class));
        registerApi("getShareInfo", new FallbackApi.Factory(ShareTicket.class));
        registerApi("updateShareMenu", new FallbackApi.Factory(UpdatableShareMessage.class));
        registerApi("shareAppRequest", new FallbackApi.Factory(ShareAppRequest.class));
        registerApi("getLocation", new FallbackApi.Factory(Location2.class));
        registerApi("requestPayment", new FallbackApi.Factory(PaymentRequest.class));
        registerApi("getUpdateManager", new UpdateManager.UpdateManagerFactory());
    }

    /** Registers (or replaces) the factory the game reaches under name. */
    public void registerApi(String name, ApiHandler.Factory factory) {
        factory.bridge = this;
        factories.put(name, factory);
    }

    public boolean hasApi(String name) {
        return factories.containsKey(name);
    }

    /**
     * A game's call: builds the handler registered under name, gives it params and runs it. Its
     * replies are sent with callbackId. Returns false when no handler could be built.
     */
    public boolean callApi(String name, int callbackId, JSONObject params) {
        ApiHandler.Factory factory = factories.get(name);
        ApiHandler handler = factory == null ? null : factory.create(params == null ? new JSONObject() : params);
        if (handler == null) {
            JSONObject data = new JSONObject();
            try {
                data.put("errMsg", "fail: not support " + name);
            } catch (JSONException ignored) {
            }
            sendTo(callbackId, "fail", data);
            return false;
        }
        handler.callbackId = callbackId;
        handler.bridge = this;
        synchronized (handlers) {
            handlers.put(callbackId, handler);
        }
        try {
            handler.onParams(params == null ? new JSONObject() : params);
        } catch (JSONException e) {
            handler.onInvalidParam();
            return true;
        }
        handler.execute();
        return true;
    }

    /** A game's command to a live handler object (an ad's "show", "load" ...). */
    public boolean callCommand(int callbackId, String cmd, JSONObject data) {
        ApiHandler handler;
        synchronized (handlers) {
            handler = handlers.get(callbackId);
        }
        return handler != null && handler.handleCommand(cmd, data == null ? new JSONObject() : data);
    }

    /** The game dropped a handler object. */
    public void releaseApi(int callbackId) {
        ApiHandler handler;
        synchronized (handlers) {
            handler = handlers.remove(callbackId);
        }
        if (handler != null) {
            handler.release();
        }
    }

    protected void releaseAll() {
        List<ApiHandler> all;
        synchronized (handlers) {
            all = new ArrayList<>(handlers.values());
            handlers.clear();
        }
        for (ApiHandler handler : all) {
            handler.release();
        }
    }

    private void sendTo(int callbackId, String cmd, JSONObject data) {
        try {
            JSONObject o = new JSONObject();
            o.put("obj", callbackId);
            o.put("cmd", cmd);
            if (data != null) o.put("data", data);
            send(o);
        } catch (JSONException ignored) {
        }
    }

    /** Hands a command to the game. */
    public void send(JSONObject command) {
        synchronized (sent) {
            sent.add(command);
        }
        GameChannel c = channel;
        if (c != null) {
            c.onCommand(command);
        }
    }

    /** Every command sent to the game so far, oldest first. */
    public List<JSONObject> getSentCommands() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }

    public void setGameChannel(GameChannel channel) {
        this.channel = channel;
    }

    public FrameLayout getContainer() {
        return container;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public org.egret.api.api.ApiHandler getApiHandler() {
        return apiHandler;
    }

    public void setApiHandler(org.egret.api.api.ApiHandler apiHandler) {
        this.apiHandler = apiHandler;
    }

    public AdHandler getAdHandler() {
        return adHandler;
    }

    public void setAdHandler(AdHandler adHandler) {
        this.adHandler = adHandler;
    }

    /** The on-screen toast/modal/loading layer is made on first use. */
    public UiHandler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new NativeUi(activity, this);
        }
        return uiHandler;
    }

    public void setUiHandler(UiHandler uiHandler) {
        this.uiHandler = uiHandler;
    }

    public ShareHandler getShareHandler() {
        return shareHandler;
    }

    public void setShareHandler(ShareHandler shareHandler) {
        this.shareHandler = shareHandler;
    }

    public PaymentListener getPaymentListener() {
        return paymentListener;
    }

    public void setPaymentListener(PaymentListener paymentListener) {
        this.paymentListener = paymentListener;
    }

    public LocationHandler getLocationHandler() {
        return locationHandler;
    }

    public void setLocationHandler(LocationHandler locationHandler) {
        this.locationHandler = locationHandler;
    }

    public UpdateHandler getUpdateHandler() {
        return updateHandler;
    }

    public void setUpdateHandler(UpdateHandler updateHandler) {
        this.updateHandler = updateHandler;
    }
}
