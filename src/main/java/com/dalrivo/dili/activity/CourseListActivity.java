/*
 * Shows the student's courses in two modes, bought courses or looked-at courses, switched by the
 * isbuy and nobuy buttons. Each load runs as a BaseActivity task. prepareTask leads to runTask,
 * which calls subject; subject reads course ids from DBHelper, fetches JSON from the server and
 * fills listData. notifyTaskFinish then calls getlist, which binds listData to the ListView or
 * shows the empty view. The isbuyString value set by subject is shared with the row click handler,
 * which opens CourseInfoActivity for the tapped course.
 */
package com.dalrivo.dili.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.util.app.BaseActivity;
import com.android.util.app.serverResoure;
import com.android.util.net.NetTool;
import com.dalrivo.dili.R;
import com.dalrivo.dili.action.CourseAction;
import com.dalrivo.dili.action.Memory;
import com.dalrivo.dili.adapter.CourseAdapter;
import com.dalrivo.dili.adapter.DBHelper;
import com.dalrivo.dili.entry.LookedCourse;
import com.dalrivo.dili.entry.Subject;
import com.dalrivo.util.EUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CourseListActivity extends BaseActivity implements
		View.OnClickListener {

	private ListView courseListView;

	Cursor cursor;
	String courseListJson;

	private List<Subject> listData;
	private TextView topTitle;

	private TextView btnLogin;

	private CourseAdapter courseAdapter;

	private LookedCourse lookedCourse;
	Button isbuy;
	Button nobuy;
	
	
	String isbuyString;
	
	private CourseAction courseAction = new CourseAction();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.courselist);
		activities.add(this);
		initData();
		// Task 1 loads bought courses on open, matching the isbuy button being disabled as the
		// selected mode.
		prepareTask(1,R.string.loadding);
	}

	@Override
	protected void onStart() {
		super.onStart();
		new FootAction(this);
	}

	@Override
	protected void onPause() {
		// 当activity 为其他activity 遮盖时
		super.onPause();
	}
	
	private void initData(){
		isbuy = (Button) findViewById(R.id.isbuy);
		nobuy = (Button) findViewById(R.id.nobuy);

		topTitle = (TextView) findViewById(R.id.topTitle);
		topTitle.setText("我的课");

		isbuy.setOnClickListener(courseClickListener);
		nobuy.setOnClickListener(courseClickListener);
		// 将isbuy Button 默认是灰色
		isbuy.setEnabled(false);
		
		Intent intent = getIntent();		 
		
		// May be null if the launching intent has no such extra; it is only passed on unchanged to
		// CourseInfoActivity.
		lookedCourse = (LookedCourse) intent.getSerializableExtra("lookedCourse");
		
		
		courseListView = (ListView) findViewById(R.id.CourseList);
		// When logged out, rigthButton is the login button handled in onClick; when logged in it
		// is hidden, rigthTxt is shown instead, and no listener is set.
		if (!Memory.isLogin) {
			btnLogin = (TextView) findViewById(R.id.rigthButton);
			btnLogin.setOnClickListener(this);
		}else{
			// 修改 右侧布局
			btnLogin = (TextView) findViewById(R.id.rigthButton);
			btnLogin.setVisibility(View.GONE);
			btnLogin = (TextView) findViewById(R.id.rigthTxt);
			btnLogin.setVisibility(TextView.VISIBLE);
		}		
		//设置 listview 的点击事件
		courseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
	        	// The id comes from the row's courseId TextView rather than from listData, so the
	        	// row layout must contain that view.
	        	TextView courseTextView = (TextView)view.findViewById(R.id.courseId);
        		String courseid = courseTextView.getText().toString();
	                //取得view 中TextView 控件中的值
	                 Bundle bundle = new Bundle();
	                 bundle.putString("courseId", courseid);
	                 // Holds the value from the last subject run, "1" for bought and "0" for
	                 // looked; before any run it is null and the concatenation sends the text
	                 // "null".
	                 bundle.putString("isbuy", isbuyString+"");
	                                    bundle.putSerializable("lookedCourse",lookedCourse);
	                                    // Retargets the intent that started this activity, so its
	                                    // original extras travel to CourseInfoActivity together
	                                    // with the new bundle.
	                                    intent.setClass(CourseListActivity.this, CourseInfoActivity.class);
	                                    intent.putExtras(bundle);
	                                    startActivity(intent);
	        } 
		}); 
	}

	/**
	 * A null listData shows btnNoWords, but an empty non-null list still shows the ListView with
	 * no rows.
	 */
	public void getlist() {
		if (listData!=null) {
			courseListView.setVisibility(View.VISIBLE);
			findViewById(R.id.btnNoWords).setVisibility(View.GONE);
			courseAdapter = new CourseAdapter(this, listData, courseListView);
			courseListView.setAdapter(courseAdapter);
		} else {
			courseListView.setVisibility(View.GONE);
			findViewById(R.id.btnNoWords).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Flag 1 uses bought-course rows and asks CourseAction for the study list; flag 2 uses
	 * looked-course rows and calls the IGetMyCourseAppList web service with the built params.
	 */
	public void subject(int flag) {
		try {
			ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// 1 我的课程 
			if ( flag == 1 ) {
				cursor = DBHelper.getInstance(this).getBuyCourse();
				isbuyString ="1";
			// 2 我的足迹
			}else if ( flag == 2 ) {
				cursor = DBHelper.getInstance(this).getLookedCourse();
				isbuyString ="0";
			}
			
			// courseId starts as "0" and every row appends its id plus a comma; with rows, the
			// leading "0" and the last comma are cut, so ids 12 and 34 give "12,34", and no rows leave "0".
			String courseId = "0";
			// 判断cursor 中有没有值
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				for (int i = 0; i < cursor.getCount(); i++) {
					String courseid = cursor.getString(cursor
							.getColumnIndex("courseid"));
					cursor.moveToNext();
					courseId += courseid + ",";
				}
				courseId = courseId.substring(1, courseId.length() - 1);
			}
			// The cursor is closed before the network call, so only the joined id string is used
			// afterwards.
			cursor.close();
			String beginIndex = "0";
			String pagesize = "-1";
			params.add(new BasicNameValuePair("studentId", Memory.studentID
					.toString()));
			params.add(new BasicNameValuePair("courseId", courseId));
			params.add(new BasicNameValuePair("beginIndex", beginIndex));
			params.add(new BasicNameValuePair("pagesize", pagesize));
			//我买过的课程
			if(isbuyString == "1"){
				//获取接口返回信息 
	            	courseListJson = courseAction
	        				.getStudyCourseListForServer(Memory.studentID,Memory.ctrlCode);
	            	
			
			}else{
				
				//未买过的课程
			courseListJson = NetTool.absRequestWs("IGetMyCourseAppList", params,serverResoure.getServerUrl(2),"urn:IGetMyCourseAppList");
			}

			// A fresh list on each run keeps the rows of the previous mode from mixing with the
			// new ones.
			listData = new ArrayList<Subject>();

			if (courseListJson != null) {
				try {
					// Expects an object whose courseList field holds a JSON array. A missing key
					// or a non-string value is logged, and any items added before it stay in
					// listData.
					JSONObject jsonObject = new JSONObject(courseListJson);
					JSONArray subjectarry = new JSONArray(jsonObject
							.getString("courseList"));

					for (int i = 0; i < subjectarry.length(); i++) {
						Subject subject = new Subject();
						subject.setCourseImgUrl((String) subjectarry.getJSONObject(
								i).get("courseImgUrl"));
						subject.setCourseName((String) subjectarry
								.getJSONObject(i).get("courseName"));
						subject.setCourseId((String) subjectarry
								.getJSONObject(i).get("courseID"));
						listData.add(subject);
					}

				} catch (Exception e) {
					Log.e("JSON Error: ", e.toString());
				}
			} else {
				// Null when no response came back or the load failed (see the catch below), which makes
				// getlist show btnNoWords.
				listData = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			listData = null;
		}
	}

	public View.OnClickListener courseClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isbuy = (Button) findViewById(R.id.isbuy);
			nobuy = (Button) findViewById(R.id.nobuy);
			switch (v.getId()) {
			// 我买过的课
			case R.id.isbuy:
				isbuy.setEnabled(false);
				nobuy.setEnabled(true);
				// Disabling the tapped button blocks a repeat of the same load and re-enables the
				// other mode.
				prepareTask(1, R.string.loadding);
				break;
			// 未买过的课
			case R.id.nobuy:
				nobuy.setEnabled(false);
				isbuy.setEnabled(true);
				prepareTask(2, R.string.loadding);
				break;
			}
		}
	};

	@Override
	protected int runTask(int taskId) {
		try {
			// Task ids other than 1 and 2 skip subject and are returned unchanged.
			switch (taskId) {
			case 1:
				subject(1);
                return taskId;
			case 2:
				subject(2);
                return taskId;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			EUtil.WriteLogL("runTask()-------" + e.toString());
			// An exception returns id 2 whatever the task, but subject catches its own errors, so
			// this is reached only by errors outside them.
			return 2;
		}
		return taskId;
	}

	@Override
	protected void notifyTaskFinish(int taskId) {
		super.notifyTaskFinish(taskId);
		try {
			System.out.println(taskId + "response===");
			// Both tasks finish the same way, because getlist only reads the listData that subject
			// left behind.
			switch (taskId) {
			case 1:				
				getlist();
				break;
			case 2:				
				getlist();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.rigthButton:
			startActivity(new Intent(CourseListActivity.this, LoginActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the references held between loads once the activity is destroyed.
		listData = null;
		lookedCourse =null;
		cursor =null;
		courseListJson =null;
		isbuyString =null;
	}

}
