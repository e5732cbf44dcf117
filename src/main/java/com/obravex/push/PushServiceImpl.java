/*
 * Sets up the ACCS long connection and Agoo registration for the app and lets callers bind and
 * unbind a user and read a device id. register binds the ACCS client with a receiver that resolves
 * service ids from the shared services map, then sets the Agoo environment and receive service,
 * starts Agoo registration and loads the optional vendor channel module by reflection.
 * initBizServices adds to that map. bindUser and unbindUser need the client that register creates.
 * The registered flag makes register run its setup only once per instance.
 */
package com.obravex.push;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.obravex.apiservice.push.PushService;
import com.obravex.common.log.Logger;
import com.ta.utdid2.device.UTUtdid;
import com.taobao.accs.ACCSClient;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.AccsException;
import com.taobao.accs.IAppReceiver;
import com.taobao.agoo.ICallback;
import com.taobao.agoo.IRegister;
import com.taobao.agoo.TaobaoRegister;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.android.agoo.common.Config;

/**
 * 消息推送实现类
 *
 */
public class PushServiceImpl implements PushService {
    private Application application;
    private ACCSClient accsClient;
    /**
     * Becomes true once register has started setup without an AccsException. It does not mean Agoo
     * registration succeeded, because that result comes later through IRegister.
     */
    private volatile boolean registered = false;
    private boolean debugEnabled;
    private boolean extensionEnabled;
    private @AccsClientConfig.ENV
    int env;

    /**
     * 额外服务的名列表，会增加到accs中
     */

    private final Map<String, String> services = new HashMap<String, String>() {
        {
            // Default service-id to implementation-class entries. An id passed to initBizServices
            // with the same key replaces the default.
            put("accs", "com.taobao.taobao.CallbackService");
            put("accs-console", "com.taobao.taobao.CallbackService");

            put("agooSend", "org.android.agoo.accs.AgooService");
            put("agooAck", "org.android.agoo.accs.AgooService");
            put("agooTokenReport", "org.android.agoo.accs.AgooService");
        }
    };

    /**
     * Only stores its arguments. The ACCS client and Agoo are not touched until register is
     * called.
     */
    public PushServiceImpl(Application app, @AccsClientConfig.ENV int env, boolean debugEnabled, boolean extensionEnabled) {
        application = app;
        this.env = env;
        this.debugEnabled = debugEnabled;
        this.extensionEnabled = extensionEnabled;
    }

    /**
     * 外部设置业务service
     *
     * @param services 要添加的service
     */
    public void initBizServices(List<ACCSServiceItem> services) {
        if (services == null || services.isEmpty()) {
            return;
        }
        Logger.debugFormat("pushmore", "pushService", "initWithBizService %s", JSON.toJSONString(services));
        for (ACCSServiceItem service : services) {
            // An item with an empty id or class is logged and skipped, and the rest of the list is
            // still applied.
            if (TextUtils.isEmpty(service.serviceId) || TextUtils.isEmpty(service.serviceImpl)) {
                Logger.errorFormat("pushmore", "pushService", "register BizService failed, id:%s, impl:%s", service.serviceId, service.serviceImpl);
                continue;
            }
            // A later item with the same id overwrites an earlier one, so the last entry for an id
            // wins.
            this.services.put(service.serviceId, service.serviceImpl);
        }
    }

    /**
     * 加载ACCS,如要绑定用户，需要手动执行bindUser
     *
     * @param context  context
     * @param appKey   appKey
     * @param appSecret appSecret
     * @param callback callback
     */
    @Override
    synchronized public void register(Context context, String appKey, String appSecret, PushService.Callback callback) {
        // Only AccsException is caught here. Any other exception from the SDK calls propagates to
        // the caller and leaves registered false.
        try {
            Logger.debugFormat("pushmore", "pushService", "start register push service %b", registered);
            // A second call after a successful setup does nothing and never invokes the new
            // callback.
            if (!registered) {
                accsClient = ACCSClient.getAccsClient("default");
                // All of these callbacks only log except getService and getAllServices. Those two
                // read the shared services map when they are called, so they see entries added by
                // initBizServices up to that moment.
                accsClient.bindApp(appSecret, new IAppReceiver() {
                    @Override
                    public void onData(String userId, String dataId, byte[] bytes) {
                        Logger.debugFormat("pushmore", "pushService", "onData, useId: %s, dataId: %s", userId, dataId);
                    }

                    @Override
                    public void onBindApp(int errCode) {
                        Logger.debugFormat("pushmore", "pushService", "onBindApp, errCode: %d", errCode);
                    }

                    @Override
                    public void onUnbindApp(int errCode) {
                        Logger.debugFormat("pushmore", "pushService", "onUnbindApp, errCode: %d", errCode);
                    }

                    @Override
                    public void onBindUser(String userId, int errCode) {
                        Logger.debugFormat("pushmore", "pushService", "onBindUser, userId: %s, errCode: %d", userId, errCode);
                    }

                    @Override
                    public void onUnbindUser(int errCode) {
                        Logger.debugFormat("pushmore", "pushService", "onUnbindUser, errCode: %d", errCode);
                    }

                    @Override
                    public void onSendData(String dataId, int errCode) {
                        Logger.debugFormat("pushmore", "pushService", "onSendData, dataId: %s, errCode: %d", dataId, errCode);
                    }

                    @Override
                    public String getService(String service) {
                        // An unknown or empty id returns "" instead of null.
                        String serviceImpl = services.get(service);
                        if (!TextUtils.isEmpty(serviceImpl)) {
                            return serviceImpl;
                        }
                        return "";
                    }

                    @Override
                    public Map<String, String> getAllServices() {
                        Logger.debugFormat("pushmore", "pushService", "getAllServices, mServices: %s", services);
                        // This returns the field itself, so later changes to the map are visible
                        // through the returned object.
                        return services;
                    }
                });

                // The environment and the receive-service class are set before
                // TaobaoRegister.register starts, so registration uses them.
                TaobaoRegister.setEnv(context, env);
                TaobaoRegister.setAgooMsgReceiveService(PushIntentService.class.getName());

                Logger.debugFormat("pushmore", "pushService", "start init agoo");
                // The registration result arrives through IRegister. On failure the code and
                // message are joined with no separator, so "E01" and "timeout" reach the callback
                // as "E01timeout".
                TaobaoRegister.register(context, "default", appKey, null, appSecret,
                        new IRegister() {
                            @Override
                            public void onSuccess(String token) {//设置该CallBack回调，表明注册成功
                                Logger.debugFormat("pushmore", "pushService",
                                        "agoo accs RegisterSuccess, token: %s", token);
                                if (callback != null) {
                                    callback.onRegistered(token);
                                }
                            }

                            @Override
                            public void onFailure(String errCode, String errMsg) {
                                Logger.debugFormat("pushmore", "pushService",
                                        "agoo accs RegisterFailure, errCode: %s, errMsg: %s", errCode, errMsg);
                                if (callback != null) {
                                    callback.onFailed(errCode + errMsg);
                                }
                            }
                        });
                Logger.debugFormat("pushmore", "pushService", "stop init agoo");
                // Vendor channels are registered before the flag is set. Failures inside
                // registerExtensionService are only printed, so they never block marking this
                // instance as registered.
                registerExtensionService();
                registered = true;
            }
        } catch (AccsException e) {
            // The flag stays false here, so a later register call runs the whole setup again.
            Logger.debugThrowable("pushmore", "pushService", "InitAccs, Failed to init accs", e);
            if (callback != null) {
                callback.onFailed(e.getMessage());
            }
        }
    }

    /**
     * 通过反射调用扩展模块，注册厂商推送通道
     */
    private void registerExtensionService() {
        try {
            // The extension class is found by name and its static register(Application, boolean)
            // is called, with the stored application and extensionEnabled. If the class or method
            // is missing, or the call throws, the stack trace is printed and the exception goes no
            // further.
            Class clazz = Class.forName("com.obravex.push.extension.PushExtensionService");
            Method method = clazz.getDeclaredMethod("register", new Class[]{Application.class, boolean.class});
            method.setAccessible(true);
            if (method != null) {
                method.invoke(clazz, application, extensionEnabled);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解绑用户
     */
    @Override
    public void unbindUser(Context context) {
        // Before register has created the client, this does nothing.
        if (accsClient != null) {
            accsClient.unbindUser();
        }
    }

    /**
     * 是否注册
     */
    @Override
    synchronized public boolean hasRegistered() {
        return registered;
    }

    /**
     * 绑定用户
     */
    @Override
    public void bindUser(Context context, String userId) {
        Logger.debugFormat("pushmore", "pushService", "start bindUser, user: %s", userId);
        // Without a client, the ACCS user binding is skipped, but the Agoo alias below is still
        // set for the same user id.
        if (accsClient != null) {
            accsClient.bindUser(userId);
        }
        TaobaoRegister.setAlias(context, userId,
                new ICallback() {
                    @Override
                    public void onSuccess() {
                        Logger.debugFormat("pushmore", "pushService", "set Agoo Alias success");
                    }

                    @Override
                    public void onFailure(String errCode, String errMsg) {
                        Logger.debugFormat("pushmore", "pushService", "set Agoo Alias failed,%s,%s", errCode, errMsg);
                    }
                }
        );
    }

    /**
     * 获取deviceId
     */
    @Override
    public String getDeviceId(String channel) {
        // A null or empty channel, or any channel other than "agoo", returns the UTUtdid value for
        // the application.
        if (TextUtils.isEmpty(channel)) {
            return UTUtdid.instance(application).getValue();
        } else if (TextUtils.equals(channel.toLowerCase(), "agoo")) {
            String token = Config.g(application);
            Logger.debugFormat("pushmore", "pushService", "agoo token:" + token);
            return token;
        } else {
            return UTUtdid.instance(application).getValue();
        }
    }
}
