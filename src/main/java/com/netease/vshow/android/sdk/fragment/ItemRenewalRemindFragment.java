/*
 * Shows a renewal reminder for an item whose category, name, tip, icon URL and description are
 * held in fields, and lets the user close it or go renew. The view is built hidden and appears
 * only after the icon has loaded. Tapping the go button or the reminder body either opens the
 * guard panel on a LiveActivity or sends a getItem request, and then removes the fragment at once.
 * Because of that, the HTTP reply is handled after removal, through the activity kept from
 * onAttach. A successful reply is parsed into a Prop, and a non-200 code or a network failure
 * shows a toast.
 */
package com.netease.vshow.android.sdk.fragment;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.http.HttpClient;
import com.netease.vshow.android.sdk.http.JsonResponseHandler;
import com.netease.vshow.android.sdk.entity.GuardInfoEntity;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.Prop;
import com.netease.vshow.android.sdk.utils.AppConfig;
import com.netease.vshow.android.sdk.utils.LogUtils;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemRenewalRemindFragment extends Fragment implements View.OnClickListener, JsonResponseHandler {
    /**
     * Kept from onAttach and used by renewGuard and both HTTP callbacks, which can run after
     * close() has already removed the fragment.
     */
    private Activity activity;

    /**
     * Read by onClick to pick the action: "knight" renews a guard, "car", "prop" and "vip" request
     * the item by itemId, and any other value only closes the reminder.
     */
    String category;
    String itemId;
    /**
     * These display fields are read once by showContent during onCreateView, so they must be
     * assigned before the view is created; later changes are not shown.
     */
    String itemName;
    String tip2;
    String imageUrl;
    String description;
    private View rootView;
    private ImageView closeView;
    private TextView tip1View;
    private TextView tip2View;
    private TextView tip3View;
    private TextView contentView;
    private ImageView iconView;

    public ItemRenewalRemindFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and set to GONE, so nothing appears until the icon load
        // completes.
        final View view = inflater.inflate(R.layout.item_renewal_remind_fragment, null);
        rootView = view;
        rootView.setVisibility(View.GONE);

        tip1View = (TextView) view.findViewById(R.id.item_renewal_remind_tip1);
        tip2View = (TextView) view.findViewById(R.id.item_renewal_remind_tip2);
        tip3View = (TextView) view.findViewById(R.id.item_renewal_remind_tip3);
        contentView = (TextView) view.findViewById(R.id.item_renewal_remind_content);
        iconView = (ImageView) view.findViewById(R.id.item_renewal_remind_icon);

        closeView = (ImageView) view.findViewById(R.id.item_renewal_remind_close);
        closeView.setOnClickListener(this);
        // Both the go button and the whole reminder container trigger the same renewal action.
        view.findViewById(R.id.item_renewal_remind_go).setOnClickListener(this);
        view.findViewById(R.id.item_renewal_remind).setOnClickListener(this);
        showContent();
        return view;
    }

    private void showContent() {
        // The item name fills the format placeholder of the first tip string.
        tip1View.setText(String.format(getResources().getString(R.string.item_renewal_remind_tip1), itemName));
        tip2View.setText(tip2);
        tip3View.setText(getResources().getString(R.string.item_renewal_remind_tip3));
        contentView.setText(description);

        // The reminder only becomes visible once its icon has been loaded
        ImageLoader.getInstance().displayImage(imageUrl, iconView, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            // A failed or cancelled icon load leaves the reminder hidden for as long as the
            // fragment stays.
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                rootView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_renewal_remind_go || id == R.id.item_renewal_remind) {
            if (category.equals("knight")) {
                renewGuard();
            } else if (category.equals("car") || category.equals("prop") || category.equals("vip")) {
                requestItem(itemId);
            }
            // Closing runs right after the action starts, so a getItem reply always arrives after
            // this fragment is removed.
            close();
        } else if (id == R.id.item_renewal_remind_close) {
            close();
        }
    }

    /**
     * Removes this fragment through the host's support fragment manager; getActivity() must still
     * return the host, so this only works while attached.
     */
    private void close() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();
    }

    /**
     * Sends the token, timestamp, user id and random value from LoginInfo together with the item
     * id to the getItem endpoint; the reply comes back through onSuccess or onFailure carrying
     * this URL.
     */
    private void requestItem(String itemId) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("token", LoginInfo.getNewToken());
        requestParams.put("timeStamp", LoginInfo.getTimestamp());
        requestParams.put("userId", LoginInfo.getUserId());
        requestParams.put("random", LoginInfo.getRandom());
        requestParams.put("itemId", itemId);

        String url = AppConfig.apiBaseUrl + "/spe-data/api/item/getItem.htm";

        HttpClient.request(url, requestParams, this);

    }

    private void renewGuard() {
        // Only a LiveActivity can open the guard panel; on any other host the guard case does
        // nothing beyond closing.
        if (activity instanceof LiveActivity) {
            GuardInfoEntity guardInfo = ((LiveActivity) activity).getGuardInfo();
            ((LiveActivity) activity).getMoreFragment().openGuard(guardInfo);
        }
    }

    @Override
    public void onSuccess(String requestUrl, int statusCode, Header[] headers, JSONObject response) {
        // Built with the same expression as in requestItem, so the string comparison picks out
        // getItem replies and ignores any other URL.
        String url = AppConfig.apiBaseUrl + "/spe-data/api/item/getItem.htm";

        boolean isGetItemRequest = url.equals(requestUrl);
        try {
            if (isGetItemRequest) {
                int result = response.getInt("code");
                // Code 200 is success; any other code shows the token-verification toast asking
                // the user to log in again.
                if (result == 200) {

                    response.getDouble("balance");

                    JSONObject itemObj = response.getJSONObject("item");

                    final Prop prop = new Prop();
                    prop.setCategory(itemObj.getString("category"));
                    prop.setAutoUse(itemObj.getBoolean("autoUse"));
                    // Nullable fields get defaults: an empty brief, the current time for
                    // createTime and an empty description. Fields read without a null check throw
                    // JSONException if absent, which is caught below.
                    if (!itemObj.isNull("brief"))
                        prop.setBrief(itemObj.getString("brief"));
                    else
                        prop.setBrief("");
                    if (!itemObj.isNull("createTime"))
                        prop.setCreateTime(itemObj.getLong("createTime"));
                    else
                        prop.setCreateTime(System.currentTimeMillis());
                    if (!itemObj.isNull("description"))
                        prop.setDescription(itemObj.getString("description"));
                    else
                        prop.setDescription("");
                    prop.setEquipId(itemObj.getInt("equipId"));
                    prop.setExclusive(itemObj.getInt("exclusive"));
                    prop.setImage(itemObj.getString("image"));
                    prop.setItemId(itemObj.getInt("itemId"));
                    prop.setName(itemObj.getString("name"));
                    prop.setPackType(itemObj.getInt("packType"));
                    prop.setPriceMonth(itemObj.getDouble("priceMonth"));
                    prop.setPriceYear(itemObj.getDouble("priceYear"));
                    prop.setStatus(itemObj.getInt("status"));
                    prop.setUseType(itemObj.getInt("useType"));

                } else {
                    String message = activity.getResources().getString(R.string.toast_token_verify_fail_please_relogin);
                    Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                }
            }

        } catch (JSONException e) {
            // A malformed reply is only printed to the log; the user sees no message.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(String requestUrl, int statusCode, Header[] headers, Throwable error, String errorMessage) {
        // Any transport failure logs the message and shows a short generic toast, whichever
        // request failed.
        LogUtils.log("jsmith", errorMessage);
        String message = activity.getResources().getString(R.string.app_alarm_remind_tip);
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
