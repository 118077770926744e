/*
 * Drives one client side of a file transfer over one TCP socket, either downloading files from the
 * peer into a work directory or uploading local files to it. start() spawns a thread that runs
 * doSend(), which calls tranSocket() up to mMaxTryCnt times and reports the outcome to the event
 * handler. tranSocket() is a polled state machine kept in mStat: a start handshake, a login, then
 * for each queued file a file command followed by raw file bytes, and finally a close. Commands
 * and responses travel as fixed-size frames holding a code, a JSON length and Gson JSON. The file
 * queue mDoFiles, the read buffers and the byte counters are shared state that the loop consumes
 * as it runs.
 */
package com.fk189.fkplayer.communication.AX.RecvPassive;

import com.fk189.fkplayer.communication.command.ByteUtils;
import com.fk189.fkplayer.communication.model.TranFileModel;
import com.google.gson.Gson;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import app.net.Logger;

import app.util.AesCrypto;
import app.util.StringUtils;

/**
 * Holds connection settings, the file queue and per-session progress; one instance runs one
 * transfer at a time on the thread created by start().
 */
public class AXTranFilePassiveClient {

    /**
     * Read timeout set on the connected socket in tranSocket; it also bounds the final drain of
     * input after output is shut down.
     */
    public static final int SOCKET_TIMEOUT = 15000;
    public static final String SessionTokenKey = "SESSION_TOKEN_KEY_PLACEHOLDER";
    public static final String SessionTokenIV = "SESSION_TOKEN_IV_PLACEHOLDER";
    public static final long TranPreCreateFileSize = (10*1024*1024);
    /**
     * Length of every command frame except the start command, which uses 256 bytes. sendCommand
     * pads or truncates each frame to this size, and recvResp waits until this many bytes are
     * buffered before parsing.
     */
    public static final int CMD_SIZE = 2048;
    /**
     * Default for mMaxTryCnt, the number of times doSend calls tranSocket before giving up.
     */
    public static final int SessionMaxTryCount = 5;

	/** 会话状态机 */
	public static final int SESSION_STA_IDLE = 0;
	/**
	 * States walked by tranSocket and stored in mStat. The usual order is IDLE, START_RSP, LOGIN,
	 * LOGIN_RSP, CMD, then DATA, with CMD_RSP between CMD and DATA when uploading. CMD and DATA
	 * repeat for each file, then come CLOSE and DELAY; ERROR ends the session.
	 */
	public static final int SESSION_STA_START_RSP = 1;
	public static final int SESSION_STA_LOGIN = 2;
	public static final int SESSION_STA_LOGIN_RSP = 20;
	public static final int SESSION_STA_CMD = 3;
	public static final int SESSION_STA_DATA = 4;
	public static final int SESSION_STA_CLOSE = 5;
	public static final int SESSION_STA_DELAY = 6;
	public static final int SESSION_STA_CMD_RSP = 30;
	public static final int SESSION_STA_ERROR = -1;

	/** 会话命令 */
	public static final int SESSION_CMD_START = 0x5577;
	/**
	 * Command codes, written as the first int of each frame.
	 */
	public static final int SESSION_CMD_LOGIN = 0x71;
	public static final int SESSION_CMD_CLOSE = 0x5578;
	public static final int SESSION_CMD_FILE = 0x72;

	/** 会话回复 */
	public static final int SESSION_RSP = 0x10000;
	/**
	 * Response codes are the command code plus SESSION_RSP: 0x71 + 0x10000 gives 0x10071 for
	 * login, and 0x5577 + 0x10000 gives 0x15577 for start.
	 */
	public static final int SESSION_RSP_START = 0x15577;
	public static final int SESSION_RSP_LOGIN = 0x10071;
	public static final int SESSION_RSP_CLOSE = 0x5578 + SESSION_RSP;
	public static final int SESSION_RSP_FILE = 0x10072;

	/** 文件操作命令 */
	public static final int FILE_CMD_DOWNLOAD = 1;
	/**
	 * Values for SessionFileCommand.fileCmd; tranSocket sends DOWNLOAD in receive mode and UPLOAD
	 * in send mode.
	 */
	public static final int FILE_CMD_UPLOAD = 2;
	public static final int FILE_CMD_CREATE = 3;
	public static final int FILE_CMD_DELETE = 4;

	protected String mServerIp;
	protected int mPort;
	protected int mLocalPort;
	private String mWorkPath;
	/**
	 * Full file list returned by getFiles; setFiles also copies it into mDoFiles, the queue that
	 * tranSocket drains.
	 */
	protected List<TranFileModel> mFiles = new ArrayList<TranFileModel>();
	protected boolean mTraning = false;
	protected Socket mTcpClient = null;
	protected boolean mRequestStop = false;
	/**
	 * Bytes of file data written to disk or to the socket during the current tranSocket call;
	 * reset at the start of each call and compared with mTotalBytes to decide the result.
	 */
	protected long mTransmittedBytes = 0;
	protected boolean mTranFinished = true;
	/**
	 * Expected total, set by the caller through setTotalBytes; it is not computed from the file
	 * list.
	 */
	protected long mTotalBytes = 0;
	protected int mMaxTryCnt = SessionMaxTryCount;
	protected Thread mThread;
	protected int mThreadMaxNum = 5;
	/**
	 * Holds bytes received but not yet used: partial response frames for recvResp, and bytes that
	 * arrived past the end of the current file in recvFile.
	 */
	private ByteBuf mReadBuf = Unpooled.compositeBuffer();
	/**
	 * 2 MiB scratch buffer shared by recvFile, recvResp and sendFile; each call reads at most its
	 * length.
	 */
	private byte[] mDatabuf = new byte[2 * 1024 * 1024];
	protected int mStat = SESSION_STA_IDLE;
	/**
	 * Session token from the login response, copied into every later command.
	 */
	protected String mToken = "";
	/**
	 * Selects DOWNLOAD with local files opened "rws", or UPLOAD with local files opened "r".
	 */
	protected boolean mRecvFileMode = true; // true 客户端收文件 false 客户端发文件
	/**
	 * Time the close command was sent; the DELAY state waits 800 ms from this point before
	 * stopping.
	 */
	protected long mDeleayTick = System.currentTimeMillis();
	/**
	 * Last progress time for the 20 second timeouts in the CMD_RSP state and in receive-mode DATA.
	 */
	protected long mTimeoutTick = System.currentTimeMillis();
	/**
	 * Work queue; tranSocket removes each file from the front as it starts on it.
	 */
	protected List<TranFileModel> mDoFiles = new ArrayList<TranFileModel>();
	/**
	 * Cursor for the current file: the open file, bytes received so far, its length when sending,
	 * and the read position when sending.
	 */
	RandomAccessFile mFs = null;
	long mRecvBytes = 0;
	long mFileBytes = 0;
	long mReadPos = 0;
	TranFileModel mCurFile = null;
	/**
	 * Local address of the socket, added to every trace line.
	 */
	protected String mClientInfo;
	protected AXPassiveTranEventHandler mTranEventHandler = null;

	/** 分包设置 */
	protected boolean mEnablePacketSize = false;
	/**
	 * Used by sendDataSocket. With mEnablePacketSize, each write is at most mPacketSize bytes.
	 * With mEnablePacketDelay, a pause of mPacketDelay milliseconds follows each write, or follows
	 * the single write when packets are not split.
	 */
	protected int mPacketSize = 1024;
	protected boolean mEnablePacketDelay = true;
	protected int mPacketDelay = 1;
	
	/** 会话命令封装 */
	public class SessionCommand implements Serializable {
		/**
		 * Serialized by Gson in sendCommand, so the field names here and in subclasses become the
		 * JSON keys sent to the peer.
		 */
		protected int cmd;
		/**
		 * Creation time, sent with each command.
		 */
		protected long tick = System.currentTimeMillis();
		
		public SessionCommand() {
		}

		public int getCmd() {
			return cmd;
		}

		public void setCmd(int cmd) {
			this.cmd = cmd;
		}
	}

	/**
	 * First frame of a session, sent in IDLE as a 256-byte frame. The cmdSize constructor sets
	 * version 1, a fixed flag, and the frame size used for the commands that follow.
	 */
	public class SessionStartCommand extends SessionCommand {
		protected int version;
		protected int flag;
		protected int cmdSize;

		public SessionStartCommand() {
			cmd = SESSION_CMD_START;
		}

		public SessionStartCommand(int cmdSize) {
			cmd = SESSION_CMD_START;
			tick = System.currentTimeMillis();
			version = 1;
			flag = 0x563255;
			this.cmdSize = cmdSize;
		}

		public int getCmdSize() {
			return cmdSize;
		}

		public int getFlag() {
			return flag;
		}

		public int getVersion() {
			return version;
		}

		public void setCmdSize(int cmdSize) {
			this.cmdSize = cmdSize;
		}

		public void setFlag(int flag) {
			this.flag = flag;
		}

		public void setVersion(int version) {
			this.version = version;
		}
	}

	/**
	 * Base type that Gson fills from a response's JSON; rsp holds the response code that
	 * tranSocket checks before downcasting.
	 */
	private class SessionResp {
		protected int rsp;

		public SessionResp() {
		}

		public int getRsp() {
			return rsp;
		}

		public void setRsp(int rsp) {
			this.rsp = rsp;
		}
	}

	/**
	 * Type Gson creates when the frame's code is SESSION_RSP_START.
	 */
	private class SessionStartResp extends SessionResp {
		public SessionStartResp() {
			rsp = SESSION_RSP_START;
		}
	}

	/** 登陆命令 */
	private class SessionLoginCommand extends SessionCommand {
		/**
		 * Login token built in tranSocket with AesCrypto.encrypt.
		 */
		protected String loginToken;

		public SessionLoginCommand(String token) {
			cmd = SESSION_CMD_LOGIN;
			loginToken = token;
		}

		public String getLoginToken() {
			return loginToken;
		}

		public void setLoginToken(String loginToken) {
			this.loginToken = loginToken;
		}
	}

	/** 登陆回复 */
	private class SessionLoginResp extends SessionResp {
		/**
		 * An sts of 1 means login succeeded, and any other value sends tranSocket to ERROR;
		 * sessionToken becomes mToken.
		 */
		protected String sessionToken;
		protected int sts;

		public SessionLoginResp(String token, int status) {
			setRsp(SESSION_RSP_LOGIN);
			sessionToken = token;
			sts = status;
		}
	}

	/** 发送命令 */
	private class SessionCmdCommand extends SessionCommand {
		/**
		 * Token from login, identifying the session in close and file commands.
		 */
		protected String sessionToken;

		public SessionCmdCommand() {
		}

		public SessionCmdCommand(int oCmd, String token) {
			sessionToken = token;
			cmd = oCmd;
		}

		public String getSessionToken() {
			return sessionToken;
		}

		public void setSessionToken(String sessionToken) {
			this.sessionToken = sessionToken;
		}
	}

	/** 发送回复 */
	private class SessionCmdResp extends SessionResp {
		protected String sessionToken;

		public SessionCmdResp(String token, int rsp) {
			sessionToken = token;
			this.setRsp(rsp);
		}

		public String getSessionToken() {
			return sessionToken;
		}

		public void setSessionToken(String sessionToken) {
			this.sessionToken = sessionToken;
		}
	}

	/** 文件命令 */
	private class SessionFileCommand extends SessionCmdCommand {
		/**
		 * Built from a TranFileModel: fileSize from getSize, filePath from getFullPath and
		 * fileName from getName; fileType is always 1 in the full constructor.
		 */
		protected int fileCmd;
		protected long fileSize;
		protected int fileType;
		protected String filePath;
		protected String fileName;

		public SessionFileCommand() {
			cmd = SESSION_CMD_FILE;
		}

		public SessionFileCommand(TranFileModel file, String token, int fCmd) {
			sessionToken = token;
			cmd = SESSION_CMD_FILE;
			fileCmd = fCmd;
			fileSize = file.getSize();
			fileType = 1;
			filePath = file.getFullPath();
			fileName = file.getName();
		}

		public int getFileCmd() {
			return fileCmd;
		}

		public String getFileName() {
			return fileName;
		}

		public String getFilePath() {
			return filePath;
		}

		public long getFileSize() {
			return fileSize;
		}

		public int getFileType() {
			return fileType;
		}

		public void setFileCmd(int fileCmd) {
			this.fileCmd = fileCmd;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}

		public void setFileSize(long fileSize) {
			this.fileSize = fileSize;
		}

		public void setFileType(int fileType) {
			this.fileType = fileType;
		}
	}

	/** 文件命令回复 */
	private class SessionFileResp extends SessionCmdResp {
		/**
		 * Parsed from the file response; tranSocket moves to DATA on the response code alone,
		 * without reading fileSts.
		 */
		protected int fileSts;
		protected int fileCmd;

		public SessionFileResp(String token, int sts, SessionFileCommand obj) {
			super(token, SESSION_RSP_FILE);
			fileSts = sts;
			fileCmd = obj.getFileCmd();
		}

		public int getFileCmd() {
			return fileCmd;
		}

		public int getFileSts() {
			return fileSts;
		}

		public void setFileCmd(int fileCmd) {
			this.fileCmd = fileCmd;
		}

		public void setFileSts(int fileSts) {
			this.fileSts = fileSts;
		}
	}

	/**
	 * Turns TraceInfo logging on or off.
	 */
	public boolean DebugInfo = true;

	/**
	 * Returns the UTF-8 bytes of str, or null when str is null or empty or the conversion throws;
	 * sendCommand then writes a length of 0.
	 */
	private byte[] getStringBytes(String str) {
		byte[] retBytes = null;

		try {
			if (!StringUtils.isNullOrEmpty(str)) {
				retBytes = ByteUtils.stringToBytes(str, "UTF-8");
			}
		} catch (Exception e) {
		}

		return retBytes;
	}

	/**
	 * Reads only what the socket already holds and writes at most the bytes still missing from the
	 * current file. Returns the new offset; the old offset after a 5 ms sleep when nothing
	 * arrived; or -1 when read reports end of stream. Example: with filesize 100 and offset 90, a
	 * 30-byte read writes 10 bytes, returns 100, and pushes the other 20 into mReadBuf for
	 * recvResp.
	 */
	private long recvFile(RandomAccessFile fs, InputStream is, long offset, long filesize) {
		TraceInfo("recv file:" + mCurFile.getName() + ":" + filesize + ":" + offset);
		int readBytes = 0;

		try {
			// available() is checked first so read is called only when data is waiting; a read
			// timeout leaves readBytes at 0.
			int availableBytes = is.available();

			if (availableBytes > 0) {
				int nbytes = Math.min(mDatabuf.length, availableBytes);
				readBytes = is.read(mDatabuf, 0, nbytes);
			}
		} catch (java.net.SocketTimeoutException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (readBytes < 0) {
			TraceInfo("recv file recv data error:");

			return -1;
		}

		if (readBytes > 0) {
			try {
				// Caps the write at the bytes left in this file, so bytes of the following frame
				// are not written into it.
				long writeBytes = Math.min((filesize - offset), readBytes);
				fs.write(mDatabuf, 0, (int) writeBytes);
				mTransmittedBytes += writeBytes;
				offset += writeBytes;
				TraceInfo("recv file OK:" + offset + " :" + readBytes);

				if ((readBytes - writeBytes) > 0) {
					TraceInfo("recv more data:" + (readBytes - writeBytes));
					mReadBuf.writeBytes(mDatabuf, (int) writeBytes, (int) (readBytes - writeBytes));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Idle pause so the polling loop in tranSocket does not spin.
			try {
				Thread.sleep(5);
			} catch (Exception e) {
			}
		}

		return offset;
	}

	/**
	 * Appends the available socket bytes to mReadBuf. Once a whole CMD_SIZE frame is buffered, it
	 * reads the code and JSON length, then parses the JSON into the class chosen by the code.
	 * Returns null when no data is waiting, when the frame is incomplete, when the length does not
	 * fit, or when the JSON is empty; callers poll it and apply their own timeouts.
	 */
	private SessionResp recvResp(Socket socket) throws IOException {
		SessionResp resp = null;

		if ((socket.isConnected()) && (!socket.isInputShutdown())) {
			InputStream is = socket.getInputStream();

			int readBytes = 0;

			try {
				int availableBytes = is.available();

				if (availableBytes > 0) {
					TraceInfo("=========read available:" + availableBytes);
					readBytes = is.read(mDatabuf, 0, Math.min(mDatabuf.length, availableBytes));
				}
			} catch (java.net.SocketTimeoutException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A negative read means the stream ended, so the state becomes ERROR; bytes already
			// buffered are still parsed below.
			if (readBytes < 0) {
				mStat = SESSION_STA_ERROR;
				TraceInfo("=========read error:" + readBytes);
			} else if (readBytes > 0) {
				TraceInfo("=========read ok:" + readBytes);
				mReadBuf.writeBytes(mDatabuf, 0, readBytes);
			} else {
				try {
					Thread.sleep(5);
				} catch (Exception e) {
				}

				return resp;
			}

			// Frames are padded to CMD_SIZE, so parsing waits for all 2048 bytes rather than just
			// the 8-byte header.
			if (mReadBuf.readableBytes() >= CMD_SIZE) {
				// Both ints pass through ByteUtils.reverseInt, the same conversion sendCommand
				// applies when writing them.
				int cmd = ByteUtils.reverseInt(mReadBuf.readInt());
				int jsonLen = ByteUtils.reverseInt(mReadBuf.readInt());

				TraceInfo("recv resp:" + cmd + ":" + jsonLen);

				if ((jsonLen >= 0) && (mReadBuf.readableBytes() >= jsonLen)) {
					byte[] jsonBytes = new byte[jsonLen];
					mReadBuf.readBytes(jsonBytes);

					String strJson = new String(jsonBytes, "UTF-8").trim();
					TraceInfo("recv resp json:" + strJson);
					// Unknown codes fall back to the base SessionResp, so callers still see rsp
					// and reject the response by its code.
					Class rspclass = SessionResp.class;

					switch (cmd) {
						case SESSION_RSP_START:
							rspclass = SessionStartResp.class;
							break;
						case SESSION_RSP_LOGIN:
							rspclass = SessionLoginResp.class;
							break;
						case SESSION_RSP_FILE:
                            rspclass =SessionFileResp.class;
                            break;
						default:
							TraceInfo("recv resp not support:" + cmd);
					}

					if (!StringUtils.isNullOrEmpty(strJson)) {
						Gson gson = new Gson();
						resp = (SessionResp) gson.fromJson(strJson, rspclass);
					}
				}

				// Clears the whole buffer after one parse attempt, discarding the frame's padding
				// and anything received after it.
				mReadBuf.clear();

				if (resp != null) {
					TraceInfo("recv resp:" + Integer.toHexString(resp.getRsp()));
				}
			}
		} else {
			mStat = SESSION_STA_ERROR;
			TraceInfo("=========read socket disconnected error");
		}

		return resp;
	}

	/**
	 * Builds a frame of the code, the JSON length (0 when the JSON is empty) and the Gson JSON,
	 * copies it into a zero-filled array of buffersize bytes, and sends all of it. Returns the
	 * number of frame bytes copied, at most buffersize. Returns 0 if the socket is unusable, a
	 * SocketException occurs or sending fails, and -1 on other exceptions. Example: an 8-byte
	 * header plus 300 JSON bytes with buffersize 2048 returns 308 and sends 2048 bytes.
	 */
	private int sendCommand(SessionCommand cmd, int buffersize, Socket socket) {
		if ((!socket.isConnected()) || (socket.isOutputShutdown())) {
			return 0;
		}

		TraceInfo("sendcommand:" + Integer.toHexString(cmd.getCmd()));

		int nBufferSize = buffersize;

		ByteArrayOutputStream cmdarray = new ByteArrayOutputStream();
		int retVal = 0;
		DataOutputStream out = null;

		try {
			out = new DataOutputStream(cmdarray);
			Gson gson = new Gson();
			String cmdjson = gson.toJson(cmd);
			TraceInfo("sendcommand json:" + cmdjson);

			byte[] jsonbytes = null;

			if ((cmdjson != null) && (!cmdjson.isEmpty())) {
				jsonbytes = getStringBytes(cmdjson);
			}

			out.writeInt(ByteUtils.reverseInt(cmd.getCmd()));

			if ((jsonbytes != null) && (jsonbytes.length > 0)) {
				out.writeInt(ByteUtils.reverseInt(jsonbytes.length));
				out.write(jsonbytes);
			} else {
				out.writeInt(0);
			}

			out.flush();
			byte[] sendbuf = new byte[nBufferSize];
			byte[] cmdbuf = cmdarray.toByteArray();
			int len = Math.min(cmdbuf.length, nBufferSize);
			System.arraycopy(cmdbuf, 0, sendbuf, 0, len);

			// Sends the whole padded buffer, not just len bytes, so every frame has a fixed size
			// on the wire.
			if (sendDataSocket(socket.getOutputStream(), sendbuf, buffersize)) {
				retVal = len;
			}
		} catch (SocketException ioe) {
		} catch (Exception e) {
			TraceInfo("send data exp:" + e.getMessage() + ":" + e.getStackTrace());
			retVal = -1;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}

		return retVal;
	}

	/**
	 * Writes size bytes either in one write or in slices of mPacketSize, flushing each, with an
	 * optional pause after each write. Returns false if any write throws. Example: size 2500 with
	 * mPacketSize 1024 writes 1024, 1024 and 452 bytes.
	 */
	private boolean sendDataSocket(OutputStream out, byte[] sendData, int size) {
		boolean bResult = false;

		try {
			TraceInfo("***************************tcp send " + size + " B");
			int ndelay = mPacketDelay;
			// Splits mPacketDelay milliseconds into the millis and nanos arguments of
			// Thread.sleep: a delay of 1 gives 0 ms and 1000 ns, and a delay of 1500 gives 1 ms
			// and 500000 ns.
			long interval = ndelay / 1000;
			int intervalns = (ndelay % 1000) * 1000;

            if (mEnablePacketSize){
                for (int i = 0; i < size; ){
                    int cpsize = mPacketSize;

                    if ((size - i) < cpsize){
                        cpsize = size - i;
                    }

                    out.write(sendData, i, cpsize);
                    i += cpsize;
                    out.flush();

                    if (mEnablePacketDelay){
                        try {
                            Thread.sleep(interval, intervalns);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else{
                out.write(sendData);
                out.flush();

                if (mEnablePacketDelay){
                    try {
                        Thread.sleep(interval, intervalns);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

			bResult = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bResult;
	}

	/**
	 * Reads up to 2 MiB from the file's current position and writes at most filesize - offset of
	 * it to the socket. Returns the new offset, filesize when the file yields no more data, or -1
	 * on any exception. Example: a 3 MiB file goes out as 2 MiB and then 1 MiB, returning 2097152
	 * and then 3145728.
	 */
	private long sendFile(RandomAccessFile fs, OutputStream os, long offset, long filesize) {
		TraceInfo("send file:" + mCurFile.getName() + ":" + offset);

		try {
			int readbytes = fs.read(mDatabuf);

			if (readbytes > 0) {
				long sendbytes = Math.min((filesize - offset), readbytes);
				os.write(mDatabuf, 0, (int) sendbytes);
				os.flush();
				offset += sendbytes;
				mTransmittedBytes += sendbytes;
				TraceInfo("send file OK:" + mCurFile.getName() + ":" + sendbytes + ":" + offset);
			} else {
				TraceInfo("send file finish:" + mCurFile.getName());

				// nothing left to read: report the whole file as sent
				return filesize;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

		return offset;
	}
	
	/**
	 * Runs one full session on a new connection and returns 1 if mTransmittedBytes reached
	 * mTotalBytes, else -1. Each pass of the inner loop handles one state of mStat and then polls
	 * again, so waits are bounded by the tick checks. Files are taken from mDoFiles as the session
	 * goes, so a retry starts from whatever the queue still holds.
	 */
	private int tranSocket(){
		int result = -1;
		mStat = SESSION_STA_IDLE;
		Socket socket = null;

		try {
			// The connect attempt times out after 5 s; a null socket means no session, and -1 is
			// returned.
			socket = tryConnectTimeoutUseSocket(mServerIp, mPort, 5000);

			if (socket == null) {
				TraceInfo("client connect failed  *************:");
				
				return result;// 链接失败
			}
			
			// Login token for SessionLoginCommand, produced by AesCrypto from fixed strings.
			String loginToken = AesCrypto.encrypt("SESSION_TOKEN_IV_PLACEHOLDER",
                    "SESSION_TOKEN_KEY_PLACEHOLDER", "LOGIN_SECRET_PLACEHOLDER");
			mClientInfo = socket.getLocalAddress().toString();
			// Reads block for at most SOCKET_TIMEOUT ms; recvFile and recvResp catch the timeout
			// and treat it as no data.
			socket.setSoTimeout(SOCKET_TIMEOUT);

			OutputStream os = socket.getOutputStream();
			InputStream is = socket.getInputStream();
			SessionResp recvobj;
			mTransmittedBytes = 0;

			long ticktag = System.currentTimeMillis();

			while (true) {
				if (mRequestStop) {
					break;
				}
				
				do {
					if (!socket.isConnected()) {
						break;
					}

					// On a login reply with status 1, stores the token and opens the first queued
					// file. Receive mode opens it "rws", so content and metadata writes are
					// synchronous; send mode opens it "r" and records its length in mFileBytes. No
					// reply within 3 s of sending the login moves to ERROR.
					if (mStat == SESSION_STA_LOGIN_RSP) {
						recvobj = recvResp(socket);

						if ((recvobj != null) && (recvobj.getRsp() == SESSION_RSP_LOGIN)) {
							SessionLoginResp lresp = (SessionLoginResp) recvobj;

							if (lresp.sts == 1) {// 登陆成功
								TraceInfo("==============login OK=============");
								mToken = lresp.sessionToken;
								mStat = SESSION_STA_CMD;

								// If the queue is empty, no file is opened and mCurFile keeps its
								// previous value; when that value is null, CMD goes straight to
								// close.
								if ((mDoFiles != null) && (mDoFiles.size() > 0)) {
									mCurFile = mDoFiles.get(0);
									mDoFiles.remove(mCurFile);

									if (mRecvFileMode) {// 接受文件
										mFs = new RandomAccessFile(mWorkPath + File.separator
												+ mCurFile.getCanonicalPath(), "rws");
										mRecvBytes = 0;
									} else {// 发送文件
										mFs = new RandomAccessFile(mWorkPath + File.separator
												+ mCurFile.getCanonicalPath(), "r");
										mFileBytes = mFs.length();
										mReadPos = 0;
									}
								}
							} else {
								mStat = SESSION_STA_ERROR;
							}
						} else {
							if ((System.currentTimeMillis() - ticktag) >= 3000) {
								mStat = SESSION_STA_ERROR;
							}
						}
					} else if (mStat == SESSION_STA_LOGIN) {
						// The login frame is CMD_SIZE bytes; a successful send starts the 3 s
						// reply timer.
						int s = sendCommand(new SessionLoginCommand(loginToken), CMD_SIZE, socket);

						if (s > 0) {
							mStat = SESSION_STA_LOGIN_RSP;
							ticktag = System.currentTimeMillis();
						} else {
							mStat = SESSION_STA_ERROR;
						}
					} else if (mStat == SESSION_STA_CMD_RSP) {
						// Upload only: waits up to 20 s from the file command for the file
						// response before sending data.
						recvobj = recvResp(socket);

						if ((recvobj != null) && (recvobj.getRsp() == SESSION_RSP_FILE)) {
							mStat = SESSION_STA_DATA;
							TraceInfo("==============DO TRAN FILE =============");
						} else {
							if ((System.currentTimeMillis() - mTimeoutTick) >= (20 * 1000)) {
								mStat = SESSION_STA_ERROR;
							}
						}
					} else if (mStat == SESSION_STA_CMD) {
						// Receive mode moves to DATA right after the download command without
						// waiting for a response; send mode waits in CMD_RSP first.
						if (mCurFile != null) {
							if (mRecvFileMode) {
								int s = sendCommand(new SessionFileCommand(mCurFile, mToken, FILE_CMD_DOWNLOAD),
										CMD_SIZE, socket);

								if (s > 0) {
									mStat = SESSION_STA_DATA;
									mTimeoutTick = System.currentTimeMillis();
								} else {
									mStat = SESSION_STA_ERROR;
								}
							} else {
								int s = sendCommand(new SessionFileCommand(mCurFile, mToken, FILE_CMD_UPLOAD),
										CMD_SIZE, socket);

								if (s > 0) {
									mStat = SESSION_STA_CMD_RSP;
									mTimeoutTick = System.currentTimeMillis();
								} else {
									mStat = SESSION_STA_ERROR;
								}
							}
						} else {
							// No current file, so the session goes straight to closing.
							mStat = SESSION_STA_CLOSE;
							sendCommand(new SessionCmdCommand(SESSION_CMD_CLOSE, mToken), CMD_SIZE, socket);
						}
					} else if (mStat == SESSION_STA_DATA) {
						// When receiving, the timeout resets whenever the offset advances, so only
						// 20 s with no new bytes fails the session.
						if (mRecvFileMode) {
							long offset = recvFile(mFs, is, mRecvBytes, mCurFile.getSize());

							if (offset < 0) {
								mStat = SESSION_STA_ERROR;
							} else {
								// When the file is complete, closes it, then either sends close
								// (the CLOSE state then sends another) or opens the next queued
								// file and returns to CMD to request it.
								if (offset >= mCurFile.getSize()) {
									TraceInfo("============RecvFile a file over:" + mCurFile.getName() + ":"
											+ mCurFile.getSize());
									mFs.close();
									mFs = null;

									if (mDoFiles.size() == 0) {
										mStat = SESSION_STA_CLOSE;
										sendCommand(new SessionCmdCommand(SESSION_CMD_CLOSE, mToken), CMD_SIZE, socket);
									} else {
										mCurFile = mDoFiles.get(0);
										mDoFiles.remove(mCurFile);
										mFs = new RandomAccessFile(mWorkPath + File.separator
												+ mCurFile.getCanonicalPath(), "rws");
										mRecvBytes = 0;
										mStat = SESSION_STA_CMD;
									}
								} else {
									if (mRecvBytes == offset) {
										if ((System.currentTimeMillis() - mTimeoutTick) >= (20 * 1000)) {
											mStat = SESSION_STA_ERROR;
										}
									} else {
										mTimeoutTick = System.currentTimeMillis();
										mRecvBytes = offset;
									}
								}
							}
						} else {
							// When sending, mReadPos advances with each chunk until the file is
							// done; then the same next-file-or-close step as receiving follows.
							long offset = sendFile(mFs, os, mReadPos, mFileBytes);

							if (offset < 0) {
								mStat = SESSION_STA_ERROR;
							} else {
								if (offset >= mFileBytes) {
									mFs.close();
									mFs = null;

									if (mDoFiles.size() == 0) {
										mStat = SESSION_STA_CLOSE;
										sendCommand(new SessionCmdCommand(SESSION_CMD_CLOSE, mToken), CMD_SIZE, socket);
									} else {
										mCurFile = mDoFiles.get(0);
										mDoFiles.remove(mCurFile);
										mFs = new RandomAccessFile(mWorkPath + File.separator
												+ mCurFile.getCanonicalPath(), "r");
										mFileBytes = mFs.length();
										mReadPos = 0;
										mStat = SESSION_STA_CMD;
									}
								} else {
									mReadPos = offset;
								}
							}
						}
					} else if (mStat == SESSION_STA_IDLE) {
						// The start command uses a 256-byte frame, unlike the CMD_SIZE frames
						// after it.
						int s = sendCommand(new SessionStartCommand(CMD_SIZE), 256, socket);

						if (s > 0) {
							mStat = SESSION_STA_START_RSP;
							ticktag = System.currentTimeMillis();
						} else {
							mStat = SESSION_STA_ERROR;
						}
					} else if (mStat == SESSION_STA_START_RSP) {
						// The start reply must arrive within 3 s of sending.
						recvobj = recvResp(socket);

						if ((recvobj != null) && (recvobj.getRsp() == SESSION_RSP_START)) {
							mStat = SESSION_STA_LOGIN;
						} else {
							if ((System.currentTimeMillis() - ticktag) >= 3000) {
								mStat = SESSION_STA_ERROR;
							}
						}
					} else if (mStat == SESSION_STA_CLOSE) {
						int s = sendCommand(new SessionCmdCommand(SESSION_CMD_CLOSE, mToken), CMD_SIZE, socket);

						if (s > 0) {
							mStat = SESSION_STA_DELAY;
							mDeleayTick = System.currentTimeMillis();
						} else {
							mStat = SESSION_STA_ERROR;
						}
					} else if (mStat == SESSION_STA_DELAY) {
						// Waits 800 ms after the close command before ending the loop.
						if ((System.currentTimeMillis() - mDeleayTick) >= 800) {
							mRequestStop = true;
						}
					} else if (mStat == SESSION_STA_ERROR) {
						TraceInfo("****************SESSION_STA_ERROR===================");
						mRequestStop = true;
					}

					if (mRequestStop) {
						TraceInfo("==================tran request stop:");
					}
				} while (!mRequestStop);

				// The outer loop runs once; the do-while above does the real polling.
				break;
			}

			TraceInfo("**************** traning OVER===================");

			result = -1;

			// Result is 1 when at least mTotalBytes were moved in this call; doSend retries when
			// it gets -1.
			if (mTransmittedBytes >= mTotalBytes) {
				TraceInfo("==================tran succ:" + mTransmittedBytes);
				result = 1;
			} else {
				TraceInfo("==================tran failed:" + mTransmittedBytes);
			}

			try {
				// Half-closes output, then reads until the peer closes its side or the 15 s read
				// timeout fires, so remaining peer data is consumed before the socket is closed.
				socket.shutdownOutput();
			} catch (Exception e) {
			}

			int next = 0;

			try {
				while (true) {
					next = is.read();

					if (next < 0) {
						break;
					}
				}
			} catch (java.net.SocketTimeoutException e) {
				TraceInfo("==================tran timeout:" + next + ":" + mTransmittedBytes);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Cleanup runs on every exit path, including a failed connect (null socket) and
			// exceptions, and closes any file left open mid-transfer.
			try {
				if ((socket != null) && (!socket.isInputShutdown())) {
					socket.shutdownInput();
				}
			} catch (Exception e) {
			}

			try {
				if ((socket != null) && (!socket.isOutputShutdown())) {
					socket.shutdownOutput();
				}
			} catch (Exception e) {
			}

			try {
				if (socket != null) {
					socket.close();
				}
			} catch (Exception e) {
			}

			try {
				if (mFs != null) {
					mFs.close();
					mFs = null;
				}
			} catch (Exception e1) {
			}
		}
		
		return result;
	}

	/**
	 * Logs with the server address, port and local address as a prefix, only when DebugInfo is
	 * true.
	 */
	public void TraceInfo(String info) {
		if (DebugInfo) {
			Logger.logDebug("AXTranFilePassiveClient :" + mServerIp + ":" + mPort + ":" + mClientInfo + ":" + info);
		}
	}

    /**
     * Runs on the worker thread from start(). Without an event handler, it only marks the transfer
     * finished. Otherwise it calls tranSocket until it returns 1, the retry count runs out, or
     * stop() has been requested. With mMaxTryCnt 5 and every attempt failing, that is 5 calls. It
     * then reports to the handler with 2 and a result of 1 for success or 2 for failure, where
     * success means mTransmittedBytes equals mTotalBytes exactly.
     */
    public void doSend() {

        if( mTranEventHandler == null ) {
            mTranFinished = true;
            TraceInfo("================no mTranEventHandler");
            return ;
        }

        try {
            int tryCount = mMaxTryCnt;

            while( tryCount>0 ) {
                int rawResult = tranSocket();
                if (rawResult == 1) {
                    break;
                }
                tryCount--;
                TraceInfo("================retry tran");

                if (mRequestStop) { break; }
            }
        }catch(Exception ex){
        }

        mTraning = false;
        mTranFinished = true;

        if( mTranEventHandler != null ) {
            int resultValue = 1;

            if (isTranSuccess() == false) resultValue = 2;

            mTranEventHandler.onPassiveTranEventHandler(this, 2, resultValue, this);
        }
    }

    /**
     * Returns a new list, so callers cannot change mFiles through it.
     */
    public List<TranFileModel> getFiles() {
        List<TranFileModel> files = new ArrayList<TranFileModel>();
        files.addAll(mFiles);

        return files;
    }

    public int getMaxTryCnt() {
        return mMaxTryCnt;
    }

    public int getPacketDelay() {
        return mPacketDelay;
    }

    public int getPacketSize() {
        return mPacketSize;
    }

    public int getPort() {
        return mPort;
    }

    public String getServerIp() {
        return mServerIp;
    }

    public long getTotalBytes() {
        return mTotalBytes;
    }

    public AXPassiveTranEventHandler getTranEventHandler() {
       return mTranEventHandler;
    }

    public long getTransmittedBytes() {
        return mTransmittedBytes;
    }

    public String getWorkPath() {
        return mWorkPath;
    }

    public boolean isEnablePacketDelay() {
        return mEnablePacketDelay;
    }

    public boolean isEnablePacketSize() {
        return mEnablePacketSize;
    }

    public boolean isRecvFileMode() {
        return mRecvFileMode;
    }

    public boolean isTranFinished() {
        return mTranFinished;
    }

    /**
     * Exact match: any shortfall or excess counts as failure.
     */
    public boolean isTranSuccess() {
        return (mTransmittedBytes == mTotalBytes);
    }

    public void setEnablePacketDelay(boolean enablePacketDelay) {
        mEnablePacketDelay = enablePacketDelay;
    }

    public void setEnablePacketSize(boolean enablePacketSize) {
        mEnablePacketSize = enablePacketSize;
    }

    /**
     * Replaces both the full list and the work queue; call it before start(), because tranSocket
     * takes files from mDoFiles as it runs.
     */
    public void setFiles(List<TranFileModel> files) {
        mFiles.clear();
        mFiles.addAll(files);

        mDoFiles.clear();
        mDoFiles.addAll(files);
    }

    public void setMaxTryCnt(int maxTryCnt) {
        mMaxTryCnt = maxTryCnt;
    }

    public void setPacketDelay(int packetDelay) {
        mPacketDelay = packetDelay;
    }

    public void setPacketSize(int packetSize){
        mPacketSize = packetSize;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public void setRecvFileMode(boolean recvfileMode) {
        mRecvFileMode = recvfileMode;
    }

    public void setServerIp(String serverIp) {
        mServerIp = serverIp;
    }

    public void setTotalBytes(long totalBytes) {
        mTotalBytes = totalBytes;
    }

    public void setTranEventHandler(AXPassiveTranEventHandler tranEventHandler) {
        mTranEventHandler = tranEventHandler;
    }

    public void setWorkPath(String workPath) {
        mWorkPath = workPath;
    }

    /**
     * Resets counters and flags and runs doSend on a new thread, then returns at once; progress is
     * visible through getTransmittedBytes and isTranFinished.
     */
    public void start() {
        mTransmittedBytes = 0;
        mRequestStop = false;
        mTranFinished = false;
        mTraning = true;


        mThread = new Thread(new Runnable() {

            @Override
            public void run() {
                doSend();
            }
        });

        mThread.start();
    }

    /**
     * Sets mRequestStop, which the state loop checks on each pass and doSend checks between
     * attempts; it does not wait for the thread, and it resets the byte count to 0.
     */
    public void stop() {
        mRequestStop = true;
        mTranFinished = true;
        mTransmittedBytes = 0;
        mTraning = false;

        if (mThread != null) {
            mThread = null;
        }
    }

    /**
     * Returns a connected socket, or null if the connect fails or takes longer than timeout ms.
     */
    public Socket tryConnectTimeoutUseSocket(String ip, int port, int timeout) {
        Socket socket = new Socket();

        try {
            socket.connect(new InetSocketAddress(ip, port), timeout);
        } catch (Exception e) {
            e.printStackTrace();
            socket = null;
        }

        return socket;

    }


}
