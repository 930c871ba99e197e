/*
 * Binds a list of LiveEpg entries to list rows, each showing a program title and a time line. The
 * row at selectedIndex gets one of two color pairs depending on highlighted, and every other row
 * is reset to the normal colors.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cts.live.R;
import com.cts.live.mvp.bean.LiveEpg;

import java.util.List;

public class EpgAdapter extends BaseAdapter {
    private List<LiveEpg> epgList;
    private LayoutInflater inflater;
    private Context context;
    private int selectedIndex = -1;
    private boolean highlighted = false;

    public EpgAdapter(List<LiveEpg> epgList, Context context) {
        super();
        this.epgList = epgList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /**
     * No redraw follows, so the new selection shows at the next getView; -1 selects no row.
     */
    public void setSelectedIndex(int selected) {
        this.selectedIndex = selected;
    }

    @Override
    public int getCount() {
        return epgList.size();
    }

    @Override
    public Object getItem(int position) {
        return epgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EpgViewHolder viewHolder;
        // Child views are looked up only when a row is inflated; a recycled view brings its holder
        // in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_epg_item, null);
            viewHolder = new EpgViewHolder();
            viewHolder.titleView = convertView.findViewById(R.id.contentTxt);
            viewHolder.timeView = convertView.findViewById(R.id.timeTxt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EpgViewHolder) convertView.getTag();
        }
        // The time line is the date, a space, then start-end, so date D with start S and end E
        // reads "D S-E". A null entry shows the no-info string in both fields.
        if (epgList.size() > 0 && position >= 0 && position < epgList.size()) {
            if (epgList.get(position) != null) {
                viewHolder.titleView.setText(epgList.get(position).getEpg_title());
                viewHolder.timeView.setText(""+ epgList.get(position).getDate()+" "+
                    epgList.get(position).getStart_time()+"-"+epgList.get(position).getEnd_time());
            } else {
                viewHolder.titleView.setText(context.getString(R.string.no_info));
                viewHolder.timeView.setText(context.getString(R.string.no_info));
            }
        }
        // Colors are set for every row, not only the selected one, so a recycled view never keeps
        // an earlier row's selection colors.
        if (selectedIndex == position) {
            ///设置选中的
            if (isHighlighted()) {
                viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.ch_epg_item_time));
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.ch_epg_item_content));

            } else {
                viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.ch_program_item_content_right_foucus));
                viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.ch_program_item_content_right_foucus));
            }

        } else {
            ///普通的颜色
            viewHolder.timeView.setTextColor(context.getResources().getColor(R.color.ch_epg_item_time));
            viewHolder.titleView.setTextColor(context.getResources().getColor(R.color.ch_epg_item_content));
        }
        return convertView;
    }

    private class EpgViewHolder {
        private TextView titleView;
        private TextView timeView;
    }
}
