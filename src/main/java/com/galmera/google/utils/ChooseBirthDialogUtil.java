/*
 * Shows a full-screen year-month-day wheel for choosing a birthday and reports the outcome through
 * the caller's ResultHandler. initCustomTimePicker builds and shows the picker. The save button
 * asks for confirmation, then the picker's returnData drives onTimeSelect, which posts the date to
 * the account reportUserInfo endpoint. The close icon either finishes quietly with a success code
 * or, after a confirmation that may clear the login token and stored user id, reports
 * ERROR_CODE_BIRTH_NOT_CHOOSE.
 */
package com.galmera.google.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.galmera.android.utils.CommonDialog;
import com.galmera.android.utils.SharedPreferencesUtil;
import com.galmera.android.utils.net.HttpConfig;
import com.galmera.gcore.R;
import com.galmera.ghomecore.api.GHCApi;
import com.galmera.ghomecore.contants.Domain;
import com.galmera.ghomecore.contants.ErrorCode;
import com.galmera.ghomecore.util.GHomeRequest;
import com.galmera.ghomecore.util.ResourceFinder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChooseBirthDialogUtil {
    private static final String TAG = "GHome-ChooseBirthDialogUtil";
    /**
     * Set in initCustomTimePicker before the picker is shown. Every listener below dismisses or
     * reads through this field, so initCustomTimePicker must run before any of them can fire.
     */
    private TimePickerView pvCustomTime;
    private final Activity activity;
    private final GHCApi.ResultHandler handler;
    /**
     * Selects the close behaviour. 3 closes silently. 1 and 2 show different close warnings, and 1
     * also clears the session on confirm. 1 also closes silently when needShowCloseTip is false.
     */
    private final int fromWhere;
    private final boolean needShowCloseTip;

    /**
     * Static, so it is shared by all instances and replaced on every construction. Success
     * callbacks return this map rather than the server's reply map.
     */
    private static Map<String, String> loginMap = new HashMap<>();

    public ChooseBirthDialogUtil(Activity activity, int fromWhere, boolean needShowCloseTip, GHCApi.ResultHandler handler, Map<String, String> user) {
        this.activity = activity;
        this.handler = handler;
        this.fromWhere = fromWhere;
        this.needShowCloseTip = needShowCloseTip;
        loginMap = user;
    }


    /**
     * The selectable range runs from the first day of 1900 to the last day of the year given by
     * getWeekYear, and the wheel starts on the first day of that year.
     */
    public void initCustomTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        int yeayMin = selectedDate.getWeekYear();
        selectedDate.set(yeayMin, 0, 1);
        Calendar startDate = Calendar.getInstance();
        startDate.set(1900, 0, 1);

        Calendar endDate = Calendar.getInstance();
        endDate.set(yeayMin, 11, 31);

        TimePickerBuilder timePickerBuilder = new TimePickerBuilder(activity, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // Formats the chosen day as yyyy-MM-dd, so the fifth of March in year Y becomes
                // Y-03-05, and sends it as the birthday parameter.
                SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
                Map<String, String> params = new HashMap<>();
                params.put("birthday", dateFormat.format(date));
                GHomeRequest.PostSecurity(activity, Domain.HOST + "/nation/account/reportUserInfo",
                        params, null, new GHCApi.ResultHandler() {
                    @Override
                    public void handleResult(int returnCode, String msg, Map<String, String> userDataMap) {
                        // On failure the picker stays open so the user can pick again. The caller
                        // gets ERROR_CODE_BIRTH_NOT_CHOOSE with the server's message and map.
                        if (returnCode != 0) {
                            handler.handleResult(ErrorCode.ERROR_CODE_BIRTH_NOT_CHOOSE, msg, userDataMap);
                            return;
                        }
                        pvCustomTime.dismiss();
                        // Success passes loginMap instead of the reply map, so the caller receives
                        // the user data given at construction.
                        handler.handleResult(returnCode, msg, loginMap);
                    }
                }, true);
            }
        }).setBgColor(Color.TRANSPARENT)
                .setTitleBgColor(Color.TRANSPARENT)
                .setTextColorCenter(Color.WHITE)
                .setTextColorOut(Color.GRAY)
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.g_ghome_year_month, new CustomListener() {
                    @Override
                    public void customLayout(final View v) {
                        Button tvSubmit = (Button) v.findViewById(R.id.btn_save);
                        ImageView ivCancel = (ImageView) v.findViewById(R.id.iv_close);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Saving goes through a confirmation dialog. Its cancel button
                                // does nothing and leaves the picker open.
                                new CommonDialog.Builder(activity).setDescribe2(ResourceFinder.getString(activity, "gl_choose_year_month_save_tip_tag")).setHighlightColor(Color.TRANSPARENT)
                                        .setConfirmStr(ResourceFinder.getString(activity, "gl_guest_confirm")).setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                                            @Override
                                            public void onClick(final Dialog dialog, View which) {
                                                // returnData hands the wheel's current date to the
                                                // OnTimeSelectListener above, which starts the
                                                // upload.
                                                pvCustomTime.returnData();
                                            }
                                        }).setCancelStr(ResourceFinder.getString(activity, "gl_guest_cancel")).setCancelOnClickListener(new CommonDialog.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View view) {

                                    }
                                }).create().show();
                            }
                        });

                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Case 3, or case 1 with no close tip, ends without a prompt and
                                // reports code 0 with loginMap, the same result a successful save
                                // produces.
                                if (fromWhere == 3 || (fromWhere == 1 && !needShowCloseTip)) {
                                    pvCustomTime.dismiss();
                                    handler.handleResult(0, ErrorCode.getErrMsg(0), loginMap);
                                    return;
                                }
                                String describe = "";
                                if (fromWhere == 1) {
                                    describe = ResourceFinder.getString(activity, "gl_choose_year_month_close_tip_tag");
                                } else if (fromWhere == 2) {
                                    describe = ResourceFinder.getString(activity, "gl_choose_year_month_close_tip_pay_tag");
                                }
                                new CommonDialog.Builder(activity).setDescribe2(describe).setHighlightColor(Color.TRANSPARENT)
                                        .setConfirmStr(ResourceFinder.getString(activity, "gl_guest_confirm")).setConfirmOnClickListener(new CommonDialog.OnClickListener() {
                                            @Override
                                            public void onClick(final Dialog dialog, View which) {
                                                // Only case 1 clears the HTTP token and the stored
                                                // UserId before the failure is reported.
                                                if (fromWhere == 1) {
                                                    HttpConfig.TOKEN = "";
                                                    SharedPreferencesUtil.setSharedPreferences(activity, "UserId", "");
                                                }
                                                pvCustomTime.dismiss();
                                                if (handler != null) {
                                                    handler.handleResult(ErrorCode.ERROR_CODE_BIRTH_NOT_CHOOSE, ErrorCode.getErrMsg(ErrorCode.ERROR_CODE_BIRTH_NOT_CHOOSE), new HashMap<String, String>());
                                                }
                                            }
                                        }).setCancelStr(ResourceFinder.getString(activity, "gl_guest_cancel")).setCancelOnClickListener(new CommonDialog.OnClickListener() {
                                    @Override
                                    public void onClick(Dialog dialog, View view) {

                                    }
                                }).create().show();
                            }
                        });
                    }
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel(ResourceFinder.getString(activity, "gl_choose_year"), ResourceFinder.getString(activity, "gl_choose_month"), ResourceFinder.getString(activity, "gl_choose_day"), "", "", "")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label
                .setDividerColor(Color.TRANSPARENT)//设置分割线的颜色
                .isDialog(false)
                .setOutSideCancelable(false);

        // The local variable shadows the field. Assigning the field before show() is what lets the
        // listeners dismiss this picker.
        TimePickerView pvCustomTime = timePickerBuilder.build();
        this.pvCustomTime = pvCustomTime;
        pvCustomTime.show();

    }
}
