package com.velrizo.google.gshare;

/**
 * Outcome codes sent to GShareListener.onResult; every value except Success and Cancel comes with
 * a short message.
 */
public enum GShareResultCode {

    /// 分享成功
    GShareResultSuccess,

    /// 分享取消
    GShareResultCancel,

    /// 分享文本为空
    GShareResultTextNull,

    /// 分享链接为空
    GShareResultURLNull,

    /// 分享图片为空
    GShareResultImageNull,

    /// 渠道不支持该分享
    GShareResultIDisableShareType,

    /// 分享的渠道未安装
    GShareResultChannelNotInstall,

    /// 未知渠道
    GShareResultUnknowChannel,

    /// 错误
    GShareResultError,

}
