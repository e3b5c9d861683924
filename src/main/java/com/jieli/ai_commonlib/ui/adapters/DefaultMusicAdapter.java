/*
 * Binds a list of Music items to rows showing the title, the artist, a 1-based number and a
 * collect icon. The row whose id equals selectMusicId gets a red title. Tapping the icon flips the
 * collect flag on that list item, redraws the row and tells OnLoveSelectListener which way it
 * went. Callers move the highlight with setSelectedMusic, which redraws every row.
 */
package com.jieli.ai_commonlib.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jieli.ai_commonlib.R;
import com.jieli.audio.media_player.Music;

import java.util.List;

/**
 * 本地音乐
 */


public class DefaultMusicAdapter extends BaseQuickAdapter<Music, BaseViewHolder> {

    /**
     * -1 means no highlight. Rows are matched by id alone, so all items that share the id are
     * highlighted.
     */
    private long selectMusicId = -1;
    private OnLoveSelectListener onLoveSelectListener;


    public DefaultMusicAdapter(Context context, List<Music> musicInfoList) {
        super(R.layout.item_default_music, musicInfoList);
        // convert reads the title colours through mContext, so it must be set here.
        this.mContext = context;
        setNewData(musicInfoList);
    }

    public long getSelectMusicId() {
        return selectMusicId;
    }

    public void setOnLoveSelectListener(OnLoveSelectListener onLoveSelectListener) {
        this.onLoveSelectListener = onLoveSelectListener;
    }

    /**
     * Only the id is kept. music must be non-null.
     */
    public void setSelectedMusic(Music music) {
        selectMusicId = music.getId();
        notifyDataSetChanged();
    }

    public void setSelectedMusic(int position){
        // A position equal to or past the list size is ignored.
        if(position <getData().size()){
            setSelectedMusic(getItem(position));
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, Music music) {
        if (null == helper || null == music) return;
        int position = helper.getLayoutPosition();
        ImageView ivImage = helper.getView(R.id.music_state_iv);
        final TextView tvTitle = helper.getView(R.id.tv_music_name);
        TextView tvArtist = helper.getView(R.id.tv_music_artist);
        TextView tvNum = helper.getView(R.id.tv_music_num);
        // 喜欢 下标准备
        ivImage.setTag(position);
        if (music.isCollect()) {
            ivImage.setImageResource(R.mipmap.ic_collected);
            // The title's selected state follows the collect flag. The red or black colour follows
            // the highlight separately.
            tvTitle.setSelected(true);
        } else {
            ivImage.setImageResource(R.mipmap.ic_uncollected);
            tvTitle.setSelected(false);
        }

        if (music.getId() == selectMusicId) {
            tvTitle.setTextColor(this.mContext.getResources().getColor(R.color.text_light_red));
        } else {
            tvTitle.setTextColor(this.mContext.getResources().getColor(R.color.text_black));
        }

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                Music music = getItem(position);
                if (music != null) {
                    // The flag is flipped on the adapter's own item and only that row is redrawn.
                    // The listener gets onSelected when the item becomes collected and onUnelected
                    // when it becomes uncollected.
                    music.setCollect(!music.isCollect());
                    notifyItemChanged(position);
                    if (onLoveSelectListener != null) {
                        if (music.isCollect()) {
                            onLoveSelectListener.onSelected(music);
                        } else {
                            onLoveSelectListener.onUnelected(music);
                        }
                    }
                }
            }
        });
        tvTitle.setText(music.getTitle());
        tvArtist.setText(music.getArtist());
        // The number is 1-based, so position 0 shows "1".
        tvNum.setText(String.valueOf(position + 1));
    }

    public interface OnLoveSelectListener {
        void onSelected(Music music);

        void onUnelected(Music music);
    }
}
