/*
 * RecyclerView adapter for a grid of page numbers 1 to pageCount, with one page highlighted at a
 * time. Each holder's click and long-click handlers store the tapped position in selectedPage and
 * rebind the whole grid. onBindViewHolder then marks and colours the cell whose position matches.
 */
package app.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.zalmezo.evolve1demo.R;

public final class PageGridAdapter extends RecyclerView.Adapter {

    public int pageCount = 0;
    /**
     * Zero-based adapter position of the highlighted page; page 1 is position 0.
     */
    public int selectedPage = 0;

    public PageGridAdapter(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public final int getItemCount() {
        return pageCount;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lesson_grid_element, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageViewHolder viewHolder = (PageViewHolder) holder;
        TextView textView = viewHolder.pageText;
        // Labels are one-based, so position 0 shows "1".
        int page = position + 1;
        try {
            textView.setText(String.valueOf(page));
            int color;
            // Only the matching cell is selected and gets the highlight colour. Every other cell
            // is reset to white, since recycled views keep their earlier state.
            if (position == selectedPage) {
                textView.setSelected(true);
                color = 0xFFC62828;
            } else {
                textView.setSelected(false);
                color = Color.WHITE;
            }
            textView.setTextColor(color);
        } catch (Exception e) {
        }
    }

    public final class PageViewHolder extends RecyclerView.ViewHolder {

        public PageViewHolder(View view) {
            super(view);
            pageText = view.findViewById(R.id.grid_page_number);
            pageText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION (-1) for a holder not bound to the
                    // adapter, which leaves no cell highlighted. notifyDataSetChanged rebinds
                    // every cell, so the old highlight is cleared.
                    selectedPage = getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
            pageText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(View v) {
                    selectedPage = getAdapterPosition();
                    notifyDataSetChanged();
                    // Returning true consumes the long click.
                    return true;
                }
            });
        }
        public final TextView pageText;
    }
}
