/*
 * Supplies category rows to a list view, each row showing a dot icon and a name taken from a
 * CategoryItem. The selected position gets the focus dot, and showDetail decides whether a row's
 * container is shown. Changing either one through its setter redraws the list. useSecondaryName is
 * fixed at construction and chooses which of the item's two names is preferred.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.channel.CategoryItem;

import com.cts.live.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    /**
     * The constructor replaces this with the list it is given, which may be null; getCount and
     * getItem treat a null or empty list as having no rows.
     */
    private List<CategoryItem> items = new ArrayList<>();
    private String TAG = "CatagoryAdapter";
    private boolean showDetail = false;
    /**
     * -1 matches no row, so every dot starts unfocused until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private Context context;
    private LayoutInflater inflater;
    private boolean useSecondaryName;

    public CategoryAdapter(Context context, List<CategoryItem> items,boolean useSecondaryName) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.useSecondaryName=useSecondaryName;
    }

    @Override
    public CategoryItem getItem(int position) {
        // An empty or null list returns null instead of being indexed; a non-empty list still
        // throws for an out-of-range position.
        if(items==null||items.size()<=0){
            return null;
        }
        return items.get(position);
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(items==null||items.size()<=0){
            return 0;
        }
        return items.size();
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        CategoryViewHolder viewHolder;
        // A recycled view already carries its holder in the tag, so findViewById runs only once
        // per inflated row.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.layout_catagory_item, null);
            viewHolder = new CategoryViewHolder();
            viewHolder.icon = contentView.findViewById(R.id.iv_catagory_item_dot);
            viewHolder.title = contentView.findViewById(R.id.tc_catagory_name);
            viewHolder.container = contentView.findViewById(R.id.ll_item_catagory);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (CategoryViewHolder) contentView.getTag();
        }
        if (position < items.size()) {
            CategoryItem item = items.get(position);
            if (item != null) {
                if (position == selectedPosition) {
                    viewHolder.icon.setImageResource(R.mipmap.ch_catagory_item_fouces_dots);
                } else {
                    viewHolder.icon.setImageResource(R.mipmap.ch_catagory_item_dots);
                }
                // The primary name is used when useSecondaryName is false and the name is
                // non-empty; otherwise the secondary name is tried, so with useSecondaryName
                // false, an empty name and a secondary name "Sports", the row shows "Sports". If
                // both names are empty the container is hidden even when showDetail is true. A
                // null item leaves the recycled view as it was.
                if(!useSecondaryName&&!TextUtils.isEmpty(item.getName())){
                    viewHolder.title.setText(item.getName());
                    if (showDetail) {
                        viewHolder.container.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.container.setVisibility(View.GONE);
                    }
                }else if(!TextUtils.isEmpty(item.getSecondaryName())){
                    viewHolder.title.setText(item.getSecondaryName());
                    if (showDetail) {
                        viewHolder.container.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.container.setVisibility(View.GONE);
                    }
                }else{
                    viewHolder.container.setVisibility(View.GONE);
                }
            }
        }

        return contentView;
    }


    private class CategoryViewHolder {
        private ImageView icon;
        private TextView title;
        private LinearLayout container;
    }
}
