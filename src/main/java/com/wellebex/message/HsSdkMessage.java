package com.wellebex.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class HsSdkMessage {
	public static byte SDK_SYN = 'S';
	public static byte SDK_MSG = 'M';

	public Object extra;
	
	protected static long sCurrentMessageId = 0;
	private long mSequenceNo;
	private HsCommMessage mCommMessage;
	private HsProtoHeader mHeader;			// the proto header
	private byte[] mMessageData;	// the body data
	private HSMessageFoctory mFoctory;		// message production factory
	
	private long mSendedTime;	//发送时的时间（毫秒为单位）
	public int sendedTimes;
	
	public long getSendTime() {
		return mSendedTime;
	}
	
	public void setSendTime(long time) {
		this.mSendedTime = time;
	}
	
	public long getIntervalTime() {
		return System.currentTimeMillis() - mSendedTime;
	}
	
	/**
	 * Construct message with null Header and MessageData
	 */
	public HsSdkMessage ( HSMessageFoctory foctory ) {
		mFoctory = foctory;
		mSequenceNo = generateMessageId();
	}

	/**
	 * Get the proto header
	 */
	public HsProtoHeader getHeader ( ) {
		return mHeader;
	}
	
	/**
	 * Set the proto header
	 */
	public void setHeader ( HsProtoHeader header ) {
		this.mHeader = header;
	}
	
	/**
	 * get byte stream of the message body
	 */
	public byte[] getMessage ( ) {
		return mMessageData;
	}
	
	/**
	 * Set the message body data
	 */
	public void setMessage ( byte[] msg ) {
		mMessageData = msg;
		if ( mHeader != null && mMessageData != null ) {
			if ( mHeader.getProtoFlag() == HsSdkMessage.SDK_MSG ) {
				mCommMessage = new HsCommMessage(mMessageData, mFoctory);
			}
		}
	}

	/**
	 * The local sequence number is put in front of the header's user key as "seq#oldKey" before
	 * serialising. getSequenceNo reads it back from the part before '#'.
	 */
	public void setMessage ( HsCommMessage msg ) {
		mCommMessage = msg;
		if ( msg != null ) {
			HsCommRecord headerRecord = msg.getHeaderRecord();
			String oldUserKey = msg.getHeaderRecord().getUserKey();
			if(oldUserKey == null)
				oldUserKey = "";
			String newUserKey = mSequenceNo + "#" + oldUserKey;
			msg.getHeaderRecord().setUserKey(newUserKey);
		}
		// The body bytes are captured here, so changes to msg made later do not reach serialize()
		// until this is called again.
		mMessageData = msg != null ? msg.serialize() : null;
	}
	
	/**
	 * Get the Communication Message content
	 */
	public HsCommMessage getCommMessage ( ) {
		// The body is parsed only on first access and only for 'M' messages. SYN messages give
		// null.
		if ( mCommMessage == null ) {
			if ( mHeader != null && mMessageData != null ) {
				if ( mHeader.getProtoFlag() == HsSdkMessage.SDK_MSG ) {
					mCommMessage = new HsCommMessage(mMessageData, mFoctory);
				}
			}
		}
		return mCommMessage;
	}
	
	/**
	 * Utility method to judge if a message is SYN message or not
	 */
	public boolean isSyn (  ) {
		if ( mHeader != null) {
			return mHeader.getProtoFlag() == HsSdkMessage.SDK_SYN;
		}
		return false;
	}
	
	/**
	 * Utility method to judge if a message is a data message or not
	 */
	public boolean isMessage (  ) {
		if ( mHeader != null) {
			return mHeader.getProtoFlag() == HsSdkMessage.SDK_MSG;
		}
		return false;
	}

	/**
	 * Serialize the message into binary stream
	 */
	public byte[] serialize ( ) {
		ByteArrayOutputStream dataToSend = new ByteArrayOutputStream();
		try {
			mHeader.setmBodyLength(mMessageData.length);
			dataToSend.write(mHeader.serialize());
			dataToSend.write(mMessageData);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return dataToSend.toByteArray();
	}
	
	// 从USERKEY中解析序号
	public long getSequenceNo() {
		if(mCommMessage != null){
			String userKey =  mCommMessage.getHeaderRecord().getUserKey();
			if(userKey != null){
				try {
					// A user key without a leading number keeps the generated number. A key that
					// parses overwrites mSequenceNo each time this is called.
					mSequenceNo = Long.parseLong(userKey.split("#")[0]);
				} catch (NumberFormatException e) {
					// keep the locally generated sequence number
				}
			}
		}
		
		return mSequenceNo;
	}
	
	/**
	 * Ids start at 1 and wrap back to 1 after Long.MAX_VALUE. The static counter is not
	 * synchronised, so concurrent callers can get the same id.
	 */
	protected static long generateMessageId(){
		if(sCurrentMessageId == Long.MAX_VALUE){
			sCurrentMessageId = 0;
		}
		
		return ++sCurrentMessageId;
	}
}
