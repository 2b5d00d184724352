package com.orange.myorange.util.ui;

import android.view.View;
import android.widget.TextView;

import java.util.List;

/**
 * Switches between a loading view, an empty view and a loaded view.
 */
public class ViewLoader {

    private static final String TAG = "ProgressManager";

    /** The loading layout. */
    private View loadingLayout = null;

    /** The no data layout. */
    private View emptyView = null;

    /** The content layout. */
    private View loadedView = null;

    /** The current mode. */
    private LIST_STATUS currentMode = LIST_STATUS.LOADING;

    /**
     * Instantiates a new view loader.
     *
     * @param loadingLayout the loading layout
     * @param emptyView the no data layout
     * @param loadedView the content layout
     */
    public ViewLoader(View loadingLayout, View emptyView, View loadedView) {
        this.loadingLayout = loadingLayout;
        this.emptyView = emptyView;
        this.loadedView = loadedView;

        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        loadedView.setVisibility(View.GONE);

        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Checks if is loading.
     *
     * @return true, if is loading
     */
    public boolean isLoading() {
        return currentMode.equals(LIST_STATUS.LOADING);
    }

    /**
     * Checks if is empty
     *
     * @return true, if is empty
     */
    public boolean isEmpty() {
        return currentMode.equals(LIST_STATUS.EMPTY);
    }

    /**
     * Sets the empty text
     *
     * @param text the text
     */
    public void setEmptyViewText(String text) {
        if ((emptyView != null) && (emptyView instanceof TextView)) {
            ((TextView) emptyView).setText(text);
        }
    }

    /**
     * Sets the data.
     *
     * @param datas the new data
     */
    public void setData(List<?> datas) {
        if (datas == null || datas.isEmpty()) {
            setStatus(LIST_STATUS.EMPTY);
        } else {
            setStatus(LIST_STATUS.LOADED);

        }
    }

    public void setStatus(LIST_STATUS status) {
        if (status != null) {
            switch (status) {
            case LOADING:
                if (currentMode != LIST_STATUS.LOADING) {
                    currentMode = LIST_STATUS.LOADING;

                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    loadedView.setVisibility(View.GONE);

                    loadingLayout.setVisibility(View.VISIBLE);
                }
                break;
            case EMPTY:
                if (currentMode != LIST_STATUS.EMPTY) {
                    currentMode = LIST_STATUS.EMPTY;

                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    loadedView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                }
                break;
            case LOADED:
                if (currentMode != LIST_STATUS.LOADED) {
                    currentMode = LIST_STATUS.LOADED;

                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    loadedView.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    public static enum LIST_STATUS {
        LOADING, EMPTY, LOADED
    }
}
