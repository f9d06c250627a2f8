/*
 * Stand-in for the sectioned-grid library the app was written against, which no package
 * registry serves. It wraps a grid adapter and puts a full row before each section: a header
 * cell with the section's title, then empty cells up to the row's end. Each section's last row
 * is padded with empty cells, so every section starts on a new row. A grid row takes its height
 * from its last cell, so the padding of a photo row is an invisible photo cell.
 */
package com.android.systemoptimizer.astickyheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;

public class SectionedGridAdapter extends BaseAdapter {
    private final Context context;
    private final BaseAdapter wrapped;
    private final int headerLayout;
    private final int headerTextId;
    private GridView gridView;
    private GridSection[] sections = new GridSection[0];
    /**
     * One entry a grid cell: the wrapped position (Integer), a header's title (String), null for
     * an empty cell of a header row, or a Padding for an empty cell of a photo row.
     */
    private final ArrayList<Object> cells = new ArrayList<Object>();
    private int columns;

    public SectionedGridAdapter(Context context, BaseAdapter wrapped, int headerLayout, int headerLayoutId, int headerTextId) {
        this.context = context;
        this.wrapped = wrapped;
        this.headerLayout = headerLayout;
        this.headerTextId = headerTextId;
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    public void setSections(GridSection[] sections) {
        this.sections = sections;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        columns = 0;
        super.notifyDataSetChanged();
    }

    /** The cells for the grid's current column count, laid out again when it changes. */
    private ArrayList<Object> cells() {
        int wanted = gridView == null ? 1 : Math.max(gridView.getNumColumns(), 1);
        if (wanted != columns) {
            columns = wanted;
            cells.clear();
            for (int s = 0; s < sections.length; s++) {
                int end = s + 1 < sections.length ? sections[s + 1].firstPosition : wrapped.getCount();
                cells.add(sections[s].title);
                padRow(null);
                for (int p = sections[s].firstPosition; p < end; p++) {
                    cells.add(p);
                }
                padRow(new Padding(end - 1));
            }
        }
        return cells;
    }

    private void padRow(Padding padding) {
        while (cells.size() % columns != 0) {
            cells.add(padding);
        }
    }

    /** An empty cell shaped like the wrapped item at position like. */
    private static final class Padding {
        final int like;

        Padding(int like) {
            this.like = like;
        }
    }

    @Override
    public int getCount() {
        return cells().size();
    }

    @Override
    public Object getItem(int position) {
        Object cell = cells().get(position);
        return cell instanceof Integer ? wrapped.getItem((Integer) cell) : null;
    }

    @Override
    public long getItemId(int position) {
        Object cell = cells().get(position);
        return cell instanceof Integer ? wrapped.getItemId((Integer) cell) : -1;
    }

    @Override
    public boolean isEnabled(int position) {
        return cells().get(position) instanceof Integer;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getViewTypeCount() {
        return wrapped.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        Object cell = cells().get(position);
        if (cell instanceof Padding) {
            return wrapped.getItemViewType(((Padding) cell).like);
        }
        return cell instanceof Integer ? wrapped.getItemViewType((Integer) cell) : wrapped.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object cell = cells().get(position);
        if (cell instanceof Integer || cell instanceof Padding) {
            View view = wrapped.getView(cell instanceof Integer ? (Integer) cell : ((Padding) cell).like, convertView, parent);
            view.setVisibility(cell instanceof Integer ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(headerLayout, parent, false);
        }
        ((TextView) convertView.findViewById(headerTextId)).setText(cell == null ? "" : (String) cell);
        convertView.setVisibility(cell == null ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }
}
