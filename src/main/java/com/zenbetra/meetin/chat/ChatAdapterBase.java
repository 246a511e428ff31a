/*
 * Adapter that keeps chat entries in time order and inserts a time-tip entry (type 2) wherever
 * neighbouring messages are more than five minutes apart. Messages enter only through
 * addChatMessage, which filters by message type, drops ids already seen, finds the sorted slot and
 * lets insertTimeTip place a tip before inserting; add and addAll are blocked so every entry takes
 * that path. The id set is shared state between adding and send acks, which swap a sent message's
 * id so later copies are still recognised. Row views are built by getTimeTipView for tips and
 * getMessageItemView for the message layouts, and clicks on picture rows open the full image.
 */
package com.zenbetra.meetin.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.ui.LoadingImageView;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

/**
 * Entries of type 2 hold a ChatTimeTip as data; all other entries are expected to hold a
 * MessageModel, which updateItemSendState and onClick cast to.
 */
public class ChatAdapterBase extends ArrayAdapter<ChatItemEntity> implements
		View.OnClickListener {

	/**
	 * chat history item view holder
	 * 
	 */
	public static class ChatItemViewHolder {
		public ImageView headImage;
		public TextView messageView;
		public LoadingImageView picView;
		public ImageView largeFaceImageView;
		public ImageButton reSendButton;
		public Object data;
		public ProgressBar sendProgressBar;
	}

	/**
	 * time tip view holder
	 * 
	 */
	public static class TimeTipHolder {
		public TextView timeTip;
	}

	/**
	 * 会话消息id集合，为了让某个会话的消息不会重复添加使用
	 */
	private HashSet<Long> messageIdSet;

	/**
	 * 展开或收起5分钟的时间间隔
	 */
	private final int TIME_INTERVAL = 300000;

	/**
	 * constructor
	 * 
	 * @param context
	 */
	public ChatAdapterBase(Context context) {
		super(context, 0);
		messageIdSet = new HashSet<Long>();
	}

	/**
	 * 获取最后一次加载历史消息的时间
	 * 
	 * @return
	 */
	public long getLastHistoryMessage() {
		// Starts at the current time and keeps the earliest non-tip entry time, so an empty list
		// or one with only tips returns now; entries at 1000 and 3000 give 1000.
		long time = new Date().getTime();
		for (int i = 0; i < this.getCount(); i++) {
			ChatItemEntity historyEntity = getItem(i);
			if (historyEntity.getType() == 2)
				continue;
			if (time > historyEntity.getTime())
				time = historyEntity.getTime();
		}
		return time;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only time tips are rendered here; every other type leaves resultView null.
		ChatItemEntity historyEntity = getItem(position);
		View resultView = null;
		switch (historyEntity.getType()) {
		case 2:
			resultView = getTimeTipView((ChatTimeTip) historyEntity.getData(),
					convertView, parent);
			break;
		default:
			break;
		}
		return resultView;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}

	/**
	 * 返回聊天消息的视图，类型为left为Recipient对象自己发的消息或者leftPic：Recipient发给我的图片消息；right讲我自己发给对方的消息或RightPic：我发给Recipient的图片消息
	 * 
	 * @param convertView
	 * @param parent
	 * @param position
	 * @return
	 */
	protected View getMessageItemView(View convertView, ViewGroup parent,
			int position) {
		// Views are inflated and their holder filled only when nothing is recycled; a reused view
		// is returned as is and its contents must be bound by the caller.
		if (convertView == null) {
			ChatItemViewHolder holder = new ChatItemViewHolder();
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Types 0 and 5 use the left layout, 1 and 6 the right layout with resend button and
			// progress bar, 3 and 4 the left and right picture layouts; any other type throws.
			int messageType = this.getItemViewType(position);
			if (0 == messageType
					|| 5 == messageType) {
				convertView = inflater.inflate(R.layout.chat_item_left,
						parent, false);
				holder.largeFaceImageView = (ImageView) convertView
						.findViewById(R.id.largeFaceImage);
			} else if (1 == messageType
					|| 6 == messageType) {
				convertView = inflater.inflate(R.layout.chat_item_right,
						parent, false);
				holder.reSendButton = (ImageButton) convertView
						.findViewById(R.id.reSendButton);
				holder.sendProgressBar = (ProgressBar) convertView
						.findViewById(R.id.sendProgress);
				holder.largeFaceImageView = (ImageView) convertView
						.findViewById(R.id.largeFaceImage);
			} else if (3 == messageType) {
				convertView = inflater.inflate(R.layout.chat_item_left_pic,
						parent, false);
			} else if (4 == messageType) {
				convertView = inflater.inflate(R.layout.chat_item_right_pic,
						parent, false);
				holder.reSendButton = (ImageButton) convertView
						.findViewById(R.id.reSendButton);
				holder.sendProgressBar = (ProgressBar) convertView
						.findViewById(R.id.sendProgress);
			} else {
				throw new UnsupportedOperationException(
						"getMessageItemView error type");
			}

			holder.headImage = (ImageView) convertView
					.findViewById(R.id.headImage);
			View tempView = convertView.findViewById(R.id.messageView);
			if (tempView != null) {
				holder.messageView = (TextView) tempView;
			}

			// picView clicks go to onClick, which reads the view's tag as the row position, so
			// whoever binds the row must set that tag.
			tempView = convertView.findViewById(R.id.picView);
			if (tempView != null) {
				holder.picView = (LoadingImageView) tempView;
				holder.picView.setOnClickListener(this);
			}
			tempView = convertView.findViewById(R.id.reSendButton);
			if (tempView != null) {
				holder.reSendButton = (ImageButton) tempView;
				holder.reSendButton.setOnClickListener(this);

			}
			convertView.setTag(holder);
		}
		return convertView;
	}

	/**
	 * 获取基本的视图类型
	 * 
	 * @param position
	 * @return
	 */
	public int getBaseViewType(int position) {
		// Collapses all message types to 0 and keeps 2 for time tips.
		int viewType = 0;
		ChatItemEntity message = getItem(position);
		if (message.getType() == 2) {
			viewType = 2;
		}
		return viewType;
	}

	/**
	 * 插入时间提示
	 * 
	 * @return
	 */
	protected int insertTimeTip(int position, long sendTime) {
		// A tip is skipped when the entry just before the slot is already a tip, or when position
		// is above 0 and the entry after the slot's item is one.
		boolean needTimeTip = true;
		if (position > 0 && position - 1 < getCount()) {
			ChatItemEntity itemEntity = getItem(position - 1);
			if (itemEntity.getType() == 2) {
				needTimeTip = false;
			}
		}
		if (needTimeTip) {
			if (position > 0 && position + 1 < getCount()) {
				ChatItemEntity itemEntity = getItem(position + 1);
				if (itemEntity.getType() == 2) {
					needTimeTip = false;
				}
			}
		}
		// 添加对于展开或收起的提示时间提示
		if (needTimeTip && getCount() > 0) {
			ChatItemEntity historyEntityNear;
			ChatItemEntity timeTipEntity;
			// At the head the tip takes the later, existing item's time and stays at index 0 with
			// the returned position unchanged, so the message lands before it: first item at
			// 1,000,000 and a new one at 600,000 differ by 400,000, over 300,000, giving message,
			// tip, item.
			if (position == 0) {
				historyEntityNear = this.getItem(position);
				if (historyEntityNear.getTime() - sendTime > TIME_INTERVAL) {
					ChatTimeTip timeTip = new ChatTimeTip(
							historyEntityNear.getTime());
					timeTipEntity = new ChatItemEntity(
							2, timeTip);
					this.insert(timeTipEntity, position);
				}
			} else {
				// Elsewhere the tip carries the new message's time and the position moves past it
				// so the message follows the tip: previous at 0 and new at 400,000 give previous,
				// tip, message.
				historyEntityNear = this.getItem(position - 1);
				if (sendTime - historyEntityNear.getTime() > TIME_INTERVAL) {
					ChatTimeTip timeTip = new ChatTimeTip(
							sendTime);
					timeTipEntity = new ChatItemEntity(
							2, timeTip);
					this.insert(timeTipEntity, position);
					position++;
				}
			}
		}
		return position;
	}

	/**
	 * 获取时间提示视图
	 * 
	 * @param timeTip
	 * @param convertView
	 * @param parent
	 * @return
	 */
	protected View getTimeTipView(ChatTimeTip timeTip, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.chat_item_tip, parent, false);
			TimeTipHolder timeHolder = new TimeTipHolder();
			timeHolder.timeTip = (TextView) convertView
					.findViewById(R.id.chatTip);
			convertView.setTag(timeHolder);

		}
		TimeTipHolder timeHolder = (TimeTipHolder) convertView.getTag();
		timeHolder.timeTip.setText(timeTip.getTimeTip());
		return convertView;
	}

	/**
	 * 当接收到发送成功的ack
	 * 
	 * @param data
	 */
	protected void onReceiveSendAck(UISendMessageResult data) {
		// Only status 1 swaps ids: the id the message was sent under is forgotten and the id of
		// the returned message is recorded, so a later copy under the new id is dropped as a
		// duplicate.
		if (data.getStatus() == 1) {
			messageIdSet.remove(data.getId());
			messageIdSet.add(data.getMessage().getId());
		}
	}

	/**
	 * add chat message
	 * 
	 * @param message
	 * @param messageType
	 */
	public void addChatMessage(MessageModel message, int messageType) {
		// The filter uses the message's own type (0, 1 or 4), not the messageType argument that
		// decides the row layout.
		if (!supportType(message.getType())) {
			return;
		}
		if (messageIdSet.contains(message.getId())) {
			return;
		}
		// The id is recorded before insertion, so a second call with the same id returns early.
		messageIdSet.add(message.getId());
		int position = getCount();
		// The slot is the first entry whose time is at or after the new message's, so equal times
		// go before the existing entry; times 100, 200, 300 with a new 250 give position 2, and a
		// later-than-all message appends at the end.
		for (int i = 0; i < getCount(); i++) {
			ChatItemEntity historyEntity = getItem(i);
			if (message.getCreateTime() <= historyEntity.getTime()) {
				position = i;
				break;
			}
		}
		position = insertTimeTip(position, message.getCreateTime());
		ChatItemEntity chatHistoryEntity = new ChatItemEntity(messageType,
				message);
		chatHistoryEntity.setTime(message.getCreateTime());
		this.insert(chatHistoryEntity, position);
	}

	@Override
	public void add(ChatItemEntity object) {
		// Blocked so entries cannot skip the type filter, duplicate check, ordering and time tips;
		// insert remains available and is what addChatMessage uses.
		throw new UnsupportedOperationException(
				"ChatAdapterBase doesn't allow add, please invoke addChatMessage...");
	}

	@Override
	public void addAll(Collection<? extends ChatItemEntity> collection) {
		throw new UnsupportedOperationException(
				"ChatAdapterBase doesn't allow addAll, please invoke addChatMessage...");

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.picView) {
			int position = Integer.parseInt(view.getTag().toString());
			ChatItemEntity item = getItem(position);
			if (item.getData() instanceof MessageModel) {
				MessageModel entity = (MessageModel) item.getData();
				// The full picture opens only for a type 1 message with a body and progress at
				// 100.
				if (entity.getBody() != null
						&& entity.getType() == 1
						&& entity.getProgress() == 100) {
					MeetInActivityNavigation.startBigPictureActivity(
							getContext(), entity.getBody(), null);
				}
			}
		} else if (view.getId() == R.id.reSendButton) {
			// TODO 重发
		}
	}

	protected boolean isTimeTip(int messageType) {
		return 2 == messageType;
	}

	public void updateItemSendState(int id, int csStatus) {
		// Scans from the newest end, skips tips and updates only the first entry with the matching
		// id before refreshing the list.
		int position = this.getCount() - 1;
		for (int i = position; i >= 0; i--) {
			ChatItemEntity itemEntity = getItem(i);
			if (itemEntity.getType() == 2) {
				continue;
			}
			MessageModel model = (MessageModel) itemEntity.getData();
			if (id == model.getId()) {
				model.setStatus(csStatus);
				this.notifyDataSetChanged();
				break;
			}
		}
	}

	private boolean supportType(int type) {
		if (type == 0 || 1 == type
				|| 4 == type) {
			return true;
		} else {
			return false;
		}
	}
}
