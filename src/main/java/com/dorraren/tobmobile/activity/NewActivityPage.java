/*
 * Collects a new activity's name, details, type, start and end dates, province-city-county
 * location, street address and one poster image, then posts them under the seller's ID and closes
 * with RESULT_OK on success. The poster image is chosen from the camera or the gallery in an
 * action sheet. onActivityResult sends that image to the system crop screen, and getImageToView
 * turns the crop result into file1, which the upload requires. The location picker reparses a JSON
 * asset into jagged name and ID tables each time it opens, then drives three linked wheels that
 * keep the selected names and IDs in step. The type listener and uploadInfo both write into the
 * same params object, so a type chosen earlier travels with the save request.
 */
package com.dorraren.tobmobile.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.adapter.AbstractWheelTextAdapter;
import com.dorraren.tobmobile.adapter.ArrayWheelAdapter;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.KeyBoardUtils;
import com.dorraren.tobmobile.utils.Logger;
import com.dorraren.tobmobile.utils.SPUtils;
import com.dorraren.tobmobile.view.ActionSheetDialog;
import com.dorraren.tobmobile.view.DoubleDatePickerDialog;
import com.dorraren.tobmobile.view.MyAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建活动页面
 */
public class NewActivityPage extends BaseActivity {
    /**
     * Save button in the title bar, made visible in initView and routed through onClick to
     * uploadInfo.
     */
    private TextView save;

    private EditText name;
    private EditText detail;
    private EditText start;
    private EditText end;
    /**
     * Acts as a picker rather than a typed field: focusing or tapping it opens the wheel dialog.
     * Its text is only checked for being non-empty, while the selected IDs are what gets uploaded.
     */
    private EditText province;
    private EditText address;// 详细地址

    private ImageView addimg;
    private ImageView start_date;
    private ImageView end_date;

    private RadioGroup radioGroup;
    private RadioButton radio_party;// 派对
    private RadioButton radio_lecture;// 讲座
    private RadioButton radio_swim;// 游泳
    private RadioButton radio_musiz;// 音乐

    /**
     * 海报图片上传
     */
    private String img_url;
    /**
     * Points either at the gallery image's own file or at the saved cropped bitmap. uploadInfo
     * refuses to submit while it is null, and saveBitmap sets it back to null when writing fails.
     */
    private File file1;// 提交至接口的图片外部文件
    private Uri url, path;
    /**
     * Timestamp taken when the photo sheet opens. It prefixes the camera file name and has to stay
     * unchanged until the camera result arrives, because onActivityResult rebuilds the file path
     * from it.
     */
    private String str_time;

    // 新建图片标记
    private static final int IMAGE_REQUEST_CODE = 0;// 相册
    private static final int CAMERA_REQUEST_CODE = 1;// 相机
    private static final int RESULT_REQUEST_CODE = 2;// 裁剪结果
    /**
     * Camera files get the str_time prefix, but saveBitmap writes the cropped bitmap under this
     * bare name, so each save replaces the previous one.
     */
    private static final String IMAGE_FILE_NAME = "headImage.jpg";// 保存头像文件名

    /**
     * 省市区联动标签
     */
    private String provinces;// 选中的省份
    private String cityTxt;// 选中的城市
    private String areas;// 选中的区县
    /**
     * uploadInfo sends these three IDs, not the displayed names, as province, city and area.
     * dialogm resets them to the first entry of each level every time the dialog is built.
     */
    private int p_id;// 省份的ID
    private int c_id;// 城市的ID
    private int c_c_id;// 区县的ID

    /**
     * 当前联动城市的省份索引
     */
    private int cityFlag = -1;
    /**
     * Bookkeeping for parseJSON: the province and city indexes of the last county written, used to
     * decide when a new county row must be allocated. They are never reset, so a later parse
     * starts from the last values of the previous one.
     */
    private int areaFlag = 0;

    /**
     * 省市区json数据
     */
    private String[] PROVINCES; // 省名
    /**
     * Parallel jagged tables indexed [province][city][county]. Each name table has an ID table of
     * the same shape, so one set of wheel positions reads both the name and its ID.
     */
    private int[] P_ID; // 省ID
    private String[][] CITIES; // 城市名
    private int[][] C_ID; // 城市ID
    private String[][][] COUNTIES; // 区县名
    private int[][][] C_C_ID; // 区县ID
    
    
    private EditText area;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newact_page);
        // The layout is set first because initView looks up every view in it.
        initView();

    }

    private void initView() {
        initBackView();
        initTitle("\u65b0\u5efa\u6d3b\u52a8");
        isShowTitleSettings(true);
        save = (TextView) findViewById(R.id.tv_save);
        save.setVisibility(View.VISIBLE);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        radio_party = (RadioButton) findViewById(R.id.radio_party);
        radio_lecture = (RadioButton) findViewById(R.id.radio_lecture);
        radio_swim = (RadioButton) findViewById(R.id.radio_swim);
        radio_musiz = (RadioButton) findViewById(R.id.radio_musiz);

        addimg = (ImageView) findViewById(R.id.new_act_addimg);
        start_date = (ImageView) findViewById(R.id.new_act_start_date);
        end_date = (ImageView) findViewById(R.id.new_act_end_date);

        name = (EditText) findViewById(R.id.new_act_name);
        detail = (EditText) findViewById(R.id.new_act_detail);
        province = (EditText) findViewById(R.id.new_act_province);
        address = (EditText) findViewById(R.id.new_act_address);
        start = (EditText) findViewById(R.id.new_act_start);
        end = (EditText) findViewById(R.id.new_act_end);
        

        addimg.setOnClickListener(this);
        start_date.setOnClickListener(this);
        end_date.setOnClickListener(this);
        save.setOnClickListener(this);
        province.setOnClickListener(this);
        // Types are recorded into params at the moment the selection changes, not when saving.
        radioGroup.setOnCheckedChangeListener(listener);
        // Gaining focus hides the soft keyboard and opens the picker. Once the field already has
        // focus, later taps reach onClick instead, which opens the same dialog.
        province.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    KeyBoardUtils.closeKeyboard(province, mContext);
                    ShowAreaDialog();
                }
            }
        });
    }

    /**
     * 活动类型选择监听
     */
    RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked button to a type code: party 0, lecture 1, swim 2, and any other
            // id, including the music button, 3.
            if (checkedId == radio_party.getId()) {
                params.put("activitytype", 0);
            } else if (checkedId == radio_lecture.getId()) {
                params.put("activitytype", 1);
            } else if (checkedId == radio_swim.getId()) {
                params.put("activitytype", 2);
            } else {
                params.put("activitytype", 3);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // A single Calendar snapshot seeds both date pickers with the current day.
        Calendar c = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.new_act_addimg:
                showPhotoDialog();
                break;
            case R.id.new_act_start_date:
                DoubleDatePickerDialog dialog = new DoubleDatePickerDialog(mContext,
                        0, new DoubleDatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker startDatePicker, int startYear,
                                                  int startMonthOfYear, int startDayOfMonth) {
                                // Picker months are zero-based, so one is added before zero-padded
                                // formatting; month index 0 with day 7 gives "-01-07" after the
                                // four-digit year.
                                String timeString = String.format("%04d-%02d-%02d", startYear,
                                        startMonthOfYear + 1, startDayOfMonth);
                                start.setText(timeString);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), true);
                dialog.show();
                break;
            case R.id.new_act_end_date:
                // Same flow as the start picker, but it writes into the end field; the two dates
                // are kept as independent strings.
                DoubleDatePickerDialog dialogs = new DoubleDatePickerDialog(mContext,
                        0, new DoubleDatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker startDatePicker, int startYear,
                                                  int startMonthOfYear, int startDayOfMonth) {
                                String timeString = String.format("%04d-%02d-%02d", startYear,
                                        startMonthOfYear + 1, startDayOfMonth);
                                end.setText(timeString);
                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), true);
                dialogs.show();
                break;
            case R.id.tv_save:// 保存上传
                uploadInfo();
                break;
            case R.id.new_act_province:
                ShowAreaDialog();
                break;
        }
    }

    /**
     * 显示选择区域的对话框
     */
    private void ShowAreaDialog() {
        // The content view is rebuilt and the JSON reparsed on every opening, and the wheel
        // listeners inside it update the selected names and IDs as the wheels move.
        View view = dialogm();
        MyAlertDialog dialog1 = new MyAlertDialog(this).builder().setTitle("\u8bf7\u9009\u62e9\u57ce\u5e02")
                .setView(view).setNegativeButton("\u53d6\u6d88", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
        // Confirm copies the names tracked by the wheel listeners into the field, joined by "-".
        // For example, names P, C and A give "P-C-A"; the matching IDs are already in p_id, c_id
        // and c_c_id.
        dialog1.setPositiveButton("\u786e\u5b9a", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 点击确定时，显示选中的省－市－区
                province.setText(provinces + "-" + cityTxt + "-" + areas);
            }
        });
        dialog1.show();
    }

    /**
     * 将信息提交至服务器
     */
    private void uploadInfo() {
        // All text values are trimmed, so whitespace-only input counts as empty below. The seller
        // and user IDs come from saved preferences.
        String nikename = name.getText().toString().trim();
        String actDetail = detail.getText().toString().trim();
        String actProvince = province.getText().toString().trim();
        String actAddress = address.getText().toString().trim();
        String startDate = start.getText().toString().trim();
        String endDate = end.getText().toString().trim();
        String sellerid = (String) SPUtils.get(mContext, Constant.SELLERID, "");
        String userid = (String) SPUtils.get(mContext, Constant.USERID, "");

        // The progress dialog is shown before validation, so every early exit below dismisses it
        // again.
        dialogUtils.showDialog();
        // The image is checked first; while file1 is null, the text fields are not examined at
        // all.
        if (file1 == null) {
            showToast("\u56fe\u7247\u5fc5\u987b\u4e0a\u4f20");
            dialogUtils.dissDialog();
            return;
        }

        // All six text fields must be non-empty. The province field counts through its displayed
        // text, even though only its IDs are sent.
        if (TextUtils.isEmpty(nikename) || TextUtils.isEmpty(actDetail)
                || TextUtils.isEmpty(actAddress)
                || TextUtils.isEmpty(startDate) || TextUtils.isEmpty(endDate)
                || TextUtils.isEmpty(actProvince)) {
            dialogUtils.dissDialog();
            showToast("\u8bf7\u586b\u5199\u5168\u90e8\u5b8c\u6574\u4fe1\u606f");

        } else {

            // Any exception while filling params, for example from attaching the file, shows the
            // image-required message and aborts before posting.
            try {
                // 上传参数
                params.put("activityname", nikename);
                params.put("details", actDetail);
                // Numeric IDs from the wheel selection, not the names shown in the field.
                params.put("province", p_id);
                params.put("city", c_id);
                params.put("area", c_c_id);
                params.put("address", actAddress);
                params.put("starttime", startDate);
                params.put("endtime", endDate);
                params.put("userId", userid);
                params.put("img", file1);
            } catch (Exception e) {
                e.printStackTrace();
                dialogUtils.dissDialog();
                showToast("\u56fe\u7247\u5fc5\u987b\u4e0a\u4f20");
                return;
            }

            // 请求上传
            String url = "activity/addActivity/" + sellerid;
            // The seller ID goes into the request path and the user ID into the body. For example,
            // seller "12" posts to activity/addActivity/12, relative to whatever base the client
            // uses.
            TwitterRestClient.post2(this, url, params,
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              byte[] responseBody) {
                            dialogUtils.dissDialog();
                            Logger.i("tag", "\u8bf7\u6c42\u6210\u529f\uff1a" + new String(responseBody));
                            try {
                                JSONObject obj = new JSONObject(new String(
                                        responseBody));
                                // Only a success value whose string form is "true" returns
                                // RESULT_OK to the caller and closes the page. Any other value
                                // just leaves the page open with the dialog dismissed, and a
                                // missing key or malformed body ends in the JSONException catch.
                                if (obj.getString("success").equals("true")) {
                                    showToast("\u6dfb\u52a0\u6210\u529f");
                                    setResult(RESULT_OK, null);
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] responseBody, Throwable error) {
                            // Failure only dismisses the dialog and logs the error, so the entered
                            // data stays on screen for another try.
                            dialogUtils.dissDialog();
                            Logger.i("tag", "\u8bf7\u6c42\u5931\u8d25\uff1a" + error.getMessage());
                        }
                    });

        }
    }

    /**
     * 上传海报图片
     */
    private void showPhotoDialog() {
        // Taken once per sheet opening, so a retaken photo gets a new file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        str_time = sdf.format(date); // 当期日期

        new ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("\u62cd\u7167", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intentFromCapture = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可用，存储照片文件
                        if (hasSdcard()) {
                            // With storage mounted, the camera writes to the storage root as
                            // str_time followed by the image file name. Otherwise no output
                            // location is passed, and onActivityResult later shows the no-storage
                            // message instead of cropping.
                            intentFromCapture.putExtra(
                                    MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(), str_time
                                            + IMAGE_FILE_NAME)));
                        }
                        startActivityForResult(intentFromCapture,
                                CAMERA_REQUEST_CODE);
                    }
                })
                .addSheetItem("\u4ece\u624b\u673a\u76f8\u518c\u9009\u53d6", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // Picks from the external image collection. The returned URI is a
                                // content URI, which getImageToView resolves to a file path.
                                Intent intentFromGallery = new Intent();
                                intentFromGallery.setType("image/*"); // 设置文件类型
                                intentFromGallery
                                        .setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                intentFromGallery
                                        .setAction(Intent.ACTION_PICK);
                                startActivityForResult(intentFromGallery,
                                        IMAGE_REQUEST_CODE);
                            }
                        }).show();
    }

    /**
     * True only when the state equals MEDIA_MOUNTED, so a read-only mount counts as unavailable.
     */
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 结果码不等于取消时候
        if (resultCode != RESULT_CANCELED) {
            // Result chain: a gallery or camera result goes to startPhotoZoom, and the crop result
            // goes to getImageToView. A cancelled result at any step stops the chain there.
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:

                    // The gallery result carries the picked image URI in its intent, and that URI
                    // is sent straight to crop.
                    startPhotoZoom(data.getData());

                    break;
                case CAMERA_REQUEST_CODE:
                    if (hasSdcard()) {
                        // 使用系统当前日期加以调整作为照片的文件名
                        // 判断存储卡是否可以用，可用进行存储
                        // 启动裁剪
                        File tempFile = new File(Environment
                                .getExternalStorageDirectory() + "/"
                                + str_time + IMAGE_FILE_NAME);

                        // Rebuilt from str_time, so it names the same file that showPhotoDialog
                        // gave the camera as its output.
                        url = Uri.fromFile(tempFile);

                        startPhotoZoom(url);
                    } else {
                        Toast.makeText(this, "\u672a\u627e\u5230\u5b58\u50a8\u5361\uff0c\u65e0\u6cd5\u5b58\u50a8\u7167\u7247\uff01", Toast.LENGTH_LONG)
                                .show();
                    }

                    break;
                case RESULT_REQUEST_CODE:
                    // Crop returns the image in the intent's extras because return-data is set;
                    // with no intent there is nothing to show.
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }
        }

        // Every result, cancelled or not, is still forwarded to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void startPhotoZoom(Uri uri) {
        // Remembered because getImageToView only receives the crop intent and needs the source URI
        // to tell gallery from camera.
        path = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");// 可裁剪
        // 裁剪框比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 输出图片大小
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        intent.putExtra("scaleUpIfNeeded", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    private void getImageToView(Intent data) {
        // Without a network connection the crop result is dropped, so neither the preview nor
        // file1 changes.
        if (!TwitterRestClient.isNetworkConnected(NewActivityPage.this)) {
            showToast("\u7f51\u7edc\u65e0\u6548");
            return;
        }
        // Gallery branch: the DATA column turns the content URI into a file path, and that
        // original file becomes the upload. The cropped bitmap in the intent is not used here.
        if (path.toString().contains("content://")) {
            String[] imgs = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(path, imgs, null, null, null);
            int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

            img_url = cursor.getString(index);
            file1 = new File(img_url);

            addimg.setImageURI(Uri.fromFile(file1));

        } else {
            // Camera branch: the cropped bitmap from the extras is previewed and then written to a
            // JPEG that becomes file1.
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap bitmap = extras.getParcelable("data");
                addimg.setImageBitmap(bitmap);
                saveBitmap(bitmap);
            }
        }
    }

    public void saveBitmap(Bitmap mBitmap) {
        String sdRoot = Environment.getExternalStorageDirectory().toString();

        // Written at the storage root without a timestamp, so each new crop overwrites the last
        // one.
        file1 = new File(sdRoot, IMAGE_FILE_NAME);

        try {
            file1.createNewFile();
            try (FileOutputStream fOut = new FileOutputStream(file1)) {
                // Full-quality JPEG; try-with-resources closes the stream after the flush.
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

                fOut.flush();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Clearing file1 on a write error makes uploadInfo reject the save instead of sending
            // a partial or old file.
            file1 = null;
        } catch (IOException e) {
            e.printStackTrace();
            file1 = null;
        }
    }

    /**
     * 解析assets中的省市区数据
     */
    public void parseJSON() {
        try {
            // The asset is expected to be an array of provinces. Each province has area_name, id
            // and a cities array, and each city has area_name, id and an areas array of counties.
            String str = getStreamString(getAssets().open("userCity.json"));
            JSONArray ja = new JSONArray(str);
            if (ja.length() > 0) {
                for (int i = 0; i < ja.length(); i++) { // 省
                    JSONObject jo = ja.optJSONObject(i);
                    // Tables are allocated at first use and, being fields, survive later calls.
                    // Later parses overwrite rows but keep the outer lengths from the first parse.
                    if (PROVINCES == null)
                        PROVINCES = new String[ja.length()];
                    if (P_ID == null)
                        P_ID = new int[ja.length()];
                    PROVINCES[i] = jo.optString("area_name");
                    P_ID[i] = jo.optInt("id");
                    JSONArray cities = jo.optJSONArray("cities");
                    // A province whose cities array is empty leaves its row in CITIES and C_ID
                    // unset.
                    if (cities.length() > 0) {
                        for (int j = 0; j < cities.length(); j++) { // 城市
                            JSONObject city = cities.optJSONObject(j);
                            if (CITIES == null)
                                CITIES = new String[ja.length()][];
                            if (C_ID == null)
                                C_ID = new int[ja.length()][];
                            // Each province's city rows are allocated at its first city; later
                            // iterations must keep the rows already filled.
                            if (j == 0){
                                C_ID[i] = new int[cities.length()];
                                CITIES[i] = new String[cities.length()];
                            }

                            CITIES[i][j] = city.optString("area_name");
                            C_ID[i][j] = city.optInt("id");
                            JSONArray areas = city.optJSONArray("areas");
                            if (areas.length() > 0) {
                                for (int k = 0; k < areas.length(); k++) { // 区县
                                    JSONObject area = areas.optJSONObject(k);
                                    if (COUNTIES == null)
                                        COUNTIES = new String[ja.length()][][];
                                    if (C_C_ID == null)
                                        C_C_ID = new int[ja.length()][][];
                                    // Trace: at the first county of province 0, cityFlag is still
                                    // -1, so the province's per-city slots and city 0's county row
                                    // are created. At city 1, areaFlag 0 differs from 1, so only a
                                    // new county row is made. Entering another province takes the
                                    // cityFlag branch again.
                                    if (cityFlag != i) {
                                        COUNTIES[i] = new String[cities.length()][];
                                        C_C_ID[i] = new int[cities.length()][];
                                        COUNTIES[i][j] = new String[areas.length()];
                                        C_C_ID[i][j] = new int[areas.length()];
                                    }
                                    if (areaFlag != j) {
                                        COUNTIES[i][j] = new String[areas.length()];
                                        C_C_ID[i][j] = new int[areas.length()];
                                    }
                                    COUNTIES[i][j][k] = area.optString("area_name");
                                    C_C_ID[i][j][k] = area.optInt("id");
                                    // The flags record the position of the county just written,
                                    // for the next iteration's comparisons.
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
     * 选择城市区域对话框
     */
    private WheelView country;
    private WheelView city;
    private WheelView ccity;// 区县

    private View dialogm() {

        // Parsing has to finish before the [0], [0][0] and [0][0][0] defaults are read. Those
        // defaults need at least one province with a city that has a county.
        parseJSON();// 解析数据

        // 默认选中第1个
        p_id = P_ID[0];
        c_id = C_ID[0][0];
        c_c_id = C_C_ID[0][0][0];
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.wheelcity_cities_layout, null);
        country = (WheelView) contentView.findViewById(R.id.wheelcity_country);

        country.setVisibleItems(3);
        // CountryAdapter takes the PROVINCES reference when constructed, so it is created only
        // after parseJSON has filled it.
        country.setViewAdapter(new CountryAdapter(this));
        // city
        final String cities[][] = CITIES;// 第一列 : 市
        // Local finals let the anonymous listeners reach the tables; they refer to the same arrays
        // as the fields.
        final String ccities[][][] = COUNTIES;// 第二列: 区县
        city = (WheelView) contentView.findViewById(R.id.wheelcity_city);
        city.setVisibleItems(1);
        // Fills the city wheel for province 0, then the county wheel for that province's city 0.
        updateCities(city, cities, 0);

        ccity = (WheelView) contentView.findViewById(R.id.wheelcity_ccity);
        ccity.setVisibleItems(3);// 显示3个Item
        updatecCities(ccity, ccities, 0, 0);

        // 默认显示的value
        provinces = PROVINCES[0];
        cityTxt = CITIES[0][0];// 默认城市
        // Reads ccity's current item, which updatecCities has just set to 0.
        areas = COUNTIES[0][0][ccity.getCurrentItem()];

        country.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                // Refills the city wheel, which resets it to 0, and the county wheel for that
                // first city, then rereads every name and ID. The wheels have to be refilled
                // first, or the reads would use positions from the previous province.
                updateCities(city, cities, newValue);
                updatecCities(ccity, COUNTIES, country.getCurrentItem(), 0);

                provinces = PROVINCES[country.getCurrentItem()];
                cityTxt = CITIES[country.getCurrentItem()][city
                        .getCurrentItem()]; // 城市名
                areas = COUNTIES[country.getCurrentItem()][city
                        .getCurrentItem()][ccity.getCurrentItem()]; // 区县名
                p_id = P_ID[country.getCurrentItem()];
                c_id = C_ID[country.getCurrentItem()][city.getCurrentItem()];
                c_c_id = C_C_ID[country.getCurrentItem()][city.getCurrentItem()][ccity
                        .getCurrentItem()];
            }
        });

        city.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                // A city change refills and resets the county wheel for the new city, then
                // recomputes the names and IDs; the province values come out unchanged.
                updatecCities(ccity, ccities, country.getCurrentItem(), newValue);

                cityTxt = CITIES[country.getCurrentItem()][city
                        .getCurrentItem()]; // 城市名
                areas = COUNTIES[country.getCurrentItem()][city
                        .getCurrentItem()][ccity.getCurrentItem()]; // 区县名
                p_id = P_ID[country.getCurrentItem()];
                c_id = C_ID[country.getCurrentItem()][city.getCurrentItem()];
                c_c_id = C_C_ID[country.getCurrentItem()][city.getCurrentItem()][ccity
                        .getCurrentItem()];
            }
        });

        ccity.addChangingListener(new OnWheelChangedListener() {

            @Override
            public void onChanged(WheelView wheel, int oldValue,
                                  int newValue) {
                // Only the county moves, but all three IDs are recomputed from the current wheel
                // positions.
                areas = COUNTIES[country.getCurrentItem()][city
                        .getCurrentItem()][ccity.getCurrentItem()];
                p_id = P_ID[country.getCurrentItem()];
                c_id = C_ID[country.getCurrentItem()][city.getCurrentItem()];
                c_c_id = C_C_ID[country.getCurrentItem()][city.getCurrentItem()][ccity
                        .getCurrentItem()];
            }
        });

        // Leaves all three wheels on their first entries when the dialog appears.
        country.setCurrentItem(0);// 默认选中第1个省
        city.setCurrentItem(0);// 默认选中
        ccity.setCurrentItem(0);// 默认选中第1个值显示

        return contentView;
    }

    /**
     * 更新城市Dialog
     */
    private void updateCities(WheelView city, String cities[][], int index) {
        // Shows the city names of the given province at text size 18 and moves the selection back
        // to the first city; for example, index 3 lists cities[3].
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
                cities[index]);
        adapter.setTextSize(18);
        city.setViewAdapter(adapter);
        city.setCurrentItem(0);
    }

    /**
     * 更新区县Dialog
     */
    private void updatecCities(WheelView city, String ccities[][][], int index, int index2) {
        // Shows the county names of ccities[index][index2] and moves the selection back to the
        // first county.
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
                ccities[index][index2]);
        adapter.setTextSize(18);
        city.setViewAdapter(adapter);
        city.setCurrentItem(0);
    }

    /**
     * Adapter for countries
     */
    private class CountryAdapter extends AbstractWheelTextAdapter {
        // Countries names
        private String countries[] = PROVINCES;

        /**
         * Constructor
         */
        protected CountryAdapter(Context context) {
            // Each row is inflated from the country item layout, with its text placed in the
            // wheelcity_country_name view.
            super(context, R.layout.wheelcity_country_layout, NO_RESOURCE);
            setItemTextResource(R.id.wheelcity_country_name);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        @Override
        public int getItemsCount() {
            // The wheel has exactly as many rows as provinces parsed from the asset.
            return countries.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return countries[index];
        }
    }

    /**
     * 用BufferedReader逐行读取输入流，拼接为字符串
     */
    public static String getStreamString(InputStream tInputStream) {
        // Lines are joined without separators, which still leaves JSON valid. Returns null for a
        // null stream or when reading throws.
        try {
            if (tInputStream != null) {
                BufferedReader tBufferedReader = new BufferedReader(
                        new InputStreamReader(tInputStream));
                StringBuffer tStringBuffer = new StringBuffer();
                String sTempOneLine;
                while ((sTempOneLine = tBufferedReader.readLine()) != null) {
                    tStringBuffer.append(sTempOneLine);
                }
                tBufferedReader.close();
                return tStringBuffer.toString();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

}
