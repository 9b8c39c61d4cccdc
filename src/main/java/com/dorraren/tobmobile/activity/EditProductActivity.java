/*
 * Edits an existing product: the screen is filled from a ProductViewBean passed in the
 * "product_detail" intent extra, the user can replace the picture and the validity dates, and Save
 * validates every field and posts a multipart form to "product/addProduct/<sellerId>". A new
 * picture comes from the camera or the gallery, then goes to the system crop screen, and the
 * cropped result is resolved to a File in getImageToView or saveBitmap. imageFile is the shared
 * state linking image capture to upload: null means the product keeps its current server image.
 * showPhotoDialog must set str_time before the camera starts, and startPhotoZoom must set path
 * before the crop result arrives; both are kept across activity recreation.
 */
package com.dorraren.tobmobile.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.model.ProductViewBean;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.SPUtils;
import com.dorraren.tobmobile.view.ActionSheetDialog;
import com.dorraren.tobmobile.view.DoubleDatePickerDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProductActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult uses to route results: gallery pick, camera capture, and
     * crop result.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    /** 保存到sd卡中的商品图片文件名*/
    private static final String IMAGE_FILE_NAME = "productImage.jpg";
    private TextView new_product_time_begin, new_product_time_end, tv_save;
    private EditText product_name, old_price, price, product_number, rule_reminder, business_service, product_detail;
    private ImageView new_product_img;
    /**
     * File Uri of the camera photo, rebuilt from str_time when the camera returns.
     */
    private Uri url;
    private String img_url;
    /**
     * Newly chosen image to upload. While it stays null, loadNewProduct falls back to the
     * product's existing image name.
     */
    private File imageFile;
    private Message obtainMessage;
    private Uri path;
    /**
     * Timestamp prefix of the camera file name. The capture intent and the camera result must use
     * the same value, which is why it is saved in the instance state.
     */
    private String str_time;
    /**
     * Sent as "isFiles": "1" when imageFile holds a new picture, "" when the existing image is
     * kept.
     */
    private String isFiles = "";
    private ProductViewBean.ProductViewData productData;
    /**
     * Stores the File sent by saveBitmap under what == 1; any other what value is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    imageFile = (File) msg.obj;
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_product_activity);
        // initView must run first, because initData writes into the views it looks up.
        initView();
        initData();
        // The camera or crop screen may outlive this one: keep the photo's name and source.
        if (savedInstanceState != null) {
            str_time = savedInstanceState.getString("str_time");
            path = savedInstanceState.getParcelable("path");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("str_time", str_time);
        outState.putParcelable("path", path);
    }

    private void initData() {
        Intent intent_detail = getIntent();
        // The extra and its data field are dereferenced without checks, so this screen must be
        // started with a ProductViewBean whose data is set.
        ProductViewBean productView = (ProductViewBean) intent_detail.getSerializableExtra("product_detail");

        productData = productView.data;
        // A field is filled only when the bean's value is non-empty, so empty values leave the
        // layout's defaults in place.
        if(!TextUtils.isEmpty(productData.productName)){
            product_name.setText(productData.productName);
        }
        if(!TextUtils.isEmpty(productData.price)){
            price.setText(productData.price);
        }
        if(!TextUtils.isEmpty(productData.priceOld)){
            old_price.setText(productData.priceOld);
        }
        if(!TextUtils.isEmpty(productData.numberSold)){
            product_number.setText(productData.numberSold);
        }
        if(!TextUtils.isEmpty(productData.image)){
            Picasso.with(EditProductActivity.this)
                    .load(Constant.IP + "/app-resource/resources/picture/"+productData.image)
                    .into(new_product_img);
            // Deletes the direct entries of this path only if it exists as a directory on the
            // device; otherwise the call does nothing.
            cleanCustomCache("http://203.0.113.10:8880/app-resource/resources/picture/"+productData.image);
        }
        if(!TextUtils.isEmpty(productData.validStime)){
            new_product_time_begin.setText(productData.validStime);
        }
        if(!TextUtils.isEmpty(productData.validEtime)){
            new_product_time_end.setText(productData.validEtime);
        }
        if(!TextUtils.isEmpty(productData.ruleWarn)){
            rule_reminder.setText(productData.ruleWarn);
        }
        if(!TextUtils.isEmpty(productData.sellerServe)){
            business_service.setText(productData.sellerServe);
        }
        if(!TextUtils.isEmpty(productData.productDesc)){
            product_detail.setText(productData.productDesc);
        }

        // Repeats the title, Save and back setup from initView; running it again only re-applies
        // the same text and listeners.
        message_title = (TextView) findViewById(R.id.message_title);
        message_title.setText("编辑商品");
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText("保存");
        tv_save.setOnClickListener(this);
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
    }

    /**
     * 清理自定义缓存
     * @param filePath 要清空的目录路径
     */
    public static void cleanCustomCache(String filePath) {
        deleteFilesByDirectory(new File(filePath));
    }

    /**
     * Removes the directory's direct entries but not the directory itself. A null, missing or
     * non-directory path is skipped.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }

    /**
     * Binds the form views. The image, the two date fields, Save and back all route clicks to this
     * activity's onClick.
     */
    private void initView() {
        product_name = (EditText) findViewById(R.id.product_name);
        old_price = (EditText) findViewById(R.id.old_price);
        price = (EditText) findViewById(R.id.price);
        product_number = (EditText) findViewById(R.id.product_number);
        new_product_img = (ImageView) findViewById(R.id.new_product_img);
        new_product_img.setOnClickListener(this);
        new_product_time_begin = (TextView)findViewById(R.id.new_product_time_begin);
        new_product_time_begin.setOnClickListener(this);
        new_product_time_end = (TextView)findViewById(R.id.new_product_time_end);
        new_product_time_end.setOnClickListener(this);
        rule_reminder = (EditText) findViewById(R.id.rule_reminder);
        business_service = (EditText) findViewById(R.id.business_service);
        product_detail = (EditText) findViewById(R.id.product_detail);
        message_title = (TextView) findViewById(R.id.message_title);
        message_title.setText("编辑商品");
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_save.setVisibility(View.VISIBLE);
        tv_save.setText("保存");
        tv_save.setOnClickListener(this);
        ib_back = (LinearLayout) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(this);
    }

    /**
     * 显示选择对话框
     */
    private void showPhotoDialog() {
        // yyyyMMddHHmmss yields 14 digits, so a capture is saved as "<14 digits>productImage.jpg"
        // in external storage.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        str_time = sdf.format(date);
        new ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // 判断存储卡是否可用，存储照片文件
                        if (hasSdcard()) {
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(), str_time+IMAGE_FILE_NAME)));
                        }
                        startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
                    }
                })
                .addSheetItem("从手机相册选取", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        Intent intentFromGallery = new Intent();
                        intentFromGallery.setType("image/*"); // 设置文件类型
                        // ACTION_PICK over external images returns a content Uri, which the
                        // IMAGE_REQUEST_CODE branch sends on to cropping.
                        intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intentFromGallery.setAction(Intent.ACTION_PICK);
                        startActivityForResult(intentFromGallery,
                                IMAGE_REQUEST_CODE);
                    }
                }).show();
    }

    /**
     * True only for the MEDIA_MOUNTED state. Any other state, including read-only, counts as
     * unavailable.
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
        // A cancelled result skips every branch, so the current image and imageFile stay
        // unchanged; super is still called.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case IMAGE_REQUEST_CODE:
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_REQUEST_CODE:
                    if (hasSdcard()) {
                        // Must match the EXTRA_OUTPUT file from showPhotoDialog: storage dir + "/"
                        // + str_time + IMAGE_FILE_NAME.
                        File tempFile = new File(Environment.getExternalStorageDirectory() + "/"+str_time+IMAGE_FILE_NAME);
                        //从文件中创建uri
                        url = Uri.fromFile(tempFile);
                        startPhotoZoom(url);
                    } else {
                        Toast.makeText(EditProductActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                    }

                    break;
                case RESULT_REQUEST_CODE:
                    // A crop result without an intent is ignored.
                    if (data != null) {
                        getImageToView(data);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below then adds this screen's own
        // view ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_back:
                finish();
                break;
            case R.id.tv_save:
                loadNewProduct();
                break;
            case R.id.new_product_img:
                showPhotoDialog();
                break;
            case R.id.new_product_time_begin:
                // The picker opens on today's date. Its month is 0-based, so the callback adds 1:
                // month 0, day 7 becomes "-01-07".
                final Calendar c = Calendar.getInstance();
                new DoubleDatePickerDialog(this, 0, new DoubleDatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,
                                          int startDayOfMonth) {
                        String time = String.format("%04d-%02d-%02d", startYear, (startMonthOfYear +1), startDayOfMonth);
                        new_product_time_begin.setText(time);
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), true).show();
                break;
            case R.id.new_product_time_end:
                final Calendar cal = Calendar.getInstance();
                new DoubleDatePickerDialog(this, 0, new DoubleDatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker startDatePicker, int startYear, int startMonthOfYear,
                                          int startDayOfMonth) {
                        String time = String.format("%04d-%02d-%02d", startYear, (startMonthOfYear +1), startDayOfMonth);
                        new_product_time_end.setText(time);
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), true).show();
                break;
        }
    }

    /**
     * 从图片地址转为File
     */
    private void getCaFile(final String urlString) {
        // Runs on a worker thread: it downloads the URL, decodes it and hands the bitmap to
        // saveBitmap, whose Handler message carries the File back to the main thread. Any failure
        // is only logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    URL url = new URL(urlString);
                    URLConnection conn = url.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    saveBitmap(bitmap);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Checks run in form order and stop at the first empty field with its toast, so at most one
     * message is shown per tap.
     */
    private void loadNewProduct() {
        String productNameText = product_name.getText().toString().trim();
        if(TextUtils.isEmpty(productNameText)){
            showToast("请输入商品名称");
            return;
        }
        String priceOldText = old_price.getText().toString().trim();
        if(TextUtils.isEmpty(priceOldText)){
            showToast("请输入原价");
            return;
        }
        String priceText = price.getText().toString().trim();
        if(TextUtils.isEmpty(priceText)){
            showToast("请输入现价");
            return;
        }
        String stockText = product_number.getText().toString().trim();
        if(TextUtils.isEmpty(stockText)){
            showToast("请输入可售数量");
            return;
        }
        // Picks the upload image. A new imageFile is sent with isFiles "1". Otherwise, if the
        // product has an image name, a File built from the server picture path is sent with
        // isFiles "". With neither, saving stops.
        File myfile = imageFile;
        if(imageFile==null){
            isFiles = "";
            if(TextUtils.isEmpty(productData.image)){
                myfile = null;
            }else{
                myfile = new File("http://203.0.113.10:8880/app-resource/resources/picture/"+productData.image);
            }
        }else{
            isFiles = "1";
        }
        if(myfile == null){
            showToast("请上传商品图片");
            return;
        }
        String beginTimeText = new_product_time_begin.getText().toString().trim();
        if(TextUtils.isEmpty(beginTimeText)){
            showToast("请设置开始时间");
            return;
        }
        String endTimeText = new_product_time_end.getText().toString().trim();
        if(TextUtils.isEmpty(endTimeText)){
            showToast("请设置结束时间");
            return;
        }
        String ruleReminderText = rule_reminder.getText().toString().trim();
        if(TextUtils.isEmpty(ruleReminderText)){
            showToast("请输入规则信息");
            return;
        }
        String businessServiceText = business_service.getText().toString().trim();
        if(TextUtils.isEmpty(businessServiceText)){
            showToast("请输入商家服务信息");
            return;
        }
        String productDetailText = product_detail.getText().toString().trim();
        if(TextUtils.isEmpty(productDetailText)){
            showToast("请输入商品描述信息");
            return;
        }
        // Seller id comes from SPUtils, defaulting to "3" when none is stored.
        String sellerId = (String) SPUtils.get(this, Constant.SELLERID, "3");
        String url = "product/addProduct/"+sellerId;
        // params is not declared here. The loaded product's productId goes as "id" next to the
        // edited fields.
        params.put("id", productData.productId);
        params.put("productName", productNameText);
        params.put("price", priceText);
        params.put("priceOld", priceOldText);
        try {
            // If the file does not exist, put throws; the exception is only logged and the post
            // still goes out without "myfile".
            params.put("myfile", myfile);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }
        params.put("isFiles", isFiles);
        params.put("stock", stockText);
        params.put("validStime", beginTimeText);
        params.put("validEtime", endTimeText);
        params.put("ruleWarn", ruleReminderText);
        params.put("sellerServe", businessServiceText);
        params.put("productDesc", productDetailText);
        TwitterRestClient.post2(EditProductActivity.this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The body is parsed only to check that it is JSON; the result is discarded. Every
                // success callback shows the toast, opens ProductInfoListActivity and finishes
                // this screen.
                String result = new String(responseBody);
                try {
                    new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showToast("编辑成功");

                Intent intent = new Intent(getApplicationContext(), ProductInfoListActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The toast appends the Throwable's toString to the error text.
                showToast("请求出错"+error);
            }
        });
    }

    // 裁剪图片
    public void startPhotoZoom(Uri uri) {
        // Recorded for getImageToView and saved in the instance state, since the crop screen may
        // outlive this activity.
        path = uri;
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 设置裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        intent.putExtra("scaleUpIfNeeded",true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * 保存裁剪之后的图片数据
     * @param data
     */
    private void getImageToView(Intent data) {
        // When offline, the cropped result is dropped after the toast and imageFile keeps its
        // previous value.
        if(!TwitterRestClient.isNetworkConnected(this)){
            showToast("网络无效");
        }else{
            // The crop's bitmap in the "data" extra (asked for by "return-data") is written to
            // disk. Only when it is missing is a gallery image (a content URI) used as picked, its
            // file path read from the DATA column.
            if(path.toString().contains("content://") && data.getParcelableExtra("data") == null){
                String[] imgs = {MediaStore.Images.Media.DATA};
                // Reads the DATA column of the picked row to get a file path; moveToFirst must
                // come before getString.
                Cursor cursor = managedQuery(path,imgs,null,null,null);
                int column_idx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);  //获得用户选择的图片的索引值
                cursor.moveToFirst();  //将光标移至开头 ，这个很重要，不小心很容易引起越界
                img_url = cursor.getString(column_idx);
                imageFile = new File(img_url);
                new_product_img.setImageURI( Uri.fromFile(imageFile));
            }else {
                Bundle extras = data.getExtras();
                // With no extras or no "data" bitmap, nothing changes.
                if (extras != null && extras.getParcelable("data") != null) {
                    Bitmap photo = extras.getParcelable("data");

                    new_product_img.setImageBitmap(photo);
                    saveBitmap(photo);
                }
            }

        }
    }

    public void saveBitmap(Bitmap mBitmap) {
        // Always writes to the same IMAGE_FILE_NAME without the timestamp, so each crop overwrites
        // the last saved one. It is written as a JPEG at quality 100.
        imageFile = new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME);
        try {
            imageFile.createNewFile();
            try (FileOutputStream fOut = new FileOutputStream(imageFile)) {
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.flush();
            }
            // 通过Handler传递保存后的文件
            obtainMessage = handler.obtainMessage();
            obtainMessage.obj = imageFile;
            obtainMessage.what = 1;
            handler.sendMessage(obtainMessage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
