/*
 * Shows a chat conversation in a RecyclerView from a caller-supplied list of ChatMessage rows,
 * each drawn on one of two sides depending on whether the logged-in user sent it. onBindViewHolder
 * picks the side, then shows text, an image, a voice bubble or a shared-resource picture by
 * message type, and wires tap and long-press handlers on both side layouts. Taps go to
 * OnItemClick, which opens an image viewer, plays a voice clip with a frame animation, or opens
 * the shared resource's details. Long presses go to showMessageMenuDialog, which offers copy,
 * forward and delete; delete removes the row from the local database and from the caller's list,
 * then redraws.
 */
package com.beltevan.meipobang.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beltevan.meipobang.MyApplication;
import com.beltevan.meipobang.R;
import com.beltevan.meipobang.activity.ImageDetailsActivity;
import com.beltevan.meipobang.activity.MyMeiyouActivity;
import com.beltevan.meipobang.activity.UserDetailsActivity;
import com.beltevan.meipobang.db.ChatMessage;
import com.beltevan.meipobang.db.ChatMessageImpl;
import com.beltevan.meipobang.entity.Resources;
import com.beltevan.meipobang.util.Common;
import com.beltevan.meipobang.util.MediaManager;
import com.beltevan.meipobang.util.Messagemanager;
import com.beltevan.meipobang.util.SystemUtil;
import com.beltevan.meipobang.util.TimeUtils;
import com.beltevan.meipobang.util.UserInfo;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

public class ChatListRecyclerAdapter extends RecyclerView.Adapter<ChatListRecyclerAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * Holds the caller's own list, not a copy, so a delete from the menu removes the message from
     * the caller's list too.
     */
    private List<ChatMessage> messageInfos;
    /**
     * Created lazily on the first delete from the menu, then reused for later deletes.
     */
    private ChatMessageImpl chatMessageDao;
    /**
     * Avatar path shown beside every message whose sender is not the logged-in user.
     */
    private String t_logo;
    /**
     * The logged-in user's avatar path, read once from userInfo at construction, so a later change
     * to userInfo is not picked up.
     */
    private String f_logo;
    /**
     * Animation of the voice clip started last; it is stopped before another starts so only one
     * bubble animates at a time.
     */
    private AnimationDrawable preViewAnim;
    private UserInfo userInfo;
    /**
     * Most recent menu dialog; the menu's click listener dismisses it through this field.
     */
    private Dialog handledialog;

    public ChatListRecyclerAdapter(Context mContext, List<ChatMessage> lists, String t_logo, UserInfo userInfo) {
        messageInfos = lists;
        this.mContext = mContext;
        this.userInfo = userInfo;
        this.t_logo = t_logo;
        this.f_logo = userInfo.getHead_img();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_chat_board, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final ChatMessage item = messageInfos.get(position);
        int type = item.getType();
        // addtime is converted to a long and formatted by TimeUtils for the date line shown above
        // every message.
        holder.tv_msg_chat_date.setText(TimeUtils.convertTime(Long.valueOf(item.getAddtime())));

        // from_uid is turned into a string before comparing, so uid "42" matches from_uid 42. The
        // user's own messages go into the layout named receive with their own avatar; all others
        // go into the send layout with t_logo.
        if (userInfo.getUid().equals(String.valueOf(item.getFrom_uid()))) {
            holder.chat_send_content_layout.setVisibility(View.GONE);
            holder.chat_receive_content_layout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("http://app-server.example"+f_logo
                    , holder.iv_chat_receive_avatar, MyApplication.getInstance().options);
        } else {
            holder.chat_receive_content_layout.setVisibility(View.GONE);
            holder.chat_send_content_layout.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage("http://app-server.example"+t_logo
                    , holder.iv_chat_send_avatar, MyApplication.getInstance().options);
        }

        // Holders are recycled, so each case sets the visibility of all three content views on its
        // side; a holder that last showed an image must hide it when it now shows text.
        switch (type) {
            case Messagemanager.MSG_TYPE_STRING:
                if (userInfo.getUid().equals(String.valueOf(item.getFrom_uid()))) {
                    holder.tv_chat_receive_content_text.setVisibility(View.VISIBLE);
                    holder.iv_chat_receive_content_image.setVisibility(View.GONE);
                    holder.ll_chat_receive_content_voice_container.setVisibility(View.GONE);
                    holder.tv_chat_receive_content_text.setText(item.getContent());
                } else {
                    holder.tv_chat_send_content_text.setVisibility(View.VISIBLE);
                    holder.iv_chat_send_content_image.setVisibility(View.GONE);
                    holder.ll_chat_send_content_voice_container.setVisibility(View.GONE);
                    holder.tv_chat_send_content_text.setVisibility(View.VISIBLE);
                    holder.tv_chat_send_content_text.setText(item.getContent());
                }
                break;
            // The content of an image message is a server path, appended to the base address
            // before binding.
            case Messagemanager.MSG_TYPE_IMAGE:
                if (userInfo.getUid().equals(String.valueOf(item.getFrom_uid()))) {
                    holder.tv_chat_receive_content_text.setVisibility(View.GONE);
                    holder.iv_chat_receive_content_image.setVisibility(View.VISIBLE);
                    holder.ll_chat_receive_content_voice_container.setVisibility(View.GONE);

                    x.image().bind( holder.iv_chat_receive_content_image,"http://app-server.example"+item.getContent());
                } else {
                    holder.tv_chat_send_content_text.setVisibility(View.GONE);
                    holder.iv_chat_send_content_image.setVisibility(View.VISIBLE);
                    holder.ll_chat_send_content_voice_container.setVisibility(View.GONE);

                    x.image().bind( holder.iv_chat_send_content_image,"http://app-server.example"+item.getContent());
                }
                break;
            // Only the voice container is shown and nothing is bound to it; the clip path is read
            // from the content when the bubble is tapped.
            case Messagemanager.MSG_TYPE_VOICE://语音文字
                if (userInfo.getUid().equals(String.valueOf(item.getFrom_uid()))) {
                    holder.tv_chat_receive_content_text.setVisibility(View.GONE);
                    holder.iv_chat_receive_content_image.setVisibility(View.GONE);
                    holder.ll_chat_receive_content_voice_container.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_chat_send_content_text.setVisibility(View.GONE);
                    holder.iv_chat_send_content_image.setVisibility(View.GONE);
                    holder.ll_chat_send_content_voice_container.setVisibility(View.VISIBLE);
                }
                break;
             // Type 100 content is JSON. The image is bound only if the JSON has a "url" key. Bad
             // JSON is logged; without a url the image view is cleared.
             case Messagemanager.MSG_TYPE_IMAGE_SHARE://发布资源
                        // Points at the image view of whichever side is shown, so the JSON
                        // handling below is written once for both sides.
                        ImageView currenimage;
                 if (userInfo.getUid().equals(String.valueOf(item.getFrom_uid()))) {
                    holder.tv_chat_receive_content_text.setVisibility(View.GONE);
                    holder.iv_chat_receive_content_image.setVisibility(View.VISIBLE);
                            currenimage = holder.iv_chat_receive_content_image;
                    holder.ll_chat_receive_content_voice_container.setVisibility(View.GONE);
                } else {
                    holder.tv_chat_send_content_text.setVisibility(View.GONE);
                    holder.iv_chat_send_content_image.setVisibility(View.VISIBLE);
                            currenimage = holder.iv_chat_send_content_image;
                    holder.ll_chat_send_content_voice_container.setVisibility(View.GONE);
                }
                        // Clearing comes before parsing so a recycled holder never keeps another
                        // row's picture.
                        currenimage.setImageDrawable(null);
                        try {
                            JSONObject jsonObject=new JSONObject(item.getContent());

                            if(jsonObject.has("url")){
                                x.image().bind(currenimage, "http://app-server.example"+jsonObject.getString("url"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        break;
        }

        // Both layouts get listeners on every bind, but only the visible one can be tapped; each
        // closure captures this row's message, replacing what a recycled holder held before.
        holder.chat_receive_content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnItemClick(v, item);
            }
        });
        holder.chat_send_content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnItemClick(v, item);
            }
        });
        holder.chat_receive_content_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMessageMenuDialog(item);
                // Consumed, so no click follows the dialog.
                return true;
            }
        });

        holder.chat_send_content_layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMessageMenuDialog(item);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return messageInfos.size();
    }

    /**
     * Caches one row's views: a send side and a receive side, each with an avatar, a text view, an
     * image view and a voice container.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tv_msg_chat_date;
        LinearLayout chat_send_content_layout;
        ImageView iv_chat_send_avatar;
        EmojiconTextView tv_chat_send_content_text;
        ImageView iv_chat_send_content_image;
        LinearLayout ll_chat_send_content_voice_container;
        View tv_chat_send_content_voice_anim;

        RelativeLayout chat_receive_content_layout;
        ImageView iv_chat_receive_avatar;
        EmojiconTextView tv_chat_receive_content_text;
        ImageView iv_chat_receive_content_image;
        LinearLayout ll_chat_receive_content_voice_container;
        View tv_chat_receive_content_voice_anim;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_msg_chat_date = (TextView) itemView.findViewById(R.id.tv_msg_chat_date);

            chat_send_content_layout = (LinearLayout) itemView.findViewById(R.id.chat_send_content_layout);
            iv_chat_send_avatar = (ImageView) itemView.findViewById(R.id.iv_chat_send_avatar);
            tv_chat_send_content_text = (EmojiconTextView) itemView.findViewById(R.id.tv_chat_send_content_text);
            iv_chat_send_content_image = (ImageView) itemView.findViewById(R.id.iv_chat_send_content_image);
            ll_chat_send_content_voice_container = (LinearLayout) itemView.findViewById(R.id.ll_chat_send_content_voice_container);

            chat_receive_content_layout = (RelativeLayout) itemView.findViewById(R.id.chat_receive_content_layout);
            iv_chat_receive_avatar = (ImageView) itemView.findViewById(R.id.iv_chat_receive_avatar);
            tv_chat_receive_content_text = (EmojiconTextView) itemView.findViewById(R.id.tv_chat_receive_content_text);
            iv_chat_receive_content_image = (ImageView) itemView.findViewById(R.id.iv_chat_receive_content_image);
            ll_chat_receive_content_voice_container = (LinearLayout) itemView.findViewById(R.id.ll_chat_receive_content_voice_container);

            tv_chat_receive_content_voice_anim = itemView.findViewById(R.id.tv_chat_receive_content_voice_anim);
            tv_chat_send_content_voice_anim = itemView.findViewById(R.id.tv_chat_send_content_voice_anim);

        }
    }

    /**
     * 长按事件
     */
    public void showMessageMenuDialog(final ChatMessage chatMessage) {
        // A new dialog is built on every long press. Its width is four fifths of the display,
        // computed with integer division first: 1080 px gives 1080 / 5 = 216, times 4 = 864; 1079
        // px gives 215 * 4 = 860.
        handledialog = new Dialog(mContext, R.style.CustomDialog);
        Window layout = handledialog.getWindow();
        layout.setContentView(R.layout.dialog_selete);
        WindowManager.LayoutParams lp = handledialog.getWindow().getAttributes();
        WindowManager wm = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        width = width / 5 * 4;
        lp.width = width;
        handledialog.getWindow().setAttributes(lp);

        // Dismisses first, then acts on the tapped view's id; an id with no case, such as item4,
        // only closes the menu.
        View.OnClickListener dialogviewClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handledialog.dismiss();
                Intent intent;
                switch (v.getId()) {
                    case R.id.item1:
                        // Copies the raw content, which is why copy is offered only for text
                        // messages below.
                        SystemUtil.copy(chatMessage.getContent(), mContext);
                        Common.tip(mContext, "复制成功");
                        break;
                    case R.id.item2:
                        intent = new Intent(mContext, MyMeiyouActivity.class);
                        Bundle bundle = new Bundle();
                        // Forwarding hands the whole message object to MyMeiyouActivity under the
                        // key zf.
                        bundle.putSerializable("zf", chatMessage);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                        break;
                    case R.id.item3:
                        if (chatMessageDao == null) {
                            chatMessageDao = new ChatMessageImpl(mContext);
                        }
                        // Deletes the row by cId from the database, removes the same message
                        // object from the shared list, then redraws every row.
                        chatMessageDao.delete(chatMessage.getcId());
                        messageInfos.remove(chatMessage);
                        notifyDataSetChanged();
                        break;
                }
            }
        };

        TextView textView = (TextView) layout.findViewById(R.id.item1);
        // Copy is offered only for text; it is hidden for image, voice and shared-resource
        // messages.
        switch (chatMessage.getType()) {
            case Messagemanager.MSG_TYPE_STRING:
                textView.setOnClickListener(dialogviewClickListener);
                textView.setText("复制");
                textView.setVisibility(View.VISIBLE);
                break;
            case Messagemanager.MSG_TYPE_IMAGE:
            case Messagemanager.MSG_TYPE_VOICE:
            case Messagemanager.MSG_TYPE_IMAGE_SHARE:
                textView.setVisibility(View.GONE);
                break;
        }

        textView = (TextView) layout.findViewById(R.id.item2);
        textView.setOnClickListener(dialogviewClickListener);
        textView.setText("转发");

        textView = (TextView) layout.findViewById(R.id.item3);
        textView.setOnClickListener(dialogviewClickListener);
        textView.setText("删除");

        // item4 has no case in the listener, so tapping it just closes the dialog.
        layout.findViewById(R.id.item4).setOnClickListener(dialogviewClickListener);

        // A back press or a touch outside also closes the menu with no action taken.
        handledialog.setCancelable(true);
        handledialog.setCanceledOnTouchOutside(true);
        handledialog.show();
    }

    /**
     * Dispatches a tap by message type, with view being the tapped side layout; text messages have
     * no tap action.
     */
    private void OnItemClick(View view, final ChatMessage messageInfo) {
        switch (messageInfo.getType()) {
            case Messagemanager.MSG_TYPE_IMAGE:
                // The viewer receives a one-element list holding the full image URL under
                // imageUrls.
                Intent intent = new Intent(mContext, ImageDetailsActivity.class);
                ArrayList<String> strings = new ArrayList<>();
                strings.add("http://app-server.example"+messageInfo.getContent());
                intent.putStringArrayListExtra("imageUrls", strings);
                mContext.startActivity(intent);
                break;
            case Messagemanager.MSG_TYPE_VOICE:
                // The tapped layout's id selects the animation and the idle icon: the send layout,
                // used for other people's messages, animates left; the receive layout, used for
                // the user's own messages, animates right.
                switch (view.getId()) {
                    case R.id.chat_send_content_layout:
                        // Stops the previously started animation so two bubbles never animate
                        // together.
                        if (preViewAnim != null) {
                            preViewAnim.stop();
                        }
                        final View voiceviews = view.findViewById(R.id.tv_chat_send_content_voice_anim);
                        voiceviews.setBackgroundResource(R.drawable.voice_play_animation_left);
                        // The cast relies on the background having just been set to the animation
                        // resource, so getBackground returns that animation drawable.
                        final AnimationDrawable anims = (AnimationDrawable) (voiceviews).getBackground();
                        anims.start();
                        preViewAnim = anims;
                        // Plays the clip at the base address plus the content path; on completion
                        // the animation stops and the bubble returns to its still left icon.
                        MediaManager.playSound("http://app-server.example"+messageInfo.getContent(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                anims.stop();
                                voiceviews.setBackgroundResource(R.drawable.voice_left_icon_3);
                            }
                        });
                        break;
                    case R.id.chat_receive_content_layout:
                        if (preViewAnim != null) {
                            preViewAnim.stop();
                        }
                        // Same steps as the send side, using the right-hand animation and the
                        // still right icon.
                        final View voiceviewr = view.findViewById(R.id.tv_chat_receive_content_voice_anim);
                        voiceviewr.setBackgroundResource(R.drawable.voice_play_animation_right);
                        final AnimationDrawable anim = (AnimationDrawable) (voiceviewr).getBackground();
                        anim.start();
                        preViewAnim = anim;
                        MediaManager.playSound("http://app-server.example"+messageInfo.getContent(), new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                anim.stop();
                                voiceviewr.setBackgroundResource(R.drawable.voice_right_icon_3);
                            }
                        });
                        break;
                }
                break;
            // The content JSON must contain a res object. Gson rebuilds it as Resources from its
            // string form, and it is passed to UserDetailsActivity under the key data. Without
            // res, or with malformed JSON, the tap does nothing beyond printing a stack trace.
            case Messagemanager.MSG_TYPE_IMAGE_SHARE:
                try {
                    JSONObject jsonObject=new JSONObject(messageInfo.getContent());
                    if(jsonObject.has("res")){
                        Resources resources = new Gson().fromJson(jsonObject.get("res").toString(),Resources.class);
                        Intent intent1 = new Intent(mContext, UserDetailsActivity.class);
                        intent1.putExtra("data",resources);
                        mContext.startActivity(intent1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
