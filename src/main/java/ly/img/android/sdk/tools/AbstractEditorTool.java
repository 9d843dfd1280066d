package ly.img.android.sdk.tools;

/**
 * A tool of the editor, with the panel it shows while it is open.
 */
public abstract class AbstractEditorTool {

    public abstract void detachPanel(boolean revertChanges);

    public abstract void revertChanges();
}
