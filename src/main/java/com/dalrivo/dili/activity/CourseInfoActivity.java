/*
 * Shows one course's details and plays its lectures. onCreate reads the course id and purchase
 * flag from the launching Intent and queues a course-info task. runTask stores each server reply
 * in responseMap under its task id, and notifyTaskFinish reads it back. The course info reply
 * builds one row per lecture, with a button per courseware whose tag carries the ids onClick
 * needs. A click parses that tag and requests either a free or a paid video URL. Success opens
 * Player, a "NoBuy" reply opens CreateBillActivity, and a free clip played before purchase first
 * passes a typed verification dialog.
 */
package com.dalrivo.dili.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.util.app.BaseActivity;
import com.dalrivo.dili.R;
import com.dalrivo.dili.action.CourseAction;
import com.dalrivo.dili.action.Memory;
import com.dalrivo.dili.action.UtilTools;
import com.dalrivo.dili.adapter.DBHelper;
import com.dalrivo.dili.entry.Course;
import com.dalrivo.dili.entry.CourseWare;
import com.dalrivo.dili.entry.Lecture;
import com.dalrivo.dili.entry.LookedCourse;
import com.dalrivo.dili.entry.Paytype;
import com.dalrivo.util.AsyncImageLoader;
import com.dalrivo.util.CheckError;
import com.dalrivo.util.EUtil;
import com.dalrivo.util.StringUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * notes 课程详细信息
 * 
 */
public class CourseInfoActivity extends BaseActivity implements View.OnClickListener {
	private String TAG = "CourseInfoActivity.java";
	private UtilTools tools = new UtilTools();
	private CourseAction courseAction = CourseAction.getInstance();
	/**
	 * Holds the raw reply of each task, keyed by task id. runTask writes it and notifyTaskFinish
	 * reads it. A failed call leaves any earlier entry for that id in place.
	 */
	private Map<Integer, String> responseMap = new HashMap<Integer, String>();
	public final int TASK_GET_COURSE_INFO = 1;
	public final int TASK_GET_COURSE_VIDEO_URL = 2;
	public final int TASK_GET_COURSE_FREE_VIDEO_URL = 3;
	String courseId = "";
	String billID = "";
	String jie = "";   //网址中的字段
	/**
	 * The "-999" values and getWay "2" are sent unchanged in every paid video URL request.
	 */
	String cardNO = "-999";
	String cardClanTypeID = "-999";
	String getWay = "2";
	String lectureId = "";
	/**
	 * Reset to "0" before each click's tag is parsed, so a lecture without courseware requests
	 * courseware 0.
	 */
	String courseWareId = "0";
	String jiang = "";     //网址中的字段
	TextView topTitle;
	ImageView courseImg;
	TextView courseName;
	TextView coursePeriod;
	LinearLayout apView;
	TextView redpoint;
	TextView coursePirceDays;
	String isbuy;
	String price ="0";
    Intent freeintent;
	private int courseFee = 0;
	AlertDialog dlg ; //试听验证对话框
	/**
	 * Holds the challenge variant, 1 or 2, chosen when the verification dialog opens. The dialog's
	 * click listener reads it back.
	 */
	private int tag;  //随机数
	LookedCourse lookedCourse;
	private TextView btnLogin;

	/**
	 * Called from onDestroy. The image-load callback in showCourseInfo checks courseImg for null,
	 * so an image that arrives late is dropped instead of being set on a destroyed view.
	 */
	private void setAllNull() {
		responseMap = null;
		courseName = null;
		coursePeriod = null;
		courseImg = null;
		courseId = null;
		courseWareId = null;
		lectureId = null;
		isbuy = null;
		apView = null;
		lookedCourse = null;
		price = null;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate..");
		setContentView(R.layout.courseinfo);
		activities.add(this);
		try {
			// When isLinkNet returns null, gotoDefault runs and no views are wired or data
			// requested.
			if (tools.isLinkNet(this) == null) {
				tools.gotoDefault(this);
			} else {
				initData();
				hookClick();
				// The course info request must be queued after initData, because runTask reads
				// courseId and showCourseInfo uses the views found there.
				prepareTask(TASK_GET_COURSE_INFO,R.string.course_info_loading_free_url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new FootAction is created on every start, including each return to this screen.
		new FootAction(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume..");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected int runTask(int taskId) {
		try {
			switch (taskId) {
			case TASK_GET_COURSE_INFO:// 获取课程信息
				// The paid request sends the ids that onClick parsed from the button tag, the
				// billID set in showCourseInfo, and the fixed card and getWay fields.
				responseMap.put(taskId, courseAction.IGetCourseInfoForServer(courseId));
				break;
			case TASK_GET_COURSE_VIDEO_URL:// 获取视频访问URL
				responseMap.put(taskId,courseAction.IGetVideoUrlForServer(Memory.studentID, courseId, lectureId,
						courseWareId, billID ,jie, cardNO, cardClanTypeID, getWay,Memory.ctrlCode));
	    		break;
			case TASK_GET_COURSE_FREE_VIDEO_URL:// 获取视频免费视频访问URL
				responseMap.put(taskId,courseAction.IGetFreeCourseVideoUrlForServer(courseId, lectureId,courseWareId,Memory.ctrlCode));
				break;
			default:
				super.runTask(taskId);
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			EUtil.WriteLogL("runTask()----------" + e.toString());
		}
		// Returns the task id even after an exception, so notifyTaskFinish still runs for it and
		// finds no fresh reply.
		return taskId;
	}

	@Override
	protected void notifyTaskFinish(int taskId) {
		super.notifyTaskFinish(taskId);
		String r = null;
		try {
			switch (taskId) {
			case TASK_GET_COURSE_INFO:// 获取课程信息
				if (CheckError.check(responseMap.get(taskId), this)) {
					r = responseMap.get(taskId);
					showCourseInfo(r);
				}
				break;
			case TASK_GET_COURSE_VIDEO_URL:// 获取视频访问URL
				if (CheckError.check(responseMap.get(taskId), this)) {
					r = responseMap.get(taskId);
					String url = getVideoUrl(r);
					// getVideoUrl returns "" when the reply has no parsable videoUrl, so this
					// branch also catches malformed replies. If errorText is missing too, the
					// JSONException goes to the outer catch and nothing is shown.
					if(url == null || url.trim().equals("")){//没有地址时提示错误信息
						JSONObject json = new JSONObject(r);
						tools.toastShow(CourseInfoActivity.this,  json.getString("errorText"));
						return;
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					System.out.println("url======================="+url);
					intent.setClass(CourseInfoActivity.this, Player.class);
					intent.putExtras(bundle);
					startActivity(intent);
					
					// Runs after startActivity, so it updates only this activity's lookedCourse
					// and database row, not the data handed to Player.
					lookedCourse.setCourseId(courseId);
					lookedCourse.setIsBuy(1);
				 
					DBHelper.getInstance(this).updateIslisten(courseId);
				}else{
					// When CheckError.check rejects the reply, the exact text "NoBuy" sends the
					// user to billing with this course and its displayed price. Any other rejected
					// reply does nothing more here.
					if("NoBuy".equals(responseMap.get(taskId))){
						//没有购买，调到购买界面
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("prodID", courseId);
						bundle.putString("prodType", Paytype.buyType_course);
						bundle.putString("price", price);
						intent.setClass(CourseInfoActivity.this, CreateBillActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					}
					
				}
				break;
			case TASK_GET_COURSE_FREE_VIDEO_URL:// 获取视频免费访问URL
				if (CheckError.check(responseMap.get(taskId), this)) {
					r = responseMap.get(taskId);
					String url = getVideoUrl(r);
					if(url == null || url.trim().equals("")){//没有地址时提示错误信息
						JSONObject json = new JSONObject(r);
						tools.toastShow(CourseInfoActivity.this,  json.getString("errorText"));
						 return;
					}
					 freeintent = new Intent();
					 Bundle bundle = new Bundle();  
					bundle.putString("url", url);  
					System.out.println("url======================="+url);
					freeintent.setClass(CourseInfoActivity.this, Player.class);
 
					lookedCourse.setCourseId(courseId); 
					lookedCourse.setIsBuy(0);
					// lookedCourse is set before it goes into the bundle and is saved to the
					// database before playback. Free clips are recorded even if the verification
					// dialog is then dismissed.
					bundle.putSerializable("lookedCourse", lookedCourse);
					freeintent.putExtras(bundle);
					
				    DBHelper.getInstance(this).insertLookedCourse(lookedCourse);
					
					
					// Buyers (isbuy "1") start the free clip at once. Everyone else must pass the
					// verification dialog first.
					if("1".equals(isbuy)){
						 startActivity(freeintent);
						 return;
					}else{
						dlg = new AlertDialog.Builder(CourseInfoActivity.this).create();  
			            dlg.show(); 
			            Window window = dlg.getWindow();
			            // Clearing these focus flags and asking for a visible soft input lets the
			            // EditText in the dialog take keyboard input right away.
			            dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			            dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			            window.setContentView(R.layout.show_picture); 
			            ImageView jhpictureImageView  = (ImageView)window.findViewById(R.id.dalrivo_picture);
			            final EditText editText = (EditText)window.findViewById(R.id.edit_text);
			            editText.requestFocus();
			            final TextView errorTextView = (TextView)window.findViewById(R.id.error);
			            Button shiting  = (Button)window.findViewById(R.id.shiting);
			            
			            // Math.random() is in [0,1), so 1 + random*2 is in [1,3) and the cast
			            // gives 1 or 2. For example, 0.7 gives 2.4, which becomes 2 and shows the
			            // alternate picture.
			            tag = (int) (1+Math.random()*(2-1+1));
			            if(tag==2){
			            	jhpictureImageView.setImageResource(R.drawable.jhcom);
			            }
			            shiting.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The typed text must match the phrase paired with the picture
								// shown, tag 1 or tag 2. A wrong entry only reveals the error
								// text, and the dialog stays open for another try.
								if("示例课堂".equals(editText.getText().toString())&&tag==1||"sampleclass".equals(editText.getText().toString())&&tag==2){
									dlg.cancel();
									startActivity(freeintent);
								}else{
									errorTextView.setVisibility(View.VISIBLE);
								}
							}

						});
					}
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//针对两果课程重复点击处理
	final int MIN_CLICK_DELAY_TIME = 1000;
	/**
	 * Time of the last accepted click. Rejected clicks do not move it.
	 */
	long lastClickTime = 0;
	@Override
	public void onClick(View v) {
		long currentTime = Calendar.getInstance().getTimeInMillis();
        // Debounce: a click at 5000 ms is accepted, one at 5600 ms is ignored (600 is not above
        // 1000), and one at 6100 ms is accepted (1100).
        if(currentTime - lastClickTime > MIN_CLICK_DELAY_TIME){  
            lastClickTime = currentTime;
		System.out.println("点击----->"+ v.getId());
		Intent intent = new Intent();
		switch (v.getId()) {
	 
		 
		 
		case R.id.courseinfo_lecturelist_buy_button:
			System.out.println("点击----->"+ v.getTag());
			final String tag = (String) v.getTag();
			// The tag built in showCourseInfo has five comma-separated key=value fields. Field 4
			// is "jiang=<lecture number>", so for "…,jie=2,jiang=3" this gives "3".
			String jiangflag = StringUtil.split(StringUtil.split(tag, ",").get(4), "=").get(1);  //区分讲与节，就等于第几讲
			if(tag.startsWith("url:")){
				Bundle bundle = new Bundle();  
				bundle.putString("url", tag.substring(4));  
				intent.setClass(CourseInfoActivity.this, Player.class);
				intent.putExtras(bundle);
				startActivity(intent);
				return;
			}
			// Lecture 1 is free, so only a later lecture requires login. Without login the user is
			// sent to LoginActivity and no request is made.
			if (Integer.parseInt(jiangflag) !=1 && !Memory.isLogin) {//未登录提醒
				intent.putExtra("isLogin", true);
				intent.setClass(CourseInfoActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				System.out.println("courseFee====="+ courseFee);
				if(courseFee == 0){
					lectureId = "";
					courseWareId ="0";
					List<String> parmList = StringUtil.split(tag,",");
					// Fields 1 to 4 give the lecture id, courseware id, jie and jiang. jie and
					// jiang are the index fields the video URL request expects.
					lectureId = StringUtil.split(parmList.get(1), "=").get(1);
					jiang= StringUtil.split(parmList.get(4), "=").get(1);
					if(parmList.size() >2){
						courseWareId = StringUtil.split(parmList.get(2), "=").get(1);
						jie = StringUtil.split(parmList.get(3), "=").get(1);
					}
					// Lecture 1 uses the free URL task. Every other lecture uses the paid task,
					// whose reply may be "NoBuy".
					if(Integer.parseInt(jiang) ==1 ){
						prepareTask(TASK_GET_COURSE_FREE_VIDEO_URL, 0);
					}else{
						prepareTask(TASK_GET_COURSE_VIDEO_URL, 0);
					 }
				}else{
					// For a nonzero fee, the same tag parsing and request run only after the user
					// confirms this dialog. Cancel does nothing.
					new AlertDialog.Builder(CourseInfoActivity.this)
					.setTitle(getResources()
							.getString(R.string.alipay_ts))
					.setMessage(
						    getResources()
									.getString(R.string.freelisten_toast))
					.setPositiveButton(
							getResources().getString(
									R.string.Ensure),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface arg0,
										int arg1) {
									lectureId = "";
									courseWareId ="0";
									List<String> parmList = StringUtil.split(tag,",");
									lectureId = StringUtil.split(parmList.get(1), "=").get(1);
									jiang= StringUtil.split(parmList.get(4), "=").get(1);
									if(parmList.size() >2){
										courseWareId = StringUtil.split(parmList.get(2), "=").get(1);
										jie = StringUtil.split(parmList.get(3), "=").get(1);
										  
									}
									if(Integer.parseInt(jiang) ==1 ){
										prepareTask(TASK_GET_COURSE_FREE_VIDEO_URL, 0);
									}else{
										prepareTask(TASK_GET_COURSE_VIDEO_URL, 0);
									 }


								}

							})
					.setNegativeButton(
							getResources().getString(
									R.string.Cancel), null)
					.create().show();
					
				}
				
			 
			}
			break;
		// The left button always opens CourseListActivity as a new start; it does not simply
		// finish this screen.
		case R.id.leftButton:
			Intent goToCourseList = new Intent(this, CourseListActivity.class);
			startActivity(goToCourseList);
			break;
		}
        }
	}

	/**********
	 * MEHTODS
	 **********/
	private void initData() {
		Intent intent = getIntent();
		courseId = intent.getStringExtra("courseId");
		isbuy = intent.getStringExtra("isbuy");
		topTitle = (TextView) findViewById(R.id.topTitle);
		// The course id and isbuy come only from the launching Intent. A missing courseId stays
		// null and is sent as-is in the info request.
		lookedCourse =(LookedCourse) intent.getSerializableExtra("lookedCourse");
		lookedCourse = new LookedCourse();
		courseName = (TextView) findViewById(R.id.course_info_coursename);
		courseImg = (ImageView) findViewById(R.id.course_info_img_view);
		coursePirceDays = (TextView)findViewById(R.id.course_info_price_days);
		apView = (LinearLayout) findViewById(R.id.courseinfo_course_ap_id);
		btnLogin = (TextView) findViewById(R.id.rigthButton);
		findViewById(R.id.rigthButton).setVisibility(View.INVISIBLE);
		// The right button is hidden but still routed to onClick, where no case handles its id, so
		// a click on it does nothing.
		btnLogin.setOnClickListener(this);
	}

	private void hookClick() {
		findViewById(R.id.leftButton).setOnClickListener(this);
	}
	
	/**
	 * 课件顺序换转
	 */
	public String getCourseWareIndexStr(int orderNumber){
		// Splits the comma-separated resource into labels and returns the entry at orderNumber.
		// Callers pass 1-based numbers, so entry 0 is never used by showCourseInfo.
		List<String> orderNumberList = StringUtil.split((getResources().getString(R.string.coure_ware_index)),",") ;
		return orderNumber > orderNumberList.size() ? "" : orderNumberList.get(orderNumber);
	}
	/**
	 * A non-numeric or null orderNumber is caught and yields "", so labels fall back to an empty
	 * index.
	 */
	public String getCourseWareIndexStr(String orderNumber){
		 String orderNumberList ="";
		 try {
			int number =Integer.parseInt(orderNumber); 
			orderNumberList = getCourseWareIndexStr(number)  ;
		  } catch (Exception e) { 
		} 
		return orderNumberList;
	}
	
	/**
	 * Returns "" instead of throwing when the reply is not JSON or lacks videoUrl, and callers
	 * treat "" as "no address".
	 */
	private String  getVideoUrl(String result){
		 
		String  url="";
		try {
			JSONObject json = new JSONObject(result);
			url = json.getString("videoUrl");
			 
		} catch (Exception e) {
			e.printStackTrace();
			 
		}
		return url;
	}

	@SuppressLint("ResourceAsColor")
	private void showCourseInfo(String courseInfo) {
		System.out.println("courseJson ---->" + courseInfo);
		Course course = courseAction.IGetCourseInfoJSONData(courseInfo);
		this.billID = course.getBillID();
		// An empty billID becomes "0" because it is sent as-is in every later paid video URL
		// request.
		if(StringUtil.isEmpty(this.billID)){
			this.billID ="0";
		}
		// 1、图片显示
		AsyncImageLoader asyncImageLoader = new AsyncImageLoader();
		String imageUrl = "http://www.course-site.example" + course.getCourseImgUrl();
		Drawable cachedImage = asyncImageLoader.loadDrawable(this, imageUrl,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						if (courseImg != null && imageDrawable != null) {
							courseImg.setImageDrawable(imageDrawable);
						}
					}
				});
		// A cached drawable is shown at once. Otherwise a placeholder stays until the callback
		// sets the loaded image.
		if (cachedImage == null) {
			courseImg.setImageResource(R.drawable.v2_bg_video);
		} else {
			courseImg.setImageDrawable(cachedImage);
		}
		// 2、课程名称
		topTitle.setText(course.getName());
        courseName.setText(course.getName());
		// 3、课程讲的信息
		View coursrWareListLayout;
		Button courseWareListBuyButton;
		List<Lecture> lectureList = course.getLectureList();
		 
		// The displayed price is derived from the lecture count minus the free first lecture. Five
		// lectures give "4", shown as "￥4元", and the same string is passed to billing on "NoBuy".
		price = String.valueOf(lectureList.size() - 1);
		coursePirceDays.setText("￥"+ price +"元" );
		for (int i = 0; i < lectureList.size(); i++) {
			Lecture lecture = lectureList.get(i);
			LinearLayout lectureLayout = (LinearLayout) getLayoutInflater()
					.inflate(R.layout.courseinfo_lecture, null);
			TextView lectureNameTextView = (TextView) lectureLayout
					.findViewById(R.id.courseinfo_lecturelist_name);

			// The "##" placeholder in the lecture label becomes the index text for i+1. The first
			// row therefore uses entry 1 of coure_ware_index.
			lectureNameTextView.setText(getResources().getString(R.string.lecture_ware_text).replace("##",getCourseWareIndexStr(String.valueOf((i+1))))
					+ " " + lecture.getName());
			// Only the first lecture's name view is disabled. Its buttons stay clickable.
			if(i==0){//第一讲默认可听
				lectureNameTextView.setEnabled(false);
			}
 			
			LinearLayout courseWareListContentLayout = (LinearLayout) lectureLayout.findViewById(R.id.courseinfo_lecturelist_info_layout);
			if(!StringUtil.isEmpty(lecture.getList())){
				for (int j = 0; j < lecture.getList().size(); j++) {
					CourseWare courseware = lecture.getList().get(j);
					coursrWareListLayout = getLayoutInflater().inflate(
							R.layout.course_ware_list, null);
					courseWareListBuyButton = (Button) coursrWareListLayout
							.findViewById(R.id.courseinfo_lecturelist_buy_button);
					courseWareListBuyButton.setOnClickListener(this);
					courseWareListBuyButton.setText(getResources().getString(R.string.coure_ware_text).replace("##",getCourseWareIndexStr(courseware.getOrderNumber())));
					// This tag is the only link between a button and its ids. onClick relies on
					// this field order, with jiang fifth, so changing it here requires changing
					// the parsing there.
					courseWareListBuyButton.setTag("courseid="
							+ course.getCourseId() + ","
							+ "lecture=" + lecture.getLectureId() + ","
							+ "courseWare=" + courseware.getId() + ","
							+ "jie=" + (j+1) + ","
							+ "jiang=" + (i + 1));//第一讲赠送
					// Green marks a playable button: always for lecture 1, and for every lecture
					// once isbuy is "1". Other buttons keep the layout's default background.
					if(i==0){
						courseWareListBuyButton.setBackgroundResource( R.drawable.bt_green);//第一讲可听
					}else{
						if("1".equals(isbuy)){//买过后全部变可听
							courseWareListBuyButton.setBackgroundResource( R.drawable.bt_green);
						}
					}
					
					courseWareListContentLayout.addView(coursrWareListLayout);
				}
				
			}else{
				
				coursrWareListLayout = getLayoutInflater().inflate(
						R.layout.course_ware_list, null);
				courseWareListBuyButton = (Button) coursrWareListLayout
						.findViewById(R.id.courseinfo_lecturelist_buy_button);
				courseWareListBuyButton.setOnClickListener(this);
				// 0=第一节 
				courseWareListBuyButton.setText("第一节" );
        			  
				courseWareListBuyButton.setTag("courseid="
						+ course.getCourseId() + ","
						+ "lecture=" + lecture.getLectureId() + ","
						+ "courseWare=0"+ ","
						+ "jie=" + ","
						+ "jiang=" + (i + 1));//第一讲赠送
				if(i==0){
					courseWareListBuyButton.setBackgroundResource( R.drawable.bt_green);//第一讲可听
				}else{
					if("1".equals(isbuy)){//买过后全部变可听
						courseWareListBuyButton.setBackgroundResource( R.drawable.bt_green);
					}
				}
				
				courseWareListContentLayout.addView(coursrWareListLayout);
			}
			
		    // Rows are appended in lecture order. Each call adds to apView without clearing it, so
		    // the course info task runs once per onCreate.
		    apView.addView(lectureLayout);
			 
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		setAllNull();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	 

}
