/*
 * Shows a room's floating panel with a scrollable row of guards and a row of six sofa seats. It
 * turns server replies into redraws and purchase dialogs. onCreateView registers the fragment as a
 * listener on the hosting RoomActivity and draws the empty rows. onMessage then receives replies
 * keyed by uri, updates guardList, sofaList and the guard price fields, and calls refreshViews to
 * redraw. Sofa taps open a bid dialog that sends a SofaAction through the activity. Guard taps go
 * through openGuardPage, which needs prices from an earlier "roomItemInfo" reply and otherwise
 * asks the server for them.
 */
package com.netease.vshow.android.sdk.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.vshow.android.sdk.R;
import com.netease.vshow.android.sdk.action.GuardInfoAction;
import com.netease.vshow.android.sdk.action.SofaAction;
import com.netease.vshow.android.sdk.activity.LiveActivity;
import com.netease.vshow.android.sdk.activity.RechargeActivity;
import com.netease.vshow.android.sdk.activity.RoomActivity;
import com.netease.vshow.android.sdk.activity.SpecialActivity;
import com.netease.vshow.android.sdk.entity.GuardEntity;
import com.netease.vshow.android.sdk.entity.GuardInfoEntity;
import com.netease.vshow.android.sdk.entity.LoginInfo;
import com.netease.vshow.android.sdk.entity.SofaEntity;
import com.netease.vshow.android.sdk.listener.ChatListener;
import com.netease.vshow.android.sdk.utils.KeyboardUtils;
import com.netease.vshow.android.sdk.utils.ProfileNavigator;
import com.netease.vshow.android.sdk.utils.LogUtils;
import com.netease.vshow.android.sdk.utils.UserModelParser;
import com.netease.vshow.android.sdk.view.GuardView;
import com.netease.vshow.android.sdk.view.SofaView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ChatListener so that, once onCreateView has called addListener, RoomActivity forwards
 * each server reply to onMessage.
 */
public class LiveFloatFragment extends Fragment implements ChatListener{

    private static final String TAG = LiveFloatFragment.class.getName();

    private HorizontalScrollView scrollView;
    private GuardView guardView;
    private SofaView sofaView;
    /**
     * Each refreshViews rebuilds this list: it drops entries without a userId, puts the special
     * entries first and pads it to at least six slots.
     */
    private List<GuardEntity> guardList = new ArrayList<GuardEntity>();
    /**
     * After refreshViews this holds exactly six entries indexed by seat position. An empty seat is
     * a SofaEntity whose userId is null.
     */
    private List<SofaEntity> sofaList = new ArrayList<SofaEntity>();
    private Resources resources;
    /**
     * The bid offered for the last tapped seat, which is its cost plus 100 (a seat costing 300
     * gives 400). The insufficient-coins dialog for "takeSofa" reads it again later.
     */
    private int sofaPrice;
    private RoomActivity roomActivity;
    private FragmentManager fragmentManager;
    private TextView sofaTitleText;
    private ImageView sofaFetchImage;
    private ImageView guardOpenImage;
    private ImageView guardRightImage;
    private ImageView guardImage;

    private Map<Integer,SofaEntity> sofaMap = new HashMap<Integer, SofaEntity>();
    /**
     * Filled from a "roomItemInfo" reply. openGuardPage treats a zero in any of priceMonth,
     * priceYear or itemId as "not loaded yet".
     */
    private int priceMonth;
    private int priceYear;
    private int itemId;
    /**
     * buyType is compared against "m" and "y" when a "buyRoomItem" reply arrives, so it must be
     * non-null by then. buyCount multiplies the chosen price.
     */
    private String buyType;
    private int buyCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent; the fragment manager attaches the returned view.
        View view = inflater.inflate(R.layout.live_float_fragment_layout, null);
        scrollView = (HorizontalScrollView) view.findViewById(R.id.live_float_scroll_view);
        guardView = (GuardView) view.findViewById(R.id.live_float_guard_view);
        sofaView = (SofaView) view.findViewById(R.id.live_float_sofa_view);
        guardOpenImage = (ImageView) view.findViewById(R.id.live_float_guard_open_image);
        guardOpenImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openGuardPage();
            }
        });
        guardRightImage = (ImageView) view.findViewById(R.id.live_float_guard_right);

        // The host must be a RoomActivity, or this cast throws. The fields set here are used by
        // every click handler and by onMessage.
        roomActivity = (RoomActivity)this.getActivity();
        fragmentManager = roomActivity.getSupportFragmentManager();
        resources = roomActivity.getResources();
        // Registers for server replies before the first draw, so a reply can only reach onMessage
        // after the views above exist.
        roomActivity.addListener(this);
        // Runs before sofaTitleText and the other views below are looked up. It only uses
        // guardView, sofaView and guardRightImage, which are already set. With both lists empty it
        // draws six blank guard slots with the arrow hidden, and six empty seats.
        refreshViews(sofaList);

        sofaTitleText = (TextView) view.findViewById(R.id.live_float_sofa_text_title);
        sofaFetchImage = (ImageView) view.findViewById(R.id.live_float_sofa_fetch_image);

        guardImage = (ImageView) view.findViewById(R.id.live_float_guard_image);
        LogUtils.debug(TAG, "deviceId---->" + KeyboardUtils.getDeviceId());
        // When the device id string equals "Nexus 5", the guard image height and three top margins
        // are replaced with dimension resources. The casts assume each of these views sits in a
        // RelativeLayout.
        if (KeyboardUtils.getDeviceId().equals("Nexus 5")) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) guardImage.getLayoutParams();
            lp.height = (int)roomActivity.getResources().getDimension(R.dimen.nexus_float_guard_image_height);
            guardImage.setLayoutParams(lp);

            RelativeLayout.LayoutParams lpt = (RelativeLayout.LayoutParams) sofaTitleText.getLayoutParams();
            lpt.topMargin = (int)roomActivity.getResources().getDimension(R.dimen.nexus_float_margin_top5);
            sofaTitleText.setLayoutParams(lpt);

            RelativeLayout.LayoutParams lsft = (RelativeLayout.LayoutParams) sofaFetchImage.getLayoutParams();
            lsft.topMargin = (int)roomActivity.getResources().getDimension(R.dimen.nexus_float_margin_top6);
            sofaFetchImage.setLayoutParams(lsft);

            RelativeLayout.LayoutParams lsft7 = (RelativeLayout.LayoutParams) sofaView.getLayoutParams();
            lsft7.topMargin = (int)roomActivity.getResources().getDimension(R.dimen.nexus_float_margin_top7);
            sofaView.setLayoutParams(lsft7);
        }
        return view;
    }

    /**
     * The reply to this request comes back to onMessage as "takeSofa". raise is the amount chosen
     * in the sofa dialog, and curWorth is the seat's current cost. Nothing is sent while
     * roomActivity is still null, that is, before onCreateView.
     */
    public void sendSofaMessage(int position, SofaEntity s, int raise) {
        SofaAction sa = new SofaAction();
        sa.setPosition(position);
        sa.setCurWorth(s.getCost());
        sa.setRaise(raise);
        if (roomActivity != null) {
            roomActivity.sendMessage(sa.toString());
        }
        LogUtils.debug(TAG, "sofaMessage--->" + sa.toString());
    }

    /**
     * Sends a bare GuardInfoAction request. openGuardPage calls it when the guard prices are still
     * zero.
     */
    public void sendGuardInfoMessage() {
        GuardInfoAction action = new GuardInfoAction();
        if (roomActivity != null) {
            roomActivity.sendMessage(action.toString());
        }
        LogUtils.debug(TAG, "GuardInfoMessage--->" + action.toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Rebuilds both rows. The sofa rows come from the argument, while the guard row always comes
     * from the guardList field.
     */
    public void refreshViews(List<SofaEntity> list) {
        // Removes the blank placeholders added by earlier calls (their userId is null), so
        // repeated refreshes do not stack padding.
        List<GuardEntity> realGuards = new ArrayList<GuardEntity>();
        for (int i = 0; i < guardList.size(); i++) {
            if (guardList.get(i).getUserId() != null) {
                realGuards.add(guardList.get(i));
            }
        }
        // The new list puts the special entries first and may itself contain one blank
        // placeholder.
        guardList = arrangeGuardList(realGuards);
        int l = guardList.size();
        // Pads to six slots. For example, two real guards and no current user arrange to three
        // entries, so three blanks are added.
        if (l < 6) {
            for (int i = 0; i < 6 - l; i++) {
                GuardEntity ge = new GuardEntity();
                guardList.add(ge);
            }
        }
        // The right arrow is shown only when there are more than six slots, meaning the row
        // extends past the visible area.
        if (guardList.size() > 6) {
            guardRightImage.setVisibility(View.VISIBLE);
        } else {
            guardRightImage.setVisibility(View.GONE);
        }
        guardView.setItems(guardList);

        guardView.setOnItemClickListener(new GuardView.OnItemClickListener() {

            @Override
            public void onItemClick(int position, GuardEntity guard) {
                if(guard.getUserId()!=null) {
                    ProfileNavigator.openProfile(roomActivity, guard.getUserId());
                }else{
                    openGuardPage();
                }
            }
        });
        sofaList = fillSofaList(list);
        sofaView.setItems(sofaList);
        sofaView.setOnItemClickListener(new SofaView.OnSofaItemClickListener() {
            @Override
            public void onSofaItemClick(final int position, final SofaEntity sofa) {
                // The bid is recorded here so the "takeSofa" 10001 branch can show the same
                // amount.
                sofaPrice=sofa.getCost()+100;
                SofaDialogFragment sofaFragment = new SofaDialogFragment();
                String message = null;
                Spanned spannedMessage = null;
                // An empty seat gets a plain resource message. An occupied seat shows the holder's
                // nick in gray before the resource text; TextUtils.htmlEncode makes markup
                // characters in the nick display literally, and a null nick becomes an empty
                // string.
                if (sofa.getUserId() == null) {
                    message = resources.getString(R.string.live_sofa_nobody);

                } else {
                    spannedMessage = Html
                            .fromHtml(
                                    "<font color='#414141'>" + TextUtils.htmlEncode(sofa.getNick() == null ? "" : sofa.getNick()) + "</font>" + resources.getString(R.string.live_sofa_havebody),
                                    createImageGetter(), null);
                }
                // The dialog starts at cost + 100. The value it passes back to onPositiveClick is
                // sent as the raise.
                sofaFragment.setContent(message, spannedMessage, resources.getString(R.string.live_sofa_cancel1), resources.getString(R.string.live_sofa_ok1),
                        sofa.getCost() + 100);
                sofaFragment.setListener(new SofaDialogFragment.SofaChoiceListener() {

                    @Override
                    public void onPositiveClick(int say) {
                        // A logged-out user gets the login dialog instead of a sofa request.
                        if (LoginInfo.isLogin()) {
                            sendSofaMessage(position, sofa, say);
                        } else {
                            new LoginWindowDialogFragment().show(fragmentManager,"loginWindowDialogFragment");
                        }
                    }

                    @Override
                    public void onNegativeClick(int say) {

                    }
                });
                sofaFragment.show(fragmentManager, SofaDialogFragment.class.getName());
            }
        });

    }

    @Override
    public void onMessage(String uri, int code, int source, JSONObject respBody, JSONObject extra) throws JSONException {
        if (uri.equals("guardList") && code == 200) {
            LogUtils.debug(TAG, "respBody---->" + respBody);
            // The guard list is replaced as a whole. refreshViews then filters, orders and pads
            // it.
            guardList.clear();
            guardList = UserModelParser.parseGuardList(respBody);
            refreshViews(sofaList);
        }else if(uri.equals("takeSofa")){
            if(code==200){
                // Builds the new occupant from the reply and puts it in its seat. The nested
                // getString calls require a "user" object that has userId, avatar and nick.
                SofaEntity tempSofa=new SofaEntity();
                tempSofa.setPosition(respBody.getInt("position"));
                tempSofa.setCost(respBody.getInt("cost"));
                tempSofa.setUserId(respBody.getJSONObject("user").getString("userId"));
                tempSofa.setAvatar(respBody.getJSONObject("user").getString("avatar"));
                tempSofa.setNick(respBody.getJSONObject("user").getString("nick"));
                placeSofa(tempSofa);
                Toast.makeText(roomActivity,roomActivity.getResources().getString(R.string.live_fetch_sofa_successful), Toast.LENGTH_SHORT).show();
                refreshViews(sofaList);
                // Deducts the seat cost from the locally cached balance and refreshes the gift
                // panel's display. For example, a balance of 1000 and a cost of 400 leave 600.
                if(roomActivity.getCurrentUser()!=null){
                    roomActivity.getCurrentUser().setcCurrency(roomActivity.getCurrentUser().getcCurrency() - tempSofa.getCost());
                    if(roomActivity.getGiftFragment()!=null){
                        roomActivity.getGiftFragment().updateCurrencyDisplay(roomActivity.getCurrentUser().getcCurrency());
                    }
                }

            }else if(code==10001){
                //金币不足
                CommonDialogFragment c=new CommonDialogFragment();
                String title=resources.getString(R.string.live_sofa_hint4);
                String cont1=resources.getString(R.string.live_sofa_hint5);
                // The img src is the drawable's resource id written as a decimal string, which
                // createImageGetter parses back into a Drawable. The amount shown is the bid
                // recorded at the tap, not the cost from this reply.
                String cont2="<img src='"+ R.drawable.mine_money+"'/>"+" <font color='#FF0000'>"+sofaPrice+"</font>";
                String cont3=resources.getString(R.string.live_sofa_hint6);
                String content=cont1+cont2+cont3;
                String cancelStr=resources.getString(R.string.live_sofa_cancel2);
                String okStr=resources.getString(R.string.live_sofa_ok2);
                c.setListener(new CommonDialogFragment.DialogButtonListener() {

                    @Override
                    public void onPositiveClick() {
                        // The positive button of the insufficient-coins dialog opens recharging.
                        Intent i = new Intent(roomActivity,RechargeActivity.class);
                        roomActivity.startActivity(i);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
                c.setLayoutRes(R.layout.common_dialog_white_theme2line_layout);
                c.setContent(title, null, null,Html.fromHtml(content, createImageGetter(), null), null,  null, cancelStr, okStr);
                c.show(fragmentManager, CommonDialogFragment.class.getName());
            }else if(code==10019){
                // Code 10019 gets its own message; every other failure code gets the generic
                // failure toast.
                Toast.makeText(roomActivity,roomActivity.getResources().getString(R.string.live_fetch_sofa_failed_not_live), Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(roomActivity,roomActivity.getResources().getString(R.string.live_fetch_sofa_failed), Toast.LENGTH_SHORT).show();
            }
        }else if(uri.equals("takeSofaMsg")){
            // A seat change pushed by the server. The seat list is always updated, but the redraw
            // is skipped when the occupant's userId equals LoginInfo.getNewToken().
            if(code==200){
                SofaEntity tempSofa=new SofaEntity();
                tempSofa.setPosition(respBody.getInt("position"));
                tempSofa.setCost(respBody.getInt("cost"));
                tempSofa.setUserId(respBody.getJSONObject("user").getString("userId"));
                tempSofa.setAvatar(respBody.getJSONObject("user").getString("avatar"));
                tempSofa.setNick(respBody.getJSONObject("user").getString("nick"));
                placeSofa(tempSofa);
                if(!tempSofa.getUserId().equals(LoginInfo.getNewToken())){
                    refreshViews(sofaList);
                }
            }else{
                Toast.makeText(roomActivity,roomActivity.getResources().getString(R.string.live_fetch_sofa_failed), Toast.LENGTH_SHORT).show();
            }
        }else if(uri.equals("roomItemInfo")){
            if(code==200){
                // Nothing changes when "guard" is absent or null. Otherwise the prices go both to
                // the fields, which openGuardPage and buyRoomItem read, and to the activity as a
                // GuardInfoEntity.
                if(!respBody.isNull("guard")){
                    JSONObject objTemp=respBody.getJSONObject("guard");
                    itemId=objTemp.getInt("itemId");
                    priceMonth=objTemp.getInt("priceMonth");
                    priceYear=objTemp.getInt("priceYear");
                    /**
                     * 保存守护参数到activity中
                     */
                    GuardInfoEntity guardInfo= new GuardInfoEntity();
                    guardInfo.setGuardPriceMonth(priceMonth);
                    guardInfo.setGuardPriceYear(priceYear);
                    guardInfo.setItemId(itemId);
                    roomActivity.setGuardInfo(guardInfo);
                }
            }
        }else if(uri.equals("buyRoomItem")){
            if(code==200){
                // expireTime is taken as epoch milliseconds and formatted with a year-month-day
                // pattern, then shown in red inside the success dialog.
                long time=respBody.getLong("expireTime");
                SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日");
                Date date=new Date();
                date.setTime(time);
                String timeStr=sdf.format(date.getTime());
                CommonDialogFragment c=new CommonDialogFragment();
                c.setLayoutRes(R.layout.common_dialog_white_theme3line_layout);
                String title=resources.getString(R.string.live_open_guard_successful);
                String conte1=resources.getString(R.string.live_open_guard_hint1)+buyCount;
                String conte2="";
                String conte3=resources.getString(R.string.live_open_guard_hint5);
                Calendar cal=Calendar.getInstance();
                int year=cal.get(Calendar.YEAR);
                int month=cal.get(Calendar.MONTH)+1;
                cal.get(Calendar.DAY_OF_MONTH);
                String timeIn="<font color='#FF0000'>"+timeStr+"</font>";
                // The middle line depends on buyType. Both branches cast roomActivity to
                // LiveActivity, so the host must also be a LiveActivity here. When buyType is
                // neither "m" nor "y", that line stays empty.
                if(buyType.equals("m")){
                    int getMonth=month+buyCount;
                    conte2=resources.getString(R.string.live_open_guard_hint2)+((LiveActivity)roomActivity).getNick()+resources.getString(R.string.live_open_guard_hint3);
                }else if(buyType.equals("y")){
                    int getYear=year+buyCount;
                    conte2=resources.getString(R.string.live_open_guard_hint4)+((LiveActivity)roomActivity).getNick()+resources.getString(R.string.live_open_guard_hint3);
                }
                String cancelStr=resources.getString(R.string.live_open_guard_hint6);
                String okStr=resources.getString(R.string.live_open_guard_hint7);
                c.setContent(title, null, conte1+conte2, null, null,  Html.fromHtml(conte3+timeIn, createImageGetter(), null), cancelStr, okStr);
                c.setListener(new CommonDialogFragment.DialogButtonListener() {

                    @Override
                    public void onPositiveClick() {
                        // The success dialog's positive button reopens the guard purchase page.
                        LiveFloatFragment.this.openGuardPage();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
                c.show(fragmentManager, CommonDialogFragment.class.getName());
                // Deducts price times count from the cached balance, so priceMonth 500 with
                // buyCount 3 costs 1500. Any other buyType deducts 0.
                if(roomActivity.getCurrentUser()!=null){
                    int costPrice=0;
                    if(buyType.equals("m")){
                        costPrice=priceMonth*buyCount;
                    }else if(buyType.equals("y")){
                        costPrice=priceYear*buyCount;
                    }
                    roomActivity.getCurrentUser().setcCurrency(roomActivity.getCurrentUser().getcCurrency() - costPrice);
                    if(roomActivity.getGiftFragment()!=null){
                        roomActivity.getGiftFragment().updateCurrencyDisplay(roomActivity.getCurrentUser().getcCurrency());
                    }
                }
            }else if(code==10001){
                //金币不足
                CommonDialogFragment c=new CommonDialogFragment();
                c.setLayoutRes(R.layout.common_dialog_white_theme3line_layout);
                String title=resources.getString(R.string.live_open_guard_failed_hint1);
                String conte1=resources.getString(R.string.live_open_guard_failed_hint2)+buyCount;
                String conte2="";
                String conte3=resources.getString(R.string.live_open_guard_failed_hint3);
                String conte4=null;
                if(buyType.equals("m")){
                    conte2=resources.getString(R.string.live_open_guard_hint2)+((LiveActivity)roomActivity).getNick()+resources.getString(R.string.live_open_guard_hint3);
                    // Shows the total that was needed, using the same resource-id image scheme as
                    // the sofa dialog.
                    conte4="<img src='"+ R.drawable.mine_money+"'/>"+" <font color='#FF0000'>"+priceMonth*buyCount+"</font>";
                }else if(buyType.equals("y")){
                    conte2=resources.getString(R.string.live_open_guard_hint4)+((LiveActivity)roomActivity).getNick()+resources.getString(R.string.live_open_guard_hint3);
                    conte4="<img src='"+ R.drawable.mine_money+"'/>"+" <font color='#FF0000'>"+priceYear*buyCount+"</font>";
                }
                String cont1=conte3;
                String content=cont1+conte4+resources.getString(R.string.live_open_guard_failed_hint4);
                String cancelStr=resources.getString(R.string.live_sofa_cancel2);
                String okStr=resources.getString(R.string.live_sofa_ok2);
                // The buttons are passed as okStr then cancelStr, and recharging is wired to
                // onNegativeClick rather than onPositiveClick.
                c.setContent(title, null, conte1+conte2, null, null, Html.fromHtml(content, createImageGetter(), null), okStr,cancelStr);
                c.setListener(new CommonDialogFragment.DialogButtonListener() {

                    @Override
                    public void onPositiveClick() {

                    }

                    @Override
                    public void onNegativeClick() {
                        Intent i = new Intent(roomActivity,RechargeActivity.class);
                        roomActivity.startActivity(i);
                    }
                });
                c.show(fragmentManager, CommonDialogFragment.class.getName());
            }else{
                Toast.makeText(roomActivity,roomActivity.getResources().getString(R.string.live_open_guard_failed), Toast.LENGTH_SHORT).show();
            }
        }else if(uri.equals("guardBuyMsg")){
            if(code==200){
                // A pushed guard purchase carries a full guard list, which is handled the same way
                // as "guardList".
                guardList.clear();
                guardList = UserModelParser.parseGuardList(respBody);
                refreshViews(sofaList);
            }
        }
    }

    /**
     * Replaces the seat in place, so the list keeps its length of six. A position outside 0 to
     * size-1 is ignored silently.
     */
    private void placeSofa(SofaEntity sofa) {
        int position = sofa.getPosition();
        if (position >= 0 && position < sofaList.size()) {
            sofaList.remove(position);
            sofaList.add(position, sofa);
        }
    }

    /**
     * Requires login and loaded prices. Without prices it shows a toast and requests them, so a
     * second tap can succeed once "roomItemInfo" arrives.
     */
    public void openGuardPage(){
        if((LoginInfo.isLogin())){
            Intent i=new Intent(roomActivity,SpecialActivity.class);
            if(priceMonth!=0&&priceYear!=0&&itemId!=0){
                String encodeStr=null;
                try {
                    // The nick is URL-encoded as UTF-8. If encoding fails, encodeStr stays null
                    // and the text "null" ends up in the query.
                    encodeStr = URLEncoder.encode(((LiveActivity)roomActivity).getNick(),"utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String url="http://www.liveshow.example/special/openguard?itemId="+itemId+"&guardPriceMonth="+priceMonth+"&guardPriceYear="+priceYear+"&nick="+encodeStr;
                i.putExtra("url", url);
                i.putExtra("title", resources.getString(R.string.live_open_guard));
                // The page is started from this fragment with request code 10000.
                startActivityForResult(i,10000);
            }else{
                Toast.makeText(roomActivity,resources.getString(R.string.live_fetch_guard_info_failed),Toast.LENGTH_SHORT).show();
                sendGuardInfoMessage();
            }
        }else{
            new LoginWindowDialogFragment().show(fragmentManager,"loginWindowDialogFragment");
        }

    }


    /**
     * Keeps only occupied seats, keyed by position. A later duplicate position overwrites an
     * earlier one, and positions outside 0 to 5 are dropped. Occupied seats at 1 and 4 give
     * [empty, s1, empty, empty, s4, empty].
     */
    public List<SofaEntity> fillSofaList(List<SofaEntity> list) {
        Map<Integer, SofaEntity> maps = new HashMap<Integer, SofaEntity>();
        for (int i=0;i<list.size();i++) {
            SofaEntity sofa=list.get(i);
            if (sofa.getUserId()!=null) {
                maps.put(sofa.getPosition(), sofa);
            }
        }

        List<SofaEntity> slist = new ArrayList<SofaEntity>();
        for (int i = 0; i < 6; i++) {
            if (maps.containsKey(i)) {
                slist.add(maps.get(i));
            } else {
                SofaEntity s = new SofaEntity();
                slist.add(s);
            }
        }
        return slist;
    }
    //提供guard列表
    public List<GuardEntity> arrangeGuardList(List<GuardEntity> list) {
        GuardEntity global = null;
        GuardEntity me = null;
        int globalIndex = -1;
        int meIndex = -1;
        boolean isGlobalMine = false;
        boolean containMe = false;
        boolean containGlobal = false;
        List<GuardEntity> arrangedList = null;
        arrangedList = new ArrayList<GuardEntity>();

        for (int i = 0; i < list.size(); i++) {
            GuardEntity ge = list.get(i);
            if (ge.isGuardPrince()) {
                global = ge;
                containGlobal = true;
                globalIndex = i;
            }
            // An entry counts as the current user only while logged in and when its userId equals
            // LoginInfo.getUserId().
            if (LoginInfo.isLogin() && ge.getUserId()!=null && ge.getUserId().equals(LoginInfo.getUserId())) {
                if (ge.isGuardPrince()) {
                    me = ge;
                    containMe = true;
                    isGlobalMine = true;
                    meIndex = i;
                } else {
                    me = ge;
                    containMe = true;
                    meIndex = i;
                }
            }
        }
        if (containGlobal) {
            // When the prince is the current user, that entry goes first alone. The removal of the
            // prince's index is skipped when it is the same index as the user's.
            if (isGlobalMine) {
                if (me != null) {
                    arrangedList.add(me);
                    list.remove(meIndex);
                }
                if (global != null && globalIndex != meIndex) {
                    list.remove(globalIndex);
                }
            } else if(containMe){


                if (global != null) {
                    arrangedList.add(global);
                    list.remove(globalIndex);
                }

                if (me != null) {
                    arrangedList.add(me);
                    // Removing the prince first shifts later entries left by one. With the prince
                    // at 1 and the user at 3, the user sits at index 2 by the time of the second
                    // removal.
                    if(globalIndex<meIndex){
                        list.remove(meIndex-1);
                    }else{list.remove(meIndex);}

                }
            }else{
                if (global != null) {
                    arrangedList.add(global);
                    list.remove(globalIndex);
                }
                // When there is a prince but the current user is not a guard, a blank slot goes
                // second. Tapping that slot opens the guard page.
                GuardEntity ge=new GuardEntity();
                arrangedList.add(ge);

            }
            arrangedList.addAll(list);

        } else {
            if (containMe) {
                if (me != null) {
                    arrangedList.add(me);
                    list.remove(meIndex);
                }
            }else{
                // When there is neither a prince nor a current-user entry, a blank slot goes
                // first.
                GuardEntity ge=new GuardEntity();
                arrangedList.add(ge);
            }
            arrangedList.addAll(list);
        }
        return arrangedList;
    }

    /**
     * Resolves each img src as an integer drawable resource id, so a non-numeric src throws
     * NumberFormatException. Both this and getActivity being non-null are preconditions.
     */
    public Html.ImageGetter createImageGetter() {
        Html.ImageGetter imgGetter=new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // The icon is 1.25 times the coin text size in pixels, so 16px text gives a 20px
                // square.
                int size = (int) (getActivity().getResources().getDimension(
                        R.dimen.bocoin_text_size)*1.25f);
                Drawable drawable = getActivity().getResources().getDrawable(Integer.parseInt(source));
                // When the dimension resolves to 0, the width falls back to the drawable's
                // intrinsic width and the height stays 0.
                if (size == 0) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            size);
                } else {
                    drawable.setBounds(0, 0, size,
                            size);
                }
                return drawable;
            }
        };
        return imgGetter;
    }



}
