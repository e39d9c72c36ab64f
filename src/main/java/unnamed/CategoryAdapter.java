/*
 * Shows each category's title in a row inflated from item_category. Nothing here handles clicks; a
 * caller that does must index the same list by adapter position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldatia.babypicsphotoeditor.R;

import java.util.ArrayList;

/**
 * The sticker categories, each shown by its title.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    private final Context context;
    private final ArrayList<StickerItem> categories;

    public CategoryAdapter(Context context, ArrayList<StickerItem> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The root of item_category must itself be a TextView, since it is cast directly and used
        // as the holder's view.
        return new Holder((TextView) LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Rows are reused, so the title is set again on every bind.
        holder.title.setText(categories.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;

        Holder(TextView title) {
            super(title);
            this.title = title;
        }
    }
}
