/*
 * Takes an amount for a gas station and pays it from the account balance after a payment password
 * is entered. onCreate reads the station ID and gun number from the intent and closes when the ID
 * is not positive. It also builds a notice line from the login user's reward and fee texts.
 * onZhiFuClick checks the amount in cents and asks the server to create an order. On the
 * MSG_CREATE_ORDER reply, the parsed order's amount and coupon are shown in a password popup. The
 * popup's inputFinish sends the payment for that order's ID, and the MSG_ZHI_FU reply closes the
 * screen with RESULT_OK.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.GridPasswdPopupWindow;
import com.fenvato.R;
import com.fenvato.utils.AppUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.L;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.PayOrder;
import com.fenvato.vo.User;

public class ZhiFuActivity extends BaseActivity implements GridPasswdPopupWindow.OnPasswordInputFinish {
	private EditText edt_pay_money;
	private RadioButton btn_zhifubao;
	private RadioButton btn_yinlian;
	private RadioButton btn_xianchao;
	private RadioButton btn_xinyong;
	private RadioButton btn_weixin;
	private RadioButton btn_zhanghuyue;

	private TextView btn_commit;
	private TextView txt_attention;

	LinearLayout layout_zhifufangshi;

	/**
	 * Station and gun sent with CreateOrder; they are read from the "gasid" and "gunnumber" extras
	 * and default to 0.
	 */
	private int gasStationId;
	private int gasStationGunNumber;

	private String orderInfo;
	private User loginUser;

	/**
	 * Holds the created order between the MSG_CREATE_ORDER reply and the password entry. Its ID
	 * names the order paid in inputFinish, and it is cleared when parsing fails.
	 */
	private PayOrder payOrder;

	/**
	 * Payment type codes; onZhiFuClick always sends ZHIFU_TYPE_ZHANGHUYUE.
	 */
	public static final int ZHIFU_TYPE_ZHI_FU_BAO = 1;
	public static final int ZHIFU_TYPE_WEI_XIN = 2;
	public static final int ZHIFU_TYPE_YIN_LIAN = 3;
	public static final int ZHIFU_TYPE_XIAN_CHAO = 4;
	public static final int ZHIFU_TYPE_XIN_YONG = 5;
	public static final int ZHIFU_TYPE_ZHANGHUYUE = 6;

	private static final int INNER_ZHIFU = 7; // 内部支付

	private static final int EXTRA_ZHIFU_ZHIFUBAO = 8; // 第三方支付
	private static final int EXTRA_ZHIFU_WEIXIN = 9; // 第三方支付
	private static final int EXTRA_ZHIFU_YINLIAN = 10; // 第三方支付

	private static final int CREATEORDER = 11;

	private static final int MSG_SEND_CODE = 12;

	/**
	 * Request tags passed to CommonStringCallback and matched against message.what in updateUI.
	 */
	private static final int MSG_CREATE_ORDER = 13;

	private static final int MSG_ZHI_FU = 14;

	private GridPasswdPopupWindow gridPasswdPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhi_fu);
		loginUser = AppUtils.getApplication().getLoginUser();
		payOrder = new PayOrder();
		gasStationId = getIntent().getIntExtra("gasid", 0);
		gasStationGunNumber = getIntent().getIntExtra("gunnumber", 0);
		// finish() only marks the activity to close, so the rest of onCreate still runs before it
		// goes away.
		if (gasStationId <= 0) {
			Toast.makeText(this, "对方加油站不存在", Toast.LENGTH_SHORT).show();
			finish();
		}

		edt_pay_money = findViewById(R.id.edt_pay_money);
		btn_zhifubao = findViewById(R.id.btn_zhifubao);
		btn_weixin = findViewById(R.id.btn_weixin);
		btn_yinlian = findViewById(R.id.btn_yinlian);
		btn_xianchao = findViewById(R.id.btn_xianchao);
		btn_xinyong = findViewById(R.id.btn_xinyong);
		btn_zhanghuyue = findViewById(R.id.btn_zhanghuyue);
		btn_commit = findViewById(R.id.btn_commit);
		txt_attention = findViewById(R.id.txt_attention);

		layout_zhifufangshi = findViewById(R.id.layout_zhifufangshi);

		// The popup reports the entered password back through this activity's inputFinish.
		gridPasswdPopupWindow = new GridPasswdPopupWindow(ZhiFuActivity.this, this);

		// The section holding the payment-method radio buttons is hidden, so no method choice is
		// offered.
		layout_zhifufangshi.setVisibility(View.GONE);

		// Joins the non-blank user notices with a full-width comma; when all are blank the
		// attention text is hidden, otherwise it shows the joined notices.
		String attentionText = "";
		if (!StringUtils.isBlank(loginUser.RewardPayonline)) {
			attentionText += loginUser.RewardPayonline;
		}

		if (!StringUtils.isBlank(loginUser.LimitReward)) {
			if (!StringUtils.isBlank(attentionText))
				attentionText += "， ";
			attentionText += loginUser.LimitReward;
		}

		if (!StringUtils.isBlank(loginUser.MinfeeFirst)) {
			if (!StringUtils.isBlank(attentionText))
				attentionText += "， ";
			attentionText += loginUser.MinfeeFirst;
		}

		if (StringUtils.isBlank(attentionText))
			txt_attention.setVisibility(View.INVISIBLE);
		else
			txt_attention.setText(attentionText);
	}

	public void onBackClick(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d("YinLian requestCode:" + requestCode);
		// Without result data there is no pay_result to read, so nothing is reported.
		if (data == null) {
			return;
		}

		// Compared without regard to case. "success" closes this screen with RESULT_OK. "fail" and
		// "cancel" only show a message and keep the screen open. Any other value is ignored.
		String payResult = data.getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			Toast.makeText(ZhiFuActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		} else if (payResult.equalsIgnoreCase("fail")) {
			Toast.makeText(ZhiFuActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
		} else if (payResult.equalsIgnoreCase("cancel")) {
			Toast.makeText(ZhiFuActivity.this, "用户取消了支付", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @return the money in cents, or -1 if the input is invalid
	 */
	private int validateMoney() {
		String strmoney = edt_pay_money.getText().toString();
		if (!StringUtils.isNumber(strmoney)) {
			Toast.makeText(ZhiFuActivity.this, "请输入支付金额", Toast.LENGTH_SHORT).show();
			return -1;
		}
		// Converts yuan to cents and truncates: "12.34" gives 1234, while "0.005" gives 0.5, which
		// is cast to 0 and rejected below.
		int money = (int) (Double.parseDouble(strmoney) * 100);
		if (money <= 0) {
			Toast.makeText(ZhiFuActivity.this, "请输入大于1分的金额", Toast.LENGTH_SHORT).show();
			return -1;
		}

		return money;
	}

	public void onZhiFuClick(View v) {
		int money = validateMoney();
		// validateMoney has already shown the reason to the user, so returning is enough here.
		if (money <= 0)
			return;

		HttpUtils.getIntance().CreateOrder(loginUser.Token, gasStationId, gasStationGunNumber, ZHIFU_TYPE_ZHANGHUYUE,
				money, new CommonStringCallback(handler, MSG_CREATE_ORDER));

		String s = loginUser.UserMobile;

		loadingDialog.show("创建订单...");
	}

	@Override
	protected void updateUI(JsonMsg message) {
		super.updateUI(message);

		switch (message.what) {
		case MSG_CREATE_ORDER: {
			int payType = loadingDialog.getIntTag();
			// A parsed order opens the password popup, anchored on layout_pay, with its amount and
			// coupon; a failed parse resets payOrder instead.
			if (payOrder.parsePayOrder(message.jsonData)) {
				gridPasswdPopupWindow.show(findViewById(R.id.layout_pay), payOrder.PayMoney, payOrder.CouponUse);
			} else
				payOrder.clear();
		}
			break;
		case MSG_ZHI_FU:
			// Dismisses the popup, reports success and returns RESULT_OK to the caller.
			gridPasswdPopupWindow.dismiss();
			Toast.makeText(ZhiFuActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	/**
	 * 完成密码输入操作
	 *
	 * @param password 输入的支付密码
	 */
	@Override
	public void inputFinish(String password) {
		// Sends the password with the order ID kept from the MSG_CREATE_ORDER reply, so payOrder
		// must already hold a parsed order.
		loadingDialog.show("支付中...");
		HttpUtils.getIntance().ZhiFu(loginUser.Token, payOrder.ID, password, new CommonStringCallback(handler, MSG_ZHI_FU));
	}

	public void startCount() {
		// Counts down 120 seconds in 1-second ticks and shows the whole seconds left on
		// btn_commit; for example, 45000 ms left shows "45s". The button stays disabled until
		// onFinish restores its text and enables it.
		CountDownTimer countDownTimer = new CountDownTimer(120000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				btn_commit.setText(millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				btn_commit.setText("获取支付验证码");
				btn_commit.setEnabled(true);
			}
		};
		btn_commit.setEnabled(false);
		countDownTimer.start();
	}
}
