/*
 * Shows a shopping cart split into two tabs, each backed by its own CartAdapter, over one shared
 * list view and one shared footer (total, check-all box, settlement button). Every resume reloads
 * both lists from the server and resets the footer to the first tab. Because the footer views are
 * shared, each adapter's getSubmitParams map holds its tab's saved footer state ("hj" total, "js"
 * button, "bj" title, "cb" check-all), and switching tabs writes those values back into the views.
 * handleAction switches edit mode, deletes checked items or sends an edited quantity, while the
 * settlement button opens a delete dialog or the order page depending on its current label.
 */
package com.bridenix.pipe.main.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.bridenix.library.common.LogUtil;
import com.bridenix.library.view.RoundBgDialog;
import com.bridenix.library.view.ZSLListView;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.RegisterResponse;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.common.ZSLBaseFragment;
import com.bridenix.pipe.main.activity.MainActivity;
import com.bridenix.pipe.main.dialog.DecimalUtils;
import com.bridenix.pipe.main.dialog.DeleteAddressDialog;
import com.bridenix.pipe.shoppingcart.adapter.CartAdapter;
import com.bridenix.pipe.shoppingcart.adapter.ViewHolder;
import com.bridenix.pipe.shoppingcart.activity.ZSLSubmitorderActivity;
import com.bridenix.pipe.shoppingcart.module.ZSLCartBean;
import com.bridenix.pipe.shoppingcart.module.ZSLCartBeanResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 购物Fragment
 */
public class ZSLCartFragment extends ZSLBaseFragment implements View.OnClickListener {

    View rootView;
    TextView materialTab;
    TextView hydropowerTab;
    View materialLine;
    View hydropowerLine;
    ZSLListView listView;
    ScrollView scrollView;
    /**
     * These three footer views are shared by both tabs and are also passed into each CartAdapter
     * the fragment creates.
     */
    TextView totalText;
    TextView settlementText;

    TextView checkAllBox;
    boolean materialSelected = true; // true=辅材 false=水电

    /**
     * One adapter per tab. Each stays null until a load returns its list, and is replaced by a new
     * instance after every such load or successful delete.
     */
    CartAdapter materialAdapter;
    CartAdapter hydropowerAdapter;


    /**
     * Returns the current tab's checked items, or an empty list when that tab's adapter does not
     * exist yet, so callers can test size() without a null check.
     */
    private ArrayList<ZSLCartBean> getSelectedItems() {
        ArrayList<ZSLCartBean> selected = new ArrayList<>();
        if (materialSelected) {
            if (materialAdapter != null) {
                selected = materialAdapter.getCheckedItems();
            }
        } else {
            if (hydropowerAdapter != null) {
                selected = hydropowerAdapter.getCheckedItems();
            }
        }
        return selected;
    }

    private void deleteSelected() {
        HashMap<String, String> params = new HashMap<>();
        ArrayList<ZSLCartBean> list = getSelectedItems();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < list.size(); i++) {
            buffer.append(list.get(i).getScId() + ",");
        }
        // Each id is followed by a comma and the last one is cut off here, e.g. ids 5 and 7 give
        // "5,7," and then "5,7".
        String stuffCartIds = buffer.toString().substring(0, buffer.length() - 1);
        params.put("scIds",stuffCartIds);
        // Sends the ids as "scIds" to the "delete" action. The local list only changes on status
        // 1, so a failed request leaves the checked rows and the footer as they were.
        networkService.getCartList("delete", RegisterResponse.class, params, new ZSLNetWorkService.NetworkServiceListener<RegisterResponse>() {
            @Override
            public void success(Response<RegisterResponse> response, RegisterResponse obj) {
                if (obj.getStatus()==1){
                    if (materialSelected) {
                        // A new adapter is built on the rows that removeCheckedItems returns and
                        // set on the list, and the field is replaced so later tab switches use it.
                        List<ZSLCartBean> remaining = materialAdapter.removeCheckedItems();
                        materialAdapter = new CartAdapter(activity, activity, remaining,
                                totalText, checkAllBox, settlementText,
                                networkService);
                        listView.setAdapter(materialAdapter);
                        materialAdapter.notifyDataSetChanged();
                        // A delete also leaves edit mode: nothing is checked, the button offers
                        // checkout with a zero count and the title goes back to "编辑". The three
                        // values are then stored in the new adapter so a tab switch restores them.
                        totalText.setText("合计：¥0.00");
                        settlementText.setText("去结算(0)");
                        ((MainActivity) activity).setRightText("编辑");
                        materialAdapter.getSubmitParams().put("hj", totalText.getText().toString());
                        materialAdapter.getSubmitParams().put("js", settlementText.getText().toString());
                        materialAdapter.getSubmitParams().put("bj", "编辑");
                    } else {
                        // Same steps as the material branch, applied to the hydropower adapter.
                        List<ZSLCartBean> remaining = hydropowerAdapter.removeCheckedItems();
                        hydropowerAdapter = new CartAdapter(activity, activity, remaining,
                                totalText, checkAllBox, settlementText,
                                networkService);
                        listView.setAdapter(hydropowerAdapter);
                        hydropowerAdapter.notifyDataSetChanged();
                        totalText.setText("合计：¥0.00");
                        settlementText.setText("去结算(0)");
                        ((MainActivity) activity).setRightText("编辑");
                        hydropowerAdapter.getSubmitParams().put("hj", totalText.getText().toString());
                        hydropowerAdapter.getSubmitParams().put("js", settlementText.getText().toString());
                        hydropowerAdapter.getSubmitParams().put("bj", "编辑");
                    }
                }else {
                    // A non-1 status and a failed request show the same message.
                    Toast.makeText(getActivity(),"删除失败",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void falied(Response response) {
                Toast.makeText(getActivity(),"删除失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 全选
     */
    private void toggleCheckAll(CartAdapter cartadapter) {
        // Flips the tab-wide check-all state kept under "cb". Only the exact string "false" counts
        // as unchecked, so a missing key is treated as checked and the click unchecks everything.
        // The icon is swapped here, then selectAll or deselectAll updates the rows, the total and
        // the button, and saves "cb" again.
        if (cartadapter == null)
            return;
        if ("false".equals(cartadapter.getSubmitParams().get("cb"))) {
            cartadapter.getSubmitParams().put("cb", "true");
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.cartchecked);
            // setCompoundDrawables needs explicit bounds, so the drawable is sized to its minimum
            // width and height before it is placed left of the text.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            checkAllBox.setCompoundDrawables(drawable, null, null, null);
            selectAll(cartadapter);
        } else {
            cartadapter.getSubmitParams().put("cb", "false");
            Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.xieyi_false);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            checkAllBox.setCompoundDrawables(drawable, null, null, null);
            deselectAll(cartadapter);
        }
    }

    /**
     * 根据当前选中状态刷新全选图标
     */
    private void refreshCheckAllIcon(CartAdapter cartAdapter) {
        // Redraws the check-all icon from a tab's saved "cb" after a tab switch. Unlike
        // toggleCheckAll, anything other than "true", including a missing key, shows the unchecked
        // icon.
        Drawable drawable;
        // 根据当前选中状态设置图标
        if ("true".equals(cartAdapter.getSubmitParams().get("cb"))) {
            drawable = ContextCompat.getDrawable(activity, R.mipmap.cartchecked);
        } else {
            drawable = ContextCompat.getDrawable(activity, R.mipmap.xieyi_false);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        checkAllBox.setCompoundDrawables(drawable, null, null, null);

    }

    /**
     * 跳转到提交订单页面
     */
    private void submitOrder(CartAdapter cartadapter) {
        // Does nothing without an adapter and shows a prompt when no row is checked, so the order
        // page opens only with at least one checked item.
        if (cartadapter != null) {
            if (cartadapter.countChecked() > 0) {
                // 跳转至提交订单界面
                ArrayList<ZSLCartBean> checked = cartadapter.getCheckedItems();
                Bundle bundle = new Bundle();
                // The amount is whatever follows "¥" in the shown total, e.g. "合计：¥8.25" gives
                // "8.25", so the total text must contain "¥" at this point.
                bundle.putString("totalMoney", totalText.getText().toString().split("¥")[1]);
                // The order type sent is the visible label of the active tab.
                if (materialSelected) {
                    bundle.putString("orderType", materialTab.getText().toString());
                } else {
                    bundle.putString("orderType", hydropowerTab.getText().toString());
                }
                bundle.putSerializable("cartcheck", checked);
                openActivity(bundle, ZSLSubmitorderActivity.class);

            } else {
                Toast.makeText(getActivity(), "请选择", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 选中所有商品
     */
    private void selectAll(CartAdapter cartadapter) {
        // Marks every item checked in the adapter, then repaints each row's checkbox and rebuilds
        // the total from zero instead of adding to the old value.
        if (cartadapter != null) {
            List<ZSLCartBean> items = cartadapter.getCartItems();
            cartadapter.setAllChecked(true);

            double totalPrice = 0.0;
            for (ZSLCartBean item : items) {
                // 更新列表项状态
                int position = items.indexOf(item);
                // Rows are looked up by index among the list view's children, so every item must
                // have a laid-out child at the same position it has in the data list.
                LinearLayout itemView = (LinearLayout) listView.getChildAt(position);
                ImageView cb = (ImageView) itemView.findViewById(R.id.cb_itemcart);
                cb.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.cartchecked));

                // 更新合计金额
                double itemTotal = DecimalUtils.multiply(item.getNumber(), item.getCommPrice());
                totalPrice = DecimalUtils.add(totalPrice + "", itemTotal + "");
            }

            // 更新合计金额和按钮文字
            totalText.setText("合计：¥" + String.format("%.2f", DecimalUtils.round(totalPrice, 2)));
            // The title saved in "bj" picks the button: "编辑" means the tab is not in edit mode, so
            // it offers checkout, otherwise it offers deletion. Both labels show the checked
            // count.
            if (cartadapter.getSubmitParams().get("bj").contains("编辑")) {
                settlementText.setText("去结算(" + cartadapter.countChecked() + ")");
            } else {
                settlementText.setText("删除(" + cartadapter.countChecked() + ")");
            }
            // Saving the new texts and "cb" lets this tab's footer be restored after switching to
            // the other tab and back.
            cartadapter.getSubmitParams().put("js", settlementText.getText().toString());
            cartadapter.getSubmitParams().put("hj", totalText.getText().toString());
            cartadapter.getSubmitParams().put("cb", "true");
        }
    }


    /**
     * 取消选中所有商品
     */
    private void deselectAll(CartAdapter cartadapter) {
        // Clears every check and sets the total to zero without summing. Rows are repainted by
        // child index, so each item again needs a laid-out child at its own position.
        if (cartadapter != null) {
            cartadapter.setAllChecked(false);
            for (int i = 0; i < cartadapter.getCount(); i++) {
                LinearLayout itemView = (LinearLayout) listView.getChildAt(i);
                ImageView cb = (ImageView) itemView.findViewById(R.id.cb_itemcart);
                cb.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.xieyi_false));
            }
            totalText.setText("合计：¥0.00");
            // The count is read back from the adapter after setAllChecked(false), and the label
            // again depends on whether "bj" holds "编辑".
            if (cartadapter.getSubmitParams().get("bj").contains("编辑")) {
                settlementText.setText("去结算(" + cartadapter.countChecked() + ")");
            } else {
                settlementText.setText("删除(" + cartadapter.countChecked() + ")");
            }
            cartadapter.getSubmitParams().put("js", settlementText.getText().toString());
            cartadapter.getSubmitParams().put("hj", totalText.getText().toString());
            cartadapter.getSubmitParams().put("cb", "false");
        }
    }

    @Override
    protected void initViews() {
        // Only these four views react to clicks, and onClick below handles all of them.
        materialTab.setOnClickListener(this);
        hydropowerTab.setOnClickListener(this);
        checkAllBox.setOnClickListener(this);
        settlementText.setOnClickListener(this);
    }

    /**
     * Forces the first tab and a zeroed, unchecked footer before the request returns, so
     * selections from before the reload are not shown.
     */
    protected void reloadCart() {

        // 切换到辅材标签
        materialSelected = true;
        materialTab.setTextColor(ContextCompat.getColor(activity, R.color.text_red));
        materialLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.text_red));
        materialLine.setVisibility(View.VISIBLE);
        hydropowerTab.setTextColor(ContextCompat.getColor(activity, R.color.textColor_three));
        hydropowerLine.setVisibility(View.GONE);

        // 重置按钮底部状态
        totalText.setText("合计：¥0.00");
        settlementText.setText("去结算(0)");

        // 重置全选框
        Drawable drawable = ContextCompat.getDrawable(activity, R.mipmap.xieyi_false);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        checkAllBox.setCompoundDrawables(drawable, null, null, null);
        // 加载购物车数据
        HashMap<String, String> params = new HashMap<>();
        // With no cached user no request is sent, and both adapter fields keep whatever they held
        // before.
        if (UserInfoCache.getInstance().loadUser(activity) != null) {
            params.put("mId", UserInfoCache.getInstance().loadUser(activity).getData().getmId());
            networkService.getCartList("get", ZSLCartBeanResponse.class, params, new ZSLNetWorkService.NetworkServiceListener<ZSLCartBeanResponse>() {
                @Override
                public void success(Response<ZSLCartBeanResponse> response, ZSLCartBeanResponse obj) {
                    if (obj.getStatus() == 1) {
                        // A tab gets a new adapter only when the server sends its list. A missing
                        // list leaves that tab's previous adapter in place.
                        if (obj.getData().getStuffList() != null) {
                            materialAdapter = new CartAdapter(activity, activity, obj.getData().getStuffList(),
                                    totalText, checkAllBox, settlementText,
                                    networkService);
                            // Only the material adapter is put on the list, which matches the tab
                            // forced above. The hydropower adapter is shown once its tab is
                            // clicked.
                            listView.setAdapter(materialAdapter);
                            materialAdapter.notifyDataSetChanged();
                        }
                        if (obj.getData().getHydropowerList() != null) {
                            hydropowerAdapter = new CartAdapter(activity, activity, obj.getData().getHydropowerList(),
                                    totalText, checkAllBox, settlementText,
                                    networkService);
                        }
                    } else {
                        // A non-1 status shows the server's own message.
                        Toast.makeText(getActivity(), obj.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void falied(Response response) {
                    Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                }
            });
        }


    }


    /**
     * Left empty, because this fragment handles its clicks in onClick.
     */
    @Override
    protected void onViewClick(View v) {

    }

    /**
     * 根据操作码执行操作
     *
     * @param code 1=进入编辑 0=退出编辑 2=删除选中 3=提交修改的数量
     */
    public void handleAction(String code) {
        // The current tab's checked count is read before any change and is used in the labels for
        // codes 1 and 0. It stays 0 when that tab has no adapter.
        int selectedCount = 0;
        if (materialSelected) {
            if (materialAdapter != null) {
                selectedCount = materialAdapter.countChecked();
            }
        } else {
            if (hydropowerAdapter != null) {
                selectedCount = hydropowerAdapter.countChecked();
            }
        }
        // Code 1 enters edit mode: "完成" is saved as the tab's title and the button becomes a
        // delete button. Code 0 does the reverse with "编辑" and checkout.
        if (code.equals("1")) {
            if (materialSelected) {
                if (materialAdapter != null)
                    materialAdapter.getSubmitParams().put("bj", "完成");
                settlementText.setText("删除(" + selectedCount + ")");
            } else {
                if (hydropowerAdapter != null)
                    hydropowerAdapter.getSubmitParams().put("bj", "完成");
                settlementText.setText("删除(" + selectedCount + ")");
            }
        }
        if (code.equals("0")) {
            if (materialSelected) {
                if (materialAdapter != null)
                    materialAdapter.getSubmitParams().put("bj", "编辑");
                settlementText.setText("去结算(" + selectedCount + ")");
            } else {
                if (hydropowerAdapter != null)
                    hydropowerAdapter.getSubmitParams().put("bj", "编辑");
                settlementText.setText("去结算(" + selectedCount + ")");
            }
        }
        // For every code, the button text now shown is saved as the current tab's "js", so a later
        // tab switch restores it.
        if (materialSelected) {
            if (materialAdapter != null)
                materialAdapter.getSubmitParams().put("js", settlementText.getText().toString());
        }
        if (!materialSelected) {
            if (hydropowerAdapter != null)
                hydropowerAdapter.getSubmitParams().put("js", settlementText.getText().toString());
        }
        // Code 2 sends the delete request for the current tab's checked items.
        if (code.equals("2")) {
            deleteSelected();
        }
        // Code 3 needs the adapter's "edIndex" to hold a numeric row index. The quantity typed in
        // that row is compared with lastNumbers at the same index, and updateNumber runs only when
        // they differ, e.g. "3" saved and "5" typed calls it, while "3" typed does not.
        if (code.equals("3")) {
            if (materialSelected) {
                if (materialAdapter != null) {
                    int i = Integer.parseInt(materialAdapter.getSubmitParams().get("edIndex"));
                    // The row is again taken by child index, and its tag must be the ViewHolder.
                    ViewHolder holder = (ViewHolder) listView.getChildAt(i).getTag();
                    if (!holder.numberEdit.getText().toString().equals(materialAdapter.lastNumbers.get(i)))
                        materialAdapter.updateNumber(holder, i);
                }
            }
            if (!materialSelected) {
                if (hydropowerAdapter != null) {
                    int i = Integer.parseInt(hydropowerAdapter.getSubmitParams().get("edIndex"));
                    ViewHolder holder = (ViewHolder) listView.getChildAt(i).getTag();
                    if (!holder.numberEdit.getText().toString().equals(hydropowerAdapter.lastNumbers.get(i)))
                        hydropowerAdapter.updateNumber(holder, i);
                }
            }

        }


    }

    /**
     * Only looks the views up and keeps references to them. Listeners are attached in initViews.
     */
    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the XML root are not applied here.
        rootView = inflater.inflate(R.layout.fragment_cart,null);
        materialTab = (TextView) rootView.findViewById(R.id.tv_material);
        hydropowerTab = (TextView) rootView.findViewById(R.id.tv_hydropower);
        materialLine = rootView.findViewById(R.id.v_materialLine);
        hydropowerLine = rootView.findViewById(R.id.v_hydropowerLine);
        listView = (ZSLListView) rootView.findViewById(R.id.listview_cart);
        scrollView = (ScrollView) rootView.findViewById(R.id.sView);
        checkAllBox = (TextView) rootView.findViewById(R.id.cb_qx);
        totalText = (TextView) rootView.findViewById(R.id.tv_Total);
        settlementText = (TextView) rootView.findViewById(R.id.tv_Settlement);
        return rootView;
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Shows the material tab and writes its saved total, button text, title and check-all
            // icon into the shared views. If its adapter is null, the list and the footer keep
            // what the other tab left.
            case R.id.tv_material: {
                // 切换到辅材标签
                materialSelected = true;
                materialTab.setTextColor(ContextCompat.getColor(activity, R.color.text_red));
                materialLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.text_red));
                materialLine.setVisibility(View.VISIBLE);
                hydropowerTab.setTextColor(ContextCompat.getColor(activity, R.color.textColor_three));
                hydropowerLine.setVisibility(View.GONE);
                if (materialAdapter != null) {
                    listView.setAdapter(materialAdapter);
                    materialAdapter.notifyDataSetChanged();
                    totalText.setText(materialAdapter.getSubmitParams().get("hj"));
                    settlementText.setText(materialAdapter.getSubmitParams().get("js"));
                    ((MainActivity) activity).setRightText(materialAdapter.getSubmitParams().get("bj"));
                    refreshCheckAllIcon(materialAdapter);
                }
                break;
            }
            // Mirrors the material case for the hydropower tab.
            case R.id.tv_hydropower: {
                // 切换到水电标签
                materialSelected = false;
                materialTab.setTextColor(ContextCompat.getColor(activity, R.color.textColor_three));
                materialLine.setVisibility(View.GONE);
                hydropowerTab.setTextColor(ContextCompat.getColor(activity, R.color.text_red));
                hydropowerLine.setBackgroundColor(ContextCompat.getColor(activity, R.color.text_red));
                hydropowerLine.setVisibility(View.VISIBLE);
                if (hydropowerAdapter != null) {
                    listView.setAdapter(hydropowerAdapter);
                    hydropowerAdapter.notifyDataSetChanged();
                    totalText.setText(hydropowerAdapter.getSubmitParams().get("hj"));
                    settlementText.setText(hydropowerAdapter.getSubmitParams().get("js"));
                    ((MainActivity) activity).setRightText(hydropowerAdapter.getSubmitParams().get("bj"));
                    refreshCheckAllIcon(hydropowerAdapter);
                }
                break;
            }
            // The check-all toggle acts only on the active tab's adapter.
            case R.id.cb_qx: {
                // 全选按钮点击
                if (materialSelected) {
                    toggleCheckAll(materialAdapter);
                } else {
                    toggleCheckAll(hydropowerAdapter);
                }
                break;
            }
            case R.id.tv_Settlement: {
                // 去结算按钮点击
                if (settlementText.getText().toString().contains("删除")) {
                    if (getSelectedItems().size() > 0) {
                        // The dialog is built from the dialog_delete layout and passed with the
                        // activity to DeleteAddressDialog. The instance is not kept.
                        RoundBgDialog dialog_delete = new RoundBgDialog(R.layout.dialog_delete, activity);
                        new DeleteAddressDialog(dialog_delete, activity, null);
                    } else {
                        Toast.makeText(getActivity(), "请选择", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    if (materialSelected) {
                        submitOrder(materialAdapter);
                    } else {
                        submitOrder(hydropowerAdapter);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        // Reloading on every resume refreshes the cart after returning from other screens, such as
        // the order page opened by submitOrder.
        super.onResume();
        reloadCart();
        LogUtil.log("ZSLCartFragment--","onResume");
    }
}
