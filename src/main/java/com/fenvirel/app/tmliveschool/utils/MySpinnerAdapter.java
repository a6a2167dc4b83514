package com.fenvirel.app.tmliveschool.utils;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.fenvirel.app.tmliveschool.modelo.ServicioBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Spinner adapter over ServicioBean rows that shows each item's description on two lines and
 * supports prefix filtering. Once a filter has run, objects holds only the filtered rows and
 * mOriginalValues holds the full set.
 */
public class MySpinnerAdapter extends BaseAdapter {

    private static final String TAG = "FM_" + MySpinnerAdapter.class.getSimpleName();

    /**
     * A copy of the original objects list, initialized from and then used instead as soon as
     * the mFilter ArrayFilter is used. objects will then only contain the filtered values.
     */
    private ArrayList<ServicioBean> mOriginalValues;
    private ArrayFilter mFilter;

    private final Object mLock = new Object();
    private LayoutInflater mInflater;

    private int mDropDownResource;

    private TextView mEmptyText;

    ServicioBean defaultItem;

    private int mFieldId = 0;

    private Context mContext;
    private boolean mNotifyOnChange = true;
    List<ServicioBean> objects;

    /**
     * Keeps the caller's list itself, so changes made through this adapter before any filtering
     * also change that list.
     */
    public MySpinnerAdapter(Context context, int textViewResourceId, List<ServicioBean> objects) {
        init(context, textViewResourceId, objects);
    }

    public MySpinnerAdapter(Context context, int resource, ServicioBean[] objects) {
        // Arrays.asList returns a fixed-size view, so add, insert, remove and clear throw
        // UnsupportedOperationException while objects is still this list.
        init(context, resource, Arrays.asList(objects));
    }

    /**
     * Returns the context associated with this array adapter. The context is used
     * to create views from the resource passed to the constructor.
     *
     * @return The Context associated with this adapter.
     */
    public Context getContext() {
        return mContext;
    }



    @Override
    public int getCount() {
        return objects.size();
    }


    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The service id doubles as the row id; a null item gives -1.
        ServicioBean item = objects.get(position);
        if (item != null) {
            return item.getServicioId();
        }

        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The closed spinner and the drop-down rows are both inflated from mDropDownResource.
        return createView(position, convertView, parent, mDropDownResource);
    }

    private View createView(int position, View convertView, ViewGroup parent, int resource) {
        View view;
        TextView text;

        // A recycled view is reused as is, so every field set below must be set again on each
        // call.
        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            // mFieldId is only ever set to 0 in this class, so the inflated root must itself be a
            // TextView. Otherwise the cast fails and IllegalStateException is thrown.
            if (mFieldId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                //  Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(mFieldId);
            }
        } catch (ClassCastException e) {
            Log.e(TAG, "You must supply a resource ID for a TextView", e);
            throw new IllegalStateException(
                    "MySpinnerAdapter requires the resource ID to be a TextView", e);
        }

        ServicioBean item = (ServicioBean) getItem(position);

        String cadena = "";

        // A null item shows as an empty two-line row.
        if (item != null) {
            cadena = item.getDescripcion();
        }

        text.setText(cadena);
        text.setSingleLine(false);
        text.setLines(2);

        // The description must be non-null here, or this call throws. Only the first view drawn
        // with empty text is kept; later empty rows do not replace it. That view is let go once
        // it is reused for a row with text.
        if (cadena.equals("")) {
            if (mEmptyText == null)
                mEmptyText = text;
        } else if (mEmptyText == text) {
            mEmptyText = null;
        }

        return view;
    }

    /**
     * Does nothing until a row with empty text has been drawn.
     */
    public void setError(String error) {
        if (mEmptyText != null)
            mEmptyText.setError(error);
    }

    private void init(Context context, int resource, List<ServicioBean> objects) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.objects = objects;
        mDropDownResource = resource;
        mFieldId = 0;
    }

    /**
     * Adds the specified object at the end of the array.
     *
     * @param object The object to add at the end of the array.
     */
    public void add(ServicioBean object) {
        // After a filter has run, changes go to the full list only, and the visible rows change
        // only on the next filtering.
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.add(object);
            } else {
                objects.add(object);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    /**
     * Adds the specified Collection at the end of the array.
     *
     * @param collection The Collection to add at the end of the array.
     */
    public void addAll(ServicioBean ... collection) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                Collections.addAll(mOriginalValues, collection);
            } else {
                Collections.addAll(objects, collection);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    /**
     * Inserts the specified object at the specified index in the array.
     *
     * @param object The object to insert into the array.
     * @param index The index at which the object must be inserted.
     */
    public void insert(ServicioBean object, int index) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.add(index, object);
            } else {
                objects.add(index, object);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    /**
     * Removes the specified object from the array.
     *
     * @param object The object to remove.
     */
    public void remove(ServicioBean object) {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.remove(object);
            } else {
                objects.remove(object);
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    /**
     * Remove all elements from the list.
     */
    public void clear() {
        synchronized (mLock) {
            if (mOriginalValues != null) {
                mOriginalValues.clear();
            } else {
                objects.clear();
            }
        }
        if (mNotifyOnChange) notifyDataSetChanged();
    }

    /**
     * Sets the layout resource to create the drop down views.
     *
     * @param resource the layout resource defining the drop down views
     * @see #getDropDownView(int, View, ViewGroup)
     */
    public void setDropDownViewResource(int resource) {
        this.mDropDownResource = resource;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createView(position, convertView, parent, mDropDownResource);
    }


    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ArrayFilter();
        }
        return mFilter;
    }


    /**
     * performFiltering runs on the Filter's worker thread and publishResults on the UI thread. The
     * lists are therefore copied under mLock before they are read.
     */
    private class ArrayFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The full list is captured only once, on the first filtering; every later filtering
            // starts from mOriginalValues.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<>(objects);
                }
            }

            // A null or empty prefix returns a copy of every item.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<ServicioBean> list;
                synchronized (mLock) {
                    list = new ArrayList<>(mOriginalValues);
                }
                results.values = list;
                results.count = list.size();
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<ServicioBean> values;
                synchronized (mLock) {
                    values = new ArrayList<>(mOriginalValues);
                }

                final int count = values.size();
                final ArrayList<ServicioBean> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final ServicioBean value = values.get(i);
                    // Matching uses toString(), not getDescripcion(), lowercased.
                    String cadena = value.toString().toLowerCase();

                    // First match against the whole, non-splitted value
                    if (cadena.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        // For example, prefix "nor" matches "ruta norte" through its second word.
                        // The break adds each item at most once.
                        final String[] words = cadena.split(" ");
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                newValues.add(value);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The result list becomes the displayed list. With zero matches, the adapter is
            // invalidated rather than refreshed.
            objects = (List<ServicioBean>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
