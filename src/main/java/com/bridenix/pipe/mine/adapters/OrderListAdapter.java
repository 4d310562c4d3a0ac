/*
 * Backs the my-orders list, choosing a row layout from each order's state and wiring the row
 * buttons to server actions. Unpaid rows offer cancel and pay; pay opens a picker that leads to
 * requestPayment, which fetches Alipay or WeChat payment data, caches it per order and pay type,
 * and hands it to startAliPay or startWeChatPay. The Alipay result comes back from a worker thread
 * to payHandler as a message. A successful payment, cancel or receipt confirmation calls
 * notifyRefresh, so the owner can reload and pass a new list to setOrders. A missing user id opens
 * the login screen instead of calling the server.
 */
package com.bridenix.pipe.mine.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.common.ImageLoader;
import com.bridenix.library.common.ViewHolder;
import com.bridenix.library.view.BottomDialog;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.PayZhiFuBaoResponse;
import com.bridenix.pipe.NetworkService.module.QueryOrderDetailList;
import com.bridenix.pipe.NetworkService.module.QueryOrderList;
import com.bridenix.pipe.NetworkService.module.RegisterResponse;
import com.bridenix.pipe.NetworkService.module.WeChant;
import com.bridenix.pipe.NetworkService.module.WeChantResponse;
import com.bridenix.pipe.NetworkService.module.ZhiFuBaoData;
import com.bridenix.pipe.R;
import com.bridenix.pipe.pay.PayResult;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.common.VerifyCache;
import com.bridenix.pipe.common.ZSLApplication;
import com.bridenix.pipe.mine.RefreshListener;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;
import com.bridenix.pipe.personinfo.view.LoopPickerDialog;

import java.util.HashMap;
import java.util.List;

/**
 * 我的订单的适配器
 */
public class OrderListAdapter extends BaseAdapter{
	private Context context;
	private Activity activity;
	private List<QueryOrderList> orders;
	private ZSLNetWorkService networkService = ZSLNetWorkService.getInstance();
	private UserInfoCache userInfoCache = UserInfoCache.getInstance();//单例控制登录
	private BottomDialog dialog;
	private VerifyCache verifyCache = VerifyCache.getInstance();
	/**
	 * Pay type and order id that the cached responses belong to; "-1" matches neither "0" nor "1",
	 * so the first payment request always starts with an empty cache.
	 */
	private String payType = "-1";
	private String payOrderId;//缓存的支付数据所属的订单
	/**
	 * 微信支付返回的数据
	 */
	private WeChantResponse weChatResponse;
	/**
	 * 支付宝返回的数据
	 */
	private PayZhiFuBaoResponse aliPayResponse;
	private ImageLoader imageLoader;
	private RefreshListener refreshListener;
	/**
	 * 通过handler获取支付的结果
	 */
	private Handler payHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
					notifyRefresh();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// "8000" 代表支付结果还在等待确认
					Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					// "6001" 用户中途取消支付操作
					Toast.makeText(activity, "支付取消", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6002")) {
					// 网络异常
					Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "5000")) {
					Toast.makeText(activity, "重复请求", Toast.LENGTH_SHORT).show();
				} else {
					// 其他原因支付失败
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	public OrderListAdapter(Context context, Activity activity, List<QueryOrderList> orders) {
		this.context = context;
		this.orders = orders;
		imageLoader = ImageLoader.getInstance();
		this.activity = activity;
	}

	/**
	 * 根据位置获取订单的布局类型
	 *
	 * @return 布局类型0~4，4为已取消的订单
	 */
	private int getOrderType(int position) {
		// Maps order state to view type: 2 to 2, 0 to 0, 3 to 1, 1 to 3 and -1 to 4; a null order
		// or any other state falls back to 2.
		QueryOrderList order = orders.get(position);
		if (order != null) {
			int orderState = order.getOrderState();
			if (orderState == 2) {
				return 2;
			} else if (orderState == 0) {
				return 0;
			} else if (orderState == 3) {
				return 1;
			} else if (orderState == 1) {
				return 3;
			} else if (orderState == -1) {
				return 4;
			}
		}
		return 2;
	}

	private String getSignType() {
		return "sign_type=\"RSA\"";
	}

	private void bindOrderView(ViewHolder holder, QueryOrderList order, String status) {
		// 找view
		TextView tv_specification = (TextView) holder.findView(R.id.tv_guige);//商品规格
		TextView tv_number = (TextView) holder.findView(R.id.tv_count);//购买数量
		ImageView iv = (ImageView) holder.findView(R.id.myorder_iv);//商品图片
		holder.setText(R.id.tv_order_status, status);
		holder.setText(R.id.tv_order_price, CommonUtils.formatTwoDecimals(Double.valueOf(order.getPayPrice())));
		List<QueryOrderDetailList> orderDetailList = order.getOrderDetailList();
		if (orderDetailList != null && orderDetailList.size() > 0)
		{
			// Only the first detail entry supplies the image, quantity, spec and name, even when
			// an order holds several items.
			QueryOrderDetailList orderDetail = orderDetailList.get(0);
			if (orderDetail != null)
			{
				String imgUrl = orderDetail.getImgUrl();
				if (imgUrl != null && !imgUrl.equals(""))
				{
					imageLoader.displayImage(activity, ZSLNetWorkService.mCommonUrl1 + imgUrl, iv);
				}
				tv_number.setText(orderDetail.getNumber() + "");
				String sizeName = orderDetail.getSizeName();
				String size = orderDetail.getSize();
				StringBuffer sb = new StringBuffer();
				// The spec reads "name:value", and an empty name leaves just the value; a null
				// sizeName skips setText, so the view keeps whatever text it already had.
				if (sizeName != null)
				{
					if (sizeName.equals(""))
					{
						sb.append("");
					}
					else
					{
						sb.append(sizeName + ":");
					}
					if (size != null)
					{
						sb.append(size);
					}
					tv_specification.setText(sb.toString());
				}
				String cname = orderDetail.getCname();
				if (cname != null)
				{
					holder.setText(R.id.tv_order_desc, cname);
				}
			}
		}
	}

	/**
	 * 取消订单
	 */
	private void cancelOrder(QueryOrderList order) {
		// Without a logged-in user, the login screen opens and no request is sent.
		String userId = userInfoCache.getUserId(activity);
		if (userId == null) {
			activity.startActivity(new Intent(activity, ZSLLoginActivity.class));
			activity.overridePendingTransition(R.anim.activity_open, 0);
			return;
		}
		String orderId = order.getOrderId();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		params.put("mId", userId);
		// The request is asynchronous; onCancelResult handles a parsed reply, and a failed request
		// only shows a toast.
		networkService.cancleOrder("cancel", RegisterResponse.class, params, new ZSLNetWorkService.NetworkServiceListener<RegisterResponse>() {
			@Override
			public void success(Response<RegisterResponse> response, RegisterResponse registerResponse) {
				onCancelResult(response, registerResponse);
			}

			@Override
			public void falied(Response<RegisterResponse> response) {
				Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 取消订单的接口回调
	 */
	private void onCancelResult(Response<RegisterResponse> response, RegisterResponse registerResponse) {
		String msg = registerResponse.getMsg();
		int status = registerResponse.getStatus();
		// The server message is shown only when non-empty, and a refresh happens only when the
		// message is non-empty and status is 1.
		if (msg != null && !msg.equals("")) {
			Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
			if (status == 1) {
				notifyRefresh();
			}
		}
	}
	private void showPayChooser(QueryOrderList order , int position){
		//payType = 1: 微信
		//payType = 0: 支付宝
		dialog = new BottomDialog(R.layout.dialog_user_type,activity,R.style.BottomDialogSyle);
		String[] datas = {"支付宝","微信"};
		new LoopPickerDialog(dialog, datas, "请选择支付方式", new LoopPickerDialog.ItemSelectListener() {
			@Override
			public void onItemSelected(String selectedItem) {
				if(selectedItem.equals("支付宝")){
					Toast.makeText(activity,selectedItem,Toast.LENGTH_SHORT).show();
					requestPayment("0",order,PayZhiFuBaoResponse.class);
				}else {
					requestPayment("1",order,WeChantResponse.class);
				}
			}
		});
		dialog.show();
	}

	/**
	 * 开始微信支付
	 *
	 * @param response
	 */
	private void startWeChatPay(WeChantResponse response) {
		//1.获得支付的数据
		WeChant data = response.getData();
		if (data != null) {
			// Clears VerifyCache's pay-from-submit-order flag before the payment request leaves.
			verifyCache.setPayFromSubmitOrder(false);
			IWXAPI wxPayApi = WXAPIFactory.createWXAPI(activity, null);
			//2.创建自己的订单信息，并调用sendReq发送到微信端
			wxPayApi.registerApp(ZSLApplication.wxAppId);
			PayReq request = new PayReq();
			//请求appid（公众账号ID）
			request.appId = data.getAppid();
			//商家的id（商家的ID）
			request.partnerId = data.getPartnerid();
			//微信的订单ID
			request.prepayId = data.getPrepayid();
			// Every PayReq field, the sign included, is copied unchanged from the server's
			// response; nothing is signed here.
			request.packageValue = data.getPackageName();
			//一次性的字符串
			request.nonceStr = data.getNoncestr();
			request.timeStamp = data.getTimestamp();
			//签名
			request.sign = data.getSign();
			//发送支付请求
			wxPayApi.sendReq(request);

		}
	}
	/**
	 * 确认收货
	 */
	private void confirmReceipt(String orderId)
	{
		// Without a logged-in user, the login screen opens and no request is sent.
		String userId = userInfoCache.getUserId(context);
		if (userId == null)
		{
			activity.startActivity(new Intent(activity, ZSLLoginActivity.class));
			activity.overridePendingTransition(R.anim.activity_open, 0);
			return;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mId", userId);
		map.put("orderId", orderId);
		networkService.receipt("receipt", RegisterResponse.class, map, new ZSLNetWorkService.NetworkServiceListener<RegisterResponse>() {
			@Override
			public void success(Response<RegisterResponse> response, RegisterResponse registerResponse)
			{
				onReceiptResult(response, registerResponse);
			}

			@Override
			public void falied(Response<RegisterResponse> response)
			{
				Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void onReceiptResult(Response<RegisterResponse> response, RegisterResponse registerResponse)
	{
		String msg = registerResponse.getMsg();
		// Unlike cancel, no message is shown; a refresh happens only when the message is non-empty
		// and status is 1.
		if (msg != null && !msg.equals(""))
		{
			int status = registerResponse.getStatus();
			if (status == 1)
			{
				notifyRefresh();
			}
		}

	}

	/**
	 * 根据传入的type请求相应的数据。
	 *
	 * @param payType     微信 或者 支付宝
	 * @param order       代表我们当前是哪个订单
	 */
	private <T> void requestPayment(String payType, QueryOrderList order, Class<T> clazz) {
		//当我们第一次进入的时候不相等，因为初始化值是"-1"===》我们根据传入过来最新的“payType”和订单请求数据。
		if (!this.payType.equals(payType) || !TextUtils.equals(order.getOrderId(), payOrderId)) {
			//重置为null
			weChatResponse = null;
			aliPayResponse = null;
			//设置为最新的type值和订单
			this.payType = payType;
			// The cache is keyed on both type and order, and this runs before the login check:
			// paying order A by WeChat and then by Alipay drops the WeChat response and fetches
			// Alipay data.
			payOrderId = order.getOrderId();
		}
		String userId = userInfoCache.getUserId(activity);
		if (userId == null) {
			Intent intent = new Intent(activity, ZSLLoginActivity.class);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.activity_open, 0);
			return;
		} else {//执行到这一步我们开始发起支付请求。
			//没有缓存带支付数据的返回时才发起请求
			if ((weChatResponse == null || weChatResponse.getData() == null) && (aliPayResponse == null || aliPayResponse.getData() == null)) {
				//发起支付的请求
				HashMap<String, String> params = new HashMap<String, String>();
				//1,微信支付  0  支付宝
				params.put("payType", payType);
				params.put("orderId", order.getOrderId());
				params.put("mId", userId);
				// Reached only when neither cached response holds data; the class sets the parsed
				// type, and the instanceof checks in success store the response and start the
				// matching payment.
				networkService.pay("pay", clazz, params, new ZSLNetWorkService.NetworkServiceListener<T>() {
					@Override
					public void falied(Response<T> response) {
						Toast.makeText(activity, "请求失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void success(Response<T> response, T t) {
						if (t instanceof PayZhiFuBaoResponse) {
							//设置我们此次订单的数据
							aliPayResponse = (PayZhiFuBaoResponse) t;
							if (aliPayResponse != null) {
								ZhiFuBaoData data = aliPayResponse.getData();
								if (data != null) {
									String orderInfo = data.getOrderInfo();
									String sign = data.getSign();
									startAliPay(orderInfo, sign);
								}
							}
						} else if (t instanceof WeChantResponse) {
							weChatResponse = (WeChantResponse) t;
							if (weChatResponse != null) {
								//开启微信支付
								startWeChatPay(weChatResponse);
							}
						}
					}
				});
			} else if (weChatResponse != null) {
				//开启微信支付
				startWeChatPay(weChatResponse);
			} else if (aliPayResponse != null) {
				// A cached Alipay response that holds data is reused without asking the server
				// again.
				ZhiFuBaoData data = aliPayResponse.getData();
				if (data != null) {
					String orderInfo = data.getOrderInfo();
					String sign = data.getSign();
					startAliPay(orderInfo, sign);
				}
			}
		}
	}

	/**
	 * 开启支付宝支付
	 *
	 * @param orderInfo
	 * @param sign
	 */
	private void startAliPay(final String orderInfo, final String sign) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				//拼接订单的参数
				String orderInfoMore = orderInfo + "&sign=\"" + sign + "\""
						+ "&" + getSignType();
				// The signed string is orderInfo, then &sign="<sign>", then &sign_type="RSA";
				// PayTask.pay blocks until the payment finishes, which is why this runs on a new
				// thread.
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(orderInfoMore, true);

				Message msg = new Message();
				// what = 1 is the only case payHandler handles, and obj carries the raw result
				// string for PayResult to parse.
				msg.what = 1;
				msg.obj = result;
				payHandler.sendMessage(msg);

			}
		};

		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 通知监听器刷新
	 */
	private void notifyRefresh() {
		// With no listener registered, nothing reloads the list after a payment, cancel or
		// receipt.
		if (refreshListener != null) {
			refreshListener.refresh();
		}
	}

	/**
	 * 注册数据更新刷新监听器
	 */
	public void setRefreshListener(RefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setOrders(List<QueryOrderList> orders) {
		// notifyDataSetChanged makes the list query getCount and getView again against the new
		// list.
		this.orders = orders;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, but getItem and getView read the list without a null check.
		return orders != null ? orders.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获得类型
		int itemViewType = getItemViewType(position);
		QueryOrderList item = orders.get(position);
		// Cancelled orders (state -1) are never bound; they return the recycled view if there is
		// one, otherwise a blank View.
		if(item.getOrderState()==-1){
			return convertView != null ? convertView : new View(context);
		}
		switch (itemViewType) {
			case 0:
				// =======================================加载待付款布局==========================================
				ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout.item_my_order_1, position);
				convertView = viewHolder.getConvertView();
				// 填充数据==================================
				bindOrderView(viewHolder, item, "待支付");

				TextView cancle = (TextView) viewHolder.findView(R.id.cancle);//取消订单
				TextView pay = (TextView) viewHolder.findView(R.id.pay);//确认付款
				// Listeners are reattached on every bind, so a recycled row acts on the order now
				// at this position.
				cancle.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//取消订单
						cancelOrder(item);
					}
				});
				pay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//确认付款,选择支付支付宝还是微信
						showPayChooser(item , position);
					}
				});
				break;
			case 1:
				// 获得viewHolder
				ViewHolder viewHolder_1 = ViewHolder.get(context, convertView, parent, R.layout.item_my_order_2, position);
				// 拿到convertView
				convertView = viewHolder_1.getConvertView();
				// 填充传入的order数据
				bindOrderView(viewHolder_1, item, "已完成");
				break;
			case 2:// =======================================加载待收货的布局====================================
				// Pending-receipt rows reuse the unpaid layout, hiding the type_1 block and
				// showing type_2 as the confirm button.
				ViewHolder viewHolder_2 = ViewHolder.get(context, convertView, parent, R.layout.item_my_order_1, position);
				// 拿到convertView
				convertView = viewHolder_2.getConvertView();
				// 设置数据===========================================
				View fk = viewHolder_2.findView(R.id.type_1);
				fk.setVisibility(View.GONE);
				View sh = viewHolder_2.findView(R.id.type_2);
				sh.setVisibility(View.VISIBLE);
				sh.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 获取当前的orderId
						String orderId = item.getOrderId();
						// 发起请求确认收货，并接收接口回调。
						confirmReceipt(orderId);
					}
				});
				//现在订单下的数据进行适配
				bindOrderView(viewHolder_2, item, "待收货");
				break;
			case 3:
				//现在订单下的数据进行适配
				ViewHolder viewHolder_3 = ViewHolder.get(context, convertView, parent, R.layout.item_my_order_2, position);
				convertView = viewHolder_3.getConvertView();
				// Paid rows reuse the completed layout with the finished image hidden.
				ImageView status_finishimg = (ImageView) viewHolder_3.findView(R.id.status_finish);
				status_finishimg.setVisibility(View.GONE);
				bindOrderView(viewHolder_3, item, "已支付");
				break;
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// Five types cover the values 0 to 4 from getOrderType; ListView requires every
		// getItemViewType result to be below this count.
		return 5;
	}

	@Override
	public int getItemViewType(int position) {
		return getOrderType(position);
	}

}
