/*
 * Setup in onCreate follows a fixed order: the player view, then the billing lifecycle observer,
 * then EventBus registration, then the bridge's init. Every lifecycle, intent, configuration,
 * activity-result and permission-result callback is passed on to GameSdkBridge. On the way up the
 * bridge is told after super, and on the way down before super. Both kinds of object posted on the
 * default EventBus end up as one string each in NativeUtils.sendToUnity.
 */
package com.cylatra.IdealCity.gp;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.core.app.ComponentActivity;

import com.cylatra.inapppurchase.IAPManager;
import com.cylatra.inapppurchase.JsonEvent;
import com.unity3d.player.UnityPlayer;

import app.bridge.CallbackMessage;
import app.bridge2.GameSdkBridge;
import app.bridge2.NativeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The game's activity: it holds the Unity player, joins the platform SDK to the bridge, forwards
 * its callbacks to the bridge and sends the answers posted on the default EventBus to the game.
 */
public class UnityPlayerActivity extends ComponentActivity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // IAPManager creates its billing client on ON_CREATE and closes it on ON_DESTROY.
        getLifecycle().addObserver(IAPManager.initialize(getApplication()));
        // Registration comes before the bridge's init, so any answer posted while the SDKs start
        // already has a subscriber. EventBus finds the @Subscribe methods below when this call
        // runs.
        EventBus.getDefault().register(this);
        GameSdkBridge.getInstance().init(this, ArabicSdkAdapter.getInstance());
    }

    /**
     * With the default thread mode, the handler runs on the thread that posted the event, so
     * sendToUnity is called from that thread.
     */
    @Subscribe
    public void onJsonEvent(JsonEvent event) {
        NativeUtils.sendToUnity(event.getJson());
    }

    @Subscribe
    public void onCallbackMessage(CallbackMessage message) {
        NativeUtils.sendToUnity(message.getMessage());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameSdkBridge.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameSdkBridge.getInstance().onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameSdkBridge.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        // The bridge is told before super.onPause. This is the reverse of onResume, so the SDKs
        // see the pause while the activity is still resumed.
        GameSdkBridge.getInstance().onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        GameSdkBridge.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        GameSdkBridge.getInstance().onDestroy();
        // This pairs with the register call in onCreate. Without it, the default EventBus would
        // keep the destroyed activity as a subscriber and keep delivering answers to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameSdkBridge.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the bridge whatever its request code, so each receiver must ignore
        // codes that are not its own.
        GameSdkBridge.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameSdkBridge.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
