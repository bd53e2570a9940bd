package unnamed;

/**
 * One line of translations.txt: locale code, its label and the path of its locale file.
 */
public class TranslationEntry {
    public String code;
    public String label;
    public String value;
}
