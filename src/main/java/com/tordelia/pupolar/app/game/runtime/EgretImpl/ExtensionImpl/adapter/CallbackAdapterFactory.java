/*
 * Turns one native Callback into the Egret API handler that serves a request from the game script.
 * The factory keeps the callback it was built with, and each create() call checks that callback's
 * runtime type against a fixed list of interfaces. The first match picks a promise or ad extension
 * class, which is built around the callback and returned. So the callback interface a caller
 * implements decides which handler answers for it. The JSON parameters passed to create() play no
 * part in the choice, and a callback matching nothing yields null.
 */
package com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.adapter;

import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.BackKeyEnablePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.GameOverPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.GameStartPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.GetBattleInfoPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.GetLoginInfoPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.HideActionViewPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InterstitialAdImpl.InterstitialAdExtension;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InterstitialAdImpl.InterstitialAdHandler;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.InviteFriendPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.LoadCompletePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.LogEventPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.NativeInterstitialAdImpl.NativeInterstitialAdExtension;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.NativeInterstitialAdImpl.NativeInterstitialAdHandler;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.OpenRankPagePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.OpenUserInfoDialogPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.PlatformHttpCallPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.PostEmojiMessagePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.PostMessagePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.PostResultPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.ProgressUpdatePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.ReadyPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.ScreenOrientChangedPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.SendFramePromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.ShareSuccessPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.UpdateRankPromise;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.BodyCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.BooleanCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.BundleCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.CancelCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.Callback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.CountCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ErrorCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.IntCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.JsonCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.JsonResultCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.MessageCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.NameCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ObjectCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.PathCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.StringCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.TargetStringCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.TitleCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ToggleCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.TokenCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.UrlCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.VoidCallback;
import com.tordelia.pupolar.app.game.runtime.EgretImpl.ExtensionImpl.callback.ViewCallback;

/**
 * Overrides only the create() hook of Egret's ApiHandler.Factory; the rest of the base factory's
 * behaviour is inherited unchanged.
 */
public class CallbackAdapterFactory extends org.egret.api.ApiHandler.Factory {

    /**
     * Never reassigned inside this class, so every call to create() tests the same callback. Each call
     * still builds a new object around it.
     */
    private Callback callback;

    /**
     * There is no null check here. A null callback fails every instanceof test, so create() then
     * returns null instead of throwing.
     */
    public CallbackAdapterFactory(Callback callback) {
        // Storing the reference is the only setup. The type checks wait until create(), so an
        // unsupported callback type is not rejected at construction.
        this.callback = callback;
    }

    /**
     * The interfaces are checked in a fixed order and the first match wins. A callback
     * implementing both ViewCallback and CountCallback therefore always gets LoadCompletePromise,
     * and reordering the branches changes the result for any class implementing more than one
     * interface. IntCallback leads to HideActionViewPromise, PathCallback to UpdateRankPromise and
     * ToggleCallback to ScreenOrientChangedPromise. The two ad handler types get extension objects
     * rather than promises, and JsonCallback is tested last. Only the BooleanCallback,
     * BundleCallback and NameCallback branches cast before constructing; the others pass the plain
     * Callback reference.
     */
    @Override
    protected org.egret.api.ApiHandler create(org.json.JSONObject params) {

        // 返回异步请求方法
        return callback instanceof ViewCallback ? new LoadCompletePromise(callback) :
                callback instanceof CountCallback ? new ProgressUpdatePromise(callback) :
                        callback instanceof MessageCallback ? new GameStartPromise(callback) :
                                callback instanceof StringCallback ? new GameOverPromise(callback) :
                                        callback instanceof ToggleCallback ? new ScreenOrientChangedPromise(callback) :
                                                callback instanceof UpdateRankPromise ? new UpdateRankPromise(callback) :
                                                        callback instanceof HideActionViewPromise ? new HideActionViewPromise(callback) :
                                                                callback instanceof VoidCallback ? new OpenRankPagePromise(callback) :
                                                                        callback instanceof TargetStringCallback ? new GetBattleInfoPromise(callback) :
                                                                callback instanceof CancelCallback ? new ReadyPromise(callback) :
                                                                callback instanceof TitleCallback ? new PostMessagePromise(callback) :
                                                                callback instanceof BodyCallback ? new PostResultPromise(callback) :
                                                                callback instanceof IntCallback ? new HideActionViewPromise(callback) :
                                                                callback instanceof PathCallback ? new UpdateRankPromise(callback) :
                                                                callback instanceof ObjectCallback ? new GetLoginInfoPromise(callback) :
                                                                callback instanceof TokenCallback ? new ShareSuccessPromise(callback) :
                                                                callback instanceof ErrorCallback ? new OpenUserInfoDialogPromise(callback) :
                                                                callback instanceof JsonResultCallback ? new PlatformHttpCallPromise(callback) :
                                                                callback instanceof UrlCallback ? new PostEmojiMessagePromise(callback) :
                                                                callback instanceof BooleanCallback ? new BackKeyEnablePromise((BooleanCallback) callback) :
                                                                callback instanceof BundleCallback ? new LogEventPromise((BundleCallback) callback) :
                                                                callback instanceof NameCallback ? new SendFramePromise((NameCallback) callback)
                                                                        : callback instanceof InterstitialAdHandler ? new InterstitialAdExtension(callback)
                                                                        : callback instanceof NativeInterstitialAdHandler ? new NativeInterstitialAdExtension(callback)
                                                                        : callback instanceof JsonCallback ? new InviteFriendPromise(callback) : null;
    }
}
