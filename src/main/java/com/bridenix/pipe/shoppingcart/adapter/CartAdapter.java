/*
 * Backs a cart list in which each row shows a product, a check image, a quantity field and plus
 * and minus buttons. Selection is kept per row index in checkedStates, and the last quantity the
 * server accepted is kept in lastNumbers. The footer total and checkout label are not recomputed
 * from the list. Instead they are adjusted step by step by parsing and rewriting the shared
 * totalText and checkoutText views. Quantity edits go through networkService's "edit" call and are
 * applied locally only when the response status is 1. submitParams mirrors the footer state as
 * strings so it can be read back through getSubmitParams.
 */
package com.bridenix.pipe.shoppingcart.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.RegisterResponse;
import com.bridenix.pipe.R;
import com.bridenix.pipe.main.dialog.DecimalUtils;
import com.bridenix.pipe.shoppingcart.module.ZSLCartBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartAdapter extends BaseAdapter {

    /**
     * Keyed by row index, not by item. An index must hold a value before getView,
     * refreshSelection, countChecked or getCheckedItems unbox it, because a missing key returns
     * null and unboxing that throws.
     */
    public Map<Integer, Boolean> checkedStates = new HashMap<>(); // 下标对应于产品选中状态
    /**
     * Restores the quantity field after a rejected or failed request. updateNumber also uses it as
     * the old count when it works out the price difference.
     */
    public Map<Integer, String> lastNumbers = new HashMap<>(); // 下标对应于产品数量

    /**
     * Keys used here: "js" holds the checkout label text and "hj" the total text. "cb" is "true"
     * only when every row was checked, "bj" holds "编辑", and "edIndex" holds the last focused row.
     * updateNumber also sets "edflag" and "rqflag" to "false".
     */
    public Map<String, String> submitParams = new HashMap<>();

    int flag = 0;

    Context context;
    private Activity activity;
    TextView totalText;
    TextView checkAllBox; // 全选
    TextView checkoutText; // 去结算
    List<ZSLCartBean> cartItems;
    ZSLNetWorkService networkService;

    LayoutInflater inflater;

    /**
     * totalText must already contain "¥" followed by a number, because every later total update
     * splits the text on that sign and parses the second part.
     */
    public CartAdapter(Context context, Activity activity, List<ZSLCartBean> cartItems, TextView totalText, TextView checkAllBox, TextView checkoutText, ZSLNetWorkService networkService) {
        super();
        this.cartItems = cartItems;
        this.activity = activity;
        this.context = context;
        this.totalText = totalText;
        this.checkAllBox = checkAllBox;
        this.checkoutText = checkoutText;
        this.networkService = networkService;
        inflater = LayoutInflater.from(context);

        // These two calls must run before any row is drawn or clicked, so that every index already
        // has a checked state and a saved quantity.
        setAllChecked(false); // 默认保存为未被选中
        snapshotNumbers(); // 快照购物车中对应的产品数量
        submitParams.put("js",checkoutText.getText().toString());
        submitParams.put("hj",totalText.getText().toString());
        submitParams.put("bj","编辑");
        submitParams.put("cb","false");
        submitParams.put("edIndex","0");
    }


    /**
     * Moves the total by the row's price times its quantity: it adds when the row is now checked
     * and subtracts when it is unchecked. Example: with "合计：¥10.00", a price of "2.50" and a
     * quantity of "2", checking the row gives "合计：¥15.00". Unchecking any row resets the
     * select-all image and sets "cb" to false. Checking sets them only when the checked count
     * equals the list size.
     */
    private void refreshSelection(int position, ViewHolder holder) {
        ZSLCartBean item = cartItems.get(position);
        // Takes the text after the first "¥". If the text has no "¥", indexing the second part
        // throws.
        String oldTotal = totalText.getText().toString().split("¥")[1];
        if (checkedStates.get(position)) { //被选中了
            double temp = DecimalUtils.add(oldTotal, "" + DecimalUtils.multiply(item.getCommPrice(),item.getNumber()));
            totalText.setText("合计：¥" + String.format("%.2f",DecimalUtils.round(temp, 2)));
            submitParams.put("hj",totalText.getText().toString());
            if (getCheckedItems().size() == cartItems.size()) {
                Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.cartchecked);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                checkAllBox.setCompoundDrawables(drawable, null, null, null);
                submitParams.put("cb","true");
            }
        } else { // 取消被选中了
            Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.xieyi_false);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            checkAllBox.setCompoundDrawables(drawable, null, null, null);
            submitParams.put("cb","false");
            double temp = DecimalUtils.subtract(oldTotal, "" + DecimalUtils.multiply(item.getCommPrice(),item.getNumber()));
            totalText.setText("合计：¥" + String.format("%.2f",DecimalUtils.round(temp, 2)));
            submitParams.put("hj",totalText.getText().toString());
        }
        // The label keeps its current mode: if it contains "去结算" it stays a checkout label,
        // otherwise it becomes a delete label. In both modes it shows the new checked count.
        int checkedCount = countChecked();
        if (checkoutText.getText().toString().contains("去结算")){
            checkoutText.setText("去结算(" + checkedCount + ")");
            submitParams.put("js",checkoutText.getText().toString());
        }else {
            checkoutText.setText("删除(" + checkedCount + ")");
            submitParams.put("js",checkoutText.getText().toString());
        }
    }


    /**
     * Calls notifyDataSetChanged so that getView redraws the rows from the updated list.
     */
    private void replaceItem(int i, ZSLCartBean bean) {
        cartItems.set(i, bean);
        notifyDataSetChanged();
    }


    /**
     *  勾中按钮点击监听器
     * @param holder ViewHolder
     * @param position 对应的下标
     */
    private void setCheckListener(final ViewHolder holder, final int position) {
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is written before refreshSelection runs, because refreshSelection
                // reads checkedStates to decide whether to add to or subtract from the total.
                if (checkedStates.get(position)) { // 取消选中
                    checkedStates.put(position, false); // 保存选中状态
                    holder.checked = false;
                    holder.checkBox.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.xieyi_false));
                    refreshSelection(position, holder);
                } else { // 选中
                    checkedStates.put(position, true); // 保存选中状态
                    holder.checked = true;
                    holder.checkBox.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.cartchecked));
                    refreshSelection(position, holder);
                }
            }
        });
    }

    /**
     * 加和减按钮的点击监听事件
     * @param holder ViewHolder
     * @param position 对应list数据的下标
     */
    private void bindQuantityButtons(final ViewHolder holder, final int position) {

        // 数量添加
        holder.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for the current quantity plus one. The list and the field change only after
                // the server accepts the request.
                HashMap<String, String> params = new HashMap<>();
                params.put("scIds", cartItems.get(position).getScId());
                params.put("numbers", "" + (Integer.parseInt(cartItems.get(position).getNumber()) + 1));
                networkService.<RegisterResponse>getCartList("edit", RegisterResponse.class, params,
                        new ZSLNetWorkService.NetworkServiceListener<RegisterResponse>() {
                            @Override
                            public void success(Response<RegisterResponse> response, RegisterResponse registerResponse) {
                                // Only status 1 applies the change. Any other status shows the
                                // server message and puts back the last accepted quantity.
                                if (registerResponse.getStatus() == 1) {
                                    ZSLCartBean item = cartItems.get(position);
                                    // Counts from the number sent, not from a typed, unsubmitted one.
                                    int temp = Integer.parseInt(item.getNumber()) + 1;
                                    holder.numberEdit.setText("" + temp); // 条目数量显示
                                    item.setNumber("" + temp);
                                    replaceItem(position, item);
                                    lastNumbers.put(position, "" + temp); // 记录最新数量
                                    // 成功提交后修改选中状态条目的显示价格
                                    if (checkedStates.get(position)) {
                                        // The quantity grew by exactly one, so one unit price is
                                        // added. Unchecked rows are skipped because they are not
                                        // part of the total.
                                        double total = DecimalUtils.add(totalText.getText().toString().split("¥")[1], item.getCommPrice());
                                        totalText.setText("合计：¥" + String.format("%.2f",DecimalUtils.round(total, 2)));
                                        submitParams.put("hj",totalText.getText().toString());
                                    }
                                } else {
                                    Toast.makeText(context, registerResponse.getMsg(), Toast.LENGTH_SHORT).show();
                                    holder.numberEdit.setText(lastNumbers.get(position));
                                }
                            }

                            @Override
                            public void falied(Response<RegisterResponse> response) {
                                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                                holder.numberEdit.setText(lastNumbers.get(position));
                            }
                        });
            }
        });

        // 数量减少
        holder.reduceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops below one on the client side, so no request is sent for a quantity of 1.
                if (Integer.parseInt(cartItems.get(position).getNumber()) <= 1) { // 当前条目数量是1则不请求减少
                    Toast.makeText(context, "只有 一个啦", Toast.LENGTH_SHORT).show();
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("scIds", cartItems.get(position).getScId());
                params.put("numbers", "" + (Integer.parseInt(cartItems.get(position).getNumber()) - 1));
                networkService.<RegisterResponse>getCartList("edit", RegisterResponse.class, params, new ZSLNetWorkService.NetworkServiceListener<RegisterResponse>() {
                    @Override
                    public void success(Response<RegisterResponse> response, RegisterResponse registerResponse) {
                        if (registerResponse.getStatus() == 1) {
                            ZSLCartBean item = cartItems.get(position);
                            int temp = Integer.parseInt(item.getNumber());
                            // Checks the list value again when the response arrives, rather than
                            // trusting the check made before the request.
                            if (temp == 1) { // 当前条目数量是1则不响应减少动作
                                Toast.makeText(context, "只有 一个啦", Toast.LENGTH_SHORT).show();
                            } else {
                                temp -= 1;
                                item.setNumber(temp + "");
                                replaceItem(position, item);
                                holder.numberEdit.setText(temp + "");
                                lastNumbers.put(position, "" + temp); // 记录数量
                                // 成功提交后，修改选中状态条目的显示价格
                                if (checkedStates.get(position)) {
                                    // Subtracts one unit price to match the decrease of one in the
                                    // quantity.
                                    double total = DecimalUtils.subtract(totalText.getText().toString().split("¥")[1], item.getCommPrice());
                                    totalText.setText("合计：¥" + String.format("%.2f",DecimalUtils.round(total, 2)));
                                    submitParams.put("hj",totalText.getText().toString());
                                }
                            }
                        } else {
                            Toast.makeText(context, "减少失败", Toast.LENGTH_SHORT).show();
                            holder.numberEdit.setText(lastNumbers.get(position));
                        }
                    }

                    @Override
                    public void falied(Response<RegisterResponse> response) {
                        Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                        holder.numberEdit.setText(lastNumbers.get(position));
                    }
                });
            }
        });
    }

    public List<ZSLCartBean> getCartItems() {
        return cartItems;
    }

    public void bindFocusListener(View convertView, final ViewHolder holder, final int position) {

        // Records the row index in "edIndex" on any focus change, whether focus is gained or lost,
        // so the last touched quantity field can be found through submitParams.
        holder.numberEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                submitParams.put("edIndex",""+position);
            }
        });
    }

    // 提交输入框中的数量
    public void updateNumber(final ViewHolder holder, final int position) {
        // Sends the field text exactly as typed. Later parseInt calls on that text throw if it is
        // not a whole number.
        HashMap<String, String> params = new HashMap<>();
        params.put("scIds", cartItems.get(position).getScId());
        params.put("numbers", holder.numberEdit.getText().toString());
        networkService.<RegisterResponse>getCartList("edit", RegisterResponse.class, params, new ZSLNetWorkService.NetworkServiceListener<RegisterResponse>() {

            @Override
            public void success(Response<RegisterResponse> response, RegisterResponse registerResponse) {
                if (registerResponse.getStatus() == 1) {
                    ZSLCartBean item = cartItems.get(position);
                    item.setNumber(holder.numberEdit.getText().toString());
                    replaceItem(position, item);
                    // 成功提交后再修改选中状态条目的显示价格
                    if (checkedStates.get(position)) {
                        // Example: lastNumbers holds "2", the field holds "5" and the price is
                        // "3.00". diff is 3, so 9.00 is added to the total.
                        String total = totalText.getText().toString().split("¥")[1];
                        int oldCount = Integer.parseInt(lastNumbers.get(position));
                        int newCount = Integer.parseInt(holder.numberEdit.getText().toString());
                        int diff = newCount - oldCount;
                        double newTotal = DecimalUtils.add(total, "" + DecimalUtils.multiply(item.getCommPrice(), "" + diff));
                        totalText.setText("合计：¥" + String.format("%.2f",DecimalUtils.round(newTotal, 2)));
                        submitParams.put("hj",totalText.getText().toString());
                    }
                    // Updated only after the total, so the difference above is taken from the
                    // previous accepted count.
                    lastNumbers.put(position, holder.numberEdit.getText().toString()); // 记录数量
                } else {
                    ZSLCartBean item = cartItems.get(position);
                    // The item's number was not changed on rejection, so it still holds the last
                    // accepted quantity that is put back into the field.
                    holder.numberEdit.setText(item.getNumber());
                    Toast.makeText(context, registerResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
                // These flags are reset only when a response arrives, not in falied.
                submitParams.put("edflag","false");
                submitParams.put("rqflag","false");
            }

            @Override
            public void falied(Response<RegisterResponse> response) {
                Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                holder.numberEdit.setText(lastNumbers.get(position));
            }
        });

    }


    /**
     * 设置选中状态
     * @param state state
     */
    public void setAllChecked(boolean state) {
        // Covers indices 0 to size-1 of the current list and overwrites any value already stored
        // for them.
        for (int i = 0; i < cartItems.size(); i++) {
            checkedStates.put(i, state);
        }
    }

    /**
     * 在创建Adapter时记录数量
     */
    public void snapshotNumbers() {
        for (int i = 0; i < cartItems.size(); i++) {
            lastNumbers.put(i, cartItems.get(i).getNumber());
        }
    }

    /**
     *  移除已被选中的Item
     * @return 删除后的剩余的list集合
     */
    public List<ZSLCartBean> removeCheckedItems() {
        // Walks from the end so that removing an item does not shift the indices still to be
        // checked. Example: with three rows where rows 1 and 2 are checked, removing 2 first
        // leaves index 1 still pointing at the right item.
        for (int i = (checkedStates.size() - 1); i >= 0; i--) { // 必须逆向删除
            if (checkedStates.get(i)) {
                cartItems.remove(i);
            }
        }
        return cartItems;
    }

    public Map<String,String> getSubmitParams(){
        return submitParams;
    }

    /**
     *  统计被选项
     * @return 被选中产品数量
     */
    public int countChecked() {
        int counter = 0;
        // Iterates up to the map's size, so it relies on the keys running from 0 to size-1 with no
        // gaps.
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i).equals(true))
                counter++;
        }
        return counter;
    }

    /**
     *  获取被选中的产品
     * @return 被选中产品集合
     */
    public ArrayList<ZSLCartBean> getCheckedItems() {
        ArrayList<ZSLCartBean> checkedItems = new ArrayList<>();
        for (int i = 0; i < checkedStates.size(); i++) {
            if (checkedStates.get(i).equals(true)) {
                checkedItems.add(cartItems.get(i));
            }
        }
        return checkedItems;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return cartItems == null ? 0 : cartItems.size();
    }

    @Override
    public Object getItem(int position) {
        return cartItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index is used as the id, so ids are not stable when items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are looked up only when a row is first inflated. Recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_cart, null);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.cb_itemcart);
            holder.productImage = (ImageView) convertView.findViewById(R.id.imgitemcart);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_itemcartName);
            holder.modelText = (TextView) convertView.findViewById(R.id.tv_itemcartModel);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_itemcartPrice);
            holder.numberEdit = (EditText) convertView.findViewById(R.id.tv_itemCartNum);
            holder.addButton = (ImageView) convertView.findViewById(R.id.img_itemcartAdd);
            holder.reduceButton = (ImageView) convertView.findViewById(R.id.img_itemcartReduce);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.addButton.setTag(position);
        holder.reduceButton.setTag(position);
        holder.checkBox.setTag(position);
        holder.numberEdit.setTag(position);

        // Copied from checkedStates, which stays the source that the click handler reads.
        holder.checked = checkedStates.get(position);

        final ZSLCartBean item = cartItems.get(position);
        holder.nameText.setText(item.getCname());
        holder.modelText.setText(item.getSizeName());
        // The price must be a numeric string, because Double.parseDouble throws on anything else.
        holder.priceText.setText("¥" + String.format("%.2f",Double.parseDouble(item.getCommPrice())));
        holder.numberEdit.setText(item.getNumber());
        // The image address is the service base URL followed by the item's image path.
        com.bridenix.library.common.ImageLoader.getInstance().displayImage(activity, ZSLNetWorkService.mCommonUrl1 + item.getImgUrl(), holder.productImage);

        // 设置当前条目选中状态图片
        if (checkedStates.get(position)) {
            holder.checkBox.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.cartchecked));
        } else {
            holder.checkBox.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.xieyi_false));
        }

        // Listeners are bound again on every call, so a recycled row acts on its current position
        // and not on the one it was first built for.
        setCheckListener(holder, position);
        bindQuantityButtons(holder, position);
        bindFocusListener(convertView, holder, position);
        return convertView;
    }
}
