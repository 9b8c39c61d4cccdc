/*
 * Robolectric tests for the product screens: the paged, searchable product list with its online
 * and offline switch, the new-product form's field-by-field checks and save, keeping a cropped
 * photo while the activity is recreated, and viewing then editing a product. addProducts() seeds
 * the server through the app's own request client with a handler that ignores the answer. rows()
 * counts list rows without the refresh header.
 */
package com.dorraren.tobmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraren.tobmobile.activity.EditProductActivity;
import com.dorraren.tobmobile.activity.NewProductAcvitity;
import com.dorraren.tobmobile.activity.ProductInfoListActivity;
import com.dorraren.tobmobile.activity.ProductViewActivity;
import com.dorraren.tobmobile.task.TwitterRestClient;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

public class ProductTest extends AppTestBase {
	/**
	 * Only the server state these requests leave behind matters, so both callbacks do nothing.
	 */
	private static final AsyncHttpResponseHandler IGNORE = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		}
	};

	/** Adds products with the app's own request, as the new-product screen sends it. */
	private void addProducts(String sellerId, String prefix, int count) {
		for (int i = 1; i <= count; i++) {
			RequestParams params = new RequestParams();
			params.put("productName", prefix + i);
			params.put("price", "8");
			params.put("priceOld", "10");
			params.put("stock", "5");
			// The seller id goes into the request path. Each product is named prefix + i with the
			// same prices and stock.
			reply(() -> TwitterRestClient.post2(RuntimeEnvironment.getApplication(), "product/addProduct/" + sellerId, params, IGNORE));
		}
	}

	private static int rows(ProductInfoListActivity screen) {
		// Minus one for the pull-to-refresh header at position 0.
		return ((PullToRefreshListView) screen.findViewById(R.id.product_content_list)).getRefreshableView().getCount() - 1;
	}

	@Test
	public void productListPagesSearchesAndFlipsState() {
		String sellerId = merchantSession();
		addProducts(sellerId, "Tea", 12);
		ProductInfoListActivity screen = start(ProductInfoListActivity.class);
		// 12 products with 10 per page: page one shows 10, and the pull-up brings all 12.
		waitFor(() -> rows(screen) == 10);
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.product_content_list);
		reply(() -> pullUp(pull));
		assertEquals(12, rows(screen));
		// Back from the new-product screen: page 1 again.
		screen.findViewById(R.id.product_new).performClick();
		Intent create = next(screen);
		// A RESULT_OK from the new-product screen reloads page one, which drops the list back to
		// 10.
		reply(() -> shadowOf(screen).receiveResult(create, Activity.RESULT_OK, new Intent()));
		assertEquals(10, rows(screen));
		server.failing(true);
		reply(() -> pullUp(pull));
		// Only the start of the failure toast is fixed.
		assertTrue(toast().startsWith("请求失败"));
		server.failing(false);
		reply(() -> pullUp(pull));
		assertEquals(12, rows(screen));

		ListView list = pull.getRefreshableView();
		list.performItemClick(null, 3, 3);
		Intent view = next(screen);
		assertEquals(ProductViewActivity.class.getName(), view.getComponent().getClassName());
		// Position 3 is the third row. Here the list order matches the server's insert order, so
		// it is server index 2.
		assertEquals(server.all("products").get(2).get("productId"), view.getStringExtra("product_id"));

		type(screen, R.id.product_condition, "Tea1");
		reply(() -> screen.findViewById(R.id.btn_search).performClick());
		// "Tea1" matches Tea1, Tea10, Tea11 and Tea12, which gives 4 rows.
		assertEquals(4, rows(screen));
		type(screen, R.id.product_condition, "");
		reply(() -> screen.findViewById(R.id.btn_search).performClick());
		assertEquals("请输入内容", toast());
		// An empty search is refused with a toast, and the list is back to its first page of 10.
		assertEquals(10, rows(screen));

		View row = list.getAdapter().getView(1, null, list);
		assertEquals("下线", ((TextView) row.findViewById(R.id.to_line_off)).getText().toString());
		reply(() -> row.findViewById(R.id.to_line_off).performClick());
		// Taking the first product offline sets its server flag to "1". The redrawn row shows the
		// offline status, and its button flips to the opposite action.
		assertEquals("1", server.all("products").get(0).get("isDeleteFlag"));
		View redrawn = list.getAdapter().getView(1, null, list);
		assertEquals("下线", ((TextView) redrawn.findViewById(R.id.product_statue_text)).getText().toString());
		assertEquals("上线", ((TextView) redrawn.findViewById(R.id.to_line_off)).getText().toString());
	}

	@Test
	public void newProductChecksEachFieldThenSaves() {
		merchantSession();
		NewProductAcvitity form = start(NewProductAcvitity.class);
		// Each step pairs the toast expected after clicking save with the value typed into
		// fields[i] just before it. A field id of 0 types nothing. For example, step 1 types the
		// name, and the save then asks for the original price.
		String[][] steps = { { "请输入商品名称", null }, { "请输入原价", "Green tea" }, { "请输入现价", "12" },
				{ "请输入可售数量", "9" }, { "请上传商品图片", "30" }, { "请设置开始时间", null }, { "请设置结束时间", "2026-12-01" },
				{ "请输入规则信息", "2026-12-31" }, { "请输入商家服务信息", "One a day" } };
		int[] fields = { 0, R.id.product_name, R.id.old_price, R.id.price, R.id.product_number, 0,
				R.id.new_product_time_begin, R.id.new_product_time_end, R.id.rule_reminder };
		for (int i = 0; i < steps.length; i++) {
			if (fields[i] != 0) {
				((TextView) form.findViewById(fields[i])).setText(steps[i][1]);
			}
			// Step 5 supplies the photo instead of typing, so the next missing item is the start
			// time.
			if (i == 5) {
				takePhoto(form, R.id.new_product_img);
			}
			form.findViewById(R.id.tv_save).performClick();
			assertEquals(steps[i][0], toast());
			// A refused save must leave the button clickable, or the user could not try again.
			assertTrue(form.findViewById(R.id.tv_save).isClickable());
		}
		type(form, R.id.business_service, "Free wifi");
		server.failing(true);
		// All fields are set now, so this save reaches the server. A failing server gives a toast
		// and leaves the button usable.
		reply(() -> form.findViewById(R.id.tv_save).performClick());
		assertTrue(toast().startsWith("添加失败"));
		assertTrue(form.findViewById(R.id.tv_save).isClickable());
		server.failing(false);
		reply(() -> form.findViewById(R.id.tv_save).performClick());
		assertEquals("新建成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		Map<String, Object> saved = server.all("products").get(0);
		assertEquals("Green tea", saved.get("productName"));
		assertEquals("2026-12-31", saved.get("validEtime"));
		assertTrue(saved.get("image") != null);
	}

	@Test
	public void newProductKeepsTheCroppedPhotoAcrossRecreation() {
		// The camera path is exercised with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<NewProductAcvitity> controller = Robolectric.buildActivity(NewProductAcvitity.class).setup();
		controller.get().findViewById(R.id.new_product_img).performClick();
		clickInDialog("拍照");
		Intent capture = next(controller.get());
		// Recreating the activity between the capture and its result checks that the capture's
		// output uri survives. The crop request must read the same uri.
		controller.recreate();
		shadowOf(controller.get()).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = next(controller.get());
		assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		controller.recreate();
		Bitmap photo = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
		// The crop result is delivered after a second recreation, with its bitmap in the "data"
		// extra.
		shadowOf(controller.get()).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		// A gallery pick uploads the crop, not the picked file.
		controller.get().findViewById(R.id.new_product_img).performClick();
		clickInDialog("从手机相册选取");
		Intent pick = next(controller.get());
		shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Bitmap square = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		shadowOf(controller.get()).receiveResult(next(controller.get()), Activity.RESULT_OK,
				new Intent().putExtra("data", square));
		ImageView image = (ImageView) controller.get().findViewById(R.id.new_product_img);
		// A width of 20 shows the image holds the cropped bitmap, not the 32-pixel one from
		// before.
		assertEquals(20, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void productViewAndEdit() {
		String sellerId = merchantSession();
		addProducts(sellerId, "Tea", 1);
		String id = (String) server.all("products").get(0).get("productId");
		ProductViewActivity view = start(ProductViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductViewActivity.class).putExtra("product_id", id));
		// The view screen loads the product by the id extra, so its fields fill in only after the
		// request answers.
		waitFor(() -> text(view, R.id.product_name).equals("Tea1"));
		assertEquals("8", text(view, R.id.price));
		assertEquals("5", text(view, R.id.product_number));
		view.findViewById(R.id.tv_save).performClick();
		Intent editIntent = next(view);
		assertEquals(EditProductActivity.class.getName(), editIntent.getComponent().getClassName());

		EditProductActivity edit = start(EditProductActivity.class, editIntent);
		assertEquals("Tea1", text(edit, R.id.product_name));
		// A crop that returns no bitmap keeps the product's picture.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		edit.findViewById(R.id.new_product_img).performClick();
		clickInDialog("拍照");
		// The capture comes back with no data, and the crop returns no "data" bitmap. takePhoto
		// then supplies the picture needed to save.
		shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK, null);
		shadowOf(edit).receiveResult(next(edit), Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
		takePhoto(edit, R.id.new_product_img);
		type(edit, R.id.price, "7");
		// The date pickers are confirmed with whatever they show.
		edit.findViewById(R.id.new_product_time_begin).performClick();
		clickInDialog("确定");
		edit.findViewById(R.id.new_product_time_end).performClick();
		clickInDialog("确定");
		type(edit, R.id.rule_reminder, "No refunds");
		type(edit, R.id.business_service, "Free wifi");
		type(edit, R.id.product_detail, "Hand picked");
		reply(() -> edit.findViewById(R.id.tv_save).performClick());
		assertEquals("编辑成功", toast());
		assertOpened(edit, ProductInfoListActivity.class);
		// An edit updates the product in place rather than adding one.
		assertEquals(1, server.all("products").size());
		assertEquals("7", server.all("products").get(0).get("price"));
		assertEquals("Hand picked", server.all("products").get(0).get("productDesc"));

		// Opened without a product id, the view screen shows the no-data toast.
		reply(() -> start(ProductViewActivity.class));
		assertEquals("暂无数据", toast());
	}
}
