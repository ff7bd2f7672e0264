package app.editor;

/** Shows whether an undo and a redo step are available. */
public interface UndoState {
    void setUndoEnabled(boolean isEnabled);

    void setRedoEnabled(boolean isEnabled);
}
