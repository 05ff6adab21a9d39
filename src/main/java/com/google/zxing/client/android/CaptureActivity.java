package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.telbero.android.app12535.R;
import com.telbero.android.view.TelberoActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own barcode scanner page. It answers the SCAN intent that android-integration's
 * IntentIntegrator sends, decodes the camera's preview frames with zxing core and hands the
 * result back in the extras that IntentIntegrator.parseActivityResult reads.
 */
public class CaptureActivity extends TelberoActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Action given to the result intent when the intent that started this page has none.
	 */
	public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

	private Camera camera;
	private SurfaceView previewView;
	private TextView statusView;
	/**
	 * True between surfaceCreated and surfaceDestroyed; the camera is only opened while it is
	 * true.
	 */
	private boolean hasSurface = false;
	private final MultiFormatReader reader = new MultiFormatReader();
	/** Set while a frame is being decoded, so frames arriving meanwhile are skipped. */
	private volatile boolean decoding = false;
	private int previewWidth;
	private int previewHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with removeActivityFromStack on both exits, the decoded result and the back key.
		pushActivity(this);
		setContentView(R.layout.capture);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		statusView = (TextView) findViewById(R.id.status_view);
		// Hints are read once here. A later intent delivered to this page does not change them.
		reader.setHints(readHints(getIntent()));
	}

	/**
	 * Decode hints from the SCAN intent: SCAN_FORMATS holds the wanted format names, comma
	 * separated; without it every format is tried.
	 */
	static Map<DecodeHintType, Object> readHints(Intent intent) {
		// With "QR_CODE, EAN_13" the list is [QR_CODE, EAN_13]. If every name is unknown or empty,
		// no format limit is set and all formats are tried.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		String formatNames = intent != null ? intent.getStringExtra("SCAN_FORMATS") : null;
		if (formatNames != null) {
			List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
			for (String name : formatNames.split(",")) {
				try {
					formats.add(BarcodeFormat.valueOf(name.trim()));
				} catch (IllegalArgumentException e) {
					// a format zxing does not know is left out
				}
			}
			if (!formats.isEmpty()) {
				hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
			}
		}
		// Set on every scan, whatever the intent asks for.
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		return hints;
	}

	@Override
	protected void onResume() {
		super.onResume();
		statusView.setText(R.string.scan_status);
		SurfaceHolder holder = previewView.getHolder();
		// When the surface outlived the pause, the camera starts at once. Otherwise it starts from
		// surfaceCreated.
		if (hasSurface) {
			startCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		// The camera is released on every pause so other apps can open it.
		stopCamera();
		// With a live surface the callback stays registered, so surfaceDestroyed can still clear
		// hasSurface.
		if (!hasSurface) {
			previewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void startCamera(SurfaceHolder holder) {
		// Both onResume and surfaceCreated call this, so a second call must not open another
		// camera.
		if (camera != null) {
			return;
		}
		try {
			// Throws when the camera is in use, and returns null when there is no back-facing
			// camera. Both cases show the no-camera text.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			statusView.setText(R.string.scan_no_camera);
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			// Frames are decoded with this size. If it is missing, the size stays 0 and
			// onPreviewFrame skips every frame.
			Camera.Size size = camera.getParameters().getPreviewSize();
			if (size != null) {
				previewWidth = size.width;
				previewHeight = size.height;
			}
			camera.startPreview();
			// A one-shot request delivers a single frame. Each later frame is asked for again in
			// requestNextFrame.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			// Any failure after opening releases the camera, so it is never left held.
			stopCamera();
			statusView.setText(R.string.scan_no_camera);
		}
	}

	private void stopCamera() {
		if (camera != null) {
			// The callback is cleared before release so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			startCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Each preview frame (NV21, luminance first) is decoded on a worker thread; while it runs,
	 * no further frame is asked for, and a frame without a code asks for the next one.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera previewCamera) {
		// A skipped frame still asks for the next one, or scanning would stop.
		if (data == null || decoding || previewWidth <= 0 || previewHeight <= 0) {
			requestNextFrame();
			return;
		}
		decoding = true;
		// The size is copied for the worker thread so it decodes with the values that held for
		// this frame.
		final int width = previewWidth;
		final int height = previewHeight;
		new Thread() {
			@Override
			public void run() {
				final Result result = decode(data, width, height);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cleared on the UI thread before the next frame is asked for.
						decoding = false;
						if (result != null) {
							handleDecode(result);
						} else {
							requestNextFrame();
						}
					}
				});
			}
		}.start();
	}

	private void requestNextFrame() {
		// No frame is asked for once the camera is released or the page is closing.
		if (camera != null && !isFinishing()) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	/**
	 * Decodes one luminance frame; returns null when it holds no readable code.
	 */
	final Result decode(byte[] data, int width, int height) {
		// The whole frame is used uncropped and not mirrored. Only the leading width × height
		// luminance bytes are read.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
				width, height, false);
		try {
			return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			return null;
		} catch (ReaderException e) {
			return null;
		} finally {
			// The reader is reset after every frame, found or not, so no state carries into the
			// next one.
			reader.reset();
		}
	}

	/**
	 * Hands the code back to the page that started the scan and closes the scanner.
	 */
	final void handleDecode(Result result) {
		// The result carries the same action as the starting intent, or ACTION_SCAN when there is
		// none.
		Intent data = new Intent(getIntent() != null && getIntent().getAction() != null
				? getIntent().getAction() : ACTION_SCAN);
		data.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		data.putExtra("SCAN_RESULT", result.getText());
		data.putExtra("SCAN_RESULT_FORMAT", result.getBarcodeFormat().toString());
		byte[] rawBytes = result.getRawBytes();
		// An empty byte array is left out, just like a missing one.
		if (rawBytes != null && rawBytes.length > 0) {
			data.putExtra("SCAN_RESULT_BYTES", rawBytes);
		}
		Map<ResultMetadataType, Object> metadata = result.getResultMetadata();
		if (metadata != null) {
			Object orientation = metadata.get(ResultMetadataType.ORIENTATION);
			if (orientation instanceof Integer) {
				data.putExtra("SCAN_RESULT_ORIENTATION", ((Integer) orientation).intValue());
			}
			Object ecLevel = metadata.get(ResultMetadataType.ERROR_CORRECTION_LEVEL);
			if (ecLevel != null) {
				data.putExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL", ecLevel.toString());
			}
		}
		// The camera is released before the result is set and the page closes.
		stopCamera();
		setResult(Activity.RESULT_OK, data);
		removeActivityFromStack();
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back returns RESULT_CANCELED with no data intent.
		setResult(Activity.RESULT_CANCELED);
		removeActivityFromStack();
		finish();
	}
}
