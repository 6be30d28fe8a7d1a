/*
 * Drives CourseInfoActivity through the local server for course 12. It covers what the screen
 * shows, the free trial with its word check, paid lectures with and without a login or a bill,
 * navigation back to the list, and leaving when there is no network. Helpers open the screen with
 * courseId and isbuy extras and collect the courseware buttons in layout order.
 */
package com.dalrivo.dili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dalrivo.dili.activity.CourseInfoActivity;
import com.dalrivo.dili.activity.CourseListActivity;
import com.dalrivo.dili.activity.CreateBillActivity;
import com.dalrivo.dili.activity.LoginActivity;
import com.dalrivo.dili.activity.Player;
import com.dalrivo.dili.adapter.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class CourseInfoActivityTest extends AppTestBase {

	private static CourseInfoActivity open(String courseId, String isbuy) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseInfoActivity.class);
		intent.putExtra("courseId", courseId);
		// isbuy is passed as a string, "0" or "1" in these tests.
		intent.putExtra("isbuy", isbuy);
		return start(CourseInfoActivity.class, intent);
	}

	private static List<View> coursewareButtons(CourseInfoActivity info) {
		// All courseware buttons share one id, so findViewById would return only the first; views
		// walks the whole window instead.
		return views(info.getWindow().getDecorView(), R.id.courseinfo_lecturelist_buy_button, new ArrayList<View>());
	}

	private static String startedClass(CourseInfoActivity info) {
		// Throws NullPointerException when the screen started nothing.
		return nextStarted(info).getComponent().getClassName();
	}

	@Test
	public void showsCourseWithPriceAndCoursewares() {
		CourseInfoActivity info = open("12", "0");
		assertEquals("Java入门", text(info, R.id.course_info_coursename));
		assertEquals("￥1元", text(info, R.id.course_info_price_days));
		ImageView picture = (ImageView) info.findViewById(R.id.course_info_img_view);
		// A value of -1 means the drawable was not built from a resource id, so the view shows a
		// loaded picture rather than a resource image.
		assertEquals(-1, shadowOf(picture.getDrawable()).getCreatedFromResId());
		List<View> buttons = coursewareButtons(info);
		// Course 12 has three coursewares; the tests below use index 0 as the free trial and index
		// 2 as a paid lecture.
		assertEquals(3, buttons.size());
		assertEquals("第二节", ((Button) buttons.get(1)).getText().toString());
	}

	@Test
	public void freeTrialAsksForTheWordThenPlaysAndRecordsTheCourse() {
		CourseInfoActivity info = open("12", "0");
		click(coursewareButtons(info).get(0));
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		TextView word = (TextView) check.findViewById(R.id.edit_text);
		word.setText("错字");
		check.findViewById(R.id.shiting).performClick();
		// A wrong word must make the dialog's error view visible.
		assertEquals(View.VISIBLE, check.findViewById(R.id.error).getVisibility());
		ImageView picture = (ImageView) check.findViewById(R.id.dalrivo_picture);
		// The accepted word depends on which picture the dialog shows, so the test reads the
		// picture before choosing the word.
		boolean jhcom = shadowOf(picture.getDrawable()).getCreatedFromResId() == R.drawable.jhcom;
		word.setText(jhcom ? "sampleclass" : "示例课堂");
		check.findViewById(R.id.shiting).performClick();
		// A correct word must start Player with the video URL and record course 12 as viewed, with
		// isbuy 0.
		Intent play = nextStarted(info);
		assertEquals("http://www.course-site.example/video/1211.mp4", play.getStringExtra("url"));
		assertEquals(List.of("12"), rows(DBHelper.getInstance(info).getLookedCourse()));
		// Player started from that intent must hand the same URI to its VideoView.
		Player player = start(Player.class, play);
		VideoView video = (VideoView) player.findViewById(R.id.player_video);
		assertEquals(play.getStringExtra("url"), shadowOf(video).getVideoURIString());
	}

	@Test
	public void paidLectureNeedsLoginThenABill() {
		CourseInfoActivity loggedOut = open("12", "0");
		click(coursewareButtons(loggedOut).get(2));
		// Logged out, a paid lecture must lead to the login screen.
		assertEquals(LoginActivity.class.getName(), startedClass(loggedOut));
		logIn("xiaohong", "654321");
		// After logIn a new screen is opened; for this user the test expects a bill screen with
		// the course id as prodID and the price 1.
		CourseInfoActivity noBill = open("12", "0");
		click(coursewareButtons(noBill).get(2));
		Intent buy = nextStarted(noBill);
		assertEquals(CreateBillActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("12", buy.getStringExtra("prodID"));
		assertEquals("1", buy.getStringExtra("price"));
	}

	@Test
	public void paidLectureWithABillPlaysAndMarksTheCourseBought() {
		logIn("xiaoming", "123456");
		CourseInfoActivity info = open("12", "1");
		// With isbuy "1" and this user, the paid lecture must play directly and store course 12 as
		// bought.
		click(coursewareButtons(info).get(2));
		Intent play = nextStarted(info);
		assertEquals(Player.class.getName(), play.getComponent().getClassName());
		assertEquals("http://www.course-site.example/video/1221.mp4", play.getStringExtra("url"));
		assertEquals(List.of("12"), rows(DBHelper.getInstance(info).getBuyCourse()));
	}

	@Test
	public void backButtonAndFooterReturnToTheList() {
		CourseInfoActivity back = open("12", "0");
		// leftButton and the footer's foot_course must both lead to CourseListActivity; each is
		// checked on a fresh screen.
		click(back.findViewById(R.id.leftButton));
		assertEquals(CourseListActivity.class.getName(), startedClass(back));
		CourseInfoActivity footer = open("12", "0");
		click(footer.findViewById(R.id.foot_course));
		assertEquals(CourseListActivity.class.getName(), startedClass(footer));
	}

	@Test
	public void withoutNetworkLeavesForTheList() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, UtilTools.isLinkNet returns null; the test expects what
		// gotoDefault does, which is to start the list and finish the screen.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		CourseInfoActivity info = open("12", "0");
		assertEquals(CourseListActivity.class.getName(), startedClass(info));
		assertTrue(info.isFinishing());
	}
}
