package tools;

/**
 * A tool panel whose undo and redo can be switched off at once, as when the cut-out screen goes
 * back to the loaded image and the strokes they stood for are gone.
 */
public interface UndoController {
    void reset();
}
