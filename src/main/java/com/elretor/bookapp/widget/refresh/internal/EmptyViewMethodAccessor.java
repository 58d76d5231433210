/*
 * Declares two setters for attaching an empty-state view to a widget.
 */
package com.elretor.bookapp.widget.refresh.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public abstract void setEmptyView(View newEmptyView);

    public abstract void setEmptyViewInternal(View newEmptyView);

}
