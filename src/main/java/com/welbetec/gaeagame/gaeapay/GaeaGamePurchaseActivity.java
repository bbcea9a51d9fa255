/*
 * Shows a payment dialog for one product and starts the purchase through whichever payment method
 * the user picks. onCreate reads the GaeaGamePayInfo extra, builds the view, and then attaches
 * click listeners, in that order. The pay buttons appear according to the bits of
 * GaeaGamePayConstant.PAY_CHANNEL, and each click records its type in the static payType. The
 * confirm button maps payType to a class name, loads that class by reflection and calls its
 * startPurCharse method. Activity results are forwarded to GaeaGamePay so the chosen payment code
 * can handle them.
 */
package com.welbetec.gaeagame.gaeapay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbetec.gaeagame.base.android.GaeaGameUtil;
import com.welbetec.gaeagame.gaeapay.model.GaeaGamePayInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil.getIdResIDByName;
import static com.welbetec.gaeagame.base.android.utils.GaeaGameRhelperUtil.getLayoutResIDByName;

public class GaeaGamePurchaseActivity extends Activity {
    private static final String TAG = "GaeaGamePurchaseActivity";
    /**
     * Codes for the selected payment method. payType holds one of these codes, or 0 once initBtn
     * clears the selection. Because payType is static, every instance of this activity shares it.
     */
    static final int GOOGLEPAY_TYPE = 2001;
    static final int MYCARDPAY_TYPE = 2002;
    static final int TWDGD_TYPE = 2003;
    static int payType;
    TextView tv_pay_goodname;
    TextView tv_currency_symbo;//货币符号
    TextView tv_pay_amount; //商品价格
    Button pay_confirm;
    ImageView pay_close;
    FrameLayout pay_viewpager_container;//存放viewpager的容器；

    //支付方式
    ImageView btn_pay_google;
    ImageView btn_pay_mycard;
    ImageView btn_pay_dgd;


    ViewPager viewPager;
    /**
     * Pages backing the ViewPager, read by position through GaeaPayPagerAdapter. initView adds
     * exactly one page.
     */
    List<View> pageviewList = new ArrayList<>();

    GaeaGamePayInfo gaeaPayInfo;

    /**
     * Creates the ViewPager inside its container, inflates the single page of pay buttons, and
     * fills in product name, currency symbol and price. It reads gaeaPayInfo, so onCreate must set
     * that field first.
     */
    void initView() {

        tv_pay_goodname = (TextView) findViewById(getIdResIDByName(this, "tv_pay_goodname"));
        tv_currency_symbo = (TextView) findViewById(getIdResIDByName(this, "tv_currency_symbo"));
        tv_pay_amount = (TextView) findViewById(getIdResIDByName(this, "tv_pay_amount"));
        pay_confirm = (Button) findViewById(getIdResIDByName(this, "pay_confirm"));
        pay_close = (ImageView) findViewById(getIdResIDByName(this, "pay_close"));
        pay_viewpager_container = (FrameLayout) findViewById(getIdResIDByName(this, "pay_viewpager_container"));

        viewPager = new ViewPager(this);
        viewPager.setId(getIdResIDByName(this, "myViewPager_storebuy"));
        pay_viewpager_container.addView(viewPager);


        //第一个view
        View view = getLayoutInflater().inflate(getLayoutResIDByName(this, "com_gaeagame_paydialog_vpitem"), null);

        // PAY_CHANNEL is read as bit flags: bits 1, 2 and 4 each reveal one button, and a button
        // field stays null when its bit is clear. For example, PAY_CHANNEL 5 shows btn_pay_google
        // and btn_pay_dgd and leaves btn_pay_mycard null.
        if ((GaeaGamePayConstant.PAY_CHANNEL & 1) > 0) {
            btn_pay_google = (ImageView) view.findViewById(getIdResIDByName(this, "btn_pay_google"));
            btn_pay_google.setVisibility(View.VISIBLE);
        }
        if ((GaeaGamePayConstant.PAY_CHANNEL & 2) > 0) {
            btn_pay_mycard = (ImageView) view.findViewById(getIdResIDByName(this, "btn_pay_mycard"));
            btn_pay_mycard.setVisibility(View.VISIBLE);
        }

        if ((GaeaGamePayConstant.PAY_CHANNEL & 4) > 0) {
            btn_pay_dgd = (ImageView) view.findViewById(getIdResIDByName(this, "btn_pay_dgd"));
            btn_pay_dgd.setVisibility(View.VISIBLE);
        }

        pageviewList.add(view);
        viewPager.setAdapter(new GaeaPayPagerAdapter());
        viewPager.setCurrentItem(0);

        // A button is preselected only when bit 1 revealed btn_pay_google. Otherwise no button
        // starts selected and payType is not set here.
        if (btn_pay_google != null) {
            btn_pay_google.setSelected(true);
            payType = GOOGLEPAY_TYPE;
        }


        //初始化商品信息

        tv_pay_goodname.setText(gaeaPayInfo.getProductName());
        // Currency codes other than the three listed fall back to "$". For example, "TWD" shows
        // "NT$" and any other code shows "$".
        String currencySymbo = "$";
        switch (gaeaPayInfo.getProductCurrency()) {
            case "HKD":
                currencySymbo = "HK$";
                break;
            case "CNY":
                currencySymbo = "¥";
                break;
            case "TWD":
                currencySymbo = "NT$";
                break;
        }
        tv_currency_symbo.setText(currencySymbo);
        // The price string is shown exactly as given, with no formatting.
        tv_pay_amount.setText(gaeaPayInfo.getProductPrice());


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from activities that the payment object starts with this activity as host are
        // passed on to GaeaGamePay.
        GaeaGamePay.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaeaGameUtil.setAutoFullScreen(getWindow());
        // The layout must be set before initView, because its findViewById calls search this
        // content view.
        setContentView(getLayoutResIDByName(this, "com_gaeagame_paydialog"));
        gaeaPayInfo = (GaeaGamePayInfo) getIntent().getSerializableExtra("gaeaPayInfo");
        initView();
        // This must run after initView, because listeners are attached only to the buttons
        // initView found.
        setClickListener();
        setFinishOnTouchOutside(false);
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // The back key closes the dialog, and the key event still reaches super afterwards.
        if (i == KeyEvent.KEYCODE_BACK) finish();
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Full-screen mode is applied again each time the window regains focus, as it was in
            // onCreate.
            GaeaGameUtil.setAutoFullScreen(getWindow());
        }
        super.onWindowFocusChanged(hasFocus);
    }

    //number to string, whole values without decimals
    String getIntOrDouble(String str) {
        double d = TextUtils.isEmpty(str) ? 0d : Double.valueOf(str);
        int i = (int) d;
        if (d == i) {
            return i + "";
        }
        return d + "";
    }

    /**
     * Clears the selection on every existing button and resets payType to 0. Each click handler
     * calls this before selecting its own button, so at most one button is selected.
     */
    void initBtn() {
        if (btn_pay_google != null) btn_pay_google.setSelected(false);
        if (btn_pay_mycard != null) btn_pay_mycard.setSelected(false);
        if (btn_pay_dgd != null) btn_pay_dgd.setSelected(false);
        payType = 0;
    }

    void setClickListener() {
        if (btn_pay_google != null) {
            btn_pay_google.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initBtn();
                    view.setSelected(true);
                    payType = GOOGLEPAY_TYPE;
                }
            });
        }
        if (btn_pay_mycard != null) {
            btn_pay_mycard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initBtn();
                    view.setSelected(true);
                    payType = MYCARDPAY_TYPE;
                }
            });
        }
        if (btn_pay_dgd != null) {
            btn_pay_dgd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    initBtn();
                    view.setSelected(true);
                    payType = TWDGD_TYPE;
                }
            });
        }
        pay_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 判断支付方式进行支付
                String classname = "";
                if (payType == GOOGLEPAY_TYPE) {
                    classname = "com.welbetec.gaeagame.googlepay.GaeaGoogleInAppPurchaseV3";
                } else if (payType == MYCARDPAY_TYPE) {
                    classname = "com.welbetec.gaeagame.mycard.GaeaMyCardPay";
                } else if (payType == TWDGD_TYPE) {
                    classname = "com.welbetec.gaeagame.dgdpay.GaeaDgdPay";
                }
                try {
                    if (!TextUtils.isEmpty(classname)) {
                        Class<?> aClass = Class.forName(classname);
                        Constructor<?> constructor = aClass.getConstructor(Activity.class, String.class);
                        // The second constructor argument is the channel name from the pay info,
                        // for example "mulpay" when PAY_CHANNEL combines several bits.
                        Object payObject = constructor.newInstance(GaeaGamePurchaseActivity.this, gaeaPayInfo.getPayChannel());
                        Method startPurCharse = aClass.getMethod("startPurCharse", GaeaGamePayInfo.class);
                        startPurCharse.invoke(payObject, gaeaPayInfo);
                    } else {
                        // With no method selected (payType 0), the dialog closes without starting
                        // a payment.
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });

        pay_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaeaGamePurchaseActivity.this.finish();
            }
        });
    }

    /**
     * Serves the pages of pageviewList, using each page view itself as the key object.
     */
    class GaeaPayPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageviewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // An identity check is enough, because instantiateItem returns the page view itself as
            // the key.
            return view == o;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pageviewList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageviewList.get(position));
            return pageviewList.get(position);
        }
    }
}
