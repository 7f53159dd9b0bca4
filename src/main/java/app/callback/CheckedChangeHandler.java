package app.callback;

import android.widget.CompoundButton;

/**
 * The checked-change listener that the data binding classes set on their compound buttons: it
 * hands each change on to the binding together with the id the binding gave it.
 */
public final class CheckedChangeHandler implements CompoundButton.OnCheckedChangeListener {
    private final CheckedChangeListener listener;
    private final int sourceId;

    public CheckedChangeHandler(CheckedChangeListener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        listener.onCheckedChanged(sourceId, button, checked);
    }

    public interface CheckedChangeListener {
        void onCheckedChanged(int sourceId, CompoundButton button, boolean checked);
    }
}
