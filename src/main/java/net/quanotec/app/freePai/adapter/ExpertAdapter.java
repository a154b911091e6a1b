/*
 * Adapter for a ranked list of accounts, in which list position is the rank. Each row shows the
 * avatar, username and points, plus a level badge. The badge is a medal image for the first three
 * positions and the 1-based rank number after that. The list passed in is kept by reference, so
 * the caller's changes appear once the adapter is notified.
 */
package net.quanotec.app.freePai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.entity.Account;
import net.quanotec.app.freePai.utils.Utils;

public class ExpertAdapter extends BaseAdapter
{
    private Context              mContext;

    private List<Account>        mAccounts;

    private ImageLoader          mImageLoader;
    
    private DisplayImageOptions  mOptions;
    
    public ExpertAdapter(Context context, List<Account> data, ImageLoader loader, DisplayImageOptions options)
    {
        mContext = context;
        mAccounts = data;
        mImageLoader = loader;
        this.mOptions = options;
    }

    public int getCount() 
    {
        return mAccounts.size();
    }

    public Object getItem(int position) 
    {
        return mAccounts.get(position);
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
            view = View.inflate(mContext, R.layout.expert_item, null);
            h = new ViewHolder();
            h.btnLevel     = (Button   ) view.findViewById(R.id.level  );
            h.ivIcon       = (ImageView) view.findViewById(R.id.icon   );
            h.tvName       = (TextView ) view.findViewById(R.id.name   );
            h.tvIntegral   = (TextView ) view.findViewById(R.id.integral);
            view.setTag(h);
        } 
        else
        {
            h = (ViewHolder) view.getTag();
        }
        final Account account = (Account) getItem(position);
        
        Utils.fontOverstriking(h.btnLevel );
        Utils.fontOverstriking(h.tvName   );
        
        String image = account.getImage();
        // A null or empty image falls back to the placeholder drawable, which also replaces any
        // avatar a recycled row was still showing.
        if (image == null || image.isEmpty())
        {
            h.ivIcon.setImageResource(R.drawable.myself_null_icon);
        } 
        else
        {
            mImageLoader.displayImage(image, h.ivIcon, mOptions);
        }
        h.tvName.setText(account.getUsername());
        h.tvIntegral.setText(account.getPoints());
        // The first three ranks get a medal image, the rest show their number
        if (position == 0)
        {
            h.btnLevel.setBackgroundResource(R.drawable.level1);
            h.btnLevel.setText(null);
        }
        else if (position == 1)
        {
            h.btnLevel.setBackgroundResource(R.drawable.level2);
            h.btnLevel.setText(null);
        }
        else if (position == 2)
        {
            h.btnLevel.setBackgroundResource(R.drawable.level3);
            h.btnLevel.setText(null);
        }
        else
        {
            // Every branch sets both the background and the text, because the row view may be
            // recycled from another rank. For example, position 5 clears any medal and shows "6",
            // while position 0 clears a number left over from a lower rank.
            h.btnLevel.setBackgroundColor(Color.TRANSPARENT);
            h.btnLevel.setText(String.valueOf(position + 1));
        }
        return view;
    }

    static class ViewHolder
    {
        Button   btnLevel;

        ImageView ivIcon;

        TextView tvName;

        TextView tvIntegral;
    }
}
