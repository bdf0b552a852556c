/*
 * Bridges the TelvaToSDK base class to a channel SDK reached through the Sdk, Platform, User,
 * Payment and Extend singletons. onCreate checks phone-state and storage permissions and either
 * requests them or calls initQkNotifiers; the permission result and initialization() retry that
 * call, which registers channel notifiers and starts channel init once, or again after init fails.
 * A refusal is asked again only while the system still shows the request. The notifiers turn channel
 * events into numeric codes on the callbacks that initialization, login and pay store in fields.
 * setChannelStatistics caches role data that pay later reads to describe the buyer, and an account
 * switch parks its login string until the next login call.
 */
package com.telvato.sdk.quick;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.telvato.callback.CallbackListener;
import com.telvato.sdk.TelvaToSDK;
import com.telvato.utils.GameUtils;
import com.telvato.vo.ChannelStatisticsFriendVo;
import com.telvato.vo.ChannelStatisticsVo;
import com.telvato.vo.OrderVo;
import com.qyuc.Extend;
import com.qyuc.Payment;
import com.qyuc.Platform;
import com.qyuc.Sdk;
import com.qyuc.User;
import com.qyuc.entity.GameRoleInfo;
import com.qyuc.entity.OrderInfo;
import com.qyuc.entity.UserInfo;
import com.qyuc.notifier.ExitNotifier;
import com.qyuc.notifier.InitNotifier;
import com.qyuc.notifier.LoginNotifier;
import com.qyuc.notifier.LogoutNotifier;
import com.qyuc.notifier.PayNotifier;
import com.qyuc.notifier.SwitchAccountNotifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class TelvaToSDKQuick extends TelvaToSDK {
    private static final String TAG = "TelvaToSDKQuick";
    /**
     * Holds "uid###token###channelType" from an account switch until the next login call returns
     * it and clears it.
     */
    private String switchUserInfo = null;
    private Map<String, String> extData;
    private CallbackListener<OrderVo> paymentCallback;
    private CallbackListener<String> loginCallback;
    private ChannelStatisticsVo mStatisticsVo;
    /**
     * The order built by the latest pay call; every pay notifier reports this same object, so a
     * second pay before the first result changes what the first result reports.
     */
    private OrderVo orderVo;
    /**
     * Set by initialization(); the init notifier delivers its result only once this is true. A
     * success arriving earlier is kept through setInited so initialization() can report it at
     * once; after an earlier failure initialization() starts init again.
     */
    private Boolean mIsInitCalled = false;
    /**
     * Set only after channel init has been started and cleared when it fails, so notifier
     * registration and init run once unless init fails; a missing properties file leaves it false
     * and a later call retries.
     */
    private Boolean sdkInit = false;
    private CallbackListener<String> initCallback;
    private static TelvaToSDKQuick instance;
    /**
     * Request code shared by every permission request here and matched in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1001;

    /**
     * Private so instances come only from getInstance.
     */
    private TelvaToSDKQuick() {
    }

    @Override
    public String getChannelType() {
        // Joins the base channel type and the channel SDK's type, e.g. "a" and "7" give "a~7".
        return _channelType + "~" + Extend.getInstance().getChannelType();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Forwarded before the permission check, so the channel SDK sees onCreate even while
        // permissions are still pending.
        Sdk.getInstance().onCreate(getContext());
        try {
            // Both permissions are needed; if either is missing both are requested and init waits
            // for onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getContext(), new String[]{
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                }, PERMISSION_REQUEST_CODE);
            } else {
                initQkNotifiers();
            }
        } catch (Exception e) {
            // Any exception from the check is handled as if permissions were missing.
            ActivityCompat.requestPermissions(getContext(), new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            }, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Registers all channel notifiers before calling Sdk init, so the init result already has a
     * listener when it arrives; app.id and app.key come from the properties loaded by GameUtils.
     */
    public void initQkNotifiers() {
        if (sdkInit) {
            return;
        }
        Platform.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                // Recorded even when initialization() has not been called yet; code 0 means
                // success and 1 failure.
                setInited(true);
                if (mIsInitCalled && initCallback != null) {
                    initCallback.callback(0, "");
                }
            }

            @Override
            public void onFailed(String message, String trace) {
                setInited(false);
                sdkInit = false;
                if (mIsInitCalled && initCallback != null) {
                    initCallback.callback(1, "");
                }
            }
        });
        Platform.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (loginCallback != null) {
                    // Reports code 0 with the account joined by "###", e.g. uid 42, token t and
                    // channel 7 give "42###t###7"; failure reports 3 and cancel reports 2.
                    loginCallback.callback(0, userInfo.getUID() + "###" + userInfo.getToken() + "###" + Extend.getInstance().getChannelType());
                }
            }

            @Override
            public void onFailed(String message, String trace) {
                if (loginCallback != null) {
                    loginCallback.callback(3, "");
                }
            }

            @Override
            public void onCancel() {
                if (loginCallback != null) {
                    loginCallback.callback(2, "");
                }
            }
        });
        Platform.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                // Logout is reported as code 4 on the login callback, not on a separate listener.
                if (loginCallback != null) {
                    loginCallback.callback(4, "");
                }
            }

            @Override
            public void onFailed(String message, String trace) {
            }
        });
        Platform.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // A switch also reports code 4, the same as logout, so the game is expected to
                // call login again, which then returns the stored string without opening the login
                // page.
                if (userInfo != null) {
                    switchUserInfo = userInfo.getUID() + "###" + userInfo.getToken() + "###" + Extend.getInstance().getChannelType();
                }
                if (loginCallback != null) {
                    loginCallback.callback(4, "");
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFailed(String message, String trace) {
            }
        });
        Platform.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                // Payment results are 0 success, 1 failure and 2 cancel, each carrying the order
                // from the latest pay call.
                if (paymentCallback != null) {
                    paymentCallback.callback(0, orderVo);
                }
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                if (paymentCallback != null) {
                    paymentCallback.callback(1, orderVo);
                }
            }

            @Override
            public void onCancel(String cpOrderID) {
                if (paymentCallback != null) {
                    paymentCallback.callback(2, orderVo);
                }
            }
        });
        Platform.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // Finishing the activity leads to onDestroy, which ends the process.
                getContext().finish();
            }

            @Override
            public void onFailed(String errMessage, String otherMessage) {
            }
        });
        // With no properties the failure is sent even if initialization() was never called, and
        // sdkInit stays false so the next call tries again.
        Properties property = GameUtils.loadProperties(getContext());
        if (property == null) {
            Log.e(TAG, "初始化失败! 请检查channel.properties文件");
            if (initCallback != null) {
                initCallback.callback(1, "");
            }
            return;
        }
        String app_id = property.getProperty("app.id");
        String app_key = property.getProperty("app.key");
        Sdk.getInstance().init(getContext(), app_id, app_key);
        sdkInit = true;
    }

    @Override
    public void setChannelStatistics(ChannelStatisticsVo vo) {
        super.setChannelStatistics(vo);
        this.mStatisticsVo = vo;
        if (vo.type == 5 || vo.type == 4) {
            return;
        }
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        // Numbers and names are turned into text with + "", so a null guild name becomes "null";
        // the guild role id is sent one higher, e.g. 0 is sent as "1".
        gameRoleInfo.setServerID(this.mStatisticsVo.zoneId + "");
        //服务器名称
        gameRoleInfo.setServerName(this.mStatisticsVo.zoneName);
        //游戏角色
        gameRoleInfo.setGameRoleName(this.mStatisticsVo.roleName);
        //角色ID
        gameRoleInfo.setGameRoleID(this.mStatisticsVo.roleId + "");
        //拥有钻石数
        gameRoleInfo.setGameBalance(this.mStatisticsVo.diamond + "");
        //vip等级
        gameRoleInfo.setVipLevel(this.mStatisticsVo.vip + "");
        //角色等级
        gameRoleInfo.setGameUserLevel(this.mStatisticsVo.roleLevel + "");
        //所属帮会名称
        gameRoleInfo.setPartyName(this.mStatisticsVo.guildName + "");
        //角色创建时间
        gameRoleInfo.setRoleCreateTime(this.mStatisticsVo.roleCreateTime + "");
        //所属帮会id
        gameRoleInfo.setPartyId(this.mStatisticsVo.guildId + "");
        //游戏角色 - 性别
        gameRoleInfo.setGameRoleGender("无");
        //战力
        gameRoleInfo.setGameRolePower(this.mStatisticsVo.power + "");
        //帮会中的角色Id
        gameRoleInfo.setPartyRoleId((this.mStatisticsVo.guildRoleId + 1) + "");
        //帮会中的角色名称
        gameRoleInfo.setPartyRoleName(this.mStatisticsVo.guildRoleName);
        //游戏角色职业id
        gameRoleInfo.setProfessionId(this.mStatisticsVo.roleUnitId + "");
        //角色职业
        gameRoleInfo.setProfession("无");
        // A null or empty friend list sends a placeholder; otherwise each friend becomes an object
        // with roleid, nexusid and nexusname, serialized as one JSON array.
        if (null == vo.friends || vo.friends.size() == 0) {
            gameRoleInfo.setFriendlist("无");
        } else {
            int friendLength = vo.friends.size();
            ArrayList maps = new ArrayList<>();
            for (int i = 0; i < friendLength; i++) {
                ChannelStatisticsFriendVo cssFriendVo = vo.friends.get(i);
                Map map = new HashMap<>();
                map.put("roleid", cssFriendVo.roleId);
                // A spouse gets relation id 1, anyone else id 6; e.g. two friends where only the
                // first is a wife give ids 1 and 6 in that order.
                if (cssFriendVo.isWife) {
                    map.put("nexusid", 1);
                    map.put("nexusname", "夫妻");
                } else {
                    map.put("nexusid", 6);
                    map.put("nexusname", "好友");
                }
                maps.add(map);
            }
            gameRoleInfo.setFriendlist(JSON.toJSONString(maps));
        }

        if (vo.type == 2) {
            User.getInstance().setGameRoleInfo(getContext(), gameRoleInfo, true);
        } else if (vo.type == 3 || vo.type == 1) {
            User.getInstance().setGameRoleInfo(getContext(), gameRoleInfo, false);
        }
    }

    @Override
    public void setExtData(String str) {
        super.setExtData(str);
        extData = GameUtils.getURLParams(str);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PERMISSION_REQUEST_CODE) {
                initQkNotifiers();
            } else {
                try {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        initQkNotifiers();
                    }
                } catch (Exception e) {
                }
            }
        } else if (requestCode == PERMISSION_REQUEST_CODE
                && (ActivityCompat.shouldShowRequestPermissionRationale(getContext(), Manifest.permission.READ_PHONE_STATE)
                || ActivityCompat.shouldShowRequestPermissionRationale(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            // After "never ask again" the system no longer shows the request, so it is not repeated.
            ActivityCompat.requestPermissions(getContext(), new String[]{
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            }, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each lifecycle hook calls super first and then forwards to the channel SDK with the
        // current activity.
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        Sdk.getInstance().onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Sdk.getInstance().onActivityResult(getContext(), requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(getContext());
        // After the channel SDK is told, the process is killed and the JVM exits, so nothing
        // scheduled after onDestroy runs.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Created on the first call and reused afterward.
     */
    public static TelvaToSDKQuick getInstance() {
        if (instance == null) {
            instance = new TelvaToSDKQuick();
        }
        return instance;
    }

    @Override
    public void initialization(CallbackListener<String> callback) {
        super.initialization(callback);
        this.initCallback = callback;
        mIsInitCalled = true;
        if (isInited()) {
            if (initCallback != null) {
                initCallback.callback(0, "");
            }
        } else {
            try {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // If init was already started but has not finished, this returns early and the
                    // result arrives through the init notifier.
                    initQkNotifiers();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void login(CallbackListener<String> callback) {
        super.login(callback);
        this.loginCallback = callback;
        // a pending account switch is reported as a login instead of opening the login page
        if (switchUserInfo == null) {
            // The result arrives later through the login notifier on the callback stored above.
            User.getInstance().login(getContext());
        } else {
            if (loginCallback != null) {
                loginCallback.callback(0, switchUserInfo);
            }
            switchUserInfo = null;
        }
    }

    @Override
    public void logout(boolean isExit) {
        super.logout(isExit);
        // isExit is only passed to super; the result comes back as code 4 through the logout
        // notifier.
        User.getInstance().logout(getContext());
    }

    @Override
    public void pay(Map<String, String> orderInfo, CallbackListener<OrderVo> callback) {
        super.pay(orderInfo, callback);
        this.paymentCallback = callback;
        if (GameUtils.isFastDoubleClick()) {
            Log.e(TAG, "两次点击相差时间太近");
            return;
        }
        if (orderInfo == null || orderInfo.isEmpty()) {
            return;
        }
        String cpOrderID = orderInfo.get("orderId");
        // Missing fields get defaults: a random UUID order id, price 0, count 1 and item id "1"; a
        // non-numeric price or count throws from the parse call.
        if (GameUtils.isEmpty(cpOrderID)) {
            cpOrderID = UUID.randomUUID().toString();
        }
        String goodsName = orderInfo.get("itemName");
        if (goodsName == null) {
            goodsName = "";
        }
        String amountStr = orderInfo.get("itemUnitPrice");
        float amount = Float.parseFloat(GameUtils.isEmpty(amountStr) ? "0" : amountStr);
        amountStr = orderInfo.get("itemCount");
        int count = Integer.parseInt(GameUtils.isEmpty(amountStr) ? "1" : amountStr);
        amountStr = orderInfo.get("itemId");
        String goodsID = GameUtils.isEmpty(amountStr) ? "1" : amountStr;
        //额外的扩展字段
        String extrasParams = orderInfo.get("custom");
        // Total is unit price times count, e.g. price "6.0" and count "2" give 12.0, stored in the
        // order that the pay notifier later reports.
        float money = amount * count;
        orderVo = new OrderVo();
        orderVo.setOrderAmount(money);
        orderVo.setOrderId(cpOrderID);

        // Role data comes from the statistics cached by setChannelStatistics, so that must have
        // run before pay.
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        //服务器号
        gameRoleInfo.setServerID(mStatisticsVo.zoneId + "");
        //服务器名称
        gameRoleInfo.setServerName(mStatisticsVo.zoneName);
        //游戏角色
        gameRoleInfo.setGameRoleName(mStatisticsVo.roleName);
        //角色ID
        gameRoleInfo.setGameRoleID(mStatisticsVo.roleId + "");
        //角色等级
        gameRoleInfo.setGameUserLevel(mStatisticsVo.roleLevel + "");
        //vip等级
        gameRoleInfo.setVipLevel(mStatisticsVo.vip + "");
        //拥有钻石数
        gameRoleInfo.setGameBalance(mStatisticsVo.diamond + "");
        //所属帮会名称
        gameRoleInfo.setPartyName(mStatisticsVo.guildName);
        OrderInfo oInfo = new OrderInfo();
        //cp订单号
        oInfo.setCpOrderID(cpOrderID);
        //商品名称
        oInfo.setGoodsName(goodsName);
        //购买数量
        oInfo.setCount(count);
        //支付金额
        oInfo.setAmount(money);
        //商品ID
        oInfo.setGoodsID(goodsID);
        //渠道类型
        oInfo.setExtrasParams(Extend.getInstance().getChannelType() + "");
        // The outcome is delivered through the pay notifier, not returned here.
        Payment.getInstance().pay(getContext(), oInfo, gameRoleInfo);
    }

    @Override
    public void exit(CallbackListener<String> callback) {
        super.exit(callback);
        if (Platform.getInstance().isShowExitDialog()) {
            Sdk.getInstance().exit(getContext());
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle("退出")
                    .setMessage("是否退出游戏?")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Sdk.getInstance().exit(TelvaToSDK.getContext());
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }
}
