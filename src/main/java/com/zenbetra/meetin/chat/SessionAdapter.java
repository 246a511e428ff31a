/*
 * Binds a list of SessionModel entries to item_session rows, reusing row views through a
 * ViewHolder stored in each row's tag. Each row shows the title, the description with face codes
 * converted, the other user's avatar, a new marker, and either an envelope icon for suggest-liked
 * sessions or a small event thumbnail. The adapter also handles avatar clicks: getView stores the
 * row position in the avatar's tag, and onClick reads it back to open that user's profile.
 */
package com.zenbetra.meetin.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.chat.face.FaceCommon;
import com.zenbetra.meetin.database.model.SessionModel;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.ui.RoundedImageView;
import com.zenbetra.meetin.utils.CommonMethod;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SessionAdapter extends BaseAdapter implements View.OnClickListener {
    private List<SessionModel> list = null;
    private LayoutInflater layoutInflater;
    private Context context;

    public SessionAdapter(List<SessionModel> list, Context context) {
        this.list = list;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return list == null ? 0 : list.size();
    }

    @Override
    public SessionModel getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The session type doubles as the view type; ListView requires it to fall within 0 to
     * getViewTypeCount() - 1, so types must be 0 or 1.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Inflates only when there is no recycled view; the click listener is attached once per
        // inflated row and survives recycling.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_session, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.ivActivies = (ImageView) view.findViewById(R.id.ivActivies);
            viewHolder.ivHead = (RoundedImageView) view.findViewById(R.id.rvHead);
            viewHolder.ivNew = (ImageView) view.findViewById(R.id.ivNew);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            viewHolder.tvDesc = (TextView) view.findViewById(R.id.tvDesc);
            viewHolder.ivHead.setOnClickListener(this);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        SessionModel sessionModel = getItem(i);
        viewHolder.tvTitle.setText(sessionModel.getTitle());
        if (sessionModel.getDescribe() != null) {
            viewHolder.tvDesc.setText(FaceCommon.convertToFaceString(sessionModel.getDescribe(), context));
        } else {
            viewHolder.tvDesc.setText("");
        }
        // The position is rewritten on every bind because a recycled row now shows a different
        // item, and onClick relies on this tag.
        viewHolder.ivHead.setTag(i);
        // Resets to the default avatar and cancels any pending load, so a recycled row neither
        // shows the previous user's image nor gets overwritten by a stale task.
        viewHolder.ivHead.setImageResource(R.drawable.defaultavatar);
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivHead);
        String url = sessionModel.getHeadImgURL();
        if (url != null) {
            url = url.replace("head", "head_160x160");
            ImageLoader.getInstance().displayImage(url, viewHolder.ivHead);
        }
        if (sessionModel.isHasNew()) {
            viewHolder.ivNew.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivNew.setVisibility(View.GONE);
        }
        // Clears the thumbnail and cancels its pending task for the same recycling reason; an
        // active id of 0 leaves it blank.
        viewHolder.ivActivies.setImageDrawable(null);
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivActivies);
        if (sessionModel.getType() == SessionModel.SessionType.SUGGESTLIKED) {
            viewHolder.ivActivies.setImageResource(R.drawable.envelop);
        } else {
            if (sessionModel.getActiveId() != 0) {
                String thumb = UrlManager.getEventThumbUrl(sessionModel.getActiveId(), sessionModel.getaVersion(), sessionModel.getPicIndex());
                // Rewrites the event thumbnail URL to its 80x80 variant.
                thumb = thumb.replace("/meetin", "/meetin_80x80");
                ImageLoader.getInstance().displayImage(thumb, viewHolder.ivActivies);
            }
        }
        return view;
    }

    private class ViewHolder {
        RoundedImageView ivHead;
        ImageView ivActivies;
        ImageView ivNew;
        TextView tvTitle;
        TextView tvDesc;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rvHead) {
            // The tag holds the Integer set in getView, which is read back through toString and
            // parseInt.
            int pos = Integer.parseInt(view.getTag().toString());
            SessionModel model = getItem(pos);
            MUser user = new MUser();
            // The other user's id is worked out from the session id, since the session model holds
            // no separate user id here.
            user.setId(CommonMethod.getOtherIdFromSessionId(model.getSessionId()));
            user.setNickName(model.getTitle());
            user.setHeadImgURL(model.getHeadImgURL());
            MeetInActivityNavigation.startOtherProfileActivity(context, user, model.getFly());
        }
    }
}
