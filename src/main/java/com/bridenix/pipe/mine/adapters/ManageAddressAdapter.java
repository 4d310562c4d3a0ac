/*
 * Binds a list of saved delivery addresses to rows showing consignee, phone and address, with
 * buttons to make an address the default, edit it or delete it. Rows reuse a ViewHolder stored in
 * the view tag. Set-default and delete go through the network service of the hosting
 * ZSLManageAddressActivity, so the context must be that activity. On success they change the
 * shared address list in place and hand it to the activity or to a DeleteAddressDialog. Edit opens
 * ZSLModifyAddressActivity with the row's fields.
 */
package com.bridenix.pipe.mine.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.bridenix.library.view.RoundBgDialog;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.RegisterResponse;
import com.bridenix.pipe.R;
import com.bridenix.pipe.main.dialog.DeleteAddressDialog;
import com.bridenix.pipe.mine.activity.ZSLManageAddressActivity;
import com.bridenix.pipe.mine.activity.ZSLModifyAddressActivity;
import com.bridenix.pipe.mine.model.ZSLManageAddressBean;

import java.util.HashMap;
import java.util.List;

/**
 * 管理地址的adapter
 */
public class ManageAddressAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The caller's list itself, held by reference; the network callbacks below remove items from
	 * it and change its default flags directly.
	 */
	private List<ZSLManageAddressBean> addresses;
	/**
	 * Updated to the position of each row that is bound with isDefault "1".
	 */
	private int defaultPosition = 0;
	/**
	 * Only when true does binding change the default button's visibility: visible on the default
	 * row, gone on the others. When false, the visibility from the layout or from an earlier bind
	 * is kept.
	 */
	private boolean showDefault = false;
	public ManageAddressAdapter(Context context, List<ZSLManageAddressBean> addresses) {
		this.context = context;
		this.addresses = addresses;
		inflater = LayoutInflater.from(context);
	}

	/***
	 * 设置是否显示默认按钮
	 * @param showDefault
     */
	public void setShowDefault(boolean showDefault) {
		// Takes effect on rows bound after the call; no redraw is requested here.
		this.showDefault = showDefault;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int i) {
		return addresses.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final ViewHolder viewHolder;
		// Inflates the layout and looks up the child views only for a new row; a recycled row gets
		// them back from the tag set below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_manageaddress, null);
			viewHolder.consigneeView = (TextView) convertView.findViewById(R.id.tv_recriver);
			viewHolder.phoneView = (TextView) convertView.findViewById(R.id.tv_phoneNumber);
			viewHolder.addressView = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.setDefaultView = (TextView) convertView.findViewById(R.id.tv_setDefault);
			viewHolder.modifyView = (TextView) convertView.findViewById(R.id.tv_modify);
			viewHolder.deleteView = (TextView)convertView.findViewById(R.id.tv_delete);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The row's item is captured as final so each click listener below acts on the address
		// bound at this moment, not on whatever the row shows later.
		final ZSLManageAddressBean address = addresses.get(position);
		viewHolder.phoneView.setText(address.getPhone());
		viewHolder.addressView.setText("收货地址：" + address.getAddress());
		viewHolder.consigneeView.setText(address.getConsignee());
		// isDefault is compared as a string: "1" marks the default, and any other value is treated
		// as not default.
		if (address.getIsDefault().equals("1")) {
			defaultPosition = position;
			viewHolder.setDefaultView.setBackgroundResource(R.drawable.login_btn_bg);
			viewHolder.setDefaultView.setText("默认地址");
			viewHolder.setDefaultView.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
			// The default row's button is not clickable, so it cannot send another setDefault for
			// an address that is already the default.
			viewHolder.setDefaultView.setClickable(false);
			if (showDefault) {
				viewHolder.setDefaultView.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (showDefault) {
				viewHolder.setDefaultView.setVisibility(View.GONE);
			}
			viewHolder.setDefaultView.setBackgroundResource(R.drawable.address_gray_corner);
			viewHolder.setDefaultView.setText("设为默认地址");
			viewHolder.setDefaultView.setTextColor(ContextCompat.getColor(context,R.color.textColor_six));
			viewHolder.setDefaultView.setClickable(true);
			// Sends the address id and member id under the "setDefault" action through the
			// activity's network service. The listener is set again on each bind, replacing any
			// listener left on a recycled row.
			viewHolder.setDefaultView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					HashMap<String, String> params = new HashMap();
					params.put("maId",address.getMaId());
					params.put("mId", address.getmId());
					((ZSLManageAddressActivity)context).networkService.getAddressList("setDefault", RegisterResponse.class, params, new ZSLNetWorkService.NetworkServiceListener<RegisterResponse>() {

						@Override
						public void success(Response<RegisterResponse> response, RegisterResponse result) {
							// On success, the flags are flipped locally and the list is redrawn
							// without refetching. Every old default, drawn or not, is cleared
							// before this row is marked.
							for (ZSLManageAddressBean bean : addresses) {
								bean.setIsDefault("0");
							}
							addresses.get(position).setIsDefault("1");
							((ZSLManageAddressActivity)context).showAddressList(addresses);
						}

						// A failed request leaves the list and the screen unchanged.
						@Override
						public void falied(Response<RegisterResponse> response) {

						}
					});
				}
			});

		}
		// The delete and modify listeners are set again on every bind, for default and non-default
		// rows alike.
		viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				HashMap<String, String> params = new HashMap();
				// Only the address id is sent for delete. The response body is parsed as a plain
				// Object and not inspected.
				params.put("maId",address.getMaId());
				((ZSLManageAddressActivity)context).networkService.getAddressList("delete", Object.class, params, new ZSLNetWorkService.NetworkServiceListener<Object>() {

					@Override
					public void success(Response<Object> response, Object result) {
						// The address itself is removed, so an earlier removal that shifted
						// the list does not matter.
						addresses.remove(address);
						// After the item is removed, a DeleteAddressDialog built on the
						// dialog_delete layout is given the shortened list.
						RoundBgDialog roundBgDialog = new RoundBgDialog(R.layout.dialog_delete, context);
						new DeleteAddressDialog(roundBgDialog, context, addresses);
					}

					@Override
					public void falied(Response<Object> response) {

					}
				});
			}
		});
		viewHolder.modifyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The edit screen receives a fixed title plus the row's consignee, phone, address
				// and maId as extras; the default flag and member id are not passed.
				Intent intent = new Intent(context, ZSLModifyAddressActivity.class);
				intent.putExtra("title", "修改收货地址");
				intent.putExtra("receiver", address.getConsignee());
				intent.putExtra("phoneNumber", address.getPhone());
				intent.putExtra("address", address.getAddress());
				intent.putExtra("maId", address.getMaId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the six child views found once per inflated row and kept in that row's tag.
	 */
	class ViewHolder {
		private TextView consigneeView;
		private TextView phoneView;
		private TextView addressView;
		private TextView setDefaultView;
		private TextView modifyView;
		private TextView deleteView;
	}
}
