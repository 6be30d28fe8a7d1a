/*
 * Tests CourseListActivity under Robolectric through helpers inherited from AppTestBase. The tests
 * cover the bought-course list of a logged-in student and how a row opens CourseInfoActivity. They
 * also cover the footprints list, which is filled from the DBHelper singleton, and what it shows
 * when no answer comes. The rest check a failed login and the two buttons that open LoginActivity.
 * Expected names and ids depend on the accounts and courses served behind logIn.
 */
package com.dalrivo.dili;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrivo.dili.action.Memory;
import com.dalrivo.dili.activity.CourseInfoActivity;
import com.dalrivo.dili.activity.CourseListActivity;
import com.dalrivo.dili.activity.LoginActivity;
import com.dalrivo.dili.adapter.DBHelper;
import com.dalrivo.dili.entry.LookedCourse;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class CourseListActivityTest extends AppTestBase {

	@Test
	public void listsBoughtCoursesOfLoggedInStudentAndOpensOne() {
		// The assertions below expect this account to own exactly one course, id 12, named Java入门.
		logIn("xiaoming", "123456");
		CourseListActivity list = start(CourseListActivity.class, null);
		ListView courses = (ListView) list.findViewById(R.id.CourseList);
		assertEquals(1, courses.getAdapter().getCount());
		// Passing a null convertView makes the adapter build a fresh row, so its text can be read
		// without laying the list out.
		View row = courses.getAdapter().getView(0, null, courses);
		assertEquals("Java入门", ((TextView) row.findViewById(R.id.course_item_name)).getText().toString());
		// The click is expected to start CourseInfoActivity with row 0's courseId and isbuy "1",
		// marking the course as bought.
		courses.performItemClick(row, 0, 0);
		Intent opened = nextStarted(list);
		assertEquals(CourseInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("12", opened.getStringExtra("courseId"));
		assertEquals("1", opened.getStringExtra("isbuy"));
	}

	@Test
	public void footprintsListEveryViewedCourseAndCloseTheirCursor() throws ReflectiveOperationException {
		// Both ids are inserted before the activity starts, which is why the footprint count
		// asserted below is 2.
		for (String id : new String[] { "12", "34" }) {
			LookedCourse viewed = new LookedCourse();
			viewed.setCourseId(id);
			DBHelper.getInstance(RuntimeEnvironment.getApplication()).insertLookedCourse(viewed);
		}
		CourseListActivity list = start(CourseListActivity.class, null);
		click(list.findViewById(R.id.nobuy));
		assertEquals(2, ((ListView) list.findViewById(R.id.CourseList)).getAdapter().getCount());
		// Once footprints are shown, the nobuy button is expected to be disabled.
		assertFalse(list.findViewById(R.id.nobuy).isEnabled());
		// The private field is read by name, so renaming cursor in CourseListActivity makes this
		// test throw NoSuchFieldException. The check is that the cursor is already closed after
		// the list is filled.
		Field cursor = CourseListActivity.class.getDeclaredField("cursor");
		cursor.setAccessible(true);
		assertTrue(((Cursor) cursor.get(list)).isClosed());
	}

	@Test
	public void footprintsWithoutAnyResponseShowNoWords() {
		CourseListActivity list = start(CourseListActivity.class, null);
		// This is set after start and before the click, so only work done by the click sees it.
		// Nothing here clears it, so it stays set for the rest of the JVM.
		System.setProperty("https.proxyPort", "1");
		click(list.findViewById(R.id.nobuy));
		assertEquals(View.VISIBLE, list.findViewById(R.id.btnNoWords).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.CourseList).getVisibility());
	}

	@Test
	public void wrongPasswordShowsErrorAndStaysLoggedOut() {
		logIn("xiaoming", "wrong");
		// Memory.isLogin is a static flag. A refused password must leave it false and show the
		// error as a toast.
		assertFalse(Memory.isLogin);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void titleAndFooterOpenTheirScreens() {
		CourseListActivity list = start(CourseListActivity.class, null);
		// Each click is followed by its own nextStarted check, so each assertion is tied to the
		// button just pressed.
		click(list.findViewById(R.id.rigthButton));
		assertEquals(LoginActivity.class.getName(), nextStarted(list).getComponent().getClassName());
		click(list.findViewById(R.id.foot_login));
		assertEquals(LoginActivity.class.getName(), nextStarted(list).getComponent().getClassName());
	}
}
