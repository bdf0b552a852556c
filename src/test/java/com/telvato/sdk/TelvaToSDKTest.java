/*
 * Checks TelvaToSDK and its channel subclass TelvaToSDKQuick against the channel.properties in the
 * test assets and the com.qyuc channel classes, whose calls are logged under the QySdk tag. Each
 * test resets static state, starts a game Activity with both permissions granted and gets the SDK
 * from it; startedSdk adds onCreate and initialization for tests that need a ready channel.
 * Results records every callback so codes and messages can be compared in order, and notifier
 * pulls the listeners the SDK registered so a test can fire channel events itself, such as a
 * failed init, a switched account or a paid order.
 */
package com.telvato.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.qyuc.entity.UserInfo;
import com.qyuc.notifier.InitNotifier;
import com.qyuc.notifier.LoginNotifier;
import com.qyuc.notifier.PayNotifier;
import com.qyuc.notifier.SwitchAccountNotifier;
import com.telvato.callback.CallbackListener;
import com.telvato.sdk.quick.TelvaToSDKQuick;
import com.telvato.vo.OrderVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.telvato.GameTestSupport.logs;
import static com.telvato.GameTestSupport.notifier;
import static com.telvato.GameTestSupport.reset;
import static com.telvato.GameTestSupport.startGame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TelvaToSDKTest {

    /**
     * A role update (type 1); tests swap the type number to send the other events, and guildRoleId
     * 0 shows up as partyRoleId=1 at the channel.
     */
    private static final String ROLE = "{\"type\":1,\"zoneId\":\"9\",\"zoneName\":\"S9\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
            + "\"roleLevel\":30,\"vip\":2,\"diamond\":500,\"guildName\":\"G\",\"guildRoleId\":0}";

    /** Records every callback as "code:message". */
    private static class Results<T> implements CallbackListener<T> {
        final List<String> calls = new ArrayList<>();
        /**
         * Keeps the typed messages, such as OrderVo, which the "code:message" strings in calls
         * lose.
         */
        final List<T> messages = new ArrayList<>();

        @Override
        public void callback(int code, T msg) {
            calls.add(code + ":" + msg);
            messages.add(msg);
        }
    }

    /**
     * getAssets returning null makes opening channel.properties throw, so loadProperties returns
     * null and the no-properties path runs.
     */
    public static class NoAssetsActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            return null;
        }
    }

    private Activity game;
    private TelvaToSDK sdk;

    @Before
    public void setUp() {
        reset();
        game = startGame(true);
        // Passing an Activity sets the static context and creates the class that
        // channel.properties names.
        sdk = TelvaToSDK.getSDK(game);
    }

    /**
     * onCreate before initialization, in the order GameActivity uses.
     */
    private TelvaToSDK startedSdk() {
        sdk.onCreate();
        sdk.initialization(new Results<String>());
        return sdk;
    }

    private List<String> channel() {
        return logs("QySdk");
    }

    @Test
    public void getSdkCreatesTheChannelClassOfChannelProperties() {
        assertTrue(sdk instanceof TelvaToSDKQuick);
        assertEquals("quick~100", sdk.getChannelType());
        assertEquals("http://localhost:8080/notify", sdk.getNotifyurl());
        assertEquals("http://localhost:8080/order", sdk.getOrderurl());
        assertSame(game, TelvaToSDK.getContext());
        // A second Activity gets back the same instance; getSDK does not replace it.
        assertSame(sdk, TelvaToSDK.getSDK(startGame(true)));
    }

    @Test
    public void getSdkTakesAClassNameAndRefusesOtherArguments() {
        reset();
        // A class name creates that class directly, without channel.properties.
        assertEquals(TelvaToSDK.class, TelvaToSDK.getSDK("com.telvato.sdk.TelvaToSDK").getClass());
        reset();
        // An Integer is neither a class name nor an Activity, so getSDK returns null and logs the
        // argument-type error; no argument and an unknown class name also give null.
        assertNull(TelvaToSDK.getSDK(42));
        assertTrue(logs("TelvaToSDK").contains("初始化SDK失败 参数类型错误"));
        assertNull(TelvaToSDK.getSDK());
        assertNull(TelvaToSDK.getSDK("com.telvato.NoSuchSdk"));
    }

    @Test
    public void initializationStartsTheChannelWithTheAppIdAndKey() {
        sdk.onCreate();
        Results<String> init = new Results<>();
        sdk.initialization(init);
        // Success is code 0 with an empty message; "init 10001" shows the app id reaching the
        // channel.
        assertEquals(Arrays.asList("0:"), init.calls);
        assertTrue(channel().contains("init 10001"));
        assertTrue(channel().contains("onCreate " + game));
    }

    @Test
    public void initializationWaitsForPermissionsAndReportsFailures() {
        reset();
        game = startGame(false);
        sdk = TelvaToSDK.getSDK(game);
        sdk.onCreate();
        Results<String> init = new Results<>();
        sdk.initialization(init);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        // Both permissions are requested together under code 1001, and initialization gives no
        // callback until they are answered.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);
        assertTrue(init.calls.isEmpty());

        // refused: asked again, but not after "never ask again" or an interrupted request
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        sdk.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest again = shadowOf(game).getLastRequestedPermission();
        assertNotSame(request, again);
        assertEquals(1001, again.requestCode);
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        sdk.onRequestPermissionsResult(1001, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        sdk.onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertSame(again, shadowOf(game).getLastRequestedPermission());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Once the permissions are granted, the pending initialization completes with code 0.
        sdk.onRequestPermissionsResult(1001, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("0:"), init.calls);

        // the channel's init fails
        InitNotifier initNotifier = notifier("initNotifier");
        // A failed channel init reports code 1 to the same listener and clears isInited; calling
        // initialization again restarts it and reports 0.
        initNotifier.onFailed("down", "");
        assertEquals(Arrays.asList("0:", "1:"), init.calls);
        assertFalse(sdk.isInited());
        // initialization() after the failure starts the channel's init again
        sdk.initialization(init);
        assertEquals(Arrays.asList("0:", "1:", "0:"), init.calls);
    }

    @Test
    public void initializationWithoutChannelPropertiesFails() {
        TelvaToSDK.setContext(Robolectric.buildActivity(NoAssetsActivity.class).get());
        Results<String> init = new Results<>();
        sdk.initialization(init);
        assertEquals(Arrays.asList("1:"), init.calls);
        assertFalse(channel().contains("init 10001"));
    }

    @Test
    public void loginReturnsTheChannelAccount() {
        startedSdk();
        Results<String> login = new Results<>();
        sdk.login(login);
        // The message joins three fields with "###": the user id the channel logged in with, a
        // 36-character token and "100".
        String[] account = login.messages.get(0).split("###");
        assertEquals("0", login.calls.get(0).substring(0, 1));
        assertTrue(channel().contains("login " + account[0]));
        assertEquals(36, account[1].length());
        assertEquals("100", account[2]);

        sdk.logout(false);
        // logout reports code 4 to the listener that login registered.
        assertEquals("4:", login.calls.get(1));
    }

    @Test
    public void loginReportsSwitchFailureAndCancel() {
        startedSdk();
        Results<String> login = new Results<>();
        sdk.login(login);
        SwitchAccountNotifier switchNotifier = notifier("switchAccountNotifier");
        // A switched account reports 4 and keeps the new user, so the next login answers
        // "0:u2###t2###100" without any new channel call.
        switchNotifier.onSuccess(new UserInfo("u2", "t2"));
        assertEquals("4:", login.calls.get(1));
        int channelCalls = channel().size();
        sdk.login(login);
        assertEquals("0:u2###t2###100", login.calls.get(2));
        assertEquals(channelCalls, channel().size());

        LoginNotifier loginNotifier = notifier("loginNotifier");
        // A login failure reports 3 and a cancel reports 2.
        loginNotifier.onFailed("no", "");
        loginNotifier.onCancel();
        assertEquals(Arrays.asList("3:", "2:"), login.calls.subList(3, 5));
    }

    @Test
    public void payWithQueryStringSendsTheOrderToTheChannel() {
        startedSdk();
        sdk.setChannelStatistics(ROLE);
        Results<String> pay = new Results<>();
        // The query-string pay reports 1 with the order id once the order is sent, then 0 when the
        // channel's pay notifier succeeds; the amount is 6 × 2 = 12.0, goodsID is 1 when no itemId
        // is given, and gameRoleID comes from the role sent before.
        sdk.pay("orderId=DD1&itemName=Gold&unitPrice=6&defaultCount=2&custom=x", pay);
        assertEquals(Arrays.asList("1:DD1"), pay.calls);
        String order = channel().get(channel().size() - 1);
        assertTrue(order, order.startsWith("pay {cpOrderID=DD1, goodsName=Gold, count=2, amount=12.0, goodsID=1, extrasParams=100}"));
        assertTrue(order, order.contains("gameRoleID=r1"));

        PayNotifier payNotifier = notifier("payNotifier");
        payNotifier.onSuccess("SDK1", "DD1", "");
        assertEquals("0:DD1", pay.calls.get(1));
    }

    @Test
    public void typedPayGivesTheTotalAndIgnoresADoubleClick() {
        startedSdk();
        sdk.setChannelStatistics(ROLE);
        Results<OrderVo> pay = new Results<>();
        // A blank order id (" ") is replaced by a generated UUID, which must survive a UUID round
        // trip; the total is 6 × 2 = 12.0.
        sdk.pay(" ", "r1", "Hero", "ITEM01", "Gold", "6", 2, "x", pay);
        OrderVo order = pay.messages.get(0);
        assertEquals(12.0f, order.getOrderAmount(), 0f);
        assertEquals(order.getOrderId(), UUID.fromString(order.getOrderId()).toString());
        assertTrue(channel().get(channel().size() - 1).contains("count=2, amount=12.0, goodsID=ITEM01"));

        // A second pay less than 500 ms later gives no callback at all; after the clock moves on
        // one second, DD3 goes through.
        sdk.pay("DD2", "r1", "Hero", "ITEM01", "Gold", "6", 2, "x", pay);
        assertEquals(1, pay.calls.size());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        sdk.pay("DD3", "r1", "Hero", "ITEM01", "Gold", "6", 2, "x", pay);
        assertEquals("DD3", pay.messages.get(1).getOrderId());
    }

    @Test
    public void roleDataGoesToTheChannelByType() {
        startedSdk();
        // type 2 creates the role, so the channel gets setGameRoleInfo true; a friend with isWife
        // true gets nexusid 1 and "夫妻", one without gets 6 and "好友".
        sdk.setChannelStatistics(ROLE.replace("\"type\":1", "\"type\":2")
                .replace("}", ",\"friends\":[{\"roleId\":\"w\",\"isWife\":true},{\"roleId\":\"f\"}]}"));
        String role = channel().get(channel().size() - 1);
        assertTrue(role, role.startsWith("setGameRoleInfo true {serverID=9, serverName=S9, gameRoleName=Hero, gameRoleID=r1, gameBalance=500"));
        assertTrue(role, role.contains("partyRoleId=1,"));
        // The friend list is the JSON array after "friendlist=" up to the closing brace of the
        // logged map.
        JSONArray friends = JSON.parseArray(role.substring(role.indexOf("friendlist=") + 11, role.length() - 1));
        assertEquals("w", friends.getJSONObject(0).getString("roleid"));
        assertEquals(1, friends.getJSONObject(0).getIntValue("nexusid"));
        assertEquals("夫妻", friends.getJSONObject(0).getString("nexusname"));
        assertEquals(6, friends.getJSONObject(1).getIntValue("nexusid"));
        assertEquals("好友", friends.getJSONObject(1).getString("nexusname"));

        // type 3 sends setGameRoleInfo false and, with no friends, "无"; types 4 and 5 add no
        // channel call.
        sdk.setChannelStatistics(ROLE.replace("\"type\":1", "\"type\":3"));
        role = channel().get(channel().size() - 1);
        assertTrue(role, role.startsWith("setGameRoleInfo false ") && role.endsWith("friendlist=无}"));
        int channelCalls = channel().size();
        sdk.setChannelStatistics(ROLE.replace("\"type\":1", "\"type\":4"));
        sdk.setChannelStatistics(ROLE.replace("\"type\":1", "\"type\":5"));
        assertEquals(channelCalls, channel().size());
    }

    @Test
    public void setExtDataParsesTheQueryString() throws Exception {
        sdk.setExtData("a=1&b=2");
        // extData is private to TelvaToSDKQuick, so it is read by reflection as the map parsed
        // from the query string.
        Field extData = TelvaToSDKQuick.class.getDeclaredField("extData");
        extData.setAccessible(true);
        assertEquals("{a=1, b=2}", String.valueOf(extData.get(sdk)));
    }

    @Test
    public void exitAsksAndFinishesOnOk() {
        startedSdk();
        sdk.exit(new Results<String>());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button leaves the game running; the looper is idled so any work the click
        // posted has run before the check.
        assertEquals("退出", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(game.isFinishing());

        sdk.exit(new Results<String>());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button sends exit with the game Activity to the channel and finishes the
        // game.
        assertTrue(channel().contains("exit " + game));
        assertTrue(game.isFinishing());
    }

    @Test
    public void lifecycleReachesTheChannel() {
        Intent intent = new Intent("next");
        sdk.onRestart();
        sdk.onResume();
        sdk.onPause();
        sdk.onStop();
        sdk.onNewIntent(intent);
        sdk.onActivityResult(5, Activity.RESULT_OK, null);
        // Every lifecycle call reaches the channel with the game Activity, and onActivityResult
        // logs "activity requestCode resultCode", where RESULT_OK is -1.
        assertEquals(Arrays.asList("onRestart " + game, "onResume " + game, "onPause " + game, "onStop " + game,
                "onNewIntent " + intent, "onActivityResult " + game + " 5 -1"), channel());
    }

    @Test
    public void baseCallsUseTheGameActivity() {
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "device-7");
        assertEquals("device-7", sdk.getUDID());

        sdk.log("hello");
        List<String> log = logs("TelvaToSDK");
        // log prefixes the message with the date and time in the pattern year年month月day日, three
        // spaces, then HH:mm:ss and a colon.
        assertTrue(log.get(log.size() - 1).matches("\\d{4}年\\d{2}月\\d{2}日 {3}\\d{2}:\\d{2}:\\d{2}:hello"));

        sdk.copyToClipboard("copied");
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        // copyToClipboard puts the text in the primary clip of the game's clipboard.
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
