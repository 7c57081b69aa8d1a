/*
 * Runs the order confirmation and payment step. onCreate unpacks a role and an order from two
 * nested bundles in the launching intent. initData shows the goods name and price and fills a list
 * of payment ways from UserParam; tapping a row moves a check mark by updating selectedIndex. The
 * pay button reads that same index, picks a WeChat or Alipay RechargeBase from the way's type, and
 * passes it the role, the order and a pay_channel parameter. The chosen channel is kept so
 * onResume can forward to it.
 */
package com.pridanix.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.PayWay;
import com.pridanix.bean.UserParam;
import com.pridanix.pay.AlipayRecharge;
import com.pridanix.pay.RechargeBase;
import com.pridanix.pay.WechatRecharge;
import com.pridanix.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class RechargeActivity extends BaseActivity {
    private TextView goodsNameView;
    private TextView priceView;
    private ListView listView;
    private Button rechargeButton;

    private GameRoleInfo roleInfo;
    private OrderInfo orderInfo;

    /**
     * Index into the pay-way list, shared by the adapter's check mark and the pay button; 0
     * preselects the first way.
     */
    private int selectedIndex = 0;
    private ArrayList<PayWay> payWays = new ArrayList<>();

    /**
     * Last channel created by the pay button. It stays null until the first payment attempt, so
     * onResume forwards nothing before then.
     */
    private RechargeBase payChannel;

    @Override
    protected void initLayout() {
        setContentView("whale_recharge_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this, "ordercomfirn")));
        payWays = UserParam.getPayWays();
        //支付时未实名制提示
        if (UserParam.getNeedIdentify() == 2 && !UserParam.isHasRealIdentified()) {
            // Only a need-identify level of 2 with no completed verification opens the identify
            // screen. It is marked from=pay, and this activity stays beneath it in the back stack.
            Intent intent = new Intent(RechargeActivity.this, IdentifyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("from", "pay");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void bindListeners() {
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> params = new HashMap<>();
                // The way is looked up again in UserParam rather than in payWays, using the index
                // last tapped in the list.
                String payWay = UserParam.getPayWays().get(selectedIndex).getPayWay();
                String type = UserParam.getPayWays().get(selectedIndex).getType();
                switch (type) {
                    case "weixin":
                        params.put("pay_channel", payWay);
                        payChannel = new WechatRecharge();
                        break;
                    case "alipay":
                        params.put("pay_channel", payWay);
                        payChannel = new AlipayRecharge();
                        break;
                    // Any type other than weixin or alipay leaves payChannel unchanged and starts
                    // no payment.
                    default:
                        return;
                }

                payChannel.pay(RechargeActivity.this, roleInfo, orderInfo, params);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RechargeActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // getExtras() is null when the intent carries no extras, so callers must supply both
        // bundle_role and bundle_order, holding their parcelables under roleInfo and orderInfo.
        Bundle bundle_role = (Bundle) getIntent().getExtras().get("bundle_role");
        Bundle bundle_order = (Bundle) getIntent().getExtras().get("bundle_order");
        roleInfo = bundle_role.getParcelable("roleInfo");
        orderInfo = bundle_order.getParcelable("orderInfo");

        // The fields are set before super.onCreate, so they are already filled if the base class's
        // creation runs initData, which reads orderInfo.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (payChannel != null){
            payChannel.onResume();
        }
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(ResourceUtil.getId(this, "lv_pay"));
        goodsNameView = (TextView) findViewById(ResourceUtil.getId(this, "goods_name"));
        priceView = (TextView) findViewById(ResourceUtil.getId(this, "price"));
        rechargeButton = (Button) findViewById(ResourceUtil.getId(this, "recharge_btn"));
    }

    @Override
    protected void initData() {
        final PayWayAdapter adapter = new PayWayAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                selectedIndex = position;
                // Redraws every row so getView moves the check icon to the new position.
                adapter.notifyDataSetChanged();
            }
        });
        double amount = orderInfo.getAmount();
        // With hw equal to 1 the price is hidden, although its text is still set below.
        if(UserParam.getHw()==1){
            priceView.setVisibility(View.GONE);
        }
        // The amount is divided as a double, so an amount of 1250 shows as ¥12.5 and 100 shows as
        // ¥1.0.
        priceView.setText("¥" + amount/100);
        goodsNameView.setText(orderInfo.getGoodsName());
    }

    /**
     * Binds payWays entries to whale_pay_item rows, and each row id is simply its position.
     */
    private class PayWayAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public PayWayAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return payWays.size();
        }

        @Override
        public Object getItem(int position) {
            return payWays.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Inflates and caches the three child views only for a new row. Recycled rows reuse
            // the ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(ResourceUtil.getLayoutId(RechargeActivity.this, "whale_pay_item"), null);
                viewHolder = new ViewHolder();
                viewHolder.payIcon = (ImageView) convertView.findViewById(ResourceUtil.getId(RechargeActivity.this, "pay_icon"));
                viewHolder.payWayName = (TextView) convertView.findViewById(ResourceUtil.getId(RechargeActivity.this, "pay_way"));
                viewHolder.payCheck = (ImageView) convertView.findViewById(ResourceUtil.getId(RechargeActivity.this, "pay_check"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The icon field holds a drawable resource name, which is resolved by name each time
            // the row is bound.
            viewHolder.payIcon.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(RechargeActivity.this, payWays.get(position).getIcon())));
            viewHolder.payWayName.setText(payWays.get(position).getName());
            // Only the row matching selectedIndex gets the selected image and every other row is
            // reset, because a recycled row may still carry an old check.
            if (position == selectedIndex) {
                viewHolder.payCheck.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(RechargeActivity.this, "qg_choose_pay_way_selected")));
            } else {
                viewHolder.payCheck.setImageDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(RechargeActivity.this, "qg_choose_pay_way_null")));
            }
            return convertView;
        }
    }

    public final class ViewHolder {
        public ImageView payIcon;
        public TextView payWayName;
        public ImageView payCheck;
    }
}
