/*
 * Shows the user centre screen and sends the user on to other account screens. refreshUserInfo
 * fills the account name and version, picks the set-username or modify-password labels, and shows
 * or hides the identity and cash rows from UserParam. The click handlers read the guest flag and
 * need-identify value from UserParam each time to choose the next activity. A guest asking to
 * verify first sees IdentifyTipDialog, whose confirm button runs startIdentifyFlow; that flow may
 * start SetUsernameActivity for request 100, and onActivityResult then refreshes the page. The
 * exit button sends a signed logout request and, on code 0, clears the SDK's float views and login
 * flags before notifying the logout listener.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.HttpRequestTask;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.SdkUtils;
import com.pridanix.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户个人中心
 */
public class UserCenterActivity extends BaseActivity {
	/**
	 * These views are set only in findViews, so bindListeners and refreshUserInfo need findViews
	 * to have run first or they dereference null.
	 */
	private TextView accountSetView, accountSetText, versionText, accountText,
			protocolText, identifyText, cashText;
	private Button exitButton;
	/**
	 * Copy of UserParam.getIsGuest taken in refreshUserInfo, where 1 means guest; the click
	 * handlers read UserParam directly instead of this field.
	 */
	private int isGuest;
	private RelativeLayout identifyLayout;
	private RelativeLayout cashLayout;

	@Override
	protected void setupLayout() {
		setContentView("whale_usercenter_layout");
		titleText.setText(getString(ResourceUtil.getStringId(this, "usercenter")));
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		accountSetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Value 0 opens the password page; any other value opens the set-username page,
				// and both paths close this screen.
				if (UserParam.getIsGuest() == 0) {
					openModifyPage();
				} else {
					openSetUsername();
				}
			}
		});
		protocolText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserCenterActivity.this,
						ProtocalActivity.class);
				startActivity(intent);
			}
		});
		identifyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The verified state is read back from the label, because refreshUserInfo writes
				// this exact text when an identity is present; the two strings must be changed
				// together or verified users fall into the unverified branch.
				if (identifyText.getText().toString().equals("已认证")) {
					Intent intent = new Intent(UserCenterActivity.this, IdentifiedActivity.class);
					startActivity(intent);
				} else {
					// A guest (1) gets the confirmation dialog and stays here; other accounts
					// start the identity flow at once.
					if (UserParam.getIsGuest() == 1) {
						new IdentifyTipDialog(UserCenterActivity.this,ResourceUtil.getStyleId(UserCenterActivity.this,"whale_dialog")).show();
					} else {
						Intent intent;
						// Value 5 is the forced guest verification case, so it builds the same
						// GuestRegistActivity extras (from=rename, forbid=1) as startIdentifyFlow;
						// any other value opens IdentifyActivity with from=default.
						if(UserParam.getNeedIdentify()==5){
							intent = new Intent(UserCenterActivity.this, GuestRegistActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from", "rename");
							bundle.putInt("forbid",1);
							intent.putExtras(bundle);
						}else {
							intent = new Intent(UserCenterActivity.this, IdentifyActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from", "default");
							intent.putExtras(bundle);
						}
						startActivity(intent);
						// Unlike the SetUsernameActivity branch of startIdentifyFlow, no result is
						// awaited here, so the screen is closed.
						finish();
					}
				}
			}
		});

		cashText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No request is made here; the coin listener is told of success and the screen
				// closes.
				PridaNix.getInstance().getmCoinNotifyer().onSuccess();
				finish();
			}
		});
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HashMap<String, Object> map = new HashMap<>();
				String product_code = UserParam.getProductCode();
				String modelEncode = SdkUtils.getBase64(SdkUtils.getDeviceModel());
				String versionEncode = SdkUtils.getBase64(SdkUtils.getDeviceVersion());
				map.put("product_code", product_code);
				map.put("time", System.currentTimeMillis());
				map.put("uniqueid", SdkUtils.getImei(UserCenterActivity.this));
				map.put("mac", SdkUtils.getMac());
				map.put("idfa", "");
				map.put("oaid", SdkUtils.getOaid(getApplicationContext()));
				map.put("token", UserParam.getToken());
				map.put("os", "android");
				map.put("equipmentname", modelEncode);
				map.put("equipmentos", versionEncode);
				map.put("version", "2.0.7");
				map.put("package_code", SdkUtils.getChannel(UserCenterActivity.this));
				map.put("uuid", SdkUtils.getUuid(UserCenterActivity.this));
				map.put("imei",SdkUtils.getImei(UserCenterActivity.this));
				map.put("androidid", SdkUtils.getAndroidid(UserCenterActivity.this));
				String sign = SdkUtils.getSign(map);
				map.put("sign", sign);
				// The task is bound to this activity, which is used as the toast context in the
				// callback.
				HttpUtil.sendGetRequest(ApiUrls.tokenLogoutUrl, map,new HttpRequestTask(UserCenterActivity.this) {
					@Override
					public void callbackSuccess(JSONObject resultJson) {
						try {
							// A reply without code or msg throws JSONException, which is only
							// printed, so neither the toast nor the logout happens.
							int code = resultJson.getInt("code");
							String msg = resultJson.getString("msg");
							//返回成功
							if (code == 0) {
								// The float views live on the SDK's host activity from
								// User.getInstance(), not on this screen, and its decor view is
								// cast to FrameLayout.
								FrameLayout decorView = (FrameLayout) User.getInstance().getActivity().getWindow().getDecorView();
								for(int i =0; i<decorView.getChildCount();i++){
									View view = decorView.getChildAt(i);
									if (view instanceof FloatView_util){
										FloatView_util floatView = (FloatView_util) view;
										// Every float view found is destroyed.
										floatView.destroy();
									}
								}
								// Auto-login and the logged-in flag are cleared before the logout
								// listener is called, so the listener already sees the logged-out
								// state.
								UserCenterActivity.this.finish();
								Sdk.getInstance().setCanAutoLogin(false);
								User.getInstance().setHasLogined(false);
								PridaNix.getInstance().getLogoutNotifier().onSuccess();
							}else {
								ToastUtil.showToast(UserCenterActivity.this,msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void callbackError(String error) {
					}
				});
			}
		});
	}

	/**
	 * 做实名认证操作
	 */
	private void startIdentifyFlow() {
		//标识是强制游客实名
		if(UserParam.getNeedIdentify()==5){
			// Reached from the guest dialog's confirm button.
			Intent intent = new Intent(UserCenterActivity.this, GuestRegistActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "rename");
			bundle.putInt("forbid",1);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}else {
			Intent intent = new Intent(UserCenterActivity.this, SetUsernameActivity.class);
			intent.putExtra("from","identify");
			// Request code 100 is matched in onActivityResult; only this branch waits for a
			// result, while the value-5 branch closes the screen.
			startActivityForResult(intent,100);
		}
	}

	/**
	 * 设置用户名成功后刷新页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100 with RESULT_OK refreshes; other codes and cancelled results are
		// ignored.
		switch (requestCode) {
			case 100:
				if (resultCode == RESULT_OK) {
					refreshUserInfo();
				}
				break;
		}

	}

	/**
	 * 游客实名认证提示弹框
	 */
	public class IdentifyTipDialog extends Dialog{
		private Activity activity;
		private TextView cancelText;
		private TextView sureText;
		/**
		 * The context is cast to Activity, so it must be one; touching outside does not close the
		 * dialog, so the user must pick cancel or confirm.
		 */
		public IdentifyTipDialog(@NonNull Context context, int themeResId) {
			super(context, themeResId);
			activity = (Activity) context;
			setContentView(ResourceUtil.getLayoutId(context,"whale_identify_tip_layout"));
			setCanceledOnTouchOutside(false);
			cancelText=findViewById(ResourceUtil.getId(activity,"identify_tip_cancel"));
			sureText=findViewById(ResourceUtil.getId(activity,"identify_tip_sure"));
			cancelText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			sureText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The identity flow starts before dismiss; in the value-5 case it also
					// finishes the owning activity.
					startIdentifyFlow();
					dismiss();
				}
			});
			setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		}

		/**
		 * This constructor sets no layout or listeners, unlike the one above.
		 */
		public IdentifyTipDialog(@NonNull Context context) {
			super(context);
		}
	}

	/**
	 * 修改密码页面
	 */
	private void openModifyPage() {
		Intent intent = new Intent(UserCenterActivity.this, ModifyActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * 设置用户名页面
	 */
	private void openSetUsername(){
		Intent intent = new Intent(UserCenterActivity.this, SetUsernameActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void findViews() {
		// Views are found by resource name through ResourceUtil, so the layout ids must match
		// these names.
		accountText = (TextView) findViewById(ResourceUtil.getId(this, "account_text"));
		accountSetView = (TextView) findViewById(ResourceUtil.getId(this, "account_set"));
		protocolText = (TextView) findViewById(ResourceUtil.getId(this, "user_protocal"));
		identifyText = (TextView) findViewById(ResourceUtil.getId(this, "identify_not"));
		exitButton = (Button) findViewById(ResourceUtil.getId(this, "exit_login"));
		accountSetText = (TextView) findViewById(ResourceUtil.getId(this, "account_set_text"));
		identifyLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "identify_rl"));
		cashLayout = (RelativeLayout) findViewById(ResourceUtil.getId(this, "cash_rl"));
		versionText=findViewById(ResourceUtil.getId(this,"version"));
		cashText=findViewById(ResourceUtil.getId(this,"cash"));
	}

	/**
	 * 刷新页面UI
	 */
	@Override
	protected void refreshUserInfo() {
		accountText.setText(UserParam.getUserName());
		versionText.setText("V2.0.7");
		isGuest=UserParam.getIsGuest();
		if (isGuest == 1) {
			accountSetView.setText(getString(ResourceUtil.getStringId(this,"set")));
			accountSetText.setText(getString(ResourceUtil.getStringId(this,"setusername")));
		} else {
			accountSetView.setText(getString(ResourceUtil.getStringId(this,"modify")));
			accountSetText.setText(getString(ResourceUtil.getStringId(this,"modify_pwd")));
		}
		// A non-empty identity sets the verified label that the identify click handler compares
		// against; otherwise the identify row is made visible.
		if (UserParam.getIdentity() != null && !UserParam.getIdentity().equals("")) {
			identifyText.setText("已认证");
		} else {
			identifyLayout.setVisibility(View.VISIBLE);
		}
		// Cash value 1 shows the cash row; any other value hides it.
		if (UserParam.getCash()==1){
			cashLayout.setVisibility(View.VISIBLE);
		}else {
			cashLayout.setVisibility(View.GONE);
		}
		//隐藏实名
		if (UserParam.getHw()==1){
			// This runs last, so it overrides the visibility set above: with an empty identity and
			// hw 1, the row is first made visible and then hidden.
			identifyLayout.setVisibility(View.GONE);
		}
	}
}
