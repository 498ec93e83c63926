/*
 * Chat screen built on EaseUI's chat fragment, with extra behaviour for logged-in users. setUpView
 * reads IM details from the "IMInfo" and "IMuserInfo" preferences and the login flag from
 * "user_info". It then sets the title bar: logged-in users get a button that opens
 * IMkefuInfoActivity, and so does clicking the avatar that matches the stored imusername. Each
 * outgoing message is tagged in its "weichat" attribute with kefuemail as agentUsername. A
 * collection menu item opens MyCollectActivity, and the product it returns is sent as a text
 * message with a "msgtype" JSON attribute, which the custom row provider draws as a
 * text-and-picture row. Incoming messages update the stored agent nickname and avatar.
 */
package com.privovex.onepurse.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.ui.EaseChatFragment;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.hyphenate.exceptions.HyphenateException;
import com.privovex.onepurse.MainActivity;
import com.privovex.onepurse.R;
import com.privovex.onepurse.activity.IMkefuInfoActivity;
import com.privovex.onepurse.activity.MyCollectActivity;
import com.privovex.onepurse.chatrow.EaseChatRowTextAndPicture;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends EaseChatFragment implements EaseChatFragment.EaseChatFragmentListener, EMMessageListener {

    /**
     * Same value as Activity.RESULT_OK; onActivityResult compares resultCode against it.
     */
    private static final int RESULT_OK  = -1;
    public static final int REQUEST_CODE_CONTEXT_MENU =14;
    public static final int REQUEST_CODE_EVAL = 26;
    public static final int REQUEST_CODE_SHORTCUT= 27;
    private static final int ITEM_COLLECT = 11;
    /**
     * Request code under which the collection pick comes back in onActivityResult.
     */
    private static int RESULT_OK_SEND_COLLECT = 31;
    /**
     * Editors are created in setUpView; onMessageReceived writes through edit_IMInfo_user, so
     * setUpView must have run before any message arrives.
     */
    private Editor edit_IMInfo;
    private Editor edit_IMInfo_user;
    private SharedPreferences sp_IMInfo;
    private SharedPreferences sp_IMInfo_user;
    private String phoneno;
    private String kefuemail;
    public JSONObject obj;
    private String imusername;
    private String impassword;
    private String xuanyan;
    private String userNickname;
    private String headuserimage;
    private SharedPreferences sp;
    private boolean isLogin;
    public static int CUSTOM_REDMONEY_ROW_RECEIVER = 3;
    public static int CUSTOM_REDMONEY_ROW_SEND = 4;
    /**
     * Both are rebuilt each time a collected product is sent.
     */
    public JSONObject jsonMsgType;
    public JSONObject jsonTrack;

    @Override
    protected void setUpView() {
        // The fragment acts as its own chat-fragment listener and SDK message listener.
        setChatFragmentListener(this);
        EMClient.getInstance().chatManager().addMessageListener(this);

        sp_IMInfo = this.getActivity().getSharedPreferences("IMInfo", Context.MODE_PRIVATE);
        edit_IMInfo = sp_IMInfo.edit();

        sp_IMInfo_user = this.getActivity().getSharedPreferences("IMuserInfo", Context.MODE_PRIVATE);
        edit_IMInfo_user = sp_IMInfo_user.edit();
        super.setUpView();

        // Read once here; getIMKefuInfo passes these cached values, while onAvatarClick reads
        // imusername again.
        xuanyan = sp_IMInfo.getString("xuanyan", "");
        imusername = sp_IMInfo.getString("imusername", "");
        System.out.println(">>>ssssss imusername>>"+imusername);
        impassword = sp_IMInfo.getString("impassword", "");
        phoneno =sp_IMInfo.getString("phoneno", "");
        kefuemail = sp_IMInfo.getString("kefuemail", "");
        System.out.println(">>>ssssss  kefuemail>>>>>>>>>>>>>>>"+kefuemail);
        userNickname = sp_IMInfo_user.getString("userNickname","");
        headuserimage = sp_IMInfo_user.getString("headuserimage","");
        System.out.println(">>>ssssss userNickname>>"+userNickname);
        System.out.println(">>>ssssss headuserimage>>"+headuserimage);
        sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // The login flag decides both the title text and whether the right title-bar button is
        // shown.
        isLogin = sp.getBoolean("isLogin", false);

        titleBar.setBackgroundColor(Color.parseColor("#ffffff"));
        if(isLogin){
            titleBar.setTitle("客户经理");
            titleBar.setRightImageResource(R.drawable.im_kf);
            titleBar.setRightLayoutClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the info page for imusername as it was read in setUpView.
                    getIMKefuInfo( imusername);
                }
            });
        }else{
            titleBar.setTitle("私人客服");
            titleBar.setRightLayoutVisibility(View.GONE);
        }

        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                //IM消息挂断时开启悬浮球收藏界面
                MainActivity.instance.startXuanFuService();
            }
        });


    }
    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    protected void registerExtendMenuItem() {
        super.registerExtendMenuItem();

        // Reads the flag here rather than using the field, so the collection item is registered
        // only for logged-in users.
        sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        isLogin = sp.getBoolean("isLogin", false);
        if(isLogin) {
            inputMenu.registerExtendMenuItem(R.string.attach_collection, R.drawable.em_chat_file_selector, ITEM_COLLECT, extendMenuItemClickListener);
        }
    }

    @Override
    public void onSetMessageAttributes(EMMessage message) {
        // Every outgoing message is routed to kefuemail through the "weichat" attribute.
        pointToAgentUser(message, kefuemail);
    }

    /**
     * Merges into any existing "weichat" JSON, so keys already set on the message are kept.
     */
    private void pointToAgentUser(EMMessage message, String agentUsername) {
        try {
            JSONObject weichatJson = getWeichatJSONObject(message);
            weichatJson.put("agentUsername", agentUsername);
            message.setAttribute("weichat", weichatJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new object when the attribute is absent, the parsed object otherwise, and null
     * when the stored string does not parse.
     */
    private JSONObject getWeichatJSONObject(EMMessage message) {
        JSONObject weichatJson = null;
        try {
            String weichatString = message.getStringAttribute("weichat", null);
            if (weichatString == null) {
                weichatJson = new JSONObject();
            } else {
                weichatJson = new JSONObject(weichatString);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return weichatJson;
    }

    @Override
    public void onEnterToChatDetails() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // On each resume, registers the activity with EaseUI and adds the message listener again.
        EaseUI.getInstance().pushActivity(getActivity());
        // register the event listener when enter the foreground
        EMClient.getInstance().chatManager().addMessageListener(this);
    }

    @Override
    public void onAvatarClick(String username) {
        sp = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        isLogin = sp.getBoolean("isLogin", false);
        if(isLogin){
            sp_IMInfo = getActivity().getSharedPreferences("IMInfo", getActivity().MODE_PRIVATE);
            imusername = sp_IMInfo.getString("imusername", "");
            System.out.println(">>>ssssssdd imusername>>"+imusername);
            // Only the avatar whose name equals the freshly read imusername opens the info page.
            if(username .equals(imusername)){
                getIMKefuInfo(username);
            }
        }
    }

    /**
     * Sends the given name together with the phone, xuanyan, avatar and nickname cached in the
     * fields.
     */
    private void getIMKefuInfo(String username) {
        Intent intentkefu =new Intent(getActivity(), IMkefuInfoActivity.class);
        intentkefu.putExtra("kefuname",username);
        intentkefu.putExtra("phoneno",phoneno);
        intentkefu.putExtra("xuanyan",xuanyan);
        intentkefu.putExtra("headuserimage",headuserimage);
        intentkefu.putExtra("userNickname",userNickname);
        System.out.println(">>>>>message headuserimage>>>>>"+headuserimage);
        System.out.println(">>>>>message userNickname>>>>>"+userNickname);
        getActivity().startActivity(intentkefu);
    }

    @Override
    public boolean onMessageBubbleClick(EMMessage message) {
        //消息框点击事件，这里不做处理
        return false;
    }


    @Override
    public void onMessageBubbleLongClick(EMMessage message) {

    }

    /**
     * ITEM_COLLECT opens MyCollectActivity with "from" set to "fromIM"; its result arrives in
     * onActivityResult under RESULT_OK_SEND_COLLECT. The method returns false in every case.
     */
    @Override
    public boolean onExtendMenuItemClick(int itemId, View view) {
        switch (itemId) {
            case ITEM_COLLECT: {  //收藏
                Intent intent = new Intent(getActivity(), MyCollectActivity.class);
                intent.putExtra("from", "fromIM");
                startActivityForResult(intent, RESULT_OK_SEND_COLLECT);
                break;
            }
            default:
                break;
        }
        return false;
    }


    /*
    * 设置自定义chatrow提供者
    * @return
    */
    @Override
    public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
        return new MyEaseCustomChatRowProvider();
    }


    /**
     * Supplies two extra row types, one for received and one for sent messages that carry
     * "msgtype".
     */
    public class MyEaseCustomChatRowProvider implements EaseCustomChatRowProvider {
        @Override
        public int getCustomChatRowTypeCount() {
            //两种样式：接收和发送
            return 2;
        }

        @Override
        public int getCustomChatRowType(EMMessage message) {
            boolean isempry = false;
            try {
                if(message.getJSONObjectAttribute("msgtype") !=null){
                    isempry = true;
                }
            } catch (HyphenateException e) {
                e.printStackTrace();
            }
            if (isempry) {
                return message.direct() == EMMessage.Direct.RECEIVE ? 1 : 2;
            }
            return 0;
        }
        @Override
        public EaseChatRow getCustomChatRow(EMMessage message, int position, BaseAdapter adapter) {
            // Only text messages get a custom row: with "msgtype" a text-and-picture row,
            // otherwise the plain text row; other types return null.
            if (message.getType() == EMMessage.Type.TXT) {
                boolean isempry = false;
                try {
                    if(message.getJSONObjectAttribute("msgtype") !=null){
                        isempry = true;
                    }
                } catch (HyphenateException e) {
                    e.printStackTrace();
                }
                System.out.println(">>>>>isempry>>>>>"+isempry);
                return isempry ? new EaseChatRowTextAndPicture(getActivity(), message, position, adapter) :  new EaseChatRowText(getActivity(), message, position, adapter);
            }
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the collection request is handled, and only when resultCode equals RESULT_OK.
        if (requestCode == RESULT_OK_SEND_COLLECT) {
            switch (resultCode) {
                case RESULT_OK:
                    String productName = data.getStringExtra("productName");
                    String productId = data.getStringExtra("productId");
                    String imgurl = data.getStringExtra("imgurl");
                    String productCategory = data.getStringExtra("productCategory");
                    String investMinMoney = data.getStringExtra("investMinMoney");
                    String rate = data.getStringExtra("rate");
                    String investDuration = data.getStringExtra("investDuration");
                    String productNote = data.getStringExtra("productNote");
                    String str_productNote;
                        // Falls back to the product name when there is no note.
                        if(!TextUtils.isEmpty(productNote)){
                            str_productNote = productNote;
                        }else{
                            str_productNote = productName;
                        }
                    String str_orduration;
                        // investDuration must be an integer string; e.g. "30" becomes "30天", while
                        // "0" becomes "活期".
                        if(Integer.parseInt(investDuration) >=1 ){
                            str_orduration = investDuration+"天";
                        }else{
                            str_orduration = "活期";
                        }
                    // The text body is fixed; the product details travel in the attribute built
                    // below.
                    EMMessage message = EMMessage.createTxtSendMessage("产品链接", toChatUsername);
                    jsonMsgType = new JSONObject();
                    jsonTrack = new JSONObject();
                    try {
                        jsonTrack.put("is_text_picture",true);
                        jsonTrack.put("investMinMoney",investMinMoney);
                        jsonTrack.put("productNote",str_productNote);
                        jsonTrack.put("rate", rate);
                        jsonTrack.put("investDuration", str_orduration);
                        jsonTrack.put("productId", productId);
                        jsonTrack.put("productCategory", productCategory);
                        // title is fixed text and desc is the product name; item_url appends
                        // productId to the product page address.
                        jsonTrack.put("title", "我正在看");
                        jsonTrack.put("desc", productName);
                        jsonTrack.put("item_url", "http://www.product-portal.example//productinfo?id="+productId);
                        jsonTrack.put("img_url", imgurl);
                        jsonMsgType.put("track", jsonTrack);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This attribute is what makes the row provider pick the text-and-picture row
                    // for this message.
                    message.setAttribute("msgtype", jsonMsgType);
                    //发送消息
                    sendMessage(message);
                    break;
            }
        }
    }
    /**
     * 根据消息体拿到代理人的详细信息
     * @param message
     * @return
     */
    public JSONObject getAgentInfoByMessage(EMMessage message) {
        JSONObject object = null;
        try {
            JSONObject jsonWeichat = message.getJSONObjectAttribute("weichat");
            if (jsonWeichat != null) {
                if (jsonWeichat.has("agent") && !jsonWeichat.isNull("agent")) {
                    object = jsonWeichat.getJSONObject("agent");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (HyphenateException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {

    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {

    }

    @Override
    public void onMessageDeliveryAckReceived(List<EMMessage> messages) {

    }

    @Override
    public void onMessageReadAckReceived(List<EMMessage> messages) {

    }

    /**
     * For each message, copies the agent's userNickname and avatar from "weichat" into the fields
     * and commits them to "IMuserInfo", so later getIMKefuInfo calls and the next setUpView see
     * them; exceptions are caught per message and the loop continues.
     */
    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        System.out.println(">>>>>>>sdfsfsfsdf>>>111111>>>");
        for (EMMessage message : messages) {
            try {
                System.out.println(">>>>>>>sdfsfsfsdf fff>>>>>>"+message.getJSONObjectAttribute("weichat"));
                JSONObject obj = message.getJSONObjectAttribute("weichat").getJSONObject("agent");
                userNickname = obj.getString("userNickname");
                headuserimage = obj.getString("avatar");
                edit_IMInfo_user.putString("userNickname", userNickname);
                edit_IMInfo_user.putString("headuserimage", headuserimage);
                edit_IMInfo_user.commit();
                System.out.println(">>>>>message headimage1>>>>>"+headuserimage);
                System.out.println(">>>>>message userNickname1>>>>>"+userNickname);

                // These two reads have their results discarded.
                message.getJSONObjectAttribute("weichat").getString("agentUsername");
                message.getStringAttribute("imgurl");
                // Passing true creates the conversation if it does not exist, and its unread count
                // is only printed.
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation("privovex1",
                        EaseCommonUtils.getConversationType(1), true);
                System.out.println(">>>>>>>>>>conversation7>>>>>>>>>>>" + conversation.getUnreadMsgCount());
            } catch (HyphenateException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
