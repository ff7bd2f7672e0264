package app.undo;

/** Receives the undo and redo button clicks of a tool panel. */
public interface UndoClickListener {
    void onUndoClicked();

    void onRedoClicked();
}
