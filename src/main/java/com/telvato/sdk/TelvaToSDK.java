/*
 * Provides the base SDK facade that the game calls for login, payment, role data and Activity
 * lifecycle hooks. getSDK builds a single shared instance on its first call: the implementation
 * class name either arrives directly as a String or is read from properties loaded through the
 * given Activity, and that class's static getInstance is then invoked reflectively. Every pay
 * overload ends in pay(Map, CallbackListener<OrderVo>), so a subclass only needs to override that
 * one. Static state (instance, Activity, channel type and URLs) is filled once by getSDK, and it
 * must run with an Activity before openBrowser or copyToClipboard use getContext.
 */
package com.telvato.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.telvato.callback.CallbackListener;
import com.telvato.exception.ArgsTypeErrorException;
import com.telvato.utils.GameUtils;
import com.telvato.vo.ChannelStatisticsVo;
import com.telvato.vo.OrderVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

/**
 * 游树SDK
 *
 */
public class TelvaToSDK implements ITelvaToSDKInterface {

    private static final String TAG = "TelvaToSDK";

    /**
     * Shared by getSDK and getInstance; once it is non-null, neither method replaces it.
     */
    private static TelvaToSDK _instance;

    /**
     * Nothing in this class changes these three fields except their setters, so their values
     * depend entirely on callers.
     */
    private boolean _isInited;
    private boolean _isLogin;
    private String  _sessionTokenId;
    /**
     * Starts false and is only read and written through isDebugMode and setDebugMode.
     */
    private boolean debugMode =false;

    /**
     * 初始化方法
     */
    @Override
    public void initialization( CallbackListener<String> paramCallbackListener) {
        // TODO 初始化获取相关权限或者其他属性配置
        Log.d(TAG, "invoke method: TelvaToSDK::initialization");
    }

    /**
     * 游戏登入游树账号
     */
    @Override
    public void login( CallbackListener<String> paramCallbackListener) {
        // TODO 调用游戏登入游树账号
        Log.d(TAG, "invoke method: login(CallbackListener<String> paramCallbackListener)");
    }

    /**
     * 游戏登入游树账号,同时web支付传入cp的信息，start为字符串头部前辍
     *
     */
    public void login(String start, CallbackListener<String> paramCallbackListener) {
        // TODO 调用游戏登入游树账号
        Log.d(TAG, start + "invoke method: login(CallbackListener<String> paramCallbackListener)");
    }

    /**
     * 支付接口
     *
     * @param payVO
     * @param paramCallbackListener
     */
    @Override
    public void pay( Map<String, String> payVO, CallbackListener<OrderVo> paramCallbackListener) {
        // TODO 支付逻辑
        Log.d(TAG, "invoke method: pay(Map<String, String> payVO,CallbackListener<OrderVO> paramCallbackListener)");
        // Writes the incoming pay map to the log as text through GameUtils.mapToString.
        Log.d(TAG, " 参数为:" + GameUtils.mapToString(payVO));
    }

    /**
     * 注销游戏
     */
    @Override
    public void logout(boolean isChangeAccount) {
        // TODO 具体游戏客户端实现的逻辑
        Log.d(TAG, "invoke method:logout");
    }

    /**
     * 退出游戏
     */
    @Override
    public void exit( CallbackListener<String> paramCallbackListener) {
        // TODO 退出游戏
        Log.d(TAG, "invoke method:exit");
    }

    /**
     * 是否初始化
     */
    public boolean isInited() {
        return _isInited;
    }

    /**
     * 设置初始化
     */
    public void setInited(boolean inited) {
        this._isInited = inited;
    }

    /**
     * 是否登入游戏
     */
    public boolean isLogin() {
        return _isLogin;
    }

    /**
     * 设置是否登入
     *
     * @param isLogin
     */
    public void setLogin(boolean isLogin) {
        this._isLogin = isLogin;
    }

    /**
     * 获取session
     */
    public String getSessionTokenId() {
        return _sessionTokenId;
    }

    /**
     * 设置session
     *
     * @param sessionTokenId
     */
    public void setSessionTokenId(String sessionTokenId) {
        this._sessionTokenId = sessionTokenId;
    }

    /**
     * 单例模式获取实例
     *
     * @return
     */
    public static synchronized TelvaToSDK getSDK(Object... objects) {
        // Only the first successful call does any work; later calls return the cached instance and
        // ignore their arguments, so passing a different Activity later does not update mContext.
        if (null == _instance) {
            Log.i(TAG, "首次初始化SDK引擎");
            if (null != objects && objects.length > 0) {
                String className = null;
                // The check is an exact class match, so only a real String counts as a class name.
                if (objects[0].getClass() == String.class) {
                    className = objects[0].toString();
                } else if (objects[0] instanceof Activity) {
                    // The context is stored before the properties are loaded because
                    // loadProperties is given getContext().
                    setContext((Activity) objects[0]);
                    Properties properties = GameUtils.loadProperties(getContext());
                    // If no properties are found, className falls back to this base class, so the
                    // reflective getInstance below yields a plain TelvaToSDK.
                    if (properties.size() < 1) {
                        className = TelvaToSDK.class.getName();
                    } else {
                        // Properties.getProperty returns null for a missing key. For example, a
                        // file without sdk.channel leaves _channelType null instead of its ""
                        // default.
                        className = properties.getProperty("sdk.class");
                        _channelType = properties.getProperty("sdk.channel");
                        _notifyurl = properties.getProperty("sdk.notifyurl");
                        _orderurl = properties.getProperty("sdk.orderurl");
                    }
                } else {
                    // The exception is thrown and caught at once, so only a stack trace is printed
                    // and className stays null.
                    Log.e(TAG, "初始化SDK失败 参数类型错误");
                    try {
                        throw new ArgsTypeErrorException("参数类型错误!");
                    } catch (ArgsTypeErrorException e) {
                        e.printStackTrace();
                    }
                }
                // The named class must provide a static getInstance whose result casts to
                // TelvaToSDK. A failed call or cast is caught and logged, and _instance stays
                // null.
                if (GameUtils.classIsExist(className))
                    try {
                        _instance = (TelvaToSDK) GameUtils.invokeStaticMethod(className, "getInstance");
                    } catch (Exception e) {
                        Log.e(TAG, "SDK初始化失败! 请在GameTreesSDK的实现类里加入 getInstance方法", e);
                    }
            } else {
                Log.e(TAG, "SDK初始化失败! SDK没有初始化 请传入类名/或者Activity");
            }
        }

        // Returns null when setup fails, so callers must check the result before using it.
        return _instance;
    }

    /**
     * JS调用支付接口 param 格式 orderId=DD12312323&amp;roleId=12312312&amp;roleName=测试角色呀&amp;itemId=ITEM01&amp;itemName=20元宝&amp;unitPrice=6&amp;defaultCount=2&amp;custom=透传字段
     *
     * @param param    支付参数 格式是 orderId=DD12312323&amp;roleId=12312312&amp;roleName=测试角色呀&amp;itemId=ITEM01&amp;itemName=20元宝&amp;unitPrice=6&amp;defaultCount=2&amp;custom=透传字段
     * @param listener 返回orderId
     */
    @Override
    public void pay(String param,  CallbackListener<String> listener) {
        // The param string has query form, for example "orderId=DD1&unitPrice=6".
        // GameUtils.getURLParams turns it into the map that the map-based pay receives, where the
        // price and count are read as itemUnitPrice and itemCount.
        Log.d(TAG, "invoke method:pay(String param, CallbackListener<String> paramCallbackListener) param is:" + param);
        Map<String, String> payMap = GameUtils.getURLParams(param);
        if (payMap.containsKey("unitPrice")) payMap.put("itemUnitPrice", payMap.get("unitPrice"));
        if (payMap.containsKey("defaultCount")) payMap.put("itemCount", payMap.get("defaultCount"));
        // Wraps the String listener in an OrderVo listener that passes on the same code and only
        // the order id.
        pay(payMap,  new CallbackListener<OrderVo>() {
            @Override
            public void callback(int code, OrderVo result) {
                // A null listener is accepted; in that case the result is simply dropped.
                if (null != listener)
                    listener.callback(code, result.getOrderId());
            }
        });
    }

    /**
     * 调用支付
     *
     */
    @Override
    public void pay(String orderId, String roleId, String roleName, String itemId, String itemName, String unitPrice, int defaultCount,
                    String custom,  CallbackListener<OrderVo> listener) {
        Log.d(TAG, "invoke method:pay(String roleId, String roleName," + "String itemId, String itemName,int unitPrice, int defaultCount, String callBackInfo,"
                + "String callBackUrl, CallbackListener<OrderVO> paramCallbackListener)");
        Map<String, String> map = new HashMap<String, String>();
        // A null or blank order id is replaced with a random UUID. For example, "  " trims to ""
        // and becomes a fresh UUID string.
        if (null == orderId || orderId.trim().equals("")) {
            orderId = UUID.randomUUID().toString();
        }
        map.put("orderId", orderId);
        map.put("roleId", roleId);
        map.put("roleName", roleName);
        map.put("itemId", itemId);
        map.put("itemName", itemName);
        map.put("custom", custom);
        // The count is stored as a decimal string (2 becomes "2"), and the unit price is stored
        // unchanged under the key itemUnitPrice.
        map.put("itemCount", Integer.toString(defaultCount));
        map.put("itemUnitPrice", unitPrice);

        // Passing the map on keeps all typed payment input on the single map-based path.
        pay(map, listener);

    }

    /**
     * In the base class this only logs the call.
     */
    @Override
    public void setExtData( String extString) {
        Log.d(TAG, "invoke method:setExtData(String extString)");
    }

    /**
     * 给渠道使用，传递相关的渠道参数（特殊需求，一般不用）
     *
     * @param key
     * @param value
     */
    public void setChannelData(String key, String value) { }

    /**
     * 获取设备信息
     *
     * @return
     */
    public String getUDID() {
        // Delegates the device identifier to GameUtils.getUDID.
        return GameUtils.getUDID();
    }
    /**
     * 是否是debug模式
     */
    public boolean isDebugMode() {
        return debugMode;
    }
    /**
     * 设置debug模式
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }
    /**
     * 单例模式获取实例
     *
     * @return
     */
    public static synchronized TelvaToSDK getInstance() {
        // Both static synchronized factories lock on the class object, so the lazy creation here
        // cannot run at the same time as getSDK.
        if (null == _instance) {
            _instance = new TelvaToSDK();
        }
        return _instance;
    }

    /**
     * Filled by getSDK from the sdk.channel, sdk.notifyurl and sdk.orderurl properties, and keep
     * "" until then.
     */
    protected static String _channelType = "";
    private static String _notifyurl = "";
    private static String _orderurl = "";
    /**
     * The Activity is held statically and set through getSDK or setContext. Both openBrowser and
     * copyToClipboard read it.
     */
    private static Activity mContext;

    public static Activity getContext() {
        return mContext;
    }

    public static void setContext(Activity mContext) {
        TelvaToSDK.mContext = mContext;
    }

    /**
     * Parses the url and starts an ACTION_VIEW intent from the stored Activity, so setContext or
     * getSDK with an Activity must have run first.
     */
    protected void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        TelvaToSDK.getContext().startActivity(intent);
    }

    /**
     * 初始化渠道数据,包括（安卓等级,角色id,角色名称,分区id,分区名称）
     *
     * @param jsonString
     */
    public void setChannelStatistics(String jsonString) {
        // Parses the JSON with fastjson into a ChannelStatisticsVo and hands it to the VO
        // overload, which is empty in this class.
        ChannelStatisticsVo vo = JSON.parseObject(jsonString, ChannelStatisticsVo.class);
        setChannelStatistics(vo);
    }

    /**
     * 初始化渠道数据,包括（安卓等级,角色id,角色名称,分区id,分区名称）
     *
     * @param vo
     */
    public void setChannelStatistics(ChannelStatisticsVo vo) {
    }

    /**
     * 用户等级发生变化
     *
     * @param level
     */
    public void setRoleLevel(int level) {
    }

    /**
     * 用户名称发生变化
     *
     * @param roleName
     */
    public void setRoleName(String roleName) {
    }

    /**
     * 创建用户
     *
     * @param roleId
     * @param roleName
     * @param roleLevel
     */
    public void setCreateRole(String roleId, String roleName, String roleLevel) {

    }

    /**
     * 完成新手流程
     *
     * @param stepId
     */
    public void generalInvoke(int stepId) {
    }


    /**
     * 支付成功通知 积分墙
     */
    public void paySuccessNotify(int gold, int score) {

    }
    public void log(String s){
        // Prefixes each message with the local time in a pattern that uses Chinese year, month and
        // day markers.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日   HH:mm:ss");
        Log.d(TAG, formatter.format(new Date()) + ":" + s);
    }
    /**
     * 写入剪切板的方法
     *
     * @param value
     */
    public void copyToClipboard(String value) {
        //  获取剪贴板管理器：
        ClipboardManager cm = (ClipboardManager) TelvaToSDK.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("data", value);
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
    }
    /**
     * Returns the notify URL that getSDK loaded from sdk.notifyurl.
     */
    public String getNotifyurl() {
        return _notifyurl;
    }

    /**
     * Returns the order URL that getSDK loaded from sdk.orderurl.
     */
    public String getOrderurl() {
        return _orderurl;
    }
    /**
     * Empty here; a subclass can override it to receive account details.
     */
    public void setAccount(String open_id, String session_id, String channel)
    {
    }
    public void setLang(String language)
    {

    }

    /**
     * 获取渠道类型
     *
     * @return
     */
    public String getChannelType() {
        // May be "", the loaded value, or null when the properties lacked sdk.channel.
        return _channelType;
    }


    /**
     * The lifecycle hooks from here down do nothing in the base class; the host Activity forwards
     * its callbacks to them so a subclass can react.
     */
    public void onCreate() {
        //do nothing
    }

    public void onStart() {
        //do nothing
    }

    public void onRestart() {
        //do nothing
    }

    public void onPause() {
        //do nothing
    }

    public void onStop() {
        //do nothing
    }

    public void onResume() {
        //do nothing
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "invoke method:onDestroy");
    }

    /**
     * This overload receives the saved-state Bundle and, like the no-argument onCreate, does
     * nothing here.
     */
    public void onCreate(Bundle bundle) {
        //do nothing
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //do nothing
    }

    public void onNewIntent(Intent intent) {
        //do nothing
    }

    public void onBackPressed() {
        //do nothing
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        //do nothing
    }

    public void onSaveInstanceState( Bundle outState) {
        //do nothing
    }

    /**
     * The permission result arrays are passed through unchanged for a subclass to inspect.
     */
    public void onRequestPermissionsResult(int requestCode,  String[] permissions,  int[] grantResults) {
        //do nothing
    }

    public void onConfigurationChanged( Configuration newConfig) {
        //do nothing
    }
}
