/*
 * Runs a one-to-one chat screen for one session, fed by the local database, a TCP connection, an
 * event bus and an image upload service. History loads in pages of MESSAGE_COUNT from the database
 * on a background thread and is handed to the UI thread; when too few are stored locally, the
 * preceding version range is requested over TCP and arrives later as events. Outgoing text is
 * shown at once, saved and sent, then updated when send results come back through the event bus,
 * matched by a timestamp id. Images wait in uploadMap with a progress display until the upload
 * service reports completion, and only then are sent as a message carrying the returned URL. The
 * event bus registration spans onCreate to onDestroy, and the upload receiver registration spans
 * onResume to onPause.
 */
package com.zenbetra.meetin.chat;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.DataBaseManager;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDResUploadResult;
import com.zenbetra.meetin.tcp.TCPConnectionOp;
import com.zenbetra.meetin.tcp.model.TDMessage;
import com.zenbetra.meetin.tcp.model.TDReqMessageQueryRange;
import com.zenbetra.meetin.tcp.model.TDReqSendMessage;
import com.zenbetra.meetin.uploadservice.AbstractUploadServiceReceiver;
import com.zenbetra.meetin.utils.CommonMethod;
import com.zenbetra.meetin.utils.DataConverter;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * AndroidAnnotations generates a subclass of this activity; that subclass runs the Background
 * methods on a worker thread and posts the UiThread methods to the main thread.
 */
@EActivity
public class SingleChatActivity extends ChatActivityBase implements
		SingleChatAdapter.OnClickListener {

	public static final String TAG = "SingleChatActivity";
    /**
     * Intent extra; when true on a fresh start, the activity's tips are sent as the opening
     * message once the activity model has loaded.
     */
    public static final String ARG_FIRST_TIME = "first_time";
    /**
     * Page size for both a local history load and a server range request.
     */
    private static final int MESSAGE_COUNT = 10;

    private SingleChatAdapter adapter;
    private MeetinActivesModel meetinActivesModel;
    /**
     * Images still uploading, keyed by the upload id given to sendImage; progress, error and
     * completion callbacks look entries up here, and an entry is removed once its upload result is
     * handled.
     */
    private Map<String, MessageModel> uploadMap = new HashMap<String, MessageModel>();
    /**
     * Id of the last message of the first loaded page; getOldestVersion counts the adapter
     * messages whose id is below it.
     */
    private long versionBaseMessageId = 0;
    private int partnerUid = -1;
    /**
     * Holds this chat's session id from onCreate until onDestroy, and null otherwise.
     */
    public static String currentSessionId = null;
    private boolean firstTime = false;

    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		partnerUid = CommonMethod.getOtherIdFromSessionId(getSessionModel().getSessionId());
        // A recreated chat has sent its first words already.
        firstTime = savedInstanceState == null && getIntent().getBooleanExtra(ARG_FIRST_TIME, false);
        currentSessionId = getSessionModel().getSessionId();
		
        //注册事件处理
        MeetInApplication.getEventBus().register(this);

		adapter = new SingleChatAdapter(this, getSessionModel());
		adapter.setOnClickListener(this);
		getPullToRefreshListView().setAdapter(adapter);

        setCustomTitleLeftButton(R.drawable.leftarrow, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
		setCustomTitleText(getSessionModel().getTitle());	

        //1、加载历史消息
		loadHistoryMessage();
        //2、加载MeetIn活动
		loadModel();
	}

    @Override
    @Background
    protected void loadHistoryMessage() {
        long currentTime = System.currentTimeMillis();
        // Item 0 is taken as the oldest shown message; its create time bounds the next older page,
        // while the first load starts from now.
        if(getAdapter().getCount() > 0) {
            MessageModel entity = (MessageModel) getAdapter().getItem(0).getData();
            currentTime = entity.getCreateTime();
        }

        List<MessageModel> list = DataBaseManager.getMessage(getSessionModel().getSessionId(), currentTime, MESSAGE_COUNT);

        if(getAdapter().getCount() == 0 && list != null && list.size() > 0) {
            // Fixed only on the first load, while the adapter is still empty, so later pages do
            // not move the base id that getOldestVersion counts against.
            versionBaseMessageId = list.get(list.size() - 1).getId();
        }

        // Too few local messages: request the preceding range from the server
        if((list == null || list.size() < MESSAGE_COUNT) && getSessionModel().getVersion() > getAdapter().getCount()) {
            int lastVersion = getOldestVersion();
            if(lastVersion > 0) {
                TDReqMessageQueryRange req = new TDReqMessageQueryRange();
                req.setSessionid(getSessionModel().getSessionId());
                req.setTo(lastVersion);
                // Clamped at 0, so a version of 7 requests 0 to 7.
                req.setFrom(lastVersion > MESSAGE_COUNT ? lastVersion - MESSAGE_COUNT : 0);
                TCPConnectionOp.sendMessageQueryRange(req);
            }
        }

        // May pass null; onFinishLoad still stops the refresh indicator.
        onFinishLoad(list);
    }

	//加载MeetIn活动的详细信息
	@Background
	void loadModel() {
        MeetinActivesModel model = DataBaseManager.getMeetinActivesById(getSessionModel().getActiveId());
		onFinishLoadModel(model);
	}

	//MeetIn活动详细信息加载后回调函数
	@UiThread
	void onFinishLoadModel(MeetinActivesModel model) {
		if (model != null) {
			this.meetinActivesModel = model;
            // The first message depends on the loaded model's tips; if the model is null, nothing
            // is sent and no more button is set.
            if (firstTime) {
                sendFirstWord();
            }
			setCustomTitleRightButton(R.drawable.chatin_more, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onClickMore();
                }
            });
		}
	}

    /**
     * Counts the shown messages with an id below versionBaseMessageId and subtracts that count
     * from the session version. Example: version 30 with 12 such messages gives 18; a count at or
     * above the version gives 0, which stops the server request.
     */
    private int getOldestVersion() {
        int version = 0;
        for(int i = 0; i < adapter.getCount(); i++) {
            if(adapter.getItem(i).getData() instanceof MessageModel) {
                MessageModel model = (MessageModel) adapter.getItem(i).getData();
                // Strict comparison, so the base message itself is not counted.
                if(model.getId() < versionBaseMessageId) {
                    version++;
                }
            }
        }

        if(version < getSessionModel().getVersion()) {
            return getSessionModel().getVersion() - version;
        }
        return 0;
    }

	//消息加载完成后回调函数
	@UiThread
	protected void onFinishLoad(List<MessageModel> entityList) {
        // Runs before the empty check, so a pull to refresh ends even when nothing older exists.
        getPullToRefreshListView().onRefreshComplete();
		if (entityList == null || entityList.size() == 0) {
			return;
		}

        boolean needResetListView = false;
        // resetListView is called only when this batch fills an empty adapter; older pages added
        // later do not trigger it.
        if(adapter.getCount() == 0) {
            needResetListView = true;
        }

        adapter.addSingleChatMessage(entityList);

        if(needResetListView) {
            resetListView();
        }

	}

	//本地发送第一个消息到服务器
	private void sendFirstWord() {
		// A null tip sends nothing; the message goes out with type 0.
		if (meetinActivesModel.getTips() != null) {
			sendTextMessageInternal(meetinActivesModel.getTips(), 0);
		}
	}

	//发送消息（被父类回调）
	@Override
	protected void sendMessage(String message, int type) {
        // Null means the text comes from the input box, which is then cleared; a given text leaves
        // the input untouched.
        if(message == null) {
            sendTextMessageInternal(getInputText(), type);
            getInputTextView().setText("");
        } else {
            sendTextMessageInternal(message, type);
        }
	}

	//本地生成消息
	private void sendTextMessageInternal(String message, int type) {
        // This time becomes both the local message id and the request id, and send results are
        // matched to the adapter entry by it.
        long currentTime = MeetInApplication.getSystemTime();
		TDReqSendMessage req = createMessage(type ,message, currentTime);
        MessageModel sendEntity = new MessageModel(req.getMsg());

        // Shown before it is saved or sent, so the user sees it at once; its status is updated
        // later by the send result handler.
        adapter.addSingleChatMessage(sendEntity);
        resetListView();

		sendMessageInternal(req);
	}

	private void sendMessageInternal(TDReqSendMessage req) {
		// saveMessage is queued on a background thread, so the TCP send does not wait for the
		// database write.
		saveMessage(req.getMsg());
		TCPConnectionOp.sendMessage(req);
	}

    private TDReqSendMessage createMessage(int type, String content, long currentTime) {
        TDMessage messageEntity = new TDMessage();
        messageEntity.setId(currentTime);
        messageEntity.setBody(content);
        messageEntity.setCreateTime(currentTime);
        messageEntity.setFrom(MeetInSharedPreferences.getUid(this));
        messageEntity.setTo(CommonMethod.getOtherIdFromSessionId(getSessionModel().getSessionId()));
        messageEntity.setType(type);

        TDReqSendMessage req = new TDReqSendMessage();
        req.setMsg(messageEntity);
        req.setId(String.valueOf(currentTime));
        return req;
    }

	@Background
    void saveMessage(TDMessage message) {
        DataBaseManager.createOrUpdateMessage(message);
    }

	@Override
	protected void sendImage(Bitmap bitmap, String id) {
		// A null bitmap is ignored, and no upload entry is recorded.
		if (bitmap != null) {
            long currentTime = MeetInApplication.getSystemTime();
            Log.d(TAG, "self Message type " + currentTime);
			MessageModel chatSingleEntity = new MessageModel();
            chatSingleEntity.setId(currentTime);
			chatSingleEntity.setType(1);
			chatSingleEntity.setFrom(MeetInSharedPreferences.getUid(this));
			chatSingleEntity.setTo(CommonMethod.getOtherIdFromSessionId(getSessionModel().getSessionId()));
			// Placeholder body, replaced by the image URL once the upload succeeds.
			chatSingleEntity.setBody(getString(R.string.message_picture));
			chatSingleEntity.setCreateTime(currentTime);
			chatSingleEntity.setBitmap(bitmap);
			chatSingleEntity.setProgress(0);
			// Only displayed and tracked here; nothing is saved or sent until
			// refreshViewAfterUpload gets a URL.
			uploadMap.put(id, chatSingleEntity);
			adapter.addSingleChatMessage(chatSingleEntity);
			resetListView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the unregister in onPause.
		uploadReceiver.register(this);
		Log.d(TAG, "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		uploadReceiver.unregister(this);
		Log.d(TAG, "onPause");
	}

	@Override
	protected void onDestroy() {
        MeetInApplication.getEventBus().unregister(this);
		super.onDestroy();
		Log.d(TAG, "onDestroy");
        // Cleared after the bus unregister, marking that no chat session is open.
        currentSessionId = null;

	}

    public void onEventMainThread(UISendMessageResult data) {
        // Only results for messages to this chat's partner; the adapter is scanned from the newest
        // end.
        if(data.getMessage().getTo() == CommonMethod.getOtherIdFromSessionId(getSessionModel().getSessionId())) {
            for (int i = getAdapter().getCount() - 1; i >= 0; i--) {
                ChatItemEntity entity = getAdapter().getItem(i);
                // Only entries of these item types are cast to MessageModel below.
                if (entity.getType() == 1 || entity.getType() == 4 || entity.getType() == 6) {
                    MessageModel messageModel = (MessageModel) entity.getData();
                    // Matches on the local timestamp id; status 1 replaces it with the server id,
                    // so a later result matches on that id instead.
                    if (data.getId() == messageModel.getId()) {
                        // Statuses -1 and 2 both leave the model at -1, and 2 also shows the
                        // server's description; 0 marks it pending again, as onClickResend does; 1
                        // takes the server's id and create time.
                        if (data.getStatus() == -1) {
                            messageModel.setStatus(-1);
                        } else if (data.getStatus() == 0) {
                            messageModel.setStatus(0);
                        } else if (data.getStatus() == 1) {
                            messageModel.setId(data.getMessage().getId());
                            messageModel.setStatus(1);
                            messageModel.setCreateTime(data.getMessage().getCreateTime());
                            adapter.onReceiveSendAck(data);
                        } else if(data.getStatus() == 2) {
                            messageModel.setStatus(-1);
                            CommonMethod.showToast(data.getDesc());
                        }
                        getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }
    }

	// 发送成功，获取URL成功
	@Background
	void onUploadCompleted(String id, int responseCode, String response) {
        HDData<HDResUploadResult> result = null;
		// The TypeToken keeps the full generic type, which Gson needs to build HDData with its
		// HDResUploadResult payload.
		final Type objectType = new TypeToken<HDData<HDResUploadResult>>() {
		}.getType();
		final Gson gson = new Gson();
		try {
            // Unparseable JSON leaves result null, which refreshViewAfterUpload treats as a failed
            // upload.
            result = gson.fromJson(response, objectType);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
		refreshViewAfterUpload(result, id);
	}

	@UiThread
    void refreshViewAfterUpload(HDData<HDResUploadResult> result,  String id) {
        MessageModel chatSingleEntity = uploadMap.get(id);
        // Ids not in uploadMap are ignored, for example a completion that has already been
        // handled.
        if (chatSingleEntity == null) {
            return;
        }
        // Success needs code 0 and a non-null image URL; anything else marks the entry failed.
        if(result != null && result.getCode() == 0 && result.getData().getImgURL() != null) {
            chatSingleEntity.setProgress(100);
            chatSingleEntity
                .setBody(result.getData().getImgURL());
            chatSingleEntity.setStatus(1);
            // Reuses the entry's timestamp id, so the later send result matches this same adapter
            // entry.
            TDReqSendMessage req = createMessage(1, chatSingleEntity.getBody(), chatSingleEntity.getId());
            sendMessageInternal(req);
        } else {
            chatSingleEntity
            .setStatus(-1);
        }
        // Removed on both success and failure, so later callbacks for this id are ignored.
        uploadMap.remove(id);
        adapter.notifyDataSetChanged();


    }

	@Override
	protected ChatAdapterBase getAdapter() {
		return adapter;
	}

    /**
     * Each incoming message goes through the single-message filter, and the list is reset once
     * after the whole batch.
     */
    public void onEventMainThread(List<com.zenbetra.meetin.database.model.MessageModel> dataList) {
        Log.d(TAG, "recv message");
        for (MessageModel data : dataList) {
            onEventMainThread(data);
        }
        resetListView();
    }

    /**
     * Delivers the range reply requested in loadHistoryMessage; it uses the same filter but does
     * not reset the list.
     */
    public void onEventMainThread(UIMessageListRange event) {
        if(event.getList() != null) {
            for (MessageModel data : event.getList()) {
                onEventMainThread(data);
            }
        }
    }

	public void onEventMainThread(com.zenbetra.meetin.database.model.MessageModel data) {
        // Accepts only messages addressed to the current user from this session's partner.
        if(MeetInApplication.getuId() == data.getTo() && CommonMethod.getOtherIdFromSessionId(getSessionModel().getSessionId()) == data.getFrom()) {
            Log.d(TAG,  "recv message");
            adapter.addSingleChatMessage(data);
            resetListView();
        }
	}

    @Override
    public void onClickResend(MessageModel model) {
        // Shows the entry as pending before resending, using the same path as a server result with
        // status 0.
        UISendMessageResult result = new UISendMessageResult();
        result.setId(model.getId());
        result.setMessage(model);
        result.setStatus(0);
        this.onEventMainThread(result);
        // The resend keeps the existing id, so the next result finds this entry; it is not saved
        // to the database again.
        TDMessage messageEntity = DataConverter.MessageModel2TDMessage(model);

        TDReqSendMessage req = new TDReqSendMessage();
        req.setId(String.valueOf(messageEntity.getId()));
        req.setMsg(messageEntity);
        TCPConnectionOp.sendMessage(req);
    }

    private void onClickMore() {
        if(meetinActivesModel != null) {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View popupWindowView = layoutInflater.inflate(R.layout.chat_more_layout, null);
            final PopupWindow popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Button eventDetailButton = (Button) popupWindowView.findViewById(R.id.eventDetail);
            Button cancelButton = (Button) popupWindowView.findViewById(R.id.cancel);
            eventDetailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MeetInActivityNavigation.startEventDetailActivity(SingleChatActivity.this, meetinActivesModel, getSessionModel().getCreateTime(), false);
					popupWindow.dismiss();
				}
			});
            cancelButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					
				}
			});
            // The transparent background, together with outside touch and focus, lets the popup
            // close when the user touches outside it.
            ColorDrawable cd = new ColorDrawable(Color.parseColor("#00000000"));
            popupWindow.update();
            popupWindow.setTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(cd);
            popupWindow.setAnimationStyle(R.style.popupWindowAnim);
            popupWindow.showAtLocation(popupWindowView, Gravity.BOTTOM, 0, 0);
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the title's back arrow, also opens the home screen.
        MeetInActivityNavigation.startHomeActivity(this);
    }

	/**
	 * Upload service callbacks keyed by upload id: progress and errors update the tracked model in
	 * place, and completion goes to background parsing.
	 */
	private final AbstractUploadServiceReceiver uploadReceiver = new AbstractUploadServiceReceiver() {

		@Override
		public void onProgress(String id, int progress) {
			MessageModel chatSingleEntity = uploadMap
					.get(id);
            if(chatSingleEntity != null) {
                chatSingleEntity.setProgress(progress);
                adapter.notifyDataSetChanged();
            }
		}

		@Override
		public void onError(String id, Exception exception) {
			MessageModel chatSingleEntity = uploadMap
					.get(id);
            if(chatSingleEntity != null) {
                chatSingleEntity.setStatus(-1);
                adapter.notifyDataSetChanged();
            }
		}

		@Override
		public void onCompleted(String id, int statusCode, String response) {
			Log.d(TAG, "onComplete:" + response);
			// The status code is not checked here; only the parsed response body decides success.
			onUploadCompleted(id, statusCode, response);
		}
	};
}
