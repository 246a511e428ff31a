/*
 * Static converters from network and sync data objects to database model objects, plus one
 * conversion back. Most list converters share one pattern: a null input list gives null, and
 * otherwise each element is wrapped by the target model's constructor, in input order. The session
 * converter builds SessionModel entries from a map keyed by session id and reuses the message
 * converter for each session's messages. MessageModel2TDMessage goes the other way, copying fields
 * back into a new TDMessage.
 */
package com.zenbetra.meetin.utils;

import com.zenbetra.meetin.database.model.FriendsModel;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.database.model.MeetinLayoutModel;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.database.model.SuggestFriendsModel;
import com.zenbetra.meetin.database.model.SuggestLikedModel;
import com.zenbetra.meetin.model.MEvent;
import com.zenbetra.meetin.model.MEventCategory;
import com.zenbetra.meetin.model.MSuggestFriend;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.tcp.model.TDMessage;
import com.zenbetra.meetin.tcp.model.TDSyncMeetinLayout;
import com.zenbetra.meetin.tcp.model.TDSyncSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DataConverter {

	public static List<MeetinLayoutModel> TDSyncMeetinLayout2MeetinLayoutModel(TDSyncMeetinLayout layout, HashMap<Integer, MEvent> mEvents){
		return null;
	}
	
	/**
	 * An empty input list yields an empty, non-null list, while a null input yields null.
	 */
	public static List<MeetinLayoutModel> MEventCategory2MeetinLayoutModel(List<MEventCategory> listTypes){
		List<MeetinLayoutModel> listLayout = null;
		if(listTypes != null){
			listLayout = new ArrayList<MeetinLayoutModel>();
			for(MEventCategory eCategory : listTypes){
				MeetinLayoutModel layout = new MeetinLayoutModel(eCategory);
				listLayout.add(layout);
			}
		}
		return listLayout;
	}
	
	public static List<MeetinActivesModel> MEvent2MeetinActivesModel(List<MEvent> listActives){
		List<MeetinActivesModel> listModel = null;
		if(listActives != null){
			listModel = new ArrayList<MeetinActivesModel>();
			for(MEvent event : listActives){
				MeetinActivesModel actives = new MeetinActivesModel(event);
				listModel.add(actives);
			}
		}
		return listModel;
	}
	
	public static List<FriendsModel> MUser2FrienddsModel(List<MUser> listUser){
		List<FriendsModel> listFriends = null;
		if(listUser != null){
			listFriends = new ArrayList<FriendsModel>();
			for(MUser user : listUser){
				FriendsModel friend = new FriendsModel(user);
				listFriends.add(friend);
			}
		}
		return listFriends;
	}
	
	public static List<SuggestFriendsModel> MSuggestFriend2SuggestFriendsModel(List<MSuggestFriend> listSuggest){
		List<SuggestFriendsModel> listSuggestModel = null;
		if(listSuggest != null){
			listSuggestModel = new ArrayList<SuggestFriendsModel>();
			for(MSuggestFriend suggest : listSuggest){
				SuggestFriendsModel suggestModel = new SuggestFriendsModel(suggest);
				listSuggestModel.add(suggestModel);
			}
		}
		return listSuggestModel;
	}
	
	public static List<SuggestLikedModel> MSuggestFriend2SuggestLikedModel(List<MSuggestFriend> listSuggest){
		List<SuggestLikedModel> listSuggestModel = null;
		if(listSuggest != null){
			listSuggestModel = new ArrayList<SuggestLikedModel>();
			for(MSuggestFriend suggest : listSuggest){
				SuggestLikedModel suggestModel = new SuggestLikedModel(suggest);
				listSuggestModel.add(suggestModel);
			}
		}
		return listSuggestModel;
	}
	
	/**
	 * Produces one SessionModel per map key, in HashMap key-set order, which is not a fixed order.
	 * Each entry is typed CHAT, stamped with the current time in milliseconds and flagged as
	 * having new content, whatever its messages are.
	 */
	public static List<SessionModel> TDSyncSession2SessionModel(HashMap<String, TDSyncSession> session){
		List<SessionModel> listSession = null;
		if(session != null){
			listSession = new ArrayList<SessionModel>();
			Set<String> keys = session.keySet();
			for(String key : keys){
				SessionModel sessionModel = new SessionModel();
				sessionModel.setSessionId(key);
				// Each key must map to a non-null TDSyncSession; its version and meetin id are
				// copied onto the model.
				TDSyncSession sessionItem = session.get(key);
				sessionModel.setVersion(sessionItem.getVersion());
				int activeId = sessionItem.getMeetin();
				sessionModel.setActiveId(activeId);
				sessionModel.setType(SessionModel.SessionType.CHAT);
				sessionModel.setTime(System.currentTimeMillis());
				sessionModel.setHasNew(true);
				ArrayList<TDMessage> msgs = sessionItem.getMsgs();
				// Sessions whose message list is null or empty get neither a message list nor a
				// description set here.
				if(null!=msgs && msgs.size()>0){
					List<MessageModel> listMessageModel = TDMessage2MessageModel(msgs);
					sessionModel.setListMessage(listMessageModel);
					// For example, with three messages the description is taken from msgs.get(2).
					int size = msgs.size();
					// The description comes from the last message.
					String describe = CommonMethod.getTextFromMessage(msgs.get(size-1));
					sessionModel.setDescribe(describe);
				}
				listSession.add(sessionModel);
			}
		}
		return listSession;
	}
	
	/**
	 * Every converted message gets status 1, whatever its source, and a null input list gives
	 * null.
	 */
	public static List<MessageModel> TDMessage2MessageModel(List<TDMessage> listMessage){
		List<MessageModel> listMessageModel = null;
		if(listMessage != null){
			listMessageModel = new ArrayList<MessageModel>();
			for(TDMessage message : listMessage){
				MessageModel messageModel = new MessageModel(message);
				messageModel.setStatus(1);
				listMessageModel.add(messageModel);
			}
		}
		return listMessageModel;
	}
	
	/**
	 * Copies body, create time, from, id, to and type into a fresh TDMessage; status is not set
	 * here. The argument must be non-null.
	 */
	public static TDMessage MessageModel2TDMessage(MessageModel messageModel){
		TDMessage message = new TDMessage();
		message.setBody(messageModel.getBody());
		message.setCreateTime(messageModel.getCreateTime());
		message.setFrom(messageModel.getFrom());
		message.setId(messageModel.getId());
		message.setTo(messageModel.getTo());
		message.setType(messageModel.getType());
		return message;
	}
}
