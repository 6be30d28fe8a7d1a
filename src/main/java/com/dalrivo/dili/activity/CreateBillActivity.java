/*
 * Runs the checkout screen for one product. It asks the server to confirm the bill, shows the
 * price and course name, and lets the user pick Alipay or WeChat. Pressing the pay button then
 * builds the bill on the server and routes by the returned bill ID. A free product goes straight
 * to BillFinishActivity, Alipay goes through AlixPay, and WeChat is paid through the ipaynow
 * plugin after a server-signed message. Tasks 1 and 2 are started with prepareTask. runTask stores
 * each raw reply in responseMap under its task id, and notifyTaskFinish reads it back by the same
 * id. The WeChat result returns asynchronously to onIpaynowTransResult.
 */
package com.dalrivo.dili.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.android.util.app.BaseActivity;
import com.ipaynow.wechatpay.HttpUtil;
import com.ipaynow.wechatpay.MyLoading;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.wechatpay.plugin.utils.MerchantTools;
import com.ipaynow.wechatpay.plugin.utils.PreSignMessageUtil;
import com.ipaynow.wechatpay.plugin.view.IpaynowLoading;
import com.dalrivo.alipay.AlixPay;
import com.dalrivo.dili.R;
import com.dalrivo.dili.action.BillAction;
import com.dalrivo.dili.action.Memory;
import com.dalrivo.dili.action.UtilTools;
import com.dalrivo.dili.adapter.DBHelper;
import com.dalrivo.dili.entry.LookedCourse;
import com.dalrivo.dili.entry.Paytype;
import com.dalrivo.util.CheckError;
import com.dalrivo.util.EUtil;
import com.dalrivo.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateBillActivity extends BaseActivity implements
		OnClickListener,ReceivePayResult {
	private String TAG = "CreateBillActivity.java";
	private String ctrlCode;
	
	/**
	 * Raw server reply per task id. runTask writes it and notifyTaskFinish reads it, so a task
	 * whose call threw leaves null here.
	 */
	private Map<Integer, String> responseMap = new HashMap<Integer, String>();
	private BillAction billAction = BillAction.getInstance();
	
	private Button pay4alipay;
	/**
	 * Starts as Alipay and changes only in the chooser dialog. It is sent as a string when the
	 * bill is built and decides the payment route afterwards.
	 */
	private int paytype = Paytype.alipay;
	
	private TextView bill_totalPirce_txt = null;
	private TextView bill_coursename_txt = null;
	private ImageView createbillClose=null;

	
	private String billInfoJson = null;
	private String buildBillInfo = null; // 创建订单返回结果
	private String prodType;
	private String prodID;
	private String price;
	private String studnetId;
	private String prodName;
	/**
	 * Stays "0" in this class and is passed with both server requests and with every navigation to
	 * BillFinishActivity.
	 */
	private String beanFee = "0";
	private UtilTools tools = new UtilTools();
	private LookedCourse lookedCourse = new LookedCourse();
	
	private static ProgressDialog progressDialog = null; 
    /**
     * Static so the AsyncTask can read it. payNowpay sets it just before starting GetMessage, and
     * doInBackground prefixes the signature with it.
     */
    private static String preSignStr;
    
     /**
      * 微信支付SDK核心类
      */
     private WechatPayPlugin weChatPlugin;

     /**
      * 用来展示loading的view
      */
     private IpaynowLoading loading;

    private PreSignMessageUtil preSign = new PreSignMessageUtil();
    /**
     * Kept because the plugin callback carries no bill ID, yet the success screen needs it.
     */
    private String payBillId = null;//接收支付消息成功，跳转使用billId
    
    private LinearLayout createpay_zhifubao=null;
    private LinearLayout createpay_weixin=null;
    private LinearLayout window_widht_set = null;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate..");
		setContentView(R.layout.createbill);
		activities.add(this);
		try {
			// Without a connection initData never runs, so the views and weChatPlugin stay null
			// and no bill task starts.
			if (tools.isLinkNet(this) == null) {
				tools.gotoDefault(this);
			} else {
				prodType = this.getIntent().getStringExtra("prodType");
				prodID = this.getIntent().getStringExtra("prodID");
				price = this.getIntent().getStringExtra("price");
				studnetId = Memory.studentID;
				ctrlCode = Memory.ctrlCode;
				initData();
				prepareTask(1, R.string.loadding);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Re-checked every time the screen becomes visible, not only on creation.
		if (tools.isLinkNet(this) == null) {
			tools.gotoDefault(this);
		} 
		Log.i(TAG, "Start..");
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CreateBillActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CreateBillActivity");
		MobclickAgent.onPause(this);
	}
	private void setAllNull() {
		responseMap = null;
		billInfoJson = null;
		pay4alipay = null;
		billAction = null;
		tools = null;
	}

	private void stopSetNull() {
		bill_totalPirce_txt = null;
		bill_coursename_txt = null;
		createbillClose=null;
	}

	@Override
	protected void onRestart() {
		Log.i(TAG, "Restart..");
		super.onRestart();
	}

	@Override
	protected void onStop() {
		Log.i(TAG, "Stop..");
		// 无网络时未初始化支付插件
		if (weChatPlugin != null) {
			// Guarded because the plugin exists only after initData, which is skipped when
			// offline.
			weChatPlugin.onActivityDestroy();
		}
		super.onStop();
		stopSetNull();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestory..");
		super.onDestroy();
		setAllNull();
	}

	@Override
	protected int runTask(int taskId) {
		super.runTask(taskId);
		try {
			switch (taskId) {
			case 1: 
				System.out.println(taskId + "response===");
				// Task 1 confirms the product with the server; the reply JSON feeds showData.
				billInfoJson = billAction.IConfirmBillForServer(prodType, prodID, beanFee, studnetId,ctrlCode);
				responseMap.put(taskId, billInfoJson);
				break;
			case 2: // 创建订单
				System.out.println(taskId + "response===");
				String promoCode = getResources().getString(R.string.promoCode);
				// Task 2 creates the bill with the currently chosen pay type and the promo code
				// from resources; the reply must hold billID.
				buildBillInfo = billAction.IBuildBillForServer(
						String.valueOf(paytype), prodType, prodID, beanFee,
						studnetId, ctrlCode,promoCode);
				System.out.println("buildBillInfo：" + buildBillInfo);
				responseMap.put(taskId, buildBillInfo);
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
			EUtil.WriteLogL("CreateBIllActivity runTask error----------"
					+ e.toString());
		}
		return taskId;
	}

	@Override
	protected void notifyTaskFinish(int taskId) {
		super.notifyTaskFinish(taskId);
		try {
			// 处理响应数据
			String returnObj = responseMap.get(taskId);
			switch (taskId) {
			case 1:
				System.out.println(taskId + "response===");
				// CheckError.check decides whether the reply is usable; otherwise the raw reply is
				// toasted as the message.
				if (CheckError.check(returnObj, this)) {
					showData(returnObj);
				} else {
					tools.toastShow(this, returnObj);
				}
				break;
			case 2: // 返回订单信息存入表中
				try {
					System.out.println(taskId + "response===");
					if (CheckError.check(returnObj, this)) {
						JSONObject jsonobject = new JSONObject(returnObj);
						String billId = (String) jsonobject.get("billID");
						payBillId=billId;
						// Price is the intent extra parsed as an integer, so any price of "0"
						// takes the free branch whatever pay type is chosen. A non-numeric price
						// throws, and the outer catch logs it.
						if (paytype == Paytype.alipay && Integer.parseInt(price)>0 ) { 
							// 调用支付宝
							AlixPay alixPay = new AlixPay(this);
							alixPay.pay(billId,prodName,price,"购买课程",prodType,prodID,beanFee);
						} else if (paytype == Paytype.weixin&& Integer.parseInt(price)>0) { // 调用微信支付
							// Converts yuan to fen for the plugin; for example, price "25" becomes
							// "2500", which prePayMessage puts in mhtOrderAmt.
							int wxPrice=Integer.parseInt(price)*100;
							payNowpay(billId,wxPrice+"");
						}else{ //价格是免费的直接跳转
							Intent intent = new Intent(CreateBillActivity.this,
									BillFinishActivity.class);
							intent.putExtra("billId", billId);
							intent.putExtra("payTypeId", String.valueOf(paytype));
							intent.putExtra("prodType", prodType);
							intent.putExtra("prodID", prodID);
							intent.putExtra("beanFee", beanFee);
							intent.putExtra("prodName", prodName);
							lookedCourse.setCourseId(prodID);
							lookedCourse.setIsBuy(1);
							DBHelper.getInstance(this).insertLookedCourse(lookedCourse);
							CreateBillActivity.this.startActivity(intent);
						}
					} else {
						tools.toastShow(this, returnObj);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply that passes CheckError but has no parsable billID is shown to the
					// user raw.
					tools.toastShow(this, returnObj);
				}
				break;

			case 3:
				System.out.println(taskId + "response===");
				if (returnObj != null && !"".equals(returnObj)
						&& Integer.parseInt(returnObj) > 0) {
					if (Integer.parseInt(price) < Integer.parseInt(returnObj)) {

					}
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			EUtil.WriteLogL("courseInfoActivity notifyTaskFinish error----------"
					+ e.toString());
		}

	}

	@Override
	protected void finishActivity() {
		super.finishActivity();
	}

	@Override
	public void onClick(View view) {
		System.out.println("view:" + view.getId());
		// Both payment rows only open the chooser; only the pay button builds the bill, using
		// whatever paytype is set at that moment.
		switch (view.getId()) {
		case R.id.window_widht_set: // 关闭
			finish();
			break;
		case R.id.create_pay_zhifubao:   //支付宝
			showPayTypeAlert();
			break;
		case R.id.create_pay_weixin:   //微信
			showPayTypeAlert();
			break;

		case R.id.createbill_btn_alipay:
			// 生成订单
			MobclickAgent.onEvent(this, "p_createBill_btn_byAlipay", 1);
			prepareTask(2, R.string.loadding);
		}
	}

	private void hookClick() {
		pay4alipay.setOnClickListener(this);
		window_widht_set.setOnClickListener(this);
		createpay_zhifubao.setOnClickListener(this);
		createpay_weixin.setOnClickListener(this);
	}

	/**
	 * The plugin is initialised first because the loading view comes from it. hookClick runs last
	 * because it needs every view already found.
	 */
	private void initData() {
		weChatPlugin = WechatPayPlugin.getInstance().init(this);
	    loading = weChatPlugin.getDefaultLoading();
		bill_totalPirce_txt = (TextView) findViewById(R.id.createbill_totalPrice);
		bill_coursename_txt = (TextView) findViewById(R.id.createbill_coursename);
		createbillClose = (ImageView)findViewById(R.id.createbillClose);
		pay4alipay=(Button)findViewById(R.id.createbill_btn_alipay);
		createpay_zhifubao=(LinearLayout)findViewById(R.id.create_pay_zhifubao);
		createpay_weixin=(LinearLayout)findViewById(R.id.create_pay_weixin);
		window_widht_set=(LinearLayout)findViewById(R.id.window_widht_set);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth(); // 屏幕宽度
		LinearLayout.LayoutParams lParams =new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        // The panel is 120 px narrower than the screen; a 1080 px wide display gives 960.
        lParams.width=width-120;
        window_widht_set.setLayoutParams(lParams);
		
		
		this.hookClick();

	}

	/**
	 * Fills the views only when the reply's prodType equals Paytype.buyType_course. The local
	 * prodType shadows the field, and the displayed price comes from the intent, not the reply.
	 * prodName is stored for the Alipay call and the free-branch extras.
	 */
	protected void showData(String jsonStr) {
		if (jsonStr != null && !"".equals(jsonStr)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				String prodType = String.valueOf(jsonObject.get("prodType"));
				prodName = (String)jsonObject.get("prodName");
				JSONObject prodDetail = jsonObject.getJSONObject("prodDetail");
				if (!StringUtil.isEmpty(prodDetail)) {
					if (prodType.equals(Paytype.buyType_course)) {
						bill_totalPirce_txt.setText(getString(R.string.createbill_totalPrice_start)
								+ price
								+ getString(R.string.createbill_totalPrice_end));
						bill_coursename_txt.setText(prodDetail
								.getString("coursename"));
						String grade = prodDetail.getString("grade").replace(
								"null", "");
					}

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * 调用微信支付
	 */
	private void payNowpay(String billID,String billPrice) {
		// 检查手机的网络状态
		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Proceeds only with an active, connected network; otherwise it shows a toast and nothing
		// is sent.
		if (info != null && info.isConnected()) {
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss",
					Locale.CHINA);
			// 创建订单时间
			String mhtOrderStartTime = df.format(new Date());
			// 填好订单信息, 等待服务器进行签名
			prePayMessage(billID,billPrice, mhtOrderStartTime);
			// Order matters here: prePayMessage must fill preSign before the pre-sign string is
			// generated, and preSignStr must be set before GetMessage reads it on its worker
			// thread.
			preSignStr = preSign.generatePreSignMessage();
			// 等待网络访问完成后的回调OnIpaynowTransResult
			GetMessage gM = new GetMessage();
			// The whole pre-sign string is URL-encoded into a single paydata form field for the
			// signing server.
			gM.execute("paydata=" + MerchantTools.urlEncode(preSignStr));
		} else {
			Toast.makeText(this, "请检查手机网络", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 填好订单信息, 等待服务器进行签名
	 * 
	 * @param mhtOrderNo
	 *            商户订单号
	 * @param billPrice
	 *            商品金额, 单位为分
	 * @param mhtOrderStartTime
	 *            订单创建时间
	 */
	private void prePayMessage(String mhtOrderNo,String billPrice, String mhtOrderStartTime) {
		// 商户应用编号(从e+平台上获取)
		preSign.appId = "YOUR_IPAYNOW_APP_ID";
		// 商户订单号
		preSign.mhtOrderNo = mhtOrderNo;
		// 商品名称
		preSign.mhtOrderName = "buyCourse";
		// 商品金额, 单位为分
		preSign.mhtOrderAmt = billPrice;
		// 商品详情
		preSign.mhtOrderDetail = "buyCourse";
		// 订单创建时间, 格式为yyyyMMddHHmmss
		preSign.mhtOrderStartTime = mhtOrderStartTime;
		// 商户保留域
		preSign.mhtReserved = "buyCourse";
		// 接收支付成功通知的页面
		preSign.notifyUrl = "https://pay-server.example/servlet/ipaynotify.do";
		// 订单类型
		preSign.mhtOrderType = "01";
		// 156为人民币
		preSign.mhtCurrencyType = "156";
		// 订单超时时间
		preSign.mhtOrderTimeOut = "3600";
		preSign.mhtCharset = "UTF-8";
		// 13为微信
		preSign.payChannelType = "13";
	}
	/**
	 * Only respCode "00" leads anywhere: it opens the finish screen with payBillId and closes this
	 * activity. Every other code just toasts a readable status, and a null response is ignored.
	 */
	@Override
	public void onIpaynowTransResult(ResponseParams resp) {
		// 此处的code, 建议结合商户的订单查询接口, 最终才确定交易是否成功
		if(resp != null){
			String respCode = resp.respCode;
			String errorCode = resp.errorCode;
			String respMsg = resp.respMsg;
			StringBuilder temp = new StringBuilder();
			if (respCode.equals("00")) {
				temp.append("交易状态:成功");
				temp.append("交易状态:成功");
				Intent intent = new Intent(CreateBillActivity.this,
						BillFinishActivity.class);
				intent.putExtra("billId", payBillId);
				intent.putExtra("payTypeId", String.valueOf(Paytype.weixin));
				intent.putExtra("prodType", prodType);
				intent.putExtra("prodID", prodID);
				intent.putExtra("beanFee", beanFee);
				startActivity(intent);
				finish();
			} else if (respCode.equals("02")) {
				temp.append("交易状态:取消");
			} else if (respCode.equals("01")) {
				temp.append("交易状态:失败").append("\n").append("错误码:")
						.append(errorCode).append("原因:" + respMsg);
			} else if (respCode.equals("03")) {
				temp.append("交易状态:未知").append("\n").append("原因:" + respMsg);
			} else {
				temp.append("respCode=").append(respCode).append("\n")
						.append("respMsg=").append(respMsg);
			}
			// 显示交易结果
			Toast.makeText(this, temp.toString(), Toast.LENGTH_LONG).show();
			
		}
	}
	
	/**
	 * Posts the pre-sign message to the merchant server and appends the returned signature. The
	 * final message is preSignStr followed by "&mhtSignature=<sig>&mhtSignType=MD5".
	 */
	public class GetMessage extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String msg = params[0];
			// 请求商户服务端获取签名
			String needcheckReturn = HttpUtil
					.post("https://pay-server.example/servlet/ipayAppNotify.do", msg);
			// Trims surrounding whitespace or a trailing newline from the reply so it does not end
			// up inside the signed message.
			needcheckReturn = needcheckReturn.trim();
			// 原文固定拼接模板
			String needcheckmsg = "mhtSignature=" + needcheckReturn
					+ "&mhtSignType=MD5";
			return preSignStr + "&" + needcheckmsg;
		}

		// 经过签名之后的最终报文
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Replaces every occurrence of the reserved value with its URL-encoded form. That
			// includes the order name and detail, which share the value; "buyCourse" encodes to
			// itself, so today the message is unchanged.
			if (result.contains(preSign.mhtReserved)
					&& !TextUtils.isEmpty(preSign.mhtReserved)) {
				result = result.replace(preSign.mhtReserved,
						URLEncoder.encode(preSign.mhtReserved));
			}
			// callResultReceiver的应用
			loading.dismiss();
			Log.i("收到的请求信息", result);
			
			weChatPlugin.setCustomDialog(new MyLoading(CreateBillActivity.this)).setCallResultReceiver(CreateBillActivity.this).pay(result);
		}
	}
	//选择支付类型
	 @SuppressWarnings("deprecation")
	private void showPayTypeAlert(){
		 AlertDialog dlg = new AlertDialog.Builder(CreateBillActivity.this).create();
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.createbill_paytype);
			WindowManager.LayoutParams wl = window.getAttributes();
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
	        int width = wm.getDefaultDisplay().getWidth(); // 屏幕宽度
	        wl.width=width-120;
            window.setAttributes(wl);
            LinearLayout closeWindow=(LinearLayout)window.findViewById(R.id.goCloseWindow);
			closeWindow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.cancel();
				}
			});
			LinearLayout zfbWindow=(LinearLayout)window.findViewById(R.id.pay_zhifubao);
			zfbWindow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Exactly one payment row stays visible, mirroring the chosen type; the dialog
					// closes after the choice.
					paytype=Paytype.alipay;//支付宝
					createpay_zhifubao.setVisibility(View.VISIBLE);
	        		createpay_weixin.setVisibility(View.GONE);
	        		dlg.cancel();
				}
			});
			LinearLayout weixinWindow=(LinearLayout)window.findViewById(R.id.pay_weixin);
			weixinWindow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					paytype=Paytype.weixin;//微信
					createpay_zhifubao.setVisibility(View.GONE);
	        		createpay_weixin.setVisibility(View.VISIBLE);
	        		dlg.cancel();
				}
			});
			
	 }
}
