/*
 * Keeps the two names of one category row and decides which one the list and its title show.
 * getName and getTitle return the bracketed name for a non-Chinese UI, while getSecondaryName and
 * getDisplayName return the name before the bracket for a Chinese UI.
 */
package app.channel;

/**
 * One row of the category list. A category's title comes as "本地名[Other name]": the text before
 * the bracket is shown by a Chinese UI, the bracketed text by any other, in the list and in the
 * channel list's title alike.
 */
public class CategoryItem {
    /**
     * Text before the bracket.
     */
    private String localName;
    /**
     * Bracketed text.
     */
    private String otherName;

    /**
     * Only localName and otherName are kept; the other arguments are not used by the list.
     */
    public CategoryItem(String localName, String icon, String code, String index, String description,
                        String otherName, String categoryId) {
        // The title is not split here: the two parts arrive as separate arguments, and either one
        // may be null because nothing checks them.
        this.localName = localName;
        this.otherName = otherName;
    }

    /**
     * Name CategoryAdapter shows when it is not asked for the secondary name (non-Chinese UI).
     */
    public String getName() {
        return otherName;
    }

    /**
     * Name CategoryAdapter shows for a Chinese UI.
     */
    public String getSecondaryName() {
        return localName;
    }

    /**
     * List title for a Chinese UI.
     */
    public String getDisplayName() {
        return localName;
    }

    /**
     * List title for any other UI.
     */
    public String getTitle() {
        return otherName;
    }
}
