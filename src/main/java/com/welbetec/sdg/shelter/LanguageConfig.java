/*
 * Picks the text for a permission prompt based on the default locale. GetLanguage turns the locale
 * into an index, and each accessor reads its array at that index. The locale is read again on
 * every call, so a locale change shows up on the next call.
 */
package com.welbetec.sdg.shelter;

import java.util.Locale;

public class LanguageConfig {

    /**
     * The position in each array must match GetLanguage's return values: zh-CN, zh-TW, en, ja, ko.
     * Each array needs all five entries, or an accessor will throw ArrayIndexOutOfBoundsException.
     */
    private static String[] PermissionTitle = {
            "提示",
            "提示",
            "Attention",
            "ATTENTION",
            "??"
    };

    private static String[] PermissionRetryContent = {
            "为了确保游戏能正常运行，请同意以下权限",
            "為了確保遊戲能正常執行，請同意以下權限",
            "To ensure the game runs properly on your device, please agree to the following permissions",
            "ゲームの正常な動作を保証するため、以下の権限を許可してください",
            "???? ?? ??? ?? ??? ?? ??? ??????."
    };

    private static String[] PermissionRetry = {
            "确定",
            "確定",
            "Confirm",
            "確認",
            "??"
    };

    private static String[] PermissionSettingContent = {
            "读写权限为必须权限，请到设置界面打开读写权限",
            "讀寫權限為必要權限，請到設定介面打開讀寫權限",
            "Read and write permissions are required. Please go to Settings to open read and write permissions. ",
            "読み取りおよび書き込み権限は必須です。設定より許可してください。",
            "?? ??? ?? ?????. ??? ???? ?????? ?? ??? ??????."
    };

    private static String[] PermissionSetting = {
            "确定",
            "確定",
            "Confirm",
            "確認",
            "??"
    };

    /**
     * The language code is checked before anything else. Any language not listed falls back to 0.
     * For example, de-DE gives 0 and en-GB gives 2.
     */
    private static int GetLanguage() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();

        // The country is needed only for zh, because both Chinese variants share that language
        // code. zh-HK and zh-SG fall through to the final else and get 0.
        if (language.equals("zh") && country.equals("CN"))
        {
            return 0;
        }
        else if (language.equals("zh") && country.equals("TW"))
        {
            return 1;
        }
        else if (language.equals("en"))
        {
            return 2;
        }
        else if (language.equals("ja"))
        {
            return 3;
        }
        else if (language.equals("ko"))
        {
            return 4;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Each accessor calls GetLanguage again, so the default locale is read once per string.
     */
    public static String StrPermissionTitle() {
        return PermissionTitle[GetLanguage()];
    }

    public static String StrPermissionRetryContent() {
        return PermissionRetryContent[GetLanguage()];
    }

    public static String StrPermissionRetry() {
        return PermissionRetry[GetLanguage()];
    }

    public static String StrPermissionSettingContent() {
        return PermissionSettingContent[GetLanguage()];
    }

    public static String StrPermissionSetting() {
        return PermissionSetting[GetLanguage()];
    }

}
