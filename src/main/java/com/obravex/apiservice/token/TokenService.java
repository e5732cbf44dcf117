package com.obravex.apiservice.token;

/**
 * 用户token服务：保存、管理用户的token
 */
public interface TokenService {

    /**
     * 取得当前登录用户token
     *
     * @hide
     */
    String getToken();

    /**
     * 取得token
     *
     * @param namespace token域，用于Multi云上，SingleCloud直接传null
     */
    String getTokenWithSeed(String namespace, long companyId);

    /**
     * 是否处于活跃状态
     *
     * @hide
     */
    boolean isActive();

    /**
     * finish() carries no result, so the callback alone cannot tell whether the login succeeded.
     */
    interface Callback {
        void finish();
    }

    /**
     * 当用户阻止通知所有进程用户退出。在条件允许的情况下启动登录流程（如果用户登录，则强制用户退出）。应用场景：用户层级变化或客户空间为游客态
     *
     * @param callback 用户登录流程完成时回调，可以不设置
     * @hide
     */
    public void unbind(Callback callback);

}
