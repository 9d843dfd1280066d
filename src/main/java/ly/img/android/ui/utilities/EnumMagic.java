package ly.img.android.ui.utilities;

public class EnumMagic {

    /**
     * The constant of that name, or null when the enum has none.
     */
    public static <T extends Enum> T convertTo(Class<T> enumClass, String name) {
        try {
            return (T) Enum.valueOf(enumClass, name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
