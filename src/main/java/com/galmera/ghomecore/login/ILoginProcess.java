package com.galmera.ghomecore.login;

/**
 * 登录异步过程监听接口。
 */
public interface ILoginProcess {
    /**
     * 当登录相关的异步操作完成后调用此方法。
     */
    void onLoginProcessEnd();
}
