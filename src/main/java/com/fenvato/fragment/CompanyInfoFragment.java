/*
 * Collects a company's identity details for a multi-step authentication flow: text fields, a bank
 * picked from a server list, a province/city/district region and up to six document photos. Photos
 * come back from ImageGridActivity through onActivityResult, are compressed with Luban and kept as
 * local paths. deal() validates the form, then uploads each needed photo, and each server answer
 * reaches updateUI under the same code, which stores its ret_data value. Once the business licence
 * answer and, when required, the commission answer are in, upLoadPic moves IdentityAuthActivity to
 * step 2. The region picker depends on province.json being parsed on a worker thread, with
 * mHandler reporting back so isLoaded can gate the picker.
 */
package com.fenvato.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.obvato.NiceSpinner;
import com.obvato.SwitchButton;
import com.google.gson.Gson;
import com.fenvato.R;
import com.fenvato.activity.IdentityAuthActivity;
import com.fenvato.usercontrol.PhotoViewDialog;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.GetJsonDataUtil;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.GoodsItem;
import com.fenvato.vo.JsonBean;
import com.fenvato.vo.JsonMsg;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.fragment_company_info)
public class CompanyInfoFragment extends BaseFragment {
	/**
	 * Request codes for the six photo slots. The same value is reused as the message code of that
	 * slot's upload callback, so onActivityResult and updateUI both switch on it; the values must
	 * stay distinct from GET_BANKS.
	 */
	public static final int PIC_BUSINESS_LICENSE = 4;
	public static final int PIC_COMMISSION = 5;
	public static final int PIC_ID_CARD_POSITIVE = 6;
	public static final int PIC_ID_CARD_NEGATIVE = 7;
	public static final int PIC_LEGAL_ID_CARD_POSITIVE = 8;
	public static final int PIC_LEGAL_ID_CARD_NEGATIVE = 9;

	/**
	 * Message code of the bank list response handled in updateUI.
	 */
	private static final int GET_BANKS = 10;

	@ViewInject(R.id.sb_is_legal)
	private SwitchButton sb_is_legal;
	@ViewInject(R.id.rl_legal)
	private LinearLayout rl_legal;
	@ViewInject(R.id.ll_legal)
	private LinearLayout ll_legal;
	@ViewInject(R.id.iv_preview_business_license)
	private ImageView iv_preview_business_license;
	@ViewInject(R.id.iv_preview_commission)
	private ImageView iv_preview_commission;
	@ViewInject(R.id.iv_preview_idcard_positive)
	private ImageView iv_preview_idcard_positive;
	@ViewInject(R.id.iv_preview_idcard_negative)
	private ImageView iv_preview_idcard_negative;
	@ViewInject(R.id.iv_preview_legal_idcard_positive)
	private ImageView iv_preview_legal_idcard_positive;
	@ViewInject(R.id.iv_preview_legal_idcard_negative)
	private ImageView iv_preview_legal_idcard_negative;

	@ViewInject(R.id.cb_company_nature_0)
	private RadioButton cb_company_nature_0;

	@ViewInject(R.id.ee_enterprise_name)
	private TextView ee_enterprise_name;
	@ViewInject(R.id.ee_company_addr)
	private TextView ee_company_addr;
	@ViewInject(R.id.ee_bank_account_num)
	private TextView ee_bank_account_num;
	@ViewInject(R.id.ee_company_address)
	private TextView ee_company_address;

	@ViewInject(R.id.ee_company)
	private TextView ee_company;
	@ViewInject(R.id.fabuhuoyuan_from)
	private TextView company_address_detail;

	@ViewInject(R.id.fabuhuoyuan_birthland)
	private TextView company_region;

	/**
	 * Set true only by MSG_LOAD_SUCCESS on mHandler, after the worker thread has filled the three
	 * option lists; onRegionClick will not open the picker before then.
	 */
	private boolean isLoaded = false;

	String province;
	String city;
	String district;

	/**
	 * Three parallel levels for the picker: options1Items.get(p) is a province,
	 * options2Items.get(p).get(c) a city in it, and options3Items.get(p).get(c).get(a) an area of
	 * that city. The indexes the picker returns therefore address all three lists together;
	 * initAddressPicker builds them once on the worker thread.
	 */
	private ArrayList<JsonBean> options1Items = new ArrayList<JsonBean>();
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();
	@ViewInject(R.id.ee_company_phone)
	private TextView ee_company_phone;
	@ViewInject(R.id.ee_idcard_number)
	private TextView ee_idcard_number;
	@ViewInject(R.id.ee_legal_name)
	private TextView ee_legal_name;
	@ViewInject(R.id.ee_legal_idcard_num)
	private TextView ee_legal_idcard_num;
	@ViewInject(R.id.ee_unified_credit_code)
	private TextView ee_unified_credit_code;
	@ViewInject(R.id.ee_bank_unionpay_num)
	private TextView ee_bank_unionpay_num;
	@ViewInject(R.id.ee_tax_authority)
	private TextView ee_tax_authority;
	@ViewInject(R.id.sp_company_bank)
	private NiceSpinner sp_company_bank;
	@ViewInject(R.id.ee_region)
	private TextView ee_region;
	@ViewInject(R.id.ee_taxpayer_number)
	private TextView ee_taxpayer_number;
	/**
	 * Server values taken from the upload answers' ret_data in updateUI; the picture getters hand
	 * these out, not the local paths.
	 */
	private String businessLicensePic;
	private String idcardpositivePic;
	private String idcardnegativePic;
	private String legalidcardpositivePic;
	private String legalidcardnegativePic;
	private String commissionPic;

	/**
	 * Absolute paths of the compressed local copies, set in onActivityResult. deal() requires them
	 * and uploads from them, and the preview handlers load them back as drawables.
	 */
	private String businessLicensePicPath;
	private String idcardpositivePicPath;
	private String idcardnegativePicPath;
	private String legalidcardpositivePicPath;
	private String legalidcardnegativePicPath;
	private String commissionPicPath;

	private PhotoViewDialog photoViewDialog;
	/**
	 * Handled only by mHandler, which is separate from the handler given to the HTTP callbacks, so
	 * these values need not avoid the PIC_ and GET_BANKS codes.
	 */
	private static final int MSG_LOAD_DATA = 0x0001;
	private static final int MSG_LOAD_SUCCESS = 0x0002;
	private static final int MSG_LOAD_FAILED = 0x0003;

	/**
	 * Worker that parses the region data. The null check in mHandler limits it to one start per
	 * fragment instance; a second run would append another copy of every province to options2Items
	 * and options3Items.
	 */
	private Thread thread;

	/**
	 * With a goodsItem extra, the region and address fields are prefilled and made focusable, and
	 * the address data load is not started. Without it, MSG_LOAD_DATA starts the worker thread.
	 * Either way the legal switch listener is attached and the bank list request is sent; its
	 * answer arrives in updateUI as GET_BANKS.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (getActivity().getIntent().hasExtra("goodsItem")) {
			GoodsItem goodsItem = (GoodsItem) getActivity().getIntent()
					.getSerializableExtra("goodsItem");
			initHuoYuanXiangQing(goodsItem);
		} else {
			mHandler.sendEmptyMessage(MSG_LOAD_DATA);
		}
		// Checked shows ll_legal and hides rl_legal, and unchecked does the reverse. isLegal()
		// reads the same switch to decide whether a commission photo is needed.
		sb_is_legal
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						rl_legal.setVisibility(isChecked ? View.GONE
								: View.VISIBLE);
						ll_legal.setVisibility(isChecked ? View.VISIBLE
								: View.GONE);
					}
				});
		photoViewDialog = new PhotoViewDialog(getActivity());
		HttpUtils.getIntance().getBankList(loginUser.Token,
				new CommonStringCallback(handler, GET_BANKS));

	}

	/**
	 * Prefills the region and detail address from the goods item and makes both fields focusable.
	 * deal() later splits this region text back into province, city and district.
	 */
	private void initHuoYuanXiangQing(GoodsItem goodsItem) {

		// The region text is the three parts in the comma form the picker writes.
		company_region.setText(goodsItem.from_province + ","
				+ goodsItem.from_city + "," + goodsItem.from_district);
		company_address_detail.setText(goodsItem.from_other);

		initPage(true);
	}

	/**
	 * Hides the soft keyboard, then opens the picker only when the address data has loaded and the
	 * region field is focusable. Otherwise the click ends after the toast and the keyboard call.
	 */
	@Event(R.id.fabuhuoyuan_birthland)
	private void onRegionClick(View view) {
		Toast.makeText(getActivity(), "hhh", Toast.LENGTH_SHORT).show();

		hideKeyboard(view);
		if (isLoaded) {
			if (company_region.isFocusable()) {
				showAddressPickerView(view);
			}
		}
	}

	/**
	 * Focusability serves as the edit switch, since onRegionClick tests
	 * company_region.isFocusable() before opening the picker.
	 */
	private void initPage(boolean editable) {
		company_region.setFocusable(editable);
		company_address_detail.setFocusable(editable);
	}

	/**
	 * Reacts to any request whose result code is ImagePicker.RESULT_CODE_ITEMS, and uses only the
	 * first chosen image. The compressed file goes into the slot picked by requestCode; a request
	 * code outside 4 to 9 is compressed but stored nowhere.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
			// noinspection unchecked
			ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
					.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);

			String path = images.get(0).path;
			LogUtil.d("image path:" + path);
			// Luban compresses asynchronously and reports through this listener. The path field is
			// set only in onSuccess, so a failed compression shows a toast and leaves that slot's
			// earlier path, if any, in place.
			Luban.with(getContext()).load(path)
					.setCompressListener(new OnCompressListener() {
						@Override
						public void onStart() {

						}

						@Override
						public void onSuccess(File file) {
							LogUtil.d("compressed image size is :"
									+ FileUtil.getFileOrDirSize(file));
							switch (requestCode) {
							case PIC_BUSINESS_LICENSE:
								businessLicensePicPath = file.getAbsolutePath();
								ImageLoader.getInstance().displayImage(
										"file://" + businessLicensePicPath,
										iv_preview_business_license);
								break;
							case PIC_COMMISSION:
								commissionPicPath = file.getAbsolutePath();
								ImageLoader.getInstance().displayImage(
										"file://" + commissionPicPath,
										iv_preview_commission);
								break;
							case PIC_ID_CARD_POSITIVE:
								idcardpositivePicPath = file.getAbsolutePath();
								ImageLoader.getInstance().displayImage(
										"file://" + idcardpositivePicPath,
										iv_preview_idcard_positive);
								break;
							case PIC_ID_CARD_NEGATIVE:
								idcardnegativePicPath = file.getAbsolutePath();
								ImageLoader.getInstance().displayImage(
										"file://" + idcardnegativePicPath,
										iv_preview_idcard_negative);
								break;
							case PIC_LEGAL_ID_CARD_POSITIVE:
								legalidcardpositivePicPath = file
										.getAbsolutePath();
								ImageLoader.getInstance().displayImage(
										"file://" + legalidcardpositivePicPath,
										iv_preview_legal_idcard_positive);
								break;
							case PIC_LEGAL_ID_CARD_NEGATIVE:
								legalidcardnegativePicPath = file
										.getAbsolutePath();
								ImageLoader.getInstance().displayImage(
										"file://" + legalidcardnegativePicPath,
										iv_preview_legal_idcard_negative);
								break;
							}
						}

						@Override
						public void onError(Throwable e) {
							Toast.makeText(getActivity(), "图片压缩失败", Toast.LENGTH_SHORT).show();
						}
					}).launch();
		}
	}

	/**
	 * Shows the compressed local copy full size. Before a photo has been picked the path is null,
	 * and Drawable.createFromPath then yields null.
	 */
	@Event(R.id.iv_preview_business_license)
	private void onPreviewBusinessLicenseClick(View view) {
		photoViewDialog.show(Drawable.createFromPath(businessLicensePicPath));
	}

	@Event(R.id.iv_preview_commission)
	private void onPreviewCommissionClick(View view) {
		photoViewDialog.show(Drawable.createFromPath(commissionPicPath));
	}

	@Event(R.id.iv_preview_idcard_positive)
	private void onPreviewIdCardPosClick(View view) {
		photoViewDialog.show(Drawable.createFromPath(idcardpositivePicPath));
	}

	@Event(R.id.iv_preview_idcard_negative)
	private void onPreviewIdCardNegClick(View view) {
		photoViewDialog.show(Drawable.createFromPath(idcardnegativePicPath));
	}

	@Event(R.id.iv_preview_legal_idcard_positive)
	private void onPreviewLegalIdCardPosClick(View view) {
		photoViewDialog.show(Drawable.createFromPath(legalidcardpositivePicPath));
	}

	@Event(R.id.iv_preview_legal_idcard_negative)
	private void onPreviewLegalIdCardNegClick(View view) {
		photoViewDialog.show(Drawable.createFromPath(legalidcardnegativePicPath));
	}

	/**
	 * Each add-photo handler opens ImageGridActivity with its slot's request code, which comes
	 * back in onActivityResult to tell where the compressed image belongs.
	 */
	@Event(R.id.ll_apply_business_license)
	private void onBusinessLicenseClick(View view) {
		Intent intent = new Intent(getActivity(), ImageGridActivity.class);
		startActivityForResult(intent, PIC_BUSINESS_LICENSE);
	}

	@Event(R.id.ll_apply_commission)
	private void onCommissionClick(View view) {
		Intent intent = new Intent(getActivity(), ImageGridActivity.class);
		startActivityForResult(intent, PIC_COMMISSION);
	}

	@Event(R.id.ll_id_pos)
	private void onIdPosClick(View view) {
		Intent intent = new Intent(getActivity(), ImageGridActivity.class);
		startActivityForResult(intent, PIC_ID_CARD_POSITIVE);
	}

	@Event(R.id.ll_id_neg)
	private void onIdNegClick(View view) {
		Intent intent = new Intent(getActivity(), ImageGridActivity.class);
		startActivityForResult(intent, PIC_ID_CARD_NEGATIVE);
	}

	@Event(R.id.ll_legal_card_pos)
	private void onLegalCardPosClick(View view) {
		Intent intent = new Intent(getActivity(), ImageGridActivity.class);
		startActivityForResult(intent, PIC_LEGAL_ID_CARD_POSITIVE);
	}

	@Event(R.id.ll_apply_legal_card_neg)
	private void onLegalCardNegClick(View view) {
		Intent intent = new Intent(getActivity(), ImageGridActivity.class);
		startActivityForResult(intent, PIC_LEGAL_ID_CARD_NEGATIVE);
	}

	/**
	 * Receives the HTTP callback responses, with message.what being the code given to
	 * CommonStringCallback. Photo answers store ret_data in that slot's server field, and only the
	 * business licence and commission answers call upLoadPic, since those two decide when to move
	 * on. GET_BANKS turns the ret_data array into bank names for the spinner.
	 */
	@Override
	protected void updateUI(JsonMsg message) {
		super.updateUI(message);
		switch (message.what) {
		case PIC_BUSINESS_LICENSE:
			// optString yields an empty string when ret_data is missing; upLoadPic treats that as
			// blank and keeps waiting.
			businessLicensePic = message.jsonData.optString("ret_data");
			upLoadPic();
			break;
		case PIC_COMMISSION:
			commissionPic = message.jsonData.optString("ret_data");
			upLoadPic();
			break;
		case PIC_ID_CARD_POSITIVE:
			idcardpositivePic = message.jsonData.optString("ret_data");
			break;
		case PIC_ID_CARD_NEGATIVE:
			idcardnegativePic = message.jsonData.optString("ret_data");
			break;
		case PIC_LEGAL_ID_CARD_POSITIVE:
			legalidcardpositivePic = message.jsonData.optString("ret_data");
			break;
		case PIC_LEGAL_ID_CARD_NEGATIVE:
			legalidcardnegativePic = message.jsonData.optString("ret_data");
			break;
		case GET_BANKS:
			try {
				// Example: ret_data [{"bank_name":"A"},{"bank_name":"B"}] gives spinner entries A
				// and B. A missing key or a non-array throws JSONException, which is logged and
				// leaves the spinner unchanged.
				JSONArray jsonArray = message.jsonData.getJSONArray("ret_data");
				ArrayList<String> bank_list = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					bank_list.add(jsonArray.getJSONObject(i).getString(
							"bank_name"));
				}
				sp_company_bank.setDataList(bank_list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The business licence and commission answers call this, and it moves on only once the
	 * business licence URL is present and, when the user is not the legal representative, the
	 * commission URL too; the ID card uploads are not waited for.
	 */
	public void upLoadPic() {
		// Example: with the switch on, a non-blank business licence value alone passes. With it
		// off, both values must be non-blank, and whichever answer arrives second triggers the
		// step.
		if (StringUtils.isBlank(businessLicensePic)
				|| (!isLegal() && StringUtils.isBlank(commissionPic))) {
			return;
		}
		// Closes the dialog that deal() opened before handing control to the activity. The cast
		// needs the host to be an IdentityAuthActivity.
		loadingDialog.dismiss();
		((IdentityAuthActivity) getActivity()).doStep(2);
	}

	/**
	 * True when the switch is checked; that skips the commission photo in deal() and in upLoadPic.
	 */
	public boolean isLegal() {
		return sb_is_legal.isChecked();
	}

	public String getCompanyName() {
		return ee_company.getText().toString();
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {

		return city;
	}

	public String getDistrict() {

		return district;
	}

	public String getOther() {
		return company_address_detail.getText().toString();
	}

	public String getCompanyPhone() {
		return ee_company_phone.getText().toString();
	}

	/**
	 * Returns the spinner's displayed text, not an index.
	 */
	public String getBankName() {
		return sp_company_bank.getText();
	}

	/**
	 * Reads the same field as getCompanyAddresss.
	 */
	public String getCompanyAddr() {
		return ee_company_address.getText().toString();
	}

	public String getBankAccountNum() {
		return ee_bank_account_num.getText().toString();
	}

	public String getBankUnionPayNum() {
		return ee_bank_unionpay_num.getText().toString();
	}

	public String getIdCardNumber() {
		return ee_idcard_number.getText().toString();
	}

	public String getRegion() {
		return ee_region.getText().toString();
	}

	public String getTaxAuthority() {
		return ee_tax_authority.getText().toString();
	}

	public String getTaxPayerNum() {
		return ee_taxpayer_number.getText().toString();
	}

	public String getCompanyAddresss() {
		return ee_company_address.getText().toString();
	}

	public String getLegalName() {
		return ee_legal_name.getText().toString();
	}

	public String getLegalIdCardNum() {
		return ee_legal_idcard_num.getText().toString();
	}

	public String getCreditCode() {
		return ee_unified_credit_code.getText().toString();
	}

	/**
	 * 0 when the first nature option is checked, otherwise 1, whichever other option is selected.
	 */
	public int getCompanyNature() {
		return cb_company_nature_0.isChecked() ? 0 : 1;
	}

	/**
	 * This is the server value, not the local path. After deal() it stays empty until the business
	 * licence upload answers.
	 */
	public String getBusinessLicensePic() {
		return businessLicensePic;
	}

	public String getIdCardPosPic() {
		return idcardpositivePic;
	}

	public String getIdcardNegPic() {
		return idcardnegativePic;
	}

	public String getLegalIdCradPosPic() {
		return legalidcardpositivePic;
	}

	public String getLegalIdCradNegPic() {
		return legalidcardnegativePic;
	}

	public String getCommissionPic() {
		return commissionPic;
	}

	/**
	 * Checks fields in a fixed order and stops at the first failure with a toast and false. On
	 * success it resets the business licence and commission server values, shows the loading
	 * dialog, starts the uploads and returns true at once; completion comes later through updateUI
	 * and upLoadPic. The legal name, legal ID number and both legal ID photos are required whether
	 * or not the switch is on.
	 */
	public boolean deal() {

		if (StringUtils.isBlank(ee_company.getText().toString())) {
			Toast.makeText(getActivity(), "请填写公司名称", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (StringUtils.isBlank(ee_company_phone.getText().toString())) {
			Toast.makeText(getActivity(), "请填写联系人电话", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (StringUtils.isBlank(sp_company_bank.getText().toString())) {
			Toast.makeText(getActivity(), "请填写银行账户开户行", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (StringUtils.isBlank(ee_bank_account_num.getText().toString())) {
			Toast.makeText(getActivity(), "请填写银行账号", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (StringUtils.isBlank(ee_bank_unionpay_num.getText().toString())) {
			Toast.makeText(getActivity(), "请填写银行卡银联号", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		if (StringUtils.isBlank(ee_idcard_number.getText().toString())) {
			Toast.makeText(getActivity(), "请填写身份证号", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (StringUtils.isBlank(ee_tax_authority.getText().toString())) {
			Toast.makeText(getActivity(), "请填写主管税务机关", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		// Uses isEmpty rather than isBlank, so text made only of spaces passes this check.
		if (company_region.getText().toString().isEmpty()) {
			Toast.makeText(getActivity(), "公司地址不能为空！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		// The picker writes the region as "province,city,district", so a text of "A,B,C" splits
		// into province A, city B and district C (empty for a city without districts); the three
		// fields are only set here, so the getters return null until this line runs.
		String[] regionParts = company_region.getText().toString().split(",", -1);

		province = regionParts[0];
		city = regionParts[1];
		district = regionParts[2];

		if (company_address_detail.getText().toString().isEmpty()) {
			Toast.makeText(getActivity(), "公司详细地址不能为空！", Toast.LENGTH_SHORT)
					.show();
			return false;
		}

		company_address_detail.getText().toString();

		if (StringUtils.isBlank(ee_legal_name.getText().toString())) {
			Toast.makeText(getActivity(), "法人代表姓名", Toast.LENGTH_SHORT).show();
			return false;
		}

		if (StringUtils.isBlank(ee_legal_idcard_num.getText().toString())) {
			Toast.makeText(getActivity(), "法人代表身份证号", Toast.LENGTH_SHORT).show();
			return false;
		}

		// The photo checks test the local paths, because the server values are only known once the
		// uploads below have answered.
		if (StringUtils.isBlank(businessLicensePicPath)) {
			Toast.makeText(getActivity(), "请添加营业执照图片", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (StringUtils.isBlank(idcardpositivePicPath)) {
			Toast.makeText(getActivity(), "请添加身份证正面照片", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (StringUtils.isBlank(idcardnegativePicPath)) {
			Toast.makeText(getActivity(), "请添加身份证反面照片", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (StringUtils.isBlank(legalidcardpositivePicPath)) {
			Toast.makeText(getActivity(), "请添加法人身份证正面照片", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		if (StringUtils.isBlank(legalidcardnegativePicPath)) {
			Toast.makeText(getActivity(), "请添加法人身份证反面照片", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		// The commission photo is required only when the switch is off.
		if (!isLegal()) {
			if (!isLegal() && StringUtils.isBlank(commissionPicPath)) {
				Toast.makeText(getActivity(), "请添加授权委托书图片",
						Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		if (StringUtils.isBlank(ee_unified_credit_code.getText().toString())) {
			Toast.makeText(getActivity(), "请填写社会信用统一代码", Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		// Clearing these two makes upLoadPic wait for this submission's answers instead of reusing
		// values from an earlier one. The ID card values are not cleared because nothing waits on
		// them.
		commissionPic = "";
		businessLicensePic = "";
		loadingDialog.show("提交中。。。");
		// The uploads run concurrently and may answer in any order; each answer is routed to
		// updateUI by its code.
		HttpUtils.getIntance().uploadFile(businessLicensePicPath,
				new CommonStringCallback(handler, PIC_BUSINESS_LICENSE));
		HttpUtils.getIntance().uploadFile(idcardpositivePicPath,
				new CommonStringCallback(handler, PIC_ID_CARD_POSITIVE));
		HttpUtils.getIntance().uploadFile(idcardnegativePicPath,
				new CommonStringCallback(handler, PIC_ID_CARD_NEGATIVE));
		HttpUtils.getIntance().uploadFile(legalidcardpositivePicPath,
				new CommonStringCallback(handler, PIC_LEGAL_ID_CARD_POSITIVE));
		HttpUtils.getIntance().uploadFile(legalidcardnegativePicPath,
				new CommonStringCallback(handler, PIC_LEGAL_ID_CARD_NEGATIVE));
		// With the switch on, no commission upload is sent, which matches upLoadPic skipping the
		// commission value in that case.
		if (!isLegal()) {
			HttpUtils.getIntance().uploadFile(commissionPicPath,
					new CommonStringCallback(handler, PIC_COMMISSION));
		}
		return true;
	}

	// 选择地区
	private void showAddressPickerView(final View view) {
		OptionsPickerView pvOptions = new OptionsPickerBuilder(getActivity(),
				new OnOptionsSelectListener() {

					@Override
					public void onOptionsSelect(int options1, int options2,
							int options3, View v) {
						// 返回的分别是三个级别的选中位置
						String tx = options1Items.get(options1)
								.getPickerViewText()
								+ ","
								+ options2Items.get(options1).get(options2)
								+ ","
								+ options3Items.get(options1).get(options2)
										.get(options3);
						Toast.makeText(getActivity(), tx, Toast.LENGTH_SHORT)
								.show();
						if (view.getId() == R.id.fabuhuoyuan_birthland) {
							company_region.setText(tx);
						}
					}
				}).setTitleText("城市选择").setDividerColor(Color.BLACK)
				.setTextColorCenter(Color.BLACK).setContentTextSize(20).build();

		pvOptions.setPicker(options1Items, options2Items, options3Items);// 三级选择器
		pvOptions.show();
	}

	/**
	 * Parses the JSON array element by element with Gson. On any exception it posts
	 * MSG_LOAD_FAILED and returns the entries parsed so far, possibly none.
	 */
	public ArrayList<JsonBean> parseData(String result) {// Gson 解析

		ArrayList<JsonBean> detail = new ArrayList<JsonBean>();
		try {
			JSONArray data = new JSONArray(result);
			Gson gson = new Gson();
			for (int i = 0; i < data.length(); i++) {
				JsonBean entity = gson.fromJson(data.optJSONObject(i)
						.toString(), JsonBean.class);
				Log.e("TAG----", entity.toString());
				detail.add(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
			Log.e("TAG______", e.getMessage());
		}
		return detail;
	}

	/**
	 * Runs on the worker thread: reads province.json from assets, parses it and builds the three
	 * parallel lists, then posts MSG_LOAD_SUCCESS so the main thread can set isLoaded.
	 */
	private void initAddressPicker() {
		String JsonData = new GetJsonDataUtil().getJson(getActivity(),
				"province.json");// 获取assets目录下的json文件数据

		Log.e("JsonBEAN-----------", JsonData);

		ArrayList<JsonBean> jsonBean = parseData(JsonData);// 用Gson 转成实体

		/**
		 * 添加省份数据
		 * 
		 * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
		 * PickerView会通过getPickerViewText方法获取字符串显示出来。
		 */
		options1Items = jsonBean;

		// Example: a province with city X (areas a, b) and city Y (no areas) adds [X, Y] to
		// options2Items and [[a, b], [""]] to options3Items.
		for (int i = 0; i < jsonBean.size(); i++) {// 遍历省份
			ArrayList<String> CityList = new ArrayList<String>();// 该省的城市列表（第二级）
			ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<ArrayList<String>>();// 该省的所有地区列表（第三极）

			for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {// 遍历该省份的所有城市
				String CityName = jsonBean.get(i).getCityList().get(c)
						.getName();
				CityList.add(CityName);// 添加城市

				ArrayList<String> City_AreaList = new ArrayList<String>();// 该城市的所有地区列表

				// 如果无地区数据，建议添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
				if (jsonBean.get(i).getCityList().get(c).getArea() == null
						|| jsonBean.get(i).getCityList().get(c).getArea()
								.size() == 0) {
					City_AreaList.add("");
				} else {

					City_AreaList
							.addAll(jsonBean.get(i).getCityList().get(c)
									.getArea());
				}
				Province_AreaList.add(City_AreaList);// 添加该省所有地区数据
			}

			/**
			 * 添加城市数据
			 */
			options2Items.add(CityList);

			/**
			 * 添加地区数据
			 */
			options3Items.add(Province_AreaList);
		}
		mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
	}

	/**
	 * Static, so it needs no fragment state. It does nothing if the input method service is
	 * unavailable.
	 */
	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Created on the main thread with the no-argument constructor, so its messages run on that
	 * thread's looper. The worker thread posts here instead of touching views or isLoaded itself.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_DATA:
				if (thread == null) {// 如果已创建就不再重新创建子线程了

					thread = new Thread(new Runnable() {
						@Override
						public void run() {
							// 写子线程中的操作,解析省市区数据
							initAddressPicker();
						}
					});
					thread.start();
				}
				break;

			case MSG_LOAD_SUCCESS:

				isLoaded = true;

				break;

			// Reached from parseData's catch block.
			case MSG_LOAD_FAILED:
				Toast.makeText(getActivity(), "地址文件解析失败，请稍后再试",
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

}
