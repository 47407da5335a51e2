/*
 * Binds videos to list rows. Each row shows a rounded cover image sized to the screen, the
 * duration, the title and the upload date, and opens the player at that row when tapped. Rows are
 * recycled through a RecommendHolder kept in the view's tag. The adapter keeps the list object it
 * is given, so changes made to that list show after notifyDataSetChanged.
 */
package com.ty.lbsp.main.home.recommend;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.ty.lbsp.Globe;
import com.ty.lbsp.R;
import com.ty.lbsp.object.Video;
import com.ty.lbsp.play.PlayActivity;
import com.ty.lbsp.util.LogUtil;
import com.ty.lbsp.util.ScreenUtil;
import com.ty.lbsp.util.StringUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * @Description： 推荐视频
 **/
public class RecommendAdapter extends BaseAdapter {

    List<Video> videoList;
    Context context;

    public RecommendAdapter(Context context) {
        this.context = context;
    }

    public void setVideoList(List<Video> videoList) {
        this.videoList = videoList;
    }

    @Override
    public int getCount() {
        // Before a list is set, the adapter reports no rows.
        if (videoList == null) {
            return 0;
        }
        return videoList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecommendHolder holder;
        // A new row is inflated, and its holder stored in the tag, only when there is no view to
        // reuse; a recycled view brings its holder back, and in both cases the row is rebound
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_recommend_item, parent, false);
            holder = new RecommendHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecommendHolder) convertView.getTag();
        }
        holder.setData(position);
        holder.setOnClick(position);
        return convertView;
    }

    public class RecommendHolder {

        RelativeLayout layout_main;
        ImageView img;
        TextView txt_title;
        TextView txt_time;
        TextView txt_duration;

        RecommendHolder(View view) {
            layout_main = view.findViewById(R.id.layout_main);
            img = view.findViewById(R.id.img);
            txt_duration = view.findViewById(R.id.txt_duration);
            txt_title = view.findViewById(R.id.txt_title);
            txt_time = view.findViewById(R.id.txt_time);
        }

        void setOnClick(int position) {
            layout_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's list itself is published through Globe.playList, and the
                    // player receives the index to start from.
                    Globe.playList = videoList;
                    Intent intent = new Intent(context, PlayActivity.class);
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });
        }

        void setData(int position) {
            Video video = videoList.get(position);
            // Width is a third of the screen plus 30 dp in pixels, and height keeps a 16:9 ratio.
            // Example: on a 1080 px screen where 30 dp is 90 px, the width is 360 + 90 = 450 and
            // the height is 450 × 9 / 16 = 253, because integer division drops the fraction.
            int width = ScreenUtil.getScreenWidth(context) / 3 + StringUtil.dip2px(context, 30.0F);
            int height = width * 9 / 16;
            ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
            img.setLayoutParams(params);
            // Glide rounds the corners with Globe.cornersRadius and cross-fades the image in when
            // it arrives.
            RequestOptions options =
                    RequestOptions.bitmapTransform(
                            new RoundedCorners(Globe.cornersRadius)
                    );
            DrawableCrossFadeFactory factory =
                    new DrawableCrossFadeFactory.Builder()
                            .setCrossFadeEnabled(true).build();
            Glide.with(context)
                    .load(video.getImgUrl())
                    .apply(options)
                    .transition(DrawableTransitionOptions.with(factory))
                    .into(img);
            txt_duration.setText(video.getDuration());
            txt_title.setText(video.getTitle());

            try {
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                // The stored time is in seconds; multiplying by 1000L converts it to milliseconds
                // using long arithmetic.
                calendar.setTimeInMillis(video.getTime() * 1000L);
                txt_time.setText(DateFormat.format("yyyy-MM-dd", calendar));
            } catch (Exception e) {
                // If the date cannot be built, the exception is logged and txt_time keeps whatever
                // text it held before.
                LogUtil.printException(e);
            }
            setOnClick(position);
        }
    }

}
