/*
 * Lets a seller edit their business profile and post it to the server. onCreate binds the views,
 * then fills them from a BusinessInfoData extra; bindData also seeds the province, city and
 * district ids that are sent on save. Tapping the region field parses a bundled JSON file into
 * parallel name and id arrays and shows a three-wheel picker, whose listeners keep the shared
 * names (province, cityTxt, area) and ids (p_id, c_id, c_c_id) matched to the wheels. Tapping the
 * image runs the camera or gallery, then the system crop screen, and the result ends up in file1.
 * loadToSave sends the form with that file as a multipart post and closes the screen with
 * RESULT_OK on success.
 */
package com.dorraren.tobmobile.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.adapter.AbstractWheelTextAdapter;
import com.dorraren.tobmobile.adapter.ArrayWheelAdapter;
import com.dorraren.tobmobile.model.BusinessInfoDetailBean;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.ProgressDialogUtils;
import com.dorraren.tobmobile.utils.SPUtils;
import com.dorraren.tobmobile.view.ActionSheetDialog;
import com.dorraren.tobmobile.view.MyAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields such as ib_back, message_title, tv_save and params, along with showToast and the base
 * onClick, are inherited from BaseActivity and used here without being declared.
 */
public class EditBusinessInfoDetailActivity extends BaseActivity {

    // 地址列表
    private String[] PROVINCES;// 省
    /**
     * Indexed [province][city]; parseJSON sizes each province's row to its own number of cities.
     */
    private String[][] CITIES;// 市
    /**
     * Indexed [province][city][district] and filled in the same pass as CITIES.
     */
    private String[][][] COUNTIES;// 区

    /**
     * Server ids parallel to the name arrays, so one set of wheel indices picks both a name and
     * its id.
     */
    private int[] P_ID;// 省
    private int[][] C_ID;// 市
    private int[][][] C_C_ID;// 区

    /* 用来标识请求照相功能的activity */
    private static final int CAMERA_REQUEST_CODE = 1;
    /* 用来标识请求gallery的activity */
    private static final int IMAGE_REQUEST_CODE = 0;
    /* 用来标识请求裁剪图片后的activity */
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Uri of the camera's output file, rebuilt in onActivityResult from str_time before cropping.
     */
    private Uri url;
    private ProgressDialogUtils dialogUtils;
    private String img_url;
    /**
     * Uri last handed to the crop screen; getImageToView checks its scheme to decide where the
     * image comes from.
     */
    private Uri path;
    public static final String TAG = "EditBusinessInfoDetailActivity";

    /**
     * Fixed name of the cropped-bitmap file in the storage root; camera captures use it with the
     * str_time prefix.
     */
    private static final String IMAGE_FILE_NAME = "business_logo.jpg";//图片名称

    private EditText product_name;//商家名称
    private EditText business_province_text;//省份城市（所在区域）
    private EditText business_officeAddr_text;//所在地址
    private ImageView business_img_text;//商家图片

    private RadioGroup business_category_text;//所属行业
    private RadioButton business_category_text1;
    private RadioButton business_category_text2;
    private RadioButton business_category_text3;

    private EditText business_tel_text;//商家电话
    private RadioGroup business_businessScope_text;//营业执照类别
    private RadioButton business_businessScope_text1;
    private RadioButton business_businessScope_text2;

    private EditText business_charterCode_text;//营业执照注册号
    private EditText business_orgCode_text;//组织机构或税务登记证号
    private EditText business_obligationOrg_text;//营业执照的责任机关


    //商家信息数据bean
    private BusinessInfoDetailBean.BusinessInfoData businessInfoData;
    /**
     * Server code of the chosen industry ("2", "3" or "6"), set by bindData and the radio
     * listener; save stops with a toast while it is null or empty.
     */
    private String category_text; //所属行业
    private String businessScope_text;//营业执照类别
    /**
     * Region ids sent on save; they stay 0 unless bindData parses them from the bean or the picker
     * sets them.
     */
    private int p_id;//商家注册省市区
    private int c_id;
    private int c_c_id;
    /**
     * Image to upload, set by getImageToView or saveBitmap; null until an image is chosen on this
     * screen.
     */
    private File file1;
    /**
     * Timestamp prefix for the camera file name, set each time the photo dialog opens so that the
     * capture and the later lookup use the same name.
     */
    private String str_time;
    /**
     * Sent as isFiles; it becomes "1" once a new image is attached and is never reset.
     */
    private String isFiles = "";
    /**
     * Names shown in the region field when the picker's OK button is pressed; dialogm and its
     * wheel listeners set them.
     */
    private String province;
    private String cityTxt;
    private String area;
    private String cityname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_business_info_detail_activity);

        // Views must exist before initData, because bindData writes into them.
        initView();

        initData();
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Without this extra, no field is filled in and the region ids keep their defaults.
        businessInfoData = (BusinessInfoDetailBean.BusinessInfoData) getIntent().getSerializableExtra("BusinessInfoData");
        if (businessInfoData != null) {
            bindData(businessInfoData);
        }
    }

    /**
     * 加载数据
     *
     * @param businessInfoData
     */
    private void bindData(BusinessInfoDetailBean.BusinessInfoData businessInfoData) {
        product_name.setText(businessInfoData.name == null ? "" : businessInfoData.name);
        String provincetext1 = businessInfoData.areaName == null ? "" : businessInfoData.areaName;
        String provincetext2 = businessInfoData.areaName1 == null ? "" : businessInfoData.areaName1;
        String provincetext3 = businessInfoData.areaName2 == null ? "" : businessInfoData.areaName2;

        // A null name becomes empty, so the names A, B and C give "A-B-C", and three nulls give
        // "--".
        String provincetext = provincetext1 + "-" + provincetext2 + "-" + provincetext3;

        business_province_text.setText(provincetext);
        business_officeAddr_text.setText(businessInfoData.officeAddr == null ? "" : businessInfoData.officeAddr);
        if (!TextUtils.isEmpty(businessInfoData.img)) {
            // Image names are appended to the server's picture path under Constant.IP.
            Picasso.with(this)
                    .load(Constant.IP + "/resource/resources/picture/" + businessInfoData.img)
                    .into(business_img_text);
        }
        // Both images load into the same view; Picasso replaces an earlier pending request for a
        // target, so img2 is the one shown when both are set.
        if (!TextUtils.isEmpty(businessInfoData.img2)) {
            Picasso.with(this)
                    .load(Constant.IP + "/resource/resources/picture/" + businessInfoData.img2)
                    .into(business_img_text);
        }

        business_tel_text.setText(businessInfoData.tel == null ? "" : businessInfoData.tel);

        // "2" maps to the first button, "3" to the second and any other non-empty value to the
        // third; check() also fires the group listener, which stores the same code.
        if (!TextUtils.isEmpty(businessInfoData.category)) {
            if (businessInfoData.category.equals("2")) {
                business_category_text.check(R.id.business_category_text1);
                category_text = "2";
            } else if (businessInfoData.category.equals("3")) {
                category_text = "3";
                business_category_text.check(R.id.business_category_text2);
            } else {
                category_text = "6";
                business_category_text.check(R.id.business_category_text3);
            }
        }
        // Only "0" checks the first licence button; any other value checks the second. Save sends
        // the checked button's value, or the original sellersign while neither is checked.
        if (!TextUtils.isEmpty(businessInfoData.sellersign)) {
            if (businessInfoData.sellersign.equals("0")) {
                business_businessScope_text1.setChecked(true);
            } else {
                business_businessScope_text2.setChecked(true);
            }
        }
        business_charterCode_text.setText(businessInfoData.charterCode == null ? "" : businessInfoData.charterCode);
        business_orgCode_text.setText(businessInfoData.orgCode == null ? "" : businessInfoData.orgCode);
        business_obligationOrg_text.setText(businessInfoData.remark == null ? "" : businessInfoData.remark);

        // Ids are parsed only when all three are present; Integer.valueOf throws
        // NumberFormatException on non-numeric text.
        if (businessInfoData.province != null && businessInfoData.city != null && businessInfoData.area != null) {
            p_id = Integer.valueOf(businessInfoData.province);
            c_id = Integer.valueOf(businessInfoData.city);
            c_c_id = Integer.valueOf(businessInfoData.area);
        }

    }

    /**
     * 初始化布局
     */
    private void initView() {
        // 返回键
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        // The activity handles every click itself; onClick dispatches by view id.
        ib_back.setOnClickListener(this);
        // 设置标题
        message_title = (TextView) findViewById(R.id.message_title);
        message_title.setText("编辑商家信息");

        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText("保存");
        tv_save.setOnClickListener(this);

        dialogUtils = new ProgressDialogUtils(this);

        product_name = (EditText) findViewById(R.id.product_name);

        business_province_text = (EditText) findViewById(R.id.business_province_text);
        // Clicking the region field opens the wheel picker instead of accepting typed text.
        business_province_text.setOnClickListener(this);

        business_officeAddr_text = (EditText) findViewById(R.id.business_officeAddr_text);
        business_img_text = (ImageView) findViewById(R.id.business_img_text);
        // Clicking the image opens the camera/gallery choice.
        business_img_text.setOnClickListener(this);

        business_tel_text = (EditText) findViewById(R.id.business_tel_text);
        business_category_text = (RadioGroup) findViewById(R.id.business_category_text);
        business_category_text1 = (RadioButton) findViewById(R.id.business_category_text1);
        business_category_text2 = (RadioButton) findViewById(R.id.business_category_text2);
        business_category_text3 = (RadioButton) findViewById(R.id.business_category_text3);

        // Converts the checked button into a server code; any id other than the first two buttons,
        // including -1 when the group is cleared, gives "6".
        business_category_text.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                System.out.println(checkedId);
                if (checkedId == R.id.business_category_text1) {
                    category_text = "2";
                } else if (checkedId == R.id.business_category_text2) {
                    category_text = "3";
                } else {
                    category_text = "6";
                }
            }
        });

        business_businessScope_text = (RadioGroup) findViewById(R.id.business_businessScope_text);
        business_businessScope_text1 = (RadioButton) findViewById(R.id.business_businessScope_text1);
        business_businessScope_text2 = (RadioButton) findViewById(R.id.business_businessScope_text2);

        business_charterCode_text = (EditText) findViewById(R.id.business_charterCode_text);
        business_orgCode_text = (EditText) findViewById(R.id.business_orgCode_text);
        business_obligationOrg_text = (EditText) findViewById(R.id.business_obligationOrg_text);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity gets the click first, then the ids handled here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.business_province_text:
                ShowAreaDialog();
                break;
            case R.id.business_img_text:
                showPhotoDialog();
                break;
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_save:
                loadToSave(); // 保存按钮操作
                break;
        }
    }

    /**
     * 修改保存商家信息
     */
    private void loadToSave() {
        // The progress dialog opens first, so each path below (validation failure, success,
        // failure) dismisses it.
        dialogUtils.showDialog();
        String sellerId = (String) SPUtils.get(EditBusinessInfoDetailActivity.this, Constant.SELLERID, "");
        // The path used for the request is rebuilt further down from the same preference key, with
        // a different default.
        String url = "seller/update/" + sellerId;
        String officeAddr_text = business_officeAddr_text.getText().toString().trim();
        File myFile = null;
        // A newly chosen image is attached and marks isFiles; if none was chosen this time, myFile
        // stays null.
        if (file1 == null) {
            if (TextUtils.isEmpty(businessInfoData.img)) {
                myFile = null;
            }
        } else {
            isFiles = "1";
            myFile = file1;
        }
        String tel_text = business_tel_text.getText().toString().trim();
        // Industry is the only field checked; empty text fields are sent as empty strings.
        if (TextUtils.isEmpty(category_text)) {
            dialogUtils.dissDialog();
            showToast("所属行业不能为空");
        } else {
            String charterCode_text = business_charterCode_text.getText().toString().trim();
            String orgCode_text = business_orgCode_text.getText().toString().trim();
            String obligationOrg = business_obligationOrg_text.getText().toString();

            params = new RequestParams();
            // Ids are the bean's values, the picker's last position, or 0 if neither set them.
            params.put("province", p_id);
            params.put("city", c_id);
            params.put("area", c_c_id);
            params.put("officeAddr", officeAddr_text);
            params.put("isFiles", isFiles);
            // put with a File declares FileNotFoundException; if it is thrown, the form is sent
            // without myfile.
            try {
                params.put("myfile", myFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            params.put("tel", tel_text);
            params.put("category", category_text);
            params.put("charterCode", charterCode_text);
            params.put("orgCode", orgCode_text);
            params.put("sellersign", business_businessScope_text1.isChecked() ? "0"
                    : business_businessScope_text2.isChecked() ? "1" : businessInfoData.sellersign);
            params.put("remark", obligationOrg);

            // "3" is the seller id used when none is stored in preferences.
            String id = (String) SPUtils.get(this, Constant.SELLERID, "3");

            url = "seller/update/" + id;
            // post2 sends the form to the seller update path; both callbacks dismiss the progress
            // dialog before showing a toast.
            TwitterRestClient.post2(this, url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    dialogUtils.dissDialog();
                    showToast("保存成功");
                    // RESULT_OK tells the caller the data changed. The activity finishes before
                    // the picked image's local copy is deleted.
                    setResult(RESULT_OK);
                    finish();
                    // Removes only the cropped-bitmap file written by saveBitmap; a gallery file
                    // that file1 points at is left alone.
                    new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME).delete();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // responseBody can be null when no response arrived, for example on a
                    // connection error.
                    String str = responseBody == null ? "" : new String(responseBody);
                    Log.i(TAG, str);
                    dialogUtils.dissDialog();
                    showToast("请求失败");
                }
            });
        }
    }

    /**
     * 调用系统的裁剪
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // Saves the source Uri, which getImageToView reads after the crop returns.
        this.path = uri;
        // Asks for a 1:1 crop scaled to 320x320; because return-data is true, the cropped Bitmap
        // comes back in the result's "data" extra.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 结果码不等于取消时候
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    // The gallery pick returns the chosen image's content Uri in the result
                    // intent.
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    if (hasSdcard()) {
                        // Rebuilds the path the capture was told to write to, using the str_time
                        // saved when the dialog opened.
                        File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + str_time + IMAGE_FILE_NAME);
                        url = Uri.fromFile(tempFile);
                        startPhotoZoom(url);
                    } else {
                        Toast.makeText(EditBusinessInfoDetailActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }
                    break;
                case RESULT_REQUEST_CODE:
                    if (data != null) {
                        // A crop result with no intent is ignored, and file1 keeps its earlier
                        // value.
                        getImageToView(data);
                    }
                    break;
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showPhotoDialog() {      //照片dialog
        // Fourteen digits from year down to seconds, so each opening of the dialog gives a new
        // camera file name.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        str_time = format.format(date);
        new ActionSheetDialog(this).builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可用，存储照片文件
                        if (hasSdcard()) {
                            // The capture goes to a file only when storage is mounted;
                            // onActivityResult checks the same condition before looking for that
                            // file.
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), str_time + IMAGE_FILE_NAME)));
                        }
                        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                    }
                }).addSheetItem("从手机相册选取", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int which) {
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                // ACTION_PICK on the MediaStore images Uri opens the gallery and returns a content
                // Uri.
                intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intentFromGallery.setAction(Intent.ACTION_PICK);
                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
            }
        }).show();
    }

    /**
     * True only when external storage is mounted read-write; a read-only mount counts as absent.
     */
    private boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 更新商家头像显示
     *
     * @param data
     */
    private void getImageToView(Intent data) {


        // With no network connection, the cropped image is dropped and file1 keeps its earlier
        // value.
        if (!TwitterRestClient.isNetworkConnected(EditBusinessInfoDetailActivity.this)) {
            showToast("网络无效");
        } else {
            if (path.toString().contains("content://")) {
                String[] imgs = {MediaStore.Images.Media.DATA};//将图片URI转换成存储路径
                // managedQuery ties the cursor to the activity's lifecycle.
                Cursor cursor = this.managedQuery(path, imgs, null, null, null);
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // Reads the first row only; the query is expected to return one row for a single
                // image Uri.
                cursor.moveToFirst();
                img_url = cursor.getString(index);
                file1 = new File(img_url);
                business_img_text.setImageURI(Uri.fromFile(file1));
            } else {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap bitmap = extras.getParcelable("data");
                    business_img_text.setImageBitmap(bitmap);
                    saveBitmap(bitmap);
                }
            }
        }
    }

    /**
     * 下载网络图片到手机，压缩文件
     *
     * @param urlString
     */
    private void getCaFile(final String urlString) {
        // Download and decode run on a new thread because network I/O is not allowed on the main
        // thread; saveBitmap then replaces business_logo.jpg and file1 from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(urlString);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    // try-with-resources closes the stream after decoding; decodeStream returns
                    // null for data it cannot decode.
                    try (InputStream inputStream = conn.getInputStream()) {
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        saveBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * 指定目录清除缓存
     */
    public static void cleanCustomCache(String filePath) {
        // Deletes the entries directly inside filePath; it does not go into subdirectories, so a
        // non-empty subdirectory fails to delete.
        deleteFilesByDirectory(new File(filePath));
    }

    /**清除缓存，删除某目录下的文件
     * @param directory
     */
    private static void deleteFilesByDirectory(File directory) {

        // Does nothing when the path is null, missing or not a directory.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    /**
     * 保存图片到SDCard卡
     * @param mBitmap
     */
    public void saveBitmap(Bitmap mBitmap) {
        File root = Environment.getExternalStorageDirectory();
        // Writes to the same name in the storage root every time, replacing any earlier logo, and
        // points file1 at it for upload.
        file1 = new File(root, IMAGE_FILE_NAME);
        try {
            // createNewFile returns false if the file already exists; FileOutputStream then
            // truncates it, so old bytes never remain.
            file1.createNewFile();
            try (FileOutputStream fOut = new FileOutputStream(file1)) {
                // JPEG at quality 100, the least compression.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取网落图片资源
     *
     * @param urlpath
     * @return
     */
    public static Bitmap getBitMBitmap(String urlpath) {
        // Returns null when the URL is malformed, the connection fails or the data cannot be
        // decoded; it does network I/O on the calling thread, so it cannot run on the main thread.
        Bitmap map = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            try (InputStream in = conn.getInputStream()) {
                map = BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 选择城市Dialog
     */
    private void ShowAreaDialog() {
        // Builds the picker, which also resets the names and ids to the first province, city and
        // district.
        View view = dialogm();

        // 弹出对话框之选择城市
        MyAlertDialog dialog = new MyAlertDialog(this).builder()
                .setTitle("请选择城市")
                .setView(view)
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setPositiveButton("确定", new View.OnClickListener() {
                    // OK only updates the displayed text; the ids were already changed by the
                    // wheel listeners, so Cancel leaves p_id, c_id and c_c_id at the picker's last
                    // position.
                    @Override
                    public void onClick(View v) {
                        // 选择城市之后的省份，城市，地区；
                        business_province_text.setText(province + "-" + cityTxt + "-" + area);
                    }
                });
        dialog.show();

    }

    /**
     * 解析Json文件里面的的地区数据
     */
    private void parseJSON() {
        try {
            JSONObject jo;

            /**
             * 读取assets下的json文件。
             */
            String str = getStreamString(getAssets().open("userCity.json"));
            // Expects an array of provinces, each with "area_name", "id" and a "cities" array
            // whose entries hold "area_name", "id" and an "areas" array.
            JSONArray ja = new JSONArray(str);
            if (ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) {
                    jo = ja.optJSONObject(i);

                    // Top-level arrays are sized from the province count and allocated only once;
                    // later calls write into the same arrays.
                    if (PROVINCES == null) {
                        PROVINCES = new String[ja.length()];
                    }
                    if (P_ID == null) {
                        P_ID = new int[ja.length()];
                    }

                    PROVINCES[i] = jo.optString("area_name");// 获得省份
                    P_ID[i] = jo.optInt("id");// 获得省份的id
                    // 市
                    JSONArray cities = jo.optJSONArray("cities");
                    if (cities.length() > 0) {
                        for (int j = 0; j < cities.length(); j++) {
                            JSONObject city = cities.optJSONObject(j);
                            // 易错之处
                            if (CITIES == null) {
                                CITIES = new String[ja.length()][];
                            }
                            if (C_ID == null) {
                                C_ID = new int[ja.length()][];
                            }
                            // cityFlag holds the province whose districts were stored last, so a
                            // province's city rows are allocated on its first city only. For
                            // example, in province 2, city 0 allocates the rows and its first
                            // district sets cityFlag to 2, so city 1 writes into the same rows.
                            if (cityFlag != i) {
                                C_ID[i] = new int[cities.length()];
                                CITIES[i] = new String[cities.length()];
                            }

                            CITIES[i][j] = city.optString("area_name");// 获得城市的名字
                            C_ID[i][j] = city.optInt("id");
                            // 区
                            JSONArray areas = city.optJSONArray("areas");
                            if (areas.length() > 0) {
                                for (int k = 0; k < areas.length(); k++) {
                                    JSONObject area = areas.optJSONObject(k);
                                    if (COUNTIES == null) {
                                        COUNTIES = new String[ja.length()][][];
                                    }
                                    if (C_C_ID == null) {
                                        C_C_ID = new int[ja.length()][][];
                                    }
                                    // The first district of a province's first city also allocates
                                    // that province's district rows.
                                    if (cityFlag != i) {
                                        COUNTIES[i] = new String[cities.length()][];
                                        C_C_ID[i] = new int[cities.length()][];
                                        COUNTIES[i][j] = new String[areas.length()];
                                        C_C_ID[i][j] = new int[areas.length()];
                                    }
                                    // areaFlag holds the city index of the last stored district,
                                    // so each city's district row is allocated on its first
                                    // district; for example, moving from city 0 to city 1 finds
                                    // areaFlag 0, not 1, and allocates.
                                    if (areaFlag != j) {
                                        COUNTIES[i][j] = new String[areas.length()];
                                        C_C_ID[i][j] = new int[areas.length()];
                                    }

                                    COUNTIES[i][j][k] = area.optString("area_name");// 获得地区的名字
                                    C_C_ID[i][j][k] = area.optInt("id");
                                    areaFlag = j;

                                    cityFlag = i;
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取输入流为字符串
     */
    public static String getStreamString(InputStream tInputStream) {
        // Joins the lines without their line breaks, which JSON parsing accepts; returns null for
        // a null stream or on a read error.
        if (tInputStream != null) {
            try {
                BufferedReader tBufferedReader = new BufferedReader(new InputStreamReader(tInputStream));
                StringBuffer tStringBuffer = new StringBuffer();
                String sTempOneLine;
                while ((sTempOneLine = tBufferedReader.readLine()) != null) {
                    tStringBuffer.append(sTempOneLine);
                }
                return tStringBuffer.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Supplies province names to the first wheel; it copies the PROVINCES reference when
     * constructed, so it must be created after parseJSON.
     */
    private class CountryAdapter extends AbstractWheelTextAdapter {
        // Countries names
        private String countries[] = PROVINCES;

        /**
         * Constructor
         */
        protected CountryAdapter(Context context) {
            super(context, R.layout.wheelcity_country_layout, NO_RESOURCE);

            // Text goes into this TextView inside each item layout.
            setItemTextResource(R.id.wheelcity_country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            return countries.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return countries[index];
        }
    }


    /**
     * parseJSON's progress markers; they are kept between calls, so the next parse starts with the
     * previous run's last indices.
     */
    private int cityFlag = -1;
    private int areaFlag = 0;

    /**
     * 创建省市区选择视图
     *
     * @return
     */
    private View dialogm() {
        // 解析本地地址json文件
        parseJSON();

        // Preselects the first province, city and district and their ids to match the wheels'
        // starting position; this requires parseJSON to have stored at least one province with a
        // city and a district.
        province = PROVINCES[0];
        cityTxt = CITIES[0][0];
        area = COUNTIES[0][0][0];


        p_id = P_ID[0];
        c_id = C_ID[0][0];
        c_c_id = C_C_ID[0][0][0];


        View contentView = LayoutInflater.from(this).inflate(R.layout.wheelcity_cities_layout, null);
        final WheelView country = (WheelView) contentView.findViewById(R.id.wheelcity_country);
        country.setVisibleItems(3);
        country.setViewAdapter(new CountryAdapter(this));

        // Final references to the same arrays, so the anonymous listeners can use them.
        final String cities[][] = CITIES;
        final String ccities[][][] = COUNTIES;

        final WheelView city = (WheelView) contentView.findViewById(R.id.wheelcity_city);
        city.setVisibleItems(1);
        // The city and district columns start with province 0's entries.
        updateCities(city, CITIES, 0);

        final WheelView ccity = (WheelView) contentView.findViewById(R.id.wheelcity_ccity);
        ccity.setVisibleItems(3);
        updatecCities(ccity, COUNTIES, 0, 0);

        // A province change reloads both lower columns and resets them to item 0, then reads the
        // names and ids at the new indices.
        country.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                updateCities(city, cities, newValue);
                updatecCities(ccity, COUNTIES, country.getCurrentItem(), 0);

                province = PROVINCES[country.getCurrentItem()];
                cityTxt = CITIES[country.getCurrentItem()][city.getCurrentItem()];
                area = COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];

                p_id = P_ID[country.getCurrentItem()];
                c_id = C_ID[country.getCurrentItem()][city.getCurrentItem()];
                c_c_id = C_C_ID[country.getCurrentItem()][city.getCurrentItem()][ccity
                        .getCurrentItem()];

            }
        });

        // A city change reloads the districts for that city, resets them to item 0 and updates the
        // names and ids below the province.
        city.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                updatecCities(ccity, ccities, country.getCurrentItem(), newValue);

                cityTxt = CITIES[country.getCurrentItem()][city.getCurrentItem()];
                area = COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];

                p_id = P_ID[country.getCurrentItem()];
                c_id = C_ID[country.getCurrentItem()][city.getCurrentItem()];
                c_c_id = C_C_ID[country.getCurrentItem()][city.getCurrentItem()][ccity
                        .getCurrentItem()];

            }
        });

        // A district change only updates the district name and the ids.
        ccity.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

                area = COUNTIES[country.getCurrentItem()][city.getCurrentItem()][ccity.getCurrentItem()];

                p_id = P_ID[country.getCurrentItem()];
                c_id = C_ID[country.getCurrentItem()][city.getCurrentItem()];
                c_c_id = C_C_ID[country.getCurrentItem()][city.getCurrentItem()][ccity
                        .getCurrentItem()];

            }
        });

        // Puts all three wheels on their first item, matching the values preselected above.
        country.setCurrentItem(0);
        city.setCurrentItem(0);
        ccity.setCurrentItem(0);
        return contentView;
    }

    /**
     * 地区选择器第二列（市）的数据更新
     *
     * @param city
     * @param cities
     * @param index
     */
    private void updateCities(WheelView city, String cities[][], int index) {
        // cities[index] is the city row of province index; a fresh adapter replaces the old one
        // and the wheel returns to its first entry.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, cities[index]);
        adapter.setTextSize(18);
        city.setViewAdapter(adapter);
        city.setCurrentItem(0);
    }

    /**
     * 地区选择器最后一列（区）的数据更新
     *
     * @param city
     * @param ccities
     * @param index
     */
    private void updatecCities(WheelView city, String ccities[][][], int index, int index2) {
        // ccities[index][index2] is the district row of that province and city; the wheel returns
        // to its first entry.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, ccities[index][index2]);
        adapter.setTextSize(18);
        city.setViewAdapter(adapter);
        city.setCurrentItem(0);
    }
}
