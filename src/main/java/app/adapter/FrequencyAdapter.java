/*
 * Feeds a RecyclerView from a list of Frequency rows, some of which are ad slots rather than data.
 * getItemViewType maps each row's getType() to a view type: 8001 becomes 0, 8002 becomes 3, and
 * anything else becomes 1. onCreateViewHolder turns that view type into a header ad holder, a
 * footer ad holder or a name/value row holder, and onBindViewHolder fills only rows of type 8000.
 * Each ad holder requests its banner once, in its constructor, so a recycled ad holder keeps the
 * ad it already has.
 */
package app.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import model.Frequency;

import elronex.view.R;

public class FrequencyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference as passed in, not copied, so changes made elsewhere show up only after the
     * adapter is notified.
     */
    private List<Frequency> items;
    /**
     * Taken once from the constructor's context and reused by the two ad branches of
     * onCreateViewHolder.
     */
    private final LayoutInflater inflater;

    public FrequencyAdapter(Context context, List<Frequency> items) {
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView draws no rows instead of throwing.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position past the end of the list falls back to view type 1 rather than throwing; with
        // 3 items, position 3 gives 1.
        if (items != null && items.size() > position) {
            int viewType = items.get(position).getType();
            // Example: a row whose getType() is 8002 yields 3, which onCreateViewHolder turns into
            // a FrequencyFooterHolder.
            if(viewType == 8001) { return 0; }
            if(viewType == 8002) { return 3; }
            return 1;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Ad rows need no binding because their holders load the ad when they are created, so only
        // type 8000 is handled here.
        Frequency item = items.get(position);

        if (item != null) { if(item.getType() == 8000) {
            FrequencyItemHolder viewHolder = (FrequencyItemHolder) holder;
            viewHolder.nameText.setText(item.getName());
            viewHolder.valueText.setText(item.getValue());
        }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is the value returned by getItemViewType, not the raw getType(): 0 means
        // header, 3 means footer, anything else means a data row.
        if(viewType == 0) {
            // The parent is passed so the layout params resolve against the RecyclerView, and
            // attach is false because the RecyclerView adds the view itself.
            View view = inflater.inflate(R.layout.item_adview_freq, viewGroup, false);
            return new FrequencyHeaderHolder(view);
        }
        if(viewType == 3) {
            View view = inflater.inflate(R.layout.item_adview_freq, viewGroup, false);
            return new FrequencyFooterHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_frequency, viewGroup, false);
        return new FrequencyItemHolder(view);
    }

    public class FrequencyItemHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView valueText;

        public FrequencyItemHolder(View view) {
            super(view);
            // The views are looked up once per holder so that each bind only sets text.
            nameText = view.findViewById(R.id.frequency_name_txt);
            valueText = view.findViewById(R.id.frequency_value_txt);
        }
    }

    public class FrequencyHeaderHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public FrequencyHeaderHolder(View view) {
            super(view);

            // findViewById returns null if the inflated layout has no view with this id; then no
            // request is made and only a log line is written.
            adView = view.findViewById(R.id.adViewFreqHeader);
            AdRequest adRequest = new AdRequest.Builder().build();

            if (adView != null) {
                Log.d("FrequencyAdapter", "Header_AdUnitId: " + adView.getAdUnitId());
                // The request is sent once per holder; rebinding does not reload it.
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener()
                {
                    // failed: hide the ad
                    @Override
                    public void onAdFailedToLoad(int i) {
                        // GONE also frees the space of the ad slot, so a failed ad leaves no blank
                        // gap.
                        adView.setVisibility(View.GONE);
                        Log.d("FrequencyAdapter", "Footer_Error: "+ i);
                    }  // loaded: show the ad
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Log.d("FrequencyAdapter", "Footer_AdUnitId = null");
            }
        }
    }

    public class FrequencyFooterHolder extends RecyclerView.ViewHolder {
        public AdView adView;

        public FrequencyFooterHolder(View view) {
            super(view);

            adView = view.findViewById(R.id.adViewFreqFooter);
            AdRequest adRequest = new AdRequest.Builder().build();

            if (adView != null) {
                Log.d("FrequencyAdapter", "Footer_AdUnitId: " + adView.getAdUnitId());
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener()
                {
                    // failed: hide the ad
                    @Override
                    public void onAdFailedToLoad(int i) {
                        adView.setVisibility(View.GONE);
                        Log.d("FrequencyAdapter", "Footer_Error: "+ i);
                    }  // loaded: show the ad
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Log.d("FrequencyAdapter", "Footer_AdUnitId = null");
            }
        }
    }

}
