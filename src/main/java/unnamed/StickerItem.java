package unnamed;

/**
 * A sticker category (title and folder name) or a sticker (title is its asset path).
 */
public class StickerItem {
    private final String title;
    /**
     * For a category the folder name; stickers do not read it.
     */
    private final String name;

    /** The third value, which BpStickerActivity passes, is read by nothing. */
    public StickerItem(String title, String name, String extra) {
        // extra is not stored.
        this.title = title;
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }
}
