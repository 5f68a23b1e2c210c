/*
 * Builds a display name for a numeric id from a table of id strings and names, appending either an
 * elite marker or one of six randomly chosen suffixes.
 */
package game.ui;

public final class SkillNames {
    public static final String[][] nameTable = {
        {"17", "\u5973\u5200"},
        {"18", "\u91ca\u4e34\u5929"},
        {"41", "\u53cc\u5200\u5ba2"},
        {"42", "\u55bd\u5570"},
        {"43", "\u731b\u864e"},
        {"44", "\u5f13\u624b"},
        {"45", "\u523a\u5ba2"},
        {"80", "\u767d\u864e"},
        {"89", "\u8881\u82e5\u7537"},
        {"92", "\u94c1\u9524"},
        {"96", "\u715e\u5f71"},
        {"101", "\u72c2\u864e"},
        {"102", "\u96a0\u8760"},
        {"103", "\u9b54\u5316\u91ca\u4e34\u5929"}
    };

    /**
     * noSuffix wins over isElite, and the random suffix is used only when both are false; an id
     * not in the table yields the empty string.
     */
    public static String getDisplayName(int id, boolean isElite, boolean noSuffix) {
        String suffix;
        // The suffix is drawn on every call, even when it goes unused.
        switch (GameUtil.randomRange(0, 5)) {
            case 0:
                suffix = "\u7532";
                break;
            case 1:
                suffix = "\u4e59";
                break;
            case 2:
                suffix = "\u4e19";
                break;
            case 3:
                suffix = "\u4e01";
                break;
            case 4:
                suffix = "\u620a";
                break;
            case 5:
                suffix = "\u620c";
                break;
            default:
                suffix = null;
                break;
        }
        String result = "";
        for (int i = 0; i < nameTable.length; i++) {
            // Ids are stored as decimal strings and parsed on each comparison, so "101" matches id
            // 101.
            if (Integer.parseInt(nameTable[i][0]) == id) {
                if (noSuffix) {
                    result = nameTable[i][1];
                } else if (isElite) {
                    result = new StringBuilder(String.valueOf(nameTable[i][1])).append("\u7cbe\u82f1").toString();
                } else {
                    result = new StringBuilder(String.valueOf(nameTable[i][1])).append(suffix).toString();
                }
                // The first matching row ends the search.
                break;
            }
        }
        return result;
    }
}
