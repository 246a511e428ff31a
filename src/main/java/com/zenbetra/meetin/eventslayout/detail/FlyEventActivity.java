/*
 * Lets the user send an event off by swiping a card upward, then shows a counter rising over a
 * spinning radar once the server reports how many received it. Views and the model extra arrive
 * through two annotation callbacks that both call init, which sets up the header, a looping hint
 * animation and the touch listener once both are ready. Touch moves turn the upward drag into a
 * rate from 1 to 0 that shrinks, tilts and fades the card through setFlyView. Lifting after a drag
 * past the limit calls onFinishedFly, which hides the controls and posts the fly request. The
 * response starts the counter runnable and the radar, and onDestroy cancels the request, the
 * runnable and both looping animations.
 */
package com.zenbetra.meetin.eventslayout.detail;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.base.connection.http.GsonRequest;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.MeetInLocationManager;
import com.zenbetra.meetin.MeetInSharedPreferences;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.database.model.MeetinActivesModel;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.http.model.HDFlyResult;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.utils.DisplayUtils;
import com.zenbetra.meetin.utils.SystemOperation;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Random;

import org.androidannotations.annotations.AfterExtras;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 放飞活动页面
 */
@EActivity(R.layout.activity_fly)
public class FlyEventActivity extends Activity {

	@ViewById
	TextView event;

	@ViewById
	TextView category;

	@ViewById
	Button returnButton;

	/**
	 * The card the swipe shrinks and tilts; afterViews saves its starting scale so reSetFlyView
	 * can restore it.
	 */
	@ViewById
	View flyView;

	@ViewById
	ImageView flyPlane;

	@ViewById
	View flyHand;
	
	@ViewById
	ImageView eventBackground;
	
	@ViewById
	ViewGroup background;
	
	/**
	 * Receives the swipe gestures, and is hidden once the fly finishes so no further drags reach
	 * the listener.
	 */
	@ViewById
	View flyControlRegin;
	
	@ViewById
	View flyCountTip;
	
	@ViewById
	TextView flyNumber;
	
	@ViewById
	View helpTip;
	
	@ViewById
	ImageButton flyButton;
	
	@ViewById
	EditText input;

	@Extra
	MeetinActivesModel model;

	/**
	 * Starts as an empty set so that onActionDown, reSetFlyView and onDestroy can end or cancel it
	 * even before init has replaced it.
	 */
	private AnimatorSet flyTipSet = new AnimatorSet();

	public static final String ARG_INDEX = "index";
	public static final String ARG_MODEL = "model";

	private static final String TAG = "FlyEventActivity";

	/**
	 * Set once views are bound, so init can wait until both the views and the model extra are
	 * available.
	 */
	private boolean afterViews = false;

	/**
	 * y值移动距离
	 */
	private float yDistance, yLast;
	// 放飞按钮X方向放大率
	private float scaleX;
	// 放飞按钮Y方向放大率
	private float scaleY;

	// 控件平移比例
	private float rate = 0;

	// 真正平移距离
	private float realYDistance = 0;

	// 最大放飞距离
	private static float FLY_DISTANCE_Y = 700;
	// 放飞时间
	private static final int FLY_DURATION = 20000;
	
	/**
	 * Target for the counter, replaced by the server's received count when the fly request returns
	 * code 0.
	 */
	private int MAX_FLY_COUNT = 30;
	
	/**
	 * Milliseconds for one full turn of the radar image.
	 */
	private static  int RADIO_TIME = 2500;
	
	// 飞机动画结束标志位
	private boolean finishedFly = false;
	// 手指离开屏幕标志位
	private boolean actionUp = false;
	
	/**
	 * Current counter value, raised by one on each tick of updateCount until it reaches
	 * MAX_FLY_COUNT.
	 */
	private int flyCount = 1;
	
	private ObjectAnimator radioAnimator;
	
	ImageView rotateView;

	@AfterViews
	void afterViews() {
		afterViews = true;
		// The drag distance that maps to rate 0 becomes the screen height in pixels.
		FLY_DISTANCE_Y = DisplayUtils.getScreenHeight(this);
		scaleX = flyView.getScaleX();
		scaleY = flyView.getScaleY();
		// Focuses the message field and toggles the keyboard after 500 ms; whatever is typed here
		// is sent as msg in onSendFly.
		input.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				input.requestFocus();
				SystemOperation.toggleSoftInput(FlyEventActivity.this);
				
			}
		}, 500);
		init();
	}

	@AfterExtras
	void afterExtras() {
		init();
	}

	private void init() {
		if (afterViews && (model) != null) {
			// A picture index of 0 or below is sent as 0.
			String url = UrlManager.getEventLargePic(model.getId(), model.getVersion(), model.getPicIndex() > 0 ? model.getPicIndex() : 0) ;
			ImageLoader.getInstance().displayImage(url, eventBackground);
			
			category.setText(getResources().getString(R.string.play_together));
			event.setText(model.getTitle());

			returnButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});

			int cycle = ValueAnimator.INFINITE;
			
			// 提示手指动画
			ObjectAnimator textAnimtor = ObjectAnimator.ofFloat(flyHand, "translationY", new float[] { 0, -200 });
			ObjectAnimator textAlphaAnimator = ObjectAnimator.ofFloat(flyHand, "alpha", new float[]{1f, 0f});
			
			// 飞机动画
			ObjectAnimator planeAnimtor = ObjectAnimator.ofFloat(flyPlane, "translationY", new float[] { 0, -200 });
			ObjectAnimator planeAplhaAnimator = ObjectAnimator.ofFloat(flyPlane, "alpha", new float[] { 1, 0 });
			

			flyTipSet = new AnimatorSet();
			textAnimtor.setRepeatCount(cycle);
			planeAnimtor.setRepeatCount(cycle);
			textAlphaAnimator.setRepeatCount(cycle);
			planeAplhaAnimator.setRepeatCount(cycle);
			
			final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
			// The four animators repeat forever while the set runs them together over 2000 ms,
			// moving the hand and the plane up 200 pixels as they fade out.
			flyTipSet.play(textAnimtor).with(textAlphaAnimator).with(planeAnimtor).with(planeAplhaAnimator);
			flyTipSet.setDuration(2000);
			flyTipSet.setInterpolator(interpolator);
			flyTipSet.start();
			
			flyControlRegin.setOnTouchListener(onTouchListener);
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this activity so that no response is delivered after
		// destroy, and stops the count and the endless tip and radar animations.
		MeetInApplication.getRequestQueue().cancelAll(this);
		flyCountTip.removeCallbacks(updateCount);
		flyTipSet.cancel();
		if (radioAnimator != null) {
			radioAnimator.cancel();
		}
	}

	/**
	 * Ends the hint and puts the plane back at its resting offset before the drag takes over that
	 * offset.
	 */
	private void onActionDown() {
		Log.d(TAG, "onActionDown");
		flyHand.setVisibility(View.GONE);
		flyTipSet.end();
		flyPlane.setTranslationY(0);
	}

	/**
	 * With rate 0.75 the card gets alpha 0.75, a tilt of 75 × 0.25 = 18.75 degrees, scale 0.75 ×
	 * 0.7 + 0.3 = 0.825 and offset -150, while the plane gets alpha 0.525 and offset -37.5.
	 */
	public void setFlyView(float viewRate) {
		flyView.setAlpha(viewRate);
		flyView.setRotationX(75 * (1 - viewRate));
		flyView.setScaleX((float) (viewRate * 0.7 + 0.3));
		flyView.setScaleY((float) (viewRate * 0.7 + 0.3));
		flyView.setTranslationY(-600 * (1 - viewRate));
		flyView.invalidate();
		flyPlane.setAlpha((float) (viewRate * 0.7));
		flyPlane.setTranslationY(-150 * (1 - viewRate));
		// Finishes only when the card has fully shrunk, the last drag passed the limit, the finger
		// is up and the fly has not already finished; finishedFly keeps onSendFly from running
		// twice.
		if (viewRate == 0.0f && realYDistance > FLY_DISTANCE_Y && !finishedFly && actionUp) {
			onFinishedFly();
		}
	}
	/**
	 * Restores the card, plane, hint and touch area to their starting state, then restarts the
	 * hint from its beginning by ending and starting the set.
	 */
	public void reSetFlyView() {
		Log.d(TAG, "reSetFlyView");
		flyView.setAlpha(1f);
		flyView.setRotationX(0);
		flyView.setScaleX(scaleX);
		flyView.setScaleY(scaleY);
		flyView.setTranslationY(0f);
		flyView.invalidate();
		flyPlane.setAlpha(1f);
		flyView.setVisibility(View.VISIBLE);
		flyPlane.setVisibility(View.VISIBLE);
		flyHand.setVisibility(View.VISIBLE);
		flyControlRegin.setVisibility(View.VISIBLE);
		flyTipSet.end();
		flyTipSet.start();
	}
	private void startFly(){
		flyHand.setVisibility(View.GONE);
		float startRate = rate * 1f;
		final ValueAnimator valueAnimator = ValueAnimator.ofFloat(startRate, 0f);
		valueAnimator.setDuration(FLY_DURATION);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
		
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setFlyView((Float) animation.getAnimatedValue());
				if( ((Float) animation.getAnimatedValue()) == 0){
					valueAnimator.cancel();
				}
			}
		
		});
		
	}
	
	//放飞动画结束
	private void onFinishedFly() {
		// Hides the card, hint and controls and shows the counter area; the count itself waits for
		// the server response.
		Log.d(TAG, "onFinishedFly");
		finishedFly = true;
		flyView.setVisibility(View.GONE);
		flyPlane.setVisibility(View.GONE);
		flyHand.setVisibility(View.GONE);
		flyControlRegin.setVisibility(View.GONE);
		flyCountTip.setVisibility(View.VISIBLE);
		flyButton.setVisibility(View.GONE);
		onSendFly();
	}
	
	//计数结束
	private void onFinishCount(){
		returnButton.setVisibility(View.VISIBLE);
		rotateView.setVisibility(View.GONE);
		if(radioAnimator != null){
			radioAnimator.cancel();
		}
		// The help tip shows only on the first run recorded in shared preferences, and tapping it
		// hides it.
		if(MeetInSharedPreferences.isFirstFlyActivity(this)){
			helpTip.setVisibility(View.VISIBLE);
			helpTip.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					helpTip.setVisibility(View.GONE);
				}
			});
			MeetInSharedPreferences.setFirstFlyActivity(this);
			
		}
	}
	//放飞动画结束后数字逐渐增加
	private Runnable updateCount = new Runnable() {
		
		@Override
		public void run() {
			// Each tick adds a light dot and reschedules itself after 0 to 199 ms, so with the
			// default of 30 there are 29 ticks before onFinishCount; if MAX_FLY_COUNT is 1 or
			// less, the first tick ends the count at once.
			if(flyCount < MAX_FLY_COUNT){
				flyNumber.setText(String.valueOf(++flyCount));
				int delay = new Random().nextInt(200);
				addRandomPoint(background);
				flyCountTip.postDelayed(updateCount, delay);
			}else{
				onFinishCount();
			}
		}
	};
	
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent motionEvent) {
			switch(motionEvent.getAction()){
			case MotionEvent.ACTION_DOWN:
				actionUp = false;
				yDistance = 0;
				// Raw screen Y shrinks as the finger moves up, so the summed deltas go negative on
				// an upward drag and realYDistance is their negation.
				yLast = motionEvent.getRawY();
				Log.d(TAG, "yLast " + yLast);
				onActionDown();
				break;
			case MotionEvent.ACTION_MOVE:
				float y = motionEvent.getRawY();
				yDistance += y - yLast;
				yLast = y;
				realYDistance = -yDistance;
				Log.d(TAG, "MOVE XX: " + realYDistance);
				// A drag that ends at or below its starting point resets the card instead of
				// shrinking it.
				if(realYDistance > 0){
				// Clamping at the limit keeps rate between 0 and 1; on a 1920-pixel screen, a drag
				// of 480 pixels gives 1 - 480/1920 = 0.75.
				rate = 1.0f - (realYDistance > FLY_DISTANCE_Y ? FLY_DISTANCE_Y
						: realYDistance) / FLY_DISTANCE_Y;
				Log.d(TAG, "MOVE : " + realYDistance + ", rate : " + rate);
				setFlyView(rate);
				}else{
					reSetFlyView();
				}
				break;
			case MotionEvent.ACTION_UP:
				actionUp = true;
				// realYDistance keeps the value from the last move, so a lift past the limit
				// flies, and any other lift springs the card back unless the fly already finished.
				if (realYDistance > FLY_DISTANCE_Y) {
					Log.d(TAG, "fly");
					if(rate > 0){
						startFly();
					}else{
						onFinishedFly();
					}
				} else {
					
					if(!finishedFly){
						reSetFlyView();
					}
				}
				break;
			}
			return true;
		}
	};
	
	//开始计数
	private void startCount(){
		// Waits 500 ms before the first tick; onDestroy removes this callback from the same view.
		flyCountTip.postDelayed(updateCount, 500);
	}
	
	private void startRadio(){
		// The radar is a square as wide as the screen is tall, added to the background and turned
		// 360 degrees every RADIO_TIME ms until onFinishCount or onDestroy cancels it.
		int radio_width = DisplayUtils.getScreenHeight(this);
		rotateView = new ImageView(this);
		rotateView.setBackgroundResource(R.drawable.flyin_line);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(radio_width, radio_width);
		background.addView(rotateView, param);
		final LinearInterpolator lir = new LinearInterpolator();
		radioAnimator = ObjectAnimator.ofFloat(rotateView, "rotation", new float[]{0, 360f});
		radioAnimator.setDuration(RADIO_TIME);
		radioAnimator.setInterpolator(lir);
		radioAnimator.setRepeatCount(ValueAnimator.INFINITE);
		radioAnimator.start();
	}
	
	private void addRandomPoint(ViewGroup viewGroup){
		int width = DisplayUtils.getScreenWidth(this);
		int height = DisplayUtils.getScreenHeight(this);
		Random random = new Random();
		ImageView point = new ImageView(this);
		point.setBackgroundResource(R.drawable.light);
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		viewGroup.addView(point, param);
		int x, y, cx;
		// 随机点避开屏幕中心区域
		do{
			x = random.nextInt(width);
			// y is drawn from a band as tall as the screen is wide, centred vertically; on a 1080
			// × 1920 screen that is 420 to 1499.
			y = random.nextInt(width) + (height - width) / 2;
			cx = DisplayUtils.dp2px(this, 80);
		}while((x > width / 2 - cx && x < width / 2 + cx) && (y > height / 2 - cx && y < height / 2 + cx));
		point.setX(x);
		point.setY(y);
	}
	
	//放飞网络请求
	private void onSendFly(){
		String url = UrlManager.getFlyUrl();
		Type type = new TypeToken<HDData<HDFlyResult>>() {
		}.getType();
		GsonRequest<HDData<HDFlyResult>> request = new MIGsonRequest<HDData<HDFlyResult>>(
				Request.Method.POST, url, type, new Response.Listener<HDData<HDFlyResult>>() {

					@Override
					public void onResponse(HDData<HDFlyResult> response) {
						// Any other code keeps the default target, but the count and radar still
						// start.
						if(response.getCode() == 0){
							Log.d(TAG, "fly response : " + response.getData().getRecived());
							// On code 0 the received count from the server becomes the target.
							// Otherwise the count runs to the default of 30.
							MAX_FLY_COUNT = response.getData().getRecived();
							
						}
						startCount();
						startRadio();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the dialog's button closes the activity, so no count
						// is shown.
						new AlertDialog.Builder(FlyEventActivity.this).setTitle("确认")
								.setMessage(getResources().getString(R.string.neterror_fly))
								.setPositiveButton(getResources().getString(R.string.ikown), 
										new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which){
										finish();
									}
								}).show();
					}
		});
		// The tag lets onDestroy cancel this request through cancelAll.
		request.setTag(this);
		Location location = MeetInLocationManager.getLastLocation(this);
		HashMap<String, String> body = new HashMap<String, String>();
		// The body carries the last known position, the event id, the clamped picture index and
		// the typed message.
		body.put("lat", String.valueOf(location.getLatitude()));
		body.put("lng", String.valueOf(location.getLongitude()));
		body.put("meetin", String.valueOf(model.getId()));
		body.put("pic", String.valueOf(model.getPicIndex() > 0 ? model.getPicIndex() : 0));
		body.put("msg", input.getText().toString().length() > 0 ? input.getText().toString() : "");
		request.addBody(body);
		MeetInApplication.getRequestQueue().add(request);
		
	}
}
