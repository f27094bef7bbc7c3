/*
 * Keeps one client session over TCP. initiate starts a thread that connects, sends a SYN with the
 * cached template CRC and version, and waits on mLock for the login reply or the timeout. The SYN
 * reply may carry a new template, which is saved and parsed before login is sent. The login reply
 * supplies the session id and heartbeat interval and wakes that thread. Outgoing messages go
 * through enQueue into the MessageSender queue, whose threads send them, find timeouts each second
 * and report them to handlers matched by sequence number.
 */
package com.wellebex.message.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsCommMessage;
import com.wellebex.message.HsCommRecord;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.interfaces.IH5Session;
import com.wellebex.message.interfaces.IH5SessionSettings;
import com.wellebex.message.interfaces.INetworkResponse;
import com.wellebex.message.interfaces.ISessionReady;
import com.wellebex.message.template.TemplateParser;
import com.wellebex.message.utils.ByteUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * Session state is shared by the init thread, the TCP receive callback, the sender and checker
 * threads and the heartbeat HandlerThread, so fields read across them are guarded by mLock,
 * mQueue, mSendedMessages or volatile.
 */
public class Session extends HSMessageFoctory implements IH5Session {

	public static final int H5SDK_MSG_LOGIN = 1001;
	public static final int H5SDK_MSG_LOGOUT = 1002;
	public static final int H5SDK_MSG_HEARTBEAT = 1003;

	/**
	 * Each queued message is sent at most this many times; once reached, timeCheck treats it as
	 * timed out when its interval passes the timeout.
	 */
	private static final int SEND_TIMES = 1;

	/**
	 * Preference key prefixes; mId is appended so each id keeps its own cached template CRC and
	 * version.
	 */
	private static final String TEMPLATE_CRC = "template_crc_";
	private static final String TEMPLATE_VERSION = "template_version_";

	private NetworkConnection mConnection;

	/**
	 * Null until a successful login reply; copied into header field 8 of every message sent
	 * through sendMessage and of each heartbeat.
	 */
	private byte[] mSessionId;

	private SessionSettings mSettings;

	private String mId;

	private Object mLock = new Object();

	private SessionStatus mStatus = SessionStatus.NEW;

	/**
	 * Response handlers keyed by the decimal sequence number; created lazily in initiate and
	 * locked on its own monitor.
	 */
	private HashMap<String, INetworkResponse> mSendedMessages;

	private Context mContext;

	private MessageSender mSender;

	/**
	 * Messages waiting to be sent or answered, locked on its own monitor and bounded by the queue
	 * size setting.
	 */
	private final LinkedList<HsSdkMessage> mQueue = new LinkedList<HsSdkMessage>();
	private final HashMap<String, HsSdkMessage> mSdkMessageMap = new HashMap<String, HsSdkMessage>();

	private NetworkConnection.IConnectResponse mRecvHandler;

	private ArrayList<ISessionReady> mSessinReadyListeners;

	/**
	 * Sequence number of the latest heartbeat, so a timeout from an older heartbeat does not
	 * trigger a retry.
	 */
	long mHeartbeatSequenceNo;
	int mHeartbeatTimeoutTimes;

	/**
	 * Written by the receive callback and read by the init thread after its wait, hence volatile.
	 */
	private volatile boolean mLoginSucceeded;

	protected Session(Context context) {
		mContext = context;
		mSettings = new SessionSettings();
		createRecvHandler();
		mSender = new MessageSender();
		mSessinReadyListeners = new ArrayList<ISessionReady>();
	}

	@Override
	public IH5SessionSettings getSessionSettings() {
		return mSettings;
	}

	/**
	 * A throwing listener is caught so the rest are still told; on success the sender is woken
	 * with forced resend of everything still queued.
	 */
	private void onSessionReady(Errors result) {
		for (ISessionReady handler : mSessinReadyListeners) {
			try {
				handler.onReady(result, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (Errors.SUCCESS == result) {
			mSender.onMessageAvailable(true);
		}
	}
	
	
	
	@Override
	public void initiate(ISessionReady handler) {

		// The same listener is added only once, and the list keeps it for later calls.
		if (handler != null && !mSessinReadyListeners.contains(handler)) {
			mSessinReadyListeners.add(handler);
		}

		//TODO 直接initiating(允许进入)就返回了
		synchronized (this) {
			long currentTime = System.currentTimeMillis();
			// A second call within 20 seconds of a running initiation just reports INITIATING: a
			// call 5 s after the last start returns at once, one at 25 s starts a new init thread.
			if (SessionStatus.INITIATING == mStatus
					&& (currentTime - mInitTime) < 20 * 1000) {
				onSessionReady(Errors.INITIATING);
				return;
			}

			mInitTime = currentTime;

			mStatus = SessionStatus.INITIATING;
		}

		if (mSendedMessages == null) {
			mSendedMessages = new HashMap<String, INetworkResponse>();
		}

		//TODO 启动线程，调用runnable
		new Thread(InitRunnable).start();

	}
	
	

	/**
	 * Runs on its own thread so connecting and waiting for login never block the caller of
	 * initiate.
	 */
	final Runnable InitRunnable = new Runnable() {
		@Override
		public void run() {

			//TODO 创建Connection
			createConnect();


			if (mConnection.connnect()) {
				// Cleared before the SYN so a flag left from an earlier login cannot count for
				// this one.
				mLoginSucceeded = false;
				//TODO 同步模版
				syncTemplate();
				synchronized (mLock) {
					System.out.println("lock!");
					try {
						//TODO  如果超过了  response的超时时间，就进入下一步
						mLock.wait(mSettings.getTimeout() * 1000);
						if (!mLoginSucceeded) {
							mStatus = SessionStatus.NEW;
							onSessionReady(Errors.CONNECTED_FAIL);
							return;
						}
						//TODO  连接建立，刷新状态
						onSessionReady(Errors.SUCCESS);

						mStatus = SessionStatus.INITIATED;
						//TODO 创建心跳线程
						mHeartHandlerThread = new HandlerThread("HeartHandlerThread");
						mHeartHandlerThread.start();

						mHeartHandler = new Handler(
								mHeartHandlerThread.getLooper(), mHeartbeatCallback);

						//TODO 启动心跳检查
						mHeartHandler.sendEmptyMessage(0);

						if (mSender != null) {
							mSender.onMessageAvailable(true);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();

						mStatus = SessionStatus.NEW;

						onSessionReady(Errors.CONNECTED_FAIL);
					}

				}
			}
			else {
				// On connect failure only the status goes back to NEW, so a later initiate can
				// start over.
				mStatus = SessionStatus.NEW;
			}
		}
	};

	protected Handler mHeartHandler;

	HandlerThread mHeartHandlerThread;

	private long mInitTime;

	/**
	 * Builds a heartbeat, records its sequence number and queues it; only a TIMEOUT result is
	 * handled here, because replies are routed by function id to onHeartbeatResponse.
	 */
	Handler.Callback mHeartbeatCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			//TODO 心跳是直接发送消息
			HsCommMessage heartbeatMsg = createMessage(
					3, H5SDK_MSG_HEARTBEAT, 0);
			heartbeatMsg.getHeaderRecord().setFieldValue(8, mSessionId);
			HsSdkMessage sdkMsg = createSdkMessage(heartbeatMsg);
			final long sequenceNo = sdkMsg.getSequenceNo();
			mHeartbeatSequenceNo = sequenceNo;
			enQueue(sdkMsg, new INetworkResponse() {
				@Override
				public void handleMessage(Errors result, HsCommMessage msg) {
					if (Errors.TIMEOUT == result) {
						onHeartbeatTimeout(sequenceNo);
					}
				}
			}, null);
			return true;
		}
	};


	private SharedPreferences getPreference() {
		return mContext.getSharedPreferences("H5SDK_PREFERCENES",
				Context.MODE_PRIVATE);
	}

	/**
	 * A key never saved reads as 0.
	 */
	private int getSharePreferencesValue(String key) {
		return getPreference().getInt(key, 0);
	}

	private void saveSharePreferencesValue(String key, int value) {
		SharedPreferences.Editor editer = getPreference().edit();
		editer.putInt(key, value);
		editer.commit();
	}

	/**
	 * The body is the stored CRC followed by the stored version. It goes straight to mSender, so
	 * no handler or session id is attached; its reply reaches processSync and message id 1 selects
	 * processSyncTemplateResult.
	 */
	void syncTemplate() {

		ByteArrayOutputStream dataToSend = new ByteArrayOutputStream();
		try {
			int crc = getSharePreferencesValue(TEMPLATE_CRC + mId);
			int version = getSharePreferencesValue(TEMPLATE_VERSION + mId);

			dataToSend.write(ByteUtils.intToBytes(crc));
			dataToSend.write(ByteUtils.intToBytes(version));
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] data = dataToSend.toByteArray();

		//dataToSend是模版crc  和version
		HsProtoHeader header = createHeader(HsSdkMessage.SDK_SYN, 1, data);

		HsSdkMessage sdkMsg = createSdkMessage(data, header);

		//TODO 模版数据压到发送队列里边
		mSender.enQueue(sdkMsg);
	}

	/**
	 * Sent only after the template SYN reply is handled. The reply handler takes the session id
	 * from body field 20004, or header field 8 if absent, and uses a positive body field 108 as
	 * the heartbeat time.
	 */
	private void login() {
		HsCommMessage loginMsg = createMessage(3,
				H5SDK_MSG_LOGIN, 0);
		HsCommRecord body = loginMsg.getBodyRecord();
		//用户名和密码
		body.setFieldValue(20001, "usr");
		body.setFieldValue(20002, "pwd");
		//token  和临时密码
		body.setFieldValue(20051, "token".getBytes());
		body.setFieldValue(20003, "dyn_pwd");


		//注册登录返回的handler，收到返回后唤醒等待中的初始化线程
		sendMessage(loginMsg, new INetworkResponse() {
			@Override
			public void handleMessage(Errors result, HsCommMessage msg) {

				if (Errors.SUCCESS == result) {
					//获取session_id 和心跳时间
					mSessionId = msg.getBodyRecord().getRawdataValue(20004);
					if (mSessionId == null) {
						mSessionId = msg.getHeaderRecord().getRawdataValue(8);
					}
					int timeout = msg.getBodyRecord().getIntValue(108);
					if (timeout > 0) {
						mSettings.setHeartbeatTime(timeout);
					}
				}

				synchronized (mLock) {
					System.out.println(" Login success");
					// Set before notify so the init thread sees the result the moment it wakes.
					mLoginSucceeded = Errors.SUCCESS == result;
					mLock.notify();
				}
			}
		});

	}

	@Override
	public void sendMessage(HsCommMessage msg, INetworkResponse handler) {
		msg.getHeaderRecord().setFieldValue(8,
				mSessionId);
		HsSdkMessage sdkMsg = createSdkMessage(msg);
		enQueue(sdkMsg, handler, null);
	}

	@Override
	public void sendMessage(HsCommMessage msg, INetworkResponse handler,
			Object extra, int timeout, int resendTimes) {
		msg.getHeaderRecord().setFieldValue(8,
				mSessionId);
		HsSdkMessage sdkMsg = createSdkMessage(msg);
		enQueue(sdkMsg, handler, extra);
	}

	@Override
	public void sendMessage(HsCommMessage msg, INetworkResponse handler,
			Object extra) {
		msg.getHeaderRecord().setFieldValue(8,
				mSessionId);
		HsSdkMessage sdkMsg = createSdkMessage(msg);
		enQueue(sdkMsg, handler, extra);
	}




	/**
	 * The handler is registered before the message is queued, so a fast reply can already find it.
	 */
	private void enQueue(HsSdkMessage sdkMsg, INetworkResponse handler, Object extra) {
		
		//TODO 如果有返回处理的INetwordResponse，就向Map中注册
		String key = String.valueOf(sdkMsg.getSequenceNo());
		mapHeadler(handler, key);
		sdkMsg.extra = extra;
		mSdkMessageMap.put(key, sdkMsg);
		mSender.enQueue(sdkMsg);
	}

	private Errors send(HsSdkMessage sdkMsg) {
		Errors result;
		// When disconnected nothing is written; a new initiation is requested and CONNECTED_FAIL
		// returned.
		if (!mConnection.isConnected()) {
			initiate(null);
			result = Errors.CONNECTED_FAIL;
		} else {
			mConnection.send(sdkMsg.serialize());
			sdkMsg.setSendTime(System.currentTimeMillis());
			result = Errors.SUCCESS;
		}
		return result;
	}

	/**
	 * On a duplicate key the first handler stays registered.
	 */
	private void mapHeadler(INetworkResponse handler, String key) {
		if (handler != null) {
			synchronized (mSendedMessages) {
				if (!mSendedMessages.containsKey(key)) {
					mSendedMessages.put(key, handler);
				}
			}
		}
	}

	/**
	 * The body length is taken from data, so the caller must pass the serialized body that will be
	 * sent.
	 */
	private HsProtoHeader createHeader(byte flag, int funcId, byte[] data) {
		HsProtoHeader header = new HsProtoHeader();
		header.setProtoFlag(flag);
		header.setmBodyLength(data.length);
		header.setMessageAttr((short) 1);
		header.setMessageId(funcId);
		return header;
	}

	private HsSdkMessage createSdkMessage(byte[] data, HsProtoHeader header) {
		HsSdkMessage sdkMessgage = new HsSdkMessage(this);
		sdkMessgage.setHeader(header);
		sdkMessgage.setMessage(data);
		return sdkMessgage;
	}

	private HsSdkMessage createSdkMessage(HsCommMessage msg) {
		HsSdkMessage sdkMessgage = new HsSdkMessage(this);
		HsProtoHeader header = createHeader(HsSdkMessage.SDK_MSG,
				msg.getFuncId(), msg.serialize());
		sdkMessgage.setHeader(header);
		sdkMessgage.setMessage(msg);
		return sdkMessgage;
	}

	void createConnect() {
		//TODO 创建TCP connection
		mConnection = new TcpConnection(this);
		mConnection.setAddress(new InetSocketAddress(mSettings.getHost(),
				mSettings.getPort()));
		//TODO 实现了一个成员变量handler，用来监听TCP返回的消息
		//创建TcpConnection的时候  带上这个前面定义好的回调handler
		mConnection.setHandler(mRecvHandler);
	}

	/**
	 * Only handleMessage acts: MSG packets go to dispatchMessage, SYN packets to processSync, and
	 * both are then dropped from the handler and message maps.
	 */
	void createRecvHandler() {
		
		//TODO 不难看出，这个handler只有一个handlerMessage是有意义的
		
		mRecvHandler = new NetworkConnection.IConnectResponse() {

			@Override
			public void handleTimeout(HsSdkMessage msg) {
				
			}

			@Override
			public void handleMessage(HsSdkMessage sdkMessage) {

				// 收到<MSG>
				if (sdkMessage.isMessage()) {
					dispatchMessage(sdkMessage.getSequenceNo(),
						sdkMessage.getMessage());
				} else if (sdkMessage.isSyn()) {
					// 收到<SYN>
					processSync(sdkMessage);
				}
				
				
				
				
				removeSdkMessageFromQueue(sdkMessage);
			}
		};
	}

	/**
	 * Removes the entry from the handler and message maps only; dispatchMessage removes it from
	 * mQueue.
	 */
	protected void removeSdkMessageFromQueue(HsSdkMessage sdkMessage) {
		if (sdkMessage != null) {
			String key = String.valueOf(sdkMessage.getSequenceNo());
			synchronized (mSendedMessages) {
				mSendedMessages.remove(key);
			}
			mSdkMessageMap.remove(key);
		}

	}

	void dispatchMessage(long squenceNo, byte[] messageData) {
		
		
		HsCommMessage commMsg = new HsCommMessage(messageData, this);

		String key = squenceNo + "";
		INetworkResponse handler;
		synchronized (mSendedMessages) {
			handler = mSendedMessages.get(key);
		}
		//TODO 收到心跳返回
		if (H5SDK_MSG_HEARTBEAT == commMsg.getFuncId()) {
			onHeartbeatResponse(commMsg);
		}
		else if (handler != null) {
			//TODO 在用户创建的时候，他会把remote message response的处理内容，自己重新包装在自定义的handler中，然后通过这个callback，在这里回调
			handler.handleMessage(Errors.SUCCESS, commMsg);
		}

		//TODO 收到app响应结果，从发送队列删除消息
		synchronized (mQueue) {
			HsSdkMessage messageToRemove = null;
			// Removing the matched message from mQueue stops timeCheck from reporting a timeout
			// for it later.
			for (HsSdkMessage m : mQueue) {
				if (m.getSequenceNo() == squenceNo) {
					messageToRemove = m;
					break;
				}
			}
			if (messageToRemove != null) {
				mQueue.remove(messageToRemove);
			}
		}
	}

	void onMessageTimeout(long squenceNo, byte[] messageData) {
		HsCommMessage commMsg = new HsCommMessage(messageData, this);
		String key = squenceNo + "";
		INetworkResponse handler;
		synchronized (mSendedMessages) {
			// The handler is removed as it is fetched, so a timeout is reported at most once per
			// sequence number.
			handler = mSendedMessages.remove(key);
		}
		if (handler != null) {
			handler.handleMessage(Errors.TIMEOUT, commMsg);
		}
	}

	void onHeartbeatTimeout(long sequenceNo) {
		// Retries at once for the latest heartbeat only, at most twice in a row: the counter goes
		// 0, 1, 2 and a third timeout stops the retries until a reply resets it.
		if (mHeartbeatSequenceNo == sequenceNo && mHeartbeatTimeoutTimes < 2) {
			mHeartbeatTimeoutTimes++;
			mHeartHandler.sendEmptyMessage(0);
		}
	}

	void onSyncTimeout(HsSdkMessage hsSdkMessage) {
		long sequenceNo = hsSdkMessage.getSequenceNo();
		// Sequence number 2 goes to the heartbeat retry path, 1 only logs; other SYN timeouts are
		// dropped.
		if (sequenceNo == 2) {
			onHeartbeatTimeout(sequenceNo);
		} else if (sequenceNo == 1) {
			Log.d("SDK", "Login timeout!");
		}
	}

	void processSync(HsSdkMessage sdkMessage) {
		int messageId = sdkMessage.getHeader().getMessageId();
		switch (messageId) {
		case 1:
			processSyncTemplateResult(sdkMessage);
			break;
		default:
			break;
		}

		Log.d("SDK", "Login SYNC success!");
	}

	private void onHeartbeatResponse(HsCommMessage commMsg) {
		mHeartbeatTimeoutTimes = 0;
		int heartbeat = mSettings.getHeartbeatTime();
		// A setting of 0 or less falls back to 30 seconds; with 15 the next heartbeat is posted
		// 15000 ms later.
		if (heartbeat <= 0) {
			heartbeat = 30;
		}
		Log.d("SDK", String.format("Heartbeat %d later!", heartbeat * 1000));
		mHeartHandler.sendEmptyMessageDelayed(0, heartbeat * 1000);
	}

	private void processSyncTemplateResult(HsSdkMessage sdkMessage) {
		byte[] response = sdkMessage.getMessage();
		int offset = 0;
		// The first byte is a result code; only 1 carries a new template after it. Login is sent
		// whatever the code.
		int loginResult = response[offset++];
		switch (loginResult) {
		case 1:
			//有新的模版，需要保存
			saveTemplate(response, offset);
			break;
		default:
			break;
		}
		
		//TODO 模版同步之后登录
		login();
	}

	@Override
	public Errors destroy() {
		return null;
	}

	@Override
	public SessionStatus getStatus() {
		return mStatus;
	}

	private void saveTemplate(byte[] response, int offset) {

		// Layout after the result byte: CRC, version and length as 4-byte ints, then the template.
		// With 1 + 12 + 100 bytes, offset 13 leaves exactly 100 bytes, so length 100 passes.
		if (offset < 0 || response.length - offset < 12) {
			Log.d("SDK", "template header is incomplete!");
			return;
		}
		int crc = ByteUtils.bytesToInt(response, offset);
		offset += 4;
		int version = ByteUtils.bytesToInt(response, offset);
		offset += 4;
		int templateLenth = ByteUtils.bytesToInt(response, offset);
		offset += 4;
		if (templateLenth < 0 || templateLenth > response.length - offset) {
			Log.d("SDK", String.format("template length is invalid! %d",
					templateLenth));
			return;
		}
		byte[] templateData = new byte[templateLenth];
		System.arraycopy(response, offset, templateData, 0, templateLenth);
		saveTemplate("h5_protocol_template", templateData);
		// The cached CRC and version are stored before the file checksum is compared; a mismatch
		// is only logged.
		saveSharePreferencesValue(TEMPLATE_CRC + mId, crc);
		saveSharePreferencesValue(TEMPLATE_VERSION + mId, version);

		long crcNum = doChecksum(getTemplateFilePath());
		if (crc != crcNum) {
			Log.d("SDK", String.format(
					"crc is invalid! server : %d \t local: %d", crc, crcNum));
		}

		// The newly written file is parsed at once, replacing mBizs.
		init();

	}



	/**
	 * Reads the whole file through CheckedInputStream in 128-byte chunks so CRC32 covers every
	 * byte; a missing file or read error returns 0, and the size is only logged.
	 */
	private static long doChecksum(String fileName) {
		CheckedInputStream cis = null;
		long fileSize = 0;
		try {
			// Compute CRC32 checksum
			cis = new CheckedInputStream(new FileInputStream(fileName),
					new CRC32());

			fileSize = new File(fileName).length();

		} catch (FileNotFoundException e) {
			System.err.println("File " + fileName + " not found.");
			return 0;
		}

		try {
			byte[] buf = new byte[128];
			while (cis.read(buf) >= 0) {
			}

			long checksum = cis.getChecksum().getValue();
			System.out.println("checksum : " + checksum + " , fileSize: "
					+ fileSize + "  , fileName: " + fileName);
			return checksum;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if (cis != null) {
				try {
					cis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Matches the name saveTemplate builds for "h5_protocol_template", so init parses the file
	 * that was just written.
	 */
	private String getTemplateFilePath() {
		return mSettings.getTemplatePath() + "h5_protocol_template" + "_" + mId;
	}

	@Override
	public void init() {
		TemplateParser tpl = new TemplateParser(getTemplateFilePath());
		mBizs = tpl.getBizs();
	}

	protected void saveTemplate(String fileName, byte[] data) {
		File templateFile = new File(mSettings.getTemplatePath() + fileName
				+ "_" + mId);
		try {
			OutputStream os = new FileOutputStream(templateFile);

			os.write(data);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setId(String id) {
		mId = id;
	}

	@Override
	public Errors pause() {
		return null;
	}

	@Override
	public Errors resume() {
		return null;
	}

	private class MessageSender {

		/**
		 * Timeouts are handed to this looper thread, so handlers run outside the mQueue lock
		 * timeTickCheck holds.
		 */
		private Handler mTimeoutMessageHandler;
		private HandlerThread mTimeoutMessageSenderThread;
		private volatile boolean mRunning;
		private Thread mTimeoutCheckerThread;

		public MessageSender() {
			mTimeoutMessageSenderThread = new HandlerThread(
					"TimeoutHandlerThread");
			mTimeoutMessageSenderThread.start();
			mTimeoutMessageHandler = new Handler(
					mTimeoutMessageSenderThread.getLooper(), new Handler.Callback() {

						@Override
						public boolean handleMessage(Message msg) {
							HsSdkMessage hsSdkMessage = (HsSdkMessage) msg.obj;
							long no = hsSdkMessage.getSequenceNo();
							if (hsSdkMessage.isSyn()) {
								onSyncTimeout(hsSdkMessage);
							} else {
								onMessageTimeout(no, hsSdkMessage.getMessage());
							}
							return true;
						}
					});
		}

		/**
		 * Synchronized on the sender so the checker thread starts only once and mRunning is tested
		 * and set together. If disconnected, a new initiation is requested and nothing is sent.
		 */
		void onMessageAvailable(boolean forceSendedAll) {
			synchronized (this) {
				if (mTimeoutCheckerThread == null) {
					mTimeoutCheckerThread = new Thread(
							mTimeoutCheckerRunnable);
					mTimeoutCheckerThread.start();
				}

				if (!mRunning) {
					if (!mConnection.isConnected()) {
						initiate(null);
					}
					else {
						mRunning = true;

						// Zeroing each queued send time resets the interval the sender compares
						// with the timeout before it runs.
						if (forceSendedAll) {
							synchronized (mQueue) {
								for (HsSdkMessage message : mQueue) {
									message.setSendTime(0);
								}
							}
						}

						new Thread(runnable).start();
					}

				}
			}
		}

		IH5Session.Errors enQueue(HsSdkMessage msg) {
			if (mTimeoutCheckerThread != null && mTimeoutCheckerThread.getId() == Thread.currentThread().getId()) {
				System.out.println("");
			}
			synchronized (mQueue) {
				// Full when the queue holds at least the configured size: with size 100 the 101st
				// message gets QUEUE_FULL and triggers a reconnect attempt.
				if (mSettings.getQueueSize() <= mQueue.size()
						|| !mQueue.offer(msg)) {
					initiate(null);

					return IH5Session.Errors.QUEUE_FULL;
				}
			}

			onMessageAvailable(false);
			return IH5Session.Errors.SUCCESS;
		}

		//TODO 每秒检查一次队列里边超时的消息
		final Runnable mTimeoutCheckerRunnable = new Runnable() {

			@Override
			public void run() {
				while (true) {
					timeCheck();

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		};

		//TODO 也是一个线程  把队列里边没被消费的消息发出去
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {

				synchronized (mQueue) {
					// One pass over a copy of the queue sends each message whose interval reached
					// the timeout and that has not hit SEND_TIMES; the count rises whatever send
					// returns.
					HsSdkMessage[] messagesToSend = mQueue
							.toArray(new HsSdkMessage[0]);

					int timeout = mSettings.getTimeout() * 1000;
					for (int i = 0; i < messagesToSend.length; i++) {
						HsSdkMessage msg = messagesToSend[i];
						if (msg.getIntervalTime() >= timeout
								&& SEND_TIMES > msg.sendedTimes) {
							send(msg);
							msg.sendedTimes += 1;
						}
					}
					// Cleared under the queue's lock: a message queued after the copy above finds
					// the sender stopped and starts it again.
					mRunning = false;
				}
			}
		};

		/**
		 * Runs each second on the checker thread. Expired messages are collected and removed after
		 * the loop, since removing while iterating a LinkedList throws
		 * ConcurrentModificationException.
		 */
		void timeCheck() {
			synchronized (mQueue) {
				if (!mQueue.isEmpty()) {
					ArrayList<HsSdkMessage> messagesToRemove = new ArrayList<HsSdkMessage>();

					int timeout = mSettings.getTimeout() * 1000;
					long currentId = Thread.currentThread().getId();
					for (HsSdkMessage e : mQueue) {
						if (e.getIntervalTime() >= timeout
								&& SEND_TIMES <= e.sendedTimes) {

							Message msg = mTimeoutMessageHandler
									.obtainMessage();
							msg.obj = e;
							mTimeoutMessageHandler.sendMessage(msg);
							messagesToRemove.add(e);
						}
					}

					// 删除队列消息
					mQueue.removeAll(messagesToRemove);
				}
			}
		}
	}
}
