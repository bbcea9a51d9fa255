package com.velrizo.google.gshare.listener;

import com.velrizo.google.gshare.GShareChannel;
import com.velrizo.google.gshare.GShareResultCode;

/**
 * 媒体分享回调接口监听
 *
 */
public interface GShareListener {

    /**
     * 媒体分享回调
     *
     * @param gShareChannel 分享渠道
     * @param resultCode 结果码
     * @param message 执行结果
     */
    public void onResult(GShareChannel gShareChannel, GShareResultCode resultCode, String message);

}
