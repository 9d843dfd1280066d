/*
 * Tracks the stack of open editor tools, which as built here starts with one shared root menu, and
 * announces each change as an event. openMainTool and openMainMenu replace everything above the
 * root and detach the removed tools' panels without reverting; openSubTool pushes a tool;
 * goBackwards pops one tool, optionally reverting its changes. A selection change in
 * LayerListSettings maps the selected layer to a tool class, creates and caches one instance per
 * class, and opens it as the main tool, or returns to the main menu when there is none. The click
 * methods only forward UI actions as events. Every method that changes the stack is synchronized.
 */
package ly.img.android.sdk.models.state;

import android.os.Parcel;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.processor.StateEvents;
import ly.img.android.sdk.models.state.manager.OnStateEvent;
import ly.img.android.sdk.models.state.manager.StateObservable;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.android.sdk.tools.EditorToolMenu;

/**
 * This Model contains information about the show state of the editor.
 * Mostly a History of opened tools
 */
public class EditorMenuState extends StateObservable<EditorMenuState.Event> {
    @StateEvents
    public enum Event {
        ACCEPT_AND_LEAVE, CANCEL_AND_LEAVE,
        TOOL_STACK_CHANGED,
        ENTER_TOOL, LEAVE_TOOL, LEAVE_AND_REVERT_TOOL,
        ACCEPT_CLICKED, CANCEL_CLICKED, CLOSE_CLICKED, SAVE_CLICKED
    }

    /**
     * Static, so all instances share one root. It stays at index 0 because goBackwards only pops
     * while more than one tool remains, and both replacement paths re-add it first.
     */
    private static final EditorToolMenu rootTool = new EditorToolMenu();

    private ArrayList<AbstractEditorTool> toolStack;
    /**
     * Filled lazily by onLayerListSettingsChanged so that each tool class is instantiated once. It
     * is not parceled and refills on demand after restore.
     */
    private Map<Class<? extends AbstractEditorTool>, AbstractEditorTool> toolInstances = new ConcurrentHashMap<>();

    public EditorMenuState() {
        super(Event.class);
        toolStack = new ArrayList<>();
        toolStack.add(rootTool);
        notifyPropertyChanged(Event.ENTER_TOOL);
        notifyPropertyChanged(Event.TOOL_STACK_CHANGED);
    }

    protected EditorMenuState(Parcel p) {
        super(p);
        // Restores the list as written by writeToParcel; the tool instance cache starts empty.
        toolStack = p.readArrayList(AbstractEditorTool.class.getClassLoader());
    }

    public ArrayList<AbstractEditorTool> getToolStack() {
        return toolStack;
    }

    public synchronized void openMainTool(@NonNull AbstractEditorTool tool) {
        // Does nothing if the tool is already on top of the stack.
        if (!getCurrentTool().equals(tool)) {
            boolean firstOpen = true;
            ArrayList<AbstractEditorTool> newToolStack = new ArrayList<>();
            newToolStack.add(rootTool);
            newToolStack.add(tool);

            // Starts at 1 to skip the root. firstOpen stays true only when the stack held just the
            // root; for example, [root] fires ENTER_TOOL, while [root, A, B] detaches A and B and
            // fires LEAVE_TOOL.
            for (int i = 1; i < toolStack.size(); i++) {
                AbstractEditorTool toolToRemove = toolStack.get(i);
                // Passing false closes the panel without reverting that tool's changes.
                toolToRemove.detachPanel(false);
                firstOpen = false;
            }

            // The field is replaced with a new list rather than cleared, so a list returned
            // earlier by getToolStack keeps the old entries.
            toolStack = newToolStack;
            notifyPropertyChanged(Event.TOOL_STACK_CHANGED);
            notifyPropertyChanged(firstOpen ? Event.ENTER_TOOL : Event.LEAVE_TOOL);
        }
    }

    public void notifySaveClicked() {
        notifyPropertyChanged(Event.SAVE_CLICKED);
    }

    public void notifyCloseClicked() {
        notifyPropertyChanged(Event.CLOSE_CLICKED);
    }

    public void notifyAcceptClicked() {
        notifyPropertyChanged(Event.ACCEPT_CLICKED);
    }

    public void notifyCancelClicked() {
        notifyPropertyChanged(Event.CANCEL_CLICKED);
    }

    public synchronized void openMainMenu() {
        // With only the root open there is nothing to leave.
        if (toolStack.size() > 1) {
            boolean firstOpen = true;
            ArrayList<AbstractEditorTool> newToolStack = new ArrayList<>();
            newToolStack.add(rootTool);

            for (int i = 1; i < toolStack.size(); i++) {
                AbstractEditorTool toolToRemove = toolStack.get(i);
                toolToRemove.detachPanel(false);
                firstOpen = false;
            }

            toolStack = newToolStack;

            notifyPropertyChanged(Event.TOOL_STACK_CHANGED);
            // Because size > 1, the loop always runs at least once, so this branch always fires
            // LEAVE_TOOL.
            notifyPropertyChanged(firstOpen ? Event.ENTER_TOOL : Event.LEAVE_TOOL);
        }
    }

    public synchronized void openSubTool(@NonNull AbstractEditorTool tool) {
        // Pushes only when the tool is not already on top.
        if (!tool.equals(getCurrentTool())) {
            toolStack.add(tool);
            notifyPropertyChanged(Event.TOOL_STACK_CHANGED);
            notifyPropertyChanged(Event.ENTER_TOOL);
        }
    }

    public synchronized void goBackwards(boolean revertChanges) {
        if (toolStack.size() > 1) {
            // Fired before the pop, so listeners still see the leaving tool as the current tool.
            notifyPropertyChanged(revertChanges ? Event.CANCEL_AND_LEAVE : Event.ACCEPT_AND_LEAVE);

            AbstractEditorTool tool = getCurrentTool();
            toolStack.remove(tool);
            // The panel is detached before any revert, and it is told whether changes are being
            // discarded.
            tool.detachPanel(revertChanges);
            if (revertChanges) {
                tool.revertChanges();
            }
            notifyPropertyChanged(Event.TOOL_STACK_CHANGED);
            notifyPropertyChanged(revertChanges ? Event.LEAVE_AND_REVERT_TOOL : Event.LEAVE_TOOL);
        }
    }

    public AbstractEditorTool getCurrentTool() {
        // Top of the stack; the public constructor seeds it with the root, so it is not empty
        // there.
        return toolStack.get(toolStack.size() - 1);
    }

    @OnStateEvent(
            event = 5,
            model = LayerListSettings.class
    )
    protected void onLayerListSettingsChanged(LayerListSettings stateModel) {
        LayerListSettings.LayerSettings selectedLayer = stateModel.getSelected();
        Class<? extends AbstractEditorTool> toolClass = null;
        // No selected layer, or a layer without a tool class, sends the editor back to the main
        // menu.
        if (selectedLayer != null) {
            toolClass = selectedLayer.getLayerToolClass();
        }
        if (toolClass != null) {
            if (!toolInstances.containsKey(toolClass)) {
                try {
                    // newInstance needs an accessible no-argument constructor. If it fails, the
                    // stack trace is printed and nothing is cached.
                    toolInstances.put(toolClass, toolClass.newInstance());
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            openMainTool(toolInstances.get(toolClass));
        } else {
            openMainMenu();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written as a list; the Parcel constructor reads it back with the AbstractEditorTool
        // class loader.
        dest.writeList(this.toolStack);
    }

}
