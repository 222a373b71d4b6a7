// Stand-in for MultiType 3.x (me.drakeet.multitype): only the members this app calls.
package me.drakeet.multitype;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView adapter whose rows are bound by the binder registered for each item's class. The
 * view type of a row is the index of its class's registration.
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Class<?>> classes = new ArrayList<>();
    private final List<ItemViewBinder<?, ?>> binders = new ArrayList<>();
    private List<?> items = Collections.emptyList();

    /** Binds items of the class with the binder; registering a class again replaces its binder. */
    public <T> void register(@NonNull Class<? extends T> clazz, @NonNull ItemViewBinder<T, ?> binder) {
        int index = classes.indexOf(clazz);
        if (index >= 0) {
            binders.set(index, binder);
        } else {
            classes.add(clazz);
            binders.add(binder);
        }
    }

    /** The list is kept, not copied: changes to it show after a notify call. */
    public void setItems(@NonNull List<?> items) {
        this.items = items;
    }

    @NonNull
    public List<?> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The registration of the item's own class, else of the first registered class it extends. */
    @Override
    public int getItemViewType(int position) {
        Class<?> itemClass = items.get(position).getClass();
        int index = classes.indexOf(itemClass);
        for (int i = 0; index < 0 && i < classes.size(); i++) {
            if (classes.get(i).isAssignableFrom(itemClass)) {
                index = i;
            }
        }
        if (index < 0) {
            throw new IllegalStateException("no binder registered for " + itemClass.getName());
        }
        return index;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return binders.get(viewType).onCreateViewHolder(LayoutInflater.from(parent.getContext()), parent);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ItemViewBinder<Object, RecyclerView.ViewHolder> binder =
                (ItemViewBinder<Object, RecyclerView.ViewHolder>) binders.get(getItemViewType(position));
        binder.onBindViewHolder(holder, items.get(position));
    }
}
