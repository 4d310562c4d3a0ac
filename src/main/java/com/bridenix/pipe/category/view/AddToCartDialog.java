/*
 * Drives a product dialog where the user picks one size, adjusts a quantity and adds the item to
 * the cart. The constructor binds the dialog's views, fills in the name, size label,
 * member-dependent price and first image from the DetailData, builds one checkbox tag per size,
 * wires click handling and shows the dialog. Picking a tag requests a size-specific price from the
 * server, which replaces the shown price, and clicking the same tag again restores the base price.
 * Adding to the cart sends the shown price and quantity, and on success the ZSLShoppingMoveImg
 * button flies the product image toward the category view.
 */
package com.bridenix.pipe.category.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.model.Response;
import com.bridenix.library.common.CommonUtils;
import com.bridenix.library.common.ImageLoader;
import com.bridenix.library.view.ZSLXCFlowLayout;
import com.bridenix.pipe.NetworkService.ZSLNetWorkService;
import com.bridenix.pipe.NetworkService.module.DetailData;
import com.bridenix.pipe.NetworkService.module.DetailImgs;
import com.bridenix.pipe.NetworkService.module.GetPriceData;
import com.bridenix.pipe.NetworkService.module.GetPriceResponse;
import com.bridenix.pipe.NetworkService.module.LoginResponse;
import com.bridenix.pipe.R;
import com.bridenix.pipe.common.UserInfoCache;
import com.bridenix.pipe.common.VerifyCache;
import com.bridenix.pipe.personinfo.activity.ZSLLoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddToCartDialog implements View.OnClickListener {
    private Dialog dialog;
    private Activity activity;
    private RelativeLayout reduceButton;
    private RelativeLayout addButton;
    private EditText countEdit;
    private ZSLXCFlowLayout flowLayout;
    private ZSLShoppingMoveImg selectButton;
    private LinearLayout categoryLayout;
    private ImageView productImage;
    private RelativeLayout mainLayout;
    private List<String> sizes;
    private ImageView closeButton;
    private TextView nameText;
    private TextView priceText;
    private TextView sizeText;
    private DetailData detailData;
    private String imgUrl;
    /**
     * Size of the most recently selected tag, sent as the size of the cart entry; null until a tag
     * is chosen.
     */
    private String selectedSize;

    /**
     * Quantity shown in countEdit; it starts at 1 and is re-read from the text before each plus or
     * minus step, so typed values are kept.
     */
    private int quantity = 1;
    /**
     * Index of the selected tag, or -1 when none is; compared with currentIndex so that a second
     * click on the same tag acts as a deselect.
     */
    private int previousIndex = -1;
    private int currentIndex = -1;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private ZSLNetWorkService networkService = ZSLNetWorkService.getInstance();
    private UserInfoCache userInfoCache = UserInfoCache.getInstance();
    /**
     * Price chosen in fillDetail for this user, restored to the price text when the selected tag
     * is clicked again.
     */
    private double basePrice = 0;
    private VerifyCache verifyCache = VerifyCache.getInstance();

    /**
     * Callback for clicks on the category area; the dialog only forwards the click.
     */
    public interface CategoryListener {
        void onCategoryClick();
    }

    private CategoryListener categoryListener;

    /**
     * The dialog must already hold the expected layout, since every view is looked up in it.
     * bindViews runs first because initSizeTags and bindListeners use the views it assigns, and
     * the dialog is shown only at the end.
     */
    public AddToCartDialog(Dialog dialog, Activity activity, DetailData detailData) {
        this.activity = activity;
        this.dialog = dialog;
        this.detailData = detailData;
        bindViews();
        initSizeTags();
        bindListeners();
        show();
    }

    /**
     * Asks the server for the commodity's price in the chosen size and writes the answer into
     * priceText; with a null cid nothing is requested and the shown price stays as it was.
     */
    private void requestPrice(String selectedSize, String cid) {
        if (cid == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("commodityId", cid);
        params.put("specifications", selectedSize);
        networkService.getPrice("getPrice", GetPriceResponse.class, params,
                new ZSLNetWorkService.NetworkServiceListener() {
                    public void onPriceLoaded(Response<GetPriceResponse> response, GetPriceResponse getPriceResponse) {
                        // With a matching city, member type 0 gets the user price, 1 the agent
                        // price, and 2 or any other value the project-manager price; without a
                        // matching city everyone gets the user price. The text is set as returned,
                        // without the two-decimal formatting that fillDetail uses.
                        int memberType = userInfoCache.loadUser(activity).getData().getMemberType();
                        GetPriceData data = getPriceResponse.getData();
                        String price = "";
                        if (data != null) {
                            boolean cityMatched = verifyCache.isCityMatched();
                            if (cityMatched) {
                                switch (memberType) {
                                    case 0:
                                        price = data.getUserPrice();
                                        break;
                                    case 1:
                                        price = data.getTheAgentPrice();
                                        break;
                                    case 2:
                                        price = data.getProjectManagerPrice();
                                        break;
                                    default:
                                        price = data.getProjectManagerPrice();
                                        break;
                                }
                            } else {
                                price = data.getUserPrice();
                            }
                            priceText.setText(price);
                        } else {
                            // The response carried no price data, so the commodity's sale price is
                            // shown instead.
                            priceText.setText("" + detailData.getSalePrice());
                        }
                    }

                    // A failed request leaves the price text unchanged.
                    @Override
                    public void falied(Response response) {

                    }

                    @Override
                    public void success(Response response, Object data) {
                        onPriceLoaded(response, (GetPriceResponse) data);
                    }
                }
        );
    }

    private void bindListeners() {
        reduceButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        categoryLayout.setOnClickListener(this);
    }

    private void bindViews() {
        // Forces a white background on the dialog's root before the other views are bound.
        dialog.findViewById(R.id.dialog_bg).setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        countEdit = (EditText) dialog.findViewById(R.id.edit_count);
        reduceButton = (RelativeLayout) dialog.findViewById(R.id.reduce);
        addButton = (RelativeLayout) dialog.findViewById(R.id.add);
        countEdit.setText("" + quantity);
        closeButton = (ImageView) dialog.findViewById(R.id.close);
        flowLayout = (ZSLXCFlowLayout) dialog.findViewById(R.id.flowlayout);
        selectButton = (ZSLShoppingMoveImg) dialog.findViewById(R.id.select);
        mainLayout = (RelativeLayout) dialog.findViewById(R.id.main);
        categoryLayout = (LinearLayout) dialog.findViewById(R.id.ly_category);
        productImage = (ImageView) dialog.findViewById(R.id.product_image);
        sizeText = (TextView) dialog.findViewById(R.id.guige);
        nameText = (TextView) dialog.findViewById(R.id.name);
        priceText = (TextView) dialog.findViewById(R.id.price);

        selectButton.setActivity(activity);

        // fillDetail writes into the text and image views found above, so it must run after them.
        fillDetail();
    }

    private void fillDetail() {
        String sizeName = detailData.getSizeName();
        // Null or empty strings keep the layout's default text.
        if (sizeName != null && !sizeName.equals("")) {
            sizeText.setText(sizeName);
        }
        String cname = detailData.getCname();
        if (cname != null && !cname.equals("")) {
            nameText.setText(cname);
        }
        // Picks the price for the logged-in user. With a matching city, member type 0 gets the
        // user price, 1 the agent price and 2 the manager price, and any other type matches no
        // case and keeps 0. Without a user, or without a matching city, the user price is shown.
        LoginResponse user = userInfoCache.loadUser(activity);
        double price = 0;
        if (user != null) {
            boolean cityMatched = verifyCache.isCityMatched();
            if (cityMatched) {
                switch (user.getData().getMemberType()) {
                    case 0:
                        price = detailData.getUserPrice();
                        break;
                    case 1:
                        price = detailData.getAgentPrice();
                        break;
                    case 2:
                        price = detailData.getManagerPrice();
                        break;
                }
            } else {
                price = detailData.getUserPrice();
            }
        } else {
            price = detailData.getUserPrice();
        }
        // Kept so the price can come back after a size is deselected; for example, an agent price
        // of 12.5 is stored here and shown through formatTwoDecimals.
        basePrice = price;
        priceText.setText(CommonUtils.formatTwoDecimals(price));
        // Only the first image is used; its relative URL is kept in imgUrl for the fly animation
        // and is prefixed with ZSLNetWorkService.mCommonUrl1 for loading.
        List<DetailImgs> imgs = detailData.getImgs();
        if (imgs != null && imgs.size() > 0) {
            DetailImgs img = imgs.get(0);
            if (img != null) {
                imgUrl = img.getImgUrl();
                if (imgUrl != null && !imgUrl.equals("")) {
                    imageLoader.displayImage(activity,
                            ZSLNetWorkService.mCommonUrl1 + imgUrl, productImage);
                }
            }
        }
    }

    /**
     * Saves the current selection as a cart entry for the logged-in user.
     */
    private void addToCart() {
        HashMap<String, String> params = new HashMap<>();
        String userId = userInfoCache.getUserId(activity);
        // Without a stored user id the login screen opens instead and nothing is saved, so the
        // user has to press select again after logging in.
        if (userId == null) {
            Intent intent = new Intent(activity, ZSLLoginActivity.class);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_open, 0);
            return;
        }
        // The quantity is sent exactly as typed, without going through readQuantity. The price is
        // whatever priceText shows: the base price from fillDetail or the last size-specific price
        // from requestPrice.
        String countText = countEdit.getText().toString();
        params.put("mId", userId);
        params.put("cId", detailData.getCId());
        params.put("number", countText);
        params.put("size", selectedSize);
        params.put("commPrice", priceText.getText().toString());
        networkService.save("save", LoginResponse.class, params, new
                ZSLNetWorkService.NetworkServiceListener() {
                    public void onSaveResult(Response<LoginResponse> response, LoginResponse saveResponse) {
                        // Status 1 means the entry was saved; only then does the fly animation
                        // start, and only when there is an image URL to show.
                        if (saveResponse.getStatus() == 1) {
                            Toast.makeText(activity, "加入购物车成功", Toast.LENGTH_SHORT).show();
                            if (imgUrl != null && !imgUrl.equals(""))
                                selectButton.startFlyAnimation(imgUrl, productImage);
                        } else {
                            // Any other status shows the server's message, if it sent one.
                            String msg = saveResponse.getMsg();
                            if (msg != null && !msg.equals("")) {
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // A failed save shows nothing.
                    @Override
                    public void falied(Response response) {

                    }

                    @Override
                    public void success(Response response, Object data) {
                        onSaveResult(response, (LoginResponse) data);
                    }
                });
    }

    /**
     * Collects the sizes whose checkbox is checked, in tag order, relying on child i of flowLayout
     * being the tag for sizes.get(i) as built by initSizeTags. Returns null when the product has
     * no size list and an empty list when nothing is checked; onClick treats both as no selection.
     */
    private List<String> getSelectedSizes() {
        List<String> selectedSizes = new ArrayList<>();
        if (sizes != null) {
            for (int i = 0; i < sizes.size(); i++) {
                View view = flowLayout.getChildAt(i);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.tv_tagContent);
                boolean checked = checkBox.isChecked();
                if (checked) {
                    selectedSizes.add(sizes.get(i));
                }
            }
        } else {
            return null;
        }
        return selectedSizes;
    }

    /**
     * Builds one checkbox tag per size in flowLayout, replacing any earlier tags.
     */
    private void initSizeTags() {
        flowLayout.removeAllViews();
        // One params object is shared by all tags: an 11 px top margin, a 9 px right margin, and
        // no left or bottom margin.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 11, 9, 0);
        sizes = detailData.getSize();
        if (sizes != null && sizes.size() > 0) {
            for (int i = 0; i < sizes.size(); i++) {
                View view = LayoutInflater.from(activity).inflate(
                        R.layout.item_flowlayout, null);
                CheckBox tv = (CheckBox) view.findViewById(R.id.tv_tagContent);
                tv.setText(sizes.get(i));
                // The tag's position is stored on the view so SizeTagClickListener can map a click
                // back to its entry in sizes.
                tv.setTag(i);
                tv.setOnClickListener(new SizeTagClickListener());
                flowLayout.addView(view, params);
            }
        }
    }

    public void show() {
        dialog.show();
    }

    public void setCategoryListener(CategoryListener categoryListener) {
        this.categoryListener = categoryListener;
    }

    /**
     * Parses countEdit into quantity; empty or non-numeric text counts as 1, so "5" gives 5 and
     * "abc" gives 1.
     */
    public void readQuantity() {
        String countText = countEdit.getText().toString();
        if (countText == null || countText.equals("")) {
            quantity = 1;
        } else {
            try {
                quantity = Integer.parseInt(countText);
            } catch (NumberFormatException e) {
                quantity = 1;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Never goes below 1: "3" becomes 2, while "1" or "0" becomes 1.
            case R.id.reduce:
                readQuantity();
                if (quantity > 1) {
                    quantity--;
                } else {
                    quantity = 1;
                }
                countEdit.setText("" + quantity);
                break;
            case R.id.add:
                // There is no upper bound; "4" becomes 5.
                readQuantity();
                quantity++;
                countEdit.setText("" + quantity);
                break;
            case R.id.close:
                dialog.dismiss();
                break;
            case R.id.select:
                // At least one checked tag is required before anything is sent.
                List<String> selectedSizes = getSelectedSizes();
                if (selectedSizes == null || selectedSizes.size() <= 0) {
                    Toast.makeText(activity, "请先选择规格", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Anchors the fly animation to the main layout and the category view before the
                // save request, so the geometry is ready when the success callback starts the
                // flight; the button records it only on its first call.
                selectButton.setControlView(mainLayout, categoryLayout);
                addToCart();
                break;
            case R.id.ly_category:
                if (categoryListener != null) {
                    categoryListener.onCategoryClick();
                }
                break;
        }
    }

    /**
     * Makes the size tags act as a single-choice group that can also be cleared.
     */
    class SizeTagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The clicked CheckBox has already toggled its own checked state by the time this
            // runs.
            currentIndex = (Integer) v.getTag();
            // A new tag is checked, every other tag is unchecked, and its size is remembered and
            // priced. For example, after tapping tag 2 and then tag 0, only tag 0 stays checked
            // and previousIndex becomes 0.
            if (currentIndex != previousIndex) {
                for (int i = 0; i < sizes.size(); i++) {
                    View view = flowLayout.getChildAt(i);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.tv_tagContent);
                    if (i == currentIndex) {
                        selectedSize = sizes.get(i);
                        String cId = detailData.getCId();
                        requestPrice(selectedSize, cId);
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                }
                previousIndex = currentIndex;
            } else {
                // On the same tag again, its own toggle has just unchecked it, so the selection is
                // forgotten and the base price comes back. A third click counts as new again,
                // because previousIndex is -1.
                previousIndex = -1;
                priceText.setText(CommonUtils.formatTwoDecimals(basePrice));
            }
        }
    }
}
