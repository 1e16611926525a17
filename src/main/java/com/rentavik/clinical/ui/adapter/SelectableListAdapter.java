/*
 * Shows a checkable list of credentials and tracks the checked ones by Credential.name in
 * selectedIds. Each row's click area carries its Credential as a tag. checkClickListener toggles
 * the checkbox beside it, enforces maxSelection and reports to the optional SelectionListener.
 * Entries in items that are not Credentials are left unbound.
 */
package com.rentavik.clinical.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.ui.viewholder.FilterViewHolder;
import com.rentavik.clinical.ui.viewholder.TopicHeadingViewHolder;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;

public final class SelectableListAdapter extends StableIdAdapter {

    private final boolean allowMultiple;
    /**
     * May be null, in which case selection changes and limit hits are reported to nobody.
     */
    public SelectionListener listener;
    /**
     * A value of -1 means no limit. Example: with 3, a fourth check calls onLimitReached(3) and
     * leaves the box unchecked.
     */
    public int maxSelection = -1;
    private boolean locked = false;
    private LayoutInflater inflater;
    public ArrayList<Object> items = new ArrayList<>();
    /**
     * Holds Credential.name values. Binding derives each checkbox from membership in this list.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The click listener and typefaces are set once when the holder is created, not on each
        // bind. Any view type other than the two handled ones throws.
        if (viewType == 5300) {
            FilterViewHolder holder = new FilterViewHolder(inflater, parent);
            // getInstance is called with the view's context before the static typeface getters are
            // used.
            TypefaceProvider.getInstance(holder.itemView.getContext());
            holder.textView.setTypeface(TypefaceProvider.getBoldTypefaceAlt());
            holder.textView.setTypeface(TypefaceProvider.getDefaultTypefaceAlt());
            holder.clickAction.setOnClickListener(checkClickListener);
            return holder;
        } else if (viewType == 5290) {
            return new TopicHeadingViewHolder(inflater, parent);
        } else {
            throw new IllegalArgumentException("undefined viewtype");
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Every row reports the filter view type, so only FilterViewHolder rows are created.
        return 5300;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder vh = (FilterViewHolder) holder;
        // Items that are not Credentials are skipped, and their holder keeps whatever it last
        // showed.
        if ((items.get(position) instanceof Credential)) {
            Credential cred = (Credential) items.get(position);
            // The Credential is stored under this tag id so that checkClickListener can read it
            // from the click area.
            vh.clickAction.setTag(R.id.tag_youtube_loader, cred);
            vh.textView.setText(cred.issuer);
            if (TextUtils.isEmpty(cred.licenseNumber)) {
                vh.subtextView.setVisibility(View.GONE);
            } else {
                vh.subtextView.setVisibility(View.VISIBLE);
                vh.subtextView.setText(cred.licenseNumber);
            }
            // The checkbox state is recomputed from selectedIds on each bind, so recycled holders
            // do not carry over a previous row's check.
            vh.checkBox.setChecked(selectedIds.contains(cred.name));
        }
    }

    public SelectableListAdapter(Context context) {
        super(context, true);
        allowMultiple = false;
        inflater = LayoutInflater.from(context);
    }

    // Toggles the row's checkbox, honouring maxSelection, and reports the change to the listener.
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Expects the checkbox to be a sibling of the clicked view within the same parent.
            View parent = (View) v.getParent();
            CheckBox c = (CheckBox) parent
                    .findViewById(R.id.checkbox);
            Credential item = (Credential) v.getTag(R.id.tag_youtube_loader);
            // Whether to select or deselect is decided by the checkbox's current state, not by
            // selectedIds.
            boolean checked = c.isChecked();
            String providerId = item.name;
            String provider = null;
            if (!checked) {
                if (maxSelection != -1 &&
                        selectedIds.size() == maxSelection) {
                    if (listener != null) {
                        listener.onLimitReached(maxSelection);
                    }
                    return;
                }
                selectedIds.add(providerId);
                c.setChecked(true);

                if (listener != null) {
                    // The issuer reported to the listener comes from the first Credential whose
                    // name equals the id. It stays null if none matches.
                    int size = items.size();
                    for (int i = 0; i < size; i++) {
                        Object selectableObj = items.get(i);
                        if ((selectableObj instanceof Credential)) {
                            Credential l = (Credential) selectableObj;
                            boolean sameSelection = TextFormatter.equalsNonNull(providerId, l.name);
                            if (sameSelection) {
                                provider = l.issuer;
                                break;
                            }
                        }
                    }
                    listener.onItemSelected(providerId, provider);
                }
            } else if (checked) {
                // remove(Object) removes only the first matching name.
                selectedIds.remove(providerId);
                c.setChecked(false);
                if (listener != null) {
                    listener.onItemDeselected(providerId);
                }
            }
        }
    };


    /**
     * Receives selection changes keyed by Credential.name, plus the limit when maxSelection blocks
     * a check.
     */
    public interface SelectionListener {

        void onItemSelected(String name, String issuer);

        void onItemDeselected(String name);

        void onLimitReached(int maxSelection);
    }
}
