/*
 * Runs a membership purchase screen: the user picks one of three plans and a number of years, and
 * the screen asks the server for a WeChat pay order, then hands that order to the WeChat app.
 * Radio group changes call payTs, payTk or payYx, which reset the icons, the price labels and the
 * year field, and PayTextWatcher then recomputes the total from getPrice. The pay button (through
 * pay) or an order passed in the launching intent (through pay2) calls API.getWXOrder, and
 * PayApiListener turns the reply into a PayReq and saves its order number. payTk and PRICE_TK are
 * shared state that the tier buttons set and that pay reads.
 */
package com.elretor.bookapp.ui.activity;

import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elretor.bookapp.R;
import com.elretor.bookapp.common.API;
import com.elretor.bookapp.entities.OrderEntity;
import com.elretor.bookapp.entities.WXOrderEntity;
import com.elretor.bookapp.ui.BaseActivity;
import com.elretor.bookapp.utils.FontUtils;
import com.elretor.bookapp.utils.PromptManager;
import com.elretor.bookapp.utils.SharedPeferencesUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	/**
	 * Yearly prices in yuan, as the "元/年" labels show; PRICE_TK1 and PRICE_TK2 are the two tiers
	 * offered under the rb_tk plan.
	 */
	private static final int PRICE_TK1 = 2380;
	private static final int PRICE_TS = 388;
	private static final int PRICE_TK2 = 2980;
	private static final int PRICE_YX = 29800;
	/**
	 * Current yearly price for the rb_tk plan, switched between PRICE_TK1 and PRICE_TK2 in
	 * onCheckedChanged and multiplied by the year count in pay.
	 */
	private int PRICE_TK = PRICE_TK1;

	private ImageButton ib_back;
	private Button btn_pay;

	/** 微信支付获取订单 */
	private static final int GET_WX_ORDER = 5213421;

	private RadioButton rb_ts;
	private RadioButton rb_tk;
	private RadioButton rb_yx;

	private ImageView iv_tk;

	private EditText et_years;
	private TextView tv_price;
	private TextView tv_money;

	private RadioGroup rg_pay;
	private RadioGroup rg_huiyuan;
	private RadioButton rb_erji;
	private RadioButton rb_sanji;

	/**
	 * WeChat API handle, created and registered in init and used by PayApiListener to send the pay
	 * request.
	 */
	private IWXAPI api;

	/**
	 * Tier code sent only with rb_tk orders: "4" or "5" from the tier buttons, or the trimmed
	 * groupid of an intent order; it stays empty until one of these sets it.
	 */
	private String payTk = "";
	/**
	 * Plan preset from the intent; a missing extra defaults to 34674322, which checks rb_ts.
	 */
	private int payMode;
	private ImageView iv_ts;
	private ImageView iv_yx;
	/**
	 * Order parsed from the intent extra; set, and pay2 run, only when the decoded extra is
	 * non-empty.
	 */
	private OrderEntity entity;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_pay;
	}

	/**
	 * Creates and registers the WeChat handle before the views are looked up, so api exists for
	 * any later pay request.
	 */
	@Override
	protected void init() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");
		ib_back = (ImageButton) findViewById(R.id.ib_back);
		rg_pay = (RadioGroup) findViewById(R.id.rg_pay);
		rb_ts = (RadioButton) findViewById(R.id.rb_ts);
		rb_tk = (RadioButton) findViewById(R.id.rb_tk);
		rb_yx = (RadioButton) findViewById(R.id.rb_yx);

		iv_tk = (ImageView) findViewById(R.id.iv_tk);
		iv_ts = (ImageView) findViewById(R.id.iv_ts);
		iv_yx = (ImageView) findViewById(R.id.iv_yx);

		tv_price = (TextView) findViewById(R.id.tv_price);

		et_years = (EditText) findViewById(R.id.et_years);
		tv_money = (TextView) findViewById(R.id.tv_money);

		btn_pay = (Button) findViewById(R.id.btn_pay);

		rg_huiyuan = (RadioGroup) findViewById(R.id.rg_huiyuan);
		rb_erji = (RadioButton) findViewById(R.id.rb_erji);
		rb_sanji = (RadioButton) findViewById(R.id.rb_sanji);
	}

	@Override
	protected void setListener() {
		ib_back.setOnClickListener(this);
		btn_pay.setOnClickListener(this);
		// Both radio groups share onCheckedChanged, so plan changes and tier changes go through
		// one switch.
		rg_pay.setOnCheckedChangeListener(this);
		rg_huiyuan.setOnCheckedChangeListener(this);
		et_years.addTextChangedListener(new PayTextWatcher());
	}

	@Override
	protected void initData() {
		payMode = getIntent().getIntExtra("pay_mode", 34674322);

		// RadioGroup.check notifies the registered listener, so the matching payTs, payTk or payYx
		// fills in the labels; an unknown mode leaves no plan checked.
		switch (payMode) {
		case 34674322:
			rg_pay.check(R.id.rb_ts);
			break;

		case 34674321:
			rg_pay.check(R.id.rb_tk);
			break;
		case 34674320:
			rg_pay.check(R.id.rb_yx);
			break;
		default:
			break;
		}
		// The extra is passed through FontUtils.decodeUnicode before Gson parses it; a non-empty
		// result starts payment at once through pay2, without the pay button being pressed.
		String orderFrom = getIntent().getStringExtra("order_from");

		String orderJson = FontUtils.decodeUnicode(orderFrom);

		Gson gson = new Gson();
		if (!TextUtils.isEmpty(orderJson)) {
			entity = gson.fromJson(orderJson, OrderEntity.class);
			pay2();
		}
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			finish();
			pageSwitch();
			break;
		case R.id.btn_pay:
			selecterPay();
			break;
		default:
			break;
		}
	}

	private void selecterPay() {
		pay();

	}

	/**
	 * Shows only the rb_ts icon, hides the tier group and resets the year field to "1"; that
	 * setText fires PayTextWatcher, which rewrites tv_money from getPrice.
	 */
	private void payTs() {
		iv_tk.setVisibility(View.INVISIBLE);
		iv_ts.setVisibility(View.VISIBLE);
		iv_yx.setVisibility(View.INVISIBLE);
		rg_huiyuan.setVisibility(View.GONE);
		tv_price.setText("收费标准:" + PRICE_TS + "元/年");
		tv_money.setText(PRICE_TS + "元");
		et_years.setText("1");
		movePointer();
	}

	/** 团课 */
	private void payTk() {
		// Shows the tier group and the PRICE_TK1 labels; PRICE_TK and payTk are not set here, so
		// they keep whatever the tier buttons last set.
		iv_tk.setVisibility(View.VISIBLE);
		iv_ts.setVisibility(View.INVISIBLE);
		iv_yx.setVisibility(View.INVISIBLE);
		rg_huiyuan.setVisibility(View.VISIBLE);
		tv_price.setText("收费标准：" + PRICE_TK1 + "元/年");
		tv_money.setText(PRICE_TK1 + "元");
		et_years.setText("1");
		movePointer();
	}

	/**
	 * Same reset as payTs, for the rb_yx plan: its icon only, tier group hidden, PRICE_YX labels,
	 * and the year field back to "1".
	 */
	private void payYx() {
		iv_yx.setVisibility(View.VISIBLE);
		iv_tk.setVisibility(View.INVISIBLE);
		iv_ts.setVisibility(View.INVISIBLE);
		rg_huiyuan.setVisibility(View.GONE);
		tv_price.setText("收费标准：" + PRICE_YX + "元/年");
		tv_money.setText(PRICE_YX + "元");
		et_years.setText("1");
		movePointer();
	}

	/** 移动光标到文本尾部 */
	private void movePointer() {
		// Called after setText so the cursor sits after the "1" and newly typed digits go after
		// it.
		Editable text = et_years.getText();
		Selection.setSelection(text, text.length());
	}

	private void zfbPay() {

	}

	/**
	 * A blank year field counts as one year, and the amount is years times the plan's yearly
	 * price, e.g. 3 years of rb_ts gives 3 * 388 = 1164. The integer after "vip" is 1, 2 or 3 for
	 * rb_ts, rb_tk and rb_yx, and only rb_tk sends payTk. Without a user key no request is made
	 * and the login dialog shows.
	 */
	private void pay() {
		String yearStr = et_years.getText().toString().trim();
		int years;

		if (TextUtils.isEmpty(yearStr)) {
			years = 1;
		} else {
			years = Integer.parseInt(yearStr);
		}

		String userUniquekey = PromptManager.getUserUniquekey();

		if (!TextUtils.isEmpty(userUniquekey)) {
			if (rb_ts.isChecked()) {
				API.getWXOrder(userUniquekey, years
						* PayActivity.PRICE_TS, years,
						"vip", 1, "",
						GET_WX_ORDER, WXOrderEntity.class,
						new PayApiListener());
			} else if (rb_tk.isChecked()) {
				// Uses the mutable PRICE_TK, so the tier chosen with rb_erji or rb_sanji decides
				// the amount.
				API.getWXOrder(userUniquekey, years
						* PRICE_TK, years,
						"vip", 2,
						payTk, GET_WX_ORDER, WXOrderEntity.class,
						new PayApiListener());
			} else if (rb_yx.isChecked()) {
				API.getWXOrder(userUniquekey, years * PayActivity.PRICE_YX,
						years, "vip",
						3, "", GET_WX_ORDER,
						WXOrderEntity.class, new PayApiListener());
			}
		} else {
			showNoLoginDialog();
		}
	}

	/**
	 * Pays an order from the intent: the quantity comes from buynum (blank means 1), the amount is
	 * the quantity times the price string parsed as a double, the plan number comes from buytype,
	 * and groupid, if present, becomes the tier code; e.g. buynum "2" with price "388" sends
	 * 776.0.
	 */
	private void pay2() {

		if (!TextUtils.isEmpty(entity.groupid)) {
			payTk = entity.groupid.trim();
		}
		
		int buyNum;

		if (TextUtils.isEmpty(entity.buynum)) {
			buyNum = 1;
		} else {
			buyNum = Integer.parseInt(entity.buynum.trim());
		}

		String userUniquekey = PromptManager.getUserUniquekey();

		if (!TextUtils.isEmpty(userUniquekey)) {
			API.getWXOrder(userUniquekey, buyNum * Double.valueOf(entity.price.trim()),
					buyNum, "vip",
					Integer.parseInt(entity.buytype.trim()), payTk, GET_WX_ORDER,
					WXOrderEntity.class, new PayApiListener());
		} else {
			showNoLoginDialog();
		}
	}

	/**
	 * Yearly price for the checked plan and tier, read by PayTextWatcher; it returns 0 when no
	 * plan is checked, or for rb_tk before either tier is chosen.
	 */
	private int getPrice() {
		int price = 0;

		if (rb_ts.isChecked()) {
			price = PRICE_TS;
		} else if (rb_tk.isChecked()) {
			if (rb_erji.isChecked()) {
				price = PRICE_TK1;
			} else if (rb_sanji.isChecked()) {
				price = PRICE_TK2;
			}
		} else if (rb_yx.isChecked()) {
			price = PRICE_YX;
		}

		return price;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Plan ids reset the whole page, while tier ids set payTk, PRICE_TK and the labels without
		// touching the year field, so tv_money shows one year's price.
		switch (checkedId) {
		case R.id.rb_ts:
			payTs();
			break;
		case R.id.rb_tk:
			payTk();
			break;
		case R.id.rb_yx:
			payYx();
			break;
		case R.id.rb_erji:
			payTk = "4";
			PRICE_TK = PRICE_TK1;
			tv_price.setText("收费标准：" + PRICE_TK1 + "元/年");
			tv_money.setText(PRICE_TK1 + "元");
			break;
		case R.id.rb_sanji:
			payTk = "5";
			PRICE_TK = PRICE_TK2;
			tv_price.setText("收费标准：" + PRICE_TK2 + "元/年");
			tv_money.setText(PRICE_TK2 + "元");
			break;
		default:
			break;
		}

	}

	/**
	 * Receives the replies to the order requests made by pay and pay2.
	 */
	private class PayApiListener implements API.ApiListener {

		@Override
		public void onApiSuccess(int requestCode, Object data, String bak) {

			WXOrderEntity wxOrder = (WXOrderEntity) data;

			// A reply code of 2 opens the login dialog instead of paying; any other code is
			// treated as an order.
			if (wxOrder.code == 2) {
				showNoLoginDialog();
			} else {
				switch (requestCode) {
				case GET_WX_ORDER:
					showToastShort("获取订单中...");
					// Copies the server's signed order fields into a PayReq; "Sign=WXPay" is the
					// fixed package value the WeChat SDK takes for app payments.
					PayReq req = new PayReq();
					req.appId = wxOrder.result.appid;
					req.partnerId = wxOrder.result.partnerid;
					req.prepayId = wxOrder.result.prepayid;
					req.nonceStr = wxOrder.result.noncestr;
					req.timeStamp = wxOrder.result.timestamp;
					req.packageValue = "Sign=WXPay";
					req.sign = wxOrder.result.sign;

					api.sendReq(req);
					// Stores the order number under the "ordersn" key after the request has been
					// sent.
					SharedPeferencesUtils.saveString("ordersn",
							wxOrder.result.ordersn);
					break;

				default:
					break;
				}
			}
		}

		@Override
		public void onApiFail(int requestCode, String errorMsg) {
			// A failed order request shows a toast and closes the screen.
			switch (requestCode) {
			case GET_WX_ORDER:
				showToastShort("获取微信支付订单失败");
				finish();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Recomputes tv_money after each edit of the year field from getPrice: "3" on rb_yx shows
	 * 89400元, a blank field shows one year's price, and 0 is replaced by "1", which runs this
	 * watcher again.
	 */
	private class PayTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String yearStr = et_years.getText().toString().trim();

			int price = getPrice();

			try {
				if (!TextUtils.isEmpty(yearStr)) {
					int year = Integer.parseInt(yearStr);

					if (year > 0) {
						tv_money.setText(year * price + "元");
					} else {
						et_years.setText("1");
					}
				} else {
					tv_money.setText(price + "元");
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

}
