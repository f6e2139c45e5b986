public class Res {
    public static void loadLanguage(int language) {
    }

    public static String getString(int index) {
        return null;
    }
}
