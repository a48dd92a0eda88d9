package parser;

import utils.AppUtils2;

/** Spells names in letters (Chinese characters as pinyin) for sorting and index letters. */
public class CharacterParser {

    private static final CharacterParser instance = new CharacterParser();

    public static CharacterParser getInstance() {
        return instance;
    }

    public String getSpelling(String text) {
        return AppUtils2.toLetters(text);
    }
}
