package ly.img.android.sdk.tools;

/**
 * The root tool: the main menu, which has no panel of its own and nothing to revert.
 */
public class EditorToolMenu extends AbstractEditorTool {

    @Override
    public void detachPanel(boolean revertChanges) {
    }

    @Override
    public void revertChanges() {
    }
}
