/*
 * Adapter for a list of orders; each row shows the ordered ware's image, name and HTML-formatted
 * text. Tapping a row builds a Ware from the order's ware fields and opens DetailActivity with it
 * as JSON, with "pid" 1 and "type" 7. The orders list is kept by reference, so the caller's
 * changes reach the adapter.
 */
package net.quanotec.app.freePai.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import net.quanotec.app.freePai.DetailActivity;
import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.entity.Order;
import net.quanotec.app.freePai.entity.Ware;
import net.quanotec.app.freePai.utils.JsonDecoder;
import net.quanotec.app.freePai.utils.Utils;

public class PresentAdapter extends BaseAdapter
{
    private Context mContext;

    private ImageLoader mImageLoader;

    private List<Order> mOrders;

    private DisplayImageOptions mOptions;

    public PresentAdapter(Context context, List<Order> orders, ImageLoader loader, DisplayImageOptions options)
    {
        this.mContext = context;
        this.mOrders = orders;
        this.mImageLoader = loader;
        this.mOptions = options;
    }

    public int getCount()
    {
        return mOrders.size();
    }

    public Object getItem(int position)
    {
        return mOrders.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent)
    {
        ViewHolder holder;
        if (view == null)
        {
            view = View.inflate(mContext, R.layout.presen_list_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.iv_item);
            holder.textViewName = (TextView) view.findViewById(R.id.tv1_item);
            // fontOverstriking is applied only when a view is inflated; recycled views keep
            // whatever it set.
            Utils.fontOverstriking(holder.textViewName);
            holder.textViewIntro = (TextView) view.findViewById(R.id.tv2_item);
            holder.textViewNum = (TextView) view.findViewById(R.id.tv_num);
            holder.rlItem = (RelativeLayout) view.findViewById(R.id.item_persent);
            Utils.fontOverstriking(holder.textViewNum);
            view.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) view.getTag();
        }
        
        holder.textViewName.setSelected(true);

        final Order order = (Order) getItem(position);
        mImageLoader.displayImage(order.getWareImage(), holder.imageView, this.mOptions);
        
        holder.textViewName.setText(order.getWareName());
        // The order text is parsed as HTML, so its tags become formatting rather than visible
        // characters.
        holder.textViewIntro.setText(Html.fromHtml(order.getText()));
        // The count view is cleared on every bind, so a recycled row shows nothing there.
        holder.textViewNum.setText(null);

        holder.rlItem.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The order is looked up again by position at tap time. The size check ignores the
                // tap if the list has shrunk below that index since the row was bound; otherwise
                // it uses whatever order now sits at that index.
                if (mOrders.size() > position) 
                {
                    Order order = mOrders.get(position);

                    // Only the id, image, name, text and praise count are copied into the Ware;
                    // its other fields keep their defaults.
                    Ware ware = new Ware();
                    ware.setId(order.getWareId());
                    ware.setImage(order.getWareImage());
                    ware.setName(order.getWareName());
                    ware.setText(order.getText());
                    ware.setPraiseCount(order.getPraiseCount());
                    intent(DetailActivity.class, ware);
                }
            }
        });

        return view;
    }

    /**
     * mContext must be a FragmentActivity. Request code 0 makes the result return to that
     * activity's onActivityResult.
     */
    private void intent(Class<?> clas, Ware ware)
    {
        Intent intent = new Intent(mContext, clas);
        intent.putExtra("json_data", JsonDecoder.objectToJson(ware));
        intent.putExtra("pid", 1);// 其他页面进入详情页面的标识符
        intent.putExtra("type", 7);
        ((FragmentActivity) mContext).startActivityForResult(intent, 0);
    }

    static class ViewHolder
    {
        ImageView imageView;

        TextView textViewName, textViewIntro;

        TextView textViewNum;

        RelativeLayout rlItem;
    }
}
