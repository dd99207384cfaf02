/*
 * Binds Mult items to list rows or grid cells, chosen once by the type given to the constructor.
 * Each item shows its title and its YouTube medium thumbnail, loaded through Picasso. Taps go to
 * the single click listener with the adapter position. The list belongs to the caller and is only
 * read here, never changed.
 */
package net.dalrotor.mult.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import net.dalrotor.mult.R;
import net.dalrotor.mult.entity.Mult;
import net.dalrotor.mult.interfaces.Interface;

/**
 * Items with their thumbnail and title: type 0 is a list row (the category and search lists),
 * type 1 a grid cell (the series screen). A tap reports the view and the position.
 */
public class MultAdapter extends RecyclerView.Adapter<MultAdapter.ViewHolder> {

    private final Context context;
    private final List<Mult> mults;
    /**
     * 0 picks the list row layout; any other value picks the grid cell layout.
     */
    private final int type;
    private Interface.ItemClickListener clickListener;

    public MultAdapter(Context context, List<Mult> mults, int type) {
        this.context = context;
        this.mults = mults;
        this.type = type;
    }

    public void setClickListener(Interface.ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The item's YouTube thumbnail, as MultActivity shows it in its header.
     */
    static void loadThumbnail(Context context, Mult mult, ImageView image) {
        // The URL is built from the item's youtube id. Picasso shows the loading drawable until
        // the image arrives and the noimagefound drawable if the request fails. The method is
        // package-private so FavAdapter can reuse it.
        Picasso.with(context).load("https://img.youtube.com/vi/" + mult.getYoutube() + "/mqdefault.jpg")
                .error(R.drawable.noimagefound)
                .placeholder(R.drawable.loading)
                .into(image);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item view type is ignored, because type is fixed for the whole adapter.
        int layout = type == 0 ? R.layout.item_mult_list : R.layout.item_mult_grid;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Mult mult = mults.get(position);
        holder.txtTitle.setText(mult.getTitle());
        loadThumbnail(context, mult, holder.image);
    }

    @Override
    public int getItemCount() {
        return mults.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView image;
        final TextView txtTitle;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, taps are ignored.
            if (clickListener != null) clickListener.onClick(view, getAdapterPosition());
        }
    }
}
