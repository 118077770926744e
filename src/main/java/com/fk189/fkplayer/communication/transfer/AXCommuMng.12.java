package com.fk189.fkplayer.communication.transfer;

import app.commu.core.CommuManager;
import app.net.Logger;
import app.commu.task.ConnectSettingChecker;
import com.fk189.fkplayer.communication.AX.RecvPassive.AXPassiveTranEventHandler;
import com.fk189.fkplayer.communication.CommuCancelException;
import com.fk189.fkplayer.communication.dataobj.CardDiscoverResult;
import com.fk189.fkplayer.communication.dataobj.ConnectCfgReadResult;
import com.fk189.fkplayer.communication.model.APICallModel;
import com.fk189.fkplayer.communication.model.APIResultModel;
import com.fk189.fkplayer.communication.model.FkFile;
import com.fk189.fkplayer.communication.model.PlayFileModel;
import com.fk189.fkplayer.communication.model.TaskConfigureModel;
import com.fk189.fkplayer.communication.model.TaskTranFileModel;
import com.fk189.fkplayer.control.CardInfo;
import com.fk189.fkplayer.control.Device;
import com.fk189.fkplayer.model.ConfigureModel;
import com.fk189.fkplayer.model.DeviceModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs each card operation on its own worker thread. Progress and status are reported under a
 * fixed code per operation: 2564, 96, 33 or 2051.
 */
public class AXCommuMng extends CommuManager implements com.fk189.fkplayer.communication.AX.TranEventHandler, AXPassiveTranEventHandler {

	private TranFileManager listener2 = null;

	/**
	 * Reads the card configuration over the current tcpSession without connecting first. Returns
	 * null when there is no reply or the call fails. Cancellation is rethrown so the caller stops.
	 */
	ConfigureModel readConfigure() throws CommuCancelException {
		ConfigureModel configModel = null;
		try {
			APICallModel apiCallModel = APICallCreator.buildTaskCall6000();
			APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
			if (apiResultModel != null && apiResultModel.getConfigureModel() != null) {
				TaskConfigureModel taskconfit = apiResultModel.getConfigureModel();
				configModel = new ConfigureModel();

				configModel.setCardID(taskconfit.getCardID());
				configModel.setCardName(taskconfit.getCardName());
				configModel.setDeviceID(taskconfit.getDeviceID());
				configModel.setCompanyID(taskconfit.getCompanyID());
				configModel.setGroupID(taskconfit.getGroupID());
				configModel.setUserID(taskconfit.getUserID());
				configModel.setSerialNum(taskconfit.getSerialNum());
				configModel.setProductDate(taskconfit.getProductDate());
				configModel.setDomain(taskconfit.getDomain());
				configModel.setServiceVer(taskconfit.getServiceVersion());
				configModel.setHardVer(taskconfit.getHardVer());
				configModel.setFontVer(taskconfit.getFontVer());
				configModel.setResVer(taskconfit.getResVer());
				configModel.setCloudFlag(taskconfit.getCloudFlag());
			}
		}
		catch(CommuCancelException e) {
			Logger.logInfo("CommuMng.TryConn cancel");
			throw e;
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		return configModel;
	}

	@Override
	public int onTranEvent(Object source, int event, int param, Object data) {
		// Event 3 checks one file against the card's file list and returns 1 when done, 2 while it
		// grows, 3 on failure, 4 when the card does not list it, or 5 when the card reports status
		// 9.
		if(event == 3) {
			// Starts as failure so that an exception before the list is parsed returns 3. After
			// the list is parsed, an exception returns whatever result was set by then, such as 4.
			int result = 3;
			try {
				FkFile fileInfo = (FkFile)data;
				List<FkFile> files = new ArrayList<>();
				files.add(fileInfo);
				APICallModel apiCallModel5 = APICallCreator.buildFileListCall(files);
				APIResultModel apiResultModel5 = doCallApi(tcpSession, apiCallModel5, 10);
				boolean connResult5 = (apiResultModel5 != null && apiResultModel5.getTranFileModel() != null);
				if (connResult5) {
					if(apiResultModel5.getTranFileModel().getTranStatus() == 3) {
						Logger.logDebug("======================onTranEventHandler: failed");
						return 3;
					}
					if(apiResultModel5.getTranFileModel().getTranStatus() == 9) {
						Logger.logDebug("======================onTranEventHandler: stopped");
						return 5;
					}

					TaskTranFileModel taskTranFileModel = apiResultModel5.getTranFileModel();
					String filesString = taskTranFileModel.getFiles();

					Gson gson = new Gson();
					Type type = new TypeToken<List<PlayFileModel>>(){}.getType();
					List<PlayFileModel> playFileModelList = gson.fromJson(filesString, type);
					// Gson gives null for a null or empty string, so a reply with no file list
					// counts as a failure.
					if (playFileModelList == null) {
						return 3;
					}

					// 4: the file is not in the card's list
					result = 4;
					for(PlayFileModel playFileModel : playFileModelList) {
						// A card entry with a null name throws here and is caught, which returns
						// the current result of 4.
						if(playFileModel.getFileName().equals(fileInfo.getName())) {
							if(playFileModel.getFileStatus() == 1) {
								result = 1;  //传输成功
							}
							else if(playFileModel.getCheckFileSize() > fileInfo.getCheckFileSize()) {
								result = 2;  //传输中
								fileInfo.setCheckFileSize(playFileModel.getCheckFileSize());
							}
							else {
								result = 3; //传输失败
							}
							break;
						}
					}
					return result;
				}

			}
			catch(Exception ex) {
				ex.printStackTrace();
				return result;
			}
		}
		// Event 4 expects data to be a mutable List of TaskTranFileModel. The card's transfer
		// state is appended to it, and the method returns 1, or 3 when there is no reply.
		if(event == 4) {
			try {
				List<TaskTranFileModel> files0 = (List<TaskTranFileModel>) data;

			    APICallModel apiCallModel0 = APICallCreator.buildTranFileCommand5Call(1);
				APIResultModel apiResultModel0 = doCallApi(tcpSession, apiCallModel0, 8);
				boolean result0 = (apiResultModel0 != null && apiResultModel0.getTranFileModel() != null);
				if (result0) {
					files0.add(apiResultModel0.getTranFileModel());
					return 1;
				}
				else{
					Logger.logDebug("req progress traning  no recv ======>>>>");
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		return 3;
	}


	@Override
	public void onDeviceMessage(DeviceModel deviceModel, String saveFolder) {

		// Only one operation runs at a time. A request made while another is in progress is
		// rejected with status 6 and is not queued.
		if (connected) {
			notifyStatus(2564, 7, 6);
			return;
		}
		connected = true;

		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String toConnIP = defaultHost;
				int toConnPort = udpPort;
				try {
					notifyCount(2564, 0);
					notifyStatus(2564, 6, 0);  //searching

					boolean connResult = false;
					// With stopRequested set, the default host is tried directly first, and
					// autoReconnect records whether discovery is still needed. Otherwise the
					// existing autoReconnect value decides.
					if (stopRequested) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tryConnect(tcpSession, timeoutMs);
						if (!connResult) {
							autoReconnect = true;
						} else {
							autoReconnect = false;
						}
					}

					if (autoReconnect) {
						ArrayList<CardDiscoverResult> cardDiscoverResult = discoverCardList(true, sendInterval);
						// Discovery must find exactly one card. None gives status 20, and several
						// give 23 because no target can be chosen. On either return the finally
						// block still calls stopSessions.
						if (cardDiscoverResult.size() <= 0) {
							notifyCount(2564, 0);
							notifyStatus(2564, 7, 20);
							stopSessions();
							connected = false;
							return;
						} else if (cardDiscoverResult.size() != 1) {
							notifyCount(2564, 0);

							notifyStatus(2564, 7, 23);
							connected = false;
							return;
						} else {
							notifyCount(2564, 5);

							toConnIP = cardDiscoverResult.get(0).RemoteIP;
							toConnPort = cardDiscoverResult.get(0).RemotePort;
						}
					}
					// The session is resumed on the chosen endpoint unless the direct tryConnect
					// has already succeeded.
					if (!stopRequested || !connResult) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tcpSession.resume();
					}
					if (!connResult) {
						notifyStatus(2564, 7, 3);
						stopSessions();
						connected = false;
						return;
					}

					// Progress starts at 25 and rises by one every 200 ms of polling. The 10 s
					// limit allows about 50 steps, so it reaches about 75 before recvFiles carries
					// it on to 90.
					int progress=25;
					String camFolder = "/storage/emulated/0/ledplayer/hdmiin";
					APICallModel apiCallModel;
					APIResultModel apiResultModel;

					// A locked card is rejected with status 41 and nothing is captured.
					if(!isLocked()) {
						notifyStatus(2564, 3, 0);
						notifyCount(2564, 20);

						apiCallModel = APICallCreator.buildSystemUtilCommand11Call();
						apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
						connResult = (apiResultModel != null && apiResultModel.getSystemUtilModel() != null);

						if (connResult) {  //请求截屏成功
							long tsStart, tsProg;
							tsStart = System.currentTimeMillis();
							tsProg = System.currentTimeMillis();
							// This loop has no delay of its own, so each doCallApi call sets the
							// pace. The 10 s limit is checked only after a call returns, so a slow
							// call can run past it.
							while (true) {
								apiCallModel = APICallCreator.buildSystemUtilCommand12Call();
								apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
								if (apiResultModel != null && apiResultModel.getSystemUtilModel() != null
										&& apiResultModel.getSystemUtilModel().getSystemStatus() == 1) {
									camFolder = apiResultModel.getSystemUtilModel().getFilePath();
									apiResultModel.getSystemUtilModel().getFiles();
									connResult = true;
									break;
								}
								long tsNow = System.currentTimeMillis();
								if ((tsNow - tsStart) >= 10000) {
									connResult = false;
									break;
								}
								if ((tsNow - tsProg) >= 200) {
									tsProg = System.currentTimeMillis();
									progress++;
									notifyCount(2564, progress);
								}
							}
						}
						if (connResult) {  //准备好照片，开始传照片
							// The size limit is 100 MiB, which is 104857600 bytes. Progress is
							// reported from the current value up to 90.
							connResult = recvFiles(2564, toConnIP, 7, 100L * 1024L * 1024L, camFolder, saveFolder, false, progress, 90);
						}

						if (connResult) {  //照片传输成功
							notifyCount(2564, 100);
							// The event carries the path of cap.png inside saveFolder.
							notifyEvent(2564, 8, 1, saveFolder + File.separator + "cap.png");
						} else {
							notifyCount(2564, 0);
							notifyStatus(2564, 7, 4);
						}
					}
					else {
						notifyStatus(2564, 7, 41);
						stopSessions();
						connected = false;
					}
				}
				catch(CommuCancelException ex) {
					Logger.logInfo("CCCCCCCCCCCCCC CommuMng.CaptureHdmiIn cancel");
				}
				catch(Exception ex) {
					ex.printStackTrace();
					notifyCount(2564, 0);
					notifyStatus(2564, 7, 4);
				}
				finally {
					stopSessions();
				}
				// Reached after the finally block on normal completion and on cancellation. The
				// early returns clear the flag themselves before leaving.
				connected = false;
			}
		});

		workerThread.start();
	}

	@Override
	public void onIdle() {
		if (connected) {
			notifyStatus(96, 7, 6);
			return;
		}
		connected = true;

		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String toConnIP = defaultHost;
				int toConnPort = udpPort;
				try {
					notifyCount(96, 0);
					notifyStatus(96, 6, 0);  //searching

					boolean connResult = false;
					if (stopRequested) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tryConnect(tcpSession, timeoutMs);
						if (!connResult) {
							autoReconnect = true;
						} else {
							autoReconnect = false;
						}
					}

					if (autoReconnect) {
						ArrayList<CardDiscoverResult> cardDiscoverResult = discoverCardList(true, sendInterval);
						if (cardDiscoverResult.size() <= 0) {
							notifyCount(96, 0);
							notifyStatus(96, 7, 20);
							stopSessions();
							connected = false;
							return;
						} else if (cardDiscoverResult.size() != 1) {
							notifyCount(96, 0);

							notifyStatus(96, 7, 23);
							connected = false;
							return;
						} else {
							notifyCount(96, 5);

							toConnIP = cardDiscoverResult.get(0).RemoteIP;
							toConnPort = cardDiscoverResult.get(0).RemotePort;
						}
					}

					if (!stopRequested || !connResult) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tcpSession.resume();
					}
					if (!connResult) {
						notifyStatus(96, 7, 3);
						stopSessions();
						connected = false;
						return;
					}

					// Reads the configuration the same way readConfigure does, but publishes it
					// through event 8 instead of returning it.
					notifyCount(96, 30);

					APICallModel apiCallModel = APICallCreator.buildTaskCall6000();
					APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
					connResult = (apiResultModel != null && apiResultModel.getConfigureModel() != null);
					ConfigureModel configModel = null;
					if (connResult) {
						TaskConfigureModel taskconfit = apiResultModel.getConfigureModel();
						configModel = new ConfigureModel();

						configModel.setCardID(taskconfit.getCardID());
						configModel.setCardName(taskconfit.getCardName());
						configModel.setDeviceID(taskconfit.getDeviceID());
						configModel.setCompanyID(taskconfit.getCompanyID());
						configModel.setGroupID(taskconfit.getGroupID());
						configModel.setUserID(taskconfit.getUserID());
						configModel.setSerialNum(taskconfit.getSerialNum());
						configModel.setProductDate(taskconfit.getProductDate());
						configModel.setDomain(taskconfit.getDomain());
						configModel.setServiceVer(taskconfit.getServiceVersion());
						configModel.setHardVer(taskconfit.getHardVer());
						configModel.setFontVer(taskconfit.getFontVer());
						configModel.setResVer(taskconfit.getResVer());
						configModel.setCloudFlag(taskconfit.getCloudFlag());
					}

					if (connResult) {
						notifyCount(96, 100);
						notifyEvent(96, 8, 1, configModel);
					} else {
						notifyCount(96, 0);
						notifyStatus(96, 7, 4);
					}
				}
				catch(CommuCancelException ex) {
					Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DiscoverCards cancel");
				}
				catch(Exception ex) {
					ex.printStackTrace();
					notifyCount(96, 0);
					notifyStatus(96, 7, 4);
				}
				finally {
					stopSessions();
				}
				connected = false;
			}
		});

		workerThread.start();
	}

	@Override
	public void onConfigure(final int infoType, final ConfigureModel configModel) {
		if (connected) {
			notifyStatus(33, 7, 6);
			return;
		}
		connected = true;

		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String toConnIP = defaultHost;
				int toConnPort = udpPort;
				try {
					notifyCount(33, 0);
					notifyStatus(33, 6, 0);  //searching

					boolean connResult = false;
					if (stopRequested) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tryConnect(tcpSession, timeoutMs);
						if (!connResult) {
							autoReconnect = true;
						} else {
							autoReconnect = false;
						}
					}

					if (autoReconnect) {
						ArrayList<CardDiscoverResult> cardDiscoverResult = discoverCardList(true, sendInterval);
						if (cardDiscoverResult.size() <= 0) {
							notifyCount(33, 0);
							notifyStatus(33, 7, 20);
							stopSessions();
							connected = false;
							return;
						} else if (cardDiscoverResult.size() != 1) {
							notifyCount(33, 0);

							notifyStatus(33, 7, 23);
							connected = false;
							return;
						} else {
							notifyCount(33, 5);

							toConnIP = cardDiscoverResult.get(0).RemoteIP;
							toConnPort = cardDiscoverResult.get(0).RemotePort;
						}
					}

					if (!stopRequested || !connResult) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tcpSession.resume();
					}
					if (!connResult) {
						notifyStatus(33, 7, 3);
						stopSessions();
						connected = false;
						return;
					}

					if(!isLocked()) {
						notifyCount(33, 50);

						APICallModel apiCallModel = APICallCreator.buildUserConfigCall(infoType, configModel);
						APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
						// Any non-null reply counts as success, whatever it contains.
						if (apiResultModel != null) {
							connResult = true;
						}

						if (connResult) {
							notifyCount(33, 100);
							notifyStatus(33, 8, 1);
						} else {
							notifyCount(33, 0);
							notifyStatus(33, 7, 4);
						}
					}
					else {
						notifyStatus(33, 7, 41);
						stopSessions();
						connected = false;
					}
				}
				catch(CommuCancelException ex) {
					Logger.logInfo("CCCCCCCCCCCCCC CommuMng.CardConfigUserSet cancel");
				}
				catch(Exception ex) {
					notifyCount(33, 0);
					notifyStatus(33, 7, 4);
				}
				finally {
					stopSessions();
				}
				connected = false;
			}
		});

		workerThread.start();
	}

	@Override
	public void stopSessions() {
		super.stopSessions();

		if (listener2 != null) {
			listener2.stop();
			listener2 = null;
		}
	}

	@Override
	public void onDeviceAttached(Device device) {
		if (connected) {
			notifyStatus(2051, 7, 6);
			return;
		}
		connected = true;

		workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				String toConnIP = defaultHost;
				int toConnPort = udpPort;
				try {
					notifyCount(2051, 0);
					notifyStatus(2051, 6, 0);  //searching

					boolean connResult = false;
					if (stopRequested) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tryConnect(tcpSession, timeoutMs);
						if (!connResult) {
							autoReconnect = true;
						} else {
							autoReconnect = false;
						}
					}

					if (autoReconnect) {
						ArrayList<CardDiscoverResult> cardDiscoverResult = discoverCardList(true, sendInterval);
						if (cardDiscoverResult.size() <= 0) {
							notifyCount(2051, 0);
							notifyStatus(2051, 7, 20);
							stopSessions();
							connected = false;
							return;
						} else if (cardDiscoverResult.size() != 1) {
							notifyCount(2051, 0);

							notifyStatus(2051, 7, 23);
							connected = false;
							return;
						} else {
							notifyCount(2051, 5);

							toConnIP = cardDiscoverResult.get(0).RemoteIP;
							toConnPort = cardDiscoverResult.get(0).RemotePort;
						}
					}

					if (!stopRequested || !connResult) {
						tcpSession.setEndpoint(toConnIP, toConnPort);

						connResult = tcpSession.resume();
					}
					if (!connResult) {
						notifyStatus(2051, 7, 3);
						stopSessions();
						connected = false;
						return;
					}

					notifyCount(2051, 30);

					ConnectCfgReadResult cfgRet = new ConnectCfgReadResult();
					com.fk189.fkplayer.model.DeviceModel = device.getDeviceModel();

					APICallModel apiCallModel = APICallCreator.buildTaskCall6004();
					APIResultModel apiResultModel = doCallApi(tcpSession, apiCallModel, 8);
					connResult = (apiResultModel != null && apiResultModel.getConnectModel() != null);
					if (connResult) {
						// Only the connect setting is copied into the result sent with the event.
						cfgRet.ConnectSetting = apiResultModel.getConnectModel().getConnectSetting();
					}

					if (connResult) {
						notifyCount(2051, 100);

						notifyEvent(2051, 8, 1, cfgRet);
					} else {
						notifyCount(2051, 0);
						notifyStatus(2051, 7, 4);
					}
				}
				catch(CommuCancelException ex) {
					Logger.logInfo("CCCCCCCCCCCCCC CommuMng.DiscoverCards cancel");
				}
				catch(Exception ex) {
					ex.printStackTrace();
					notifyCount(2051, 0);
					notifyStatus(2051, 7, 4);
				}
				finally {
					stopSessions();
				}
				connected = false;
			}
		});

		workerThread.start();
	}

	@Override
	public void onDeviceEvent(Device device, CardInfo cardInfo) {
		// Uses the legacy handler only when ConnectSettingChecker is enabled. Otherwise it runs
		// card discovery.
		if (ConnectSettingChecker.isEnabled()) {
			handleDeviceEventLegacy(device, cardInfo);
		}
		else {
			discoverCards(device, cardInfo);
		}
	}
}
