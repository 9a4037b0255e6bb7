/*
 * Shows one row per chat-session record and reacts to taps on those rows. On bind, the record's
 * type decides whether the avatar is the app icon or a remote image. The unread-count badge
 * appears only when the count is positive. On tap, the four conversation types open
 * ChatBoardActivity with a ChatMessage that describes the other user, and every other type opens
 * SystemMessageActivity. After navigating, the tap clears the record's unread count, saves it
 * through the DAO built in the constructor, and redraws the list. The adapter keeps the caller's
 * list reference, so the caller must notify it after changing that list.
 */
package com.beltevan.meipobang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.ChatBoardActivity;
import com.beltevan.meipobang.activity.SystemMessageActivity;
import com.beltevan.meipobang.db.ChatMessage;
import com.beltevan.meipobang.db.ChatToUserRecorder;
import com.beltevan.meipobang.db.ChatToUserRecorderImpl;
import com.beltevan.meipobang.util.Messagemanager;
import com.beltevan.meipobang.util.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<ChatRecyclerAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * The empty list created here is always replaced by the constructor argument, so rows come
     * straight from the caller's list.
     */
    private List<ChatToUserRecorder> chatRoomList = new ArrayList<>();
    private ChatToUserRecorderImpl chatToUserRecorderImplDao;

    public ChatRecyclerAdapter(Context mContext, List<ChatToUserRecorder> chatRoomList) {
        this.mContext = mContext;
        this.chatRoomList = chatRoomList;
        // Used only by the click handler, to save the cleared unread count for a session.
        chatToUserRecorderImplDao = new ChatToUserRecorderImpl(mContext);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_recycler_chatroom, parent, false));
    }

    @Override
    public int getItemCount() {
        return chatRoomList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ChatToUserRecorder chatSession = chatRoomList.get(position);
        // The same type value chooses both the avatar source here and the screen a tap opens
        // further down.
        int type = chatSession.getType();
        switch (type) {
            // system message types show the app icon
            case Messagemanager.MSG_TYPE_ADD_FRIENDS:
            case Messagemanager.MSG_TYPE_ORDER_INFO:
            case Messagemanager.MSG_TYPE_SYSTEM_NOTIFICATION:
            case Messagemanager.MSG_TYPE_WITHDRAW:
            case Messagemanager.MSG_TYPE_PAY:
            case Messagemanager.MSG_TYPE_ADD_FRIENDS_RESULT:
                holder.iv_chat_session_user_avator.setImageResource(R.mipmap.ic_launcher);
                break;
            default:
                // Any type not listed above, including the conversation types, loads a remote
                // avatar URL made by appending the stored logo path to the fixed image host
                // prefix.
                ImageLoader.getInstance().displayImage("http://img.example" + chatSession.getChatTouid_logo(), holder.iv_chat_session_user_avator, MyApplication.getInstance().options);
                break;
        }
        holder.tv_chat_session_content.setText(chatSession.getContent());
        // addtime is stored as text and parsed with Long.valueOf, so a non-numeric value throws
        // NumberFormatException while the row is being bound.
        holder.tv_chat_session_time.setText(TimeUtils.convertTime(Long.valueOf(chatSession.getAddtime())));
        holder.tv_chat_session_user_name.setText(chatSession.getChatTouid_name());
        // Concatenating with "" turns the count into text; passing the int straight to setText
        // would make it be read as a string resource id.
        holder.tv_chat_session_noread_num.setText("" + chatSession.getNum());
        // A count of zero or less removes the badge entirely with GONE, so it takes up no space.
        if (chatSession.getNum() > 0) {
            holder.tv_chat_session_noread_num.setVisibility(View.VISIBLE);
        } else {
            holder.tv_chat_session_noread_num.setVisibility(View.GONE);
        }
        holder.ll_chat_session_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the record again at the position captured when the row was bound,
                // instead of reusing the bind-time variable.
                ChatToUserRecorder chatSession = chatRoomList.get(position);
                // Text, image, voice and image-share sessions open the chat screen. Any other
                // type, including values not listed in the bind switch, opens the system-message
                // screen.
                switch (chatSession.getType()) {
                    case Messagemanager.MSG_TYPE_STRING:
                    case Messagemanager.MSG_TYPE_IMAGE:
                    case Messagemanager.MSG_TYPE_VOICE:
                    case Messagemanager.MSG_TYPE_IMAGE_SHARE:
                        Intent intentc = new Intent(mContext, ChatBoardActivity.class);
                        ChatMessage sMessage = new ChatMessage();
                        sMessage.setTo_uid(chatSession.getChatToUserId());
                        sMessage.setTouid_logo(chatSession.getChatTouid_logo());
                        sMessage.setTouid_name(chatSession.getChatTouid_name());
                        // The chat screen reads the other party from the "obj_send" extra. Only
                        // the uid, logo and name are filled in here.
                        intentc.putExtra("obj_send", sMessage);
                        mContext.startActivity(intentc);
                        break;
                    default:
                        Intent intent = new Intent(mContext, SystemMessageActivity.class);
                        mContext.startActivity(intent);
                        break;
                }
                // startActivity does not block, so for every type the count is cleared while the
                // new screen is opening.
                chatSession.setNum(0);
                chatToUserRecorderImplDao.update(chatSession);
                // Rebinds every row so the badge of the row just tapped is hidden.
                notifyDataSetChanged();
            }
        });
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout ll_chat_session_container;

        ImageView iv_chat_session_user_avator;

        TextView tv_chat_session_user_name;

        EmojiconTextView tv_chat_session_content;

        TextView tv_chat_session_time;

        TextView tv_chat_session_noread_num;

        /**
         * Finds the six child views once per inflated row. Each id has to exist in
         * item_recycler_chatroom with the cast type, otherwise the field is null or the cast
         * fails.
         */
        public MyViewHolder(View itemView) {
            super(itemView);
            ll_chat_session_container = (LinearLayout) itemView.findViewById(R.id.ll_chat_session_container);
            iv_chat_session_user_avator = (ImageView) itemView.findViewById(R.id.iv_chat_session_user_avator);
            tv_chat_session_user_name = (TextView) itemView.findViewById(R.id.tv_chat_session_user_name);
            tv_chat_session_content = (EmojiconTextView) itemView.findViewById(R.id.tv_chat_session_content);
            tv_chat_session_time = (TextView) itemView.findViewById(R.id.tv_chat_session_time);
            tv_chat_session_noread_num = (TextView) itemView.findViewById(R.id.tv_chat_session_noread_num);
        }
    }
}
