/*
 * Builds MeetInHeadView from an attribute set with a keyword width and a 56dp height, then reads
 * the layout size of its inner head view. The head must be the given size less a 10dp margin, with
 * 70dp taken for wrap_content.
 */
package com.zenbetra.meetin.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.zenbetra.meetin.R;
import com.zenbetra.meetin.utils.DisplayUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetInHeadViewTest {

	@Test
	public void theHeadIsTheViewsSizeLessItsMarginOrTheDefaultForASizeKeyword() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "wrap_content")
				.addAttribute(android.R.attr.layout_height, "56dp").build();
		ViewGroup.LayoutParams head = new MeetInHeadView(activity, attrs).findViewById(R.id.rvMeetInHead).getLayoutParams();
		int margin = DisplayUtils.dp2px(activity, 10);
		// At a density of 1 this is 70 − 10 = 60 px wide and 56 − 10 = 46 px high.
		assertEquals(DisplayUtils.dp2px(activity, 70) - margin, head.width);
		assertEquals(DisplayUtils.dp2px(activity, 56) - margin, head.height);
	}
}
