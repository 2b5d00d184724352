/*
 * Callbacks for swipe start and end, and for the actions or content view becoming shown.
 */
package shared.ui.actionscontentview;

public interface ActionsContentListener {
    void onStartSwipe();
    void onEndSwipe();

    void onActionsShown();
    void onContentShown();
}
