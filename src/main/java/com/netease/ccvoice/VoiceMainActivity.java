/*
 * Runs a voice-chat test screen on top of a native voice engine that is driven by JSON command
 * strings. onCreate restores the saved form fields, starts the engine and opens session 0. It also
 * starts a 100 ms timer whose ticks reach the main-thread handler, which polls capture energy, the
 * speaker list, quality stats and queued engine events while running is true. Button clicks come
 * in through onclick and toggle login, capture, mic test and recording; each button keeps its
 * on/off state in its view tag as "1" or "2". Engine replies and events go through handler message
 * 1 into a scrolling log. onStop saves the fields, and onDestroy stops polling before it closes
 * the engine.
 */
package com.netease.ccvoice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;
import com.netease.huatian.R;
import com.netease.mam.agent.android.background.ApplicationStateMonitor;
import com.netease.mam.agent.android.instrumentation.Instrumented;
import com.netease.mam.agent.android.tracing.TraceMachine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
@Instrumented
public class VoiceMainActivity extends Activity {
	private EditText ipInput;
	private EditText streamNameInput;
	private EditText eidInput;
	private TextView loginTip;
	private TextView speakingText;
	private TextView statisticText;
	private Button loginButton;
	private Button recordButton;
	private Button playRecordButton;
	private Button speakButton;
	private Button testMicButton;
	private ProgressBar energyBar;
	private Spinner nsSpinner;
	private Spinner ecSpinner;
	private Spinner vadSpinner;
	private Spinner qualitySpinner;
	private TextView displayText;
	private ScrollView scrollView;

	private CCVoiceEngine engine;

	private Timer timer;
	private MediaPlayer mediaPlayer;
	/**
	 * Cleared only in onDestroy. Both the timer task and the handler check it, so no poll runs
	 * once teardown has begun.
	 */
	private boolean running = true;

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's looper.
	 * Message 0 (poll tick) and message 1 (log text) are how the timer thread and the login
	 * background thread reach the views.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				if (!running) {
					break;
				}
				updateCaptureEnergy();
				showSpeakingList();
				showQualityStats();
				drainEngineEvents();
				break;
			}
			case 1: {
				String message = (String) msg.obj;
				appendLog(message);
				break;
			}
			}
			// Returning false lets the Handler's own handleMessage run as well, which does nothing
			// here because it is not overridden.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		TraceMachine.enterMethod(getClass().getName(), "onCreate#(Landroid/os/Bundle;)V", null);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mainlayout);
		ipInput = (EditText) findViewById(R.id.et_ip);
		streamNameInput = (EditText) findViewById(R.id.et_sName);
		eidInput = (EditText) findViewById(R.id.et_eid);
		loginTip = (TextView) findViewById(R.id.login_tip_tv);
		speakingText = (TextView) findViewById(R.id.textSpeaking);
		statisticText = (TextView) findViewById(R.id.textStatistic);
		loginButton = (Button) findViewById(R.id.btnLogin);
		recordButton = (Button) findViewById(R.id.btnRecord);
		playRecordButton = (Button) findViewById(R.id.btnPlayRecord);
		speakButton = (Button) findViewById(R.id.btnSpeak);
		testMicButton = (Button) findViewById(R.id.btnTestMic);
		energyBar = (ProgressBar) findViewById(R.id.progressEnergy);
		nsSpinner = (Spinner) findViewById(R.id.spinnerNS);
		ecSpinner = (Spinner) findViewById(R.id.spinnerEC);
		vadSpinner = (Spinner) findViewById(R.id.spinnerVAD);
		qualitySpinner = (Spinner) findViewById(R.id.spinnerQuality);
		displayText = (TextView) findViewById(R.id.textViewDisplay);
		scrollView = (ScrollView) findViewById(R.id.scrollViewContainer);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Runs before the engine starts so the inputs already hold the values saved by the last
		// onStop.
		loadConfig();
		engine = new CCVoiceEngine();
		CCVoiceEngine.StartCCMini(getApplicationContext(), true);
		// Opens session 0; every later command in this class addresses session-id 0.
		callEngine("{\"type\": \"create-session\", \"session-id\" : 0}", 1);
		String result = "{\"type\": \"show-all-json\", \"enable\" : 1}";
		CCVoiceEngine.ControlMini(result, 1);
		// Update engine statuses for every 100ms
		timer = new Timer();
		// First tick after 100 ms, then every 100 ms. The task runs on the Timer's own thread, so
		// it only posts message 0 and leaves all view work to the handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (running) {
					handler.sendEmptyMessage(0);
				}
			}
		}, 100, 100);
		TraceMachine.exitMethod();
	}

	@Override
	public void onStart() {
		// this will be called after onCreate at first start
		// and may be called after onStop at subsequent starts
		ApplicationStateMonitor.getInstance().activityStarted(getClass().getName(), "onStart#()V", null, this);
		super.onStart();
		Log.e("CCDemo", "become active");
		// Paired with onStop, which sends the same command with is-background set to 1.
		CCVoiceEngine.ControlMini(
				"{\"type\": \"notify-home\", \"is-background\" : 0}", 1);

	}

	@Override
	public void onStop() {
		// this is called when user activity invisible
		// and user may switch to active state
		ApplicationStateMonitor.getInstance().activityStopped(getClass().getName(), "onStop#()V", null, this);
		super.onStop();

		Log.e("CCDemo", "go to background");
		// Saving here rather than in onDestroy means field edits persist every time the screen is
		// hidden.
		saveConfig();
		CCVoiceEngine.ControlMini(
				"{\"type\": \"notify-home\", \"is-background\" : 1}", 1);
	}

	/**
	 * Attaches listeners that turn each spinner choice into an engine command, then sets the
	 * default positions.
	 */
	private void initSpinners() {
		Log.i("CCDemo", "InitSpinnerClick");
		nsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Level is the position minus one, so the first entry sends -1 and the second
				// sends 0.
				String command = String.format(
						"{\"type\": \"set-ns-level\", \"level\" : %d}",
						position - 1);
				CCVoiceEngine.ControlMini(command, 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// nothing to do
			}
		});

		ecSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String command = String.format(
						"{\"type\": \"set-ec-level\", \"level\" : %d}",
						position - 1);
				CCVoiceEngine.ControlMini(command, 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// nothing to do
			}
		});
		vadSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// VAD and quality send the raw position, unlike the NS and EC spinners.
				String command = String.format(
						"{\"type\": \"force-no-vad\", \"enable\" : %d}",
						position);
				Log.i("CCDemo",
						"spinnerVAD " + command);
				CCVoiceEngine.ControlMini(command, 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// nothing to do
			}
		});
		qualitySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String command = String.format(
						"{\"type\": \"set-mono-quality\", \"quality\" : %d}",
						position);
				CCVoiceEngine.ControlMini(command, 1);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// nothing to do
			}
		});
		nsSpinner.setSelection(0);
		ecSpinner.setSelection(0);
		vadSpinner.setSelection(1);
		qualitySpinner.setSelection(1);
	}

	/**
	 * Polls session 0 statistics and renders eight counters on four lines. A parse error or a
	 * missing key leaves the previous text on screen.
	 */
	private void showQualityStats() {
		JNIRetObject ret = CCVoiceEngine
				.ControlMini(
						"{\"type\": \"get-quality\", \"session-id\" : 0}", 1);
		try {
			JSONObject json = new JSONObject(ret.result);
			String text = String.format(
					"jitter:%d    break:%d\n" + "sendtcp:%d    sendudp:%d\n"
							+ "recvtcp:%d    recvudp:%d\n"
							+ "tcpflow:%.2f    udpflow:%.2f",
					json.getInt("jitter"), json.getInt("break"),
					json.getInt("send_tcp_packets"),
					json.getInt("send_udp_packets"),
					json.getInt("recv_tcp_packets"),
					json.getInt("recv_udp_packets"),
					json.getDouble("tcp_flow"), json.getDouble("udp_flow"));
			statisticText.setText(text);
		} catch (Exception ex) {

		}
	}

	private void showSpeakingList() {
		JNIRetObject ret = CCVoiceEngine
				.ControlMini(
						"{\"type\": \"get-speaking-list\", \"session-id\" : 0}",
						1);
		String text = "speaking: ";
		try {
			JSONObject json = new JSONObject(ret.result);
			int result = json.getInt("result");
			// Example: result 2 with list [3,5] shows "speaking: 3 5 ". A result of zero or below
			// shows only the prefix.
			if (result > 0) {
				JSONArray array = json.getJSONArray("list");
				for (int i = 0; i < array.length(); ++i) {
					text = text + array.getInt(i);
					text = text + " ";
				}
			}
			speakingText.setText(text);
		} catch (Exception ex) {

		}
	}

	private void updateCaptureEnergy() {
		JNIRetObject ret = CCVoiceEngine
				.ControlMini(
						"{\"type\": \"get-capture-energy\", \"session-id\" : 0}",
						1);
		try {
			JSONObject json = new JSONObject(ret.result);
			// The reply's result field is used directly as the bar's progress value.
			energyBar.setProgress(json.getInt("result"));
		} catch (Exception ex) {

		}
	}

	/**
	 * Pulls queued engine events until one has an empty result string, logging each event and
	 * forwarding it to the on-screen log. An exception ends the loop for this tick.
	 */
	private void drainEngineEvents() {
		JNIRetObject ret = CCVoiceEngine.GetJsonData();
		try {
			while (ret.result.length() > 0) {
				Log.i("CCDemo",
						"GetJsonData " + ret.result);
				JSONObject json = new JSONObject(ret.result);
				String type = json.getString("type");
				if (type.equals("engine-state")) {
					int result = json.getInt("result");
					// Spinner listeners are attached only when an engine-state event carries this
					// code, and are attached again on each later event of that kind.
					if (result == -0xc9)
					{
						initSpinners();
					}
				}

				this.postEngineMessage(ret.result);

				ret = CCVoiceEngine.GetJsonData();
			}
		} catch (Exception ex) {

		}
	}

	@Override
	protected void onDestroy() {
		Log.i("CCDemo",
				"Before onDestroy");
		// Order matters here: polling is stopped and pending ticks are dropped before CloseCCMini,
		// so no poll command from this class reaches a closed engine.
		running = false;
		timer.cancel();
		// Removes only message 0; log messages that are already queued are still delivered.
		handler.removeMessages(0);
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		CCVoiceEngine.CloseCCMini();
		Log.i("CCDemo",
				"Start onDestroy");
		super.onDestroy();
		Log.i("CCDemo",
				"Finish onDestroy");
	}

	private void handleLoginClick(View view) {
		// login task
		if (view.getId() == R.id.btnLogin) {
			// login
			if (view.getTag().equals("1")) {
				String url = "http://" + ipInput.getText().toString()
						+ "/join?stream="
						+ streamNameInput.getText().toString();
				new LoginTask().execute(url);
			}
			// logout
			if (view.getTag().equals("2")) {
				String session = "{\"type\": \"logout-session\", \"session-id\" : 0}";
				JNIRetObject ret = callEngine(session, 1);
				Log.i("CCDemo",
						"After Logout " + ret.result + ret.retVal);
				// The tag returns to login even when logout returns a nonzero value; only the
				// labels wait for retVal 0.
				loginButton.setTag("1");
				if (ret.retVal == 0) {
					loginButton.setText("登录");
					loginTip.setText("注销成功");
				}
			}
		}
	}

	/**
	 * Tag and label flip before the engine call, so the button state does not depend on the
	 * engine's reply.
	 */
	private void handleSpeakClick(View view) {
		if (view.getId() == R.id.btnSpeak) {
			if (view.getTag().equals("1")) {
				String command = "{\"type\": \"start-capture\", \"session-id\" : 0}";
				speakButton.setTag("2");
				speakButton.setText("停止说话");
				JNIRetObject ret = callEngine(command, 1);
				Log.i("CCDemo",
						"start capture " + ret.result);
			} else if (view.getTag().equals("2")) {
				String command = "{\"type\": \"stop-capture\", \"session-id\" : 0}";
				speakButton.setTag("1");
				speakButton.setText("开始说话");
				JNIRetObject ret = callEngine(command, 1);
				Log.i("CCDemo",
						"stop capture " + ret.result);
			}
		}
	}

	private void handleTestMicClick(View view) {
		if (view.getId() == R.id.btnTestMic) {
			if (view.getTag().equals("1")) {
				String command = "{\"type\": \"test-mic\", \"session-id\" : 0, \"start\" : 1}";
				testMicButton.setTag("2");
				testMicButton.setText("停止试麦");
				// Calls ControlMini directly instead of callEngine, so this reply goes to logcat
				// but not to the on-screen log.
				JNIRetObject ret = CCVoiceEngine.ControlMini(command, 1);
				Log.i("CCDemo",
						"start test mic " + ret.result);
			} else if (view.getTag().equals("2")) {
				String command = "{\"type\": \"test-mic\", \"session-id\" : 0, \"start\" : 0}";
				testMicButton.setTag("1");
				testMicButton.setText("开始试麦");
				JNIRetObject ret = CCVoiceEngine.ControlMini(command, 1);
				Log.i("CCDemo",
						"stop test mic " + ret.result);
			}
		}
	}

	/**
	 * Each known button id is checked on its own; an id that is not listed does nothing.
	 */
	public void onclick(View view) {
		// login task
		if (view.getId() == R.id.btnLogin) {
			this.handleLoginClick(view);
		}
		// capture task
		if (view.getId() == R.id.btnSpeak) {
			this.handleSpeakClick(view);
		}
		// test mic task
		if (view.getId() == R.id.btnTestMic) {
			this.handleTestMicClick(view);
		}
		// reset engine
		if (view.getId() == R.id.btnResetEngine) {
			callEngine("{\"type\": \"reset-engine\"}", 1);
		}
		// stop engine
		if (view.getId() == R.id.btnStopEngine) {
			callEngine("{\"type\": \"stop-engine\"}", 1);
		}
		// record task
		if (view.getId() == R.id.btnRecord) {
			this.handleRecordClick();
		}
		// play record
		if (view.getId() == R.id.btnPlayRecord) {
			this.playRecording();
		}
	}

	/**
	 * Example: "12,abc,7" starts or stops recording for 12 and 7 and skips "abc". The tag flips
	 * once after the loop even if no part parsed, but empty input returns before any toggle.
	 */
	private void handleRecordClick() {
		String sEid = eidInput.getText().toString();
		if (sEid.equals(""))
			return;

		String[] parts = sEid.split(",");
		boolean isStart = recordButton.getTag().equals("1");

		for (int i = 0; i < parts.length; ++i) {
			int eid = 0;
			try {
				eid = Integer.valueOf(parts[i]);
			} catch (Exception ex) {
				continue;
			}

			if (isStart) {
				startRecord(eid);
			} else {
				stopRecord(eid);
			}
		}

		recordButton.setTag(isStart ? "2" : "1");
		recordButton.setText(isStart ? "停止录音" : "开始录音");
	}

	/**
	 * Accepts a single id only, so a comma list fails to parse and nothing plays. The previous
	 * player is released first, so only one player exists at a time.
	 */
	private void playRecording() {
		int eid = 0;
		try {
			eid = Integer.valueOf(eidInput.getText().toString());
		} catch (Exception ex) {
			return;
		}
		String path = this.getRecordDir() + "/" + eid + ".mp3";
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(path);
			// The synchronous prepare returns only once the file is ready, so start can follow
			// directly; failures are only printed.
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	private String getRecordDir() {
		File dir = getExternalCacheDir();
		return dir != null ? dir.getAbsolutePath() : "";
	}

	private void startRecord(int eid) {
		try {
			JSONObject json = new JSONObject();
			json.put("type", "eid-record-open");
			json.put("eid", eid);
			// Uses the same directory and file-name format that playRecording reads back.
			json.put("path", this.getRecordDir() + "/" + eid + ".mp3");
			json.put("record-type", 2);
			json.put("session-id", 0);

			JNIRetObject ret = this.callEngine(json.toString(), 0);
			Log.i("CCDemo",
					"record ret " + ret.result + ret.retVal);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void stopRecord(int eid) {
		try {
			JSONObject json = new JSONObject();
			json.put("type", "eid-record-close");
			json.put("eid", eid);
			json.put("session-id", 0);
			JNIRetObject ret = this.callEngine(json.toString(), 0);
			Log.i("CCDemo",
					"stop record ret " + ret.result + ret.retVal);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the main thread and update views. doInBackground does
	 * the HTTP fetch and the engine login away from it.
	 */
	class LoginTask extends AsyncTask<String, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loginTip.setText("登录中,请稍后......");
		}

		@Override
		protected Integer doInBackground(String... params) {
			return loginInBackground(params);
		}

		@Override
		protected void onPostExecute(Integer loginResult) {
			handleLoginResult(loginResult);
		}

		/**
		 * Returns -1 for a non-200 status, an unparseable body or any exception, and -2 for an
		 * empty body. Otherwise it returns the engine's retVal. A valid body is wrapped as
		 * {"type":"login-session","info":{...}}.
		 */
		protected Integer loginInBackground(String... params) {
			String url = params[0];
			HttpResponseData responseData = HttpRequestUtils.fetchUrl(url);
			int retVal = -1;
			if (responseData.getResponseCode() == HttpURLConnection.HTTP_OK) {
				if ("".equals(responseData.getContent())
						|| responseData.getContent() == null) {
					retVal = -2;
				} else {
					try {
						JSONObject loginInfo = new JSONObject(responseData.getContent());
						JSONObject json = new JSONObject();
						json.put("type", "login-session");
						json.put("info", loginInfo);
						String cmd = json.toString();
						Log.i("CCDemo", "LoginSession Info" + cmd);
						// Runs on the background thread; callEngine hands the reply to the
						// handler, so the log view is still touched only on the main thread.
						JNIRetObject ret = callEngine(cmd, 0);
						Log.i("CCDemo", "After loginSession " + ret.result
										+ ret.retVal);
						retVal = ret.retVal;
					} catch (Exception ex) {
						ex.printStackTrace();
						retVal = -1;
					}
				}
			}
			return retVal;
		}

		protected void handleLoginResult(Integer loginResult) {
			Log.i("CCDemo",
					"onPostExecute" + loginResult);
			// Only 0 switches the button to logout; any other engine code leaves the UI unchanged.
			switch (loginResult) {
			case -1: {
				loginTip.setText("登录失败");
				break;
			}
			case -2: {
				loginTip.setText("请求的URL错误");
				break;
			}
			case 0: {
				loginButton.setTag("2");
				loginButton.setText("注销");
				loginTip.setText("登录成功,点击Speak按钮进行语音聊天");
				break;
			}
			default:
				break;
			}
		}
	}

	private void postEngineMessage(String message) {
		// Takes a pooled message aimed at the handler, so the text is appended on the main thread
		// no matter which thread calls this.
		Message msg = Message.obtain(handler, 1);
		msg.obj = message;
		msg.sendToTarget();
	}

	private void appendLog(String text) {
		if (text == null || text.equals(""))
			return;

		displayText.append(text + "\n");
		// Once the log passes 3000 characters, only the last 2000 are kept. For example, a length
		// of 3500 gives a start of 1500.
		if (displayText.length() > 3000) {
			int start = displayText.length() - 3000 + 1000;
			String sub = displayText.getText().toString().substring(start);
			displayText.setText(sub);
		}
		// Scrolling to the text's full height keeps the newest line in view.
		scrollView.scrollTo(0, displayText.getHeight());
	}

	/**
	 * Every reply sent through here also appears in the on-screen log; the reply is returned so
	 * callers can check retVal.
	 */
	private JNIRetObject callEngine(String command, int id) {
		JNIRetObject ret = CCVoiceEngine.ControlMini(command, id);
		this.postEngineMessage(ret.result);
		return ret;
	}

	/**
	 * Writes the three inputs as one line of JSON to the private file ccmini.config, replacing the
	 * previous contents. The keys CGI, stream and extra hold the ip, stream-name and eid fields.
	 */
	private void saveConfig() {
		String data = "";
		try {
			JSONObject json = new JSONObject();
			json.put("CGI", ipInput.getText().toString());
			json.put("stream", streamNameInput.getText().toString());
			json.put("extra", eidInput.getText().toString());
			data = json.toString();
		} catch (Exception ex) {
			return;
		}

		try {
			FileOutputStream outputStream = openFileOutput("ccmini.config",
					Context.MODE_PRIVATE);
			Writer writer = new OutputStreamWriter(outputStream);
			writer.write(data);
			writer.close();
		} catch (Exception ex) {
			// nothing to do
		}
	}

	private void loadConfig() {
		String content = null;
		try {
			FileInputStream inputStream = openFileInput("ccmini.config");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));
			// A single line is enough because JSONObject.toString escapes line breaks inside
			// values, so the saved JSON has none.
			content = reader.readLine();
			reader.close();
		} catch (Exception ex) {

		}

		if (content == null || content.equals(""))
			return;

		try {
			// getString throws on a missing key, so fields after that key keep their layout values
			// while earlier ones are already filled.
			JSONObject json = new JSONObject(content);
			ipInput.setText(json.getString("CGI"));
			streamNameInput.setText(json.getString("stream"));
			eidInput.setText(json.getString("extra"));
		} catch (Exception ex) {

		}
	}
}
