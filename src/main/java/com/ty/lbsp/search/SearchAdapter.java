/*
 * Binds search results to rows, showing each title with the characters of the current search key
 * shown in red. A tap publishes the whole result list to Globe.playList and opens PlayActivity at
 * the tapped row's position. The list is held by reference, so the owner's in-place clears and
 * refills show up after notifyDataSetChanged.
 */
package com.ty.lbsp.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ty.lbsp.Globe;
import com.ty.lbsp.R;
import com.ty.lbsp.object.Video;
import com.ty.lbsp.play.PlayActivity;
import com.ty.lbsp.util.LogUtil;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter {

    Context context;

    List<Video> videoList;

    public void setVideoList(List<Video> videoList) {
        this.videoList = videoList;
    }

    public SearchAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LogUtil.info("onCreateViewHolder");
        View v = LayoutInflater.from(context).inflate(R.layout.view_search_item, viewGroup, false);
        return new SearchHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        LogUtil.info("onBindViewHolder" + " position = " + i);
        SearchHolder vh = (SearchHolder) viewHolder;
        Video video = videoList.get(i);
        vh.txt_title.setText(getText(video.getTitle()));

        // The listener is reset on every bind, so a recycled holder always opens the position it
        // currently shows.
        vh.setOnClick(i);

    }

    @Override
    public int getItemCount() {
        // Before setVideoList is called there is no list, so no rows are shown.
        if (videoList == null) {
            return 0;
        }
        return videoList.size();
    }

    public class SearchHolder extends RecyclerView.ViewHolder {

        TextView txt_title;

        public SearchHolder(@NonNull View itemView) {
            super(itemView);
            txt_title = itemView.findViewById(R.id.txt_title);
        }

        public void setOnClick(final int position) {
            txt_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The whole list is handed over, not only the tapped item, so the player can
                    // use the position as an index into it.
                    Globe.playList = videoList;
                    Intent intent = new Intent(context, PlayActivity.class);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
        }
    }


    /**
     * Colors every character of the title that equals any character of curKey, in any order. Key
     * "ab" on title "a cab" marks indexes 0, 3 and 4. Each span covers a single char, and a key
     * character that repeats only lays another span over the same char.
     */
    private SpannableString getText(String title) {

        char []key = SearchActivity.curKey.toCharArray();
        char [] t = title.toCharArray();


        SpannableString ss = new SpannableString(title);
        for(int i=0;i<key.length;i++){
            String k = String.valueOf(key[i]);
            for(int j=0;j<t.length;j++){
                String item = String.valueOf(t[j]);

                if(k.equals(item)){
                    ss.setSpan(new ForegroundColorSpan(Color.RED),j,j+k.length(),android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }


        }
        return ss;
    }

}
