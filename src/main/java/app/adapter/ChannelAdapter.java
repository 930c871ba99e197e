/*
 * Feeds channel rows to a ListView, each row showing a number, a title and a favorite mark, styled
 * by which program code is selected and which is focused. getView builds rows from the channels
 * list and asks the hosting MainActivity for EPG data when a channel has no current entry in
 * epgMap. Single rows can be refreshed without a full redraw: sendUpdate finds a code's position
 * and posts a Message, the Handler calls handleUpdate, and that maps it to the visible child and
 * calls updateItemState for the given message type. The EPG requests cast the context to
 * MainActivity.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.channel.ChannelBean;
import app.favorite.FavoriteDao;

import app.util.Logger;

import com.cts.live.R;
import com.cts.live.mvp.bean.LiveEpg;
import com.cts.live.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelAdapter extends BaseAdapter {

    /**
     * Holds the row most recently bound in getView; it is overwritten on every call, so it refers
     * to the current row only while getView runs.
     */
    ChannelViewHolder currentHolder;
    private String TAG = "ChAdapter";
    public boolean dirty = true;
    private LayoutInflater inflater;
    /**
     * These are the rows this adapter shows; setChannels never leaves the field null.
     */
    private List<ChannelBean> channels = null;
    /**
     * applyFavorites looks up program codes in this reference list, and getView keeps the favorite
     * icon blank while the list is empty.
     */
    private List<ChannelBean> allChannels;
    /**
     * Both codes start empty and are compared with equals in updateTitleStyle, so they must stay
     * non-null.
     */
    private String selectedProgramCode = "";
    private String focusedProgramCode = "";
    private FavoriteDao favoriteStore = new FavoriteDao();
    private boolean focused = false;
    private int focusPosition = -1;
    private LayerDrawable iconLayer = null;
    private Context context;
    private Bitmap standardIcon = null;
    private Drawable selectedBackground = null;
    private Map<String, List<LiveEpg>> epgMap = new HashMap<>();
    private Map<String, ArrayList<String>> tagMap = new HashMap<>();
    private ListView listView;
    private boolean languageFlag;

    private List<ChannelBean> getChannels() {
        return this.channels;
    }

    /**
     * The given list is stored itself, not a copy, so clearChannels later empties the caller's
     * list as well.
     */
    private void setChannels(List<ChannelBean> channels) {
        if (channels != null) {
            this.channels = channels;
        } else {
            this.channels = new ArrayList<ChannelBean>();
        }
    }

    /**
     * Null entries count as absent, the same as an out-of-range position.
     */
    private ChannelBean getChannel(int pos) {
        if (pos < 0 || channels.size() <= pos) {
            return null;
        }

        return channels.get(pos);
    }

    public ChannelAdapter(List<ChannelBean> allChannels, List<ChannelBean> channels, Context context, boolean language, ListView listView) {
        this.listView = listView;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.languageFlag = language;
        Log.i(TAG, "ChAdapter mLanguage=" + language);
        setChannels(channels);
        setAllChannels(allChannels);
        // Builds the selected-row background as a mutable copy of the standard icon with the play
        // icon drawn over it. Each offset is half the size difference on that axis, so a 60x40
        // background and a 20x20 play icon place the play icon at (20, 10), centered.
        Bitmap bgBit = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ch_item_standard_icon).copy(Bitmap.Config.ARGB_8888, true);
        Bitmap playBit = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.play_icon)).getBitmap();

        standardIcon = Bitmap.createBitmap(bgBit);
        Canvas canvas = new Canvas(standardIcon);
        int bw = bgBit.getWidth();
        int bh = bgBit.getHeight();
        int pw = playBit.getWidth();
        int ph = playBit.getHeight();
        Paint p = new Paint();
        canvas.drawBitmap(playBit, Math.abs(bw - pw) / 2, Math.abs(bh - ph) / 2, p);
        canvas.save();
        canvas.restore();

        // Every selected row uses this one drawable.
        selectedBackground = new BitmapDrawable(standardIcon);

    }

    /**
     * Returns the index of the first entry whose start and end times strictly enclose the current
     * time in epoch milliseconds. A null or empty list, or no enclosing entry, gives -1. With
     * start 1000 and end 2000, a time of 1500 matches, while exactly 2000 does not.
     */
    private int findCurrentEpgIndex(List<LiveEpg> epgs) {
        long now = new Date().getTime();
        if (epgs == null || epgs.size() <= 0) {
            return -1;
        }
        for (int i = 0; i < epgs.size(); i++) {
            if (now > epgs.get(i).getStartTime() && now < epgs.get(i).getEndTime()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The row whose programCode equals selectedProgramCode gets the composite play background and an
     * empty index text. Its title color depends on focus only when focusedProgramCode also equals
     * selectedProgramCode. A non-selected row matching focusedProgramCode keeps the plain icon with a focus
     * color. All other rows get the plain icon and the default color.
     */
    private void updateTitleStyle(ChannelViewHolder channelViewHolder, String programCode) {
        // A row without a code, or with a code other than the selected one, always gets the plain
        // standard icon here; only its title color varies.
        if (TextUtils.isEmpty(programCode) || !programCode.equals(selectedProgramCode)) {
            if (!TextUtils.isEmpty(programCode) && focusedProgramCode.equals(programCode) && !focusedProgramCode.equals(selectedProgramCode)) {
                if (isFocused()) {
                    channelViewHolder.title.setTextColor(context.getResources().getColor(R.color.ch_program_item_title_foucus));
                    channelViewHolder.index.setBackgroundResource(R.mipmap.ch_item_standard_icon);
                } else {
                    channelViewHolder.title.setTextColor(context.getResources().getColor(R.color.ch_program_item_title_right_foucus));
                    channelViewHolder.index.setBackgroundResource(R.mipmap.ch_item_standard_icon);
                }

            } else {
                channelViewHolder.title.setTextColor(context.getResources().getColor(R.color.ch_program_item_title));
                channelViewHolder.index.setBackgroundResource(R.mipmap.ch_item_standard_icon);
            }

        } else {
            // For the selected row every sub-branch sets the play background, and only the title
            // color varies.
            if (focusedProgramCode.equals(selectedProgramCode)) {
                if (isFocused()) {
                    channelViewHolder.title.setTextColor(context.getResources().getColor(R.color.ch_program_item_title_foucus));
                    channelViewHolder.index.setBackground(selectedBackground);
                } else {
                    channelViewHolder.title.setTextColor(context.getResources().getColor(R.color.ch_program_item_title_right_foucus));
                    channelViewHolder.index.setBackground(selectedBackground);
                }
            } else {
                channelViewHolder.title.setTextColor(context.getResources().getColor(R.color.ch_program_item_title));
                channelViewHolder.index.setBackground(selectedBackground);
            }
            // getView sets the number before calling this method, so the selected row's number
            // stays blank after every bind.
            channelViewHolder.index.setText("");
        }

    }

    /**
     * @param pos         view pos
     * @param msgType     message type
     * @param programCode programCode
     */
    private void updateItemState(int pos, String programCode, ChannelViewHolder holder, int msgType) {
        // Type 1 re-reads the favorite state for programCode from FavoriteDao, stores it on the
        // channel as 1 or 0 and sets the matching icon. A type-1 message whose position is outside
        // the list falls through to the last branch, which blanks the icon.
        if (msgType == 1 && pos >= 0 && pos < channels.size()) {
            ChannelBean channelBean = channels.get(pos);
            boolean exists = favoriteStore.existsByProgramCode(programCode);
            if (exists) {
                channelBean.setProgramState(1);
                holder.favIcon.setImageResource(R.mipmap.ch_progame_item_favicon);
            } else {
                channelBean.setProgramState(0);
                holder.favIcon.setImageResource(R.mipmap.bg_transparent);
            }
            channels.set(pos, channelBean);

        } else if (msgType == 5) {
            updateTitleStyle(holder, programCode);
        } else if (msgType == 6) {
            ChannelBean channel = channels.get(pos);
            if (epgMap.get(channel.getChannelId()) != null) {
                int positionEpg = findCurrentEpgIndex(epgMap.get(channel.getChannelId()));
                if (positionEpg >= 0) {
                    LiveEpg liveEpg = epgMap.get(channel.getChannelId()).get(positionEpg);
                } else {
                    ((MainActivity) context).requestEpgFor(channel.getChannelId());
                }
            } else {
                ((MainActivity) context).requestEpgFor(channel.getChannelId());
            }
        } else {
            //其他图标
            holder.favIcon.setImageResource(R.mipmap.bg_transparent);


        }
    }

    ///给选中的标注上收藏标记
    private void applyFavorites() {
        // Sets each channel's state to 1 when its program code also occurs in allChannels and to 0
        // otherwise, using a sorted array of allChannels' codes and binary search. Codes B, A and
        // one missing give the sorted array "", A, B: a channel coded A gets 1 and one coded C
        // gets 0. Channels without a code are skipped and keep their state.
        String[] favorites = null;
        if (channels == null || channels.size() <= 0 || allChannels == null || allChannels.size() <= 0) {
            return;
        }
        favorites = new String[allChannels.size()];
        // Entries without a code stay empty, which no channel's code matches.
        Arrays.fill(favorites, "");
        for (int i = 0; i < allChannels.size(); i++) {
            if (allChannels.get(i) == null || TextUtils.isEmpty(allChannels.get(i).getProgramCode())) {
                continue;
            }
            favorites[i] = allChannels.get(i).getProgramCode();
        }
        if (favorites != null && favorites.length > 0) {
            // binarySearch needs a sorted array; the empty placeholders sort to the front.
            Arrays.sort(favorites);
        }
        if (favorites != null && favorites.length > 0) {
            if (channels == null || channels.size() <= 0) {
                return;
            }
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i) == null || TextUtils.isEmpty(channels.get(i).getProgramCode())) {
                    continue;
                }
                String programCode = channels.get(i).getProgramCode();
                boolean exists = false;
                if (favorites.length > 0 && Arrays.binarySearch(favorites, programCode) >= 0) {
                    exists = true;
                }
                if (exists) {
                    channels.get(i).setProgramState(1);
                } else {
                    channels.get(i).setProgramState(0);
                }
            }
        }

    }

    /**
     * Converts an adapter position to a ListView child index by subtracting the first visible
     * position, so position 12 with row 10 at the top gives child 2. A row scrolled off above
     * returns here, and a row below the last visible one finds no child and returns too, so only
     * on-screen views change.
     */
    private void handleUpdate(int pos, int msgType, String programCode) {
        int visiblePos = pos - this.listView.getFirstVisiblePosition();
        if (visiblePos < 0) {
            return;
        }
        View view = listView.getChildAt(visiblePos);
        if (view == null | TextUtils.isEmpty(programCode)) {
            return;
        }
        ChannelViewHolder holder = (ChannelViewHolder) view.getTag();
        updateItemState(pos, programCode, holder, msgType);

    }

    public void setAllChannels(List<ChannelBean> allChannels) {
        if (null != allChannels) {
            this.allChannels = allChannels;
        } else {
            this.allChannels = new ArrayList<>();
        }
    }

    /**
     * Empties the stored list object in place, the one last given to setChannels, before
     * redrawing.
     */
    public void clearChannels() {
        List<ChannelBean> channelsCopy = getChannels();
        if (channelsCopy != null) {
            channelsCopy.clear();
        }
        notifyDataSetChanged();
    }

    @Override

    public int getCount() {
        List<ChannelBean> channelsCopy = getChannels();
        if (channelsCopy == null) {
            return 0;
        }
        return channelsCopy.size();
    }

    @Override
    public Object getItem(int i) {
        return getChannel(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        Logger.debug(TAG, "getView:" + pos);
        // Only a newly inflated view looks up its child views; a recycled one brings its holder in
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_programe_item, null);
            currentHolder = new ChannelViewHolder();
            currentHolder.index = convertView.findViewById(R.id.tv_item_index);
            currentHolder.title = convertView.findViewById(R.id.tv_item_title);
            currentHolder.favIcon = convertView.findViewById(R.id.iv_item_fav);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (ChannelViewHolder) convertView.getTag();
        }
        ChannelBean channel = getChannel(pos);

        Logger.debug(TAG, " getView :" + channel.getExtra() + "");
        String title = "";
        String programCode = "";
        if (!TextUtils.isEmpty(channel.getProgramCode())) {
            programCode = channel.getProgramCode();
        }
        // Title choice: the display title when languageFlag is set and that title is non-empty,
        // otherwise the English title if non-empty, otherwise the display title even if it is
        // empty.
        if (languageFlag && !TextUtils.isEmpty(channel.getDisplayTitle())) {
            title = channel.getDisplayTitle();
        } else if (!TextUtils.isEmpty(channel.getTitleEn())) {
            title = channel.getTitleEn();

        } else {
            title = channel.getDisplayTitle();
        }
        Logger.debug(TAG, channel.getExtra() + "   " + title);

        currentHolder.index.setText(channel.getExtra());

        // The EPG request is repeated on every bind of this row until epgMap holds an entry
        // covering the current time.
        if (epgMap.get(channel.getChannelId()) != null) {
            int positionEpg = findCurrentEpgIndex(epgMap.get(channel.getChannelId()));
            if (positionEpg >= 0) {
                LiveEpg liveEpg = epgMap.get(channel.getChannelId()).get(positionEpg);
            } else {
                ((MainActivity) context).requestEpgFor(channel.getChannelId());
            }
        } else {
            ((MainActivity) context).requestEpgFor(channel.getChannelId());
        }

        // With an empty title, the title, colors and favorite icon stay as the recycled view had
        // them; only the number above was rewritten.
        if (!TextUtils.isEmpty(title)) {
            currentHolder.title.setText(title);
            updateTitleStyle(currentHolder, programCode);
            // The favorite mark shows only for programState 1, and only when the row has a program
            // code and allChannels is non-empty; every other case sets the transparent image.
            if (!TextUtils.isEmpty(programCode) && allChannels != null && allChannels.size() != 0) {
                int state = channel.getProgramState();
                switch (state) {
                    case 0:
                        currentHolder.favIcon.setImageResource(R.mipmap.bg_transparent);
                        break;
                    case 1:
                        currentHolder.favIcon.setImageResource(R.mipmap.ch_progame_item_favicon);
                        break;
                    default:
                        currentHolder.favIcon.setImageResource(R.mipmap.bg_transparent);
                }
            } else {
                currentHolder.favIcon.setImageResource(R.mipmap.bg_transparent);

            }

        }
        return convertView;
    }

    public String getSelectedProgramCode() {
        return selectedProgramCode;
    }

    public boolean isFocused() {
        return focused;
    }

    /**
     * Replaces the shown rows, not allChannels, recomputes their favorite states against
     * allChannels, and then redraws.
     */
    public void updateAllChannels(List<ChannelBean> newTotals) {
        setChannels(newTotals);
        dirty = true;
        applyFavorites();
        notifyDataSetChanged();
    }

    /**
     * Sets both lists, but this neither recomputes favorite states nor redraws.
     */
    public void updateLists(List<ChannelBean> channels, List<ChannelBean> allChannels) {
        setChannels(channels);
        updateChannels(allChannels);
    }

    /**
     * This replaces allChannels, whatever the parameter name says; the shown rows are untouched.
     */
    public void updateChannels(List<ChannelBean> channels) {
        setAllChannels(channels);
    }

    /**
     * selectedProgramCode must not be null. A redraw happens only when the value changes.
     */
    public void setSelectedProgramCode(String selectedProgramCode) {
        if (!selectedProgramCode.equals(this.selectedProgramCode)) {
            this.selectedProgramCode = selectedProgramCode;
            notifyDataSetChanged();
        }
    }

    /**
     * Only stores the flag; the new colors appear at the next getView or at a type-5 update sent
     * through sendUpdate.
     */
    public void setFocused(boolean status) {
        this.focused = status;
    }

    public void setEpgMap(Map<String, List<LiveEpg>> epgMap) {
        this.epgMap = epgMap;
    }

    /**
     * Runs the type-6 EPG check for one row. pos is used both as the ListView child index and as
     * the channel index, and these agree only while the first visible position is 0.
     */
    public void updateItemAt(int pos, String programCode) {
        View view = listView.getChildAt(pos);
        if (view == null | TextUtils.isEmpty(programCode)) {
            return;
        }
        ChannelViewHolder holder = (ChannelViewHolder) view.getTag();
        int msgType = 6;
        updateItemState(pos, programCode, holder, msgType);

    }

    /**
     * Finds programCode's position in channels and posts a message carrying the position, type and
     * code to the handler. The scan does not stop at a match, so if the code is at positions 3 and
     * 7 the message carries 7. An unknown code posts nothing.
     */
    public void sendUpdate(String programCode, int type) {
        if (TextUtils.isEmpty(programCode)) {
            return;
        }
        if (channels == null || channels.size() < 0) {
            return;
        }

        try {
            Message message = Message.obtain();
            int positionTemp = -1;
            for (int j = 0; j < channels.size(); j++) {
                if (channels.get(j) == null || TextUtils.isEmpty(channels.get(j).getProgramCode())) {
                    continue;
                }
                if (channels.get(j).getProgramCode().equals(programCode)) {
                    positionTemp = j;
                }

            }
            if (positionTemp == -1 || positionTemp >= channels.size()) {
                return;
            }
            message.arg1 = positionTemp;
            message.arg2 = type;
            message.obj = programCode;
            handler.sendMessage(message);
        } catch (Exception e) {

        }
    }

    /**
     * The no-argument constructor binds this handler to the looper of the thread that builds the
     * adapter, so handleUpdate runs there after sendUpdate has returned.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            handleUpdate(msg.arg1, msg.arg2, msg.obj.toString());
        }
    };

    private class ChannelViewHolder {
        private TextView index;
        private TextView title;
        private ImageView favIcon;

    }


}
