package listeners;

/** Told the page the effect tool was asked to show. */
public interface DismissListener {
    void onDismiss(int index);
}
