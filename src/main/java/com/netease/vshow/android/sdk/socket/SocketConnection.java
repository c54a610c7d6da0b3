package com.netease.vshow.android.sdk.socket;

import android.os.Handler;

import com.netease.vshow.android.sdk.action.BaseAction;
import com.netease.vshow.android.sdk.utils.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * 直播间的消息连接：TCP长连接，每条消息是一行JSON。连上后先发进房消息，
 * 收到的每一行以 what=1 交给 handler
 */
public class SocketConnection {

	private static final String TAG = "SocketConnection";

	private final String domain;
	private final int port;
	private final Handler handler;
	private final BaseAction enterAction;
	private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "vshow-room-writer");
			thread.setDaemon(true);
			return thread;
		}
	});
	private volatile Socket socket;
	private volatile boolean closed = false;

	public SocketConnection(String domain, int port, Handler handler, BaseAction enterAction) {
		this.domain = domain;
		this.port = port;
		this.handler = handler;
		this.enterAction = enterAction;
	}

	public void connect() {
		Thread reader = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Socket s = new Socket();
					s.connect(new InetSocketAddress(domain, port), 15000);
					socket = s;
					if (closed) {
						s.close();
						return;
					}
					send(enterAction.toString());
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					String line;
					while (!closed && (line = in.readLine()) != null) {
						if (line.length() > 0) {
							handler.obtainMessage(1, line).sendToTarget();
						}
					}
				} catch (Exception e) {
					if (!closed) {
						LogUtils.error(TAG, "connection to " + domain + ":" + port + " lost: " + e);
					}
				} finally {
					Socket s = socket;
					if (s != null) {
						try {
							s.close();
						} catch (Exception ignored) {
						}
					}
				}
			}
		}, "vshow-room-socket");
		reader.setDaemon(true);
		reader.start();
	}

	public boolean isConnected() {
		Socket s = socket;
		return !closed && s != null && s.isConnected() && !s.isClosed();
	}

	/** 发一条消息，连接未建立或已关闭时丢弃 */
	public void send(final String msg) {
		try {
		writer.execute(new Runnable() {
			@Override
			public void run() {
				Socket s = socket;
				if (s == null || closed) {
					return;
				}
				try {
					OutputStream out = s.getOutputStream();
					out.write((msg + "\n").getBytes("UTF-8"));
					out.flush();
				} catch (Exception e) {
					LogUtils.error(TAG, "send failed: " + e);
				}
			}
		});
		} catch (RejectedExecutionException e) {
			// 已关闭，丢弃
		}
	}

	public void close() {
		closed = true;
		writer.shutdown();
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
	}
}
