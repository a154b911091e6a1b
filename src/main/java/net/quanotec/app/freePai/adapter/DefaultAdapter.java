/*
 * ListView adapter that lays wares out in rows of up to three. Callers append one row at a time
 * with addItem, or edit the list from getData, and then notify the list. Each list position is one
 * row, so getCount counts rows, not wares. getView fills the three slots of a possibly recycled
 * row view, hides slots past the row's length, and gives each slot a click handler that opens
 * DetailActivity with that ware as JSON.
 */
package net.quanotec.app.freePai.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.freePai.DetailActivity;
import net.quanotec.app.freePai.R;
import net.quanotec.app.freePai.entity.Ware;
import net.quanotec.app.freePai.utils.JsonDecoder;
import net.quanotec.app.freePai.utils.UnitConvertUtil;

public class DefaultAdapter extends BaseAdapter
{
    private Context                  mContext;

    /**
     * Each inner list is one row; only its first three entries are ever shown.
     */
    private List<List<Ware>>         mWares;

    private ImageLoader              mImageLoader;

    private DisplayImageOptions      mOptions;

    private LinearLayout.LayoutParams mLayoutParams;
    
    /**
     * The cell height is computed once. The int cast applies to the width minus the margin, and
     * integer division by three then truncates. For example, with screenWidth 1080 and a 240 px
     * margin, (1080 - 240) / 3 = 280 px; with 1081 it is still 280. The width stays MATCH_PARENT.
     */
    public DefaultAdapter(Context context, float screenWidth, ImageLoader loader, DisplayImageOptions options)
    {
        this.mContext = context;
        this.mImageLoader = loader;
        this.mOptions = options;
        this.mWares = new ArrayList<List<Ware>>();
        // Three images per row, 80dp of the screen width reserved for margins
        this.mLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (screenWidth - UnitConvertUtil.dip2px(context, 80.0F)) / 3);
    }

    public int getCount()
    {
        return mWares.size();
    }

    public Object getItem(int position)
    {
        // Returns a whole row list, not a single Ware.
        return mWares.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public void addItem(List<Ware> wares)
    {
        // Appends without notifying, so the caller must call notifyDataSetChanged for the new row
        // to appear.
        this.mWares.add(wares);
    }

    public List<List<Ware>> getData()
    {
        return mWares;
    }

    public View getView(int index, View view, ViewGroup parent)
    {
        ViewHolder h;
        // A view is inflated only when no recycled one is passed in. The ViewHolder kept as the
        // tag spares later binds the findViewById lookups.
        if (view == null)
        {
            view = View.inflate(mContext, R.layout.default_item, null);
            h = new ViewHolder();
            h.layout1 = (LinearLayout) view.findViewById(R.id.ll_item1);
            h.layout2 = (LinearLayout) view.findViewById(R.id.ll_item2);
            h.layout3 = (LinearLayout) view.findViewById(R.id.ll_item3);

            h.imageView1 = (ImageView) view.findViewById(R.id.iv1_grid_item);
            h.tvName1 = (TextView) view.findViewById(R.id.tv1_name_grid_item);
            h.tvNum1 = (TextView) view.findViewById(R.id.tv1_sum_grid_item);

            h.imageView2 = (ImageView) view.findViewById(R.id.iv2_grid_item);
            h.tvName2 = (TextView) view.findViewById(R.id.tv2_name_grid_item);
            h.tvNum2 = (TextView) view.findViewById(R.id.tv2_sum_grid_item);

            h.imageView3 = (ImageView) view.findViewById(R.id.iv3_grid_item);
            h.tvName3 = (TextView) view.findViewById(R.id.tv3_name_grid_item);
            h.tvNum3 = (TextView) view.findViewById(R.id.tv3_sum_grid_item);

            view.setTag(h);
        }
        else
            h = (ViewHolder) view.getTag();

        h.tvName1.setSelected(true);
        h.tvName2.setSelected(true);
        h.tvName3.setSelected(true);

        final List<Ware> wares = mWares.get(index);

        // Slots beyond the row's size are made INVISIBLE rather than GONE, so they keep their
        // space and the other slots stay in their columns. A row of two fills the first two slots
        // and leaves the third blank.
        if (wares.size() > 0)
        {
            h.layout1.setVisibility(View.VISIBLE);
            Ware ware = wares.get(0);
            if (ware != null)
            {
                mImageLoader.displayImage(ware.getImage(), h.imageView1, mOptions);
                h.tvName1.setText(ware.getName());
                h.tvNum1.setText(mContext.getString(R.string.surplus) + ware.getCount());
            }
        }
        else
        {
            h.layout1.setVisibility(View.INVISIBLE);
        }

        if (wares.size() > 1)
        {
            h.layout2.setVisibility(View.VISIBLE);
            Ware ware = wares.get(1);
            if (ware != null)
            {
                mImageLoader.displayImage(ware.getImage(), h.imageView2, mOptions);
                h.tvName2.setText(ware.getName());
                h.tvNum2.setText(mContext.getString(R.string.surplus) + ware.getCount());
            }
        }
        else
        {
            h.layout2.setVisibility(View.INVISIBLE);
        }

        if (wares.size() > 2)
        {
            h.layout3.setVisibility(View.VISIBLE);
            Ware ware = wares.get(2);
            if (ware != null)
            {
                mImageLoader.displayImage(ware.getImage(), h.imageView3, mOptions);
                h.tvName3.setText(ware.getName());
                h.tvNum3.setText(mContext.getString(R.string.surplus) + ware.getCount());
            }
        }
        else
        {
            h.layout3.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on every bind, replacing the one from the view's previous row, and
        // it captures this row's list. Only VISIBLE children receive taps, so on a short row the
        // get call of a hidden slot is never reached.
        h.layout1.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Ware ware = wares.get(0);
                intent(DetailActivity.class, ware);
            }
        });

        h.layout2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Ware ware = wares.get(1);
                intent(DetailActivity.class, ware);
            }
        });

        h.layout3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Ware ware = wares.get(2);
                intent(DetailActivity.class, ware);
            }
        });

        // All three images share one LayoutParams instance, so they all get the same fixed height.
        h.imageView1.setLayoutParams(mLayoutParams);
        h.imageView2.setLayoutParams(mLayoutParams);
        h.imageView3.setLayoutParams(mLayoutParams);

        return view;
    }

    static class ViewHolder
    {
        LinearLayout layout1;

        LinearLayout layout2;

        LinearLayout layout3;

        ImageView    imageView1;

        ImageView    imageView2;

        ImageView    imageView3;

        TextView     tvName1;

        TextView     tvName2;

        TextView     tvName3;

        TextView     tvNum1;

        TextView     tvNum2;

        TextView     tvNum3;
    }

    /**
     * mContext must be a FragmentActivity because of the cast. The ware goes as JSON under
     * "json_data", with "pid" 0 and "type" 7. Request code 0 makes the result return to that
     * activity's onActivityResult.
     */
    public void intent(Class<?> clas, Ware ware)
    {
        Intent intent = new Intent(mContext, clas);
        intent.putExtra("json_data", JsonDecoder.objectToJson(ware));
        intent.putExtra("pid", 0);
        intent.putExtra("type", 7);
        ((FragmentActivity) mContext).startActivityForResult(intent, 0);
    }
}
