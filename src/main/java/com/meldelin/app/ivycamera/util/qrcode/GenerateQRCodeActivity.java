/*
 * Displays a QR code for a string taken from the launching intent, and can also save that code as
 * a JPEG and return the file's path. If no string or an empty one is passed, a default resource
 * string is used. onCreate reads the extras and picks a cache-file path only when
 * REQUEST_NEED_OUTPUT_FILE is true. It then builds the views before generating the image, because
 * setQRCodeImage draws into mImageViewQRCode. outputFilePath is the state that ties these
 * together: setQRCodeImage clears it if saving fails, and both the back key and the back-arrow
 * button return it with RESULT_OK only while it is still set.
 */
package com.meldelin.app.ivycamera.util.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelin.app.ivycamera.R;
import com.meldelin.app.ivycamera.Utils;
import com.meldelin.app.ivycamera.storage.GlobalConstants;
import com.meldelin.creative.library.zxing.util.QRCodeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

public class GenerateQRCodeActivity extends Activity implements View.OnClickListener {
	private final String TAG = GenerateQRCodeActivity.class.getSimpleName();
	private ImageView mImageViewQRCode;
	private TextView mTextViewScan;
	/**
	 * Holds the text that is encoded and, when TAG_SHOW_TEXT is true, shown under the image;
	 * onCreate replaces it before either use.
	 */
	private String targetData = Utils.getString(R.string.device_add_qr_code);

	private Button mBackArrow;

	/**
	 * Request code that onActivityResult matches before it shows a returned scan result.
	 */
	private static final int GET_CODE = 0;
	
	/**
	 * 二维码内容，若不传或为空则使用默认内容
	 */
	public static final String REQUEST_TARGET_DATA = "request_target_data";
	
	/**
	 * 非必须传的参数，表示是否需要把二维码图片输出到文件，若传入的值为true，
	 * 则返回时通过Activity的setResult()传出值，最终写入的文件地址在返回的intent的RESPONSE_OUTPUT_FILE_PATH
	 */
	public static final String REQUEST_NEED_OUTPUT_FILE = "request_need_output_file";

	/**
	 * 非必须传的参数，中间标题显示的文字
	 */
	public static final String MIDDLE_TITLE_SHOW_TEXT = "middle_title_show_text";
	
	/**
	 * 非必须传的参数，是否在预览界面显示二维码信息
	 */
	public static final String TAG_SHOW_TEXT = "show_text";

	/**
	 * 返回的参数，存放结果二维码图片输出到存储中的文件路径
	 */
	public static final String RESPONSE_OUTPUT_FILE_PATH = "response_output_file_path";
	
	/**
	 * Set only when file output was requested and cleared if writing the JPEG throws; its being
	 * non-empty is what makes back navigation return RESULT_OK with a path.
	 */
	private String outputFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题，一定要放在加载布局的上边，不然会报错
		
		setContentView(R.layout.activity_generate_qrcode);
		String data = getIntent().getStringExtra(REQUEST_TARGET_DATA);
		if (!TextUtils.isEmpty(data)) {
			targetData = data;
		}
		
		if(getIntent().getBooleanExtra(REQUEST_NEED_OUTPUT_FILE, false)) { // 是否需要设置输出文件
			// A random UUID name gives each launch its own file under the cache directory's
			// need_clear folder. The folder itself is created later, in setQRCodeImage.
			outputFilePath = getCacheDir() + "/need_clear/" + UUID.randomUUID() + ".jpg";
		}
		
		initView(); // 初始化按钮、初始化view
		setQRCodeImage(); // 创建二维码、并且显示二维码
	}

	/**
	 * 初始化按钮、初始化view
	 */
	private void initView() {
		mImageViewQRCode = (ImageView) findViewById(R.id.qrcode_img);
		mTextViewScan = (TextView) findViewById(R.id.scan_text);
		// The extra defaults to false, so the text line is hidden unless the caller asks for it.
		boolean isShowText = getIntent().getBooleanExtra(TAG_SHOW_TEXT, false);
		if(!isShowText) {
			mTextViewScan.setVisibility(View.GONE);
		}else {
			mTextViewScan.setText(targetData);
		}

		mBackArrow = (Button) findViewById(R.id.backArrow);
		mBackArrow.setOnClickListener(this);
		
		TextView tv_title = (TextView) findViewById(R.id.tv_middle_title);
		// When MIDDLE_TITLE_SHOW_TEXT is absent, this passes null, which a TextView shows as empty
		// text.
		tv_title.setText(getIntent().getStringExtra(MIDDLE_TITLE_SHOW_TEXT));
	}

	/**
	 * 创建二维码、并且显示二维码
	 */
	private void setQRCodeImage() {
		// Uses the smaller screen side so the square fits in either orientation. For example, a
		// 1080 x 1920 screen gives 1080, and 1080 * 2 / 3 = 720, so the code is 720 x 720.
		int screenWidth = Math.min(
				GlobalConstants.WindowConstant.SCREEN_HEIGHT,
				GlobalConstants.WindowConstant.SCREEN_WIDTH);
		// The app launcher icon is decoded and passed to createImage along with the target text
		// and the square size.
		Bitmap mBitmap = QRCodeUtils.createImage(targetData,
				screenWidth * 2 / 3, screenWidth * 2 / 3,
				BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher));
		
		if(!TextUtils.isEmpty(outputFilePath)) {
			File file = new File(outputFilePath);
			// Creating the missing folder and file is best effort: a failure is only printed, and
			// the FileOutputStream below then decides whether the write happens.
			if(!file.exists()) {
				file.getParentFile().mkdirs();
				try {
					file.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// JPEG at quality 100. Any exception from opening or writing clears
				// outputFilePath, so no path is handed back.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (Exception e) {
				e.printStackTrace();
				outputFilePath = null;
			}finally {
				// The stream is closed on both success and failure; a failing close is only
				// printed.
				if(out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// The bitmap is shown whether or not the file was written.
		mImageViewQRCode.setImageBitmap(mBitmap);
	}

	/**
	 * Handles only request code GET_CODE with RESULT_OK, writing the result extra named "result"
	 * into the scan text view.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case GET_CODE:
			// 处理扫描结果（在界面上显示）
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				String result = bundle.getString("result");
				mTextViewScan.setText(result);// 显示扫描出来的二维码的内容
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// With a saved file, this sets RESULT_OK plus the path and finishes with the slide
		// animation. Otherwise the default back handling finishes the activity without setting a
		// result.
		if(!TextUtils.isEmpty(outputFilePath)) {
			Intent data = new Intent();
			data.putExtra(RESPONSE_OUTPUT_FILE_PATH, outputFilePath);
			setResult(RESULT_OK, data);
			finish();
			// Android applies overridePendingTransition only when it is called right after
			// finish(), so this order must stay.
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the back arrow registers this listener, so every click acts as a back press. The
		// activity finishes even without a path, in which case no result is set.
		if(!TextUtils.isEmpty(outputFilePath)) {
			Intent data = new Intent();
			data.putExtra(RESPONSE_OUTPUT_FILE_PATH, outputFilePath);
			setResult(RESULT_OK, data);
		}
		finish();
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);// 向右移除
	}

}
