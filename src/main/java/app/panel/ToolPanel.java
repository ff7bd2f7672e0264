package app.panel;

/** A tool panel whose zoom button can be reset to its zoom-in icon. */
public interface ToolPanel {
    void setZoomIcon();
}
