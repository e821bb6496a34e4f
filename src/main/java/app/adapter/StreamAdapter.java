/*
 * Shows a list of Song rows as program entries with an hour, a program name and a cover image,
 * with ad banners placed where the list holds marker rows. getItemViewType maps getType() 8001 to
 * 0 and 8002 to 3; every other type maps to 1. onCreateViewHolder picks the header ad, footer ad
 * or program holder from that value. onBindViewHolder fills only rows of type 8000 and loads their
 * cover through Picasso into the holder's ImageView. The ad holders load their banner in the
 * constructor and are never rebound.
 */
package app.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.util.List;

import model.Song;

import elronex.view.R;

public class StreamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Kept so that Picasso can be reached from onBindViewHolder, which receives no context of its
     * own.
     */
    private Context context;
    /**
     * Held by reference as passed in; getItemCount treats null as zero rows.
     */
    private List<Song> items;
    private final LayoutInflater inflater;

    public StreamAdapter(Context context, List<Song> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows, so the RecyclerView stays empty instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The size check makes an out-of-range position fall back to the program-row type 1
        // instead of throwing.
        if (items != null && items.size() > position) {
            int viewType = items.get(position).getType();
            // Example: getType() 8001 yields 0, which becomes a StreamHeaderHolder; 8000 yields 1,
            // a StreamItemHolder.
            if(viewType == 8001) { return 0; }
            if(viewType == 8002) { return 3; }
            return 1;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only type 8000 rows carry program data; the ad rows keep what their holder loaded when
        // it was built.
        Song item = items.get(position);

        if (item != null) { if(item.getType() == 8000) {
            StreamItemHolder viewHolder = (StreamItemHolder) holder;
            viewHolder.hourText.setText(item.getHour());
            viewHolder.programNameText.setText(item.getProgramName());
            // Uri.encode leaves letters, digits and the listed characters alone and
            // percent-encodes the rest; since '%' is listed, an existing "%20" is not encoded
            // again. Example: "a b%20c" becomes "a%20b%20c".
            String imageURL = Uri.encode(item.getImageUrl(), "@#&=*+-_.,:!?()/~'%");
            // If getImageUrl() gives an empty result, the load is skipped and the recycled
            // ImageView shows the placeholder instead of the image it showed before.
            if (!TextUtils.isEmpty(imageURL)) {
                // The placeholder is shown while the image loads, so a recycled view does not keep
                // the previous row's cover in the meantime.
                Picasso.with(context).load(imageURL.replaceAll(" ", "%20"))
                        .placeholder(R.drawable.default_cover)
                        .into(viewHolder.imageView);
            } else {
                // Cancelling stops a load still pending from this holder's previous row from
                // replacing the default cover once it finishes.
                Picasso.with(context).cancelRequest(viewHolder.imageView);
                viewHolder.imageView.setImageResource(R.drawable.default_cover);
            }
        }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType comes from getItemViewType: 0 gives the header ad, 3 gives the footer ad, and
        // any other value gives a program row.
        if(viewType == 0) {
            // Both ad types inflate the same layout; each holder then looks up its own AdView id
            // inside it.
            View view = inflater.inflate(R.layout.item_adview_prog, viewGroup, false);
            return new StreamHeaderHolder(view);
        }
        if(viewType == 3) {
            View view = inflater.inflate(R.layout.item_adview_prog, viewGroup, false);
            return new StreamFooterHolder(view);
        }
            // Attach is false because the RecyclerView adds the returned view to itself.
            View view = inflater.inflate(R.layout.item_broadcast_stream, viewGroup, false);
        return new StreamItemHolder(view);
    }

    public class StreamItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView hourText;
        public TextView programNameText;

        public StreamItemHolder(View view) {
            super(view);
            // The views are looked up once here so that binding only sets text and images.
            imageView = view.findViewById(R.id.program_img);
            hourText = view.findViewById(R.id.hour_txt);
            programNameText = view.findViewById(R.id.program_name_txt);
        }
    }

    public class StreamHeaderHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public StreamHeaderHolder(View view) {
            super(view);

            // Null when the layout has no view with this id; the else branch then only logs.
            adView = view.findViewById(R.id.adViewProgHeader);
            AdRequest adRequest = new AdRequest.Builder().build();

            if (adView != null) {
                Log.d("StreamAdapter", "Header_AdUnitId: " + adView.getAdUnitId());
                // Sent once per holder, when it is created; binding never requests a new ad.
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener()
                {
                    // failed: hide the ad
                    @Override
                    public void onAdFailedToLoad(int i) {
                        adView.setVisibility(View.GONE);
                        Log.d("StreamAdapter", "Header_Error: "+ i);
                    }  // loaded: show the ad
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Log.d("StreamAdapter", "Header_AdUnitId = null");
            }
        }
    }

    public class StreamFooterHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public StreamFooterHolder(View view) {
            super(view);

            // Looked up by the footer's own id within the shared ad layout.
            adView = view.findViewById(R.id.adViewProgFooter);
            AdRequest adRequest = new AdRequest.Builder().build();

            if (adView != null) {
                Log.d("StreamAdapter", "Footer_AdUnitId: " + adView.getAdUnitId());
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener()
                {
                    // failed: hide the ad
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // Hiding with GONE gives the slot no height, so no empty space is left in
                        // the list.
                        adView.setVisibility(View.GONE);
                        Log.d("StreamAdapter", "Footer_Error: "+ i);
                    }  // loaded: show the ad
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Log.d("StreamAdapter", "Footer_AdUnitId = null");
            }
        }
    }

}
