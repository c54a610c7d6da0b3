/*
 * Shows a camera preview that scans QR codes, and can also decode a QR code from an image file
 * returned through onActivityResult. Camera decoding starts only once both onResume and the
 * surface are ready, and it hands results back through handleDecode. Picked images are decoded on
 * a worker thread, and the text comes back to resultHandler on the UI thread. Either path ends in
 * handleScanResult: a login-bind link is posted to the server and leads to the success or failure
 * screen, while any other text is handed to the app Router as a route.
 */
package com.netease.huatian.module.qrcode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.netease.cloudmusic.core.sensitive.SensitiveWrapper;
import com.netease.componentlib.router.Postcard;
import com.netease.componentlib.router.Router;
import com.netease.huatian.R;
import com.netease.huatian.base.activity.BaseFragmentActivity;
import com.netease.huatian.base.navi.SingleFragmentHelper;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.GsonUtil;
import com.netease.huatian.common.utils.file.IOUtils;
import com.netease.huatian.constants.ApiUrls;
import com.netease.huatian.http.core.support.NameValuePair;
import com.netease.huatian.jsonbean.JSONQR;
import com.netease.huatian.utils.HttpUtils;
import com.netease.huatian.utils.Utils;
import com.netease.huatian.zxing.camera.CameraManager;
import com.netease.huatian.zxing.decoding.CaptureActivityHandler;
import com.netease.huatian.zxing.decoding.IViewFinderViewActivity;
import com.netease.huatian.zxing.decoding.InactivityTimer;
import com.netease.huatian.zxing.image.RGBLuminanceSource;
import com.netease.huatian.zxing.view.ViewfinderView;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Initial the camera
 */
@Instrumented
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, View.OnClickListener, IViewFinderViewActivity {

	/**
	 * Created in initCamera and quit and cleared in onPause, so each resume builds a fresh
	 * decoding handler.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Tells onResume whether the preview surface still exists; if it does not, camera start waits
	 * for surfaceCreated.
	 */
	private boolean hasSurface;
	/**
	 * Reset to null on every resume and passed unchanged to the handler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * Recomputed on each resume, and true only while the ringer is in normal mode.
	 */
	private boolean playBeep;
	private boolean vibrate;
	private ProgressDialog progressDialog;
	private String photoPath;
	/**
	 * Holds the image most recently decoded by decodeFromFile; it is handed to handleScanResult
	 * along with the decoded text.
	 */
	private Bitmap scanBitmap;
	/**
	 * Guards playBeepAndVibrate from starting the player before the asynchronous prepare has
	 * finished.
	 */
	private boolean beepPrepared;

	/**
	 * Builds the player only once per player lifetime and prepares it asynchronously at 10%
	 * volume. If the raw resource cannot be set as the data source, the player is dropped and
	 * scans stay silent.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepCompletionListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.10f, 0.10f);
                beepPrepared = false;
				mediaPlayer.prepareAsync();
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        beepPrepared = true;
                    }
                });
			} catch (IOException e) {
				L.error(e);
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Rewinds after each beep so the next start plays the sound from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * When the camera driver fails to open, the method returns before creating the handler, so no
	 * decoding runs and the preview stays empty.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
	    try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException | RuntimeException e) {
            L.error(e);
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, this, decodeFormats, characterSet);
		}
	}

    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Any successful scan resets the inactivity timer before the beep, vibration and routing
        // happen.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        handleScanResult(rawResult.getText(), barcode);
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

	/**
	 * Empty text shows a toast and keeps the scanner open. Text starting with the WAP login-bind
	 * path is posted by QRPostTask. Any other text is routed with source "saoyisao" and closes the
	 * scanner.
	 */
	private void handleScanResult(String resultString, Bitmap barcode) {
		if (TextUtils.isEmpty(resultString)) {
			Toast.makeText(MipcaActivityCapture.this, "Scan failed!", Toast.LENGTH_SHORT).show();
			return;
		}
		if(resultString.startsWith(ApiUrls.WAP_BASE_URL + "/login3rd/huan/bind")){
			
			L.debug(this, "dev qr getin");
			QRPostTask task = new QRPostTask(resultString);
			task.execute();
		}else{

			L.debug(this, "dev qr resultstring" + resultString);

			Postcard postcard = Router.build(resultString);
			postcard.setFrom("saoyisao");

			postcard.navigate(this);
			finish();
		}
	}

    @Override
    public Handler getHandler() {
        return handler;
    }

	/**
	 * Posts the scanned bind link in the background and opens the success or failure page on the
	 * UI thread.
	 */
	private class QRPostTask extends AsyncTask<Integer, Integer, JSONQR> {
		String url;

		QRPostTask(String url) {
			this.url = url;
		}

		@Override
		protected JSONQR doInBackground(Integer... args) {

			List<NameValuePair> params = new ArrayList<>();

			L.debug(this, "dev qr3qr " + url);
			// The user id is appended to the scanned link as an access_token query parameter,
			// which assumes the link already contains a "?" query.
			String s = HttpUtils.postFormLegacy(MipcaActivityCapture.this, url + "&access_token=" + Utils.getUserId(), null);
			L.debug(this, "dev qr2qr " + s);
			// An empty response leaves base null, which onPostExecute treats as a failure.
			JSONQR base = null;
			if (!TextUtils.isEmpty(s)) {
				base = GsonUtil.fromJson(s, JSONQR.class);
			}
			return base;
		}

		@Override
		protected void onPostExecute(JSONQR base) {
			// Every outcome finishes the scanner. Only a successful response opens
			// QrSuccessFragment, passing its token under "token", which QrSuccessFragment reads in
			// onCreate.
			if (base != null) {

				L.debug(this, "dev qr1qr " + base.code);

			    if (base.isSuccess()) {
					Bundle mBundle = new Bundle();
					mBundle.putString("token", base.token);

					Intent intent = SingleFragmentHelper.createIntent(MipcaActivityCapture.this, QrSuccessFragment.class, mBundle, null, BaseFragmentActivity.class);
					startActivity(intent);
					finish();
				}else {
					Intent intent = SingleFragmentHelper.createIntent(MipcaActivityCapture.this, QrFailFragment.class, null, null, BaseFragmentActivity.class);
					startActivity(intent);
					finish();
				}

			}else {
				Intent intent = SingleFragmentHelper.createIntent(MipcaActivityCapture.this, QrFailFragment.class, null, null, BaseFragmentActivity.class);
				startActivity(intent);
				finish();
			}
		}
	}

	private void playBeepAndVibrate() {
		if (playBeep && mediaPlayer != null && beepPrepared) {
			mediaPlayer.start();
		}
		if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 ms on each successful scan.
            vibrator.vibrate(200);
		}
	}

	/**
	 * Returns null for an empty path or when ZXing cannot find or read a QR code. Decoding errors
	 * are logged, not thrown.
	 */
	public Result decodeFromFile(String path) {
		if (TextUtils.isEmpty(path)) {
			return null;
		}
		Result result = null;

		Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); // 设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, this first pass only fills outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds = true; // 先获取原大小
        scanBitmap = BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // Scales the image height down to roughly 200 px. For example, a 1000-px-high image gives
        // inSampleSize 5, while a 150-px image gives 0, which is raised to 1.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0) {
            sampleSize = 1;
        }
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(path, options);
        RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            result = reader.decode(bitmap, hints);
        } catch (NotFoundException | ChecksumException | FormatException e) {
		    L.error(e);
        }
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 100 is the image-pick request; any other request, or a cancelled result, is
		// ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				Uri selectedImage = data.getData();

				Cursor cursor = SensitiveWrapper.query(this.getContentResolver(), selectedImage,
						null, null, null, null,
						"com/netease/huatian/module/qrcode/MipcaActivityCapture.class:onActivityResult:(IILandroid/content/Intent;)V");
				photoPath = null;
				// photoPath stays null when the cursor is empty or has no "_data" column, and
				// decodeFromFile then returns null, which ends in the 303 failure toast.
				if (cursor != null && cursor.moveToFirst()) {
					int columnIndex = cursor.getColumnIndex("_data");
					if (columnIndex >= 0) {
						photoPath = cursor.getString(columnIndex);
					}
				}
				IOUtils.closeQuietly(cursor);

				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("\ufffd\ufffd\ufffd\ufffd\u0268\ufffd\ufffd...");
				progressDialog.setCancelable(false);
				progressDialog.show();

				// Decoding runs off the UI thread. Its outcome is posted as message 300 carrying
				// the text, or 303 carrying an error string.
				ThreadHelp.execute(new Runnable() {
					@Override
					public void run() {
						Result result = decodeFromFile(photoPath);
						if (result != null) {
							Message m = resultHandler.obtainMessage();
							m.what = 300;
							m.obj = result.getText();
							resultHandler.sendMessage(m);
						} else {
							Message m = resultHandler.obtainMessage();
							m.what = 303;
							m.obj = "Scan failed!";
							resultHandler.sendMessage(m);
						}
					}
				});
			}
		}
	}

	/**
	 * Created while the activity is being constructed, so it handles messages on the main thread.
	 * The progress dialog is dismissed before either outcome is shown.
	 */
	private Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			switch (msg.what) {
			case 300:
				handleScanResult((String) msg.obj, scanBitmap);
				break;
			case 303:
				Toast.makeText(MipcaActivityCapture.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TraceMachine.enterMethod(this.getClass().getName(),
				"onCreate#(Landroid/os/Bundle;)V", null);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_capture);

		// Must run before any CameraManager.get() call made later in onResume or initCamera.
		CameraManager.init(getApplication());

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		findViewById(R.id.back).setOnClickListener(this);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		TraceMachine.exitMethod();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		// The decoding handler is stopped first so that no decode is still using the camera when
		// the driver closes.
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// If the surface survived the pause, the camera reopens immediately; otherwise this
		// activity registers for surface callbacks and opens it in surfaceCreated.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard prevents a second initCamera call when the surface is recreated while already
		// marked present.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume wait for a new surface instead of opening the
		// camera on a dead one.
		hasSurface = false;

	}

    @Override
    protected void onStart() {
        super.onStart();
        ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
    }
}
