/*
 * Sends battle commands through an AsyncInvoker and passes incoming battle events on to registered
 * callbacks. Each outgoing call packs its argument into a Bundle under a fixed key ("vs" or "msg")
 * and sends a named command. Two getters read a RoomSnapshot back from the reply under the key
 * "versus". Incoming events reach handleMessage, which picks one of five listener lists by event
 * name and reads the payload from the "event" extra. Each list is locked on itself for add, remove
 * and dispatch, and dispatch posts a task to the main-thread executor that walks the list under
 * that lock.
 */
package com.tordelia.pupolar.app.battle.service;

import android.content.Context;
import android.os.Bundle;

import com.tordelia.pupolar.app.battle.GameBridge;
import com.tordelia.pupolar.app.battle.RoomSnapshot;
import com.tordelia.pupolar.app.battle.ValueCallback2;
import com.tordelia.pupolar.app.util.AppExecutors2;
import com.tordelia.pupolar.app.util.BundleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements both the outgoing GameBridge calls and the incoming MessageHandler side, so one
 * object holds the invoker and all five listener lists.
 */
public class VersusService implements GameBridge, MessageHandler
{

    /**
     * Callbacks for "onVersusEvent" with an Integer payload; setCountCallback adds to this list
     * and addCountListener removes from it.
     */
    private final List<ValueCallback2<Integer>> versusListeners = new ArrayList<>();

    /**
     * Callbacks for "onMsgPlatEvent"; addRoomListener adds to this list and addNameListener
     * removes from it.
     */
    private final List<ValueCallback2<String>> platformMessageListeners = new ArrayList<>();

    /**
     * Callbacks for "onEmojiGameEvent"; addScoreListener adds to this list and addStateListener
     * removes from it.
     */
    private final List<ValueCallback2<String>> gameEmojiListeners = new ArrayList<>();

    /**
     * Callbacks for "onEmojiPlatEvent"; addAvatarListener adds to this list and addLevelListener
     * removes from it.
     */
    private final List<ValueCallback2<String>> platformEmojiListeners = new ArrayList<>();

    /**
     * Callbacks for "onFrameSyncEvent"; addTimerListener adds to this list and addResultListener
     * removes from it.
     */
    private final List<ValueCallback2<String>> frameListeners = new ArrayList<>();

    /**
     * Assigned in the constructor; every outgoing command and both snapshot reads go through it.
     */
    private AsyncInvoker bridge;

    public VersusService(Context context)
    {
        bridge = AsyncInvoker.getInstance(context);
        // Hands this service to the invoker as a MessageHandler; the listener lists are fed only
        // from handleMessage.
        bridge.addListener(this);
    }

    @Override
    public RoomSnapshot getRoomSnapshot()
    {
        Bundle extras = new Bundle();
        // The cast requires the parcelable under "versus" to be a RoomSnapshot, or a
        // ClassCastException is thrown; a null value passes through the cast to the caller.
        return (RoomSnapshot) BundleUtils.getParcelable(bridge.invokeSync("enterGame", extras), "versus");
    }

    @Override
    public void leaveRoom()
    {
        Bundle extras = new Bundle();
        // Sends the "ready" command with an empty bundle and returns nothing to the caller.
        bridge.invokeOneWay("ready", extras);
    }

    @Override
    public void setMaxPlayers(int vs)
    {
        Bundle extras = new Bundle();
        // The int travels under key "vs" with the "sendResult" command.
        extras.putInt("vs", vs);
        bridge.invokeOneWay("sendResult", extras);
    }

    @Override
    public RoomSnapshot getOwnerRoom()
    {
        Bundle extras = new Bundle();
        // Differs from getRoomSnapshot only in using invokeAfterConnected and the
        // "getCurrentVersus" command; the reply is read under the same "versus" key.
        return (RoomSnapshot) BundleUtils.getParcelable(bridge.invokeAfterConnected("getCurrentVersus", extras), "versus");
    }

    /**
     * All four String setters put their argument under "msg"; only the command name tells them
     * apart: "sendMessageForGame" here, then "sendEmotionForGame", "sendEmotionForPlatform" and
     * "sendFrame".
     */
    @Override
    public void setRoomId(String msg)
    {
        Bundle extras = new Bundle();
        extras.putString("msg", msg);
        bridge.invokeOneWay("sendMessageForGame", extras);
    }

    @Override
    public void setGameId(String msg)
    {
        Bundle extras = new Bundle();
        extras.putString("msg", msg);
        bridge.invokeOneWay("sendEmotionForGame", extras);
    }

    @Override
    public void setOwnerId(String msg)
    {
        Bundle extras = new Bundle();
        extras.putString("msg", msg);
        bridge.invokeOneWay("sendEmotionForPlatform", extras);
    }

    @Override
    public void setPlayerName(String msg)
    {
        Bundle extras = new Bundle();
        extras.putString("msg", msg);
        bridge.invokeOneWay("sendFrame", extras);
    }

    /**
     * Duplicates are not checked, so a listener added twice receives each event twice.
     */
    @Override
    public void setCountCallback(ValueCallback2<Integer> listener)
    {
        synchronized (versusListeners)
        {
            versusListeners.add(listener);
        }
    }

    /**
     * ArrayList.remove drops only the first matching entry, so a listener added twice stays
     * registered once; a listener that was never added is ignored.
     */
    @Override
    public void addCountListener(ValueCallback2<Integer> listener)
    {
        synchronized (versusListeners)
        {
            versusListeners.remove(listener);
        }
    }

    /**
     * The remaining pairs follow the same pattern: the first method of each pair adds to its list
     * and the second removes from it, each under that list's lock.
     */
    @Override
    public void addRoomListener(ValueCallback2<String> listener)
    {
        synchronized (platformMessageListeners)
        {
            platformMessageListeners.add(listener);
        }
    }

    @Override
    public void addNameListener(ValueCallback2<String> listener)
    {
        synchronized (platformMessageListeners)
        {
            platformMessageListeners.remove(listener);
        }
    }

    @Override
    public void addAvatarListener(ValueCallback2<String> listener)
    {
        synchronized (platformEmojiListeners)
        {
            platformEmojiListeners.add(listener);
        }
    }

    @Override
    public void addLevelListener(ValueCallback2<String> listener)
    {
        synchronized (platformEmojiListeners)
        {
            platformEmojiListeners.remove(listener);
        }
    }

    @Override
    public void addScoreListener(ValueCallback2<String> listener)
    {
        synchronized (gameEmojiListeners)
        {
            gameEmojiListeners.add(listener);
        }
    }

    @Override
    public void addStateListener(ValueCallback2<String> listener)
    {
        synchronized (gameEmojiListeners)
        {
            gameEmojiListeners.remove(listener);
        }
    }

    @Override
    public void addTimerListener(ValueCallback2<String> listener)
    {
        synchronized (frameListeners)
        {
            frameListeners.add(listener);
        }
    }

    @Override
    public void addResultListener(ValueCallback2<String> listener)
    {
        synchronized (frameListeners)
        {
            frameListeners.remove(listener);
        }
    }

    /**
     * Names are matched exactly and unknown names are ignored. The versus event reads an int and
     * the other four read a String, all from the "event" extra. Returns false on every path,
     * including the matched ones.
     */
    @Override
    public boolean handleMessage(String name, Bundle extras)
    {
        if ("onVersusEvent".equals(name))
        {
            dispatchVersusEvent(BundleUtils.getInt(extras,"event"));
        }
        else if ("onMsgPlatEvent".equals(name))
        {
            dispatchPlatformMessage(BundleUtils.getString(extras,"event"));
        }
        else if ("onEmojiGameEvent".equals(name))
        {
            dispatchGameEmoji(BundleUtils.getString(extras,"event"));
        }
        else if ("onEmojiPlatEvent".equals(name))
        {
            dispatchPlatformEmoji(BundleUtils.getString(extras,"event"));
        }
        else if ("onFrameSyncEvent".equals(name))
        {
            dispatchFrame(BundleUtils.getString(extras,"event"));
        }

        return false;
    }

    /**
     * The callbacks run later on the main-thread executor, so this method returns before any
     * listener sees the event. The list lock is held during every accept: a listener must not add
     * to or remove from the same list inside accept, because the reentrant lock lets that change
     * through mid-loop and the for-each iterator would throw ConcurrentModificationException.
     */
    private void dispatchVersusEvent(final Integer event)
    {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (versusListeners)
                {
                    for (ValueCallback2<Integer> listener : versusListeners)
                    {
                        listener.accept(event);
                    }
                }
            }
        });
    }

    /**
     * Same posting and locking pattern as dispatchVersusEvent, applied to a String list.
     */
    private void dispatchPlatformMessage(final String event)
    {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (platformMessageListeners)
                {
                    for (ValueCallback2<String> listener : platformMessageListeners)
                    {
                        listener.accept(event);
                    }
                }
            }
        });
    }

    private void dispatchPlatformEmoji(final String event)
    {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (platformEmojiListeners)
                {
                    for (ValueCallback2<String> listener : platformEmojiListeners)
                    {
                        listener.accept(event);
                    }
                }
            }
        });
    }

    private void dispatchGameEmoji(final String event)
    {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (gameEmojiListeners)
                {
                    for (ValueCallback2<String> listener : gameEmojiListeners)
                    {
                        listener.accept(event);
                    }
                }
            }
        });
    }

    private void dispatchFrame(final String event)
    {
        AppExecutors2.getMainThreadExecutor().execute(new Runnable()
        {
            @Override
            public void run()
            {
                synchronized (frameListeners)
                {
                    for (ValueCallback2<String> listener : frameListeners)
                    {
                        listener.accept(event);
                    }
                }
            }
        });
    }
}
