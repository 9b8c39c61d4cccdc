/*
 * Shows the stored seller's profile and lets an administrator open the editor. onCreate binds the
 * views first and then loads data, because loading needs the dialog helper created in initView.
 * loadBusinessDataDetail checks the network and requests "seller/viewByMOb/" plus the seller id.
 * It parses the reply with gs into BusinessInfoDetailBean and has BindData fill the text and image
 * views. data_statue records whether usable data arrived, and the "编辑" button needs it and user
 * type "2" before opening EditBusinessInfoDetailActivity with the loaded data.
 */
package com.dorraren.tobmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.model.BusinessInfoDetailBean;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.CommonUtils;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.Logger;
import com.dorraren.tobmobile.utils.ProgressDialogUtils;
import com.dorraren.tobmobile.utils.SPUtils;

import org.apache.http.Header;

public class BusinessInfoDetailActivity extends BaseActivity {
    private WebView wv_business_info;
    private Handler mHandler = new Handler();
    private BusinessInfoDetailBean.BusinessInfoData businessInfoData;
    private TextView business_name_text, business_province_text, business_officeAddr_text, business_phone_text,
            business_tel_text, business_category_text, business_sellersign_text, business_obligationOrg_text,
            business_orgCode_text, business_charterCode_text;
    private ImageView business_img_text, business_img2_text;
    private TextView num;
    private Intent intent;
    private ProgressDialogUtils dialogUtils;
    /**
     * data_statue is set true when a reply is parsed, then reset to false when the reply has no
     * data or the request fails. Only a true value allows editing.
     */
    private boolean data_statue = false;//是否已成功获取数据的状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.business_info_detail_activity);
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The profile is reloaded after any returning activity, whatever the request or result
        // code, so even a cancelled edit triggers a new request.
        initData();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
        // The catch covers only exceptions thrown while starting the request. The callbacks run
        // later and are outside this try.
        try {
            loadBusinessDataDetail();
        } catch (Exception e) {
            showToast("请求失败");
        }
    }

    /**
     * 联网获取商家详情数据
     */
    private void loadBusinessDataDetail() {
        if (!CommonUtils.isNetWorkConnected(this)) {
            showToast("请检查网络");
        } else {
            dialogUtils.showDialog();
            // If no seller id is stored, "3" is used, so the request still goes out with that id.
            String sellerId = (String) SPUtils.get(this, Constant.SELLERID, "3");
            String url = "seller/viewByMOb/" + sellerId;
            TwitterRestClient.get2(url, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String string = new String(responseBody);
                    // The flag is raised before the null check and lowered again below when the
                    // reply carries no data.
                    data_statue = true;
                    BusinessInfoDetailBean businessInfoDetailBean = gs.fromJson(string, BusinessInfoDetailBean.class);
                    if (businessInfoDetailBean.data == null) {
                        data_statue = false;
                        dialogUtils.dissDialog();
                        showToast("暂无数据");
                    } else {
                        businessInfoData = businessInfoDetailBean.data;
                        BindData(businessInfoData);
                        dialogUtils.dissDialog();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    dialogUtils.dissDialog();
                    showToast("请求失败");
                    data_statue = false;
                }
            });
        }
    }

    /**
     * The name is written only when non-empty, so a blank name keeps whatever the view showed. The
     * other text fields fall back to an empty string.
     */
    protected void BindData(BusinessInfoDetailBean.BusinessInfoData businessInfoData) {
        if (!TextUtils.isEmpty(businessInfoData.name)) {
            business_name_text.setText(businessInfoData.name);//名称
        }
        String provincetext1 = (businessInfoData.areaName == null ? "" : businessInfoData.areaName);
        String provincetext2 = (businessInfoData.areaName1 == null ? "" : businessInfoData.areaName1);
        String provincetext3 = (businessInfoData.areaName2 == null ? "" : businessInfoData.areaName2);
        // Missing parts become empty but the dashes stay; for example, areaName "A", areaName1
        // null and areaName2 "C" give "A--C".
        String provincetext = provincetext1 + "-" + provincetext2 + "-" + provincetext3;
        business_province_text.setText(provincetext);//省市区
        business_officeAddr_text.setText(businessInfoData.officeAddr == null ? "" : businessInfoData.officeAddr);//详细地址


        Logger.i("tag", "图片路径---http://203.0.113.10:8880/app-resource/resources/picture/" + businessInfoData.img);
        if (!TextUtils.isEmpty(businessInfoData.img)) {
            //加载图片
            Picasso.with(this).load(Constant.IP + "/app-resource/resources/picture/" + businessInfoData.img).into(business_img_text);
            Logger.i("tag", "图片路径：：：http://203.0.113.10:8880/app-resource/resources/picture/" + businessInfoData.img);
        }
        business_phone_text.setText(businessInfoData.phone == null ? "" : businessInfoData.phone);//手机号
        // The login name goes into num, which is bound to business_name_texts in initView.
        num.setText(businessInfoData.loginName == null ? "" : businessInfoData.loginName);//编码
        business_tel_text.setText(businessInfoData.tel == null ? "" : businessInfoData.tel);//电话
        //分类
        if (TextUtils.isEmpty(businessInfoData.category)) {
            business_category_text.setText("");
        } else if (businessInfoData.category.equals("2")) {
            business_category_text.setText("医疗健康");
        } else if (businessInfoData.category.equals("3")) {
            business_category_text.setText("母婴服务");
        } else {
            business_category_text.setText("早期教育");
        }
        //商家标识
        if (!TextUtils.isEmpty(businessInfoData.sellersign)) {
            // "0" means 商家 and any other non-empty value means 加盟商. An empty value leaves the
            // view's previous text.
            if (businessInfoData.sellersign.equals("0")) {
                business_sellersign_text.setText("商家");
            } else {
                business_sellersign_text.setText("加盟商");
            }
        }
        business_obligationOrg_text.setText(businessInfoData.remark == null ? "" : businessInfoData.remark);//简介
    }

    /**
     * 控件初始化
     */
    private void initView() {
        // The back button, title and save button are bound directly here. Back is then handled in
        // this class's onClick.
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
        message_title = (TextView) findViewById(R.id.message_title);
        message_title.setText("商家信息");
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText("编辑");
        tv_save.setOnClickListener(this);
        // The dialog helper must exist before initData runs, because loadBusinessDataDetail calls
        // showDialog on it.
        dialogUtils = new ProgressDialogUtils(this);
        business_name_text = (TextView) findViewById(R.id.business_name_text);
        num = (TextView) findViewById(R.id.business_name_texts);
        business_province_text = (TextView) findViewById(R.id.business_province_text);
        business_officeAddr_text = (TextView) findViewById(R.id.business_officeAddr_text);
        business_img_text = (ImageView) findViewById(R.id.business_img_text);
        business_phone_text = (TextView) findViewById(R.id.business_phone_text);
        business_tel_text = (TextView) findViewById(R.id.business_tel_text);
        business_category_text = (TextView) findViewById(R.id.business_category_text);
        business_sellersign_text = (TextView) findViewById(R.id.business_sellersign_text);
        business_obligationOrg_text = (TextView) findViewById(R.id.business_obligationOrg_text);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_save:
                if (data_statue) {
                    // Editing is allowed only when the stored user type is "2"; any other value,
                    // including a missing one, shows the no-permission toast.
                    if (((String) SPUtils.get(getApplicationContext(), Constant.USERTYPE, "")).equals("2")) {
                        intent = new Intent(this, EditBusinessInfoDetailActivity.class);
                        // The loaded data goes to the editor as an intent extra. The reload in
                        // onActivityResult then fetches the saved values again rather than reading
                        // this object.
                        intent.putExtra("BusinessInfoData", businessInfoData);
                        startActivityForResult(intent, 1);
                    } else {
                        showToast("您不是系统管理员,没有权限操作");
                    }
                } else {
                    showToast("无数据不支持编辑");
                }
                break;
        }
    }
}
