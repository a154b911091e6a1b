/*
 * Adapter that lists messages, one Button per message. Read state is kept in the "data"
 * SharedPreferences under "msgStatus" plus the message id. getView colours unread messages in an
 * accent colour and read ones gray. A tap marks the message as read before opening
 * MsgDetailActivity with the message text.
 */
package net.quanotec.app.freePai.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;

import net.quanotec.app.freePai.MsgDetailActivity;
import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.entity.Message;
import net.quanotec.app.freePai.view.MsgPopup;

public class MsgAdapter extends BaseAdapter
{
    private Context mContext;

    private List<Message> mMsgList;

    private MsgPopup mPopup;

    protected SharedPreferences mPreferences;

    public MsgAdapter(Context context, List<Message> data)
    {
        mContext = context;
        mMsgList = data;
        mPopup = new MsgPopup(context);
        mPreferences = mContext.getSharedPreferences("data", Context.MODE_APPEND);
    }

    public int getCount()
    {
        return mMsgList.size();
    }

    public Object getItem(int position)
    {
        return mMsgList.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent)
    {
        ViewHolder h;
        if (view == null)
        {
            view = View.inflate(mContext, R.layout.msg_item, null);
            h = new ViewHolder();
            h.button = (Button) view.findViewById(R.id.msg);
            view.setTag(h);
        } 
        else
        {
            h = (ViewHolder) view.getTag();
        }

        final Message message = (Message) getItem(position);
        // A message with null or empty content is labelled with the generic new-message string
        // instead.
        if (message.getContent() == null || message.getContent().isEmpty())
        {
            h.button.setText(mContext.getString(R.string.new_message));
        } 
        else
        {
            h.button.setText(message.getContent());
        }
        
        // Messages already opened are shown in gray
        if (mPreferences.getBoolean("msgStatus" + message.getId(), false))
        {
            h.button.setTextColor(Color.GRAY);
        } 
        else 
        {
            // 0xFF2AB9EE is an ARGB colour with full alpha, used only for unread messages.
            h.button.setTextColor(0xFF2AB9EE);
        }

        // The read flag is committed synchronously before the activity starts, so the next redraw
        // of the list shows this row gray. The text goes in the "url" extra with "pid" 2. mContext
        // must be a FragmentActivity for the cast to work.
        h.button.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {
                mPopup.setMessage(message.getText());

                Intent intent = new Intent(mContext, MsgDetailActivity.class);
                intent.putExtra("pid", 2);
                intent.putExtra("url", message.getText());
                mPreferences.edit().putBoolean("msgStatus" + message.getId(), true).commit();
                ((FragmentActivity) mContext).startActivityForResult(intent, 0);
            }
        });
        
        return view;
    }

    static class ViewHolder 
    {
        Button button;
    }
}
