/**
 * The game's text by index. Only the Chinese table ships, so every language gets it.
 */
public class Res {
    /**
     * getString indexes this array directly, so each entry's position is its number; the null
     * entries hold the later strings at their numbers. Entry 0 is the help text: MainMenuTest
     * expects the help screen's first line to equal its first four characters.
     */
    private static final String[] CHINESE = {
        "\u64cd\u4f5c\u8bf4\u660e&\u65b9\u5411\u952e\u6216\u6570\u5b57\u952e\u79fb\u52a8\u6218\u673a\u3002&\u4e0d\u6309\u786e\u8ba4\u952e\u65f6\u6218\u673a\u81ea\u52a8\u5c04\u51fb\u3002&\u6309\u4f4f\u786e\u8ba4\u952e\u62165\u952e\u84c4\u529b\uff0c\u677e\u5f00\u653e\u51fa\u84c4\u529b\u653b\u51fb\u3002&1\u952e\u5207\u6362\u9053\u5177\uff0c3\u952e\u4f7f\u7528\u9053\u5177\u3002&\u5de6\u8f6f\u952e\u6253\u5f00\u83dc\u5355\uff0c\u53f3\u8f6f\u952e\u6253\u5f00\u5546\u5e97\u3002&\u51fb\u843d\u654c\u673a\u5f97\u5206\uff0c\u62fe\u53d6\u9053\u5177\u63d0\u5347\u706b\u529b\u3002&\u51fb\u8d25\u6bcf\u5173\u7684\u9996\u9886\u5373\u53ef\u8fc7\u5173\u3002&", // 0
        null, // 1
        null, // 2
        null, // 3
        null, // 4
        null, // 5
        null, // 6
        null, // 7
        null, // 8
        null, // 9
        null, // 10
        null, // 11
        null, // 12
        null, // 13
        null, // 14
        null, // 15
        null, // 16
        null, // 17
        null, // 18
        null, // 19
        "\u7b80\u6613\u6a21\u5f0f", // 20
        "\u56f0\u96be\u6a21\u5f0f", // 21
        "\u7b2c1\u5173", // 22
        "\u7b2c2\u5173", // 23
        "\u7b2c3\u5173", // 24
        "\u7b2c4\u5173", // 25
        "\u7b2c5\u5173", // 26
        "\u7b2c6\u5173", // 27
        null, // 28
        "\u58f0\u97f3 \u5f00", // 29
        null, // 30
        "\u58f0\u97f3 \u5173", // 31
        null, // 32
        "\u9ad8\u5206\u699c", // 33
        "\u5206", // 34
        null, // 35
        null, // 36
        null, // 37
        null, // 38
        null, // 39
        "\u5e2e\u52a9", // 40
        null, // 41
        null, // 42
        "\u603b\u5206", // 43
        "\u5f97\u5206", // 44
        "\u5269\u4f59\u80fd\u91cf", // 45
        "\u51fb\u843d\u7387", // 46
        "\u7b2c", // 47
        "\u5173", // 48
        "\u8fc7\u5173\u6210\u7ee9", // 49
        "\u8f7d\u5165\u4e2d", // 50
        null, // 51
        "\u4efb\u52a1\u5f00\u59cb", // 52
        null, // 53
        "\u4efb\u52a1\u5b8c\u6210", // 54
    };

    public static void loadLanguage(int language) {
    }

    public static String getString(int index) {
        // Gives null for every index whose entry is null, such as 1 to 19, 28 or 30, and throws
        // ArrayIndexOutOfBoundsException for a negative index or one above 54. Callers that draw
        // the result need an index with text.
        return CHINESE[index];
    }
}
