/*
 * Binds one-to-one chat messages to list rows. Each MessageModel is sorted into a row type by
 * direction and content. getView lets ChatAdapterBase build the row first and calls
 * getSingleChatItemView only when that returns null; that method fills the avatar, text with
 * inline faces, animated large faces, or a picture with a progress overlay. Picture loads write
 * progress and status back onto the shared MessageModel and call notifyDataSetChanged, so the list
 * rebinds from that state. Taps on a failed message's resend button go to the OnClickListener set
 * through setOnClickListener.
 */
package com.zenbetra.meetin.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.chat.face.FaceCommon;
import com.zenbetra.meetin.chat.face.GifEmojiDownloader;
import com.zenbetra.meetin.database.model.MessageModel;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.utils.CommonMethod;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.Collection;

import pl.droidsonroids.gif.GifDrawable;

public class SingleChatAdapter extends ChatAdapterBase {

	/**
	 * Replaces any earlier listener; while none is set, resend taps are ignored.
	 */
	public void setOnClickListener(OnClickListener l){
		listener=l;
	}
	
	/**
	 * With a null session, partner stays null and the avatar branch that needs the session is
	 * never taken, so tapping the avatar opens nothing.
	 */
	public SingleChatAdapter(Context context, SessionModel sessionModel)  {
		super(context);
		this.sessionModel=sessionModel;
		if (sessionModel!=null){
		  partner=new MUser();
		  // The partner id is derived from the session id rather than read from a field of the
		  // session.
		  partner.setId(CommonMethod.getOtherIdFromSessionId(sessionModel.getSessionId()));
		  partner.setHeadImgURL(sessionModel.getHeadImgURL());
		  partner.setNickName(sessionModel.getTitle());
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// Seven view types cover the row types 0 through 6 that getMessageType produces.
		return 7;
	}
	
	public static interface OnClickListener{
		public void onClickResend(MessageModel model);
	}
	
	@Override
	public int getCount() {
		return super.getCount();
	}
	
    @Override
    public int getItemViewType(int position) { 
    	// ListView recycling groups rows by this value, so convertView comes from a row of the
    	// same type.
    	return getItem(position).getType(); 
    } 
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	ChatItemEntity historyEntity = getItem(position);
        // The base class gets the first chance to build the row; null means it left this message
        // to this adapter.
        View itemView = super.getView(position, convertView, parent);
        if(itemView == null) {
            itemView=getSingleChatItemView(convertView, historyEntity, parent, position);
         }
        return itemView;
    }
    
    public void addSingleChatMessage(MessageModel entity) {
    	// Each message is classified by sender, recipient and content type before it is added, so
    	// its row type is fixed when it is inserted.
    	addChatMessage(entity, getMessageType(entity));
    }
	
	public void addSingleChatMessage(Collection<MessageModel> chatList){
		for(MessageModel entity : chatList){
			addSingleChatMessage(entity);
		}
	}
	
	// Item types: 0 received text, 1 sent text, 3 received picture,
	// 4 sent picture, 5 received large face, 6 sent large face, -1 unknown.
	public int getMessageType(MessageModel model) {
		// Direction is judged against the logged-in user's id, and a message neither from nor to
		// that user stays -1. Example: from == uid with content type 4 gives 6, a sent large face.
		int uid = MeetInSharedPreferences.getUid(getContext());
		int type = -1;
		if(model.getFrom() == uid) {
			if(model.getType() == 0) {
				type = 1;
			}else if(model.getType() == 1) {
				type = 4;
			}else if (model.getType()==4){
			    type = 6;
			}
		}else if(model.getTo() == uid) {
			if(model.getType() == 0) {
				type = 0;
			}else if(model.getType() == 1) {
				type = 3;
			}else if (model.getType()==4){
				type = 5;
			}
		}
		return type;
	}

    private static final String TAG=SingleChatAdapter.class.getSimpleName(); 
    private OnClickListener listener;
    private SessionModel sessionModel;
    /**
     * Target of the avatar tap; null when the adapter was built without a session.
     */
    private MUser partner;

	private View getSingleChatItemView(View convertView, ChatItemEntity entity, ViewGroup parent, final int position) {
		View messageItemView = getMessageItemView(convertView, parent, position);
		if(messageItemView != null) {
			final MessageModel singleEntity = (MessageModel) entity.getData();
			int messageType = getMessageType(singleEntity);
			// The holder belongs to a possibly recycled row, so it is pointed at this message
			// before anything reads it back, such as the resend click.
			final ChatItemViewHolder holder = (ChatItemViewHolder) messageItemView.getTag();
			holder.data = singleEntity;
			// The user's own messages show the user's own avatar thumbnail. Every other case falls
			// to the session's head image, which also links to the partner's profile.
			if (singleEntity.getFrom() == MeetInApplication.getuId()
					&& MeetInApplication.getMyInfo().getmUser().getHeadImgURL() != null) {
				String thumbUrl = CommonMethod
						.getUserHeadThumbUrl(MeetInApplication.getMyInfo()
								.getmUser().getHeadImgURL());
				ImageLoader.getInstance().displayImage(thumbUrl,
						holder.headImage);
			} else if (sessionModel != null
					&& sessionModel.getHeadImgURL() != null) {
				String thumbUrl = CommonMethod.getUserHeadThumbUrl(sessionModel
						.getHeadImgURL());
				ImageLoader.getInstance().displayImage(thumbUrl,
						holder.headImage);
				holder.headImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (partner!=null){
						  MeetInActivityNavigation.startOtherProfileActivity(getContext(), partner, sessionModel.getFly());
						 }
					}
				});
			}
			SpannableStringBuilder builder = null;
			GifDrawable gifDrawable = null;
			// Plain text (0, 1) goes through face parsing. Large faces (5, 6) use a bundled GIF
			// named by the message body, which is null when none exists.
			if (messageType == 0
					|| 1 == messageType) {
				builder = FaceCommon.convertToFaceString(singleEntity.getBody(),
						MeetInApplication.getContext());
			} else if (6 == messageType
					|| 5 == messageType) {
				gifDrawable = FaceCommon.getGifFaceDrawable(
						singleEntity.getBody(), getContext());
			}

			if (messageType == 0
					|| 5 == messageType) {

				if (messageType == 0) {
					holder.messageView.setText(builder);
					holder.messageView.setVisibility(View.VISIBLE);
					holder.largeFaceImageView.setVisibility(View.GONE);
				} else {
					// No bundled GIF for this body, so a reused row's GIF is cleared and it is
					// fetched by URL instead.
					if (gifDrawable != null) {
						holder.messageView.setVisibility(View.GONE);
						holder.largeFaceImageView.setVisibility(View.VISIBLE);
						holder.largeFaceImageView
								.setBackgroundDrawable(gifDrawable);
					} else {
						holder.messageView.setVisibility(View.GONE);
						holder.largeFaceImageView.setVisibility(View.VISIBLE);
						holder.messageView.setVisibility(View.GONE);
						holder.largeFaceImageView.setBackgroundDrawable(null);
						GifEmojiDownloader.displayGif(
								FaceCommon.getGifEmojiUrl(singleEntity
										.getBody()), holder.largeFaceImageView);
					}

				}

			} else if (1 == messageType
					|| 6 == messageType) {

				if (6 == messageType) {
					holder.messageView.setVisibility(View.GONE);
					holder.largeFaceImageView.setVisibility(View.VISIBLE);
					if (gifDrawable != null) {
						holder.largeFaceImageView
								.setBackgroundDrawable(gifDrawable);
					} else {
						// Not bundled: cleared and fetched by URL, as for a received face.
						holder.largeFaceImageView.setBackgroundDrawable(null);
						GifEmojiDownloader.displayGif(
								FaceCommon.getGifEmojiUrl(singleEntity
										.getBody()), holder.largeFaceImageView);
					}
				} else {
					holder.messageView.setText(builder);
					holder.messageView.setVisibility(View.VISIBLE);
					holder.largeFaceImageView.setVisibility(View.GONE);
				}
				// Sent rows show their send state: -1 (failed) shows resend, 0 (sending) shows the
				// spinner, and any other status shows neither.
				if (singleEntity.getStatus() == -1) {
					holder.reSendButton.setVisibility(View.VISIBLE);
					holder.sendProgressBar.setVisibility(View.GONE);
				} else if (singleEntity.getStatus() == 0) {
					holder.sendProgressBar.setVisibility(View.VISIBLE);
					holder.reSendButton.setVisibility(View.GONE);
				} else {
					holder.sendProgressBar.setVisibility(View.GONE);
					holder.reSendButton.setVisibility(View.GONE);
				}
				// The click reads holder.data at tap time, so a recycled row resends the message
				// it currently shows, not the one bound when the listener was created.
				holder.reSendButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onClickResend((MessageModel)holder.data);
						}
					}
				});
			}

			if (3 == messageType
					|| 4 == messageType) {
				// The old bitmap is cleared first, so a recycled row does not keep another
				// message's picture while this one loads.
				holder.picView.setImageBitmap(null);
				holder.picView.setTag(position);

				// 发送
				if (4 == messageType) {
					if (singleEntity.getBitmap() != null) {
						holder.picView.setImageBitmap(singleEntity.getBitmap());
					} else {
						downloadPicture(singleEntity, holder);
					}

					if (singleEntity.getBitmap() != null) {
						holder.picView.setImageBitmap(singleEntity.getBitmap());
					}

					// The overlay hides once progress is 100, when there is no progress (-1), or
					// when status is 1. The next check overrides this for sending or failed
					// messages: progress 100 with status 0 still ends with the overlay shown, and
					// without a progress update because 100 is outside 1..99.
					if ((singleEntity.getProgress() == 100 || singleEntity
							.getProgress() == -1)
							|| singleEntity.getStatus() == 1) {
						holder.picView.setFrontViewVisibility(View.GONE);
					} else {
						holder.picView.setFrontViewVisibility(View.VISIBLE);
						holder.picView.updateProgress(singleEntity
								.getProgress());
					}

					if (singleEntity.getStatus() == 0
							|| singleEntity.getStatus() == -1) {
						holder.picView.setFrontViewVisibility(View.VISIBLE);
						if (singleEntity.getProgress() > 0
								&& singleEntity.getProgress() < 100) {
							holder.picView.updateProgress(singleEntity
									.getProgress());
						}
					}

				}

				// 接收
				if (3 == messageType) {
					if (singleEntity.getBitmap() != null) {
						holder.picView.setImageBitmap(singleEntity.getBitmap());
					} else {
						downloadPicture(singleEntity, holder);
					}

					// A received picture keeps its overlay until the download listener sets
					// progress to 100.
					if (singleEntity.getProgress() == 100) {
						holder.picView.setFrontViewVisibility(View.GONE);
					} else {
						holder.picView.setFrontViewVisibility(View.VISIBLE);
						holder.picView.updateProgress(singleEntity
								.getProgress());
					}
				}

			}
		}
		return messageItemView;
	}
    
	private final void downloadPicture(final MessageModel singleEntity,
			final ChatItemViewHolder holder) {
		// The thumbnail URL is derived once from the body and cached on the model, so later binds
		// reuse it.
		if (singleEntity.getThumbnail() == null) {
			String mediaOriginPhotoUrl = CommonMethod
					.getChatImageThumbUrl(singleEntity.getBody());
			singleEntity.setThumbnail(mediaOriginPhotoUrl);
		}

		Log.d(TAG, "mediaOriginPhotoUrl:" + singleEntity.getThumbnail());

		// Only http and https addresses go to the image loader; any other thumbnail leaves the
		// picture empty.
		if (singleEntity.getThumbnail() != null
				&& (singleEntity.getThumbnail().startsWith("http://") || singleEntity
						.getThumbnail().startsWith("https://"))) {
			ImageLoader.getInstance().displayImage(
					singleEntity.getThumbnail(),
					holder.picView.getImageView(),
					null, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Writing state onto the model and notifying makes the list rebind the
							// row, which then hides the overlay.
							singleEntity.setProgress(100);
							singleEntity.setStatus(1);
							notifyDataSetChanged();
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// Status -1 marks the picture as failed on the next rebind.
							singleEntity.setStatus(-1);
							notifyDataSetChanged();
						}
					}, new ImageLoadingProgressListener() {

						@Override
						public void onProgressUpdate(String imageUri, View view,
								int progress, int total) {
							Log.d(TAG, "onProgressUpdate imageUri:" + imageUri);

							if (progress >= 0) {
								// Bytes received become a percentage, rounded down by integer
								// division: 512 of 2048 gives 25.
								singleEntity.setProgress(progress * 100 / total);
								notifyDataSetChanged();
							}
						}
					});
		}
	}
}
