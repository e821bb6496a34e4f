/*
 * Shows a ranked list of TopItem rows, each with a rank number, song name, artist name and artist
 * image, mixed with three kinds of ad rows. getItemViewType maps getType() 8001 to 0 (header),
 * 8002 to 3 (footer) and 8003 to 2 (banner); any other type, or an out-of-range position, maps to
 * 1. onCreateViewHolder builds the matching holder from that value, and onBindViewHolder fills
 * only rows of type 8000. Song and artist names are lower-cased, trimmed and passed through
 * TextConverter.convert before display. Every ad holder sends its ad request once, in its
 * constructor, and hides itself if loading fails.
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

import util.TextConverter;

import java.util.List;

import model.TopItem;

import elronex.view.R;

public class TopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept so that Picasso can be reached from onBindViewHolder.
     */
    private Context context;
    /**
     * Held by reference as passed in; a null list is treated as empty by getItemCount.
     */
    private List<TopItem> items;
    private final LayoutInflater inflater;

    public TopAdapter(Context context, List<TopItem> items) {
        // Taken from the constructor's context and used for every layout in onCreateViewHolder.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end fall back to the data-row type 1 instead of throwing.
        if (items != null && items.size() > position) {
            // A case that matches returns at once, so no break is needed; any type not listed,
            // including 8000, drops through to 1.
            switch (items.get(position).getType()) {
                case 8001:
                return 0;
                case 8002:
                return 3;
                // Example: a row with type 8003 yields 2, and onCreateViewHolder then builds a
                // TopBannerHolder for it.
                case 8003:
                return 2;
            }
            return 1;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The switch handles only 8000; the header, footer and banner rows need no binding because
        // their holders loaded the ad when they were created.
        TopItem item = items.get(position);

        if (item != null) { switch (item.getType()) {
                case 8000:
                TopItemHolder viewHolder = (TopItemHolder) holder;
                // Appending "" turns the number into a String, so setText shows it as text; a bare
                // int would select the overload that takes a string resource ID.
                viewHolder.numberText.setText(item.getNumber() + "");

                // Name and artist are only converted when non-empty. Otherwise they are cleared, so
                // a recycled holder keeps no text from its previous row.
                if (!TextUtils.isEmpty(item.getSongName())) {
                    // Lower-casing and trimming happen before TextConverter.convert, so the
                    // converter always gets trimmed lower-case input.
                    String songName = TextConverter.convert(item.getSongName().toLowerCase().trim());
                    viewHolder.songNameText.setText(songName);
                } else {
                    viewHolder.songNameText.setText("");
                }

                if (!TextUtils.isEmpty(item.getArtistName())) {
                    String artistName = TextConverter.convert(item.getArtistName().toLowerCase().trim());
                    viewHolder.artistNameText.setText(artistName);
                } else {
                    viewHolder.artistNameText.setText("");
                }

                // Uri.encode percent-encodes everything except letters, digits and the listed
                // characters; '%' is listed, so a URL that is already encoded is not encoded
                // twice. Example: "a b%20c" becomes "a%20b%20c".
                String imageURL = Uri.encode(item.getImageUrl(), "@#&=*+-_.,:!?()/~'%");
                if (!TextUtils.isEmpty(imageURL)) {
                    // The placeholder covers the gap while the image loads, so a recycled view
                    // does not show the previous row's artist meanwhile.
                    Picasso.with(context).load(imageURL.replaceAll(" ", "%20"))
                            .placeholder(R.drawable.default_cover)
                            .into(viewHolder.artistImage);
                } else {
                    // Cancelling stops an unfinished load from this holder's previous row from
                    // landing on top of the default cover.
                    Picasso.with(context).cancelRequest(viewHolder.artistImage);
                    viewHolder.artistImage.setImageResource(R.drawable.default_cover);
                }

                // Stops the case from running on; no other case follows, but adding one without
                // this would fall into it.
                break;
        }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is the value from getItemViewType: 2 banner, 0 header, 3 footer, and anything
        // else a ranked row.
        if(viewType == 2){
            // All three ad kinds share this layout; each holder then finds its own AdView id
            // inside it.
            View view = inflater.inflate(R.layout.item_adview_top, viewGroup, false);
            return new TopBannerHolder(view);
        }
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_adview_top, viewGroup, false);
            return new TopHeaderHolder(view);
        }
        if(viewType == 3) {
            View view = inflater.inflate(R.layout.item_adview_top, viewGroup, false);
            return new TopFooterHolder(view);
        }
            // Attach is false because the RecyclerView adds the view itself; the parent is passed
            // only so layout params resolve.
            View view = inflater.inflate(R.layout.item_top, viewGroup, false);
        return new TopItemHolder(view);
    }

    public class TopItemHolder extends RecyclerView.ViewHolder {

        public TextView numberText;
        public ImageView artistImage;
        public TextView artistNameText;
        public TextView songNameText;

        public TopItemHolder(View view) {
            super(view);
            // The views are looked up once per holder so that binding only sets content.
            numberText = view.findViewById(R.id.number_txt);
            artistImage = view.findViewById(R.id.artist_img);
            artistNameText = view.findViewById(R.id.artist_name_txt);
            songNameText = view.findViewById(R.id.song_name_txt);
        }
    }

    public class TopBannerHolder extends RecyclerView.ViewHolder {
           public AdView adView;

        public TopBannerHolder(View view) {
            super(view);

            // Null if the shared ad layout has no view with this id, in which case no request is
            // sent.
            adView = view.findViewById(R.id.adViewTopBanner);
            AdRequest adRequest = new AdRequest.Builder().build();

            if (adView != null) {
                Log.d("LOG", "AdViewHolder_AdUnitId: " + adView.getAdUnitId());
                // The request goes out when the holder is built; a recycled banner holder keeps
                // its ad without reloading.
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener()
                {
                    // failed: hide the ad
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // GONE removes the banner's space, so a failed ad leaves no blank row.
                        adView.setVisibility(View.GONE);
                        Log.d("LOG", "AdViewHolder_Error ad: "+ i);
                    }  // loaded: show the ad
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Log.d("LOG", "AdViewHolder_adview = null");
            }
        }
    }

    public class TopHeaderHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public TopHeaderHolder(View view) {
            super(view);

            // Looked up by the header's own id within the shared ad layout.
            adView = view.findViewById(R.id.adViewTopHeader);
            AdRequest adRequest = new AdRequest.Builder().build();

            if (adView != null) {
                Log.d("TopAdapter", "Header_AdUnitId: " + adView.getAdUnitId());
                // Loaded once per holder; onBindViewHolder never touches header rows.
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener()
                {
                    // failed: hide the ad
                    @Override
                    public void onAdFailedToLoad(int i) {
                        adView.setVisibility(View.GONE);
                        Log.d("TopAdapter", "Header_Error: "+ i);
                    }  // loaded: show the ad
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Log.d("TopAdapter", "Title_AdUnitId = null");
            }
        }
    }

    public class TopFooterHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public TopFooterHolder(View view) {
            super(view);

            // Looked up by the footer's own id within the shared ad layout.
            adView = view.findViewById(R.id.adViewTopFooter);
            AdRequest adRequest = new AdRequest.Builder().build();

            if (adView != null) {
                Log.d("TopAdapter", "Footer_AdUnitId: " + adView.getAdUnitId());
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener()
                {
                    // failed: hide the ad
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // The failed footer collapses to no height instead of leaving empty space
                        // at its position.
                        adView.setVisibility(View.GONE);
                        Log.d("TopAdapter", "Footer_Error: "+ i);
                    }  // loaded: show the ad
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Log.d("TopAdapter", "Footer_AdUnitId = null");
            }
        }
    }

}
