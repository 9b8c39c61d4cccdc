/*
 * Collects a product's name, prices, stock, validity dates, rules, seller service text,
 * description and one photo, then uploads them as a multipart POST to product/addProduct/ followed
 * by the seller id. The photo comes from the camera or the gallery through a crop screen.
 * showPhotoDialog stamps str_time and launches a picker, onActivityResult passes the image to
 * startPhotoZoom, and the crop result reaches getImageToView, which sets file1. loadNewProduct
 * refuses to upload while file1 is null, and on a successful reply it returns RESULT_OK and
 * closes.
 */
package com.dorraren.tobmobile.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorraren.tobmobile.R;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.dorraren.tobmobile.utils.Constant;
import com.dorraren.tobmobile.utils.SPUtils;
import com.dorraren.tobmobile.view.ActionSheetDialog;
import com.dorraren.tobmobile.view.DoubleDatePickerDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewProductAcvitity extends BaseActivity {

	/**
	 * Request codes that tell onActivityResult which screen returned: gallery pick, camera capture
	 * or crop.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * Suffix of the camera file name after the str_time stamp, and the whole name of the file
	 * saveBitmap writes.
	 */
	private static final String IMAGE_FILE_NAME = "productImage.jpg";

	private EditText product_name;
	private EditText old_price;
	private EditText price;
	private EditText product_number;
	private ImageView new_product_img;
	private TextView new_product_time_begin;
	private TextView new_product_time_end;
	private EditText rule_reminder;
	private EditText business_service;
	private EditText product_detail;
	private TextView tv_save;
	/**
	 * Filesystem path of a gallery image, read from the MediaStore DATA column in getImageToView.
	 */
	private String img_url;
	private String newImg_url;
	/**
	 * Image file uploaded as myfile. It is null until getImageToView sets it, and saveBitmap sets
	 * it back to null if writing fails.
	 */
	private File file1;
	/**
	 * yyyyMMddHHmmss stamp made each time the photo dialog opens. It prefixes the camera file
	 * name, so the capture and the later read use the same name.
	 */
	private String str_time;
	/**
	 * file: URI of the captured camera image, handed to the crop step.
	 */
	private Uri url;
	/**
	 * URI last sent to the crop screen. getImageToView checks it to tell a gallery content URI
	 * from a camera file.
	 */
	private Uri path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_product);
		initView();
		// The camera or crop screen may outlive this one: keep the photo's name and source.
		if (savedInstanceState != null) {
			str_time = savedInstanceState.getString("str_time");
			path = savedInstanceState.getParcelable("path");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys match the ones read back in onCreate.
		outState.putString("str_time", str_time);
		outState.putParcelable("path", path);
	}

	private void initView() {
		initBackView();

		product_name = (EditText) findViewById(R.id.product_name);// 商品名称
		old_price = (EditText) findViewById(R.id.old_price);// 原价
		price = (EditText) findViewById(R.id.price);// 现价
		product_number = (EditText) findViewById(R.id.product_number);// 商品数量
		new_product_img = (ImageView) findViewById(R.id.new_product_img);// 商品相片
		new_product_img.setOnClickListener(this);
		new_product_time_begin = (TextView) findViewById(R.id.new_product_time_begin);// 开始日期
		new_product_time_begin.setOnClickListener(this);
		new_product_time_end = (TextView) findViewById(R.id.new_product_time_end);// 结束日期
		new_product_time_end.setOnClickListener(this);
		rule_reminder = (EditText) findViewById(R.id.rule_reminder);// 规则信息
		business_service = (EditText) findViewById(R.id.business_service);// 商家信息
		product_detail = (EditText) findViewById(R.id.product_detail);// 商品描述
		tv_save = (TextView) findViewById(R.id.tv_save);// 保存
		tv_save.setVisibility(View.VISIBLE);
		tv_save.setOnClickListener(this);
		message_title = (TextView) findViewById(R.id.message_title);
		message_title.setText("商品新建");
	}

	private void initData() {

	}

	@Override
	public void onClick(View v) {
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
			// The picker opens on today's date; Calendar.MONTH is zero-based and is passed as it
			// is.
			final Calendar calendar = Calendar.getInstance();
			new DoubleDatePickerDialog(
					this,
					0,
					new DoubleDatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker startDatePicker,
								int startYear, int startMonthOfYear,
								int startDayOfMonth) {
							// The listener receives a zero-based month, hence the +1. For example,
							// month index 0 and day 7 format as "-01-07" after the four-digit
							// year.
							String timeString = String.format("%04d-%02d-%02d",
									startYear, startMonthOfYear + 1,
									startDayOfMonth);
							new_product_time_begin.setText(timeString);
						}
					}, calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), true).show();
			break;
		case R.id.new_product_time_end:
			// Same dialog as for the start date, but it writes into the end field. The two dates
			// are never compared with each other.
			final Calendar calendar2 = Calendar.getInstance();
			new DoubleDatePickerDialog(
					this,
					0,
					new DoubleDatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker startDatePicker,
								int startYear, int startMonthOfYear,
								int startDayOfMonth) {
							String timeString = String.format("%04d-%02d-%02d",
									startYear, startMonthOfYear + 1,
									startDayOfMonth);
							new_product_time_end.setText(timeString);
						}
					}, calendar2.get(Calendar.YEAR),
					calendar2.get(Calendar.MONTH),
					calendar2.get(Calendar.DAY_OF_MONTH), true).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Fields are checked in screen order, and the first empty one shows a toast and stops the
	 * save. The save button is unclickable while the request runs, and clickable again after a
	 * failure.
	 */
	private void loadNewProduct() {
		String product_name_text = product_name.getText().toString().trim();
		if (TextUtils.isEmpty(product_name_text)) {
			showToast("请输入商品名称");
			product_name.setFocusable(true);
		} else {
			String old_price_text = old_price.getText().toString().trim();
			if (TextUtils.isEmpty(old_price_text)) {
				showToast("请输入原价");
				old_price.setFocusable(true);
			} else {
				String price_text = price.getText().toString().trim();
				if (TextUtils.isEmpty(price_text)) {
					showToast("请输入现价");
					price.setFocusable(true);
				} else {
					String product_number_text = product_number.getText()
							.toString().trim();
					if (TextUtils.isEmpty(product_number_text)) {
						showToast("请输入可售数量");
						product_number.setFocusable(true);
					} else {
						// The image is checked through file1, not through what the ImageView
						// shows.
						File myfile = file1;
						if (myfile == null) {
							showToast("请上传商品图片");
						} else {
							String new_product_time_begin_text = new_product_time_begin
									.getText().toString().trim();
							if (TextUtils.isEmpty(new_product_time_begin_text)) {
								showToast("请设置开始时间");
								new_product_time_begin.setFocusable(true);
							} else {
								String new_product_time_end_text = new_product_time_end
										.getText().toString().trim();
								if (TextUtils
										.isEmpty(new_product_time_end_text)) {
									showToast("请设置结束时间");
									new_product_time_end.setFocusable(true);
								} else {
									String rule_reminder_text = rule_reminder
											.getText().toString().trim();
									if (TextUtils
											.isEmpty(rule_reminder_text)) {
										showToast("请输入规则信息");
										rule_reminder.setFocusable(true);
									} else {
										String business_service_text = business_service
												.getText().toString().trim();
										if (TextUtils
												.isEmpty(business_service_text)) {
											showToast("请输入商家服务信息");
											business_service.setFocusable(true);
										} else {
											// The progress dialog and the disabled button appear
											// only after every check passes. Each failure path
											// below reverses both.
											dialogUtils.showDialog();
											tv_save.setClickable(false);
											// The description is the one field that is neither
											// trimmed nor required, so it may be sent empty.
											String product_detail_text = product_detail
													.getText().toString();
											// The seller id comes from SPUtils with "" as the
											// default, so a missing id gives product/addProduct/.
											String url = "product/addProduct/"
													+ SPUtils.get(
															NewProductAcvitity.this,
															Constant.SELLERID,
															"");
											params.put("productName",
													product_name_text);// 名称
											params.put("price", price_text);// 现价
											params.put("priceOld", old_price_text);// 原价
											// Putting a File throws FileNotFoundException when the
											// file is missing. The handler then removes the
											// dialog, re-enables the button and returns before any
											// request is sent.
											try {
												params.put("myfile", myfile);
											} catch (FileNotFoundException e1) {
												e1.printStackTrace();
												dialogUtils.dissDialog();
												tv_save.setClickable(true);
												showToast("请上传商品图片");
												return;
											}// 图片
											params.put("stock",
													product_number_text);// 库存
											params.put("validStime",
													new_product_time_begin_text);// 开始时间
											params.put("validEtime",
													new_product_time_end_text);// 结束时间
											params.put("ruleWarn",
													rule_reminder_text);// 规则信息
											params.put("sellerServe",
													business_service_text);// 商家服务
											params.put("productDesc",
													product_detail_text); // 商品描述
											TwitterRestClient
													.post2(NewProductAcvitity.this,
															url,
															params,
															new AsyncHttpResponseHandler() {

																@Override
																public void onSuccess(
																		int statusCode,
																		Header[] headers,
																		byte[] responseBody) {
																	// The body is decoded with the platform default
																	// charset.
																	String string = new String(
																			responseBody);
																	dialogUtils
																			.dissDialog();
																	// object stays null when the reply is not valid
																	// JSON, and that case is treated as a failure below.
																	JSONObject object = null;
																	try {
																		object = new JSONObject(
																				string);
																	} catch (JSONException e1) {
																		e1.printStackTrace();
																	}
																	// The result is returned to the caller only when
																	// the reply is JSON whose "success" is true.
																	boolean success = object != null
																			&& object.optBoolean("success");
																	if (success) {
																		tv_save.setClickable(false);
																		showToast("新建成功");
																		Intent intent = new Intent(
																				NewProductAcvitity.this,
																				ProductInfoListActivity.class);
																		// The intent goes back as result data, and RESULT_OK
																		// tells the caller that the product was created.
																		setResult(
																				RESULT_OK,
																				intent);
																		finish();
																	} else {
																		tv_save.setClickable(true);
																		showToast("添加失败");
																	}
																}

																@Override
																public void onFailure(
																		int statusCode,
																		Header[] headers,
																		byte[] responseBody,
																		Throwable error) {
																	dialogUtils
																			.dissDialog();
																	tv_save.setClickable(true);
																	// The toast adds the error's toString after the
																	// failure message.
																	showToast("添加失败"
																			+ error);
																}
															});
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void showPhotoDialog() {
		// A new stamp is made each time the dialog opens, so each capture goes to a new file name.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date();
		str_time = formatter.format(curDate);
		new ActionSheetDialog(NewProductAcvitity.this).builder()
				.setCancelable(true).setCanceledOnTouchOutside(true)
				.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// Without mounted external storage the camera starts without EXTRA_OUTPUT.
						// onActivityResult then shows the no-storage toast instead of cropping.
						if (hasSdcard()) {
							intentFromCapture.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(), str_time
											+ IMAGE_FILE_NAME)));
						}
						startActivityForResult(intentFromCapture,
								CAMERA_REQUEST_CODE);
					}

				}).addSheetItem("从手机相册选取", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						Intent intentFromGallery = new Intent();
						intentFromGallery.setType("image/*");
						intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intentFromGallery.setAction(Intent.ACTION_PICK);
						startActivityForResult(intentFromGallery,
								IMAGE_REQUEST_CODE);
					}

				}).show();
	}

	private boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Every result except a cancel is handled; a cancel leaves file1 as it was.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// data.getData() holds the URI of the picked image.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_REQUEST_CODE:
				if (hasSdcard()) {
					// Rebuilds the same path the camera wrote to, using the str_time stamped in
					// showPhotoDialog or restored after recreation.
					File tempFile = new File(
							Environment.getExternalStorageDirectory() + "/"
									+ str_time
									+ IMAGE_FILE_NAME);
					url = Uri.fromFile(tempFile);
					startPhotoZoom(url);
				} else {
					Toast.makeText(NewProductAcvitity.this, "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}
				break;
			case RESULT_REQUEST_CODE:
				// The crop result is used only when an intent came back with it.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Stored so getImageToView can tell which source fed the crop.
		path = uri;
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// Asks the crop screen for a square 1:1 cut scaled to 320x320. The result comes back
		// inline as a bitmap in the "data" extra, not as a file.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		intent.putExtra("scaleUpIfNeeded", true);

		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	private void getImageToView(Intent data) {
		// With no network the cropped image is dropped, and file1 keeps its previous value.
		if (!TwitterRestClient.isNetworkConnected(NewProductAcvitity.this)) {
			showToast("网络无效");
		} else {
			// A gallery image is used as picked only when the crop returned no bitmap.
			if (path.toString().contains("content://")
					&& data.getParcelableExtra("data") == null) {
				// Looks up the file path of the content URI in the MediaStore DATA column and uses
				// the original picked file, not the crop.
				String[] imgs = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(path, imgs, null, null, null);
				int index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				img_url = cursor.getString(index);
				file1 = new File(img_url);
				new_product_img.setImageURI(Uri.fromFile(file1));
			} else {
				// Camera results, and gallery results that came back with a bitmap, use the
				// cropped bitmap, which saveBitmap writes to a file.
				Bundle extras = data.getExtras();
				if (extras != null && extras.getParcelable("data") != null) {
					Bitmap bitmap = extras.getParcelable("data");
					new_product_img.setImageBitmap(bitmap);
					saveBitmap(bitmap);
				}
			}
		}
	}

	public void saveBitmap(Bitmap mBitmap) {
		// This is always the same file, productImage.jpg without the stamp, so each save
		// overwrites the one before.
		file1 = new File(Environment.getExternalStorageDirectory(),
				IMAGE_FILE_NAME);
		try {
			file1.createNewFile();
			// try-with-resources closes the stream even if compress or flush throws.
			try (FileOutputStream fOut = new FileOutputStream(file1)) {
				// 100 is the highest JPEG quality setting.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Setting file1 to null makes loadNewProduct ask for an image again instead of
			// uploading a file that failed to write.
			file1 = null;
		} catch (IOException e) {
			e.printStackTrace();
			// Same reset for any other write error.
			file1 = null;
		}

	}

}
