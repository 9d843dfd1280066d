/*
 * Holds the export settings for the edited image: where the output file goes, the JPEG quality,
 * the save policy and the EXIF mode. The output location is either an explicit file path or a
 * directory plus a file name prefix. Setting the directory or the prefix clears the explicit path,
 * and setting the path clears both, while generateOutputFilePath resolves the location, caches it
 * and creates any missing directories. getSavePolicy consults EditorLoadSettings through the state
 * model and may rewrite the stored policy. Every field is written to a Parcel in a fixed order
 * that the Parcel constructor reads back.
 */
package ly.img.android.sdk.models.state;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import java.io.File;

import ly.img.android.processor.StateEvents;
import ly.img.android.sdk.exif.modes.ExifMode;
import ly.img.android.sdk.exif.modes.ExifModeCopyNothing;
import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.manager.Settings;

public class EditorSaveSettings extends Settings<EditorSaveSettings.Event> {
    @StateEvents
    public enum Event {
        OUTPUT_PATH, JPEG_QUALITY, CHANGE_SIZE
    }

    private String exportDir = null;
    private String exportPrefix = null;
    /**
     * Once generated it is cached here, so repeated calls return the same file name until a setter
     * clears it.
     */
    private String outputFilePath = null;

    private int jpegQuality = 80;
    private SavePolicy savePolicy = SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT;
    private ExifMode exifMode = null;

    public EditorSaveSettings() {
        super(Event.class);

        // New instances copy no EXIF data unless setExifMode is called.
        this.exifMode = new ExifModeCopyNothing();
    }

    protected EditorSaveSettings(Parcel p) {
        super(p);
        jpegQuality = p.readInt();
        int savePolicyOrdinal = p.readInt();
        // -1 stands for a null policy. Otherwise the value is an ordinal, so reordering SavePolicy
        // changes how stored parcels are read.
        savePolicy = savePolicyOrdinal == -1 ? null : SavePolicy.values()[savePolicyOrdinal];
        exportDir = p.readString();
        exportPrefix = p.readString();
        outputFilePath = p.readString();
        exifMode = p.readParcelable(ExifMode.class.getClassLoader());
    }

    public String generateOutputFilePath() {
        String fileName;
        // With no directory and no prefix set, the result is the DCIM public directory followed by
        // "/img_", the current milliseconds and ".jpg".
        if (outputFilePath == null) {
            String dir = exportDir;
            if (exportDir == null) {
                dir = Environment.getExternalStoragePublicDirectory(Directory.DCIM.dir).getAbsolutePath();
            }
            String prefix = exportPrefix;
            if (exportPrefix == null) {
                prefix = "img_";
            }

            File outDirFile = new File(dir);
            if (!outDirFile.exists()) {
                // Creates any missing parent directories before the path is handed out.
                outDirFile.mkdirs();
            }
            // Stored in the field, so the timestamp is fixed from the first call onward.
            outputFilePath = outDirFile.getAbsolutePath() + "/" + prefix + System.currentTimeMillis() + ".jpg";
        } else {
            // Splits an explicit path at its last '/', so "/sdcard/out/a.jpg" gives the directory
            // "/sdcard/out"; a path with no '/' gives "", the working directory.
            fileName = outputFilePath.substring(outputFilePath.lastIndexOf("/") + 1);

            File outDirFile = new File(outputFilePath.substring(0, Math.max(0, outputFilePath.length() - fileName.length() - 1)));
            if (!outDirFile.exists()) {
                outDirFile.mkdirs();
            }
        }

        return outputFilePath;
    }

    public EditorSaveSettings setExifMode(@NonNull ExifMode exifMode) {
        this.exifMode = exifMode;
        return this;
    }

    public ExifMode getExifMode() {
        return exifMode;
    }

    public EditorSaveSettings setOutputFilePath(@NonNull String outputFilePath) {
        // Clears the directory and the prefix so that only the explicit path is in effect.
        exportPrefix = null;
        this.outputFilePath = outputFilePath;
        exportDir = null;
        notifyPropertyChanged(Event.OUTPUT_PATH);
        return this;
    }

    public int getJpegQuality() {
        return jpegQuality;
    }

    public EditorSaveSettings setJpegQuality(@IntRange(from = 0, to = 100) int jpegQuality) {
        this.jpegQuality = jpegQuality;
        notifyPropertyChanged(Event.JPEG_QUALITY);
        return this;
    }

    /**
     * Unlike the other setters, this fires no event.
     */
    public EditorSaveSettings setSavePolicy(SavePolicy savePolicy) {
        this.savePolicy = savePolicy;
        return this;
    }

    public SavePolicy getSavePolicy() {
        EditorLoadSettings editorLoadSettings = getStateModel(EditorLoadSettings.class);
        // Rewrites the stored field itself. For example, RETURN_ALWAYS_ONLY_OUTPUT becomes
        // KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT and stays that way even if the flag later turns
        // false; the KEEP_ policies pass through unchanged.
        if (editorLoadSettings.isDeleteProtectedSource()) {
            switch (savePolicy) {
                case RETURN_ALWAYS_ONLY_OUTPUT:
                    savePolicy = SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT;
                    break;
                case RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY:
                    savePolicy = SavePolicy.KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY;
                    break;
                default:
            }
        }
        return savePolicy;
    }

    @NonNull
    public EditorSaveSettings setExportDir(String exportDir) {
        // Clears only the explicit path; a prefix set earlier is kept.
        this.outputFilePath = null;
        this.exportDir = exportDir;
        notifyPropertyChanged(Event.OUTPUT_PATH);
        return this;
    }

    @NonNull
    public EditorSaveSettings setExportDir(@NonNull Directory exportDirType, @NonNull String pathPattern) {
        // pathPattern is resolved as a subdirectory of the chosen public directory.
        File exportDirFile = new File(Environment.getExternalStoragePublicDirectory(exportDirType.dir), pathPattern);
        this.outputFilePath = null;
        this.exportDir = exportDirFile.getAbsolutePath();
        notifyPropertyChanged(Event.OUTPUT_PATH);
        return this;
    }

    public EditorSaveSettings setExportPrefix(String exportPrefix) {
        // Keeps any export directory and drops only the explicit path.
        this.exportPrefix = exportPrefix;
        outputFilePath = null;
        notifyPropertyChanged(Event.OUTPUT_PATH);
        return this;
    }

    public static final Parcelable.Creator<EditorSaveSettings> CREATOR = new Parcelable.Creator<EditorSaveSettings>() {
        @Override
        public EditorSaveSettings createFromParcel(Parcel source) {
            return new EditorSaveSettings(source);
        }

        @Override
        public EditorSaveSettings[] newArray(int size) {
            return new EditorSaveSettings[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.jpegQuality);
        // Order must match the Parcel constructor: quality, policy ordinal or -1, directory,
        // prefix, path, then the EXIF mode.
        dest.writeInt(savePolicy == null ? -1 : savePolicy.ordinal());
        dest.writeString(this.exportDir);
        dest.writeString(this.exportPrefix);
        dest.writeString(this.outputFilePath);
        dest.writeParcelable(exifMode, flags);
    }

    public enum SavePolicy {
        RETURN_ALWAYS_ONLY_OUTPUT,
        RETURN_SOURCE_OR_CREATE_OUTPUT_IF_NECESSARY,
        KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT,
        KEEP_SOURCE_AND_CREATE_OUTPUT_IF_NECESSARY
    }
}
