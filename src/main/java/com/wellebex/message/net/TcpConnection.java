/*
 * Moves messages over a blocking TCP socket. connnect opens a socket to the address given earlier
 * through setAddress. send writes a buffer and starts a background receive thread when none is
 * alive. That thread reads a header of mHeaderSize bytes and then the body, and passes each
 * message to the inherited handler. A 4-byte header is a length checked by an XOR byte; any other
 * size is parsed as an HsProtoHeader that carries the body length. The caller's thread and the
 * receive thread share the socket and its streams.
 */
package com.wellebex.message.net;

import com.wellebex.message.HSMessageFoctory;
import com.wellebex.message.HsMessageException;
import com.wellebex.message.HsProtoHeader;
import com.wellebex.message.HsSdkMessage;
import com.wellebex.message.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class TcpConnection extends NetworkConnection {
	private Socket mSocket;
	private InputStream mInputStream;
	private InetSocketAddress mAddress;
	private OutputStream mOutputStream;
	private Thread mRecvThread;

	public TcpConnection(HSMessageFoctory focctory) {
		super(focctory);
	}

	@Override
	public boolean connnect() {
		// A new Socket is made on every call, so reConnnect replaces the old one. If no address
		// has been set, the new socket stays unconnected and the method returns false.
		mSocket = new Socket();
		if (mAddress != null) {
			try {
				mSocket.connect(mAddress, mTimeout);
				mOutputStream = mSocket.getOutputStream();
				mInputStream = mSocket.getInputStream();
				return mSocket.isConnected();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public boolean shutdown() {
		// Returns true only when this call closed an open, connected socket. A socket that was
		// never connected or is already closed gives false.
		if (mSocket != null && mSocket.isConnected() && !mSocket.isClosed()) {
			try {
				mSocket.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return false;
	}

	@Override
	public boolean reConnnect() {
		return connnect();
	}

	@Override
	public boolean isConnected() {
		// Also needs the input side still open. A socket that the receive thread closed at end of
		// stream counts as disconnected.
		return mSocket != null && mSocket.isConnected() && !mSocket.isClosed()
				&& !mSocket.isInputShutdown();
	}

	@Override
	public void setAddress(InetSocketAddress addr) {
		mAddress = addr;
	}

	@Override
	public void send(byte[] buf) {
		// Does nothing when no open, connected socket exists. A write failure closes the socket,
		// so isConnected turns false and the receive thread's blocked read fails.
		if (mSocket != null && mSocket.isConnected() && !mSocket.isClosed()) {
			try {
				byte[] lenBytes = Utils.intToLittleEndianBytes(buf.length);
				lenBytes[3] = (byte) (lenBytes[0] ^ lenBytes[1] ^ lenBytes[2]);
				mOutputStream.write(buf);
				// The receive thread starts on the first successful write and again after it has
				// ended, so incoming data is read only after something has been sent.
				if (mRecvThread == null || !mRecvThread.isAlive())
					startReadThread();
			} catch (IOException e) {
				e.printStackTrace();
				if (mSocket!=null) {
					try {
						mSocket.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * Blocks until exactly len bytes have arrived. It returns -1 on a read timeout or at end of
	 * stream, and closes the socket at end of stream. Callers here pass offset 0, which keeps len
	 * - offset equal to the bytes still missing: for len 10, a first read of 4 asks next for 6
	 * bytes at index 4.
	 */
	int recvDataForLength(byte[] buf, int offset, int len) throws IOException {
		int recvLen, nRecved = 0;
		while (nRecved != len) {
			if (mSocket == null)
				return -1;
			try {
				recvLen = mInputStream.read(buf, offset, len - offset);
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				return -1;
			}
			offset += recvLen;
			if (recvLen == -1) {
				mSocket.close();
				return -1;
			}
			nRecved += recvLen;
		}
		return nRecved;
	}


	public void startReadThread() {

		mRecvThread = new Thread(new Runnable() {

			@Override
			public void run() {

				byte[] buff = new byte[4096];
				byte[] headerBuf = new byte[mHeaderSize];
				while (true) {

					try {
						// -1 (timeout or peer close) ends the thread. An IOException, as from a
						// closed socket, sets mSocket to null, so later sends and reads stop.
						int ret = recvDataForLength(headerBuf, 0, mHeaderSize);
						if (-1 == ret)
							break;
						try {
							if (4 == mHeaderSize) {
								buff = handleCommMessage(buff, headerBuf);
							} else {
								buff = handleSdkMessage(buff, headerBuf);
							}
						} catch (HsMessageException e) {
							// The error is only logged, and the loop goes on to the next header
							// read.
							e.printStackTrace();
						}
					} catch (IOException e1) {
						mSocket = null;
						e1.printStackTrace();
						break;
					}
				}
			}
		});
		mRecvThread.setName("QuoteL2RecvThread");
		mRecvThread.start();
	}

	private byte[] handleCommMessage(byte[] buff, byte[] headerBuf)
			throws IOException {
		// The fourth header byte must equal the XOR of the first three, e.g. 0x10, 0x00, 0x00
		// needs 0x10. On a mismatch no body is read and the buffer passed in is returned
		// unchanged.
		boolean isCorrectPackage = (headerBuf[0] ^ headerBuf[1] ^ headerBuf[2]) == headerBuf[3];
		if (isCorrectPackage) {
			int len = Utils.LittleEndianBytesToInt(headerBuf);
			// A length outside 0 to 1677215 throws IOException, which ends the receive loop before
			// any allocation.
			if (len < 0 || len >= 1677216)
				throw new IOException("invalid message length: " + len);
			buff = new byte[len];
			if (-1 == recvDataForLength(buff, 0, len))
				throw new IOException("connection closed while reading message body");
			HsSdkMessage aSdkMessage = new HsSdkMessage(mFoctory);
			aSdkMessage.setMessage(buff);
			if (mHandler != null)
				mHandler.handleMessage(aSdkMessage);
			else {
				System.out.println("mHandler is null");
			}
		}
		return buff;
	}

	private byte[] handleSdkMessage(byte[] buff, byte[] headerBuf)
			throws HsMessageException, IOException {
		HsProtoHeader aProtoHeader = new HsProtoHeader(headerBuf);
		HsSdkMessage aSdkMessage = new HsSdkMessage(mFoctory);
		aSdkMessage.setHeader(aProtoHeader);

		int iMessageLen = aProtoHeader.getBodyLength();
		// A body length of zero or less, or 1677216 and above, leaves the message without a body,
		// but that header-only message is still passed to the handler.
		if (iMessageLen > 0 && iMessageLen < 1677216) {
			buff = new byte[iMessageLen];
			if (-1 == recvDataForLength(buff, 0, iMessageLen))
				throw new IOException("connection closed while reading message body");

			aSdkMessage.setMessage(buff);
		}
		System.out.println("message length is :" + iMessageLen);
		if (mHandler != null)
			mHandler.handleMessage(aSdkMessage);
		else {
			System.out.println("mHandler is null");
		}
		return buff;
	}
}
