/*
 * Reads and writes the 15-byte frame header. The byte constructor checks the length and the
 * protocol flag before decoding. serialize writes the same layout back and leaves the last 4 bytes
 * zero.
 */
package com.wellebex.message;

import com.wellebex.message.utils.ByteUtils;

/**
 * The 15-byte frame header: protoFlag ('S' SYN or 'M' message), messageAttr (2 bytes),
 * messageId (4), bodyLength (4) and 4 reserved bytes, big-endian.
 */
public class HsProtoHeader {
	public static final int HEADER_SIZE = 15;

	private byte mProtoFlag;
	private short mMessageAttr;
	private int mMessageId;
	private int mBodyLength;

	public HsProtoHeader() {
	}

	public HsProtoHeader(byte[] header) throws HsMessageException {
		if (header == null || header.length < HEADER_SIZE) {
			throw new HsMessageException("proto header is shorter than " + HEADER_SIZE);
		}
		mProtoFlag = header[0];
		// Any flag other than SDK_SYN or SDK_MSG rejects the frame with HsMessageException.
		if (mProtoFlag != HsSdkMessage.SDK_SYN && mProtoFlag != HsSdkMessage.SDK_MSG) {
			throw new HsMessageException("unknown proto flag " + mProtoFlag);
		}
		// Masking with 0xff stops sign extension: bytes 0x01 and 0x80 give 0x0180, that is 384.
		mMessageAttr = (short) (((header[1] & 0xff) << 8) | (header[2] & 0xff));
		mMessageId = ByteUtils.bytesToInt(header, 3);
		// Bytes 11 to 14 are reserved and are not read.
		mBodyLength = ByteUtils.bytesToInt(header, 7);
	}

	public byte getProtoFlag() {
		return mProtoFlag;
	}

	public void setProtoFlag(byte flag) {
		mProtoFlag = flag;
	}

	public void setMessageAttr(short attr) {
		mMessageAttr = attr;
	}

	public int getMessageId() {
		return mMessageId;
	}

	public void setMessageId(int id) {
		mMessageId = id;
	}

	public int getBodyLength() {
		return mBodyLength;
	}

	public void setmBodyLength(int length) {
		mBodyLength = length;
	}

	public byte[] serialize() {
		byte[] bytes = new byte[HEADER_SIZE];
		bytes[0] = mProtoFlag;
		// The high byte goes first, in the same order the byte constructor reads it.
		bytes[1] = (byte) (mMessageAttr >> 8);
		bytes[2] = (byte) mMessageAttr;
		System.arraycopy(ByteUtils.intToBytes(mMessageId), 0, bytes, 3, 4);
		System.arraycopy(ByteUtils.intToBytes(mBodyLength), 0, bytes, 7, 4);
		return bytes;
	}
}
