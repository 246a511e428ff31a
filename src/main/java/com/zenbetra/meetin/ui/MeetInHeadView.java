/*
 * Shows a user's avatar with optional gender and VIP icons over it. The view size comes from its
 * XML layout_width and layout_height, or 70dp each when these are absent or not fixed, and the
 * avatar is drawn 10dp smaller. Both icons start hidden; setGender and setVip can only make them
 * visible, never hide them again. setHead shows the default avatar at once and lets ImageLoader
 * replace it with a resized image from the given URL.
 */
package com.zenbetra.meetin.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenbetra.meetin.R;
import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.utils.DisplayUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示用户头像,性别和VIP
 */
public class MeetInHeadView extends FrameLayout {

    /**
     * 用于显示头像图片
     */
    private RoundedImageView rvHead;

    /**
     * 显示性别的话就是要显示性别的图标
     */
    private ImageView ivGender;

    /**
     * 显示VIP的话就是要显示VIP的图标
     */
    private ImageView ivVip;

    /**
     * 头像宽
     */
    private int headWidth;

    /**
     * 头像高
     */
    private int headHeight;

    /**
     * 性别，VIP布局
     *
     * @param context
     */
    public MeetInHeadView(Context context) {
        super(context);
        this.init(context, null);
    }

    public MeetInHeadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(context, attrs);
    }

    public MeetInHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context, attrs);

    }

    /**
     * 初始化
     *
     * @param context
     * @param attrs
     */
    private void init(Context context, AttributeSet attrs) {
        // The 70dp default is used when XML gives no fixed size.
        this.headWidth = DisplayUtils.dp2px(context, 70);
        this.headHeight = DisplayUtils.dp2px(context, 70);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.layout_width,
                    android.R.attr.layout_height});
            // XML layout_width and layout_height override the 70dp default. wrap_content and
            // match_parent read as negative and keep it.
            int width = ta.getLayoutDimension(0, this.headWidth);
            int height = ta.getLayoutDimension(1, this.headHeight);
            this.headWidth = width < 0 ? this.headWidth : width;
            this.headHeight = height < 0 ? this.headHeight : height;
            ta.recycle();
        }
        inflate(context, R.layout.meetin_headview_layout, this);
        // The avatar is 10dp smaller than the view size. Example: layout_width 90dp gives an 80dp
        // avatar; wrap_content keeps the 70dp default and gives 60dp.
        int headMargin = DisplayUtils.dp2px(context, 10);
        this.headWidth -= headMargin;
        this.headHeight -= headMargin;
        this.rvHead = (RoundedImageView) findViewById(R.id.rvMeetInHead);
        // Takes the params from the inflated layout and overrides only width and height.
        ViewGroup.LayoutParams layoutParams = this.rvHead.getLayoutParams();
        layoutParams.width = this.headWidth;
        layoutParams.height = this.headHeight;
        this.rvHead.setLayoutParams(layoutParams);
        this.ivGender = (ImageView) findViewById(R.id.ivMeetInGender);
        this.ivVip = (ImageView) findViewById(R.id.ivMeetInVip);
        this.ivGender.setVisibility(View.GONE);
        this.ivVip.setVisibility(View.GONE);
    }

    /**
     * 设置头像
     *
     * @param headUrl 头像地址
     */
    public void setHead(String headUrl) {
        // The placeholder goes in first so it shows while loading and stays when the URL is null
        // or empty.
        this.rvHead.setImageResource(R.drawable.defaultavatar);
        if(!TextUtils.isEmpty(headUrl)){
            // Every occurrence of "head" is replaced: "/img/head/a.jpg" becomes
            // "/img/head_160x160/a.jpg", and a "head" anywhere else in the URL changes too.
            headUrl = headUrl.replace("head", "head_160x160");
            ImageLoader.getInstance().displayImage(headUrl, this.rvHead);
        }
    }

    /**
     * 设置性别
     *
     * @param gender 男或女
     */
    public void setGender(int gender) {
        // Values other than the two constants leave the icon as it is, hidden or showing an
        // earlier gender.
        if (gender == MUser.SEX_FEMAIL) {
            // 女
            this.ivGender.setVisibility(View.VISIBLE);
            this.ivGender.setImageResource(R.drawable.matches_femaleico);
        } else if (gender == MUser.SEX_MAIL) {
            // 男
            this.ivGender.setVisibility(View.VISIBLE);
            this.ivGender.setImageResource(R.drawable.matches_maleico);
        }
    }

    /**
     * 设置VIP
     *
     * @param vip 是否是VIP
     */
    public void setVip(String vip) {
        // Only the exact string "1" shows the star; null and other values are ignored, and a star
        // already shown stays.
        if ("1".equals(vip)) {
            this.ivVip.setVisibility(View.VISIBLE);
            this.ivVip.setImageResource(R.drawable.profile_star);
        }
    }
}
