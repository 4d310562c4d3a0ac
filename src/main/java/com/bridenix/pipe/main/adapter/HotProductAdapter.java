/*
 * Binds hot products into list rows through CommonAdapter: each row shows the name, a price picked
 * for the current user and the product image. The price depends on the signed-in user in
 * UserInfoCache and on the city check in VerifyCache.
 */
package com.bridenix.pipe.main.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bridenix.library.common.CommonAdapter;
import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.common.ViewHolder;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.HotData;
import com.bridenix.pipe.NetworkService.module.LoginResponse;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.common.VerifyCache;

import java.util.List;

public class HotProductAdapter extends CommonAdapter<HotData> {

	private UserInfoCache userInfoCache = UserInfoCache.getInstance();
	private VerifyCache verifyCache = VerifyCache.getInstance();



	public HotProductAdapter(Context context, List<HotData> datas, int layoutRes) {
		super(context, datas, layoutRes);
	}


	@Override
	public void convert(ViewHolder holder, HotData item) {
		final String cname = item.getCname();
		if(cname != null && !cname.equals("")){

			holder.setText(R.id.title, cname);
		}
		double price = 0.0;
		LoginResponse user = this.userInfoCache.loadUser(context);
		// The user price applies when no user is signed in or the city does not match; only a
		// matched city unlocks member pricing.
		if (user == null) {
			price = item.getUserPrice();
		} else if (!this.verifyCache.isCityMatched()) {
			price = item.getUserPrice();
		} else {
			int memberType = user.getData().getMemberType();
			// Member type 0 gets the user price, 1 the agent price and 2 the manager price; any
			// other value leaves the price at 0.0.
			switch (memberType) {
				case 0:
					price = item.getUserPrice();
					break;
				case 1:
					price = item.getAgentPrice();
					break;
				case 2:
					price = item.getManagerPrice();
					break;
			}
		}
		holder.setText(R.id.price, CommonUtils.formatTwoDecimals(price));
		ImageView imageView = (ImageView) holder.findView(R.id.product_image);
		String imgUrl = item.getImgUrl();
		if(imgUrl != null && !imgUrl.equals("")){
			// The stored image path is relative, so the common base URL from ZSLNetWorkService is
			// prefixed before loading.
			this.imageLoader.displayImage(context.getApplicationContext(), ZSLNetWorkService.mCommonUrl1 + imgUrl,imageView);
		}
	}
}
