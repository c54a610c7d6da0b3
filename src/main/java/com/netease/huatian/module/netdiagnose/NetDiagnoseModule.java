/*
 * Runs a network diagnosis against every entry in hosts at once, using one LDNetDiagnoService per
 * host, and reports to registered listeners through a shared singleton. startDiagnose resets the
 * run, starts a time-driven progress counter and a separate timeout, then launches each host. Each
 * finished host appends its log to finishInfo, and once all have reported the run ends with
 * progress 100. If the timeout fires first, the run ends with the accumulated update logs instead.
 * Either way the result text is uploaded in the background, listeners get onNetDiagnoseFinish and
 * the state returns to IDLE.
 */
package com.netease.huatian.module.netdiagnose;

import android.content.Context;

import com.netease.LDNetDiagnoService.LDNetDiagnoListener;
import com.netease.LDNetDiagnoService.LDNetDiagnoService;
import com.netease.androidcrashhandler.AndroidCrashHandler;
import com.netease.androidcrashhandler.MyNetworkUtils;
import com.netease.androidcrashhandler.MyPostEntity;
import com.netease.huatian.base.Env;
import com.netease.huatian.common.log.L;
import com.netease.huatian.common.thread.ThreadHelp;
import com.netease.huatian.common.utils.app.AppUtil;
import com.netease.huatian.module.welcome.CounterDown;
import com.netease.huatian.utils.BaseAsyncTask;
import com.netease.huatian.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * @Description: 网络诊断功能 */
public class NetDiagnoseModule {
	private final String logTag = getClass().getSimpleName();
	private final int maxProgress = 99;
	private final int timeoutMillis = 99 * 1000;
	private String[] hosts = {
			"app.example",
			"static.example", 
			"media.example"
			};
    private int finishedCount = 0;
	/**
	 * Incremented by every reset. Each host's callbacks capture the value at launch and drop their
	 * events once it no longer matches, so late logs from an earlier run never reach the current
	 * buffers.
	 */
	private int runId = 0;
	private StringBuilder progressInfo;
	private StringBuilder finishInfo;
	private Map<String, LDNetDiagnoService> services;
	private Runnable timeoutTask;
	private CounterDown counter;
	
	private volatile int progress;
	
	public enum DiagnoseState {
		/** 空闲状态 */
		IDLE, 
		/** 开始状态 */
		START, 
		/** 运行 */
		RUNNING, 
		/** 结束 */
		FINISH
	}

	private DiagnoseState state = DiagnoseState.IDLE;
	private ArrayList<NetDiagnoseListener> listeners = new ArrayList<NetDiagnoseListener>();

	private static volatile NetDiagnoseModule instance;

	private NetDiagnoseModule() {
		services = new HashMap<String, LDNetDiagnoService>();
		progress = 0;
	}

	/**
	 * Double-checked locking; because instance is volatile, a second thread never sees a partly
	 * constructed object.
	 */
	public static NetDiagnoseModule getInstance() {
		if (instance == null) {
			synchronized (NetDiagnoseModule.class) {
				if (instance == null) {
					instance = new NetDiagnoseModule();
				}
			}
		}
		return instance;
	}

	public DiagnoseState getState() {
		return state;
	}

	public void addListener(NetDiagnoseListener listener) {
		// A listener that is already registered is not added again, so it receives each event only
		// once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(NetDiagnoseListener listener) {
		listeners.remove(listener);
	}
	
	public int getProgress() {
		return progress;
	}
	
	private void startCounter(final int delta_progress, final int delta_time) {
		if(counter != null) {
			counter.cancel();
		}
		// For a start with 99 and 99000 the second argument is 99000 / 99 = 1000. A delta_progress
		// of zero would throw ArithmeticException from the integer division.
		counter = new CounterDown(delta_time, delta_time / delta_progress);
		counter.setOnTickListener(new CounterDown.OnTickListener() {
			@Override
			public void onTick(long millisUntilFinished) {
				// Progress is elapsed whole seconds, not a share of the total: with 54000 ms left
				// of 99000 it is (99000 - 54000) / 1000 = 45.
				progress = (int)((delta_time - millisUntilFinished) / 1000);
				for (NetDiagnoseListener listener : listeners) {
					listener.onNetDiagnoseProgress(progress);
				}
			}
			@Override
			public void onFinish() {
				// If the counter runs out before all hosts finish, progress holds at 99; only
				// onAllHostsFinished reports 100.
				progress = maxProgress;
				for (NetDiagnoseListener listener : listeners) {
					listener.onNetDiagnoseProgress(progress);
				}
			}
			@Override
			public void onCancel() {
				progress = 0;
				for (NetDiagnoseListener listener : listeners) {
					listener.onNetDiagnoseProgress(progress);
				}
			}
		});
		counter.start();
	}
	
	private void stopCounter() {
		if(counter != null) {
			counter.cancel();
			counter = null;
		}
	}
	
	private void scheduleTimeout(final int delayMillis) {
		// Clearing any pending task first keeps a single timeout per run, so a restart is not
		// ended by the old run's timer.
		cancelTimeout();
		timeoutTask = new Runnable() {
			@Override
			public void run() {
				stopCounter();
				state = DiagnoseState.FINISH;
				// The timeout path reports progressInfo, the streamed update logs, because
				// finishInfo may not yet hold every host. Services still running are stopped
				// afterwards.
				onDiagnoseFinished(progressInfo.toString());
				stopAllServices();
			}
		};
		// delayMillis is independent of timeoutMillis, so the run may end before or after the
		// counter reaches 99.
		ThreadHelp.postDelayed(timeoutTask, delayMillis);
	}
	
	private void cancelTimeout() {
		if(timeoutTask != null) {
			ThreadHelp.removeCallbacks(timeoutTask);
			timeoutTask = null;
		}
	}
	
	/**
	 * 开始诊断
	 *
	 */
	public void startDiagnose(Context context, int delayMillis) {
		// Resetting first stops the previous run's services and invalidates their callbacks before
		// the new buffers are created.
		resetState();
		startCounter(maxProgress, timeoutMillis);
		scheduleTimeout(delayMillis);
		for (int i = 0; i < hosts.length; i++) {
			startDiagnoseHost(context, hosts[i]);
		}
		for (NetDiagnoseListener listener : listeners) {
			listener.onNetDiagnoseStart();
		}
		// The state becomes START only after listeners have received onNetDiagnoseStart.
		state = DiagnoseState.START;
	}
	
	private void resetState() {
		runId++;
		stopAllServices();
		progressInfo = new StringBuilder();
		finishInfo = new StringBuilder();
		services.clear();
		finishedCount = 0;
	}

	public void stopAllServices() {
		for (String host : services.keySet()) {
			LDNetDiagnoService service = services.get(host);
			// Only services that are still running and not cancelled are asked to stop. Finished
			// hosts have already removed themselves from the map.
			if (service.is_isRunning() && !service.isCancelled()) {
				service.stopNetDialogsis();
			}
		}
	}
	
	private void startDiagnoseHost(Context context, final String host) {
		// Snapshot of runId checked by this host's callbacks.
		final int run = runId;
		LDNetDiagnoService _netDiagnoService = new LDNetDiagnoService(
				AppUtil.getApplication(),
				"love",
				"\u82b1\u7530",
				"6.15.0",
				Utils.getUserId(context) + "_" + Utils.getUsername(context), 
				Env.getDeviceId(context),
				host, "", "", "86", "",
				new LDNetDiagnoListener() {
					@Override
					public void OnNetDiagnoUpdated(String log) {
						if (run != runId) {
							return;
						}
						progressInfo.append(log);
					}

					@Override
					public void OnNetDiagnoFinished(String log) {
						if (run != runId) {
							return;
						}
						if(L.isDebug) {
							L.info(logTag, "OnNetDiagnoFinished showInfo: " + log);
						}
						finishedCount++;
						finishInfo.append(log);
						// The run completes when the count reaches the number of hosts. If a
						// host's service failed to start and never reports, the count stays short
						// and the run ends through the timeout.
						if(finishedCount == hosts.length) {
							onAllHostsFinished(finishInfo.toString());
						}
						services.remove(host);
					}
					
				}) {
			@Override
			protected ThreadPoolExecutor getThreadPoolExecutor() {
				return BaseAsyncTask.EXECUTOR;
			}
		};
		try {
			_netDiagnoService.setIfUseJNICTrace(true);
			_netDiagnoService.execute(new String[0]);
			// Only services whose execute call returned are kept in the map, so stopAllServices
			// skips any that threw.
			services.put(host, _netDiagnoService);
		} catch (Exception e) {
			L.error(logTag, "startDiagnoseHelp exception: " + e);
		}
	}

	/**
	 * 完成所有域名的诊断
	 */
	private void onAllHostsFinished(String showInfo) {
		stopCounter();
		// Set to 100 here, one above maxProgress, so listeners can tell a real completion from the
		// counter running out.
		progress = 100;
		for (NetDiagnoseListener listener : listeners) {
			listener.onNetDiagnoseProgress(progress);
		}
		state = DiagnoseState.FINISH;
		onDiagnoseFinished(showInfo);
		// Cancelling the timeout stops it from reporting the same run a second time.
		cancelTimeout();
	}

	/**
	 * 完成诊断
	 */
	private void onDiagnoseFinished(final String showInfo) {
		// The upload goes through ThreadHelp.execute so the network post does not block this call.
		// Listeners are told right away without waiting for it.
		ThreadHelp.execute(new Runnable() {
			@Override
			public void run() {
				uploadDiagnoseLog("netDiagnose", showInfo);
			}
		});
		for (NetDiagnoseListener listener : listeners) {
			listener.onNetDiagnoseFinish(showInfo);
		}
		// The state goes to FINISH and then to IDLE within the same call, so getState after a run
		// reports IDLE.
		state = DiagnoseState.IDLE;
	}
	
	public static String uploadDiagnoseLog(String identify, String filePath) {
		MyNetworkUtils mNetworkUtils = AndroidCrashHandler.getInstance().getNetworkUtils();
		// Copies the crash handler's default post entity. It then attaches the text as a file
		// named identify plus ".other", typed text/plain, with error_type "OTHER".
		MyPostEntity entity = new MyPostEntity(mNetworkUtils.getDefaultPostEntity());
		entity.setParam("identify", identify);
		entity.setParam("error_type", "OTHER");
		entity.setFile(filePath, identify + ".other", "text/plain");
		mNetworkUtils.post(entity);
		// Returns "ok" whatever the outcome of the post.
		return "ok";
	}

	/**
	 * @Description:网络诊断消息回调
	 */
	public interface NetDiagnoseListener {
		/**
		 * 接收诊断进度回调
		 */
		public void onNetDiagnoseProgress(long progress);

		/**
		 * 接收完成诊断回调
		 *
		 * @param showInfo
		 *            诊断结果信息
		 */
		public void onNetDiagnoseFinish(String showInfo);
		
		/**
		 * 开始诊断
		 */
		public void onNetDiagnoseStart();
	}
}
