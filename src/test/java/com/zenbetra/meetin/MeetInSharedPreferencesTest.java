/*
 * Checks that setMyInfo merges into the stored profile. A second save carries only the id, with -1
 * in gender, height and constellation. The nick name, height and constellation from the first save
 * can still be read through getMyInfo, and the profile still counts as complete.
 */
package com.zenbetra.meetin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.zenbetra.meetin.model.MUser;
import com.zenbetra.meetin.model.MUserDatail;
import com.zenbetra.meetin.model.MyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MeetInSharedPreferencesTest {

	@Test
	public void myInfoSurvivesAndUnsetFieldsKeepTheStoredOnes() {
		Context context = RuntimeEnvironment.getApplication();
		MUser user = new MUser();
		user.setId(10001);
		user.setGender(1);
		user.setNickName("小明");
		user.setHeadImgURL("http://127.0.0.1/head/a.jpg");
		MUserDatail detail = new MUserDatail();
		detail.setHeight(175);
		detail.setConstellation(3);
		MyInfo info = new MyInfo();
		info.setmUser(user);
		info.setmDetil(detail);
		MeetInSharedPreferences.setMyInfo(context, info);

		// -1 marks a field as unset, and this partial save sets no nick name or head image at all.
		MUser partial = new MUser();
		partial.setId(10001);
		partial.setGender(-1);
		MUserDatail partialDetail = new MUserDatail();
		partialDetail.setHeight(-1);
		partialDetail.setConstellation(-1);
		MyInfo update = new MyInfo();
		update.setmUser(partial);
		update.setmDetil(partialDetail);
		MeetInSharedPreferences.setMyInfo(context, update);

		MyInfo read = MeetInSharedPreferences.getMyInfo(context);
		assertEquals(10001, read.getmUser().getId());
		assertEquals("小明", read.getmUser().getNickName());
		assertEquals(175, read.getmDetil().getHeight());
		assertEquals(3, read.getmDetil().getConstellation());
		// Completeness depends on the fields kept from the first save, since the update alone
		// lacks them.
		assertTrue(read.isUserInfoComplete());
	}
}
